/*
 * Static text helpers: turning typed \n escapes into real newlines or <BR> tags, collapsing runs
 * of spaces, and evaluating a numeric comparison or range written as text.
 */
package com.evtatro.StupidQuest.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public final class UString {

	/**
	 * Returns the text before the first lsSep, or null if lsSep is absent; both converters call it
	 * only after finding the separator.
	 */
	public static String extractString(String lsString, String lsSep) {
		String lsExtracted = null;

		if (lsString.contains(lsSep)) {
			lsExtracted = lsString.substring(0, lsString.indexOf(lsSep));
		}
		return lsExtracted;
	}

	public static String multiLine(String lsString) {

		String lsSep = System.getProperty("line.separator");
		String lspart = "";
		String lsExtracted = "";

		// The searched token is a backslash followed by n, two characters, hence the +2 skip;
		// typed a\nb becomes a, a newline, then b.
		while (lsString.indexOf("\\n") >= 0) {
			lspart = extractString(lsString, "\\n");
			lsExtracted = lsExtracted + lspart;
			lsExtracted = lsExtracted + "\n";
			lsString = lsString.substring(lsString.indexOf("\\n") + 2);
		}
		return lsExtracted + lsString;
	}

	public static String multiLineBr(String lsString) {

		String lspart = "";
		String lsExtracted = "";

		while (lsString.indexOf("\\n") >= 0) {
			lspart = extractString(lsString, "\\n");
			lsExtracted = lsExtracted + lspart;
			lsExtracted = lsExtracted + "<BR>";
			lsString = lsString.substring(lsString.indexOf("\\n") + 2);
		}
		// The bracketed [i], [b] and [u] markers then become the matching HTML tags.
		return (lsExtracted + lsString).replace("[i]", "<i>")
				.replace("[/i]", "</i>").replace("[b]", "<b>")
				.replace("[/b]", "</b>").replace("[u]", "<u>")
				.replace("[/u]", "</u>");
	}

	public static String removeSpaces(String lsString) {
		// One replace pass only shortens a run: five spaces become three, then two, then one, so
		// the loop repeats until no pair is left.
		do {
			lsString = lsString.replace("  ", " ");
		} while (lsString.indexOf("  ") >= 0);
		return lsString;
	}

	/**
	 * Evaluate un expression de type AttributName COMPARATEUR ValeurAttribut et
	 * renvoie un <code>boolean</code> resultat de la comparaison
	 * 
	 * @return boolean resultat de la comparaison
	 */

	public static boolean evaluate(String expr) {
		NumberFormat formatter = DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = new DecimalFormat().getDecimalFormatSymbols();
		char sep = symbols.getDecimalSeparator();
		boolean res = false;
		Float opgauche = null, opdroite = null, value = null;
		String lsop = "AND";

		// Later tests override earlier ones, so two-character operators win: for 2<=3 the operator
		// goes =, then <, then <=; with none found it stays AND.
		if(expr.contains("="))
			lsop = "=";
		if (expr.contains("<"))
			lsop = "<";
		if (expr.contains(">"))
			lsop = ">";
		if (expr.contains("<="))
			lsop = "<=";
		if (expr.contains(">="))
			lsop = ">=";

		// Dots become the default locale's decimal separator, so the formatter, built for that
		// same locale, parses 2.5 as a decimal.
		if(expr.toUpperCase().contains("."))
			expr = expr.replace('.', sep);

		// For 3 between 1 and 5: value is 3, and the rest after the first space loses BETWEEN and
		// is uppercased to 1 AND 5. That splits on AND into 1 and 5, giving true.
		if(expr.toUpperCase().contains("BETWEEN")) {
			try {
				value = formatter.parse( expr.substring(0, expr.toUpperCase().indexOf("BETWEEN", 0 )).trim() ).floatValue();
				expr = expr.substring(expr.toUpperCase().indexOf(" ", 0),expr.length());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			expr = expr.toUpperCase().replace("BETWEEN", "");
			lsop = "AND";
		}
		
		try {
				opgauche = formatter.parse( expr.substring(0, expr.indexOf(lsop, 0)).trim() ).floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	 
		try {
				opdroite = formatter.parse( expr.substring(expr.indexOf(lsop, 0)+lsop.length(), expr.length()).trim() ).floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (lsop.equals("=")){
			if (opgauche.equals(opdroite))
				res = true;
			else
				res = false;
		}

		if (lsop.equals("<")) {
			if (opgauche < opdroite)
				res = true;
			else
				res = false;
		}
		
		if (lsop.equals("<=")) {
			if (opgauche <= opdroite)
				res = true;
			else
				res = false;
		}
		
		if (lsop.equals(">")) {
			if (opgauche > opdroite)
				res = true;
			else
				res = false;
		}
		
		if (lsop.equals(">=")) {
			if (opgauche >= opdroite)
				res = true;
			else
				res = false;
		}
		if (lsop.equals("AND")) {
			if (value >= opgauche && value <= opdroite)
				res = true;
			else
				res = false;
		}
		return res;
	}

}
