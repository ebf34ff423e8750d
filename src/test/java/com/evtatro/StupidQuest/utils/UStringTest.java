/*
 * evaluate compares two numbers with =, <, <=, >, >= or a BETWEEN ... AND range in either case.
 * The text helpers turn literal \n markers and bracket tags into newlines or HTML.
 */
package com.evtatro.StupidQuest.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UStringTest {

	@Test
	public void evaluateComparesWithEachOperator() {
		assertTrue(UString.evaluate("3 = 3"));
		assertFalse(UString.evaluate("3 = 4"));
		assertTrue(UString.evaluate("2 < 3"));
		assertFalse(UString.evaluate("3 < 3"));
		assertTrue(UString.evaluate("3 <= 3"));
		assertTrue(UString.evaluate("4 > 3"));
		assertFalse(UString.evaluate("2 >= 3"));
		// Decimals with a leading zero compare as numbers.
		assertTrue(UString.evaluate("09.05 >= 09.05"));
		assertTrue(UString.evaluate("5 BETWEEN 1 AND 10"));
		assertFalse(UString.evaluate("11 between 1 and 10"));
	}

	@Test
	public void textMarkersBecomeLinesAndSpacesCollapse() {
		assertEquals("a\nb\nc", UString.multiLine("a\\nb\\nc"));
		assertEquals("<b>a</b><BR>b", UString.multiLineBr("[b]a[/b]\\nb"));
		assertEquals("\na", UString.multiLine("\\na"));
		assertEquals("<BR><i>a</i>", UString.multiLineBr("\\n[i]a[/i]"));
		assertEquals("<u>a</u>", UString.multiLineBr("[u]a[/u]"));
		assertEquals("a b c", UString.removeSpaces("a    b  c"));
	}
}
