/*
 * Declares saving, deleting and listing recordings, plus clearing their files. Each call takes a
 * Context.
 */
package sd.radio.pro.sd.android.helper;

import android.content.Context;

import java.util.List;

import sd.radio.pro.sd.android.model.Record;

public interface IRecordsHelper {

    void saveRecord(Context context, Record record);

    boolean deleteRecord(Context context, Record record);

    List<Record> loadAllRecords(Context context);

    void purgeFiles(Context context);
}
