/*
 * Checks the Movies screens against the replacement server: opening the list from the home
 * screen's menu, a film's detail, its trailer and its share screen, the list's own Share, and the
 * error shown when the server has no film list. Row and menu views are built fresh from the
 * adapter at a given position, rather than read from what the list has laid out. fromMenu,
 * litMenuRow, row and text are static and package-visible. The server-error test restores the film
 * list in a finally block.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Movies: the menu row, the server's films, a film's detail, its trailer and Share. */
@RunWith(RobolectricTestRunner.class)
public class MovieJobTest {

	@Before
	public void setUp() {
		// Makes the replacement server ready before each test; the returned server is not used
		// here.
		AppTestSupport.server();
	}

	@Test
	public void moviesFromMenuShowDetailTrailerAndShare() {
		// Menu position 4 is the row that starts MovieActivity.
		MovieActivity movies = fromMenu(4, MovieActivity.class);
		ListView list = movies.findViewById(R.id.movieListView);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		// The server lists three films; the second is Paper Lanterns.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Paper Lanterns", text(row(list, 1), R.id.movieNameTxt));
		// The language line puts the rating in parentheses before the language.
		assertEquals("(18) English", text(row(list, 2), R.id.movieLanguageTxt));

		row(list, 0).findViewById(R.id.movieDetailBtn).performClick();
		MovieDetailActivity detail = AppTestSupport.follow(movies, MovieDetailActivity.class);
		View d = detail.getWindow().getDecorView();
		// The synopsis is filled in by a later request, so the test waits until it is not empty.
		AppTestSupport.idleUntil(() -> text(d, R.id.movieSynopsisTxt).length() > 0);
		assertEquals("A pilot lost over the sea follows a line of light home.", text(d, R.id.movieSynopsisTxt));
		assertEquals("Ana Lim, David Rao", text(d, R.id.movieStarsTxt));
		assertEquals("Adventure", text(d, R.id.movieCategoryTxt));
		// The detail screen lights the same menu row as the Movies list.
		assertEquals(4, litMenuRow(detail));

		detail.findViewById(R.id.playTrailerBtn).performClick();
		YoutubeTrailerActivity trailer = AppTestSupport.follow(detail, YoutubeTrailerActivity.class);
		// A short idle lets the player view take the film's video id.
		AppTestSupport.idleFor(10);
		assertEquals("aBcDeFgHiJk", ((YouTubePlayerView) trailer.findViewById(R.id.youtube_view)).getVideoId());

		detail.findViewById(R.id.shareMovieBtn).performClick();
		// peek reads the share intent without taking it off the queue, so follow can still open
		// the share screen.
		Bundle sent = shadowOf(detail).peekNextStartedActivity().getBundleExtra("bundle");
		assertTrue(sent.getString("picture").endsWith("/img/film1001.png"));
		FacebookShareActivity share = AppTestSupport.follow(detail, FacebookShareActivity.class);
		View s = share.getWindow().getDecorView();
		assertEquals("Check out movie info via Starlight Mobile Apps (iPhone or Android)", text(s, R.id.shareNameTxt));
		assertEquals("The Silver Horizon", text(s, R.id.shareCaptionTxt));
		assertEquals("The Silver Horizon: A pilot lost over the sea follows a line of light home.",
				text(s, R.id.shareDescriptionTxt));
		assertEquals("www.starlight.example", text(s, R.id.shareLinkTxt));
		share.findViewById(R.id.shareBtn).performClick();
		// The share button ends in the share_no_facebook toast.
		assertEquals(share.getString(R.string.share_no_facebook), ShadowToast.getTextOfLatestToast());
	}

	/** The list's own Share fetches the film's synopsis and opens the share screen once. */
	@Test
	public void shareFromTheListFetchesTheSynopsis() {
		MovieActivity movies = moviesScreen();
		ListView list = movies.findViewById(R.id.movieListView);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		row(list, 1).findViewById(R.id.movieShareBtn).performClick();
		// Share fetches the synopsis before starting anything, so the test waits for the started
		// intent.
		AppTestSupport.idleUntil(() -> shadowOf(movies).peekNextStartedActivity() != null);
		Bundle b = shadowOf(movies).getNextStartedActivity().getBundleExtra("bundle");
		assertEquals("Paper Lanterns", b.getString("caption"));
		assertEquals("Paper Lanterns: Three cousins rebuild their grandmother's lantern shop.", b.getString("description"));
		assertTrue(b.getString("picture").endsWith("/img/film1002.png"));
		assertEquals("http://www.cinema-app.example/Ticketing-Showtimes/Mobile-App/", b.getString("link"));
		// After a further 200 ms of clock no second share screen has been started, so Share opened
		// it once.
		AppTestSupport.idleFor(200);
		assertNull(shadowOf(movies).getNextStartedActivity());
	}

	/** A server error on the film list takes the loading dialog down and tells the user. */
	@Test
	public void serverErrorOnTheListIsTold() {
		ReplacementServer.Data data = AppTestSupport.server().data();
		List<Map<String, String>> films = data.films;
		// With films null the server cannot answer the film list request, which drives the error
		// path.
		data.films = null;
		try {
			MovieActivity movies = moviesScreen();
			// Waits until the latest alert is no longer the loading dialog, meaning the error
			// alert has been shown.
			AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != movies.dialog);
			assertEquals("Network connection error",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(movies.dialog.isShowing());
		} finally {
			// Puts the film list back even if an assertion failed.
			data.films = films;
		}
	}

	private static MovieActivity moviesScreen() {
		return Robolectric.buildActivity(MovieActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class)).setup().get();
	}

	/** Starts the home screen and presses the menu row, as the user does from the action-bar button. */
	static <T extends Activity> T fromMenu(int row, Class<T> expected) {
		// Builds the home screen directly, not through the splash screen.
		PromotionActivity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		AppTestSupport.idleFor(100);
		// The empty loop takes every screen the home screen started by itself, so follow later
		// finds the one the menu row starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the home screen's own popups
		}
		home.findViewById(R.id.actionbarDrawerBtn).performClick();
		ListView menu = home.findViewById(R.id.right_drawer);
		// The row view comes from the adapter, and its position is passed as both the position and
		// the id.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		return AppTestSupport.follow(home, expected);
	}

	/** The menu row shown highlighted (black text) on the screen. */
	static int litMenuRow(Activity activity) {
		ListView menu = activity.findViewById(R.id.right_drawer);
		// Returns the first position whose title text is black, or -1 if none is.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			TextView title = menu.getAdapter().getView(i, null, menu).findViewById(R.id.nav_drawer_item_txt);
			if (title.getCurrentTextColor() == Color.BLACK) {
				return i;
			}
		}
		return -1;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
