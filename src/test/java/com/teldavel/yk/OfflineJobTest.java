/*
 * Checks OfflineActivity when no network is active. It shows an alert on start. RETRY on the
 * negative button checks the network again and either alerts again or opens PromotionActivity. The
 * positive button opens HistoryActivity. @Before builds a fresh activity for each test, so the two
 * tests do not share dialogs.
 */
package com.teldavel.yk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldavel.yk.activities.HistoryActivity;
import com.teldavel.yk.activities.OfflineActivity;
import com.teldavel.yk.activities.PromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Offline: the splash opens OfflineActivity without a network; it says so and lets the user go on. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {
    private ConnectivityManager connectivity;
    private OfflineActivity offline;

    @Before
    public void setUp() {
        AppTestSupport.server();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before the activity is created, so it starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // As SplashActivity starts it: no extras.
        offline = Robolectric.buildActivity(OfflineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfflineActivity.class)).setup().get();
    }

    @Test
    public void retryGoesHomeOnceTheNetworkIsBack() {
        // The latest alert dialog is the one shown when the activity was created.
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection. Please check your connection and retry.", shadowOf(told).getMessage());

        // Still offline: RETRY tells the user again and opens nothing.
        told.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(100);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // While still offline, RETRY shows a new dialog instance rather than showing the old one
        // again.
        assertNotSame(told, again);
        assertTrue(again.isShowing());
        // Null means no activity was started.
        assertNull(shadowOf(offline).getNextStartedActivity());

        // A connected Wi-Fi network is now reported, so the next RETRY finds one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(100);
        // follow fails unless PromotionActivity is the screen that was started.
        AppTestSupport.follow(offline, PromotionActivity.class);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void cancelOpensTheSavedTickets() {
        // No network change is needed here: the positive button goes to the saved tickets either
        // way.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
        AppTestSupport.follow(offline, HistoryActivity.class);
        assertTrue(offline.isFinishing());
    }
}
