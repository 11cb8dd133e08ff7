package com.tordevio.app.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * A basic picasso transformation that can scale an overlay image to be drawn to the center.
 */
public class CenterOverlayTransformation implements Transformation {

    /**
     * Drawable resource id of the overlay; it also feeds the cache key.
     */
    protected int mOverlayDrawable;
	protected Context mContext;

    public CenterOverlayTransformation(final int overlayDrawableId, Context context) {
        this.mOverlayDrawable = overlayDrawableId;
        this.mContext = context;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Bitmap result = null;
        try {
        	// load the overlay at the same height/width of the source
        	Bitmap overlay = Picasso.with(mContext).load(mOverlayDrawable).resize(source.getWidth(), source.getHeight()).centerInside().get();
            // Canvas needs a mutable bitmap, so the source is copied. The source is then recycled
            // because a different bitmap is returned.
            Bitmap output = result = source.copy(Bitmap.Config.ARGB_8888, true);
            source.recycle();
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // the overlay is centered on the canvas
            int x = (canvas.getWidth() /2) - (overlay.getWidth()/2);
            int y = (canvas.getHeight() /2) - (overlay.getHeight()/2);

            canvas.drawBitmap(overlay, x, y, paint);
        } 
        catch (Exception ex) {
            Log.e("Picasso", "Error overlaying image", ex);
            if (!source.isRecycled()) {
                result = source;
            }
        }
        return result;
    }

    @Override
    public String key() {
        // The key differs per overlay, so cached results for different overlays don't collide.
        return "OVERLAY-"+mOverlayDrawable;
    }
}
