/*
 * The launch screen plays its theme, shows the demo overlay, and opens the profile chooser in the
 * tapped language before finishing. It also copies a Profil1.xml found at the storage root into
 * the app's files folder.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher: its theme, its demo image, the language taps and the profile copy.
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

	@Test
	public void splashOpensWhenItsThemeCannotPlay() {
		// With no media info for any source the theme cannot play, yet the language tap must still
		// open the chooser.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		Splash splash = open(Splash.class);
		tap(splash, R.id.imgFr);
		assertEquals("fr", started(splash, ChooseProfil.class).getStringExtra("LANGUE"));
	}

	@Test
	public void splashCopiesRootProfileIntoFilesFolder() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "Profil1.xml");
		Files.write(root.toPath(), "<profil/>".getBytes());
		// The folder is made first, because the copy is expected to land inside it.
		profile("1").getParentFile().mkdirs();
		open(Splash.class);
		assertEquals("<profil/>", new String(Files.readAllBytes(profile("1").toPath())));
	}
}
