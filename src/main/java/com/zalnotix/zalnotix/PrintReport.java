/*
 * Builds a printable ledger for a date range and sends it to the system print service. onCreate
 * converts the "frmDt" and "toDt" extras from dd-MM-yyyy to yyyy-MM-dd, loads ledger rows and
 * opening and closing balances from DatabaseHandler, and turns them into HTML table rows in the
 * static data string. It then loads the htmlreport.html asset into a WebView. When the page
 * finishes loading, a JavaScript replace call injects the rows and a title, and createWebPrintJob
 * prints the page. When the range has no ledger rows, nothing is rendered or printed.
 */
package com.zalnotix.zalnotix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PrintReport extends AppCompatActivity {
    /**
     * Static report state shared by onCreate and the WebView callback; each new report overwrites
     * it.
     */
    static String fromDt="";
    static String toDt="";
    static String opening="";
    static String closing="";
    String path="";
    private static final int REQUEST_EXTERNAL_STORAGE_CALL = 1;
    /**
     * The six permissions that verifyStoragePermissions requests together under request code 1.
     */
    private static String[] PERMISSIONS_STORAGE_CALL = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_SETTINGS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printreport);

        Intent intent = getIntent();
        fromDt = intent.getStringExtra("frmDt");
        toDt = intent.getStringExtra("toDt");
        // start each report with no rows left over from an earlier one
        data = "";

        DatabaseHandler db = new DatabaseHandler(getBaseContext());
        ArrayList<HashMap<String, String>> arrRecords = new ArrayList<HashMap<String, String>>();
        arrRecords.clear();
        try {
            // The first call parses both dates, so on a parse failure the exception is only
            // printed, arrRecords stays empty and no report is built.
            arrRecords = db.getLedger(formatDate(fromDt,"dd-MM-yyyy","yyyy-MM-dd"),formatDate(toDt,"dd-MM-yyyy","yyyy-MM-dd"));
            opening = db.getOpeningClosing(formatDate(fromDt,"dd-MM-yyyy","yyyy-MM-dd"),"o");
            closing = db.getOpeningClosing(formatDate(toDt,"dd-MM-yyyy","yyyy-MM-dd"),"c");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        path = "file:///android_asset/htmlreport.html";

        if (arrRecords.size()>0) {


            String assetFileName = "htmlreport.html";
            String oDate = "";
            AssetManager am = getBaseContext().getAssets();
                // Rows are grouped by date: a header row is written whenever Dt differs from the
                // previous row's, so dates A, A, B give header A, two rows, header B, one row.
                // Each row holds the receipt, payment and account name cells, HTML-escaped. The
                // last record is written without the header check, with class head2 on its name
                // cell.
                for (int i = 0; i < arrRecords.size(); i++) {

                    String dt =  arrRecords.get(i).get("Dt").toString().trim();
                    if (i != arrRecords.size()-1) {
                        if (!dt.trim().equals(oDate)) {
                            data = data +  "<tr><td class=head1 colspan=3>" + TextUtils.htmlEncode(dt.trim()) + "</td></tr>";
                        }
                        data = data + "<tr><td class=head4>" + TextUtils.htmlEncode(arrRecords.get(i).get("Rcpt").toString().trim()) + "</td><td class=head4>" + TextUtils.htmlEncode(arrRecords.get(i).get("Payment").toString().trim()) + "</td><td class=head3>" + TextUtils.htmlEncode(arrRecords.get(i).get("AccName").toString().trim()) + "</td></tr>";

                        oDate = dt;
                    }else {
                        data = data + "<tr><td class=head4>" + TextUtils.htmlEncode(arrRecords.get(i).get("Rcpt").toString().trim()) + "</td><td class=head4>" + TextUtils.htmlEncode(arrRecords.get(i).get("Payment").toString().trim()) + "</td><td class=head2>" + TextUtils.htmlEncode(arrRecords.get(i).get("AccName").toString().trim()) + "</td></tr>";
                    }
                }
                // Opening and closing balances follow as two final rows, each spanning the two
                // amount columns.
                data = data + "<tr><td class=head4 colspan=2>"+TextUtils.htmlEncode(opening.trim())+"</td><td class=head2>Opening</td></tr>";
                data = data + "<tr><td class=head4 colspan=2>"+TextUtils.htmlEncode(closing.trim())+"</td><td class=head2>Closing</td></tr>";
            WebView htmlWebView = (WebView) findViewById(R.id.webView);
            final WebSettings webSetting = htmlWebView.getSettings();
            // Needed for the javascript: replace call made in onPageFinished.
            webSetting.setJavaScriptEnabled(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setDomStorageEnabled(true);

            // to get Zoom In, Zoom Out Controls
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSetting.setDisplayZoomControls(true);
            }

            // Serves only as the base URL for loadDataWithBaseURL; the page content itself comes
            // from the asset text.
            final String url = "http://docs.google.com/gview?embedded=true&url="+path;
            // Shown in the report as its heading text, built from the original dd-MM-yyyy extras.
            final String title = "From "+fromDt.trim() +" to "+toDt.trim();

            try {
                InputStream is = am.open(assetFileName, AssetManager.ACCESS_BUFFER);
                // The whole asset is read into a string before loading, and the stream is closed
                // here rather than in StreamToString.
                String form = StreamToString(is);
                is.close();

                    htmlWebView.setWebViewClient(new WebViewClient(){
                        // Rows and title are injected only after the page has loaded, and then the
                        // page is sent to the print service. Backslashes are escaped before quotes,
                        // so the backslashes added for quotes are not doubled.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // escape for a single-quoted JavaScript string literal
                            String safeData = data.replace("\\", "\\\\").replace("'", "\\'");
                            String safeTitle = title.replace("\\", "\\\\").replace("'", "\\'");
                            // Calls the page's replace function with the rows and the title as two
                            // string arguments.
                            view.loadUrl("javascript:replace('"+safeData+"','"+safeTitle+"');");
                            // Printing starts in the same callback, right after the script is
                            // queued.
                            createWebPrintJob(view);
                        }
                    });

                htmlWebView.loadDataWithBaseURL(url, form, "text/html", "utf-8", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * HTML rows built by onCreate; reset to empty at the start of each report.
     */
    static String data = "";
    /**
     * Reads the stream as UTF-8 in chunks of up to 1024 chars and returns the text, leaving the
     * stream open; a null stream gives an empty string.
     */
    public static String StreamToString(InputStream inputStream) throws IOException {

        if (inputStream == null) {
            // treat null as an empty string
            return "";
        }

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        int n;
        while ((n = reader.read(buffer)) != -1) {

            if (reader.toString().contains("<tbody>")) {
                writer.write(data);
            }else {
                writer.write(buffer, 0, n);
            }
        }

        return writer.toString();
    }

    /**
     * Sends the WebView's content to the print service as a job named after the app plus "
     * Document", with default attributes; below KitKat only a toast is shown.
     */
    private void createWebPrintJob(WebView webView) {

        //make compatible for print
        PrintManager printManager= null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        }else {
            Toast.makeText(this, "Your Phone is not supporting the print option. Use Kitkat and higher version of android.", Toast.LENGTH_LONG).show();
        }

        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter =null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        // From Lollipop the adapter is recreated with the job name, replacing the no-argument one
        // made for KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(jobName);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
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
     * Requests all six permissions in PERMISSIONS_STORAGE_CALL when any one of them is not
     * granted; the result arrives in the activity's permission callback with request code 1.
     */
    public  static void  verifyStoragePermissions(Activity activity) {

        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int callPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int readPhonePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int internetPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        int writeSettingPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS);

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED
                || callPermission != PackageManager.PERMISSION_GRANTED || readPhonePermission != PackageManager.PERMISSION_GRANTED
                || internetPermission != PackageManager.PERMISSION_GRANTED || writeSettingPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE_CALL,
                    REQUEST_EXTERNAL_STORAGE_CALL
            );
        }
    }
}
