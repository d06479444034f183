/*
 * Lets the user enter, edit or delete one receipt voucher: an amount received, an account name
 * picked from suggestions or typed new, and a date. onCreate wires the views, fills them from an
 * optional "Main" string array when an existing voucher is opened, and makes the delete button
 * visible when the voucher number is above zero. saveReceipt checks the amount and name, creates
 * the account if the name is unknown, converts the shown dd-MM-yyyy date to yyyy-MM-dd and stores
 * the voucher through DatabaseHandler. The date field is a static view that the nested
 * DatePickerFragment reads to seed the picker and writes back after a pick.
 */
package com.zalnotix.zalnotix;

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
import android.view.ViewGroup;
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

public class Receipt extends AppCompatActivity implements AdapterView.OnItemClickListener{
    /**
     * Static so the static nested DatePickerFragment can reach the date field; it points at the
     * view of the most recently created Receipt screen.
     */
    private static EditText etxtDate;
    private static EditText ercpt;
    private Button btnSave;
    private AutoCompleteTextView eAccName;
    private TextView tvCode;
    /**
     * Text "0" marks a new voucher, and a number above zero is the voucher being edited;
     * saveReceipt and the delete setup both parse this text as an int.
     */
    private TextView tvAutoNo;
    /**
     * Stays null if loadData fails, which is why the text watcher checks it before filtering.
     */
    autoCompleteAdapter adapter;
    private Button btnDel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvCode=(TextView) findViewById(R.id.tvRcptCode);
        tvAutoNo=(TextView) findViewById(R.id.tvRcptAutoNo);

        ercpt=(EditText)findViewById(R.id.eRcptAmt);
        ercpt.requestFocus();
        // Defaults for a new voucher; the extras block below overwrites both when an existing
        // voucher is opened.
        tvCode.setText("0");
        tvAutoNo.setText("0");

        etxtDate = (EditText) findViewById(R.id.etDate);
        // TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker.
        etxtDate.setInputType(InputType.TYPE_NULL);

        getCurrentDate();

        etxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "Date Picker Dialog");
            }
        });

        eAccName=(AutoCompleteTextView)findViewById(R.id.eRcptPart);
        loadData();

        eAccName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters the suggestions on every keystroke with the trimmed text; the
                // threshold of 1 set in loadData lets the list appear after one character.
                if(adapter!=null)
                    adapter.getFilter().filter(s.toString().trim());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle ex_bundle=this.getIntent().getExtras();
        if(ex_bundle != null)
        {
            // The array is read by position: 0 voucher number, 1 account code, 2 amount, 4 account
            // name, 5 date in dd-MM-yyyy; index 3 is not read here.
            String[] Arr=ex_bundle.getStringArray("Main");
            tvAutoNo.setText(Arr[0].trim());
            tvCode.setText(Arr[1].trim());
            ercpt.setText(Arr[2].trim());
            eAccName.setText(Arr[4].trim());
            etxtDate.setText(Arr[5].trim());
        }

        btnDel = (Button) findViewById(R.id.btnRcptDel);
        // Runs after the extras are applied, so a fresh screen with "0" keeps the layout's
        // visibility and an opened voucher gets the button.
        if(Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0)
            btnDel.setVisibility(View.VISIBLE);

        btnSave=(Button) findViewById(R.id.btnRcptSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveReceipt();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Deletes by voucher number, then clears the fields and closes the screen; a
                    // failure only prints the stack trace and the screen stays open.
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    db.delVoucher(tvAutoNo.getText().toString().trim());
                    Toast.makeText(Receipt.this, "Deleted", Toast.LENGTH_LONG).show();
                    freshCntrl();
                    finish();
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            // The up arrow goes to the parent activity through NavUtils rather than just finishing
            // this one.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes today's date as dd-MM-yyyy, the format that the picker and saveReceipt parse back.
     */
    public void getCurrentDate(){

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat formattedDate=new SimpleDateFormat("dd-MM-yyyy");
        String strDate = formattedDate.format(c.getTime());
        etxtDate.setText(strDate.trim());

    }

    /**
     * Reads and writes the static etxtDate, so it works only after a Receipt has assigned that
     * field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private int year, month, day;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();

            // An empty field falls back to today; otherwise the dd-MM-yyyy text splits on "-" into
            // day, month and year, and the one-based month drops by 1 for Calendar, so 03 becomes
            // 2.
            if(etxtDate.getText().toString().trim().equals(""))
            {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            else
            {
                String[] datev=etxtDate.getText().toString().split("-");
                year=Integer.parseInt(datev[2]);
                month=Integer.parseInt(datev[1])-1;
                day=Integer.parseInt(datev[0]);
            }

            // The dialog title shows the starting date spelled out, weekday first.
            SimpleDateFormat formattedDate=new SimpleDateFormat("EEE, dd MMM, yyyy");
            c.set(year, month, day);
            String strDate = formattedDate.format(c.getTime());
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_DARK, this, year, month, day);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextView tv = new TextView(getActivity());
            tv.setLayoutParams(lp);
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tv.setTextColor(Color.parseColor("#ff0000"));
            tv.setBackgroundColor(Color.parseColor("#FFD2DAA7"));

            dpd.setTitle(strDate);
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat formattedDate=new SimpleDateFormat("dd-MM-yyyy");
            Calendar c=Calendar.getInstance();
            // The picker's month is already zero-based like Calendar's, so it goes straight in and
            // comes out as MM; for example 2 formats as 03.
            c.set(year, month, day);
            String strDate = formattedDate.format(c.getTime());
            etxtDate.setText(strDate);
        }
    }
    /**
     * Builds the suggestion list from all stored accounts; freshCntrl calls it again so an account
     * created by the last save shows up. Any error appears in an alert with the exception message.
     */
    private void loadData(){
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        try
        {
            DatabaseHandler db=new DatabaseHandler(getApplicationContext());
            ArrayList<RokadBL> labels=new ArrayList<RokadBL>();
            labels=db.getAccData();
            adapter=new autoCompleteAdapter(this,labels);
            eAccName.setAdapter(adapter);
            eAccName.setOnItemClickListener(this);
            eAccName.setThreshold(1);
        }catch(Exception ex)
        {
            AlertDialog ad=adb.create();
            ad.setMessage(ex.getMessage());
            ad.show();
        }
    }
    /**
     * Picking a suggestion fills in the account name. saveReceipt finds that account's code by
     * name, as it does for a name typed in full.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        RokadBL rlb=(RokadBL) adapterView.getItemAtPosition(position);
        eAccName.setText(rlb.getAccName().trim());
        tvCode=(TextView)findViewById(R.id.tvRcptCode);
        tvCode.setText(Integer.toString(rlb.getAccCode()).trim());
    }

    private void saveReceipt(){
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        try{
            // The amount is checked before the name, so when both are empty only the amount
            // message shows.
            if(!ercpt.getText().toString().trim().isEmpty())
            {
                if(!eAccName.getText().toString().trim().isEmpty())
                {
                    RokadBL rbl=new RokadBL();
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    int autoNo;
                    // Editing keeps the existing voucher number. The old row is removed just before
                    // the new one is saved, so the number is reused rather than duplicated.
                    if(Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0)
                    {
                        autoNo=Integer.parseInt(tvAutoNo.getText().toString().trim());
                    }
                    else
                    {
                        autoNo=db.CrAutoNo("vch");
                    }

                    // chkName gets the name as typed, while the code lookup below compares stored
                    // names with the trimmed text.
                    boolean nameExists = db.chkName(eAccName.getText().toString());
                    String accName=eAccName.getText().toString();
                    int accCode;
                    // An unknown name becomes a new account with a fresh code, stored before the
                    // voucher that refers to it. A known name is saved under that account's code.
                    if(!nameExists)
                    {
                        accCode = db.CrAutoNo("acc");
                        rbl.accInfo(accCode, accName);
                        db.addAccInfo(rbl);
                    }
                    else
                    {
                        accCode=0;
                        // Scans every account and keeps the last exact match; if none matches,
                        // accCode stays 0.
                        for(RokadBL acc : db.getAccData())
                        {
                            if(acc.getAccName().equals(accName.trim()))
                                accCode=acc.getAccCode();
                        }
                    }
                    // The screen shows dd-MM-yyyy but the voucher is stored as yyyy-MM-dd; text
                    // that does not parse throws ParseException into the catch below, so the
                    // voucher is not saved and only a stack trace is printed.
                    String dt=formatDate(etxtDate.getText().toString().trim(), "dd-MM-yyyy", "yyyy-MM-dd");
                    String rcpt=ercpt.getText().toString().trim();
                    // A receipt keeps its amount in the receipt column and zero as the payment.
                    String payment="0";
                    rbl.voucherDetail(autoNo, accCode, dt, payment, rcpt);
                    if(Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0)
                        db.delVoucher(Integer.toString(autoNo));
                    db.saveVoucherDetail(rbl);
                    Toast.makeText(this,"Saved", Toast.LENGTH_SHORT).show();
                    // An edited voucher closes the screen; a new one clears the form and keeps the
                    // date for the next entry.
                    if(Integer.parseInt(tvAutoNo.getText().toString().trim()) > 0)
                        finish();
                    else
                        freshCntrl();
                }
                else
                {
                    Toast.makeText(this,"Particular is mandatory", Toast.LENGTH_LONG).show();
                    eAccName.requestFocus();
                }
            }
            else
            {
                Toast.makeText(this,"Amount is mandatory", Toast.LENGTH_LONG).show();
                ercpt.requestFocus();
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Parses inputDate with the first pattern and reformats it with the second; going from
     * dd-MM-yyyy to yyyy-MM-dd moves the four-digit year to the front. Throws ParseException when
     * the text cannot be parsed.
     */
    public static String formatDate(String inputDate, String initDateFormat, String endDateFormat) throws ParseException
    {

        Date initDate = new SimpleDateFormat(initDateFormat).parse(inputDate);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
        String parsedDate = formatter.format(initDate);

        return parsedDate;
    }

    /**
     * Returns the form to a new-voucher state: amount and name cleared, both numbers back to "0"
     * and suggestions reloaded, while the date is left as it was.
     */
    private void freshCntrl()
    {
        ercpt.setText("");
        eAccName.setText("");
        tvAutoNo.setText("0");
        tvCode.setText("0");
        loadData();
        ercpt.requestFocus();
    }
}
