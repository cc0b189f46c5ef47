/*
 * Walks the cinema screens from PromotionActivity through the drawer menu, against the replacement
 * server's three cinemas. The order of steps matters. Favourites is opened first to see the empty
 * state, and its controller is kept. Later the controller is restarted to see the adds and removes
 * made on the detail screen. menuRow turns a menu click into the started intent, open checks that
 * intent and builds the activity, and map waits for the async GoogleMap.
 */
package com.teldavel.yk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.teldavel.yk.Fragments.MyGoogleMapFragment;
import com.teldavel.yk.activities.CinemaActivity;
import com.teldavel.yk.activities.CinemaLocationDetailActivity;
import com.teldavel.yk.activities.FavoriteCinemaActivity;
import com.teldavel.yk.activities.FindCinemaActivity;
import com.teldavel.yk.activities.PromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Cinemas: list, map, detail, favourite toggle and the favourites list, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CinemasJobTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void cinemasListedMappedAndFavouritesToggled() {
        // setup() runs create, start and resume.
        Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        AppTestSupport.idleFor(500);
        // Drops whatever home started while being created, so the next started intent is the one
        // from the menu.
        shadowOf(home).clearNextStartedActivities();

        // Favourite Cinemas (row 6) first: none yet.
        ActivityController<FavoriteCinemaActivity> favourites = open(menuRow(home, 6), FavoriteCinemaActivity.class);
        // Waits until the toast for an empty favourites list appears.
        AppTestSupport.idleUntil(() -> "No Favorite Cinema".equals(ShadowToast.getTextOfLatestToast()));

        // Cinemas (row 3): every cinema of the server.
        favourites.pause().stop();
        // The menu is opened from the favourites screen, not from home.
        Activity cinemas = open(menuRow(favourites.get(), 3), CinemaActivity.class).get();
        // The adapter stays null until the server's cinema list has arrived and been applied.
        AppTestSupport.idleUntil(() -> list(cinemas).getAdapter() != null);
        assertEquals(List.of("Central Plaza", "Riverside Mall", "Harbour Point"), rowTexts(list(cinemas), R.id.cinemaNameTxt));

        // The map: one marker per cinema; the info window opens that cinema's detail.
        cinemas.findViewById(R.id.cinemaLocationBtn).performClick();
        FindCinemaActivity finder = AppTestSupport.follow(cinemas, FindCinemaActivity.class);
        GoogleMap map = map(finder);
        // Markers are added after the map and the data arrive, so this waits until all three
        // exist.
        AppTestSupport.idleUntil(() -> map.getMarkers().size() == 3);
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        assertEquals(List.of("Central Plaza", "Riverside Mall", "Harbour Point"), titles);
        // Index 1 is the second marker, Riverside Mall by the title order checked just above.
        map.performInfoWindowClick(map.getMarkers().get(1));
        CinemaLocationDetailActivity detail = AppTestSupport.follow(finder, CinemaLocationDetailActivity.class);
        assertEquals("Riverside Mall", text(detail, R.id.cinemaNameTxt));
        assertEquals("88 Jalan Sungai, 40000 Shah Alam", text(detail, R.id.cinemaAddressTxt));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.cinemaLocationViewPager);
        // The pager starts on page 0, and the view-map button switches it to page 1.
        assertEquals(0, pager.getCurrentItem());
        detail.findViewById(R.id.cinemaViewMapBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        AppTestSupport.idleUntil(() -> map(detail).getMarkers().size() == 1);
        // The detail map's camera is centred on that cinema, with a tolerance of 1e-9.
        assertEquals(3.0733, map(detail).getCameraTarget().latitude, 1e-9);

        // The toggle adds; back on Favourites, the list shows exactly that cinema.
        detail.findViewById(R.id.cinemaFavoriteBtn).performClick();
        assertEquals("Added Cinema to Favorite List", ShadowToast.getTextOfLatestToast());
        // Replays a return to the screen. The check then depends on favourites being read again on
        // the way back.
        favourites.restart().start().resume();
        assertEquals(List.of("Riverside Mall"), rowTexts(list(favourites.get()), R.id.cinemaNameTxt));

        // Its row opens the detail, where the toggle removes it; back on Favourites, none.
        list(favourites.get()).getAdapter().getView(0, null, list(favourites.get())).performClick();
        favourites.pause().stop();
        CinemaLocationDetailActivity again = AppTestSupport.follow(favourites.get(), CinemaLocationDetailActivity.class);
        again.findViewById(R.id.cinemaFavoriteBtn).performClick();
        assertEquals("Removed Cinema from Favorite List", ShadowToast.getTextOfLatestToast());
        favourites.restart().start().resume();
        // An empty adapter shows the removal took effect.
        assertEquals(0, list(favourites.get()).getAdapter().getCount());
    }

    /**
     * The drawer button sits in the support action bar's custom view.
     */
    private static Intent menuRow(Activity from, int row) {
        ((AppCompatActivity) from).getSupportActionBar().getCustomView().findViewById(R.id.actionbarDrawerBtn).performClick();
        // 500 ms of looper time lets the drawer open before a row is clicked.
        AppTestSupport.idleFor(500);
        ListView rows = (ListView) from.getWindow().getDecorView().findViewById(R.id.right_drawer);
        // The position and the id are both passed as the row index.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Returns null when the click started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> expected) {
        // Fails the test here when the menu row opened a different screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Returns the controller, not the activity, so callers can pause, stop and restart it
        // later.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.cinemaListView);
    }

    /**
     * Each row is built with a null convertView, so rows are inflated fresh from the adapter
     * rather than read from the screen.
     */
    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(AppCompatActivity activity) {
        // A one-slot array lets the lambda hand the map back out.
        final GoogleMap[] map = new GoogleMap[1];
        ((MyGoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits until getMapAsync has delivered the map.
        AppTestSupport.idleUntil(() -> map[0] != null);
        return map[0];
    }
}
