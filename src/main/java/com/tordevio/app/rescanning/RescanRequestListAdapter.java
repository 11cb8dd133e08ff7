/*
 * Builds rows for the rescan request list, each showing a thumbnail, load number, request time and
 * page-count badge. The thumbnail is loaded by URL through the injected ImageLoader, so injection
 * must finish before the first getView call. Row views are recycled, and a ViewHolder stored as
 * the row's tag caches the child lookups.
 */
package com.tordevio.app.rescanning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.eldanor.mobile.R;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

public class RescanRequestListAdapter extends InjectingArrayAdapter<RescanRequest> {
  @Inject protected ImageLoader mImageLoader;
  protected List<RescanRequest> mRequests;

  public RescanRequestListAdapter(Context context, List<RescanRequest> reqs) {
    super(context, R.layout.list_item_rescan_request, reqs);
    // Rows are read from this same list, so positions follow the list passed in.
    mRequests = reqs;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // Child views are only looked up when a row is first inflated. Recycled rows reuse the holder
    // from their tag.
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_item_rescan_request, null);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.thumbnail = (NetworkImageView) rowView.findViewById(R.id.image_thumbnail);
      viewHolder.requestedDate = (TextView) rowView.findViewById(R.id.requested_at);
      viewHolder.loadNumber = (TextView) rowView.findViewById(R.id.load_number);
      viewHolder.recipient = (TextView) rowView.findViewById(R.id.recipient);
      viewHolder.status = (ImageView) rowView.findViewById(R.id.icon_status);
      viewHolder.pageCount = (TextView) rowView.findViewById(R.id.badge_page_count);
      rowView.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder) rowView.getTag();
    RescanRequest req = mRequests.get(position);
    // The default drawable is set before each load, so a recycled row shows the document icon
    // instead of the previous request's thumbnail until the new image arrives.
    holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
    holder.thumbnail.setImageUrl(req.getThumbnailUrl(), mImageLoader);
    holder.loadNumber.setText(req.getLoadNumber());
    // The pattern is month/day and 12-hour time, for example 3/7 2:05 PM, matching the detail
    // screen.
    SimpleDateFormat sdf = new SimpleDateFormat("M/d h:mm a");
    holder.requestedDate.setText(sdf.format(req.getCreatedAt()));
    // The badge shows the number of document pages, for example "3" for three pages.
    holder.pageCount.setText(String.valueOf(req.getDocumentPages().size()));
    return rowView;
  }

  /**
   * Caches each row's child views after inflation so that binding a recycled row needs no
   * findViewById calls.
   */
  static class ViewHolder {
    public NetworkImageView thumbnail;
    public TextView loadNumber;
    public TextView requestedDate;
    public TextView recipient;
    public ImageView status;
    public TextView pageCount;
  }
}
