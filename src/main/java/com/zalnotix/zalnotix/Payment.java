/*
 * Records a payment voucher from an amount, an account name chosen or typed in an autocomplete
 * box, and a date in dd-MM-yyyy picked from a dialog. onCreate fills the form with today's date,
 * or with an existing voucher when launched with a "Main" string array, whose number goes into
 * tvAutoNo. A number above 0 marks edit mode: the delete button is shown, and savePayment replaces
 * that voucher and closes the screen. savePayment resolves the account code, converts the date to
 * yyyy-MM-dd and writes the voucher with receipt "0" through DatabaseHandler. The date field is
 * static so the nested DatePickerFragment can read and set it.
 */
package com.zalnotix.zalnotix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Payment extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private Button btnSave, btnDel;
    private AutoCompleteTextView eAccName;
    private TextView tvAutoNo,tvCode;
    private EditText epayment;
    /**
     * Static so the static DatePickerFragment can reach it; onCreate reassigns it, so it refers to
     * the field of the most recently created Payment.
     */
    private static EditText etxtDate;
    /**
     * Suggestion adapter over account records, rebuilt by loadData; it stays null until a load
     * succeeds, which is why the text watcher checks it.
     */
    autoCompleteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tvCode = (TextView)findViewById(R.id.tvCode);
        tvAutoNo = (TextView)findViewById(R.id.tvAutoNo);
        epayment=(EditText)findViewById(R.id.eAmt);
        epayment.requestFocus();
        // Both labels start at "0", meaning a new voucher with no account yet; later code parses
        // tvAutoNo with Integer.parseInt, so it must always hold a number.
        tvCode.setText("0");
        tvAutoNo.setText("0");

        etxtDate = (EditText) findViewById(R.id.etxtDate);
        etxtDate.setInputType(InputType.TYPE_NULL); // force user to select date
        // Defaults to today; the date from an existing voucher in the extras overwrites it below.
        getCurrentDate();
        etxtDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment dateFragment = new DatePickerFragment();
                dateFragment.show(getFragmentManager(),
                        "Date Picker Dialog");
            }
        });

        eAccName=(AutoCompleteTextView)findViewById(R.id.ePart);

        loadData();
        eAccName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(adapter!=null) {
                    // Filters suggestions on the trimmed text, so typing " ca" filters on "ca".
                    adapter.getFilter().filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Array layout read here: [0] voucher number, [1] account code, [3] amount, [4]
            // account name, [5] date in dd-MM-yyyy; index 2 is not read. A missing key or a
            // shorter array makes these lines throw.
            String[] data = extras.getStringArray("Main");
            tvAutoNo.setText(data[0].trim());
            tvCode.setText(data[1].trim());
            epayment.setText(data[3].trim());
            eAccName.setText(data[4].trim());
            etxtDate.setText(data[5].trim());
        }
        btnDel=(Button) findViewById(R.id.btnDel);
        // Only an existing voucher, numbered above 0, gets the delete button; a new one leaves it
        // as the layout sets it.
        if (Integer.parseInt(tvAutoNo.getText().toString().trim())  > 0){
            btnDel.setVisibility(View.VISIBLE);
        }
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePayment();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    // Deletes by voucher number, then clears the form and closes the screen; a
                    // failure is only printed, and the screen stays open.
                    db.delVoucher(tvAutoNo.getText().toString().trim());
                    Toast.makeText(Payment.this, "Deleted", Toast.LENGTH_LONG).show();
                    freshCntrl();
                    finish();
                }catch (Exception ex){ex.printStackTrace(); }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the same dd-MM-yyyy pattern that savePayment parses and DatePickerFragment splits on
     * "-".
     */
    public void getCurrentDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = dateFormat.format(calendar.getTime());
        etxtDate.setText(currentDate.trim());

    }

    /**
     * Builds the suggestions from db.getAccData(). On failure the exception message appears in a
     * dialog and the previous adapter stays in place. freshCntrl calls this again so that an
     * account created by a save shows up.
     */
    private void loadData() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        try {
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            ArrayList<RokadBL> labels = new ArrayList<RokadBL>();
            labels = db.getAccData();
            adapter = new autoCompleteAdapter(Payment.this, labels);
            eAccName.setAdapter(adapter);
            eAccName.setOnItemClickListener(this);
            // Suggestions appear after one typed character.
            eAccName.setThreshold(1);
        }catch (Exception ex){
            AlertDialog ad = adb.create();
            ad.setMessage(ex.getMessage());
            ad.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Picking a suggestion fills in the name; savePayment finds that account's code by name.
        RokadBL obj =(RokadBL) parent.getItemAtPosition(position);
        eAccName.setText(obj.getAccName().trim());
        tvCode = (TextView)findViewById(R.id.tvCode);
        tvCode.setText(Integer.toString( obj.getAccCode()).trim());
    }

    /**
     * Checks the amount first, then the name, reports the first one missing and focuses that
     * field. Any exception, such as a date that does not parse or a non-numeric voucher number, is
     * shown in a dialog with its message, and the remaining steps are skipped.
     */
    private void savePayment() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        try{
            if (!epayment.getText().toString().trim().isEmpty()){
                if (!eAccName.getText().toString().trim().isEmpty()){
                    RokadBL obj =new RokadBL();
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());

                    int autono ;
                    if (Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0){
                        autono =Integer.parseInt(tvAutoNo.getText().toString().trim()) ;
                    }else {
                        //fetching latest auto no. for new transaction
                        autono=db.CrAutoNo("vch");
                    }
                    int accCode;
                    // An unknown name becomes a new account with a number from the "acc" counter.
                    // A known name is saved under that account's own code, picked or typed.
                    if (db.chkName(eAccName.getText().toString()) == false){
                        accCode=db.CrAutoNo("acc");
                        obj.accInfo(accCode, eAccName.getText().toString());
                        db.addAccInfo(obj);
                    }else {
                        // Stays 0 when no loaded account's name equals the trimmed text exactly,
                        // case included; with duplicate names the last match wins.
                        accCode = 0;
                        for (RokadBL acc : db.getAccData()){
                            if (acc.getAccName().equals(eAccName.getText().toString().trim())){
                                accCode = acc.getAccCode();
                            }
                        }
                    }
                    // Reorders day-month-year text into year-month-day for storage; text that does
                    // not fit dd-MM-yyyy throws ParseException, which the catch below shows.
                    String dt= formatDate(etxtDate.getText().toString().trim(),"dd-MM-yyyy","yyyy-MM-dd");
                    EditText epayment=(EditText) findViewById(R.id.eAmt);
                    String amt= epayment.getText().toString().trim();
                    // A receipt value of "0" is passed alongside the payment amount.
                    String rcpt = "0";
                    obj.voucherDetail(autono,accCode,dt,amt,rcpt);
                    // An edit replaces the old record under the same number, once the new one is ready.
                    if (Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0){
                        db.delVoucher(Integer.toString(autono));
                    }
                    db.saveVoucherDetail(obj);
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                    // An edit returns to the caller; a new entry clears the form for the next
                    // payment.
                    if (Integer.parseInt(tvAutoNo.getText().toString().trim())>0){
                        finish();
                    }else {
                        freshCntrl();
                    }
                }else {
                    Toast.makeText(this, "Particular is mandatory", Toast.LENGTH_LONG).show();
                    eAccName.requestFocus();
                }
            }else {
                Toast.makeText(this, "Amount is mandatory", Toast.LENGTH_LONG).show();
                epayment.requestFocus();
            }
        }catch (Exception ex){
            AlertDialog ad = adb.create();
            ad.setMessage(ex.getMessage());
            ad.show();
        }

    }

    /**
     * Parses the text with the first pattern and formats it with the second; throws ParseException
     * when the text does not fit the first pattern.
     */
    public static String formatDate(String date, String initDateFormat, String endDateFormat) throws ParseException
    {
        Date initDate = new SimpleDateFormat(initDateFormat).parse(date);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
        String parsedDate = formatter.format(initDate);

     return parsedDate;
    }

    /**
     * Returns the form to new-voucher state and reloads suggestions; the date field and the delete
     * button's visibility are left as they are.
     */
    private void freshCntrl(){
        epayment.setText("");
        eAccName.setText("");
        tvAutoNo.setText("0");
        tvCode.setText("0");
        loadData();
        epayment.requestFocus();
    }

    /**
     * Date dialog that opens on the date already in etxtDate, or on today when the field is empty,
     * and writes the chosen date back as dd-MM-yyyy.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private int year, month, day;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateformat;


                if (etxtDate.getText().toString().trim().equals("")){
                    year = calendar.get(Calendar.YEAR);
                    month =calendar.get(Calendar.MONTH);
                    day =calendar.get(Calendar.DAY_OF_MONTH);
                }else{
                    //get the date already entered in the field
                    String myDate = etxtDate.getText().toString();
                    // Splits dd-MM-yyyy on "-"; Calendar months are zero-based, so a month of "03"
                    // becomes 2.
                    String[] separated = myDate.split("-");
                    year = Integer.parseInt(separated[2]);
                    month = Integer.parseInt(separated[1]) -1;
                    day = Integer.parseInt(separated[0]);
                }

            simpleDateformat = new SimpleDateFormat("EEE, dd MMM, yyyy");

            // The calendar is moved to the field's date so the title shows it as EEE, dd MMM,
            // yyyy.
            calendar.set(year, month, day);
            ///  This variable contains the date shown as the dialog title
            String strdate_selected = simpleDateformat.format(calendar.getTime());

            // Create a new DatePickerDialog instance and return it as a dialog
            DatePickerDialog dpd = new DatePickerDialog(
                    getActivity(), DatePickerDialog.THEME_HOLO_DARK,
                    this, year, month, day);

            TextView tv = new TextView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tv.setTextColor(Color.parseColor("#ff0000"));
            tv.setBackgroundColor(Color.parseColor("#FFD2DAA7"));
            dpd.setTitle(strdate_selected);
            return dpd;

        }

        /**
         * Receives a zero-based month; formatting through Calendar gives the dd-MM-yyyy text that
         * savePayment expects.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ///  get the selected date, populate this in your edittext
            SimpleDateFormat simpleDateformat;
            simpleDateformat = new SimpleDateFormat("dd-MM-yyyy");

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            ///  This variable contains the date received from the DatePicker
            String  strdate_selected = simpleDateformat.format(calendar.getTime());
            etxtDate.setText(strdate_selected);
        }
    }


}
