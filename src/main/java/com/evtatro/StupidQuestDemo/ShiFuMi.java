/*
 * Runs a king, princess and soldier version of rock-paper-scissors against a cycling picture. A
 * background thread ticks every 150 ms and, on the UI thread, steps the shared index illus, shows
 * the matching picture in imgIllus and writes the index into tvIllus. Tapping one of the four
 * choice pictures stores a letter in res and scores it in resultat against the index read back
 * from tvIllus. It then prints the outcome and toggles the timer, so the cycle freezes on the
 * scored picture until the next tap restarts it. The field th doubles as the thread's run flag.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ShiFuMi extends Activity {

	public static final String PARAM_MESSAGE = "MESSAGE";
	/**
	 * Timer thread; set while the cycle runs and cleared by startstop to stop it, which both the
	 * loop and its UI runnable test.
	 */
	private Thread th;
	private ImageView btClose, imgOmbreDe;
	private RelativeLayout rlchoosepanel, layfond;
	private TextView tvNbreDe, tvNbrePiece, tvStory, tvIllus;
	private ArrayList<ImageView> aimgIllus;
	/**
	 * Four choice slots holding king, princess, soldier and an empty die picture, in that order;
	 * nextscreen maps them to letters A to D.
	 */
	private ArrayList<ImageView> imgIvent;
	private ImageView imgIllus, imgPan;
	private MediaPlayer player;
	private Typeface typeFace;
	AnimationSet animSet;
	Animation animScal, animRot;

	private Thread newThread;
	private String texte;
	private String strIllus = "";
	/**
	 * Index of the timer's picture: 0 king, 1 princess, 2 soldier; resultat scores against this
	 * same numbering.
	 */
	private int illus = 0;
	/**
	 * Letter of the last tapped choice; a view id outside nextscreen's four cases leaves it
	 * unchanged.
	 */
	String res = "";
	private enum TypeEcran {
		I, C, CI, D
	} // I:illustration C:choix du choix CI:choix de l'Illustration D:dé

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		Time now = new Time();
		now.setToNow();
		setContentView(R.layout.activity_main);

		findViewsById();

		typeFace = Typeface.createFromAsset(getAssets(), "CooperBlackStd.otf");

		// These need the views from findViewsById and the typeface loaded just above.
		fillPanFond();
		fillPage();
		// th is still null here, so this call starts the timer.
		startstop(null);
		now.setToNow();
		Log.d("SQ", "fin start " + now.format("%H:%M:%S"));
	}

	public void findViewsById() {
		tvNbreDe = (TextView) findViewById(R.id.txtNbrDe);
		tvNbrePiece = (TextView) findViewById(R.id.txtnbrPiece);
		rlchoosepanel = (RelativeLayout) findViewById(R.id.choose_panel);
		layfond = (RelativeLayout) findViewById(R.id.layfond);
		tvStory = (TextView) findViewById(R.id.txthst);
		tvIllus = (TextView) findViewById(R.id.txtrepA);
		btClose = (ImageView) findViewById(R.id.imgClose);
		imgIllus = (ImageView) findViewById(R.id.imgillustration);
		imgPan = (ImageView) findViewById(R.id.imgfondchoix);
		imgOmbreDe = (ImageView) findViewById(R.id.imgDiceShadow);
		imgIvent = new ArrayList<ImageView>();
		imgIvent.add(0, (ImageView) findViewById(R.id.imgivent1));
		imgIvent.add(1, (ImageView) findViewById(R.id.imgivent2));
		imgIvent.add(2, (ImageView) findViewById(R.id.imgivent3));
		imgIvent.add(3, (ImageView) findViewById(R.id.imgivent4));
		// On charge une animation
		animSet = new AnimationSet(false);
		animRot = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		// The set combines rotation and scale without a shared interpolator; rollDice and
		// nextscreen also start each animation on its own.
		animSet.addAnimation(animRot);
		animScal = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		animSet.addAnimation(animScal);
	}

	/**
	 * THEME loops the music by restarting it from the completion listener, and DICE plays the dice
	 * clip once; each call assigns a new player to the field.
	 */
	public void playSound(String sound) {
		if (sound.equalsIgnoreCase("THEME")) {
			player = MediaPlayer.create(this, R.raw.bouclemusicale);
			player.start();
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					Log.d("SQ", "play Completed ...Starting Again ");
					player.start();
				}
			});
		}
		if (sound.equalsIgnoreCase("DICE")) {
			player = MediaPlayer.create(this, R.raw.de2);
			player.start();
		}

		player.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("SQ", "preparation Completed ...playing ");
				player.start();

			}
		});

	}

	/**
	 * Stopping, releasing and nulling the player makes a repeat call do nothing.
	 */
	public void closeTheme() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void close(View v) {
		closeTheme();
		ShiFuMi.this.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread, which would otherwise keep posting to the closed screen.
		if (th != null) {
			startstop(null);
		}
		super.onDestroy();
	}

	/**
	 * The die and its shadow get the same rotation so they turn together.
	 */
	public void rollDice(View v) {
		v.startAnimation(animRot);
		imgOmbreDe.startAnimation(animRot);

	}

	public void fillPanFond() {
		String res = "ch00_fond";
		if (res != null) {
			getResources().getIdentifier(res, "drawable",
					getPackageName());
		}
		rlchoosepanel.setVisibility(View.INVISIBLE);

	}

	public void fillPage() {
		// Slot order must match the letters A to D set in nextscreen and the scoring in resultat.
		imgIvent.get(0).setImageDrawable(
				getResources().getDrawable(
						getResources().getIdentifier("ch01_roi", "drawable",
								getPackageName())));
		imgIvent.get(1).setImageDrawable(
				getResources().getDrawable(
						getResources().getIdentifier("ch01_princesse2",
								"drawable", getPackageName())));
		imgIvent.get(2).setImageDrawable(
				getResources().getDrawable(
						getResources().getIdentifier("ch00_guarde", "drawable",
								getPackageName())));
		imgIvent.get(3).setImageDrawable(
				getResources().getDrawable(
						getResources().getIdentifier("inv_d_vide", "drawable",
								getPackageName())));

		tvStory.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right));
		String paramtxt = "Shifumi tu connais?"
				+ "<br>Le roi est le père de la princesse,il gagne"
				+ "<br>La princesse est le chef de l'armée, elle bat le soldat."
				+ "<br>Le soldat a une arme, il bat le roi";
		// Html.fromHtml turns the break tags into line breaks in the story text.
		CharSequence styledText = Html.fromHtml(paramtxt);
		tvStory.setTypeface(typeFace);
		tvStory.setText(styledText);

		// One listener serves all four slots; nextscreen tells them apart by view id.
		OnClickListener myClicker = new OnClickListener() {
			public void onClick(View v) {
				nextscreen(v);
			}
		};
		for (ImageView img : imgIvent) {
			img.setOnClickListener(myClicker);
		}
	}

	public void openOptions(View V) {

	}

	/**
	 * Scores res against the shown picture: 1 win, 0 draw, -1 loss. Example: res A (king) with
	 * tvIllus at 1 (princess) gives 1, since the king beats the princess; res C (soldier) against
	 * 1 gives -1. D, and any index other than 0 to 2, scores 0.
	 */
	public int resultat() {

		// Reads the index from the text the timer last wrote, not from illus.
		Integer imgAffiche = Integer.parseInt(tvIllus.getText().toString());
		Integer ret = 0;
		if (res.equals("A")) {
			switch (imgAffiche) {
			case 0:
				ret = 0;
				break;
			case 1:
				ret = 1;
				break;
			case 2:
				ret = -1;
				break;
			default:
				ret = 0;
				break;
			}
		}
		if (res.equals("B")) {
			switch (imgAffiche) {
			case 0:
				ret = -1;
				break;
			case 1:
				ret = 0;
				;
				break;
			case 2:
				ret = 1;
				break;
			default:
				ret = 0;
				break;
			}
		}
		if (res.equals("C")) {
			switch (imgAffiche) {
			case 0:
				ret = 1;
				break;
			case 1:
				ret = -1;
				break;
			case 2:
				ret = 0;
				break;
			default:
				ret = 0;
				break;
			}
		}
		if (res.equals("D")) {
			ret = 0;
		}
		return ret;
	}

	public void nextscreen(View v) {

		switch (v.getId()) {
		case R.id.imgivent1:
			v.startAnimation(animScal);
			res = "A";
			break;
		case R.id.imgivent2:
			v.startAnimation(animScal);
			res = "B";
			break;
		case R.id.imgivent3:
			v.startAnimation(animScal);
			res = "C";
			break;
		case R.id.imgivent4:
			v.startAnimation(animScal);
			res = "D";
			break;
		default:
			break;
		}
		// D, the die slot, gets no verdict; only the three figures are scored.
		if (res.contains("A") || res.contains("B") || res.contains("C")) {

			switch (resultat()) {
			case -1:
				tvStory.setText("PERDU");
				break;
			case 0:
				tvStory.setText("EGALITE");
				break;
			case 1:
				tvStory.setText("GAGNE");
				break;
			default:
				break;
			}

		}

		// Alternate taps stop and restart the timer, so the picture stays frozen on the one just
		// scored.
		startstop(v);
	}

	/**
	 * With no thread, start one; otherwise interrupt it to cut its sleep short and clear th so the
	 * loop exits at its next check.
	 */
	public void startstop(View view) {
		if (th == null) {

			startTimerThread();
		} else {

			th.interrupt();
			th = null;
		}
	}

	// ****************Thread para deplacement*********************//
	private void startTimerThread() {
		// on crée un Thread pour exécuter l’action
		// en tâche de fond
		th = new Thread(new Runnable() {
			public void run() {
				// notre contrôle se fait via la variable th
				while ((th != null)) {
					// Views may only be changed on the UI thread, so each tick posts its work
					// there.
					runOnUiThread(new Runnable() {
						public void run() {
							// executé à chaque tour de boucle

							if (illus > 1) {
								// Past 2 the index wraps, so from the initial 0 the ticks run 1,
								// 2, 0, 1 and so on.
								illus = 0;
							} else {
								illus++;
							}
							// Checked again because this runnable can run after startstop has
							// cleared th; skipping it keeps the scored picture from changing.
							if (th != null) {
								if (illus == 0) {
									strIllus = "ch01_roi";
								} else if (illus == 1) {
									strIllus = "ch01_princesse2";
								} else {
									strIllus = "ch00_guarde";
								}

								int ll_res = getResources().getIdentifier(
										strIllus, "drawable", getPackageName());
								// getIdentifier returns 0 for a missing name; the picture and
								// tvIllus then both stay as they were, which keeps them in step.
								if (ll_res > 0) {
									imgIllus.setImageDrawable(getResources()
											.getDrawable(ll_res));
									tvIllus.setText(String.valueOf(illus));
								}
							}
						}
					});
					// An interrupt from startstop ends the sleep early; the trace is printed and
					// the loop then finds th null and stops.
					try {
						// pause de 150ms, à adapter au besoin
						Thread.sleep(150);
					} catch (InterruptedException e) {
						// si interrompu à cause d’interruption
						// demandée via la main thread:
						e.printStackTrace();
					}
				}
			}
		});
		th.start();
	}

}
