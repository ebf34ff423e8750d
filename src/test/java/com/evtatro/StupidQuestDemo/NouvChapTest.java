/*
 * The chapter title screen shows a drawable or a raw video, chosen by CHAPITRE and ILLUS, then
 * closes itself with result code 2. The picture case closes from a timer thread, so the tests wait
 * in real time rather than by idling the looper.
 */
package com.evtatro.StupidQuestDemo;

import static com.evtatro.StupidQuestDemo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.evtatro.StupidQuest.utils.FullScreenVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chapter title screen: a picture or a video, then it closes with result 2.
 */
@RunWith(RobolectricTestRunner.class)
public class NouvChapTest {

	@Before
	public void setUp() {
		phone();
	}

	private static void awaitClosed(NouvChap screen, long millis) throws InterruptedException {
		// Polls every 50 ms of wall-clock time up to the limit, and stops early once the screen is
		// finishing.
		for (long waited = 0; !screen.isFinishing() && waited < millis; waited += 50) {
			Thread.sleep(50);
		}
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
	}

	@Test
	public void picturesByChapterNumberOrByNameThenClosesWithResult2() throws Exception {
		assertEquals(R.drawable.ch00_tavernier,
				shown(open(NouvChap.class, "CHAPITRE", "0", "ILLUS", "ch00_tavernier"), R.id.imgPage));
		// Without ILLUS, chapter 1 picks its own start image and background.
		NouvChap screen = open(NouvChap.class, "CHAPITRE", "1");
		assertEquals(R.drawable.ch01_start_image, shown(screen, R.id.imgPage));
		assertEquals(R.drawable.ch01_start_fond,
				shadowOf(screen.findViewById(R.id.layoutIllus).getBackground()).getCreatedFromResId());
		awaitClosed(screen, 6000);
	}

	@Test
	public void leavingBeforeTheWaitEndsStopsItsTimer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NouvChap.class).putExtra("CHAPITRE", "1");
		ActivityController<NouvChap> controller = Robolectric.buildActivity(NouvChap.class, intent).setup();
		// The timer thread is read from the private field splashTread. After finish and destroy,
		// it must end within the one-second join.
		Thread timer = ReflectionHelpers.getField(controller.get(), "splashTread");
		controller.get().finish();
		controller.pause().stop().destroy();
		timer.join(1000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void videoFillsTheScreenAndItsEndClosesIt() throws Exception {
		NouvChap screen = open(NouvChap.class, "CHAPITRE", "2", "ILLUS", "vidoutro");
		RelativeLayout layout = screen.findViewById(R.id.layoutIllus);
		// The video is the layout's second child. FullScreenVideoView takes whatever size its
		// parent offers, so its size equals the layout's.
		FullScreenVideoView video = (FullScreenVideoView) layout.getChildAt(1);
		assertEquals(layout.getWidth(), video.getWidth());
		assertEquals(layout.getHeight(), video.getHeight());
		ShadowVideoView player = shadowOf(video);
		assertEquals("android.resource://com.evtatro.StupidQuestDemo/" + R.raw.vidoutro, player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		Thread.sleep(200);
		// Calling the completion listener, as the player does when the video ends, must close the
		// screen within 2 seconds.
		player.getOnCompletionListener().onCompletion(null);
		awaitClosed(screen, 2000);
	}
}
