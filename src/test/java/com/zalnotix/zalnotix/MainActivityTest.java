/*
 * Drives the main screen in Robolectric: vouchers are seeded through DatabaseHandler, MainActivity
 * is started, and the list rows and footer totals it shows for one day are read back. Dates are
 * built relative to today with day, since the screen opens on the current date, and the other test
 * classes reuse day, voucher, db and text. The day is changed through the previous and next
 * buttons, swipes, the date picker and pull to refresh, and the help button is followed into
 * RokadHelp.
 */
package com.zalnotix.zalnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Today moved by offset days and formatted with pattern; vouchers are stored under yyyy-MM-dd
     * while the date field shows dd-MM-yyyy, so callers pass the pattern of the place they compare
     * with.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Saves a voucher, and its account when the name is new, as Receipt and Payment do. */
    static void voucher(DatabaseHandler db, String name, String dt, String rcpt, String payment) {
        RokadBL obj = new RokadBL();
        // -1 marks a name not found; an existing account with the same exact, case-sensitive name
        // supplies its code, the last such account winning.
        int accCode = -1;
        for (RokadBL acc : db.getAccData())
            if (acc.getAccName().equals(name))
                accCode = acc.getAccCode();
        if (accCode < 0) {
            accCode = db.CrAutoNo("acc");
            obj.accInfo(accCode, name);
            db.addAccInfo(obj);
        }
        // voucherDetail takes payment before rcpt, the reverse of this helper's parameters, so the
        // swap here puts each amount on its own side.
        obj.voucherDetail(db.CrAutoNo("vch"), accCode, dt, payment, rcpt);
        db.saveVoucherDetail(obj);
    }

    static DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** What the list shows in a row: receipt, payment and particulars. */
    static String row(ListView list, int position) {
        // The row is built from the adapter with no view to reuse, so the check does not depend on
        // which rows are laid out on screen.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.txtRcpt)).getText() + "/"
                + ((TextView) view.findViewById(R.id.txtPayment)).getText() + "/"
                + ((TextView) view.findViewById(R.id.txtParticulars)).getText();
    }

    @Test
    public void launcherShowsToday() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(day(0, "dd-MM-yyyy"), text(main, R.id.edate));
        assertEquals(Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.getDefault()), text(main, R.id.tvDay));
    }

    @Test
    public void dayShowsItsVouchersTotalsAndBalances() {
        DatabaseHandler db = db();
        voucher(db, "Capital", day(-3, "yyyy-MM-dd"), "1000", "0");
        voucher(db, "Rent", day(-1, "yyyy-MM-dd"), "0", "300");
        voucher(db, "Sales", day(0, "yyyy-MM-dd"), "250", "0");
        voucher(db, "Tea", day(0, "yyyy-MM-dd"), "0", "12.5");
        voucher(db, "Sales", day(1, "yyyy-MM-dd"), "999", "0");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lvMain);
        // Only the two vouchers dated today are listed; the earlier ones only feed the opening
        // balance and the next day's one is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("250/0/Sales", row(list, 0));
        assertEquals("0/12.5/Tea", row(list, 1));
        assertEquals("250", text(main, R.id.tvF1));
        assertEquals("12.50", text(main, R.id.tvF2));
        // Opening covers everything before today: 1000 received minus 300 paid gives 700, and
        // tomorrow's 999 plays no part.
        assertEquals("700", text(main, R.id.tvF4));
        // Closing is opening plus today's receipts minus today's payments: 700 + 250 - 12.5 =
        // 937.50, shown with two decimals while the whole 250 shows none.
        assertEquals("937.50", text(main, R.id.tvF6));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trFooter2).getVisibility());
    }

    @Test
    public void hiddenBalancesLeaveOpeningOutOfClosing() {
        DatabaseHandler db = db();
        voucher(db, "Capital", day(-3, "yyyy-MM-dd"), "1000", "0");
        voucher(db, "Sales", day(0, "yyyy-MM-dd"), "250", "50");
        db.setSP("hsOpnCls", "Y");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.trFooter2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.trFooter3).getVisibility());
        // With the balances hidden the opening counts as 0, so closing is only the day's own 250 -
        // 50 = 200 and the earlier 1000 is left out.
        assertEquals("0", text(main, R.id.tvF4));
        assertEquals("200", text(main, R.id.tvF6));
    }

    @Test
    public void buttonsSwipesAndPickerMoveTheDay() {
        voucher(db(), "Rent", day(-1, "yyyy-MM-dd"), "0", "300");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lvMain);

        main.findViewById(R.id.btnPre).performClick();
        assertEquals(day(-1, "dd-MM-yyyy"), text(main, R.id.edate));
        assertEquals(day(-1, "EEEE"), text(main, R.id.tvDay));
        assertEquals("0/300/Rent", row(list, 0));
        assertEquals("300", text(main, R.id.tvF2));

        main.findViewById(R.id.btnNxt).performClick();
        assertEquals(day(0, "dd-MM-yyyy"), text(main, R.id.edate));
        assertEquals(0, list.getAdapter().getCount());
        // Back on today, the only earlier voucher is yesterday's payment of 300, so the opening is
        // 0 - 300 = -300.
        assertEquals("-300", text(main, R.id.tvF4));

        // a swipe to the right goes back a day, to the left forward, each with the page flip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        swipe(list::dispatchTouchEvent, 10, 200);
        assertEquals(day(-1, "dd-MM-yyyy"), text(main, R.id.edate));
        assertTrue(players.get(0).isPlaying());
        assertEquals(1, list.getAdapter().getCount());
        // a touch that no view takes reaches the screen
        swipe(main::onTouchEvent, 200, 10);
        assertEquals(day(0, "dd-MM-yyyy"), text(main, R.id.edate));
        assertEquals(0, list.getAdapter().getCount());
        // a short move is no swipe
        swipe(list::dispatchTouchEvent, 100, 120);
        assertEquals(day(0, "dd-MM-yyyy"), text(main, R.id.edate));

        main.findViewById(R.id.edate).performClick();
        // Idling the main looper runs the work the click posted before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so 1 is the second month, and the day picked
        // is a leap day.
        picker.updateDate(2024, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("29-02-2024", text(main, R.id.edate));
        assertEquals("Thursday", text(main, R.id.tvDay));

        // The next button crosses from the leap day into the next month, and below from the last
        // day of a year into the first of the next, then back again with the previous button.
        main.findViewById(R.id.btnNxt).performClick();
        assertEquals("01-03-2024", text(main, R.id.edate));
        ((EditText) main.findViewById(R.id.edate)).setText("31-12-2024");
        main.findViewById(R.id.btnNxt).performClick();
        assertEquals("01-01-2025", text(main, R.id.edate));
        main.findViewById(R.id.btnPre).performClick();
        assertEquals("31-12-2024", text(main, R.id.edate));
    }

    /**
     * Sends a press at fromX and a release at toX 100 ms later at the same height, with no move
     * events between; the callers show a 190-pixel travel counting as a swipe and a 20-pixel one
     * not.
     */
    static void swipe(Consumer<MotionEvent> target, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        target.accept(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void pullReloadsTheDay() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lvMain);
        // The voucher below is saved after the screen loaded, so it can only appear once the pull
        // reloads the day.
        assertEquals(0, list.getAdapter().getCount());
        voucher(db(), "Sales", day(0, "yyyy-MM-dd"), "75", "0");

        SwipeRefreshLayout srl = main.findViewById(R.id.srlList);
        // The refresh listener is private in SwipeRefreshLayout and setRefreshing(true) does not
        // call it, so it is read by reflection and invoked as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // Runs main-thread work due within a second, so the reload and the end of the spinner both
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("75", text(main, R.id.tvF1));
        assertTrue(!srl.isRefreshing());
    }

    @Test
    public void helpOpensAndExplains() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.imgHelp).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RokadHelp help = Robolectric.buildActivity(RokadHelp.class, intent).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // The help layout is a ScrollView holding one TextView, whose text is checked for the
        // long-press instructions.
        TextView tv = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertTrue(tv.getText().toString().contains("long press a row"));
    }
}
