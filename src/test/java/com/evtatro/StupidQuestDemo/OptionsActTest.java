/*
 * Opens the options screen from the intent Start launched for a result, so it runs for profile 1
 * in French. The toggles are stored in the SharedPreferences file Settings_1_fr, and the theme
 * toggle shows up in the story screen's player field. Closing returns result 3.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.LinearLayout;

import com.evtatro.StupidQuest.utils.FullScreenVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The options screen, opened from the story screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsActTest {

	private Start game;
	private OptionsAct options;

	@Before
	public void setUp() {
		phone();
		game = newGame("Bob", "G", "fr");
		tap(game, R.id.imgOptions);
		// Building the screen from Start's own outgoing intent gives it the same extras the game
		// passes.
		options = Robolectric.buildActivity(OptionsAct.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		idle();
	}

	@Test
	public void musicAndSoundTogglesAreKeptPerProfileAndLanguageAndThemeFollows() {
		SharedPreferences settings = options.getSharedPreferences("Settings_1_fr", 0);
		tap(options, R.id.imageView);
		// Turning the theme off writes false, shows the off picture and leaves the story screen
		// with no player. Turning sound off writes only to Settings_1_fr, so the English file
		// still reads the default true.
		assertFalse(settings.getBoolean("THEME", true));
		assertEquals(R.drawable.options_off, shown(options, R.id.imageView));
		assertNull(ReflectionHelpers.getField(game, "player"));
		tap(options, R.id.imageView2);
		assertFalse(settings.getBoolean("SOUND", true));
		assertTrue(options.getSharedPreferences("Settings_1_en", 0).getBoolean("SOUND", true));

		tap(options, R.id.imageView);
		assertEquals(R.drawable.options_on, shown(options, R.id.imageView));
		MediaPlayer theme = ReflectionHelpers.getField(game, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(theme).getState());
		tap(options, R.id.imgCloseOptions);
		assertTrue(options.isFinishing());
		assertEquals(3, shadowOf(options).getResultCode());
	}

	@Test
	public void summaryRecipeCreditsAndIntro() {
		String summary = "Prologue : tu arrives à la taverne du Rat qui rit.";
		assertEquals(summary, text(options, R.id.txtopt));
		tap(options, R.id.imageView3);
		// The recipe and the credits share one text view. Each tap replaces the text and lights
		// only its own icon, and tapping credits a second time brings back the summary.
		assertTrue(text(options, R.id.txtopt).startsWith("L'omelette du tavernier\nCasse trois"));
		assertEquals(R.drawable.options_on, shown(options, R.id.imageView3));
		tap(options, R.id.imageView6);
		assertTrue(text(options, R.id.txtopt).startsWith("Crédits\n"));
		assertEquals(R.drawable.options_off, shown(options, R.id.imageView3));
		tap(options, R.id.imageView6);
		assertEquals(summary, text(options, R.id.txtopt));

		// The intro video becomes the first child of optLayout. While it plays, THEME reads true,
		// and the end of the video removes it.
		options.findViewById(R.id.imageView4).performClick();
		LinearLayout layout = options.findViewById(R.id.optLayout);
		ShadowVideoView intro = shadowOf((FullScreenVideoView) layout.getChildAt(0));
		assertEquals("android.resource://com.evtatro.StupidQuestDemo/" + R.raw.vidintro, intro.getVideoURIString());
		assertTrue(options.getSharedPreferences("Settings_1_fr", 0).getBoolean("THEME", false));
		intro.getOnCompletionListener().onCompletion(null);
		assertFalse(layout.getChildAt(0) instanceof FullScreenVideoView);
	}
}
