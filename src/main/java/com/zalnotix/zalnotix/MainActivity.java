/*
 * Shows a daily cash-book screen: a date field in dd-MM-yyyy, a list of the entries stored for
 * that date, and footer totals for receipts, payments, opening and closing balance. Any change to
 * the date text, whether from the picker, the previous and next buttons, or a horizontal swipe,
 * goes through a text watcher that reruns chkHSsetting and then LoadList. chkHSsetting must run
 * first, because it writes the "n" flag into tvHS and LoadList reads that flag to decide whether
 * to fetch an opening balance. The date views are static so that the static date helpers and the
 * static dialog fragment can reach them.
 */
package com.zalnotix.zalnotix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /**
     * Request code sent with the permission prompt, so the permission result can be matched to
     * this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_CALL = 1;
    /**
     * All five permissions are requested together whenever any one of them is not granted.
     */
    private static String[] PERMISSIONS_STORAGE_CALL = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET

    };

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static so that DatePickerFragment and getCurrentDate can read and write the date text; it
     * points at the views of the most recently created activity.
     */
    private static EditText etxtDate;
    private ListView listView;
    private ImageButton btnPayment;
    private ImageButton btnRcpt;
    ImageButton btnPre;
    ImageButton btnNext;
    private ImageButton btnSetting;
    private ImageButton imgHelp;
    /**
     * Replaced by a new list from the database on every LoadList call, and handed to a new adapter
     * each time.
     */
    ArrayList<RokadBL> arrayList;
    ListViewAdapter listViewAdapter;
    private static TextView tvDay;
    Intent intent;
    /**
     * Touch X positions shared by onTouch and onTouchEvent: x1 is set on finger down and x2 on
     * finger up.
     */
    private float x1, x2;
    /**
     * Smallest horizontal travel, in pixels as returned by MotionEvent.getX, that counts as a
     * swipe; shorter moves are ignored.
     */
    static final int MIN_DISTANCE = 50;
    /**
     * Running totals and balances, reset and recomputed by each LoadList call.
     */
    double TotRcpt;
    double TotPayment;
    double opnBal;
    double clsBal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        verifyStoragePermissions(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlList);
        etxtDate = (EditText) findViewById(R.id.edate);
        // With no input type the soft keyboard does not open, so the date changes only through the
        // picker, the buttons or swipes.
        etxtDate.setInputType(InputType.TYPE_NULL);
        tvDay = (TextView) findViewById(R.id.tvDay);
        // Fills in today's date before the text watcher is attached, so this first setText
        // triggers no reload; the explicit LoadList below does the first load instead.
        getCurrentDate("");
        etxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogfragment = new DatePickerFragment();
                dialogfragment.show(getFragmentManager(), "Date Picker Dialog");
            }
        });

        chkHSsetting();
        try {
            // LoadList assigns listView, so it must run before the listeners are attached to
            // listView further down.
            LoadList();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        etxtDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the date text reloads the view, which is how the buttons, swipes
                // and picker refresh the list.
                chkHSsetting();
                try {
                    LoadList();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The Handler is created on the UI thread, so the delayed reload runs
                        // there after 1000 ms and then stops the refresh spinner.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chkHSsetting();
                                try {
                                    LoadList();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 1000);
                    }
                }
        );

        // Relies on listView having been set by the earlier LoadList call.
        listView.setOnItemLongClickListener(this);

        listView.setOnTouchListener(this);
        //-----------------Payment-------------------------------------
        btnPayment = (ImageButton) findViewById(R.id.btnPayment);
        btnPayment.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {

                    Intent intent = new Intent(MainActivity.this, Payment.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        //-------------------Receipt--------------------------------:
        btnRcpt = (ImageButton) findViewById(R.id.btnRcpt);
        btnRcpt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Perform action on click
                try {
                    Intent intent = new Intent(MainActivity.this, Receipt.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnPre = (ImageButton) findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getCurrentDate("-");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnNext = (ImageButton) findViewById(R.id.btnNxt);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getCurrentDate("+");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btnSetting = (ImageButton) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, UserSettingActivity.class);
                startActivity(intent);
            }
        });

        imgHelp = (ImageButton) findViewById(R.id.imgHelp);
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, RokadHelp.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the setting from the database, stores it trimmed and lowercased in tvHS, and shows the
     * two footer rows only when it is "n". If the lookup throws, the exception is caught and tvHS
     * keeps its previous text.
     */
    private void chkHSsetting() {
        TextView tvHS;
        tvHS = (TextView) findViewById(R.id.tvHS);

        TableRow trF1;
        TableRow trF2;
        trF1 = (TableRow) findViewById(R.id.trFooter2);
        trF2 = (TableRow) findViewById(R.id.trFooter3);

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        try {
            String val = db.chkHSsetting();
            tvHS.setText(val.toLowerCase().trim());

            // Any value other than "n", including an empty one, hides both footer rows.
            if (val.toLowerCase().trim().equals("n")) {
                trF1.setVisibility(View.VISIBLE);
                trF2.setVisibility(View.VISIBLE);

            } else {
                trF1.setVisibility(View.GONE);
                trF2.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the shown date to yyyy-MM-dd, loads that day's entries into the list, and sums
     * their receipt and payment strings into the footers. The closing balance is receipts plus
     * opening minus payments; the opening balance is fetched only when tvHS holds "n" and stays 0
     * otherwise. For example, opening 100, receipts 250.5 and payments 50 give a closing balance
     * of 300.5, shown as "300.50".
     */
    private void LoadList() throws ParseException {

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        listView = (ListView) findViewById(R.id.lvMain);
        TextView tvFooter1, tvFooter2, tvFooter4, tvFooter6, tvHS;

        tvFooter1 = (TextView) findViewById(R.id.tvF1);
        tvFooter2 = (TextView) findViewById(R.id.tvF2);
        tvFooter4 = (TextView) findViewById(R.id.tvF4);
        tvFooter6 = (TextView) findViewById(R.id.tvF6);
        tvHS = (TextView) findViewById(R.id.tvHS);

        // Footers start at "0", so with an empty list the receipt and payment totals show 0,
        // because the block that sets them is skipped.
        tvFooter1.setText("0");
        tvFooter2.setText("0");
        tvFooter4.setText("0");
        tvFooter6.setText("0");
        opnBal = 0;
        clsBal = 0;
        arrayList = new ArrayList<RokadBL>();
        arrayList.clear();
        // Throws ParseException if the text is not in dd-MM-yyyy form; listView has already been
        // assigned at that point.
        String dt = formatDate(etxtDate.getText().toString().trim(), "dd-MM-yyyy", "yyyy-MM-dd");

        arrayList = db.getRokadList(dt.trim());
        listViewAdapter = new ListViewAdapter(MainActivity.this, arrayList);
        listView.setAdapter(listViewAdapter);

        TotRcpt = 0;
        TotPayment = 0;

        if (arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                double amtRcpt = 0, amtPayment = 0;
                String r1 = arrayList.get(i).getRcpt().trim();
                String r2 = arrayList.get(i).getPayment().trim();

                // A blank amount counts as 0, so an entry with only a payment adds nothing to
                // receipts.
                if (!r1.trim().equals(""))
                    amtRcpt = Double.parseDouble(r1.trim());

                if (!r2.trim().equals(""))
                    amtPayment = Double.parseDouble(r2.trim());

                TotPayment = TotPayment + amtPayment;
                TotRcpt = TotRcpt + amtRcpt;
            }
            String fTotRcpt = fmt(TotRcpt);
            String fTotPayment = fmt(TotPayment);
            //Here Set the Total Amount Into Textview
            tvFooter1.setText(fTotRcpt.trim());
            tvFooter2.setText(fTotPayment.trim());
        }

        // Depends on chkHSsetting having run first, since tvHS holds the flag it writes.
        if (tvHS.getText().toString().toLowerCase().trim().equals("n"))
            opnBal = db.calcOpn(dt.trim());

        clsBal = (TotRcpt + opnBal) - TotPayment;
        String fCls = fmt(clsBal);
        String fOpn = fmt(opnBal);
        tvFooter4.setText(fOpn.trim());
        tvFooter6.setText(fCls.trim());
    }

    /**
     * Parses the text with the first pattern and formats it with the second, so dd-MM-yyyy text
     * comes back reordered as yyyy-MM-dd to match the query format. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of throwing.
     */
    public static String formatDate(String dateInString, String initDateFormat, String endDateFormat) throws ParseException {

        Date date = new SimpleDateFormat(initDateFormat).parse(dateInString);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
        String parsedDate = formatter.format(date);

        return parsedDate;
    }

    /**
     * Whole numbers print without decimals and others with two, so 300.0 gives "300" and 2.5 gives
     * "2.50". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String fmt(double d) {
        if (d % 1.0 == 0)
            return String.format("%.0f", d);
        else
            return String.format("%.2f", d);
    }

    /**
     * Opens a date picker set to the date currently shown and writes the chosen date back into
     * etxtDate, which triggers the reload through the text watcher.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int year;
        private int month;
        private int day;


        public Dialog onCreateDialog(Bundle savedInstanceState) {


            Calendar calendar = Calendar.getInstance();

            // An empty field falls back to today; otherwise the text must be dd-MM-yyyy, split on
            // "-" into day, month and year.
            if (etxtDate.getText().toString().trim().equals("")) {

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

            } else {
                String[] dat = etxtDate.getText().toString().split("-");
                year = Integer.parseInt(dat[2]);
                // Calendar and DatePickerDialog count months from 0, so the month 03 in the text
                // becomes 2 here.
                month = Integer.parseInt(dat[1]) - 1;
                day = Integer.parseInt(dat[0]);
            }
            SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM, yyyy");
            calendar.set(year, month, day);
            String title = df.format(calendar.getTime());

            // The activity is passed as OnDateSetListener, so onDateSet below receives the user's
            // choice; the title shows the preset date in "EEE, dd MMM, yyyy" form.
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_DARK, this, year, month, day);
            TextView tv = new TextView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tv.setTextColor(Color.parseColor("#ff0000"));
            tv.setBackgroundColor(Color.parseColor("#FFD2DAA7"));
            dpd.setTitle(title);
            return dpd;
        }

        /**
         * The month arrives zero-based and goes straight into Calendar.set, so no adjustment is
         * needed before formatting it as dd-MM-yyyy.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            String dt = df.format(calendar.getTime());
            String day_NAME = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            // Setting the text fires the watcher and reloads the list for the new date; the
            // weekday name uses the device locale.
            etxtDate.setText(dt.trim());
            tvDay.setText(day_NAME.trim());
        }
    }

    /**
     * An empty filter sets today's date, "+" moves the shown date one day forward, and any other
     * value moves it one day back. For "+" or "-" the field must already hold dd-MM-yyyy.
     * Calendar.add carries over month and year ends, so one day after the last day of a month is
     * the first day of the next.
     */
    public static void getCurrentDate(String dtFilter) {

        String currentDate;
        String day = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        if (dtFilter.trim() == "") {
            currentDate = dateFormat.format(calendar.getTime());
            day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        } else
        if (dtFilter.trim() == "+") {
            String[] dat = etxtDate.getText().toString().split("-");
            int year = Integer.parseInt(dat[2]);
            int month = Integer.parseInt(dat[1]) - 1;
            int date = Integer.parseInt(dat[0]);
            // The day is rebuilt from the text rather than kept in a field, so the field is the
            // only record of the current date.
            calendar.set(year, month, date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            currentDate = dateFormat.format(calendar.getTime());
            day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        } else {
            String[] dat = etxtDate.getText().toString().split("-");
            int year = Integer.parseInt(dat[2]);
            int month = Integer.parseInt(dat[1]) - 1;
            int date = Integer.parseInt(dat[0]);
            calendar.set(year, month, date);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            currentDate = dateFormat.format(calendar.getTime());
            day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        // Writing the new date fires the text watcher once it is attached, which reloads the list
        // and footers.
        etxtDate.setText(currentDate.trim());
        tvDay.setText(day.trim());

    }

    /**
     * Opens the entry under the long press for editing, in Receipt when its receipt amount is
     * above 0 and in Payment otherwise.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            int autoNo = ((RokadBL) parent.getItemAtPosition(position)).getAutoNo();
            int accCode = ((RokadBL) parent.getItemAtPosition(position)).getAccCode();
            String rcpt = ((RokadBL) parent.getItemAtPosition(position)).getRcpt().trim();
            String payment = ((RokadBL) parent.getItemAtPosition(position)).getPayment().trim();
            String accName = ((RokadBL) parent.getItemAtPosition(position)).getAccName().trim();
            String Date1 = etxtDate.getText().toString().trim();
            // A positive receipt opens Receipt; anything else, a blank receipt too, opens Payment.
            if (!rcpt.isEmpty() && Double.parseDouble(rcpt) > 0) {
                intent = new Intent(MainActivity.this, Receipt.class);
            } else {
                intent = new Intent(MainActivity.this, Payment.class);
            }
            // The receiving screen reads this array by position: auto number, account code,
            // receipt, payment, account name, then the shown date in dd-MM-yyyy.
            String[] mains = {Integer.toString(autoNo), Integer.toString(accCode), rcpt, payment, accName, Date1};
            Bundle b = new Bundle();
            b.putStringArray("Main", mains);
            intent.putExtras(b);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning true consumes the long press, including when opening the screen failed and the
        // exception was caught.
        return true;
    }

    /**
     * Detects horizontal swipes on the list: a finger-up more than MIN_DISTANCE pixels from where
     * it went down changes the date and plays the page-flip sound.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;

                // Swiping right (x2 > x1) goes to the previous day and swiping left goes to the
                // next; for example, down at 100 and up at 180 moves back one day.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // Left to Right swype action
                    if (x2 > x1) {
                        getCurrentDate("-");
                    } else {
                        getCurrentDate("+");
                    }

                    GenerateNotify();
                }
                break;
        }
        // The list view keeps handling the touch unless this returns true, so scrolling and long
        // presses still work alongside the swipe check.
        return super.onTouchEvent(event);
    }

    /**
     * Same swipe handling for touches that no view consumed, such as those outside the list, using
     * the same shared x1 and x2 fields.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = touchevent.getX();

                break;
            case MotionEvent.ACTION_UP:
                x2 = touchevent.getX();
                float deltaX = x2 - x1;

                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // Left to Right swype action
                    if (x2 > x1) {
                        getCurrentDate("-");
                    } else {
                        getCurrentDate("+");
                    }

                    GenerateNotify();
                }
                break;
        }
        return super.onTouchEvent(touchevent);
    }

    /**
     * Plays a 150 ms alert tone at full volume on the music stream.
     */
    public void getTG() {

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, 150);
    }

    protected void GenerateNotify() {

        try {
            MediaPlayer mPlayer2;
            // Each swipe creates a new player, released when the sound ends. If create fails it
            // returns null, and the resulting exception is caught here.
            mPlayer2 = MediaPlayer.create(MainActivity.this, R.raw.page_flip);
            mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer2.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each of the five permissions and, if any is not granted, shows one prompt for the
     * whole PERMISSIONS_STORAGE_CALL set. INTERNET is granted at install time on current Android,
     * so in practice the prompt depends on the other four.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have the needed permissions
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission3 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission4 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int permission5 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int permission6 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);


        if (permission2 != PackageManager.PERMISSION_GRANTED ||
                permission3 != PackageManager.PERMISSION_GRANTED ||
                permission4 != PackageManager.PERMISSION_GRANTED ||
                permission5 != PackageManager.PERMISSION_GRANTED ||
                permission6 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE_CALL,
                    REQUEST_EXTERNAL_STORAGE_CALL

            );
        }
    }

    /**
     * Inflates the bg layout without a parent and shows it as the content of a plain alert dialog.
     */
    private void showBG() {
        // inflate the bg layout
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.bg, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the view to the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
}
