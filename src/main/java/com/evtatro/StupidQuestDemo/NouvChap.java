/*
 * Shows a chapter's opening screen full-screen, then closes itself with result code 2. onCreate
 * picks what to show from the CHAPITRE and ILLUS extras: the chapter's default drawables when
 * ILLUS is empty, a raw video when ILLUS contains VID, or otherwise the named drawable. A thread
 * then waits on its own monitor for _splashTime milliseconds and finishes the activity. A video's
 * completion listener can wake that wait early, and onDestroy interrupts the thread when the
 * activity is finishing.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtatro.StupidQuest.utils.FullScreenVideoView;

public class NouvChap extends Activity {

	/**
	 * Base wait in milliseconds. onCreate raises it to 60000 for a video (×15) or 8000 for a named
	 * drawable (×2), and keeps 4000 for the chapter's default images.
	 */
	protected int _splashTime = 4000;
	private Thread splashTread;
	private String illustr;
	private String numchapitre;
	private static final int MEGABYTE = 1024 * 1024;


	public String getNumchapitre() {
		return numchapitre;
	}

	public void setNumchapitre(String numchapitre) {
		this.numchapitre = numchapitre;
	}

	public String getIllustr() {
		return illustr;
	}

	public void setIllustr(String illustr) {
		this.illustr = illustr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		try {
			setContentView(R.layout.screen_illustration);
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		}
		// CHAPITRE must hold a decimal integer whenever ILLUS is null or empty, because it is
		// parsed to build resource names.
		Bundle extras = getIntent().getExtras();

		setNumchapitre(extras.getString("CHAPITRE"));
		setIllustr(extras.getString("ILLUS"));

		ImageView imgIllus = ((ImageView) findViewById(R.id.imgPage));
		imgIllus.setImageDrawable(null);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutIllus);
		// The chapter is padded to two digits, so CHAPITRE "3" gives ch03_start_image and
		// ch03_start_fond. getIdentifier returns 0 for a missing name, so each drawable is applied
		// only when it exists.
		if ((illustr == null) || (illustr.isEmpty())) {
			String name = "ch"
					+ String.format("%02d", Integer.parseInt(getNumchapitre()))
					+ "_start_image";
			try {

				int ill = this.getResources().getIdentifier(name, "drawable",
						getPackageName());
				if (ill > 0) {
					imgIllus.setImageDrawable(this.getResources().getDrawable(
							ill));
				}
				name = "ch"
						+ String.format("%02d",
								Integer.parseInt(getNumchapitre()))
						+ "_start_fond";
				ill = this.getResources().getIdentifier(name, "drawable",
						getPackageName());
				if (ill > 0) {
					layout.setBackgroundResource(ill);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} catch (OutOfMemoryError o) {

			}
		} else {

			// The match ignores letter case. The ILLUS value is then used as a raw resource name,
			// played through an android.resource URI built from its numeric id.
			if (getIllustr().toUpperCase().contains("VID")) {
				FullScreenVideoView videoIllus = new FullScreenVideoView(
						getBaseContext());
				layout.addView(videoIllus, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				int video = this.getResources().getIdentifier(
						getIllustr(), "raw", getPackageName());
				Uri uri = Uri.parse("android.resource://"
						.concat(getPackageName()).concat("/")
						.concat(String.valueOf(video)));

				videoIllus.setVideoURI(uri);
				setResult(2);
				try {
					videoIllus.start();

				} catch (Exception e) {
					e.printStackTrace();

				}

				videoIllus
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Wake the splash thread so the screen closes when the video ends
								synchronized (splashTread) {
									splashTread.notifyAll();
								}

							}
						});

				_splashTime *= 15 ;
			} else {
				int ill = this.getResources().getIdentifier(getIllustr(),
						"drawable", getPackageName());
				if (ill > 0) {
					imgIllus.setImageDrawable(this.getResources().getDrawable(
							ill));
				}
				// Names containing _full also get the end_fond drawable as the layout background
				// when it exists.
				if (getIllustr().contains("_full")) {
					String name = "end_fond";
					ill = this.getResources().getIdentifier(name, "drawable",
							getPackageName());
					if (ill > 0) {
						layout.setBackgroundResource(ill);
					}
				}
				_splashTime *= 2;
			}

		}

		// The thread waits on itself, which is the same monitor the completion listener notifies.
		// Either the timeout or the video's end falls through to finally, which sets result 2 and
		// finishes.
		splashTread = new Thread() {
			public void run() {

				try {
					synchronized (this) {
						wait(_splashTime);
					}
				} catch (InterruptedException e) {
				} finally {
					NouvChap.this.setResult(2);
					Runtime.getRuntime().gc();
					NouvChap.this.finish();

				}
			}

			@Override
			public void interrupt() {
				super.interrupt();
				NouvChap.this.setResult(2);
				NouvChap.this.finish();
			}
		};

		splashTread.start();

	}

	@Override
	protected void onDestroy() {
		// Leaving before the wait ends stops the thread; a screen that is only recreated keeps it.
		if (isFinishing()) {
			splashTread.interrupt();
		}
		super.onDestroy();
	}

}
