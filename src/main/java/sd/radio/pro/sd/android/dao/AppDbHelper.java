/*
 * Opens the app's SQLite database file and builds or rebuilds its radio and record tables from the
 * SQL in the two contract classes. Its type and separator constants are shared with those classes
 * to assemble that SQL.
 */
package sd.radio.pro.sd.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {

    /**
     * Each type keyword starts with a space so it can follow a column name directly, as in "number
     * INTEGER".
     */
    static final String TEXT_TYPE = " TEXT";
    static final String INTEGER_TYPE = " INTEGER";
    static final String COMMA_SEP = ",";
    static final String NOT_NULL = " NOT NULL";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MyRadioAndroid.db";

    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RadioContract.SQL_CREATE_RADIO_TABLE);
        db.execSQL(RecordContract.SQL_CREATE_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes all stored radios and records: both tables are dropped, then
        // rebuilt empty by onCreate.
        db.execSQL(RadioContract.SQL_DELETE_RADIO_TABLE);
        db.execSQL(RecordContract.SQL_DELETE_RECORD_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The framework's default downgrade throws, so a lower version is treated the same way, as
        // a wipe and rebuild.
        onUpgrade(db, oldVersion, newVersion);
    }
}
