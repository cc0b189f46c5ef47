/*
 * Tests launch and the home screen in Robolectric against the replacement server. Every test
 * starts from SplashActivity, built from the package's launcher intent, and checks which screens
 * it starts: when permissions are asked for, granted or denied; when back is pressed during the
 * splash; for a second launcher entry; without a network; and for exit and update dialogs. Started
 * screens are read by draining Robolectric's record of started intents, so the order of reads
 * matters. The launched controller is kept in a field so helpers can pause and resume the splash
 * as the system would.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Launch and Home, from the launcher activity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchHomeJobTest {
    /**
     * The one application instance for this test; permission grants and the started-intent record
     * are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() and used by answerPermissions and the back test to move the splash through
     * its lifecycle.
     */
    private ActivityController<SplashActivity> launched;

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void launchAsksForPermissionsAndOnceAllowedOpensHome() {
        SplashActivity splash = launch();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Pressing b1 on the first dialog is what makes the splash request the permissions.
        ask.findViewById(R.id.b1).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The splash asks for all six permissions in one request.
        assertEquals(6, asked.length);
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        AppTestSupport.follow(splash, PromotionActivity.class);
    }

    @Test
    public void aDeniedPermissionIsAskedForAgain() {
        SplashActivity splash = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.b1).performClick();
        // Only the last permission is refused; answerPermissions grants the rest.
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission was denied, please allow it for Cinema App running normally", ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog is shown, not the first one re-shown, and the splash stays open.
        assertTrue(again != first && again.isShowing());
        assertFalse(splash.isFinishing());
        // 3500 ms is past the splash timer, which home() waits 3100 ms for, so home would have
        // started by now if it were going to.
        AppTestSupport.idleFor(3500);
        assertFalse(startedScreens().contains(PromotionActivity.class.getName()));
    }

    @Test
    public void backDuringTheSplashTimerOpensNothing() {
        shadowOf(app).grantPermissions(permissions());
        launch().onBackPressed();
        // The splash is destroyed before its timer would fire.
        launched.pause().stop().destroy();
        AppTestSupport.idleFor(3500);
        // Nothing at all was started, not just the home screen.
        assertTrue(startedScreens().isEmpty());
    }

    @Test
    public void aSecondLauncherEntryOverTheTaskClosesWithoutOpeningHome() {
        shadowOf(app).grantPermissions(permissions());
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The activity is marked as not the task root before setup, so it is a second entry over
        // an existing task.
        shadowOf(second.get()).setIsTaskRoot(false);
        // This splash finishes during setup itself.
        assertTrue(second.setup().get().isFinishing());
        AppTestSupport.idleFor(3500);
        assertTrue(startedScreens().isEmpty());
    }

    @Test
    public void withoutNetworkTheTimerOpensOffline() {
        shadowOf(app).grantPermissions(permissions());
        // With no active network info, the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        // No dialog appears because the permissions were granted before launch.
        assertNull(ShadowDialog.getLatestDialog());
        // 3100 ms is long enough for the splash timer to fire.
        AppTestSupport.idleFor(3100);
        OfflineActivity offline = AppTestSupport.follow(splash, OfflineActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(offline.getString(R.string.offline_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void yesInAnExitDialogClosesTheApp() {
        PromotionActivity home = home();
        // The inbox popup started by home is taken off the record so the loop's checks see only
        // intents started by the exit dialogs.
        shadowOf(home).getNextStartedActivity(); // the inbox popup
        InboxPromotionActivity inbox = Robolectric.buildActivity(InboxPromotionActivity.class,
                new Intent(app, InboxPromotionActivity.class).putExtra("type", "A")).setup().get();
        for (android.app.Activity screen : Arrays.asList(home, inbox)) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure?", shadowOf(exit).getMessage().toString());
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.idleFor(100);
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
            // The exit goes back to the splash with CLEAR_TOP set.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, back).setup().get();
            // A splash started with that intent finishes at once, and after the timer's span no
            // screen has been started, so the app ends.
            assertTrue(splash.isFinishing());
            AppTestSupport.idleFor(3500);
            assertTrue(startedScreens().isEmpty());
        }
    }

    @Test
    public void homeShowsPromotionPagesBannerAndTheInboxPopupOncePerRun() {
        PromotionActivity home = home();
        // The first home screen of a run starts the inbox popup with type POPUP.
        Intent popup = shadowOf(home).getNextStartedActivity();
        assertEquals(InboxPromotionActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("POPUP", popup.getStringExtra("type"));

        AppTestSupport.idleFor(100); // a frame: the pager lays out its pages
        List<String> units = new ArrayList<>();
        // Every page fragment's view is searched for its ad view.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            units.add(adUnit((ViewGroup) page.getView()));
        }
        // Sorting makes the check independent of the order the fragment manager returns the pages
        // in.
        units.sort(null);
        assertEquals(Arrays.asList("/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner", "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_2",
                "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_3", "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_4"), units);
        // The home screen's own banner carries a separate ad unit from the pages.
        assertEquals("/00000000/Mobile_ROS", adUnit((RelativeLayout) home.findViewById(R.id.banner)));

        // The server's app_version equals the app's: no update offered.
        waitForNetwork();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Home again in the same run (the menu's Home row): no second popup.
        Robolectric.buildActivity(PromotionActivity.class).setup();
        // The popup from the first home screen was already taken off the record, so any
        // InboxPromotionActivity here would come from the second home.
        assertFalse(startedScreens().contains(InboxPromotionActivity.class.getName()));
    }

    @Test
    public void aNewerAppVersionOffersTheUpdate() {
        String current = AppTestSupport.server().data().app_version;
        // A version above the app's is set, and the original is restored in finally.
        AppTestSupport.server().data().app_version = "2.4.0";
        try {
            PromotionActivity home = home();
            AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A new version of SRT Movie App is available. Please update to version 2.4.0 now",
                    shadowOf(update).getMessage().toString());
            // Called only to empty the record, so the checks below see only intents the dialog's
            // buttons start.
            startedScreens();
            // The negative button closes the dialog without opening anything.
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppTestSupport.idleFor(100);
            assertFalse(update.isShowing());
            assertNull(shadowOf(home).getNextStartedActivity());
            // Pressing the positive button on the already-dismissed dialog still fires its
            // listener, which opens the store page as a market URI.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.idleFor(100);
            assertEquals("market://details?id=com.teldavel.yk", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            AppTestSupport.server().data().app_version = current;
        }
    }

    private SplashActivity launch() {
        // The launcher intent makes the splash start exactly as it would from the home screen
        // icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume; the controller is kept for later lifecycle steps.
        launched = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        return launched.get();
    }

    /** From the launcher with the permissions already allowed: the splash timer opens home. */
    private PromotionActivity home() {
        shadowOf(app).grantPermissions(permissions());
        SplashActivity splash = launch();
        // Waits out the splash timer so home has been started.
        AppTestSupport.idleFor(3100);
        return AppTestSupport.follow(splash, PromotionActivity.class);
    }

    private String[] permissions() {
        // PERMISSIONS is an instance field, read from a new SplashActivity object that is never
        // created as a screen.
        return new SplashActivity().PERMISSIONS;
    }

    /** As the system does: the permission screen pauses the splash, the answer comes back, then the splash resumes. */
    private void answerPermissions(SplashActivity splash, int answer) {
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every result is granted except the last, which takes the answer; a denial therefore
        // refuses only one permission.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        results[results.length - 1] = answer;
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting on the application too makes the app's later permission checks agree with
            // the result.
            shadowOf(app).grantPermissions(asked);
        }
        // The splash is paused before the callback and resumed after it, as the system does around
        // its permission screen.
        launched.pause();
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        launched.resume();
    }

    /** Takes every started intent off the record and returns their screens' class names. */
    private List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent next;
        // Each read removes an intent from the record, so the loop ends with the record empty.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component, such as a market URI, are skipped.
            if (next.getComponent() != null) {
                names.add(next.getComponent().getClassName());
            }
        }
        return names;
    }

    /**
     * Searches depth-first and returns the ad unit of the first PublisherAdView found; returns
     * null if there is none.
     */
    private static String adUnit(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PublisherAdView) {
                return ((PublisherAdView) child).getAdUnitId();
            }
            // The child group is searched again to return what the check found, so each nested
            // match is searched twice.
            if (child instanceof ViewGroup && adUnit((ViewGroup) child) != null) {
                return adUnit((ViewGroup) child);
            }
        }
        return null;
    }

    private static void waitForNetwork() {
        // 20 rounds of 50 ms idle plus 50 ms real sleep give about two seconds. The sleep lets
        // work off the main looper finish; the idle runs what that work posts back to it.
        for (int i = 0; i < 20; i++) {
            AppTestSupport.idleFor(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
