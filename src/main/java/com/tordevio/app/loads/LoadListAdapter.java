/*
 * fromLoads turns the loads and rescan requests into LoadListItem entries once, counting the
 * requests for each load, and adds a history item at the end when asked. The adapter then serves
 * those items with one view type per ItemType. Load rows reuse their views through a ViewHolder
 * kept in the view's tag, while the history row is a fixed layout with nothing to bind.
 * getPosition finds a load's row by its id.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;
import com.eldanor.mobile.PaymentStatusHelper;
import com.eldanor.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of LoadListFragment: one per load in the given order, then a history row when inactive
 * loads are hidden. A load's row counts the rescan requests whose load number is its order number.
 */
public class LoadListAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final List<LoadListItem> mItems;

    protected LoadListAdapter(Context context, List<LoadListItem> items) {
        mContext = context;
        mItems = items;
    }

    public static LoadListAdapter fromLoads(Context context, List<Load> loads,
            List<RescanRequest> requests, boolean showHistoryLink) {
        List<LoadListItem> items = new ArrayList<LoadListItem>();
        for (Load load : loads) {
            // Scans every request for each load. For example, loads with order numbers 100 and 200
            // and requests for 100, 100 and 300 give counts of 2 and 0.
            long count = 0;
            // With a null request list every count stays zero.
            if (requests != null) {
                for (RescanRequest request : requests) {
                    // A load without an order number always counts zero, even when a request has a
                    // null load number.
                    if (load.getOrderNumber() != null
                            && load.getOrderNumber().equals(request.getLoadNumber())) {
                        count++;
                    }
                }
            }
            items.add(new LoadListItem(load, count));
        }
        if (showHistoryLink) {
            items.add(new LoadListItem(LoadListItem.ItemType.HISTORY_LINK));
        }
        return new LoadListAdapter(context, items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LoadListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't identify a load across rebuilds of the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type per ItemType, and getItemViewType returns the ordinal, which lies in 0 to
        // count-1. The ListView therefore hands back only a convertView that was inflated for the
        // same kind of row.
        return LoadListItem.ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType().ordinal();
    }

    /**
     * The row of the load with this id, or ListView.INVALID_POSITION.
     */
    public int getPosition(String loadId) {
        for (int i = 0; i < mItems.size(); i++) {
            LoadListItem item = mItems.get(i);
            // Only LOAD items are compared, so the history row never matches, and a null loadId
            // matches nothing.
            if (item.getItemType() == LoadListItem.ItemType.LOAD
                    && item.getLoad().getId().equals(loadId)) {
                return i;
            }
        }
        return ListView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoadListItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (item.getItemType() == LoadListItem.ItemType.HISTORY_LINK) {
            // A recycled view can be reused as it is, because its view type guarantees it is a
            // history row.
            return convertView != null ? convertView
                    : inflater.inflate(R.layout.list_item_load_history, parent, false);
        }

        View rowView = convertView;
        // The holder is created only on inflation; a recycled row already carries one in its tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_load, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.shipper = (TextView) rowView.findViewById(R.id.short_shipper);
            viewHolder.consignee = (TextView) rowView.findViewById(R.id.short_consignee);
            viewHolder.loadNumber = (TextView) rowView.findViewById(R.id.label_load_number);
            viewHolder.status = (TextView) rowView.findViewById(R.id.status);
            viewHolder.rescans = (TextView) rowView.findViewById(R.id.label_rescan_requests);
            viewHolder.currentIndicator = rowView.findViewById(R.id.current_indicator);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        Load load = item.getLoad();

        holder.shipper.setText(load.getShipper().getCityState());
        holder.consignee.setText(load.getConsignee().getCityState());
        holder.loadNumber.setText(mContext.getString(R.string.format_order_number,
                load.getDisplayIdentifier()));
        // Falls back to the raw load status when the load has no label.
        holder.status.setText(load.getLoadStatusLabel() != null ? load.getLoadStatusLabel()
                : load.getLoadStatus());
        // A null icon also clears an icon left over from a recycled row.
        Drawable icon = load.getPaymentStatus() != null
                ? PaymentStatusHelper.getIcon(mContext, load.getPaymentStatus()) : null;
        holder.status.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        // Both branches set the visibility, so a recycled row never keeps an earlier load's rescan
        // count.
        if (item.getRescanRequests() > 0) {
            holder.rescans.setText(mContext.getString(R.string.action_rescan, item.getRescanRequests()));
            holder.rescans.setVisibility(View.VISIBLE);
        } else {
            holder.rescans.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the indicator's space, so rows line up whether or not the load is
        // current.
        holder.currentIndicator.setVisibility(load.getCurrent() ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }

    /**
     * Caches the row's child views so that binding a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView shipper;
        public TextView consignee;
        public TextView loadNumber;
        public TextView status;
        public TextView rescans;
        public View currentIndicator;
    }
}
