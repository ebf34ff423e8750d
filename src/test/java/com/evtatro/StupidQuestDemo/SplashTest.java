package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher: its theme, its demo image and the language taps.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void splashPlaysThemeShowsDemoImageAndOpensProfilesInChosenLanguage() {
		Splash splash = open(Splash.class);
		MediaPlayer theme = ReflectionHelpers.getField(splash, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(theme).getState());
		assertEquals(R.drawable.splash_ol_demo, shown(splash, R.id.imgOl));
		tap(splash, R.id.imgEn);
		assertEquals("en", started(splash, ChooseProfil.class).getStringExtra("LANGUE"));
		assertTrue(splash.isFinishing());

		Splash french = open(Splash.class);
		tap(french, R.id.imgFr);
		assertEquals("fr", started(french, ChooseProfil.class).getStringExtra("LANGUE"));
	}
}
