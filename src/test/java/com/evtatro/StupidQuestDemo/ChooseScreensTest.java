/*
 * Follows the screens before the story. Each one passes the choices made so far to the next as
 * string extras: LANGUE first, then PROFIL and GENRE, and finally NOM along with all the rest,
 * sent to Start.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The choices before the story: language, gender and name.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseScreensTest {

	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void languageButtonsOpenProfilesWithTheirLanguage() {
		ChooseLang english = open(ChooseLang.class);
		tap(english, R.id.bteng);
		assertEquals("en", started(english, ChooseProfil.class).getStringExtra("LANGUE"));
		ChooseLang french = open(ChooseLang.class);
		tap(french, R.id.btfr);
		assertEquals("fr", started(french, ChooseProfil.class).getStringExtra("LANGUE"));
	}

	@Test
	public void genderLabelsFollowLanguageAndGirlOpensName() {
		ChooseGender french = open(ChooseGender.class, "PROFIL", "2", "LANGUE", "fr");
		// The labels follow the LANGUE extra, and the girl row sends GENRE F.
		assertEquals("Garçon", text(french, R.id.txtgarcon));
		assertEquals("Fille", text(french, R.id.txtfille));

		ChooseGender english = open(ChooseGender.class, "PROFIL", "2", "LANGUE", "en");
		assertEquals("Boy", text(english, R.id.txtgarcon));
		assertEquals("Girl", text(english, R.id.txtfille));
		tap(english, R.id.lfille);
		Intent name = started(english, ChooseName.class);
		assertEquals("F", name.getStringExtra("GENRE"));
		assertEquals("2", name.getStringExtra("PROFIL"));
		assertEquals("en", name.getStringExtra("LANGUE"));
	}

	@Test
	public void nameAndEnterStartTheGame() {
		ChooseName screen = open(ChooseName.class, "GENRE", "G", "PROFIL", "3", "LANGUE", "en");
		assertEquals("What's your name? Choose wisely.", text(screen, R.id.txtPanneauSaisie));
		EditText field = screen.findViewById(R.id.txtSaisie);
		field.setText("Bob");
		// Pressing Enter in the field submits the name with no button tap, and the name screen
		// finishes once Start is launched.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent start = started(screen, Start.class);
		assertEquals("Bob", start.getStringExtra("NOM"));
		assertEquals("G", start.getStringExtra("GENRE"));
		assertEquals("3", start.getStringExtra("PROFIL"));
		assertEquals("en", start.getStringExtra("LANGUE"));
		assertTrue(screen.isFinishing());
	}
}
