/*
 * Stores accounts, vouchers and app settings in a local SQLite database and answers the queries
 * the screens need. onCreate builds the three tables and seeds one setting row. onUpgrade runs
 * updDB, which creates any missing table and adds missing columns without dropping data. Each
 * public method opens its own database handle, runs one statement or query, and closes the handle
 * before returning, so callers never share an open connection. Voucher amounts are stored as text
 * and are summed or parsed to double when balances, the day list or the ledger are built.
 */
package com.zalnotix.zalnotix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, passing
	 * the old and new versions.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "DATA";

	// Table Names
	private static final String TABLE_ACC = "Account";
	private static final String TABLE_VOUCHER = "Voucher";
	private static final String TABLE_APPSETTING = "AppSetting";
	/**
	 * Lists user tables from the schema table, leaving out android_metadata. updDB reads column 1
	 * of each row, which is the table name.
	 */
	private static final String GET_TABLENAMES = "SELECT * FROM SQLITE_MASTER WHERE type='table' AND name<>'android_metadata' ORDER BY name";

	// appsetting Table Columns names
	private static final String KEY_TASKNAME = "TaskName";
	private static final String KEY_TASKVAl = "TaskVal";

	// Account Table Column Name
	private static final String KEY_AcNAME = "AccName";
	private static final String KEY_AcCODE = "AccCode";

	// Voucher Table Column Name
	private static final String KEY_DT = "Dt";
	private static final String KEY_RCPT = "Rcpt";
	private static final String KEY_PAYMENT = "Payment";

	private static final String KEY_AUTONO = "AutoNo";

    /**
     * getAllAccName and getAccData read this table by position, so AccCode must stay column 0 and
     * AccName column 1.
     */
    private static final String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ACC + "(" + KEY_AcCODE + " INTEGER, "
            + KEY_AcNAME + " TEXT);";

    private static final String CREATE_APPSETTING_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_APPSETTING + "(" + KEY_AUTONO + " INTEGER,"+ KEY_TASKNAME
            + " TEXT, " + KEY_TASKVAl + " TEXT);";

    private static final String CREATE_VOUCHER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VOUCHER + "(" + KEY_AUTONO + " INTEGER,"+ KEY_AcCODE
            + " INTEGER, " + KEY_DT + " TEXT, " + KEY_PAYMENT + " TEXT, "
            + KEY_RCPT + " TEXT);";

    /**
     * Seeds the single hsOpnCls row with value 'N'. setSP can only update rows that already exist,
     * so this row must be present before that setting can change.
     */
    private static final String INSERT_APPSETTING_TABLE = "INSERT INTO " + TABLE_APPSETTING + "(" + KEY_AUTONO + ","+ KEY_TASKNAME
            + "," + KEY_TASKVAl + ") VALUES(1,'hsOpnCls','N')";

	/**
	 * Filled by updDB. tn maps each table name to its CREATE statement, and each tab_ map pairs an
	 * expected column name with its SQL type for that table.
	 */
	private HashMap<String, String> tn;
	private HashMap<String, String> tab_Acc;
	private HashMap<String, String> tab_Vou;
	private HashMap<String, String> tab_AppSet;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not yet exist. The insert must come after the
	 * AppSetting table is created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ACCOUNT_TABLE);
		db.execSQL(CREATE_VOUCHER_TABLE);
		db.execSQL(CREATE_APPSETTING_TABLE);
		db.execSQL(INSERT_APPSETTING_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// updDB repairs the schema in place rather than recreating it, so stored accounts and
		// vouchers survive the version change.
		if (newV > oldV) {
			updDB(db);
		}
	}

	/**
	 * Inserts one account row. The table has no key or unique constraint, so the same code or name
	 * can be stored twice.
	 */
	public void addAccInfo(RokadBL obj) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_AcCODE, obj.getAccCode());
		values.put(KEY_AcNAME, obj.getAccName());

		db.insert(TABLE_ACC, null, values);
		db.close();
	}

	/**
	 * Dt is later compared as text with <, <= and BETWEEN, so dates only sort and filter correctly
	 * if their text sorts in date order.
	 */
	public void saveVoucherDetail(RokadBL obj) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_AUTONO, obj.getAutoNo());
		values.put(KEY_AcCODE, obj.getAccCode());
		values.put(KEY_DT, obj.getDt());
		values.put(KEY_PAYMENT, obj.getPayment());
		values.put(KEY_RCPT, obj.getRcpt());

		db.insert(TABLE_VOUCHER, null, values);
		db.close();
	}

	/**
	 * Returns one map per account, sorted by name, with both code and name as strings. An empty
	 * table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getAllAccName() {
		ArrayList<HashMap<String, String>> accList = new ArrayList<HashMap<String, String>>();
		accList.clear();
		String selectQuery = "SELECT  * FROM " + TABLE_ACC + " ORDER BY "
				+ KEY_AcNAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst returns false when there are no rows, which skips the do-while and avoids
		// reading from an empty cursor.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> pn = new HashMap<String, String>();
				pn.put(KEY_AcNAME, cursor.getString(1));
				pn.put(KEY_AcCODE, cursor.getString(0));
				accList.add(pn);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return accList;
	}


	
	/**
	 * Builds RokadBL objects instead of maps. The code text is trimmed and parsed, so a code that
	 * is not an integer makes parseInt throw.
	 */
	public ArrayList<RokadBL> getAccData() {
		ArrayList<RokadBL> accList = new ArrayList<RokadBL>();
		accList.clear();
		String selectQuery = "SELECT  * FROM " + TABLE_ACC + " ORDER BY "
				+ KEY_AcNAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				RokadBL pn = new RokadBL();
				String aname = cursor.getString(1).trim();
				int acode = Integer.parseInt(cursor.getString(0).trim());
				pn.accInfo(acode, aname);
				accList.add(pn);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return accList;
	}

	/**
	 * Returns the vouchers of one date, joined to their account names, in AutoNo order. The inner
	 * join leaves out any voucher whose AccCode has no matching account row.
	 */
	public ArrayList<RokadBL> getRokadList(String dDt){
		ArrayList<RokadBL> rokadList = new ArrayList<RokadBL>();
		rokadList.clear();
		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER + " INNER JOIN " + TABLE_ACC + " ON " + TABLE_VOUCHER +
				"." + KEY_AcCODE + "=" + TABLE_ACC + "." + KEY_AcCODE + " WHERE " + TABLE_VOUCHER + "." + KEY_DT + "=?" +
				" ORDER BY " + TABLE_VOUCHER + "." + KEY_AUTONO;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { dDt.trim() });

		if (cursor.moveToFirst()) {
			do {
				RokadBL obj = new RokadBL();
				// Columns are looked up by name, not position. Both tables contain AccCode, and
				// the join condition makes the two values equal, so either column gives the same
				// value.
				int code = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_AUTONO)));
				int acode = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_AcCODE)));
				String payment = cursor.getString(cursor.getColumnIndex(KEY_PAYMENT));
				String rcpt = cursor.getString(cursor.getColumnIndex(KEY_RCPT));
				String particulars = cursor.getString(cursor.getColumnIndex(KEY_AcNAME));
				obj.RokadList(rcpt, payment, particulars, code, acode);
				rokadList.add(obj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return rokadList;
	}
	
	public void delVoucher(String autoNo){
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every voucher with this AutoNo. For example, " 7 " becomes 7, while non-numeric
		// text makes parseInt throw before any SQL runs.
		String delQuerry = "DELETE FROM " + TABLE_VOUCHER + " WHERE " + KEY_AUTONO + "=" + Integer.parseInt(autoNo.trim());
		db.execSQL(delQuerry);
		db.close();
	}

	/**
	 * Returns one more than the current maximum: "acc" uses Account.AccCode, "vch" uses
	 * Voucher.AutoNo, and any other name uses AppSetting.AutoNo. The match ignores case and
	 * surrounding spaces.
	 */
	public int CrAutoNo(String tbname) {
		int no = 0;
		String cmm;
		String cur;
		if (tbname.toLowerCase().trim().equals("acc")) {
			cmm = "Select MAX(" + KEY_AcCODE + ") from " + TABLE_ACC;
		} else if (tbname.toLowerCase().trim().equals("vch")) {
			cmm = "Select MAX(" + KEY_AUTONO + ") from " + TABLE_VOUCHER;
		} else {
			cmm = "Select MAX(" + KEY_AUTONO + ") from " + TABLE_APPSETTING;
		}
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(cmm, null);
		if (cursor.moveToFirst()) {
			cur = cursor.getString(0);
			// MAX over an empty table returns one row holding NULL, so numbering starts at 1.
			// Stored values 3 and 8 give 9.
			if (cur == null) {
				no = 1;
			} else {
				no = Integer.parseInt(cursor.getString(0)) + 1;
			}
		}
		db.close();
		cursor.close();
		return no;
	}

	/**
	 * True when at least one account's trimmed name equals the trimmed argument. SQLite's default
	 * comparison is case-sensitive, so "cash" does not match "Cash".
	 */
	public boolean chkName(String name) {
		boolean b ;
		int c;
		String querry = "Select * from " + TABLE_ACC + " where TRIM("
				+ KEY_AcNAME + ")=?" ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(querry, new String[] { name.trim() });
		c = cursor.getCount();
		if (c !=0){
			b = true;
		}
		else{b = false;}
		cursor.close();
		db.close();
		return b;
	}

	/**
	 * Returns every setting row as a map keyed by column name, sorted by TaskName.
	 */
	public ArrayList<HashMap<String, String>> getAppSettings() {
		ArrayList<HashMap<String, String>> appSettingList = new ArrayList<HashMap<String, String>>();
		appSettingList.clear();
		String selectQuery = "SELECT  * FROM " + TABLE_APPSETTING + " ORDER BY "
				+ KEY_TASKNAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> pn = new HashMap<String, String>();
				// Read by name: updDB may have appended AutoNo to an older table.
				pn.put(KEY_AUTONO, cursor.getString(cursor.getColumnIndex(KEY_AUTONO)));
				pn.put(KEY_TASKNAME, cursor.getString(cursor.getColumnIndex(KEY_TASKNAME)));
				pn.put(KEY_TASKVAl, cursor.getString(cursor.getColumnIndex(KEY_TASKVAl)));
				appSettingList.add(pn);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return appSettingList;
	}
	
	/**
	 * Removes all vouchers and leaves accounts and settings untouched.
	 */
	public void delAllVoucher(){
		SQLiteDatabase db = this.getWritableDatabase();
		String delQuerry = "DELETE FROM " + TABLE_VOUCHER ;
		db.execSQL(delQuerry);
		db.close();
	}
	
	/**
	 * Sets TaskVal on rows whose TaskName equals the trimmed name. No row is inserted, so an
	 * unknown task name changes nothing.
	 */
	public void setSP(String taskname, String taskval){
		SQLiteDatabase db = this.getWritableDatabase();
		String updateQuerry = "UPDATE " + TABLE_APPSETTING + " SET " + KEY_TASKVAl + "=? " +
								"WHERE " + KEY_TASKNAME + "=?";
		db.execSQL(updateQuerry, new Object[] { taskval.trim(), taskname.trim() });
		db.close();
	}
	
	/**
	 * Returns the trimmed TaskVal of the hsOpnCls row, or "N" when that row is absent. If several
	 * rows match, the first one returned is used.
	 */
	public String chkHSsetting(){
		String b = "N";
		String querry = "Select * from " + TABLE_APPSETTING + " where TRIM("
						+ KEY_TASKNAME + ")='hsOpnCls'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(querry, null);
		int c = cursor.getCount();
		if( c > 0){
			if (cursor.moveToFirst()){
				b = cursor.getString(cursor.getColumnIndex(KEY_TASKVAl)).trim();
			}
		}
	    cursor.close();
	    db.close();
	    return b;
	}
	
	
        /**
         * Sums Rcpt and Payment over vouchers dated strictly before Dt and returns receipts minus
         * payments. Receipts of 500 and payments of 200 give 300.0.
         */
        public double calcOpn(String Dt){
	    	double r  = 0;
	    	double p  = 0;
			String querry = "SELECT SUM(" + KEY_RCPT +"),SUM(" + KEY_PAYMENT +") " +
					" FROM " + TABLE_VOUCHER + " WHERE " + KEY_DT + "<?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(querry, new String[] { Dt.trim() });
			int c = cursor.getCount();
			if (c > 0){
				if(cursor.moveToFirst()){
					String str = cursor.getString(0);
					// With no earlier vouchers, SUM yields NULL, so both totals stay 0 and the
					// result is 0.
					if(str == null || str.isEmpty() || str.equalsIgnoreCase("null")){
						r = 0.0;
						p =0.0;
					}else{
						String rc = cursor.getString(0).trim();
						String pm = cursor.getString(1).trim();
						r = Double.parseDouble(rc.trim());
						p = Double.parseDouble(pm.trim());
					}
				}
			}
			cursor.close();
			db.close();
			
			double result = r-p;
			return result;
	    }
	    public void updDB(SQLiteDatabase db){
	        tn = new HashMap<String,String>();
	        tn.put("Account",CREATE_ACCOUNT_TABLE);
	        tn.put("Voucher",CREATE_VOUCHER_TABLE);
	        tn.put("AppSetting",CREATE_APPSETTING_TABLE);
	    	tab_Acc = new HashMap<String, String>();
	    	tab_Acc.put(KEY_AcCODE,"INTEGER");
	    	tab_Acc.put(KEY_AcNAME,"TEXT");
	    	tab_Vou = new HashMap<String, String>();
	    	tab_Vou.put(KEY_AUTONO,"INETGER");
	    	tab_Vou.put(KEY_AcCODE,"INETGER");
	    	tab_Vou.put(KEY_DT,"TEXT");
	    	tab_Vou.put(KEY_PAYMENT,"TEXT");
	    	tab_Vou.put(KEY_RCPT,"TEXT");
	    	tab_AppSet = new HashMap<String, String>();
	    	tab_AppSet.put(KEY_AUTONO,"INETGER");
	    	tab_AppSet.put(KEY_TASKNAME,"TEXT");
	    	tab_AppSet.put(KEY_TASKVAl,"TEXT");
	    	Cursor cursor = db.rawQuery(GET_TABLENAMES, null);
	    	int c = cursor.getCount();
	        boolean flag;
	        String keyname;
	        String query;
	        String val;
	        // Create any table that is missing
	        if (c > 0)
	        {
	            // HashMap iteration order is unspecified, so the order in which tables are
	            // created, and in which columns are appended, can vary.
	            for (Map.Entry<String,String> map: tn.entrySet())
	            {
	                flag = false;
	                // Table names are compared in lower case, so a table stored as "account" still
	                // counts as present.
	                keyname = map.getKey().toString().toLowerCase().trim();
	                // The same cursor is rewound for each expected table, so one schema query
	                // serves every lookup.
	                for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext())
	                {
	                	String name = cursor.getString(1).toLowerCase().trim();
	                	if(keyname.equals(name))
	                	{
	                		flag = true;
	                		break;
	                	}
	                }
	                if(flag != true)
	                {
	                	val = map.getValue().toString().trim();
	                	db.execSQL(val.trim());
	                	// setSP only updates rows, so a new AppSetting table gets its seed row too
	                	if (map.getKey().equals(TABLE_APPSETTING))
	                		db.execSQL(INSERT_APPSETTING_TABLE);
	                }
	             }
	        	}
	        cursor.close();
	        // Add any column that is missing in each table
	        query = "PRAGMA table_info(Account)";
	        cursor = db.rawQuery(query,null);
	        c = cursor.getCount();
	        if(c > 0)
	        {
	            for(Map.Entry<String,String> map: tab_Acc.entrySet())
	            {
	            	keyname = map.getKey().toString().trim();
	            	flag = false;
	            	for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext())
	            	{
	            		String name = cursor.getString(1).trim();
	            		if(keyname.equals(name.trim()))
	            		{
	            			flag = true;
	            			break;
	            		}
	            	}
	            	if (flag != true)
	            	{
	            		val = map.getValue().toString().trim();
	            		// ADD COLUMN appends at the end. Positional getString reads of Account and
	            		// Voucher assume the column order used at creation.
	            		String updQuery = "ALTER TABLE Account ADD COLUMN " + keyname.trim() + " " + val.trim();
	            		db.execSQL(updQuery);
	            	}
	            }
	        }
	        cursor.close();
	        query = "PRAGMA table_info(Voucher)";
	        cursor = db.rawQuery(query, null);
	        c = cursor.getCount();
	        if(c > 0 )
	        {
	        	for(Map.Entry<String,String> map: tab_Vou.entrySet())
	        	{
	        		keyname = map.getKey().toString().trim();
	        		flag = false;
	        		for(cursor.moveToFirst(); cursor.isAfterLast()==false;cursor.moveToNext())
	        		{
	        			String name = cursor.getString(1).trim();
	        			if (keyname.equals(name.trim()))
	        			{
	        				flag = true;
	        				break;
	        			}
	        		}
	        		if(flag != true)
	        		{
	        			val = map.getValue().toString().trim();
	        			String updQuery = "ALTER TABLE Voucher ADD COLUMN " + keyname.trim() + " " + val.trim();
	        			db.execSQL(updQuery);
	        		}
	        	}
	        }
	        cursor.close();
	        query = "PRAGMA table_info(AppSetting)";
	        cursor = db.rawQuery(query, null);
	        c = cursor.getCount();
	        if(c > 0 )
	        {
	        	for(Map.Entry<String,String> map : tab_AppSet.entrySet()){
	        		keyname = map.getKey().toString().trim();
	        		flag = false;
	        		for(cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext())
	        		{
	        			String name = cursor.getString(1).trim();
	        			if(keyname.equals(name.trim()))
	        			{
	        				flag = true;
	        				break;
	        			}
	        		}
	        		if(flag != true)
	        		{
	        			val = map.getValue().toString().trim();
	        			String updQuery = "ALTER TABLE AppSetting ADD COLUMN " + keyname.trim() + " " + val.trim();
	        			db.execSQL(updQuery);
	        		}
	        	}
	        }
	        cursor.close();
	    }
    
    /**
     * Returns one map per voucher dated from FrmDt to ToDt inclusive, ordered by Dt, followed by a
     * "Grand Total" row with the summed payments and receipts. When no voucher matches, the list
     * is empty and has no total row.
     */
    public ArrayList<HashMap<String, String>> getLedger(String FrmDt,String ToDt){
    	double sumPayment=0;
    	double sumRcpt=0;
		ArrayList<HashMap<String, String>> accList = new ArrayList<HashMap<String, String>>();
		accList.clear();
		String selectQuery = "SELECT * FROM " + TABLE_VOUCHER + " AS x INNER JOIN " + TABLE_ACC + " AS y" +
							" ON x." + KEY_AcCODE + "=y." + KEY_AcCODE +
							" WHERE x." + KEY_DT + " between ? AND ?" +
							" ORDER BY " + KEY_DT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { FrmDt.trim(), ToDt.trim() });
		if (cursor.moveToFirst())
		{
			do
			{
				HashMap<String, String> pn = new HashMap<String, String>();
				// SELECT * puts the Voucher columns first (AutoNo 0, AccCode 1, Dt 2, Payment 3,
				// Rcpt 4), then Account's AccCode at 5 and AccName at 6.
				pn.put(KEY_AcNAME, cursor.getString(6));
				pn.put(KEY_DT, cursor.getString(2));
				// A blank amount is shown as "0" and adds nothing to the total. Payments "150" and
				// "" show as "150" and "0", with a total of 150.
				if (cursor.getString(3).trim().equals(""))
				{
					pn.put(KEY_PAYMENT,"0");
				}
				else
				{
					sumPayment = sumPayment + Double.parseDouble(cursor.getString(3));
					pn.put(KEY_PAYMENT, isWhole(Double.parseDouble(cursor.getString(3))));
				}
				if (cursor.getString(4).trim().equals(""))
				{
					pn.put(KEY_RCPT,"0");
				}
				else
				{
					sumRcpt = sumRcpt + Double.parseDouble(cursor.getString(4));
					pn.put(KEY_RCPT,isWhole(Double.parseDouble(cursor.getString(4))));
				}
				accList.add(pn);
			} while (cursor.moveToNext());
			
			HashMap<String,String> pn1 = new HashMap<String,String>();
			pn1.put(KEY_AcNAME, "Grand Total");
			pn1.put(KEY_DT, "");
		pn1.put(KEY_PAYMENT, isWhole(sumPayment));
		pn1.put(KEY_RCPT, isWhole(sumRcpt));
		accList.add(pn1);
		}
		cursor.close();
		db.close();
		return accList;
    }
    /**
     * Formats whole values without decimals and others with two: 150.0 gives "150" and 12.5 gives
     * "12.50". The two-decimal form uses String.format with the default locale, so the decimal
     * separator follows the device setting.
     */
    private String isWhole(double v){
    	String str;
    	double isint = v - Math.floor(v);
    	if(isint == 0){
    		str = String.valueOf(Math.round(v));
    	}
    	else{
    		DecimalFormat df = new DecimalFormat("#.00");
    		str = String.format("%.2f", v);
    	}
    	return str;
    }
    
    /**
     * A type of "o" (any case, trimmed) gives receipts minus payments strictly before prDate. Any
     * other type also includes prDate itself. If receipts of 500 and payments of 200 precede the
     * date, and the date adds a 50 receipt, the opening is "300" and the closing is "350".
     */
    public String getOpeningClosing(String prDate,String type){
    	String diff = "";
    	String querry;
    	if(type.trim().toLowerCase().equals("o")){
    		querry = "SELECT " + "(SUM(" + KEY_RCPT + ") - SUM(" + KEY_PAYMENT + ")) As Opening" +
    					" FROM " + TABLE_VOUCHER  + " WHERE " + KEY_DT + "<?";
    	}else{
    		querry = "SELECT " + "(SUM(" + KEY_RCPT + ") - SUM(" + KEY_PAYMENT + ")) As Closing" +
					" FROM " + TABLE_VOUCHER  + " WHERE " + KEY_DT + "<=?";
    		}
    	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(querry, new String[] { prDate.trim() });
		int c = cursor.getCount();
		if (c > 0){
			if(cursor.moveToFirst()){
				String str = cursor.getString(0);
				// SUM yields NULL when no voucher matches, which is reported as "0" rather than an
				// empty string.
				if(str == null || str.isEmpty() || str.equalsIgnoreCase("null")){
					diff = "0";
				}else{
					diff = isWhole(Double.parseDouble(cursor.getString(0).trim()));
				}
			}
		}
		cursor.close();
		db.close();
    	return diff;
    }
}
