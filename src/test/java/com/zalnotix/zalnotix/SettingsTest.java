/*
 * Opens the settings screen from the main screen's settings button, taps its preferences the way
 * the list would, and checks what each one stores or starts: the balance switch, clearing all
 * vouchers, the ledger report for a date range, and the contact link. Vouchers are seeded with the
 * shared voucher helper, and the ledger test follows the print button into PrintReport and its
 * WebView.
 */
package com.zalnotix.zalnotix;

import static com.zalnotix.zalnotix.MainActivityTest.db;
import static com.zalnotix.zalnotix.MainActivityTest.voucher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static UserSettingActivity open() {
        UserSettingActivity settings = VoucherTest.open(R.id.btnSetting, UserSettingActivity.class);
        // Idles the main looper so the work the screen posts while starting has run before the
        // preference list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the preference's row in the settings list, as a user does. */
    static void tap(UserSettingActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row of the list is a Preference matched on its key; an unknown key ends in the
            // AssertionError below rather than doing nothing.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // performItemClick goes through the list's own item-click handling, which is where
                // preference rows react to taps.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void switchStoresAndShowsTheBalanceSetting() {
        db().setSP("hsOpnCls", "Y");
        UserSettingActivity settings = open();
        // sp is a static field of the activity, so it reflects the screen opened last.
        assertTrue(UserSettingActivity.sp.isChecked());
        // One tap flips the switch and writes the opposite value to hsOpnCls, which the main
        // screen reads when it starts: N shows the balance rows, Y hides them.
        tap(settings, "hsOC");
        assertFalse(UserSettingActivity.sp.isChecked());
        assertEquals("N", db().chkHSsetting());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.trFooter3).getVisibility());

        settings = open();
        assertFalse(UserSettingActivity.sp.isChecked());
        tap(settings, "hsOC");
        assertEquals("Y", db().chkHSsetting());
        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.trFooter3).getVisibility());
    }

    @Test
    public void clearDataAsksFirst() {
        voucher(db(), "Sales", "2024-03-05", "250", "0");
        UserSettingActivity settings = open();
        tap(settings, "ClrData");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNo).performClick();
        // Answering no only closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(1, db().getRokadList("2024-03-05").size());

        tap(settings, "ClrData");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals("All Vouchers Removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getRokadList("2024-03-05").size());
        // After the clear the next voucher number is 1 again, while the account table keeps its
        // one row.
        assertEquals(1, db().CrAutoNo("vch"));
        assertEquals(1, db().getAccData().size());
    }

    static void pick(EditText field, int year, int month, int day) {
        field.performClick();
        // Idled before and after the picker, so the dialog exists when fetched and the chosen date
        // has reached the field once confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ledgerIsBuiltForTheRangeAndPrinted() {
        voucher(db(), "Capital", "2024-02-28", "1000", "0");
        voucher(db(), "Sales", "2024-03-02", "250", "0");
        voucher(db(), "Tea", "2024-03-01", "0", "12.5");
        voucher(db(), "Rent", "2024-03-02", "0", "300");
        voucher(db(), "Sales", "2024-03-04", "99", "0");
        UserSettingActivity settings = open();
        tap(settings, "prLedger");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText from = dialog.findViewById(R.id.eTxtFromDate);
        EditText to = dialog.findViewById(R.id.eTxtToDate);
        // Both fields start at today's date in the screen's own format.
        assertEquals(UserSettingActivity.getCurrentDate(), from.getText().toString());
        assertEquals(UserSettingActivity.getCurrentDate(), to.getText().toString());
        // Months are zero-based, so 2 is the third month, and the range covers its first three
        // days.
        pick(from, 2024, 2, 1);
        pick(to, 2024, 2, 3);
        assertEquals("01-03-2024", from.getText().toString());
        assertEquals("03-03-2024", to.getText().toString());

        dialog.findViewById(R.id.btnPrint).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        PrintReport report = Robolectric.buildActivity(PrintReport.class, intent).setup().get();
        // Rows are grouped under each date in ascending date order and, within a date, in saving
        // order, so voucher 3 on the first day comes before voucher 2. Vouchers before the range
        // give the opening of 1000 and the one after it is dropped; totals are 250 received and
        // 12.5 + 300 = 312.50 paid, and closing is 1000 + 250 - 312.50 = 937.50.
        assertEquals("<tr><td class=head1 colspan=3>2024-03-01</td></tr>"
                + "<tr><td class=head4>0</td><td class=head4>12.50</td><td class=head3>Tea</td></tr>"
                + "<tr><td class=head1 colspan=3>2024-03-02</td></tr>"
                + "<tr><td class=head4>250</td><td class=head4>0</td><td class=head3>Sales</td></tr>"
                + "<tr><td class=head4>0</td><td class=head4>300</td><td class=head3>Rent</td></tr>"
                + "<tr><td class=head4>250</td><td class=head4>312.50</td><td class=head2>Grand Total</td></tr>"
                + "<tr><td class=head4 colspan=2>1000</td><td class=head2>Opening</td></tr>"
                + "<tr><td class=head4 colspan=2>937.50</td><td class=head2>Closing</td></tr>",
                PrintReport.data);

        WebView webView = report.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // The page is loaded from a template holding the replace function that later receives the
        // rows.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("function replace(rows, title)"));
        // printing waits for the page and its rows; PrintManager here logs each job it is handed
        assertEquals(0, ShadowLog.getLogsForTag("PrintManager").size());
        // Only once the page finishes are the rows passed in through a javascript: call, with the
        // range as title, and the print job started.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals("javascript:replace('" + PrintReport.data + "','From 01-03-2024 to 03-03-2024');",
                shadow.getLastLoadedUrl());
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size());
    }

    @Test
    public void contactOpensTheBrowser() {
        UserSettingActivity settings = open();
        tap(settings, "contact");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.ledgerapp.example", intent.getDataString());
    }
}
