/*
 * Drives the app in Robolectric from the launcher, through the splash screen to home, and checks
 * the side menu's rows, the Inbox sub-rows and their unread counts, logout with and without
 * clearing data, and reading inbox messages served by the replacement server. Tests log a member
 * in by writing the same shared preferences the login screen writes. They then read the menu's
 * laid-out child rows, which is why the screen is configured tall. Started screens are taken one
 * by one, in start order, from the application's shadow. Tests that change the server's message
 * data put it back in finally blocks, so a failed assertion does not leave it changed for later
 * tests.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.server.ReplacementServer;
import com.teldavel.yk.utils.MessageCount;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Main menu and Inbox, from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp") // tall enough for every menu row
public class MenuInboxJobTest {
    /**
     * app and gsc are the same object; the cast lets tests read the totalPromotion and
     * totalAnnouncement counters the app keeps.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GSCApplication gsc = (GSCApplication) app;

    @Before
    public void setUp() {
        // Calls server() before every test, so the replacement server is ready before any screen
        // sends a request; the returned server is not used here.
        AppTestSupport.server();
    }

    @Test
    public void menuRowsOpenTheirScreensWithTheCurrentOneHighlighted() {
        PromotionActivity home = home();
        ListView menu = openMenu(home);
        // A screen reached from the launcher starts with Home lit in its own menu.
        assertEquals("Home", highlighted(menu));
        // Each pair is a menu title and the screen its row must start. Once that screen is open,
        // its own menu must light the same title.
        Object[][] rows = {{"Cinemas", CinemaActivity.class}, {"Movies", MovieActivity.class}, {"FasTicket", FastTicketActivity.class},
                {"Favourite Cinemas", FavoriteCinemaActivity.class}, {"About", AboutActivity.class},
                {"Personal Details", BookingPersonalDetailActivity.class}, {"Login/Register", LoginActivity.class}};
        for (Object[] row : rows) {
            click(openMenu(home), (String) row[0]);
            // asSubclass checks the class at run time, so follow gets a Class of Activity from the
            // untyped array.
            Activity screen = AppTestSupport.follow(home, ((Class<?>) row[1]).asSubclass(Activity.class));
            assertEquals(row[0], highlighted(openMenu(screen)));
        }
        // The Inbox row itself opens the inbox list in its POPUP mode, not one of its sub-rows.
        click(openMenu(home), "Inbox");
        assertEquals("POPUP", next(InboxPromotionActivity.class).getStringExtra("type"));
        click(openMenu(home), "Card Privileges");
        // Card Privileges hands off to an outside VIEW intent, so only the action is checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        click(openMenu(home), "Follow Us");
        // Follow Us starts no screen; it shows a dialog, and its Facebook button must be on
        // screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.facebookBtn).isShown());
    }

    @Test
    public void inboxSubRowsShowTheMembersUnreadCountsAndOpenTheirScreens() {
        login();
        PromotionActivity home = home();
        // Following the POPUP inbox is what makes the app count this member's messages; the next
        // line waits for that count to reach 2.
        AppTestSupport.follow(home, InboxPromotionActivity.class); // the popup counts the member's messages
        AppTestSupport.idleUntil(() -> gsc.totalPromotion == 2);
        View inbox = row(openMenu(home), "Inbox");
        // The first sub-row shows 1 and the third shows 2, the same 2 that totalPromotion reached.
        assertEquals("1", ((TextView) inbox.findViewById(R.id.nav_drawer_item_count1)).getText().toString());
        assertEquals("2", ((TextView) inbox.findViewById(R.id.nav_drawer_item_count3)).getText().toString());
        // The four sub-rows open, in turn, inbox type A, the history screen, inbox type P, and for
        // the fourth only a "Coming soon" toast.
        inbox.findViewById(R.id.nav_drawer_item_layout1).performClick();
        assertEquals("A", next(InboxPromotionActivity.class).getStringExtra("type"));
        inbox.findViewById(R.id.nav_drawer_item_layout2).performClick();
        next(HistoryActivity.class);
        inbox.findViewById(R.id.nav_drawer_item_layout3).performClick();
        assertEquals("P", next(InboxPromotionActivity.class).getStringExtra("type"));
        inbox.findViewById(R.id.nav_drawer_item_layout4).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndNoKeepsTheData() {
        login();
        // A favourite cinema stored in the second preference file is used to show what No keeps.
        app.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).edit().putString("gscfavoritecinema", "101").commit();
        PromotionActivity home = home();
        ListView menu = openMenu(home);
        assertEquals("Aminah Tan", ((TextView) home.findViewById(R.id.userName)).getText().toString());
        // With a member logged in, menu positions 7 to 9 are About, Follow Us and Log out.
        assertEquals(Arrays.asList("About", "Follow Us", "Log out"), titles(menu).subList(7, 10));
        ImageView icon = (ImageView) row(menu, "Log out").findViewById(R.id.nav_drawer_item_image);
        // The icon is compared by the resource id its drawable was created from, here the logout
        // "off" image.
        assertEquals(R.drawable.sideicon_logout_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The logout itself already empties status and turns the last menu row back into
        // Login/Register, while the returned Yes/No dialog is still open.
        AlertDialog clear = logout(menu);
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("", prefs.getString("status", null));
        List<String> titles = titles(openMenu(home));
        assertEquals("Login/Register", titles.get(titles.size() - 1));
        // No goes on to the login screen and keeps the email address that login() wrote, as well
        // as the favourite cinema.
        clear.findViewById(R.id.noBtn).performClick();
        next(LoginActivity.class);
        assertTrue(prefs.getString("emailAddress", "").startsWith("member"));
        assertEquals("101", app.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).getString("gscfavoritecinema", null));
    }

    @Test
    public void logoutWithYesClearsAllDataAndTheMembersSavedTickets() {
        login();
        app.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).edit().putString("gscfavoritecinema", "101").commit();
        SQLiteDatabase db = new SQLiteDatabaseHelper(app).getWritableDatabase();
        // Two saved tickets: R1 is marked is_register_history Y and G1 is marked N, and each gets
        // one Adult detail row keyed by its booking id.
        for (String[] ticket : new String[][] {{"R1", "Y"}, {"G1", "N"}}) {
            db.execSQL("INSERT INTO ticketheader (bookingid, is_register_history) VALUES (?, ?)", ticket);
            db.execSQL("INSERT INTO ticketdetail (idheader, type) VALUES (?, 'Adult')", new Object[] {ticket[0]});
        }
        PromotionActivity home = home();
        logout(openMenu(home)).findViewById(R.id.yesBtn).performClick();
        next(LoginActivity.class);
        // Yes empties both preference files.
        assertTrue(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).getAll().isEmpty());
        // Only the ticket marked N survives, in both the header and the detail table.
        assertEquals(Arrays.asList("G1"), column(db, "SELECT bookingid FROM ticketheader"));
        assertEquals(Arrays.asList("G1"), column(db, "SELECT idheader FROM ticketdetail"));
        db.close();
    }

    @Test
    public void aMemberReadsAPromotionAndItsButtonBooksTheMovie() {
        login();
        PromotionActivity home = home();
        // The third Inbox sub-row opens the promotions list, type P.
        row(openMenu(home), "Inbox").findViewById(R.id.nav_drawer_item_layout3).performClick();
        InboxPromotionActivity promotions = AppTestSupport.follow(home, InboxPromotionActivity.class);
        List<View> rows = messageRows(promotions, 2);
        assertEquals("Buy 1 Free 1 on Wednesdays", ((TextView) rows.get(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Book faster with FasTicket", ((TextView) rows.get(1).findViewById(R.id.title)).getText().toString());
        // read_status shows on the first row because this member, new to each test, has not read
        // it yet.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.read_status).getVisibility());
        assertEquals(2, gsc.totalPromotion);

        rows.get(0).performClick();
        InboxDetailActivity detail = AppTestSupport.follow(promotions, InboxDetailActivity.class);
        assertEquals("Buy 1 Free 1 on Wednesdays", text(detail, R.id.title));
        assertEquals("Every Wednesday, buy one ticket and get the second free.", text(detail, R.id.tnc).trim());
        // The validity line is built from the day before yesterday's date and from the date 30
        // days ahead, both in the short dd MMM yy form.
        assertEquals("Valid From " + day(-3, "dd MMM yy") + " to " + day(30, "dd MMM yy"), text(detail, R.id.date));
        // the read is tagged for the member and the recount drops the promotions' unread count
        AppTestSupport.idleUntil(() -> gsc.totalPromotion == 1);
        // the message's picture replaces the placeholder logo
        ImageView image = (ImageView) detail.findViewById(R.id.img);
        // idleUntil is not enough here; the picture only arrives while the clock moves and real
        // time passes.
        clockUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.logo_gsc);

        detail.findViewById(R.id.link).performClick();
        // The link opens the promotion's web address in an outside browser intent.
        assertEquals("http://www.example.com/promotions", shadowOf(app).getNextStartedActivity().getDataString());
        View book = detail.findViewById(R.id.btn);
        assertEquals("Book The Silver Horizon", ((TextView) book).getText().toString());
        // The Book button gets its listener only after the film's data has loaded, so a click made
        // earlier would do nothing.
        AppTestSupport.idleUntil(book::hasOnClickListeners);
        book.performClick();
        Bundle movie = next(BookingFromMovieActivity.class).getBundleExtra("bundle");
        assertEquals("1001", movie.getString("movie_code"));
        assertEquals("The Silver Horizon", movie.getString("movie_title"));
        // The booking screen receives the film's three operating dates.
        assertEquals(3, movie.getStringArrayList("arr_op_date").size());
    }

    @Test
    public void messageButtonsOpenFasTicketAndTheCinemasBooking() {
        // Builds the lists directly with no member logged in, unlike the sub-row path.
        InboxPromotionActivity promotions = inbox("P");
        messageRows(promotions, 2).get(1).performClick();
        InboxDetailActivity fastTicket = AppTestSupport.follow(promotions, InboxDetailActivity.class);
        // The second promotion's button goes straight to FasTicket, with no waiting.
        fastTicket.findViewById(R.id.btn).performClick();
        next(FastTicketActivity.class);

        InboxPromotionActivity announcements = inbox("A");
        messageRows(announcements, 1).get(0).performClick();
        InboxDetailActivity detail = AppTestSupport.follow(announcements, InboxDetailActivity.class);
        // An announcement shows its date in full, here yesterday's, and hides the link area.
        assertEquals(day(-1, "EEEE, dd MMM yyyy"), text(detail, R.id.date));
        assertEquals(View.GONE, detail.findViewById(R.id.link_wrapper).getVisibility());
        View book = detail.findViewById(R.id.btn);
        AppTestSupport.idleUntil(book::hasOnClickListeners);
        book.performClick();
        // This button books by cinema, passing cinema 102's id, name and address.
        Bundle cinema = next(BookingFromCinemaActivity.class).getBundleExtra("bundle");
        assertEquals("102", cinema.getString("cinema_id"));
        assertEquals("Riverside Mall Shah Alam", cinema.getString("cinema_name"));
        assertEquals("88 Jalan Sungai, 40000 Shah Alam", cinema.getString("cinema_address"));
    }

    @Test
    public void thePopupListsOnlyPopupMessagesInTheirOrder() {
        List<ReplacementServer.Message> messages = AppTestSupport.server().data().messages;
        // Swaps the popup numbers of the first and third messages. The list then shows the one
        // with popup 1 first, which reverses the order the other tests see.
        messages.get(0).popup = 2;
        messages.get(2).popup = 1;
        try {
            // Exactly two rows appear, so the second message is left out of the POPUP list.
            List<View> rows = messageRows(inbox("POPUP"), 2);
            assertEquals("Book faster with FasTicket", ((TextView) rows.get(0).findViewById(R.id.title)).getText().toString());
            assertEquals("Buy 1 Free 1 on Wednesdays", ((TextView) rows.get(1).findViewById(R.id.title)).getText().toString());
        } finally {
            // Restores the original popup numbers: the first message 1, the third 2.
            messages.get(0).popup = 1;
            messages.get(2).popup = 2;
        }
    }

    @Test
    public void anInboxWithOneMessageIsCountedAndReadingItDropsTheCount() {
        login();
        ReplacementServer.Data data = AppTestSupport.server().data();
        List<ReplacementServer.Message> all = data.messages;
        // subList(1, 2) keeps only the second message; a copy is made so that restoring the field
        // puts the full list back.
        data.messages = new ArrayList<>(all.subList(1, 2));
        try {
            // Runs the MessageCount intent service directly, so the counters are recomputed from
            // the one-message data without going through home.
            Robolectric.buildIntentService(MessageCount.class, new Intent(app, MessageCount.class)).handleIntent();
            assertEquals(1, gsc.totalAnnouncement);
            InboxPromotionActivity announcements = inbox("A");
            messageRows(announcements, 1).get(0).performClick();
            AppTestSupport.follow(announcements, InboxDetailActivity.class);
            // Opening the message's detail tags it read, and the recount brings totalAnnouncement
            // down to 0.
            AppTestSupport.idleUntil(() -> gsc.totalAnnouncement == 0);
        } finally {
            data.messages = all;
        }
    }

    /** Logs a member in as LoginActivity does on success; a new address each time, so reads don't carry over. */
    private void login() {
        // nanoTime makes each address different, so messages read in an earlier test do not count
        // as read here.
        String email = "member" + System.nanoTime() + "@cinema.example";
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("emailAddress", email)
                .putString("passwordNum", "secret123").putString("status", "Successful").putString("fullName", "Aminah Tan").commit();
    }

    /** From the launcher with the permissions already allowed: the splash timer opens home. */
    private PromotionActivity home() {
        // Granting SplashActivity's own PERMISSIONS list means the splash screen asks for nothing
        // before its timer runs.
        shadowOf(app).grantPermissions(new SplashActivity().PERMISSIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Moves the clock a little over three seconds, past the splash timer.
        AppTestSupport.idleFor(3100);
        return AppTestSupport.follow(splash, PromotionActivity.class);
    }

    /** The inbox list as the menu's sub-rows (A, P) or home (POPUP) open it. */
    private InboxPromotionActivity inbox(String type) {
        // Opens the list without going through the menu; type selects which messages it lists.
        return Robolectric.buildActivity(InboxPromotionActivity.class, new Intent(app, InboxPromotionActivity.class).putExtra("type", type))
                .setup().get();
    }

    /**
     * Returns the laid-out rows and asserts there are exactly count of them. It waits for the
     * adapter first, because the list is filled only after the server replies.
     */
    private List<View> messageRows(Activity inbox, int count) {
        ListView list = (ListView) inbox.findViewById(R.id.historyListView);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        AppTestSupport.idleFor(100); // a frame: the views are laid out
        List<View> rows = new ArrayList<>();
        // getChildCount counts only the rows laid out on screen, which the tall screen qualifier
        // makes cover the whole list here.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        assertEquals(count, rows.size());
        return rows;
    }

    private AlertDialog logout(ListView menu) {
        // The Log out row first opens a confirmation alert; its logoutBtn does the logout and
        // shows the toast.
        click(menu, "Log out");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logoutBtn).performClick();
        assertEquals("Success logout.", ShadowToast.getTextOfLatestToast());
        // After the logout, the latest alert is a second dialog holding the yes and no buttons.
        // Callers press one of them.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ListView openMenu(Activity screen) {
        // Searches the whole decor view for the button because the action bar button may sit
        // outside the content view; null means the screen has none.
        ListView menu = (ListView) screen.findViewById(R.id.right_drawer);
        View button = screen.getWindow().getDecorView().findViewById(R.id.actionbarDrawerBtn);
        // Presses the button only while the menu is hidden, so calling this on an open menu does
        // not close it again.
        if (!menu.isShown() && button != null) {
            button.performClick();
        } else if (!menu.isShown()) {
            ((View) menu.getParent()).setVisibility(View.VISIBLE); // no action bar (Login): the user swipes the menu open
        }
        AppTestSupport.idleFor(100); // a frame: the views are laid out
        return menu;
    }

    /**
     * Returns the first laid-out row whose title matches, or null when no row has that title.
     */
    private View row(ListView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.nav_drawer_item_txt)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.nav_drawer_item_txt)).getText().toString());
        }
        return titles;
    }

    private void click(ListView menu, String title) {
        View row = row(menu, title);
        // The position comes from the row view itself. The item id passed is 0.
        menu.performItemClick(row, menu.getPositionForView(row), 0);
    }

    /** The title of the row lit orange, or null. */
    private String highlighted(ListView menu) {
        // A row is lit when its layout background is a ColorDrawable of the orange colour; rows
        // with any other background are skipped.
        int orange = menu.getResources().getColor(R.color.orange);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (row.findViewById(R.id.nav_drawer_item_layout).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.findViewById(R.id.nav_drawer_item_layout).getBackground()).getColor() == orange) {
                return ((TextView) row.findViewById(R.id.nav_drawer_item_txt)).getText().toString();
            }
        }
        return null;
    }

    private Intent next(Class<? extends Activity> expected) {
        // Each call takes one intent off the queue of started screens, so calls must match the
        // order the screens were started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String day(int fromToday, String pattern) {
        // Offsets today's date by fromToday days and formats it in US English. For example, -1
        // with "EEEE, dd MMM yyyy" gives yesterday's date with its full English weekday name.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        // Reads the first column of every result row as a string; try-with-resources closes the
        // cursor.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** As AppTestSupport.idleUntil, moving the clock on too: Picasso waits for a drawn frame and batches on a timer. */
    private static void clockUntil(BooleanSupplier condition) {
        // Up to 300 rounds of 50 ms on the clock and 20 ms of real sleep. That is at most 15
        // seconds of clock and about 6 seconds of real time before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            AppTestSupport.idleFor(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
