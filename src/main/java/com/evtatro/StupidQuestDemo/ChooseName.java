/*
 * Name-entry screen: it keeps the gender, profile and language received from earlier screens. When
 * Enter is pressed in the text field, it hides the keyboard and starts Start with those values
 * plus the typed name as NOM, then closes itself.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ChooseName extends Activity {

	private EditText edtSaisie;
	private TextView tvTitreSaisie;
	/**
	 * Holds the activity so the anonymous key listener can use it as the Intent's context.
	 */
	final ChooseName sChooseName = this;
	private String lang;
	private String genre;
	private String profil;
	Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the launching Intent carries extras; lang must be set here because findViewsById
		// reads it.
		extras = getIntent().getExtras();
		genre = extras.getString("GENRE");
		profil = extras.getString("PROFIL");
		lang = extras.getString("LANGUE");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.screen_nom);
		findViewsById();
		edtSaisie.setOnKeyListener(new View.OnKeyListener() {
			// Only the key-down of Enter acts, so its key-up is ignored; every other key returns
			// false and reaches the EditText as usual.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if enter is pressed start the game with the typed name
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {

					// hide virtual keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							edtSaisie.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					Intent i = new Intent(sChooseName, Start.class);
					Bundle extras = new Bundle();
					extras.putString("PROFIL", profil);
					extras.putString("GENRE", genre);
					extras.putString("NOM", edtSaisie.getText().toString());
					extras.putString("LANGUE", lang);
					i.putExtras(extras);
					startActivity(i);
					finish();
					return true;
				}
				return false;
			}
		});
	}
	
	public void findViewsById() {
		edtSaisie = (EditText)findViewById(R.id.txtSaisie);
		tvTitreSaisie = (TextView)findViewById(R.id.txtPanneauSaisie);
		tvTitreSaisie.setSelected(false);
		// Only English gets a replacement prompt; any other language keeps the layout's text.
		if( lang.toUpperCase().equals("EN") ) {
			tvTitreSaisie.setText( "What's your name? Choose wisely." );
		}
	}
}
