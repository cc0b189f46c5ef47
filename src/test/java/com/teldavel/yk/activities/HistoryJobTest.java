/*
 * Runs one booking through the payment tests' helpers until a confirmation id is shown, then opens
 * My Bookings from the menu. There it checks that the booking is listed, opens its ticket and QR
 * screens, and deletes it in delete mode. Deletion is checked both on the screen and in the
 * ticketheader table, through the app's own SQLiteDatabaseHelper.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.server.ReplacementServer;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a booking that the payment screen saved (the payment approved here), My Bookings from the menu lists it;
 * its row opens the ticket, its QR button the booking's QR code; delete mode removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    @Test
    public void savedBookingIsListedOpenedShownAsQrCodeAndDeleted() throws Exception {
        ReplacementServer server = AppTestSupport.server();
        // The payment screen is opened for a 14:00 show with seats B4 and B5.
        PaymentActivity payment = PaymentJobTest.openPayment(FinalVar.MAYBANK, "1400", "B4", "B5");
        // Approval is switched on only around this payment and switched off in finally, so other
        // tests still see payments refused.
        server.approvePayments(true);
        try {
            PaymentJobTest.pay(payment);
            PaymentJobTest.finishWebPayment(payment);
        } finally {
            server.approvePayments(false);
        }
        TextView confirmation = payment.findViewById(R.id.confIdx);
        // The confirmation id is shown once the payment completes; its text is reused below as the
        // booking's key.
        AppTestSupport.idleUntil(confirmation::isShown);

        // the menu's inbox block: My Bookings
        payment.getWindow().getDecorView().findViewById(R.id.actionbarDrawerBtn).performClick();
        // Gives the drawer time to open before one of its items is clicked.
        AppTestSupport.idleFor(500);
        payment.getWindow().getDecorView().findViewById(R.id.nav_drawer_item_layout2).performClick();
        HistoryActivity history = AppTestSupport.follow(payment, HistoryActivity.class);
        ListView list = history.findViewById(R.id.historyListView);
        // Robolectric does not lay out the list by itself; populateItems creates its child rows so
        // they can be read and clicked.
        shadowOf(list).populateItems();
        // Exactly one row is expected: the booking just paid for.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Paper Lanterns", text(row, R.id.historyMovieTxt));
        // Seats are listed comma-separated with a space, in the order they were booked.
        assertEquals("B4, B5", text(row, R.id.historySeatTxt));
        // The stored time "1400" is shown as "14:00".
        assertEquals("14:00", text(row, R.id.historyTimeTxt));
        assertEquals(View.GONE, history.findViewById(R.id.pendingLayout).getVisibility());

        row.findViewById(R.id.historyDetailContentLayout).performClick();
        DisplayTicketActivity ticket = AppTestSupport.follow(history, DisplayTicketActivity.class);
        assertEquals(confirmation.getText().toString(), text(ticket.getWindow().getDecorView(), R.id.confIdx));
        assertEquals("Paper Lanterns", text(ticket.getWindow().getDecorView(), R.id.txt3x));
        // The ticket's QR container holds exactly one view: the generated code.
        assertEquals(1, ((ViewGroup) ticket.findViewById(R.id.qrcodex)).getChildCount());

        row.findViewById(R.id.QRcodeBtn).performClick();
        DisplayQRCodeActivity qr = AppTestSupport.follow(history, DisplayQRCodeActivity.class);
        String bookingId = text(qr.getWindow().getDecorView(), R.id.qrBookingIdTxt);
        // The booking id shown on the QR screen ends with the confirmation id.
        assertTrue(bookingId.endsWith(confirmation.getText().toString()));
        assertEquals(1, ((ViewGroup) qr.findViewById(R.id.qrCodeLayout)).getChildCount());

        // delete mode: tick the row, then Done
        history.findViewById(R.id.historyDeleteBtn).performClick();
        // The rows are rebuilt in delete mode, so they are populated again to reach their
        // checkboxes.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.deleteHistoryCheckBox).performClick();
        history.findViewById(R.id.historyDeleteBtn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txtEmptyHistory).getVisibility());
        SQLiteDatabase db = new SQLiteDatabaseHelper(history).getReadableDatabase();
        // The query is keyed by the booking id from the QR screen; moveToFirst returning false
        // means no row is left. try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("select * from ticketheader where bookingid=?", new String[] {bookingId})) {
            assertFalse(c.moveToFirst());
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
