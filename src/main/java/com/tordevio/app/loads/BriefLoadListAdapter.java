/*
 * Binds a list of loads to brief rows that show the shipper and consignee as "city, state", the
 * order number and a marker for the current load. getView inflates a row only when no recycled
 * view is passed in, and caches the row's child views in a ViewHolder stored as its tag, so reused
 * rows skip the lookups. getPosition searches the same items by id.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.sdk.loads.Load;
import com.eldanor.mobile.R;

import java.util.List;

public class BriefLoadListAdapter extends ArrayAdapter<Load> {

	public BriefLoadListAdapter(Context context, List<Load> loads) {
		super(context, R.layout.list_item_load_brief, loads);
		mLoads = loads;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item_load_brief, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.shipper = (TextView) rowView
					.findViewById(R.id.short_shipper);
			viewHolder.consignee = (TextView) rowView
					.findViewById(R.id.short_consignee);
			viewHolder.loadNumber = (TextView) rowView
					.findViewById(R.id.label_load_number);
			viewHolder.currentIndicator = rowView
					.findViewById(R.id.current_indicator);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		// The row's data comes from the list passed to the constructor, read by position.
		Load load = mLoads.get(position);

		holder.shipper.setText(load.getShipper().getCity() + ", "
				+ load.getShipper().getState());
		holder.consignee.setText(load.getConsignee().getCity() + ", "
				+ load.getConsignee().getState());
		holder.loadNumber.setText(load.getOrderNumber());
		// INVISIBLE rather than GONE keeps the indicator's space in the layout, so rows stay
		// aligned whether or not the load is current.
		holder.currentIndicator.setVisibility(load.getCurrent() ? View.VISIBLE
				: View.INVISIBLE);

		return rowView;
	}

	/**
	 * Compares the argument with each item's getId, not its order number, and returns the index of
	 * the first match, or -1 when nothing matches. A null argument throws NullPointerException as
	 * soon as there is at least one item.
	 */
	public int getPosition(String loadNumber) {
		int result = -1;

		for (int i = 0; i < getCount(); i++) {
			if (loadNumber.equals(getItem(i).getId())) {
				result = i;

				break;
			}
		}

		return result;
	}

	protected final List<Load> mLoads;

	/**
	 * Holds the views found in an inflated row, so that later binds of the same row skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView shipper;
		public TextView consignee;
		public TextView loadNumber;
		public View currentIndicator;
	}
};
