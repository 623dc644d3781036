/*
 * Holds the record table's name, its column names and the SQL that creates and drops it. Each
 * record row points to a radio row through radio_id, which is declared as a foreign key on the
 * radio table's number column.
 */
package sd.radio.pro.sd.android.dao;

import android.provider.BaseColumns;

import static sd.radio.pro.sd.android.dao.AppDbHelper.COMMA_SEP;
import static sd.radio.pro.sd.android.dao.AppDbHelper.INTEGER_TYPE;
import static sd.radio.pro.sd.android.dao.AppDbHelper.NOT_NULL;
import static sd.radio.pro.sd.android.dao.AppDbHelper.TEXT_TYPE;

public final class RecordContract {

    /**
     * Every column except _ID and id is NOT NULL. The trailing constraint makes record.radio_id
     * refer to radio.number. SQLite checks that link only on connections where foreign-key
     * enforcement is switched on.
     */
    public static final String SQL_CREATE_RECORD_TABLE = "CREATE TABLE "+ RecordEntry.TABLE_NAME +" ("
            + RecordEntry._ID +" INTEGER PRIMARY KEY," +
            RecordEntry.COLUMN_NAME_ID + INTEGER_TYPE+ COMMA_SEP+
            RecordEntry.COLUMN_NAME_NAME + TEXT_TYPE+ NOT_NULL + COMMA_SEP+
            RecordEntry.COLUMN_NAME_START_TIME + TEXT_TYPE+ NOT_NULL + COMMA_SEP+
            RecordEntry.COLUMN_NAME_END_TIME + TEXT_TYPE + NOT_NULL + COMMA_SEP+
            RecordEntry.COLUMN_NAME_FILE_PATH + TEXT_TYPE + NOT_NULL + COMMA_SEP+
            RecordEntry.COLUMN_NAME_RADIO_ID + TEXT_TYPE + NOT_NULL + COMMA_SEP+
            " FOREIGN KEY(" + RecordEntry.COLUMN_NAME_RADIO_ID +
            ") REFERENCES " + RadioContract.RadioEntry.TABLE_NAME + "(" + RadioContract.RadioEntry.COLUMN_NUMBER+ ")" + " )";
    /**
     * AppDbHelper runs this before dropping the radio table, which this table references.
     */
    public static final String SQL_DELETE_RECORD_TABLE = "DROP TABLE IF EXISTS "+ RecordEntry.TABLE_NAME;

    /**
     * _ID ("_id") comes from BaseColumns and is the row's primary key. The id column is a separate
     * plain integer.
     */
    public static abstract class RecordEntry implements BaseColumns {
        public static final String TABLE_NAME = "record";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_START_TIME = "startTime";
        public static final String COLUMN_NAME_END_TIME = "endTime";
        public static final String COLUMN_NAME_FILE_PATH = "filePath";
        public static final String COLUMN_NAME_RADIO_ID = "radio_id";
    }

}
