// Stand-in for the YouTube Android Player API's YouTubePlayerView (not the real library): a plain view that is its
// own player. initialize reports success on the main looper; the player keeps the id of the video it was asked to
// load (getVideoId) and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider, YouTubePlayer {

	private String videoId;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The developer key is ignored; the real player may report failure.
	 */
	public void initialize(String developerKey, final OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, YouTubePlayerView.this, false);
			}
		});
	}

	public void loadVideo(String videoId) {
		this.videoId = videoId;
	}

	/** The id of the video the player was last asked to load, or null. */
	public String getVideoId() {
		return videoId;
	}
}
