/*
 * Shows the options screen for one profile and language. It offers two saved toggles (THEME and
 * SOUND), a text area that shows the saved RESUME and can switch to the recipe or credits text,
 * and a replay of the intro video. onCreate must run findViewsById, initLayout and afficheResume
 * in that order, because the last two use the views and the settings field opened just before
 * them. Clicks arrive through optionClicked, which routes by view id. The recipe and credits
 * handlers share the text view and clear each other's flag. The activity returns result code 3.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtatro.StupidQuest.model.Texte;
import com.evtatro.StupidQuest.serializer.TextSerializer;
import com.evtatro.StupidQuest.utils.FullScreenVideoView;
import com.evtatro.StupidQuest.utils.UString;

public class OptionsAct extends Activity {

	private TextView tvOpt, tvOpt1, tvOpt2, tvOpt3, tvOpt4, tvOpt5;
	private ImageView imgOpt1, imgOpt2, imgOpt3, imgOpt4, imgOpt5;
	private LinearLayout layout, layscroll;
	SharedPreferences settings;
	private String resume;
	private String lang;
	private String recette;
	private String credits;
	private Boolean prefTheme;
	private Boolean prefSound;
	/**
	 * Together with afficherecette, records which extra text tvOpt shows; both false means the
	 * resume is shown.
	 */
	private Boolean afficheCredit = false;
	private FrameLayout.LayoutParams lllp;
	private Boolean afficherecette = false;
	private String prefSexe;
	/**
	 * This is only the base name. onCreate appends _profile_language, so PROFIL 1 and LANGUE FR
	 * give Settings_1_FR, and each pair keeps its own preferences.
	 */
	private String SETTINGS = "Settings";

	private Boolean getPrefTheme() {
		return prefTheme;
	}

	private void setPrefTheme(Boolean prefTheme) {
		this.prefTheme = prefTheme;
	}

	private Boolean getPrefSound() {
		return prefSound;
	}

	private void setPrefSound(Boolean prefSound) {
		this.prefSound = prefSound;
	}

	public String getPrefSexe() {
		return prefSexe;
	}

	private void setPrefSexe(String prefSexe) {
		this.prefSexe = prefSexe;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	private String getLang() {
		return lang;
	}

	private void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Loads the text resource recette_ plus the lower-cased language through TextSerializer on
	 * each call, e.g. recette_fr; lang must already be set.
	 */
	public String getRecette() {
		TextSerializer ts = new TextSerializer();
		ts.setContext(getBaseContext());
		ts.init("recette_" + getLang().toLowerCase());
		Texte t = ts.read();
		return t.getContenu();
	}

	public void setRecette(String recette) {
	}

	private String getCredits() {
		TextSerializer ts = new TextSerializer();
		ts.setContext(getBaseContext());
		ts.init("credit_" + getLang().toLowerCase());
		Texte t = ts.read();
		return t.getContenu();
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	private String getSETTINGS() {
		return SETTINGS;
	}

	private void setSETTINGS(String SETTINGS) {
		this.SETTINGS = SETTINGS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String profil;
		profil = extras.getString("PROFIL");
		setLang(extras.getString("LANGUE"));
		setSETTINGS(getSETTINGS().concat("_").concat(profil)
				.concat("_").concat(lang));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.screen_options);

		findViewsById();

		settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		setResult(3, null);
		initLayout();
		afficheResume();
	}

	private void findViewsById() {
		tvOpt = (TextView) findViewById(R.id.txtopt);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"CooperBlackStd.otf");
		imgOpt1 = (ImageView) findViewById(R.id.imageView);
		tvOpt1 = (TextView) findViewById(R.id.textView);
		imgOpt2 = (ImageView) findViewById(R.id.imageView2);
		tvOpt2 = (TextView) findViewById(R.id.textView2);
		imgOpt3 = (ImageView) findViewById(R.id.imageView3);
		tvOpt3 = (TextView) findViewById(R.id.textView3);
		imgOpt4 = (ImageView) findViewById(R.id.imageView4);
		tvOpt4 = (TextView) findViewById(R.id.textView4);
		imgOpt5 = (ImageView) findViewById(R.id.imageView6);
		tvOpt5 = (TextView) findViewById(R.id.textView6);
		layout = (LinearLayout) findViewById(R.id.optLayout);
		layscroll = (LinearLayout) findViewById(R.id.layScroll);
		lllp = (FrameLayout.LayoutParams) layscroll.getLayoutParams();

		tvOpt.setTypeface(typeFace);

		// Runs on every layout pass. When the content is taller than its ScrollView (visible
		// height minus content height below zero), gravity becomes CENTER_HORIZONTAL.
		// optionClicked sets CENTER again, and the next pass rechecks.
		final ViewTreeObserver observer = ((ScrollView) layscroll.getParent())
				.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				final int viewHeight = ((ScrollView) layscroll.getParent())
						.getMeasuredHeight();
				final int contentHeight = layscroll.getHeight();
				if (viewHeight - contentHeight < 0) {
					lllp.gravity = Gravity.CENTER_HORIZONTAL;
					layscroll.setLayoutParams(lllp);
				}
			}
		});

		tvOpt1.setTypeface(typeFace);
		tvOpt2.setTypeface(typeFace);
		tvOpt3.setTypeface(typeFace);
		tvOpt4.setTypeface(typeFace);
		tvOpt5.setTypeface(typeFace);
		// The language check ignores case. Any language other than EN keeps the labels from the
		// layout.
		if (getLang().toUpperCase().equals("EN")) {
			tvOpt1.setText("Music");
			tvOpt2.setText("Sounds");
			tvOpt3.setText("Receipe");
			tvOpt4.setText("Intro");
			tvOpt5.setText("Credits");
		}
	}

	public void close(View v) {
		finish();
	}

	/**
	 * When a key is absent, both toggles default to on, SEXE to M and RESUME to aucun. Only an off
	 * state replaces an image.
	 */
	public void initLayout() {
		setPrefTheme(settings.getBoolean("THEME", Boolean.TRUE));
		setPrefSound(settings.getBoolean("SOUND", Boolean.TRUE));
		setPrefSexe(settings.getString("SEXE", "M"));
		setResume((settings.getString("RESUME", "aucun")));
		if (!getPrefTheme()) {
			imgOpt1.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
		}
		if (!getPrefSound()) {
			imgOpt2.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
		}
	}

	/**
	 * Resets gravity to CENTER and scrolls the text view to its top before each action. Ids not
	 * listed are ignored.
	 */
	public void optionClicked(View v) {
		lllp.gravity = Gravity.CENTER;
		layscroll.setLayoutParams(lllp);
		tvOpt.scrollTo(0, 0);
		switch (v.getId()) {
		case R.id.imageView:
			setThemeOnOff();
			break;
		case R.id.imageView2:
			setSoundOnOff();
			break;
		case R.id.imageView3:
			afficheRecette();
			break;
		case R.id.imageView4:
			reviewIntro();
			break;
		case R.id.imageView6:
			afficheCredits();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads RESUME from the preferences rather than the resume field, defaulting to aucun resume.
	 * The text goes through multiLineBr and removeSpaces before Html.fromHtml.
	 */
	public void afficheResume() {
		String resume = settings.getString("RESUME", "aucun resume");

		Spanned spanned = Html.fromHtml(UString.removeSpaces(UString
				.multiLineBr(resume)));
		tvOpt.setText(spanned);
	}

	public void afficheRecette() {

		// The first click shows the recipe, turns its image on and the intro and credits images
		// off, and clears the credits flag. The next click turns its image off and returns to the
		// resume. The flag flips in both branches.
		if (!afficherecette) {
			String txt = getRecette();
			Spanned spanned = Html.fromHtml(UString.removeSpaces(UString
					.multiLineBr(txt)));
			imgOpt3.setImageDrawable(getResources().getDrawable(
					R.drawable.options_on));
			imgOpt4.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			imgOpt5.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			tvOpt.setText(spanned);
			afficheCredit = false;
		} else {
			imgOpt3.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			afficheResume();
		}
		afficherecette = !afficherecette.booleanValue();
	}

	public void afficheCredits() {
		// Mirrors afficheRecette. Showing the credits clears the recipe flag, so a later recipe
		// click shows the recipe instead of returning to the resume.
		if (!afficheCredit) {
			String txt = getCredits();
			Spanned spanned = Html.fromHtml(UString.removeSpaces(UString
					.multiLineBr(txt)));
			imgOpt3.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			imgOpt4.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			imgOpt5.setImageDrawable(getResources().getDrawable(
					R.drawable.options_on));
			tvOpt.setText(spanned);
			afficherecette = false;
		} else {
			imgOpt5.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));
			afficheResume();
		}
		afficheCredit = !afficheCredit.booleanValue();
	}

	/**
	 * Flips the cached value, saves it with apply and sets the image from the new value; e.g.
	 * THEME true becomes false and shows options_off.
	 */
	public void setThemeOnOff() {

		Boolean th = getPrefTheme();

		Editor preferencesEditor = settings.edit();
		setPrefTheme(!th);
		preferencesEditor.putBoolean("THEME", !th);
		preferencesEditor.apply();
		if (getPrefTheme()) {

			imgOpt1.setImageDrawable(getResources().getDrawable(
					R.drawable.options_on));

		} else {

			imgOpt1.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));

		}

	}

	public void setSoundOnOff() {
		Boolean snd = getPrefSound();
		setPrefSound(!snd);
		Editor preferencesEditor = settings.edit();
		preferencesEditor.putBoolean("SOUND", !snd);
		preferencesEditor.apply();
		if (getPrefSound()) {
			imgOpt2.setImageDrawable(getResources().getDrawable(
					R.drawable.options_on));
		} else {

			imgOpt2.setImageDrawable(getResources().getDrawable(
					R.drawable.options_off));

		}
	}

	/**
	 * Calls setThemeOnOff before and after the video starts, so the saved THEME value and its
	 * image end as they began. The video is inserted at index 0 of the options layout and removed
	 * when it completes.
	 */
	public void reviewIntro() {
		setThemeOnOff();
		final FullScreenVideoView videoIllus = new FullScreenVideoView(
				getBaseContext());
		layout.addView(videoIllus, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		int video = this.getResources().getIdentifier("vidintro", "raw",
				getPackageName());
		Uri uri = Uri.parse("android.resource://".concat(getPackageName())
				.concat("/").concat(String.valueOf(video)));

		videoIllus.setVideoURI(uri);

		try {
			videoIllus.start();

			videoIllus
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							layout.removeView(videoIllus);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}
		setThemeOnOff();
	}

	/**
	 * Toggles SEXE in the preferences only, leaving prefSexe as initLayout loaded it. Any stored
	 * value other than M becomes M.
	 */
	public void setSexeMF() {
		String sexe = settings.getString("SEXE", "M");
		Editor preferencesEditor = settings.edit();

		if (sexe.equals("M")) {
			preferencesEditor.putString("SEXE", "F");
		} else {
			preferencesEditor.putString("SEXE", "M");
		}
		preferencesEditor.apply();
	}
}
