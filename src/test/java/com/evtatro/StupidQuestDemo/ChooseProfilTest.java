/*
 * Exercises the profile chooser. setUp writes slot 1 as Bob, a boy, on screen 01 with answer A and
 * 5 coins. The delete-or-step-back dialog is found by its fragment tag and answered through its
 * buttons. Tests that need real saves first delete that file, then play a new game.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three profile slots, and the dialog that deletes a slot or steps its game back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseProfilTest {

	@Before
	public void setUp() throws Exception {
		phone();
		saved(0, "01", "C", "A", 5, "", "");
	}

	private static void answer(ChooseProfil screen, int button) {
		// The dialog lives in a fragment, so its buttons are found in the dialog's own view rather
		// than the activity's.
		DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_edit_name");
		dialog.getDialog().findViewById(button).performClick();
		idle();
	}

	/** Holds a finger on a view past the long-press time, then lifts it. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		// Running the main looper past the long-press timeout, plus 200 ms of margin, lets the
		// view's pending long press fire before the up event arrives.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void savedSlotShowsPlayerAndEmptySlotsSayNew() {
		ChooseProfil french = open(ChooseProfil.class, "LANGUE", "fr");
		assertEquals("Bob", text(french, R.id.txtp1));
		// Gender G shows the boy picture. A slot with no file shows the empty picture and says New
		// in the chosen language.
		assertEquals(R.drawable.profil_garcon, shown(french, R.id.btp1));
		assertEquals("Nouveau", text(french, R.id.txtp2));
		assertEquals(R.drawable.profil_vide, shown(french, R.id.btp2));
		assertEquals("New", text(open(ChooseProfil.class, "LANGUE", "en"), R.id.txtp3));
	}

	@Test
	public void emptySlotAsksGenderAndSavedSlotResumes() {
		ChooseProfil screen = open(ChooseProfil.class, "LANGUE", "en");
		tap(screen, R.id.btp2);
		assertEquals("2", started(screen, ChooseGender.class).getStringExtra("PROFIL"));

		screen = open(ChooseProfil.class, "LANGUE", "en");
		tap(screen, R.id.btp1);
		Intent start = started(screen, Start.class);
		assertEquals("1", start.getStringExtra("PROFIL"));
		assertEquals("en", start.getStringExtra("LANGUE"));
	}

	@Test
	public void deleteAsksFirstAndOnlyOkDeletes() {
		ChooseProfil screen = open(ChooseProfil.class, "LANGUE", "fr");
		tap(screen, R.id.btpbl1);
		answer(screen, R.id.btCancel);
		assertTrue(profile("1").exists());
		assertEquals("Bob", text(screen, R.id.txtp1));

		tap(screen, R.id.btpbl1);
		answer(screen, R.id.btOk);
		assertFalse(profile("1").exists());
		assertEquals("Nouveau", text(screen, R.id.txtp1));
	}

	@Test
	public void longPressStepsTheGameBackTwoAnswers() {
		// Two A answers and a die roll leave four saves: the opening 00 plus three answers.
		// Stepping back leaves two saves and keeps all four in Profil1old.xml, so the slot resumes
		// on page 02.
		profile("1").delete();
		Start game = newGame("Bob", "G", "fr");
		tap(game, R.id.txtrepA);
		tap(game, R.id.txtrepA);
		tap(game, R.id.imgDiceTest);
		assertEquals(4, read("1").getLaSave().size());

		ChooseProfil screen = open(ChooseProfil.class, "LANGUE", "fr");
		longPress(screen.findViewById(R.id.btpbl1));
		answer(screen, R.id.btOk);
		assertEquals(2, read("1").getLaSave().size());
		assertEquals(4, read("1old").getLaSave().size());
		assertEquals("02", page(resume("fr")));
	}

	@Test
	public void slotSteppedBackToNoSaveStartsItsChapterAgain() {
		// One answer leaves two saves, and stepping back removes both. With no save left, resuming
		// opens chapter 0's title screen again before page 01.
		profile("1").delete();
		Start game = newGame("Bob", "G", "fr");
		tap(game, R.id.txtrepA);
		ChooseProfil screen = open(ChooseProfil.class, "LANGUE", "fr");
		longPress(screen.findViewById(R.id.btpbl1));
		answer(screen, R.id.btOk);
		assertEquals(0, read("1").getLaSave().size());

		Start again = resume("fr");
		assertEquals("0", closeChapterScreen(again).getStringExtra("CHAPITRE"));
		assertEquals("01", page(again));
	}
}
