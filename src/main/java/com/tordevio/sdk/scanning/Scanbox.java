package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Overlay view that, when enabled, dims everything outside a fixed-ratio crop box and outlines the
 * box.
 */
public class Scanbox extends View {
    protected boolean showsCropGuide;
    protected int mGridColor;

    public Scanbox(Context context) {
        super(context);
    }

    public Scanbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public Scanbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    //@formatter:off
	private void initAttrs( AttributeSet attrs ) {
		// Only the attribute-set constructors reach this, so with the single-argument constructor
		// mGridColor stays 0.
		if(attrs != null) {
			this.mGridColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "gridColor", 0xFFFFFF);
			
		}
	}
	//@formatter:on

    @Override
    public void onDraw(Canvas canvas) {
        if(this.showsCropGuide) {
            // We derive our crop rectangle from our actual window view rectangle.

            int windowWidth = getWidth();
            int windowHeight = getHeight();

            // Letter portrait ratio (11 / 8.5).
            double windowRatio = (double) windowWidth / windowHeight;
            // Ratio of viewport width to viewport height.
            final double PORTRAIT_LETTER_RATIO = 1.294;
            int viewportHeight;
            int viewportWidth;
            // Heuristic here to make sure we always show in at least 90% of the dimension.
            // Note this is not agnostic to which dimension is larger!
            if(windowRatio > PORTRAIT_LETTER_RATIO) {
                // Keep the height at 90%, then calculate the width to get required ratio.
                viewportHeight = (int) (windowHeight * 0.9);
                // Example for a 1500x1000 view: the ratio is 1.5, so the height is 900, the width
                // is (int)(900 * 1.294) = 1164, and the margins are 168 horizontally and 50
                // vertically.
                viewportWidth = (int) (viewportHeight * PORTRAIT_LETTER_RATIO);
            } else {
                // Keep the width at 90%, then calculate the height to get required ratio.
                viewportWidth = (int) (windowWidth * 0.9);
                viewportHeight = (int) (viewportWidth / PORTRAIT_LETTER_RATIO);
            }
            // Margins centre the viewport, and integer division drops an odd leftover pixel.
            int viewportHorzMarginPx = (windowWidth - viewportWidth) / 2;
            int viewportVertMarginPx = (windowHeight - viewportHeight) / 2;

            // Add a small inner-inset on the left edge.
            // The coordinates are clockwise rotation from NW.
            // 0-1:  NW
            // 2-3:  NE
            // 4-5:  SE
            // 6-7:  SW
            int[] points = new int[] { viewportHorzMarginPx, viewportVertMarginPx + (int) (windowHeight * 0.04),
                    windowWidth - viewportHorzMarginPx, viewportVertMarginPx,
                    windowWidth - viewportHorzMarginPx, windowHeight - viewportVertMarginPx,
                    viewportHorzMarginPx, windowHeight - viewportVertMarginPx - (int) (windowHeight * 0.04) };

            Log.d("DriveAxle Scanbox", "Drawing scanbox points: "
                    + points[0] + ", " + points[1] + "  "
                    + points[2] + ", " + points[3] + "  "
                    + points[4] + ", " + points[5] + "  "
                    + points[6] + ", " + points[7]
            );

            // The points must stay in the clockwise-from-NW order above. The NW and SW corners are
            // moved in by 4% of the window height, so a 1000px view makes the left edge 80px
            // shorter than the right.
            CropBounds cb = CropBounds.fromIntArray(points, windowWidth, windowHeight);
            // Reuse CropBounds' drawing code for the cutout graphics.
            CropBounds.CropBoundsDrawOptions opts = new CropBounds.CropBoundsDrawOptions(this.getContext(), this.mGridColor)
                    // No decorations, we just want the cutout area.
                    .withoutDecoration()
                    .withBorder(5, Color.rgb(150, 150, 150))
                // Dark background around the cutout.
                    .withBackground(Color.BLACK, 0.9);

            // Make the template box correctly sized for this view's canvas absolute dimensions.
            cb.convertFromFractionalToAbsolute(canvas.getWidth(), canvas.getHeight()).drawToCanvas(canvas, opts);
        }
    }

    /**
     * invalidate() schedules onDraw again so the new flag takes effect on the next frame.
     */
    public void setShowsCropGuide(boolean shows) {
        this.showsCropGuide = shows;
        this.invalidate();
    }
}
