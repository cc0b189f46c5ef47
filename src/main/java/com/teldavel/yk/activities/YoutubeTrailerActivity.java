/*
 * Plays a YouTube trailer: onCreate pulls a video ID out of "movie_trailer_url" in the intent's
 * "bundle" extra, then initializes the YouTubePlayerView with the API key resource and this
 * activity as listener. The ID must be found before initialize, since onInitializationSuccess
 * loads videoID; on failure a toast shows the result.
 */
package com.teldavel.yk.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.teldavel.yk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeTrailerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

	String videoID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_trailer);
		
		// Without the extra the activity closes at once; the return skips all player setup.
		if(!getIntent().hasExtra("bundle")){
			finish();
			return;
		}
		
		String movie_trailer_url = getIntent().getBundleExtra("bundle").getString("movie_trailer_url");
		
		getYoutubeID(movie_trailer_url);
		
		// String concatenation prints "null" when no ID was found.
		Log.i("Movie Trailer ID", "" + videoID);
		final YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

		youTubeView.initialize(getResources().getString(R.string.google_api_key), this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider , YouTubeInitializationResult result) {
		Log.i("Video Failed", result.toString());
		Toast.makeText(this, "Sorry! " + result.toString(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		Log.i("Video Start","start");
		player.loadVideo(videoID);
	}
	
	public void getYoutubeID(String url){
		// The lookbehind needs "watch?v=", "/videos/" or "embed/" just before the match, which
		// then runs up to the next #, & or ?; "watch?v=abc123&t=5" gives "abc123".
		String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"; 
		
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(url);
		// Only the first match is used; with none, videoID keeps its previous value, null on first
		// use.
		if(matcher.find()){
			videoID = matcher.group();
		}
	}
	

}
