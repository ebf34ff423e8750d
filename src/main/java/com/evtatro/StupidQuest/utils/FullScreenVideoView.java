package com.evtatro.StupidQuest.utils;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that fills the whole space its parent gives it, whatever the video's own aspect.
 */
public class FullScreenVideoView extends VideoView {

	public FullScreenVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
