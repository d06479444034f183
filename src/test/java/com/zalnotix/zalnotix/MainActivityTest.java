package com.zalnotix.zalnotix;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsToday() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Calendar today = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(today.getTime()),
                ((EditText) main.findViewById(R.id.edate)).getText().toString());
        assertEquals(today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                ((TextView) main.findViewById(R.id.tvDay)).getText().toString());
    }
}
