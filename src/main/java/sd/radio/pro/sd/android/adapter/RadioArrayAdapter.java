/*
 * Renders each Radio of an ArrayAdapter list as a row with a name, a logo, an error button and an
 * optional favorite toggle. getView inflates a row only when no recycled view is given, and caches
 * the row's child views in a ViewHolder stored as the view's tag. It then rebinds every field for
 * the item at that position, so recycled rows show no stale data.
 */
package sd.radio.pro.sd.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.utils.BitmapsCache;

public class RadioArrayAdapter extends ArrayAdapter<Radio> {

    /**
     * Layout resource inflated for each new row; getView uses this value rather than the resource
     * argument.
     */
    private int textViewResourceId;

    /**
     * When true, every row hides its favorite button; it is fixed per adapter and is false with
     * the four-argument constructor.
     */
    private boolean hideFavoriteButton;

    public RadioArrayAdapter(Context context, int resource, int textViewResourceId, List<Radio> objects) {
	super(context, resource, textViewResourceId, objects);

	this.textViewResourceId = textViewResourceId;
    }

    public RadioArrayAdapter(Context context, int resource, int textViewResourceId, List<Radio> objects,
	    boolean hideFavoriteButton) {
	super(context, resource, textViewResourceId, objects);

	this.textViewResourceId = textViewResourceId;
	this.hideFavoriteButton = hideFavoriteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

 	final Radio radio = getItem(position);

	ViewHolder viewHolder;
	if (convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    convertView = inflater.inflate(textViewResourceId, null);

	    viewHolder = new ViewHolder();
	    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
	    viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
	    viewHolder.errorButton = (ImageButton) convertView.findViewById(R.id.error);
	    // The error listener is attached once here because it does not depend on which radio the
	    // row shows.
	    viewHolder.errorButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

		    Toast.makeText(getContext(), getContext().getString(R.string.app_radio_unavailable),
			    Toast.LENGTH_LONG).show();
		}

	    });

	    viewHolder.favoriteButton = (ImageButton) convertView.findViewById(R.id.favorite);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (ViewHolder) convertView.getTag();
	}

	viewHolder.name.setText(radio.getName());

	// state 2 marks an unavailable radio
	if (2 == radio.getState()) {
	    viewHolder.errorButton.setVisibility(View.VISIBLE);
	} else {
	    viewHolder.errorButton.setVisibility(View.GONE);
	}

	BitmapsCache.displayImageInView(radio.getLogo(), viewHolder.logo);

	if (hideFavoriteButton) {
	    viewHolder.favoriteButton.setVisibility(View.GONE);
	} else {
	    viewHolder.favoriteButton.setPressed(radio.isFavorite());
	    // The favorite listener is set again on every bind because it captures this position's
	    // radio; otherwise a recycled row would toggle the radio it showed before.
	    viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		    if (radio.isFavorite()) {
			RadioHelper.instance.removeFromFavorite(getContext(), radio);
		    } else {
			RadioHelper.instance.addToFavorite(getContext(), radio);
		    }
		    // The pressed state is read back from the radio after the helper call, so the button
		    // mirrors whatever state the helper left.
		    v.setPressed(radio.isFavorite());
		}
	    });
	}

	return convertView;
    }

    private class ViewHolder {
	public TextView name;
	public ImageView logo;
	public ImageButton errorButton;
	public ImageButton favoriteButton;
    }
}
