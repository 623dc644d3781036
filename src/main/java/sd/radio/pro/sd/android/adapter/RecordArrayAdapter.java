/*
 * Binds each saved Record to a list row showing its name, its formatted start time and the logo of
 * its radio. Rows are inflated from the third constructor argument rather than the second. Each
 * new row keeps its looked-up views in a ViewHolder stored as the row's tag, so recycled rows skip
 * the lookups.
 */
package sd.radio.pro.sd.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.model.Record;
import sd.radio.pro.sd.android.utils.BitmapsCache;
import sd.radio.pro.sd.android.utils.IConstants;

/**
 * Adapter for the list of saved records. Each row shows the record's name, its start time and the
 * logo of the radio it was recorded from.
 */
public class RecordArrayAdapter extends ArrayAdapter<Record> {

    /**
     * Layout each new row is inflated from; getView uses it instead of the resource given to the
     * superclass.
     */
    private int textViewResourceId;

    public RecordArrayAdapter(Context context, int resource, int textViewResourceId, List<Record> records) {
        super(context, resource, textViewResourceId, records);

        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Record record = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(textViewResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(record.getName());
        viewHolder.startTime.setText(IConstants.DISPLAY_DATE_FORMATTER.format(record.getStartTime()));
        // Each record must carry its radio here, since its logo is read without a null check.
        BitmapsCache.displayImageInView(record.getRadio().getLogo(), viewHolder.logo);

        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView startTime;
        public ImageView logo;
    }
}
