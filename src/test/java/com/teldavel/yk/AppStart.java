/*
 * Runs the app from its launch intent against the replacement server and records each screen as a
 * PNG screenshot and a text file. It first passes the splash permission dialog and grants every
 * permission asked. It then follows up to six started activities in turn and ends by opening the
 * drawer menu on the last screen. The shot counter numbers the files in capture order, and the
 * shown set keeps each dialog from being written twice.
 */
package com.teldavel.yk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldavel.yk.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): runs the app in its host as a user would, from the launcher activity, against the
 * replacement server, and writes each screen's visible texts and a PNG screenshot to target/screens/. It is not a
 * test and is not in the test run (surefire runs it only when named: mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A relative path, so it resolves against the directory the JVM runs in.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before each write, so the names sort in capture order: 01_splash, then
     * 02_splash_dialog when a dialog is up.
     */
    private int shot;
    /**
     * getLatestDialog keeps returning the same dialog until another one appears. Without this set,
     * every later capture would write it again.
     */
    private final java.util.Set<Dialog> shown = new java.util.HashSet<>();

    @Test
    public void run() throws Exception {
        // The server has to be running, and its address set, before any app class reads it.
        AppTestSupport.server();
        dir.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        capture(splash, "splash");

        // The permission dialog: the user presses continue, then allows every permission asked.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.b1).performClick();
        // Robolectric only records the request. This step grants the permissions on the
        // application, then delivers the result by hand with one GRANTED entry per permission
        // asked.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);

        Activity current = splash;
        // At most six hops. The 3500 ms of looper time let the splash's delayed steps run.
        for (int i = 0; i < 6; i++) {
            AppTestSupport.idleFor(3500);
            Intent next = shadowOf(current).getNextStartedActivity();
            // A null component means an implicit intent, which cannot be built as an activity
            // here, so the walk stops.
            if (next == null || next.getComponent() == null) {
                System.out.println("no further screen: " + next);
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, next).setup().get();
            // With a condition that is always true, this idles the looper exactly once.
            AppTestSupport.idleUntil(() -> true);
            waitForNetwork();
            capture(opened, type.getSimpleName());
            // InboxPromotionActivity is captured and then finished. The next round asks the
            // previous screen for its next started activity again.
            if (!(opened instanceof com.teldavel.yk.activities.InboxPromotionActivity)) {
                current = opened;
            } else {
                opened.finish();
            }
        }

        // The main menu, from the action-bar button.
        View drawerButton = current.getWindow().getDecorView()
                .findViewById(R.id.actionbarDrawerBtn);
        if (drawerButton != null) {
            drawerButton.performClick();
            AppTestSupport.idleFor(500);
            capture(current, "menu");
        }
    }

    /**
     * Forty rounds of 50 ms real sleep plus 50 ms of looper time, about 2 s in all. This lets
     * replies from network threads get posted and then run.
     */
    private void waitForNetwork() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            AppTestSupport.idleFor(50);
        }
    }

    private void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The latest dialog may belong to an earlier screen. It is only written when it is still
        // showing and has not been written before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        write(root, String.format("%02d_%s", ++shot, name));
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            write(dialog.getWindow().getDecorView(), String.format("%02d_%s_dialog", ++shot, name));
        }
    }

    private void write(View root, String name) throws Exception {
        // Every capture is laid out at a fixed 480×800, matching the bitmap size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Transparent areas of the view tree come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, texts);
        }
        System.out.println("screen: " + name);
    }

    /**
     * A view that is not VISIBLE is skipped along with all of its children. TextViews with empty
     * text print nothing.
     */
    private void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
