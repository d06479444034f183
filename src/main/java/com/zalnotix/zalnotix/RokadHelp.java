package com.zalnotix.zalnotix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Help screen started from the main screen's help button. It shows how to record, edit and
 * delete vouchers, move between days and use the settings.
 */
public class RokadHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rokadhelp);
    }
}
