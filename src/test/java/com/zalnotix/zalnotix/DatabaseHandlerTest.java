/*
 * Checks the database that DatabaseHandler opens, both when none exists yet and when an older one
 * is already on disk without some of its parts. tables and columns read the schema straight from
 * SQLite, and oldDatabase writes a version-1 file before the handler is built, so the handler's
 * first open is what creates or upgrades it.
 */
package com.zalnotix.zalnotix;

import static com.zalnotix.zalnotix.MainActivityTest.db;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Names come sorted by name and without Android's own metadata table, so the expected string
     * is alphabetical and lists only the app's tables.
     */
    static List<String> tables(SQLiteDatabase sql) {
        List<String> names = new ArrayList<>();
        Cursor c = sql.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name<>'android_metadata' ORDER BY name", null);
        while (c.moveToNext())
            names.add(c.getString(0));
        c.close();
        return names;
    }

    static List<String> columns(SQLiteDatabase sql, String table) {
        List<String> names = new ArrayList<>();
        // Column 1 of each table_info row is the column name, and rows follow the table's column
        // order, so a column added later shows last.
        Cursor c = sql.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            names.add(c.getString(1));
        c.close();
        return names;
    }

    /** Writes a database of version 1 in the app's place, with the given statements. */
    static void oldDatabase(String... statements) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("DATA"), null);
        for (String statement : statements)
            old.execSQL(statement);
        // Version 1 is below the version 2 that the first test asserts for a new database, so the
        // next DatabaseHandler upgrades this file instead of creating a new one.
        old.setVersion(1);
        old.close();
    }

    @Test
    public void newDatabaseHasTheTablesAndTheSetting() {
        DatabaseHandler db = db();
        SQLiteDatabase sql = db.getReadableDatabase();
        assertEquals("[Account, AppSetting, Voucher]", tables(sql).toString());
        assertEquals("[AutoNo, AccCode, Dt, Payment, Rcpt]", columns(sql, "Voucher").toString());
        assertEquals(2, sql.getVersion());
        assertEquals("N", db.chkHSsetting());
        assertEquals(1, db.getAppSettings().size());
    }

    @Test
    public void upgradeAddsWhatIsMissingAndKeepsTheRows() {
        // a version without the settings table
        oldDatabase("CREATE TABLE Account(AccCode INTEGER, AccName TEXT)",
                "CREATE TABLE Voucher(AutoNo INTEGER, AccCode INTEGER, Dt TEXT, Payment TEXT, Rcpt TEXT)",
                "INSERT INTO Account VALUES(1,'Sales')",
                "INSERT INTO Voucher VALUES(1,1,'2024-03-05','0','250')");
        DatabaseHandler db = db();
        assertEquals("[Account, AppSetting, Voucher]", tables(db.getReadableDatabase()).toString());
        assertEquals("250", db.getRokadList("2024-03-05").get(0).getRcpt());
        assertEquals("Sales", db.getAccData().get(0).getAccName());
        assertEquals("N", db.chkHSsetting());
        // Writing the setting shows that the table added by the upgrade stores a changed value,
        // not just the default.
        db.setSP("hsOpnCls", "Y");
        assertEquals("Y", db.chkHSsetting());
        // The handler is closed before its file is deleted, so the second scenario starts from a
        // file holding only the statements below.
        db.close();

        // a version whose settings had no number
        RuntimeEnvironment.getApplication().deleteDatabase("DATA");
        oldDatabase("CREATE TABLE Account(AccCode INTEGER, AccName TEXT)",
                "CREATE TABLE Voucher(AutoNo INTEGER, AccCode INTEGER, Dt TEXT, Payment TEXT, Rcpt TEXT)",
                "CREATE TABLE AppSetting(TaskName TEXT, TaskVal TEXT)",
                "INSERT INTO AppSetting VALUES('hsOpnCls','Y')");
        db = db();
        // AutoNo comes after the existing columns, so the upgrade added it to the old table
        // instead of rebuilding it, and the stored Y survives.
        assertEquals("[TaskName, TaskVal, AutoNo]", columns(db.getReadableDatabase(), "AppSetting").toString());
        assertEquals("Y", db.chkHSsetting());
        assertEquals("Y", db.getAppSettings().get(0).get("TaskVal"));
    }
}
