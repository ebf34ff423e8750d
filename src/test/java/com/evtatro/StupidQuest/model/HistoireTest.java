/*
 * Drives a bare Histoire with no chapter file. setUp loads ten hand-built pages, answered records
 * a save, next asks nextPage for the page it picks, and act passes an Action to doAction and
 * returns its reply. JUnit builds a new test instance for each method, so every test starts from a
 * fresh Histoire with no coins, inventory or saves.
 */
package com.evtatro.StupidQuest.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page routing and page actions, on a small chapter built in place.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoireTest {

	private final Histoire histoire = new Histoire();

	/** A page and the earlier screens leading to it, as screen, condition pairs. */
	private static Page page(String id, String valDefaut, String... precs) {
		Page page = new Page();
		page.setId(id);
		page.setValDefaut(valDefaut);
		// Reads the arguments two at a time, so an odd count fails on precs[i + 1].
		for (int i = 0; i < precs.length; i += 2) {
			PagePrec prec = new PagePrec();
			prec.setScrPrec(precs[i]);
			prec.setScrchoixPrec(precs[i + 1]);
			page.add(prec);
		}
		return page;
	}

	@Before
	public void setUp() {
		// Each page names the screen answered before it and the condition the answer must meet,
		// such as 01 with A for page 10. Page 40 adds a computed default, and 99 is the last page
		// in the list.
		histoire.setlaScr(new ArrayList<Page>(Arrays.asList(
				page("00", null, "AUCUN", "FIN"),
				page("10", null, "01", "A"),
				page("11", null, "01", "BC"),
				page("20", null, "02", "A"),
				page("21", null, "02", "B"),
				page("30", null, "03", "D"),
				page("40", "GETCUSTOM(FORCE)", "04", "[param] >= 3"),
				page("41", null, "04", "AB"),
				page("50", null, "05", "I"),
				page("99", null, "98", "AB"))));
	}

	/** Records an answer without writing a profile (chapter -1). */
	private void answered(String scr, String type, String value) {
		Sauvegarde save = new Sauvegarde();
		save.setScr(scr);
		save.setTypeParam(type);
		save.setValParam(value);
		save.setChapitre(-1);
		histoire.save(save);
	}

	private String next() {
		return histoire.nextPage().getId();
	}

	private String act(String type, String objet, String param) {
		Action action = new Action();
		action.setTypeAction(type);
		action.setTypeObjet(objet);
		action.setParam(param);
		return histoire.doAction(action);
	}

	@Test
	public void firstPageUntilSomethingIsSaved() {
		assertEquals("00", next());
	}

	@Test
	public void choiceAndInventoryLettersPickTheirPage() {
		answered("01", "C", "A");
		assertEquals("10", next());
		answered("01", "CI", "C");
		assertEquals("11", next());
		answered("05", "I", "");
		assertEquals("50", next());
	}

	@Test
	public void diceUpTo10TakesAAboveTakesBAndADicePageTakesAny() {
		// A roll of 10 takes page 20 (condition A) and 11 takes page 21 (condition B), so the
		// split is at 10. Screen 03 lists only D, which takes the roll of 17.
		answered("02", "D", "10");
		assertEquals("20", next());
		answered("02", "D", "11");
		assertEquals("21", next());
		answered("03", "D", "17");
		assertEquals("30", next());
	}

	@Test
	public void computedDefaultTakesItsPageOnlyWhenTheExpressionHolds() {
		// With FORCE at 3, the expression [param] >= 3 holds, so page 40 wins even though A also
		// fits 41's AB. Once FORCE is set to 2 under a lower-case name, 2 >= 3 fails and the
		// answer falls through to 41.
		histoire.setCompetence(new Competence("FORCE", 3));
		answered("04", "C", "A");
		assertEquals("40", next());
		histoire.setCompetence(new Competence("force", 2));
		assertEquals("41", next());
	}

	@Test
	public void endOfChapterTakesAucunAndAnUnroutedAnswerTakesTheLastPage() {
		// Screen 10 is named by no page, so that answer ends on 99, the last page in the list.
		answered("98", "C", "FIN");
		assertEquals("00", next());
		answered("10", "S", "A");
		assertEquals("99", next());
	}

	@Test
	public void coinsByNumberByRollAndByInit() {
		// 3 in and 1 out leaves 2. PARAM then adds the saved roll of 5, giving 7. Lower-case param
		// takes it away again, and init sets the count outright to 10.
		act("recup", "PIECES", "3");
		act("donne", "PIECES", "1");
		assertEquals(2, histoire.getNbrPiece());
		answered("02", "D", "5");
		act("recup", "PIECES", "PARAM");
		assertEquals(7, histoire.getNbrPiece());
		act("donne", "PIECES", "param");
		assertEquals(2, histoire.getNbrPiece());
		act("init", "PIECES", "10");
		assertEquals(10, histoire.getNbrPiece());
	}

	@Test
	public void objectsFillAndEmptyTheirSlots() {
		// The letter after inv_ picks the slot, so pomme replaces banane in slot a. Giving back
		// epee marks slot b VIDE instead of removing it.
		act("recup", "OBJET", "inv_a_banane");
		act("recup", "OBJET", "inv_b_epee");
		act("recup", "OBJET", "inv_a_pomme");
		act("donne", "OBJET", "inv_b_epee");
		assertEquals(2, histoire.getLaInv().size());
		assertEquals("inv_a_pomme", histoire.getLaInv().get(0).getnomObjet());
		assertEquals("VIDE", histoire.getLaInv().get(1).getnomObjet());
		assertTrue(histoire.getRefreshInv());
	}

	@Test
	public void competencesAreSetRaisedAndReadBack() {
		// Names match in any case, so +2 and then +3 read back as 5. Later, init 1 plus the saved
		// roll of 4 gives 5 again, and GETCUSTOM(force) copies that 5 into the coins.
		act("init", "FORCE", "+2");
		act("recupCustom", "force", "+3");
		assertEquals(Integer.valueOf(5), histoire.getCompetence("Force"));
		act("init", "FORCE", "1");
		answered("02", "D", "4");
		act("recupCustom", "FORCE", "PARAM");
		assertEquals(Integer.valueOf(5), histoire.getCompetence("FORCE"));
		act("init", "PIECES", "GETCUSTOM(force)");
		assertEquals(5, histoire.getNbrPiece());
	}

	@Test
	public void musicIsHandedBackAndAnUnknownCommandChangesNothing() {
		// A non-numeric init and an unknown command both return null, and the unknown command
		// leaves the coins at 0.
		assertEquals("SOUND=dingding", act("musique", "SOUND", "dingding"));
		assertEquals("THEME=msqprincesse", act("musique", "THEME", "msqprincesse"));
		assertNull(act("init", "FORCE", "x"));
		answered("01", "C", "A");
		assertNull(act("voler", "PIECES", "3"));
		assertEquals(0, histoire.getNbrPiece());
	}
}
