/*
 * The picture index, shown in txtrepA, cycles in the background until a card is tapped. The score
 * text then compares the card with the frozen picture.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * King, princess and soldier: the picture cycles until a card is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiFuMiTest {

	@Before
	public void setUp() {
		phone();
	}

	/** The picture indexes shown while the cycle runs for a while. */
	private static Set<String> cycle(ShiFuMi game) throws InterruptedException {
		// Takes twelve samples 60 ms apart, each after idling the looper. A running cycle yields
		// several indexes, and a stopped one yields exactly one.
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			Thread.sleep(60);
			idle();
			seen.add(text(game, R.id.txtrepA));
		}
		return seen;
	}

	@Test
	public void tapFreezesPictureAndScoresTheCardAgainstIt() throws Exception {
		ShiFuMi game = open(ShiFuMi.class);
		assertTrue(cycle(game).size() > 1);
		game.findViewById(R.id.imgivent1).performClick();
		String index = text(game, R.id.txtrepA);
		int picture = shown(game, R.id.imgillustration);
		// Card A against picture 0 is a draw, against 1 a win and against 2 a loss. For example, a
		// frozen index of 2 shows PERDU.
		assertEquals(new String[] { "EGALITE", "GAGNE", "PERDU" }[Integer.parseInt(index)], text(game, R.id.txthst));
		assertEquals(1, cycle(game).size());
		assertEquals(picture, shown(game, R.id.imgillustration));

		game.findViewById(R.id.imgivent3).performClick();
		assertTrue(cycle(game).size() > 1);
		// Stops the cycle that the third card restarted.
		game.startstop(null);
	}

	@Test
	public void closingTheGameStopsTheCycle() throws Exception {
		ActivityController<ShiFuMi> controller = Robolectric.buildActivity(ShiFuMi.class).setup();
		ShiFuMi game = controller.get();
		assertTrue(cycle(game).size() > 1);
		tap(game, R.id.imgClose);
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		// Real time passes on both sides of an idle, so any step still posted by the cycle would
		// be queued. An idle looper shows that none remains.
		Thread.sleep(400);
		idle();
		Thread.sleep(400);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void resultatFollowsTheRules() {
		ShiFuMi game = open(ShiFuMi.class);
		// Stopping the cycle first keeps the index written below from being overwritten.
		game.startstop(null);
		TextView shown = game.findViewById(R.id.txtrepA);
		String[] cards = { "A", "B", "C" };
		// Rows are the cards A, B and C, and columns are the picture index. For example, B against
		// 2 scores 1 and C against 1 scores -1. Any other card, such as D, scores 0.
		int[][] scores = { { 0, 1, -1 }, { -1, 0, 1 }, { 1, -1, 0 } };
		for (int card = 0; card < 3; card++) {
			for (int picture = 0; picture < 3; picture++) {
				game.res = cards[card];
				shown.setText(String.valueOf(picture));
				assertEquals(cards[card] + picture, scores[card][picture], game.resultat());
			}
		}
		game.res = "D";
		assertEquals(0, game.resultat());
	}
}
