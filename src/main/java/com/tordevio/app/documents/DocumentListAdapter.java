/*
 * Turns each sent document into a list row showing its thumbnail, load number, sent time,
 * recipient, status icon and page count. Row views are inflated once and then recycled, with a
 * ViewHolder kept as the view tag so that rebinding skips child lookups. Thumbnails load through
 * the injected Volley ImageLoader.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.eldanor.mobile.R;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

public class DocumentListAdapter extends InjectingArrayAdapter<SentDocument> {

    @Inject protected ImageLoader mImageLoader;

    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    protected List<SentDocument> mDocuments;

    public DocumentListAdapter(Context context, List<SentDocument> documents) {
        super(context, R.layout.list_item_document, documents);

        mDocuments = documents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A holder is built only for a freshly inflated row; recycled rows already carry one in
        // their tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_document, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = (NetworkImageView)rowView.findViewById(R.id.image_thumbnail);
            viewHolder.sentDate = (TextView)rowView.findViewById(R.id.sent_date);
            viewHolder.loadNumber = (TextView)rowView.findViewById(R.id.load_number);
            viewHolder.recipient = (TextView)rowView.findViewById(R.id.recipient);
            viewHolder.status = (ImageView)rowView.findViewById(R.id.icon_status);
            viewHolder.pageCount = (TextView)rowView.findViewById(R.id.badge_page_count);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder)rowView.getTag();
        SentDocument doc = mDocuments.get(position);

        // The placeholder is set on every bind, so a recycled row shows it while the new thumbnail
        // loads or when the URL is null.
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        holder.thumbnail.setImageUrl(doc.getThumbnailUrl(), mImageLoader);
        holder.loadNumber.setText(doc.getLoadNumber());
        // Uses the default locale; for example, 14:07 on 5 March becomes "3/5 2:07 PM".
        SimpleDateFormat f = new SimpleDateFormat("M/d h:mm a");
        holder.sentDate.setText(f.format(doc.getCreatedAt()));
        // Reset because a recycled row may still have its icon hidden by the no-recipient case
        // below.
        holder.status.setVisibility(View.VISIBLE);

        // A rescan request takes priority, giving the rescan label and error icon; otherwise a
        // sent document shows its last customer and accept icon, and an unsent one shows neither.
        if (doc.getRescanRequestId() == null) {
            if (doc.getLastSentTo() != null) {
                holder.recipient.setText(doc.getLastSentTo().getCustomer().getName());
                holder.status.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_holo_light_custom_action_accept_small));
            } else {
                holder.recipient.setText("");
                holder.status.setVisibility(View.GONE);
            }
        } else {
            holder.recipient.setText(getContext().getResources().getString(R.string.label_rescan_requested));
            holder.status.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_holo_light_custom_error_small));
        }

        holder.pageCount.setText(doc.getNumberOfPages().toString());

        return rowView;
    }


	/**
	 * Caches a row's six child views so each is looked up only once per inflated row.
	 */
	static class ViewHolder {
        public NetworkImageView thumbnail;
        public TextView sentDate;
        public TextView loadNumber;
		public TextView recipient;
		public ImageView status;
        public TextView pageCount;
	}
}
