/*
 * Shows the app's settings screen: a preference fragment with actions to clear all vouchers, a
 * switch stored as a Y/N app setting, a web contact link and a dialog that picks a date range and
 * opens PrintReport. The activity, the fragment and the date picker share state through static
 * fields. onCreate sets the database handler and the date formatter, and the fragment sets the
 * preference manager before loading the stored settings. The print dialog sets the two date fields
 * and a selector letter that the picker reads to know which field it serves.
 */
package com.zalnotix.zalnotix;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserSettingActivity extends AppCompatActivity {

    /**
     * Set in the fragment's onCreate and needed by loadUserSetting, which must run after that
     * assignment.
     */
    static PreferenceManager pm;
    static Preference preference;
    static Preference printPreference;
    static Preference contactUsPreference;
    static SwitchPreference sp;
    public static String PACKAGE_NAME;
    public static String dBPath;
    /**
     * Assigned in onCreate before the fragment transaction is committed, so the fragment and its
     * listeners can use it.
     */
    static DatabaseHandler db;
    /**
     * "A" or "B", set just before a DatePickerFragment is shown, so the picker can tell which
     * report date it edits.
     */
    static String dateSelector;
    /**
     * US-locale dd-MM-yyyy, the same pattern that getCurrentDate writes into the date fields.
     */
    static SimpleDateFormat dateFormatter;
    public static File datab;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together under request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        db = new DatabaseHandler(getApplicationContext());
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();
        // The package name, the path and file of the database named "DATA", and the application
        // context are kept as public statics, readable without an instance.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        dBPath = getApplicationContext().getDatabasePath("DATA").getAbsolutePath();
        datab = getApplicationContext().getDatabasePath("DATA");
        context = getApplicationContext();
        verifyStoragePermissions(this);
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have storage permissions
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 =ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // If either permission is missing, both are requested.
        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    public void onResume() {
        super.onResume();

    }
    /**
     * Loads the preference XML, syncs the switch from the stored settings, then attaches a click
     * or change listener to each of the four named preferences; each listener returns true, so the
     * click or change counts as handled.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.usersetting);
            pm = getPreferenceManager();
            loadUserSetting();
            preference = pm.findPreference("ClrData");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try{
                        // Confirmation dialog for clearing vouchers; focus starts on No, and only
                        // Yes calls delAllVoucher.
                        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogbox, null);
                        Button btnyes=(Button)view.findViewById(R.id.btnYes);
                        Button btnno=(Button)view.findViewById(R.id.btnNo);
                        btnno.requestFocus();
                        btnyes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                db.delAllVoucher();
                                Toast.makeText(getActivity(), "All Vouchers Removed.", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                        btnno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(view);
                        dialog.show();
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });

            sp = (SwitchPreference) pm.findPreference("hsOC");
            sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the switch's Boolean; its text "true" maps to Y and anything
                    // else to N under the hsOpnCls setting, and returning true lets the switch
                    // keep its new state.
                    if(newValue.toString().toLowerCase().trim().equals("true"))
                        db.setSP("hsOpnCls", "Y");
                    else
                        db.setSP("hsOpnCls", "N");
                    return true;
                }
            });

            contactUsPreference =pm.findPreference("contact");
            contactUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try{
                        // Opens the contact page in whichever app handles a view intent for a web
                        // address; if none can, the exception is only printed.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ledgerapp.example"));
                        startActivity(browserIntent);

                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });

            printPreference=pm.findPreference("prLedger");
            printPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try{

                        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.printdialog, null);
                        Button btnprint=(Button)view.findViewById(R.id.btnPrint);
                        Button btncancel=(Button)view.findViewById(R.id.btnCancel);

                        // Each time the dialog opens, the views of the newly inflated layout
                        // replace the static fields, so the picker edits the dialog currently
                        // shown.
                        etxtFrmDt = (EditText)view.findViewById(R.id.eTxtFromDate);
                        etxtToDt= (EditText)view.findViewById(R.id.eTxtToDate);
                        // Keyboard input is off; both fields start at today's date and change only
                        // through the picker.
                        etxtFrmDt.setInputType(InputType.TYPE_NULL);
                        etxtToDt.setInputType(InputType.TYPE_NULL);

                        etxtFrmDt.setText(getCurrentDate().trim());
                        etxtToDt.setText(getCurrentDate().trim());

                        etxtFrmDt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The letter must be set before show, because the picker reads it
                                // in both of its callbacks.
                                dateSelector = "A";
                                DialogFragment newFragment = new DatePickerFragment();
                                newFragment.show(getFragmentManager(), "Date Picker Dialog");
                            }
                        });
                        etxtToDt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateSelector = "B";
                                DialogFragment newFragment = new DatePickerFragment();
                                newFragment.show(getFragmentManager(), "Date Picker Dialog");
                            }
                        });

                        btncancel.requestFocus();
                        btnprint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both dates go to PrintReport as dd-MM-yyyy text under frmDt and
                                // toDt; the dialog is not dismissed here.
                                if(!etxtFrmDt.getText().toString().equals("") && !etxtToDt.getText().toString().equals(""))
                                {
                                    Intent intent = new Intent(getActivity().getApplicationContext(),PrintReport.class);
                                    intent.putExtra( "frmDt", etxtFrmDt.getText().toString().trim());
                                    intent.putExtra( "toDt", etxtToDt.getText().toString().trim());
                                    startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), "Date should not be empty.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setContentView(view);
                        dialog.show();
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });


        }
    }
    /**
     * Today's date as dd-MM-yyyy in the default locale, used to prefill both report dates.
     */
    public static String getCurrentDate(){

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat formattedDate=new SimpleDateFormat("dd-MM-yyyy");
        String strDate = formattedDate.format(c.getTime());
        return strDate.trim();
    }

    private static EditText etxtFrmDt;
    private static EditText etxtToDt;
    /**
     * Serves both report date fields, choosing one by dateSelector in each callback; the chosen
     * field's text must be dd-MM-yyyy, since an empty field has no fallback here.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        int year, month, day;
        String[] dateParts;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();

            // "A" selects the from-date field, "B" the to-date field
            if(dateSelector.trim().toUpperCase().equals("A"))
            {
                dateParts=etxtFrmDt.getText().toString().split("-");
            }
            else if(dateSelector.trim().toUpperCase().equals("B"))
            {
                dateParts=etxtToDt.getText().toString().split("-");
            }
            // From the day-month-year parts, index 2 is the year, index 1 is the one-based month
            // less 1 for the picker (03 becomes 2), and index 0 is the day. If dateSelector is
            // neither letter, dateParts keeps its earlier value, which is null for a new fragment.
            year=Integer.parseInt(dateParts[2]);
            month=Integer.parseInt(dateParts[1])-1;
            day=Integer.parseInt(dateParts[0]);


            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c=Calendar.getInstance();
            // Writes the picked date back to the field named by the same letter, using the shared
            // US-locale formatter; the picker's month is zero-based like Calendar's, so it is
            // passed through unchanged.
            if(dateSelector.trim().toUpperCase().equals("A"))
            {
                c.set(year, month, day);
                String strDate = dateFormatter.format(c.getTime());
                etxtFrmDt.setText(strDate);
            }
            else if(dateSelector.trim().toUpperCase().equals("B"))
            {
                c.set(year, month, day);
                String strDate = dateFormatter.format(c.getTime());
                etxtToDt.setText(strDate);
            }

        }
    }

    /**
     * getSupportActionBar returns null when the theme has no action bar, hence the check.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the app settings rows, each a map with TaskName and TaskVal, and compares both
     * lowercased and trimmed. For hsopncls the switch is turned on when the value is y and off for
     * any other value, and other task names are ignored. It needs db and pm already set, and any
     * failure is only printed.
     */
    public static void loadUserSetting()
    {
        try{
            List<HashMap<String,String>> labels=new ArrayList<>();
            String tn,tval;
            labels=db.getAppSettings();
            sp = (SwitchPreference) pm.findPreference("hsOC");
            for(int i=0; i< labels.size(); i++)
            {
                tn=labels.get(i).get("TaskName").toString().toLowerCase().trim();
                tval=labels.get(i).get("TaskVal").toString().toLowerCase().trim();
                switch(tn.toString().toLowerCase()) {
                    case "hsopncls":
                        if(tval.toString().trim().equals("y"))
                            sp.setChecked(true);
                        else
                            sp.setChecked(false);
                        break;
                }
            }

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
