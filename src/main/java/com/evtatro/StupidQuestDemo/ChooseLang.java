/*
 * Language-choice screen: on creation it copies Profil1.xml into the app's files directory. A tap
 * on a language button sends that language as the LANGUE extra to ChooseProfil, then closes this
 * screen.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtatro.StupidQuest.serializer.ProfilSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChooseLang extends Activity {
	Time time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.screen_langue);
		time = new Time();
		ProfilSerializer pser = new ProfilSerializer();
		// As on the splash screen, Profil1.xml at the root of external storage is copied into the
		// app's files path.
		File baseXml = new File(Environment.getExternalStorageDirectory() + "/Profil1.xml");
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getApplicationContext().getPackageName() 
					+ "/files/Profil1.xml";
		File copyXml = new File(path);
		// A missing source file is skipped without a message; other I/O errors are only printed,
		// so the screen opens either way.
		try {
			pser.copy(baseXml, copyXml);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void choose(View v) {
		// Defaults to fr, so a view other than the two language buttons still yields French.
		String lang = "fr";
		switch (v.getId()) {
		case R.id.bteng:
			lang = "en";
			break;
		case R.id.btfr:
			lang = "fr";
			break;
		}
		// The timestamped log lines record the time before and after the screen switch.
		time.setToNow();
		Log.d("SQ", "apres setlocal " + time.format("%H:%M:%S") );

		/* Change Resources Configuration */
		Configuration config = new Configuration();
		// A freshly built Configuration is applied, not one holding the chosen language; the
		// choice reaches later screens only through the LANGUE extra.
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		Log.d("SQ", getBaseContext().getResources().getDisplayMetrics().toString());
		time.setToNow();
		Log.d("SQ", "avant intent " + time.format("%H:%M:%S"));
		Intent i = new Intent();
		i.putExtra("LANGUE", lang);
		i.setClass(this, ChooseProfil.class);
		startActivity(i);		
		time.setToNow();
		Log.d("SQ", "apres alncement activite " + time.format("%H:%M:%S"));
		finish();
	}
}
