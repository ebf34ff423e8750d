/*
 * Plays the story screen on the shipped chapters. A game starts either fresh through newGame or
 * from a profile written by saved and relaunched with resume. The page id is read from the debug
 * text view even while it is hidden, and answers are checked in the written profile. Dice are not
 * fixed, so the dice test accepts any roll and checks what follows from it.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;

import com.evtatro.StupidQuest.model.Competence;
import com.evtatro.StupidQuest.model.Sauvegarde;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The story screen, played on the shipped chapters as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		phone();
	}

	private static List<String> savedScreens() {
		List<String> screens = new ArrayList<String>();
		for (Sauvegarde save : read("1").getLaSave()) {
			// Joins each save's screen and value. So 01 answered A reads 01A, and the opening
			// save, whose value is null, reads 00.
			screens.add(save.getScr() + (save.getValParam() == null ? "" : save.getValParam()));
		}
		return screens;
	}

	/**
	 * Returns null when the profile has no FORCE competence.
	 */
	private static Integer savedForce() {
		for (Competence competence : read("1").getLaCompetence()) {
			if (competence.getNom().equals("FORCE")) {
				return competence.getNbr();
			}
		}
		return null;
	}

	@Test
	public void newGameOpensPrologueTitleThenItsFirstPageAndWritesProfile() {
		Start start = open(Start.class, "PROFIL", "1", "GENRE", "G", "NOM", "Bob", "LANGUE", "fr");
		// Until the chapter screen answers, the page stays 00. Its result 2 moves the story on to
		// 01.
		assertEquals("00", page(start));
		Intent chapter = closeChapterScreen(start);
		assertEquals(NouvChap.class.getName(), chapter.getComponent().getClassName());
		assertEquals("0", chapter.getStringExtra("CHAPITRE"));
		assertEquals("ch00_tavernier", chapter.getStringExtra("ILLUS"));
		assertEquals("01", page(start));
		// The text must open with a clock reading in two-digit hours and minutes and use the boy
		// form prêt pour. (?s) lets .* cross line breaks.
		assertTrue(text(start, R.id.txthst).matches("(?s)Il est \\d\\d:\\d\\d à l'horloge.*prêt pour.*"));
		assertEquals("Bob", read("1").getNom());
		assertEquals("[00]", savedScreens().toString());
	}

	@Test
	public void choicesLeadToDifferentPagesAndAreSaved() {
		Start first = newGame("Bob", "G", "fr");
		tap(first, R.id.txtrepA);
		assertEquals("02", page(first));
		assertEquals("[00, 01A]", savedScreens().toString());
		// Deleting slot 1 makes the next newGame start from nothing instead of resuming.
		profile("1").delete();
		Start second = newGame("Bob", "G", "fr");
		tap(second, R.id.txtrepB);
		assertEquals("03", page(second));
	}

	@Test
	public void storyPlaysWhenItsThemeCannotPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		Start start = newGame("Bob", "G", "fr");
		tap(start, R.id.txtrepA);
		assertEquals("02", page(start));
	}

	@Test
	public void diceRollIsShownAndRoutesByItsValue() throws Exception {
		saved(0, "02", "C", "A", 8, "", "");
		Start start = resume("fr");
		assertEquals("04", page(start));
		// A dice page hides the choice panel, so only the die can answer.
		assertEquals(View.INVISIBLE, start.findViewById(R.id.choose_panel).getVisibility());
		tap(start, R.id.imgDiceTest);
		int roll = Integer.parseInt(text(start, R.id.txtNbrDe));
		assertTrue(roll >= 1 && roll <= 20);
		// A roll up to 10 leads to 05 and a higher roll leads to 06. The roll is also added to the
		// coins, so a roll of 7 gives page 05 and 15 coins.
		assertEquals(roll <= 10 ? "05" : "06", page(start));
		assertTrue(text(start, R.id.txthst).contains(" " + roll + " "));
		assertEquals(String.valueOf(8 + roll), text(start, R.id.txtnbrPiece));
	}

	@Test
	public void inventoryFillsSlotsAndInventoryPageAnswersBySlot() throws Exception {
		saved(0, "06", "C", "A", 10, "", "");
		Start start = resume("fr");
		assertEquals("07", page(start));
		// Reaching 07 from an empty inventory fills slots a, b and c, while d keeps its empty
		// picture.
		assertEquals(R.drawable.inv_a_banane, shown(start, R.id.imgivent1));
		assertEquals(R.drawable.inv_b_epee, shown(start, R.id.imgivent2));
		assertEquals(R.drawable.inv_c_fromage, shown(start, R.id.imgivent3));
		assertEquals(R.drawable.inv_d_vide, shown(start, R.id.imgivent4));
		tap(start, R.id.txtrepA);
		assertEquals(R.drawable.inv_b_vide, shown(start, R.id.imgivent2));
		tap(start, R.id.txtrepB);
		assertEquals("09", page(start));
		// An emptied slot answers nothing, so the page stays 09. Slot 3 answers C, saved as 09C,
		// and leads to 11.
		tap(start, R.id.imgivent2);
		assertEquals("09", page(start));
		tap(start, R.id.imgivent3);
		assertEquals("11", page(start));
		assertTrue(savedScreens().contains("09C"));
	}

	@Test
	public void coinsCompetencesAndParamTexts() throws Exception {
		Start start = newGame("Bob", "G", "fr");
		tap(start, R.id.txtrepA);
		assertEquals("8", text(start, R.id.txtnbrPiece));
		assertTrue(text(start, R.id.txthst).contains("maintenant 8 pièces"));

		saved(0, "01", "C", "B", 5, "", "<competence><nom>FORCE</nom><nbr>1</nbr></competence>");
		start = resume("fr");
		// Resuming a save of 01 answered B shows 4 coins although 5 were written, so reaching the
		// next page cost one coin. Answering A there raises FORCE from 1 to 3.
		assertEquals("4", text(start, R.id.txtnbrPiece));
		tap(start, R.id.txtrepA);
		assertEquals(4, read("1").getNbrPiece());
		assertEquals(Integer.valueOf(3), savedForce());

		saved(0, "11", "C", "A", 9, "", "<competence><nom>FORCE</nom><nbr>3</nbr></competence>");
		start = resume("fr");
		// The page text carries the competence's current value.
		assertTrue(text(start, R.id.txthst).contains("force est de 3"));
		tap(start, R.id.txtrepA);
		assertEquals("13", page(start));
	}

	@Test
	public void rockPaperScissorsPageThenItsAnswerEndsTheChapter() throws Exception {
		saved(0, "12", "C", "A", 9, "", "<competence><nom>FORCE</nom><nbr>3</nbr></competence>");
		Start start = resume("fr");
		tap(start, R.id.txtrepB);
		// Page 15 starts ShiFuMi for a result. Answering A then ends chapter 0: the page shows 00,
		// chapter 1's title screen opens with no ILLUS, and the profile records chapter 1.
		assertEquals("15", page(start));
		assertEquals(ShiFuMi.class.getName(),
				shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
		tap(start, R.id.txtrepA);
		assertEquals("00", page(start));
		Intent chapter = closeChapterScreen(start);
		assertEquals("1", chapter.getStringExtra("CHAPITRE"));
		assertNull(chapter.getStringExtra("ILLUS"));
		assertEquals("01", page(start));
		assertEquals(1, read("1").getChapitre());
	}

	@Test
	public void slotLeftOnRockPaperScissorsPageAnswersAfterTheGameCloses() throws Exception {
		saved(0, "13", "C", "A", 9, "", "");
		Start start = resume("fr");
		assertEquals("15", page(start));
		Intent game = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(ShiFuMi.class.getName(), game.getComponent().getClassName());
		// Even with a cancelled result from the game, answer A must still end the chapter.
		shadowOf(start).receiveResult(game, Activity.RESULT_CANCELED, null);
		idle();
		tap(start, R.id.txtrepA);
		assertEquals("1", closeChapterScreen(start).getStringExtra("CHAPITRE"));
	}

	@Test
	public void endOfDemoFinishesAndOpensSplash() throws Exception {
		saved(2, "01", "C", "A", 9, "", "");
		Start start = resume("en");
		// A profile saved in chapter 2 makes Start finish at once and open Splash.
		assertTrue(start.isFinishing());
		started(start, Splash.class);
	}

	@Test
	public void savedSlotResumesWhereItStoppedWithItsCoinsAndInventory() {
		Start first = newGame("Bob", "G", "fr");
		tap(first, R.id.txtrepB);
		tap(first, R.id.txtrepA);
		tap(first, R.id.imgDiceTest);
		tap(first, R.id.txtrepA);
		tap(first, R.id.txtrepA);
		assertEquals("08", page(first));
		// This list is captured before resuming, and the resumed game must add exactly 08A to it.
		List<String> before = savedScreens();

		Start again = resume("fr");
		assertEquals("08", page(again));
		assertEquals(text(first, R.id.txtnbrPiece), text(again, R.id.txtnbrPiece));
		for (int slot : new int[] { R.id.imgivent1, R.id.imgivent2, R.id.imgivent3, R.id.imgivent4 }) {
			assertEquals(shown(first, slot), shown(again, slot));
		}
		tap(again, R.id.txtrepA);
		assertEquals("09", page(again));
		before.add("08A");
		assertEquals(before, savedScreens());
		assertEquals(Integer.valueOf(3), savedForce());
	}

	@Test
	public void testerSeesPageIdAndStepsBack() {
		// The name Testeur000000 shows the back arrow and the page id, and the arrow undoes the
		// last answer, taking 02 back to 01.
		Start tester = newGame("Testeur000000", "F", "fr");
		assertEquals(View.VISIBLE, tester.findViewById(R.id.imgFlecheRetour).getVisibility());
		assertEquals(View.VISIBLE, tester.findViewById(R.id.textViewDebug).getVisibility());
		tap(tester, R.id.txtrepA);
		assertEquals("02", page(tester));
		tap(tester, R.id.imgFlecheRetour);
		assertEquals("01", page(tester));

		profile("1").delete();
		Start player = newGame("Bob", "G", "fr");
		assertEquals(View.INVISIBLE, player.findViewById(R.id.imgFlecheRetour).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.textViewDebug).getVisibility());
	}

	private static boolean panelSoundPlayed(Start start) throws InterruptedException {
		// Retries up to 100 times, 20 ms apart. notifyResourceLoaded throws for a sound the pool
		// never loaded, which is then skipped, and any loaded panel sound that was played ends the
		// search.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(start, "soundPool"));
		for (int tries = 0; tries < 100; tries++) {
			for (int i = 1; i <= 6; i++) {
				int sound = start.getResources().getIdentifier("panneaux" + i, "raw", start.getPackageName());
				try {
					pool.notifyResourceLoaded(sound, true);
				} catch (IllegalArgumentException notLoaded) {
					continue;
				}
				if (pool.wasResourcePlayed(sound)) {
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void choicePlaysPanelSoundUnlessSoundsAreOff() throws Exception {
		Start start = newGame("Bob", "G", "fr");
		// The click is not followed by an idle, so the poll does the waiting for the sound.
		start.findViewById(R.id.txtrepA).performClick();
		assertTrue(panelSoundPlayed(start));

		profile("1").delete();
		// SOUND is set to false in Settings_1_fr and committed before the new game opens.
		start.getSharedPreferences("Settings_1_fr", 0).edit().putBoolean("SOUND", false).commit();
		Start quiet = newGame("Bob", "G", "fr");
		quiet.findViewById(R.id.txtrepA).performClick();
		assertFalse(panelSoundPlayed(quiet));
	}
}
