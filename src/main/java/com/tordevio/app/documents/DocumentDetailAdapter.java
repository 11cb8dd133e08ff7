/*
 * Binds each sent document page to a list row that shows a network-loaded thumbnail and the page
 * number. The constructor hands the page list to the base adapter and also keeps it, and getView
 * reads pages by position from that kept list. The image loader comes in by field injection, so it
 * has to be set before the first row is bound. Rows are inflated only when there is no recycled
 * view, and their child views are cached in a ViewHolder stored as the row's tag.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.Presenter;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.eldanor.mobile.R;

import java.util.List;

import javax.inject.Inject;

public class DocumentDetailAdapter extends InjectingArrayAdapter<SentDocumentPage> {
    static class ViewHolder {
        public NetworkImageView thumbnail;
        public TextView pageNumber;
    }

    @Inject protected ImageLoader mImageLoader;

    /**
     * Same list object given to the constructor; getView indexes into it directly, so a position
     * past its size throws.
     */
    protected List<SentDocumentPage> mPages;

    public DocumentDetailAdapter(Context context, List<SentDocumentPage> pages) {
        super(context, R.layout.list_item_document_detail_page, pages);
        mPages = pages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A null convertView means there is no recycled row, so inflate one and look up its
        // children once; recycled rows reuse the holder from their tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_document_detail_page, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = (NetworkImageView) rowView.findViewById(R.id.image_thumbnail);
            viewHolder.pageNumber = (TextView) rowView.findViewById(R.id.label_page_number);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        SentDocumentPage page = mPages.get(position);
        // The default image is set before the URL so the placeholder shows while the thumbnail
        // loads or if it cannot be loaded.
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        holder.thumbnail.setImageUrl(page.getEnhancedThumbnailUrl(), mImageLoader);

        // The page number must be non-null here, since toString is called on it directly.
        Presenter.setOrHide(holder.pageNumber, page.getPageNumber().toString());

        return rowView;
    }

}
