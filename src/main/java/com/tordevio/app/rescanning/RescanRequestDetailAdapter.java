/*
 * Fills a list row for each RescanDocumentPage, showing a network-loaded thumbnail and the page
 * number. The injected ImageLoader must be set before rows are drawn, because each row's thumbnail
 * fetches through it. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.tordevio.app.rescanning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.Presenter;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.eldanor.mobile.R;

import java.util.List;

import javax.inject.Inject;

public class RescanRequestDetailAdapter extends InjectingArrayAdapter<RescanDocumentPage> {

    @Inject protected ImageLoader mImageLoader;

    protected List<RescanDocumentPage> mPages;

    public RescanRequestDetailAdapter(Context context, List<RescanDocumentPage> pages) {
        super(context, R.layout.list_item_document_detail_page, pages);
        // mPages is the same list given to the superclass, and getView reads rows from it by
        // position.
        mPages = pages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and cached in the holder.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_document_detail_page, null);
            holder = new ViewHolder();
            holder.thumbnail = (NetworkImageView)rowView.findViewById(R.id.image_thumbnail);
            holder.pageNumber = (TextView)rowView.findViewById(R.id.label_page_number);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder)rowView.getTag();
        }

        RescanDocumentPage page = mPages.get(position);
        // NetworkImageView shows this drawable until the thumbnail loads, or when the URL is null.
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        holder.thumbnail.setImageUrl(page.getEnhancedThumbnailUrl(), mImageLoader);
        // The page number is converted to text and passed to Presenter.setOrHide.
        Presenter.setOrHide(holder.pageNumber, page.getPageNumber().toString());

        return rowView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public NetworkImageView thumbnail;
        public TextView pageNumber;
    }
}
