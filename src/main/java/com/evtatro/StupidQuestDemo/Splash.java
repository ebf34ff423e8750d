/*
 * Shows the start screen: at creation it copies Profil1.xml from the external storage root into
 * this app's external files folder and goes full screen. It then shows a demo splash picture when
 * the version name contains demo and starts the theme music. Tapping a language flag stops the
 * music, passes the chosen code under LANGUE to ChooseProfil and finishes this screen. The music
 * player is released in choose and onStop, and the sound pool in onDestroy.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evtatro.StupidQuest.serializer.ProfilSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Splash extends Activity {
	private Thread splashTread;
	protected int _splashTime = 26000;
	ImageView imgSplash;
	private MediaPlayer player;
	private int resTheme, resInstant;
	private String lang = "fr";

	private Thread newThreadMain;

	private static final double maxVolume = 50.0;
	private double currVolume = 30.0;
	/**
	 * Pool of up to five streams on the music channel, created with the activity and released in
	 * onDestroy.
	 */
	private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private float volTheme = 10;
	private float volDice = 30;

	public void findViewsById() {
		imgSplash = (ImageView) findViewById(R.id.imgOl);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProfilSerializer pser = new ProfilSerializer();

		File sourceLocation = new File(Environment.getExternalStorageDirectory()
				+ "/Profil1.xml");

		String targetPath = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/"
				+ getApplicationContext().getPackageName()
				+ "/files/Profil1.xml";

		File targetLocation = new File(targetPath);

		// A FileNotFoundException is swallowed so startup goes on without a trace; other I/O
		// errors are only printed.
		try {
			pser.copy(sourceLocation, targetLocation);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Must come before setContentView, as window features can only be requested before content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		// An OutOfMemoryError while loading the layout or splash picture is printed, and the
		// screen carries on.
		try {
			setContentView(R.layout.splash);
			findViewsById();
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String vname = pInfo.versionName;

			if (vname.contains("demo")) {
				imgSplash.setImageDrawable(getResources().getDrawable(
						R.drawable.splash_ol_demo));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Returns 0 when the resource is missing; playSound then creates no player and plays
		// nothing, as it does when the player cannot be created.
		resTheme = getResources().getIdentifier("acceuil", "raw",
				getPackageName());
		playSound("THEME");

	}

	public void choose(View v) {
		Configuration config = new Configuration();

		// Ids other than the two flags leave lang as it was, fr at first.
		switch (v.getId()) {
		case R.id.imgEn:
			lang = "en";
			break;
		case R.id.imgFr:
			lang = "fr";
			break;
		default:
			break;
		}

		closeTheme();
		// Applies an empty Configuration; the chosen language travels only in the extras.
		getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources()
								.getDisplayMetrics());
		Intent i = new Intent();
		Bundle extras = new Bundle();
		extras.putString("LANGUE", lang);
		i.putExtras(extras);
		i.setClass(this, ChooseProfil.class);
		startActivity(i);

		// Finishing removes the splash from the back stack.
		Splash.this.finish();
	}

	private void playSound(String sound) {
		if (sound.equalsIgnoreCase("THEME")) {
			// Any current player is released first, so one call never leaves two themes playing.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			if (resTheme > 0)
				player = MediaPlayer.create(this, resTheme);
			if (player == null)
				return;
			player.setVolume(volTheme, volTheme);
			player.start();

			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		}
		if (sound.equalsIgnoreCase("INSTANT")) {
			// Final so the load listener can use it; play waits for onLoadComplete because
			// SoundPool loads asynchronously.
			final int soundId;
			currVolume = 15;
			if (resInstant > 0) {
				soundId = soundPool.load(this, resInstant, 1);
				Log.d("SQ sound load  ", String.valueOf(resInstant));

				soundPool
						.setOnLoadCompleteListener(new OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								soundPool.play(soundId, volDice, volDice, 0,
										0, 0f);
							}
						});
			}
			// Cleared so a later INSTANT request loads nothing until resInstant is set again.
			resInstant = 0;
		}
	}

	@Override
	protected void onStop() {
		// Stops the music whenever the screen leaves view.
		closeTheme();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * Only changes the resource; the new theme plays at the next playSound with THEME.
	 */
	private void setTheme(String theme) {
		resTheme = getResources().getIdentifier(theme, "raw", getPackageName());
	}

	private void closeTheme() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

}
