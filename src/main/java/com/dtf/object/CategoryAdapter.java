/*
 * Shows the channel list's rows. getView reuses or inflates a row from the layout id given at
 * construction, then fills its name text and starts loading its icon image.
 */
package com.dtf.object;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivio.mytv.R;

/** The channel list's rows: each channel's icon, loaded from its URL, and its name. */
public class CategoryAdapter extends ArrayAdapter<Channel> {
	/**
	 * The layout inflated for each new row; it must contain the views with ids name and icon.
	 */
	private final int resource;

	public CategoryAdapter(Context context, int resource, ArrayList<Channel> channels) {
		super(context, resource, channels);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is. A new row is inflated with attachToRoot false, because
		// the ListView adds the returned view itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Channel channel = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(channel.getName());
		// Universal Image Loader fetches the icon URL asynchronously and binds the request to this
		// ImageView, so a reused row shows its new channel's icon.
		ImageLoader.getInstance().displayImage(channel.getIcon(),
				(ImageView) row.findViewById(R.id.icon));
		return row;
	}
}
