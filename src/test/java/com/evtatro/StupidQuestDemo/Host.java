package com.evtatro.StupidQuestDemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatro.StupidQuest.model.Profil;
import com.evtatro.StupidQuest.serializer.ProfilSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone the screens run on under Robolectric, and the steps a player takes on it.
 */
final class Host {

	private Host() {
	}

	/** A phone's own settings: its decoder knows the media files, and its storage is mounted. */
	static void phone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File profile(String name) {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.evtatro.StupidQuestDemo/files/Profil" + name + ".xml");
	}

	/** The profile the game wrote, such as "1" for Profil1.xml or "1old" for its backup. */
	static Profil read(String name) {
		ProfilSerializer serializer = new ProfilSerializer();
		serializer.setXmlFile(profile(name));
		return serializer.read();
	}

	/** Lets animations, posted work and the layout run for a while. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** Starts a screen the way its caller does, with extras given as name, value pairs. */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Answers the chapter screen Start opened, as NouvChap does when it closes. */
	static Intent closeChapterScreen(Start start) {
		Intent chapter = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).receiveResult(chapter, 2, null);
		idle();
		return chapter;
	}

	/** A new player in slot 1 who has passed the prologue's title screen. */
	static Start newGame(String name, String genre, String lang) {
		Start start = open(Start.class, "PROFIL", "1", "GENRE", genre, "NOM", name, "LANGUE", lang);
		closeChapterScreen(start);
		return start;
	}

	/** The screen an activity started last, checked to be the expected one. */
	static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String page(Start start) {
		return text(start, R.id.textViewDebug);
	}

	/** The drawable resource an image shows. */
	static int shown(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes slot 1 as the game saves it: the last answer (screen, type, value) in a chapter, the
	 * coins, then inventory and competence elements.
	 */
	static void saved(int chapitre, String scr, String type, String value, int coins, String inventory,
			String competences) throws IOException {
		File file = profile("1");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write("<profil id=\"1\"><nom>Bob</nom><genre>G</genre><lastIllus>ch00_tavernier</lastIllus>"
					+ "<laSave><sauvegarde><scr>" + scr + "</scr><typeParam>" + type + "</typeParam><ValParam>" + value
					+ "</ValParam><chapitre>" + chapitre + "</chapitre></sauvegarde></laSave><nbrPiece>" + coins
					+ "</nbrPiece><chapitre>" + chapitre + "</chapitre><laInventaire>" + inventory
					+ "</laInventaire><laCompetence>" + competences + "</laCompetence></profil>");
		}
	}

	/** Launches slot 1 again, as ChooseProfil does for a saved profile. */
	static Start resume(String lang) {
		return open(Start.class, "PROFIL", "1", "LANGUE", lang);
	}
}
