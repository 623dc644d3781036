package sd.radio.pro.sd.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sd.radio.pro.sd.android.dao.RecordContract.RecordEntry;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.model.Record;

/**
 * Keeps records in AppDbHelper's database (the same connection as RadioHelper). Start and end
 * times are stored as text holding epoch milliseconds, and radio_id holds the radio's number.
 */
public class RecordHelper implements IRecordsHelper {

    private static final String TAG = "== RecordHelper ->";

    public static final RecordHelper instance = new RecordHelper();

    private static final String WHERE_ID = RecordEntry._ID + " = ?";

    private RecordHelper() {
    }

    /**
     * On success the new row id is set on the record. A record without name, times, file path or
     * radio breaks the table's NOT NULL constraints and is not stored (the failure is logged).
     */
    @Override
    public void saveRecord(Context context, Record record) {
        ContentValues values = new ContentValues();
        values.put(RecordEntry.COLUMN_NAME_NAME, record.getName());
        values.put(RecordEntry.COLUMN_NAME_START_TIME, dateToText(record.getStartTime()));
        values.put(RecordEntry.COLUMN_NAME_END_TIME, dateToText(record.getEndTime()));
        values.put(RecordEntry.COLUMN_NAME_FILE_PATH, record.getFilePath());
        values.put(RecordEntry.COLUMN_NAME_RADIO_ID, record.getRadio() != null ? String.valueOf(record.getRadio().getNumber()) : null);

        long rowId = RadioHelper.getDatabase(context).insert(RecordEntry.TABLE_NAME, null, values);
        if (rowId != -1) {
            record.setId(rowId);
        } else {
            Log.e(TAG, "=== saveRecord() => record not stored: " + record.getFilePath());
        }
    }

    /**
     * The file goes first: if it exists and cannot be deleted, the row is kept and false is
     * returned. Returns true when the row was removed. A record that was never stored (id 0) is
     * matched by its file path.
     */
    @Override
    public boolean deleteRecord(Context context, Record record) {
        boolean deleted = false;

        if (record != null) {
            File file = record.getFilePath() != null ? new File(record.getFilePath()) : null;

            if (file != null && file.exists() && !file.delete()) {
                Log.w(TAG, "=== deleteRecord() => cannot delete file " + file.getAbsolutePath());
            } else {
                SQLiteDatabase db = RadioHelper.getDatabase(context);
                int count;
                if (record.getId() > 0) {
                    count = db.delete(RecordEntry.TABLE_NAME, WHERE_ID, new String[]{String.valueOf(record.getId())});
                } else {
                    count = db.delete(RecordEntry.TABLE_NAME, RecordEntry.COLUMN_NAME_FILE_PATH + " = ?",
                            new String[]{String.valueOf(record.getFilePath())});
                }
                deleted = count > 0;
            }
        }

        return deleted;
    }

    /**
     * Newest first. Returns a new ArrayList, which RecordsActivity clears and refills. Each record
     * gets the stored radio with its number; if that radio is gone, a Radio holding only the
     * number (no name, no logo) stands in, so getRadio() is never null.
     */
    @Override
    public List<Record> loadAllRecords(Context context) {
        List<Record> records = new ArrayList<>();

        Map<Integer, Radio> radiosByNumber = new HashMap<>();
        for (Radio radio : RadioHelper.instance.loadAllRadiosFromDb(context)) {
            radiosByNumber.put(radio.getNumber(), radio);
        }

        Cursor cursor = RadioHelper.getDatabase(context).query(RecordEntry.TABLE_NAME, null, null, null, null, null,
                "CAST(" + RecordEntry.COLUMN_NAME_START_TIME + " AS INTEGER) DESC, " + RecordEntry._ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                Record record = new Record();
                record.setId(cursor.getLong(cursor.getColumnIndexOrThrow(RecordEntry._ID)));
                record.setName(cursor.getString(cursor.getColumnIndexOrThrow(RecordEntry.COLUMN_NAME_NAME)));
                record.setStartTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(RecordEntry.COLUMN_NAME_START_TIME))));
                record.setEndTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(RecordEntry.COLUMN_NAME_END_TIME))));
                record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(RecordEntry.COLUMN_NAME_FILE_PATH)));

                int radioNumber = cursor.getInt(cursor.getColumnIndexOrThrow(RecordEntry.COLUMN_NAME_RADIO_ID));
                Radio radio = radiosByNumber.get(radioNumber);
                if (radio == null) {
                    radio = new Radio();
                    radio.setNumber(radioNumber);
                }
                record.setRadio(radio);

                records.add(record);
            }
        } finally {
            cursor.close();
        }

        return records;
    }

    /**
     * Deletes the rows whose file path points to no existing file.
     */
    @Override
    public void purgeFiles(Context context) {
        SQLiteDatabase db = RadioHelper.getDatabase(context);

        List<Long> deadIds = new ArrayList<>();
        Cursor cursor = db.query(RecordEntry.TABLE_NAME,
                new String[]{RecordEntry._ID, RecordEntry.COLUMN_NAME_FILE_PATH}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(1);
                if (!new File(filePath).exists()) {
                    deadIds.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }

        if (deadIds.isEmpty())
            return;

        db.beginTransaction();
        try {
            for (Long id : deadIds) {
                db.delete(RecordEntry.TABLE_NAME, WHERE_ID, new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.i(TAG, "=== purgeFiles() => " + deadIds.size() + " records without file removed");
    }

    private static String dateToText(Date date) {
        return date != null ? String.valueOf(date.getTime()) : null;
    }
}
