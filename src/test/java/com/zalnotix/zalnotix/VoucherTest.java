/*
 * Exercises the Receipt and Payment screens end to end: each is opened by the intent that a
 * main-screen button or a long press on a day's row produces, then filled in, saved, edited or
 * deleted, and the result is read back from DatabaseHandler through rows. Vouchers and accounts
 * are numbered from 1 in saving order, so the expected strings spell out voucher number, both
 * amounts, account name and code. The tests also cover the mandatory-field checks, the account
 * suggestions and the home button on each screen.
 */
package com.zalnotix.zalnotix;

import static com.zalnotix.zalnotix.MainActivityTest.day;
import static com.zalnotix.zalnotix.MainActivityTest.db;
import static com.zalnotix.zalnotix.MainActivityTest.voucher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /** Starts the screen that a main-screen button opens, as the button's intent asks. */
    static <T extends Activity> T open(int button, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The target screen is built from the very intent the click produced, so its extras reach
        // it as in the app, and the class check fails first if the button opens another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Lists the vouchers stored under a yyyy-MM-dd date as autoNo:rcpt/payment/accName#accCode
     * separated by spaces, in the order getRokadList returns them; a day with none gives an empty
     * string.
     */
    static String rows(String dt) {
        StringBuilder sb = new StringBuilder();
        for (RokadBL obj : db().getRokadList(dt))
            sb.append(obj.getAutoNo()).append(':').append(obj.getRcpt()).append('/')
                    .append(obj.getPayment()).append('/').append(obj.getAccName())
                    .append('#').append(obj.getAccCode()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void receiptIsSavedAndTheFormClears() {
        voucher(db(), "Rent", day(0, "yyyy-MM-dd"), "0", "300");
        Receipt receipt = open(R.id.btnRcpt, Receipt.class);
        assertEquals(day(0, "dd-MM-yyyy"), text(receipt, R.id.etDate));
        type(receipt, R.id.eRcptAmt, "250");
        type(receipt, R.id.eRcptPart, "Sales");
        type(receipt, R.id.etDate, "05-03-2024");
        receipt.findViewById(R.id.btnRcptSave).performClick();

        // Rent already took voucher 1 and account 1, so the new Sales receipt becomes voucher 2 on
        // a new account 2, stored with payment 0 under the typed dd-MM-yyyy date turned into
        // yyyy-MM-dd.
        assertEquals("2:250/0/Sales#2", rows("2024-03-05"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // After a save the form is emptied for the next entry and the number label goes back to 0.
        assertEquals("", text(receipt, R.id.eRcptAmt));
        assertEquals("", text(receipt, R.id.eRcptPart));
        assertEquals("0", text(receipt, R.id.tvRcptAutoNo));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Changing the date field reloads the day without pressing any button.
        type(main, R.id.edate, "05-03-2024");
        assertEquals("250", text(main, R.id.tvF1));
    }

    @Test
    public void paymentIsSavedWithTheSidesSwapped() {
        voucher(db(), "Sales", "2024-03-05", "250", "0");
        Payment payment = open(R.id.btnPayment, Payment.class);
        type(payment, R.id.eAmt, "40.5");
        type(payment, R.id.ePart, "Tea");
        type(payment, R.id.etxtDate, "05-03-2024");
        payment.findViewById(R.id.btnSave).performClick();

        // The payment is stored with rcpt 0 and the amount on the payment side, the reverse of a
        // receipt, and takes the next voucher and account numbers.
        assertEquals("1:250/0/Sales#1 2:0/40.5/Tea#2", rows("2024-03-05"));
        assertEquals("", text(payment, R.id.eAmt));
        assertEquals("0", text(payment, R.id.tvAutoNo));
    }

    @Test
    public void emptyFieldsAndBadInputSaveNothing() {
        Receipt receipt = open(R.id.btnRcpt, Receipt.class);
        type(receipt, R.id.eRcptPart, "Sales");
        receipt.findViewById(R.id.btnRcptSave).performClick();
        // The amount is checked before the particulars, so an empty amount is reported even though
        // a name was typed.
        assertEquals("Amount is mandatory", ShadowToast.getTextOfLatestToast());
        type(receipt, R.id.eRcptAmt, "10");
        // A particular of only a space counts as empty.
        type(receipt, R.id.eRcptPart, " ");
        receipt.findViewById(R.id.btnRcptSave).performClick();
        assertEquals("Particular is mandatory", ShadowToast.getTextOfLatestToast());

        Payment payment = open(R.id.btnPayment, Payment.class);
        payment.findViewById(R.id.btnSave).performClick();
        assertEquals("Amount is mandatory", ShadowToast.getTextOfLatestToast());
        type(payment, R.id.eAmt, "10");
        payment.findViewById(R.id.btnSave).performClick();
        assertEquals("Particular is mandatory", ShadowToast.getTextOfLatestToast());
        // a date that does not parse is reported in a dialog
        type(payment, R.id.ePart, "Tea");
        type(payment, R.id.etxtDate, "soon");
        payment.findViewById(R.id.btnSave).performClick();
        // An unparseable date is reported not by a toast but by an alert whose message repeats the
        // typed text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("soon"));
        // The next voucher number is still 1, so none of the attempts above saved anything.
        assertEquals(1, db().CrAutoNo("vch"));
    }

    @Test
    public void pickedSuggestionReusesItsAccount() {
        voucher(db(), "Bank", "2024-03-01", "0", "50");
        voucher(db(), "Petty cash", "2024-03-01", "0", "5");
        voucher(db(), "Cash Sales", "2024-03-01", "100", "0");
        Receipt receipt = open(R.id.btnRcpt, Receipt.class);
        AutoCompleteTextView part = receipt.findViewById(R.id.eRcptPart);
        part.requestFocus();
        part.setText("CASH");
        // Matching ignores case and looks anywhere in the name, so CASH finds Petty cash and Cash
        // Sales but not Bank.
        assertEquals(2, part.getAdapter().getCount());
        // The suggestions keep the order of the account list the screen hands the adapter, which
        // here differs from the order of the account codes.
        assertEquals("Cash Sales", ((RokadBL) part.getAdapter().getItem(0)).getAccName());
        assertEquals("Petty cash", ((RokadBL) part.getAdapter().getItem(1)).getAccName());

        // Robolectric's window stays GONE, so the drop-down that the filter opens is opened here;
        // its filter runs at once, so the picked row is the first one that is still listed.
        part.showDropDown();
        ListView dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow()
                .getListView();
        View first = dropDown.getAdapter().getView(0, null, dropDown);
        assertEquals("Cash Sales", ((TextView) first).getText().toString());
        dropDown.performItemClick(first, 0, 0);
        assertEquals("Cash Sales", part.getText().toString());
        // Picking a suggestion puts that account's code, 3, into the code field.
        assertEquals("3", text(receipt, R.id.tvRcptCode));
        type(receipt, R.id.eRcptAmt, "20");
        type(receipt, R.id.etDate, "02-03-2024");
        receipt.findViewById(R.id.btnRcptSave).performClick();
        // The save uses that code, so voucher 4 goes to account 3 and no fourth account is made.
        assertEquals("4:20/0/Cash Sales#3", rows("2024-03-02"));
        assertEquals(3, db().getAccData().size());
    }

    @Test
    public void typedKnownNameIsSavedUnderItsAccount() {
        voucher(db(), "Bank", "2024-03-05", "900", "0");
        voucher(db(), "Rent", "2024-03-05", "0", "70");
        Payment payment = open(R.id.btnPayment, Payment.class);
        type(payment, R.id.etxtDate, "05-03-2024");
        type(payment, R.id.eAmt, "15");
        type(payment, R.id.ePart, "Rent");
        payment.findViewById(R.id.btnSave).performClick();
        Receipt receipt = open(R.id.btnRcpt, Receipt.class);
        type(receipt, R.id.etDate, "05-03-2024");
        type(receipt, R.id.eRcptAmt, "40");
        type(receipt, R.id.eRcptPart, "Bank");
        receipt.findViewById(R.id.btnRcptSave).performClick();
        // Both typed names matched existing accounts exactly, so the new vouchers 3 and 4 reuse
        // codes 2 and 1 instead of adding accounts.
        assertEquals("1:900/0/Bank#1 2:0/70/Rent#2 3:0/15/Rent#2 4:40/0/Bank#1", rows("2024-03-05"));

        // an edit that types another known name moves the voucher to that account
        payment = edit(2, Payment.class);
        type(payment, R.id.ePart, "Bank");
        payment.findViewById(R.id.btnSave).performClick();
        // The edited voucher keeps its number 3 and now points at account 1; the Rent account
        // stays, so there are still two accounts.
        assertEquals("1:900/0/Bank#1 2:0/70/Rent#2 3:0/15/Bank#1 4:40/0/Bank#1", rows("2024-03-05"));
        assertEquals(2, db().getAccData().size());
    }

    /** Long-presses the row as the list does and opens the screen it asks for. */
    static <T extends Activity> T edit(int position, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.edate, "05-03-2024");
        ListView list = main.findViewById(R.id.lvMain);
        // The long-click listener is called directly with a null view and the position also passed
        // as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void editReplacesTheVoucherUnderItsNumber() {
        voucher(db(), "Sales", "2024-03-05", "250", "0");
        voucher(db(), "Tea", "2024-03-05", "0", "12");
        voucher(db(), "Bus", "2024-03-05", "", "5");
        // The first row is a receipt, so its long press opens Receipt filled with that voucher and
        // with the delete button shown.
        Receipt receipt = edit(0, Receipt.class);
        assertEquals("250", text(receipt, R.id.eRcptAmt));
        assertEquals("Sales", text(receipt, R.id.eRcptPart));
        assertEquals("05-03-2024", text(receipt, R.id.etDate));
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.btnRcptDel).getVisibility());
        // a refused save keeps the voucher
        type(receipt, R.id.eRcptAmt, "");
        receipt.findViewById(R.id.btnRcptSave).performClick();
        assertEquals("Amount is mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("1:250/0/Sales#1 2:0/12/Tea#2 3:/5/Bus#3", rows("2024-03-05"));
        type(receipt, R.id.eRcptAmt, "275");
        // A valid save on an edit finishes the screen instead of clearing it, and voucher 1 now
        // reads 275.
        receipt.findViewById(R.id.btnRcptSave).performClick();
        assertTrue(receipt.isFinishing());

        Payment payment = edit(1, Payment.class);
        assertEquals("12", text(payment, R.id.eAmt));
        type(payment, R.id.ePart, "");
        payment.findViewById(R.id.btnSave).performClick();
        assertEquals("Particular is mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("1:275/0/Sales#1 2:0/12/Tea#2 3:/5/Bus#3", rows("2024-03-05"));
        type(payment, R.id.ePart, "Tea");
        // Changing the date moves voucher 2 to the next day, still under number 2.
        type(payment, R.id.etxtDate, "06-03-2024");
        payment.findViewById(R.id.btnSave).performClick();
        assertTrue(payment.isFinishing());
        // a row with a blank receipt is a payment
        assertEquals("5", text(edit(1, Payment.class), R.id.eAmt));
        assertEquals("1:275/0/Sales#1 3:/5/Bus#3", rows("2024-03-05"));
        assertEquals("2:0/12/Tea#2", rows("2024-03-06"));
    }

    @Test
    public void deleteRemovesTheVoucher() {
        voucher(db(), "Sales", "2024-03-05", "250", "0");
        voucher(db(), "Tea", "2024-03-05", "0", "12");
        Payment payment = edit(1, Payment.class);
        // Deleting from an edit shows Deleted, finishes the screen and removes only that voucher.
        payment.findViewById(R.id.btnDel).performClick();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertEquals("1:250/0/Sales#1", rows("2024-03-05"));

        Receipt receipt = edit(0, Receipt.class);
        receipt.findViewById(R.id.btnRcptDel).performClick();
        assertTrue(receipt.isFinishing());
        // Receipt's own delete button removes the last voucher, leaving the day empty.
        assertEquals("", rows("2024-03-05"));
    }

    @Test
    public void homeGoesBackUpToTheMainScreen() {
        Activity[] screens = {open(R.id.btnRcpt, Receipt.class), open(R.id.btnPayment, Payment.class),
                open(R.id.btnSetting, UserSettingActivity.class)};
        for (Activity screen : screens) {
            // Robolectric records no up navigation: the home item must be handled, without the
            // exception NavUtils throws for a screen with no parent, and lead to MainActivity.
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertEquals(MainActivity.class.getName(),
                    NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
        }
    }
}
