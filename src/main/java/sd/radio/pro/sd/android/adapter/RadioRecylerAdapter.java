/*
 * Feeds a RecyclerView of radios that can be dragged to reorder, filtered by name and marked with
 * one selected row. mRadios is the list that is shown and edited, and mOriginalValues is a copy
 * taken at construction that the filter searches. Publishing a filter result replaces mRadios with
 * the matching list. The selection is kept as an index, which onMoveItem and setSelection keep
 * pointing at the same radio, and onBindViewHolder turns it into each row's selected state. Row
 * taps go to the RadioArrayAdapterListener, while favorite taps go straight to RadioHelper.
 */
package sd.radio.pro.sd.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;

public class RadioRecylerAdapter extends RecyclerView.Adapter<RadioRecylerAdapter.RadioViewHolder>
        implements DraggableItemAdapter<RadioRecylerAdapter.RadioViewHolder>, Filterable {

    private List<Radio> mRadios;
    /**
     * Snapshot of the radios taken at construction. Filtering always searches this list, so radios
     * added later through add are not found by a query unless the two lists are the same object.
     */
    private List<Radio> mOriginalValues;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final DisplayImageOptions mDisplayImageOptions;
    private final RadioFilter mFilter;

    private RadioArrayAdapterListener mRadioArrayAdapterListener;
    /**
     * Index into mRadios of the selected row, or -1 when there is none. Because it is an index and
     * not a radio, every reorder must recompute it.
     */
    private int selectedPosition = -1;

    public RadioRecylerAdapter(Context context, List<Radio> radios, RadioArrayAdapterListener radioArrayAdapterListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mRadios = radios;
        mOriginalValues = new ArrayList<>(mRadios);
        mRadioArrayAdapterListener = radioArrayAdapterListener;

        // The loading, empty-URI and failure cases all show the same headphone drawable, and
        // RGB_565 stores two bytes per pixel instead of four.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_headphone_w)
                .showImageForEmptyUri(R.drawable.img_headphone_w)
                .showImageOnFail(R.drawable.img_headphone_w)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mFilter = new RadioFilter();

        // Stable ids come from getItemId, which returns the radio number, so each radio in the
        // list needs a distinct number.
        setHasStableIds(true);
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = mInflater.inflate(R.layout.a_radio_list_item, parent, false);
        return new RadioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        final Radio radio = mRadios.get(position);

        String radioName = radio.getName();
        holder.name.setText(radioName);

        // state 2 marks an unavailable radio
        if (2 == radio.getState()) {
            holder.errorButton.setVisibility(View.VISIBLE);
        } else {
            holder.errorButton.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(radio.getLogo(), holder.logo, mDisplayImageOptions);

        holder.errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, mContext.getString(R.string.app_radio_unavailable), Toast.LENGTH_LONG).show();
            }
        });

        // The icon is set from the radio on every bind, so a recycled holder never keeps the
        // previous radio's favorite icon.
        holder.favoriteButton.setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on : R.drawable.img_btn_favorite_w);
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favorite through RadioHelper, then picks the icon again from
                // radio.isFavorite() so it shows the state the helper left.
                if (radio.isFavorite()) {
                    RadioHelper.instance.removeFromFavorite(mContext, radio);
                } else {
                    RadioHelper.instance.addToFavorite(mContext, radio);
                }

                ((ImageView) v).setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on : R.drawable.img_btn_favorite_w);

            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                mRadioArrayAdapterListener.onRadioClick(radio);
            }
        });

        // Only the row whose position equals selectedPosition is marked selected; with -1 no row
        // is.
        holder.rootView.setSelected(selectedPosition == position);
    }


    @Override
    public long getItemId(int position) {
        return mRadios.get(position).getNumber();
    }

    @Override
    public int getItemCount() {
        return mRadios.size();
    }

    /**
     * Remembers the selected radio before the move, applies the remove-and-insert, then finds that
     * radio again and refreshes its old and new rows. Example: with [A,B,C,D] and C selected at 2,
     * moving 0 to 3 gives [B,C,D,A], so rows 2 and 1 are redrawn and selectedPosition becomes 1.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Radio selectedItem = null;
        if (selectedPosition != -1) {
            selectedItem = mRadios.get(selectedPosition);
        }

        final Radio movedItem = mRadios.remove(fromPosition);
        mRadios.add(toPosition, movedItem);

        notifyItemMoved(fromPosition, toPosition);

        if (selectedItem != null) {
            int newSelectedItemPostion = mRadios.indexOf(selectedItem);

            // The old index is notified before it is overwritten so that row loses its selected
            // state.
            notifyItemChanged(selectedPosition);
            selectedPosition = newSelectedItemPostion;

            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RadioViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RadioViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Nothing to prepare: onMoveItem keeps the list and the selection in step.
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds all rows once the drag ends, whatever its result.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public List<Radio> getData() {
        return mRadios;
    }

    /**
     * Changes mRadios in place with no notify call, so the caller must notify the RecyclerView
     * itself. After an empty filter this also empties mOriginalValues, which is then the same
     * list.
     */
    public void clear() {
        mRadios.clear();
    }

    public void add(Radio radio) {
        mRadios.add(radio);
    }

    /**
     * Notifies the old row, moves the index to the radio's current position, then notifies the new
     * row. A radio not in mRadios gives -1, which leaves no row selected.
     */
    public void setSelection(Radio radio) {
        int newPosition = mRadios.indexOf(radio);

        notifyItemChanged(selectedPosition);
        selectedPosition = newPosition;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class RadioViewHolder extends AbstractDraggableItemViewHolder {

        protected View rootView;
        protected TextView name;
        protected ImageView logo;
        protected ImageButton errorButton;
        protected ImageButton favoriteButton;

        public RadioViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            name = (TextView) itemView.findViewById(R.id.name);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            errorButton = (ImageButton) itemView.findViewById(R.id.error);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite);
        }

    }

    public interface RadioArrayAdapterListener {
        void onRadioClick(Radio radio);
    }

    class RadioFilter extends Filter {

        /**
         * Runs off the main thread. A null or empty query returns mOriginalValues itself; any
         * other query keeps, in snapshot order, the names that contain it as a case-insensitive
         * substring under the default locale. For example, the query "Jazz" becomes "jazz" and
         * keeps a radio named "Smooth JAZZ FM".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            final List<Radio> FilteredArrList = new ArrayList<>();

            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(mRadios);
            }

            /********
             *
             * If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
             * else does the Filtering and returns FilteredArrList(Filtered)
             *
             ********/
            if (constraint == null || constraint.length() == 0) {

                results.count = mOriginalValues.size();
                results.values = mOriginalValues;
            } else {
                final Locale locale = Locale.getDefault();
                constraint = constraint.toString().toLowerCase(locale);
                for (int i = 0; i < mOriginalValues.size(); i++) {
                    final Radio model = mOriginalValues.get(i);
                    final String data = model.getName();

                    if (data.toLowerCase(locale).contains(constraint.toString())) {

                        FilteredArrList.add(model);
                    }
                }
                // set the Filtered result to return
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the result list as mRadios. After an empty query this is mOriginalValues
            // itself, so later moves and edits also change the snapshot.
            mRadios = (ArrayList<Radio>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
