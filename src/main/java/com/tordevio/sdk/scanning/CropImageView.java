/*
 * Overlays a crop quadrilateral on the displayed image. onDraw scales the stored bounds to the
 * on-screen image rectangle, shifts them into view coordinates and draws them with white
 * decorations. getActualImageRect finds that rectangle from the bitmap size recorded in
 * setImageBitmap, treating the image as fitted and centred, so a bitmap must be set first.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

public class CropImageView extends ZoomableImageView {
    protected CropBounds cropBounds;
    protected int imageWidth;
    protected int imageHeight;

    protected float backgroundOpacity = 0.5f;
    protected boolean drawBorder = true;
    protected boolean drawCroppedRegion = true;

    public CropImageView(Context context) {
        super(context);
    }
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requests a redraw; the bounds object is kept by reference, so later edits to it show on the
     * next draw.
     */
    public void setCropBounds(CropBounds bounds) {
        cropBounds = bounds;
        invalidate();
    }
    public CropBounds getCropBounds() {
        return cropBounds;
    }

    /**
     * Takes effect on the next redraw, since no invalidate is requested here.
     */
    public void setBackgroundOpacity(float op) {
        backgroundOpacity = op;
    }
    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setDrawBorder(boolean val) {
        drawBorder = val;
    }

    public void setDrawCroppedRegion(boolean val) {
        drawCroppedRegion = val;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(cropBounds != null && drawCroppedRegion) {
            Rect imageRect = getActualImageRect();
            CropBounds absolute = cropBounds
                .convertFromFractionalToAbsolute(imageRect.width(), imageRect.height())
                .alignToRect(imageRect);
            CropBounds.CropBoundsDrawOptions opts = new CropBounds.CropBoundsDrawOptions(getContext(), 0xffffffff);
            opts.backgroundOpacity = backgroundOpacity;
            // One flag switches dots, grid and border together; the dimmed surround is drawn
            // either way.
            opts.drawDots = drawBorder;
            opts.drawGrid = drawBorder;
            opts.drawBorder = drawBorder;
            absolute.drawToCanvas(canvas, opts, imageRect);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Records the pixel size before delegating, because getActualImageRect relies on it.
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        super.setImageBitmap(bm);
    }

    /**
     * Fits the image inside the view, keeping its aspect ratio, and centres it on the other axis.
     * A 1000x500 image in a 400x400 view is relatively wider, so the scale is 0.4. That gives a
     * height of 200, top 100 and bottom 300.
     */
    @Override
    public Rect getActualImageRect() {
        int myWidth = getWidth();
        int myHeight = getHeight();

        Rect rect = new Rect();
        if((float)imageWidth / (float)imageHeight > (float)myWidth / (float)myHeight) {
            // image is wider than view - match widths
            float scaleFactor = (float) myWidth / (float) imageWidth;
            int scaledHeight = (int) (imageHeight*scaleFactor);
            rect.left = 0;
            rect.right = myWidth;
            rect.top = (myHeight / 2) - (scaledHeight / 2);
            rect.bottom = rect.top + scaledHeight;
        } else {
            // view is at least as wide as image - match heights
            float scaleFactor = (float) myHeight / (float) imageHeight;
            int scaledWidth = (int) (imageWidth*scaleFactor);
            rect.top = 0;
            rect.bottom = myHeight;
            rect.left = (myWidth / 2) - (scaledWidth / 2);
            rect.right = rect.left + scaledWidth;
        }
        return rect;
    }
}
