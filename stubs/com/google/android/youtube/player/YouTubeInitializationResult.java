// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not the real library). The stand-in
// player always initializes, so no failure value exists.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS
}
