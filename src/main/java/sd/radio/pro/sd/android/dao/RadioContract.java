/*
 * Holds the radio table's name, its column names and the SQL that creates and drops it.
 * AppDbHelper runs these statements. The record table's foreign key uses the table name and the
 * number column from here.
 */
package sd.radio.pro.sd.android.dao;

import android.provider.BaseColumns;

import static sd.radio.pro.sd.android.dao.AppDbHelper.COMMA_SEP;
import static sd.radio.pro.sd.android.dao.AppDbHelper.INTEGER_TYPE;
import static sd.radio.pro.sd.android.dao.AppDbHelper.NOT_NULL;
import static sd.radio.pro.sd.android.dao.AppDbHelper.TEXT_TYPE;

public final class RadioContract {

    /**
     * Concatenation gives "CREATE TABLE radio (_id INTEGER PRIMARY KEY,number INTEGER,name TEXT
     * NOT NULL,…,position INTEGER )". Only name and logo reject NULL, so an insert without either
     * fails. Every other column may be left empty.
     */
    public static final String SQL_CREATE_RADIO_TABLE = "CREATE TABLE "+ RadioEntry.TABLE_NAME +" ("
            + RadioEntry._ID +" INTEGER PRIMARY KEY," +
            RadioEntry.COLUMN_NUMBER + INTEGER_TYPE+ COMMA_SEP+
            RadioEntry.COLUMN_NAME + TEXT_TYPE+ NOT_NULL + COMMA_SEP+
            RadioEntry.COLUMN_LOGO + TEXT_TYPE + NOT_NULL + COMMA_SEP+
            RadioEntry.COLUMN_STREAM_URL + TEXT_TYPE + COMMA_SEP+
            RadioEntry.COLUMN_STATE + INTEGER_TYPE+ COMMA_SEP+
            RadioEntry.COLUMN_FAVORITE + INTEGER_TYPE+ COMMA_SEP+
            RadioEntry.COLUMN_POSITION + INTEGER_TYPE + " )";
    /**
     * IF EXISTS lets onUpgrade run this even on a database that lacks the table.
     */
    public static final String SQL_DELETE_RADIO_TABLE = "DROP TABLE IF EXISTS "+ RadioEntry.TABLE_NAME;

    /**
     * BaseColumns supplies _ID ("_id"), which the create statement uses as the integer primary
     * key.
     */
    public static abstract class RadioEntry implements BaseColumns {
        public static final String TABLE_NAME = "radio";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_LOGO = "logo";
        public static final String COLUMN_STREAM_URL = "streamUrl";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_FAVORITE = "favorite";
        public static final String COLUMN_POSITION = "position";
    }
}
