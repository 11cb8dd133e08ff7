package com.eldanor.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p/>
 * It Shows a driver's mileage progress on a bar together with two pace markers.
 */
public class MileageProgressBar extends View {

    // These are meant to be constant Dimens, but are protected so they can be changed
    // dynamically, if necessary.
    protected static int BAR_HEIGHT = 8;
    /**
     * These are static, so a change affects every instance, and only from the next measure and
     * size change. The values are used directly as pixels.
     */
    protected static int VERTICAL_SPACING = 8;
    protected static int TRIANGLE_HEIGHT = 8;

    // These represent the % positions from 0% to 100% of the bar position of
    // the driver's progress or pace as a double between 0 and 1.
    protected double mActualProgress = 0;
    /**
     * The setters clamp these to 0..1. At 0 the fill, or that marker's label and triangle, is
     * neither laid out nor drawn.
     */
    protected double mPaceOnePercent = 0;
    protected double mPaceTwoPercent = 0;

    // These will be used to color the bar
    protected int mUnderPaceColor = Color.YELLOW;
    protected int mOverPaceColor = Color.GREEN;
    protected int mBackgroundColor = Color.LTGRAY;
    protected int mMarkerColor = Color.GRAY;
    protected int mTextColor = Color.GRAY;

    // Default text label values for each mark on the bar.
    protected String mPerformanceText = "My Performance";
    protected String mPaceOneText = "Pace I";
    protected String mPaceTwoText = "Pace II";

    // A triangle pointing up or down for each of the three positions, so they can be colored later
    protected Path mPerformanceTriangle;
    protected Path mPaceOneTriangle;
    protected Path mPaceTwoTriangle;

    // Coordinates of each of the three labels so they can be calculated on size change and drawn in draw.
    protected Point mPerformanceLabelCoord;
    protected Point mPaceOneLabelCoord;
    protected Point mPaceTwoLabelCoord;

    // These represent the drawable position of the background and the fraction
    // of the background that represent the driver's actual progress
    protected Rect mBackgroundRect;
    protected Rect mFillRect;   // Cut this down to the % of the driver's Mileage progress

    // These Paintbrushes will be used to fill in the ProgressBar Rect's.
    protected Paint mTrianglePaint;
    protected Paint mBackgroundPaint;
    protected Paint mUnderPacePaint;
    protected Paint mOverPacePaint;
    protected Paint mMarkerPaint;
    protected Paint mTextPaint;


    /**
     * @param context The Android Context the view runs in.
     */
    public MileageProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public MileageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MileageProgressBar(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Does the setup for the view; this includes inflating the attributes.
     *
     * @param attrs    AttributeSet passed on from whatever constructor was called.
     * @param defStyle Style passed on from whatever constructor was called.
     */
    private void init(AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MileageProgressBar, defStyle, 0);

        // Who will paint the drivers actual progress?
        mUnderPaceColor = a.getColor(1, mUnderPaceColor);
        // An attribute that is absent leaves the field default declared above.
        mOverPaceColor = a.getColor(0, mOverPaceColor);
        mBackgroundColor = a.getColor(2, mBackgroundColor);

        mMarkerColor = a.getColor(3, mMarkerColor);

        // Must come after every read from the array.
        a.recycle();

        // Set up a default Paint object for the background color
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        // Set up a default Paint object for the actual progress color
        mUnderPacePaint = new Paint();
        mUnderPacePaint.setColor(mUnderPaceColor);
        mUnderPacePaint.setStyle(Paint.Style.FILL);

        // Set up a default Paint object for the actual progress color
        mOverPacePaint = new Paint();
        mOverPacePaint.setColor(mOverPaceColor);
        mOverPacePaint.setStyle(Paint.Style.FILL);

        // Set up a default Paint object for the marker color
        mMarkerPaint = new Paint();
        mMarkerPaint.setColor(mMarkerColor);
        mMarkerPaint.setStyle(Paint.Style.FILL);

        // Set up a default Paint object for the marker label text
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        // STROKE draws the label text as outlines rather than filled glyphs.
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.mileage_progress_bar_text_size));

        // Set up the paint for the markers
        mTrianglePaint = new Paint();
        // Triangles use the text color, not mMarkerColor.
        mTrianglePaint.setColor(mTextColor);
        mTrianglePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Size this view based on the amount of vertical spacing and text height
     *
     * @param widthMeasureSpec  Android info
     * @param heightMeasureSpec Android info
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredHeight = 0;

        // Figure out how tall to make this thing. Start with the static measurements
        int textHeight = (int)(mTextPaint.getTextSize());
        // The height reserves six spacings, two triangles, one bar and three text rows. With 20 px
        // text that is 48 + 16 + 8 + 60 = 132 px plus vertical padding. The third text row leaves
        // room for pace two when it drops below pace one.
        desiredHeight += VERTICAL_SPACING;          // Spacing above the performance label text
        desiredHeight += textHeight;                // The performance label height
        desiredHeight += TRIANGLE_HEIGHT;           // The height of the performance triangle
        desiredHeight += VERTICAL_SPACING;          // Spacing between the triangle and the bar
        desiredHeight += BAR_HEIGHT;                // The height of the progress bar
        desiredHeight += VERTICAL_SPACING;          // Spacing between the bar and the pace triangle
        desiredHeight += TRIANGLE_HEIGHT;           // The height of the pace triangle
        desiredHeight += VERTICAL_SPACING;          // Spacing between the pace triangle and label
        desiredHeight += textHeight;                // The first pace label height
        desiredHeight += VERTICAL_SPACING;          // The second pace label might be below the first
        desiredHeight += textHeight;                // The second pace label height
        desiredHeight += VERTICAL_SPACING;

        // Account for the paddings
        desiredHeight += getPaddingTop();
        desiredHeight += getPaddingBottom();

        // Our width is always the available width.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Now to honor the suggestions tendered by Android for how tall we should be.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The width mode is never consulted, so even UNSPECIFIED takes the spec size, which may be
        // 0.
        int measuredWidth = desiredWidth;
        int measuredHeight;

        // Measure the height
        if (heightMode == MeasureSpec.EXACTLY) {

            // Must be this size
            measuredHeight = heightSize;

        } else if (heightMode == MeasureSpec.AT_MOST) {

            // Can't be bigger than...
            measuredHeight = Math.min(desiredHeight, heightSize);

        } else {

            // Be whatever we want
            measuredHeight = desiredHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Take padding into account
        w = w - getPaddingLeft() - getPaddingRight();
        // From here on, w and h are the content size; h is not used below.
        h = h - getPaddingTop() - getPaddingBottom();

        // Start by figuring out how big the performance label is.
        Rect performanceLabelRect = new Rect();
        mTextPaint.getTextBounds(mPerformanceText, 0, mPerformanceText.length(), performanceLabelRect);

        // Place the bar's center below the performance label and its triangle.
        int verticalPosition = BAR_HEIGHT / 2 + (int) mTextPaint.getTextSize() + (2 * VERTICAL_SPACING) + TRIANGLE_HEIGHT;

        // The background bar in the gray color, which the progress fill covers later.
        mBackgroundRect = new Rect();
        mBackgroundRect.left = 0 + getPaddingLeft();
        mBackgroundRect.right = w + getPaddingLeft();
        // With 20 px text, verticalPosition is 4 + 20 + 16 + 8 = 48. The bar spans
        // verticalPosition ± BAR_HEIGHT, twice BAR_HEIGHT tall: top 40 and bottom 56, plus top
        // padding.
        mBackgroundRect.top = verticalPosition - BAR_HEIGHT + getPaddingTop();
        mBackgroundRect.bottom = mBackgroundRect.top + 2 * BAR_HEIGHT;

        // Chop off part of the progress bar to show their progress
        // Start with the current progress.  It must have been set already.
        if (mActualProgress > 0) {
            // The cast truncates toward the left. At 0.25 of a 400 px bar, the edge is at left +
            // 100.
            int actualProgressX = mBackgroundRect.left + (int)(mActualProgress * mBackgroundRect.width());

            // Cover part of the background progress bar so it can be colored
            mFillRect = new Rect();
            mFillRect.left = mBackgroundRect.left;
            mFillRect.top = mBackgroundRect.top;
            mFillRect.bottom = mBackgroundRect.bottom;
            mFillRect.right = actualProgressX;

            mPerformanceLabelCoord = new Point();
            mPerformanceLabelCoord.x = actualProgressX - performanceLabelRect.width() / 2;
            // This y is the text baseline, two spacings plus a triangle above the bar top. With
            // the top at 40, the baseline is 16.
            mPerformanceLabelCoord.y = mBackgroundRect.top - 2 * VERTICAL_SPACING - TRIANGLE_HEIGHT;
            boundTextX(mPerformanceLabelCoord, performanceLabelRect, getPaddingLeft(), getPaddingLeft() + w);

            // Add a downward pointing triangle above the bar
            mPerformanceTriangle = getTrianglePath(actualProgressX, mBackgroundRect.top - VERTICAL_SPACING, 10, true);
        }

        // Now calculate the pace labels' positions based on the text.
        Rect paceOneRect = new Rect();
        Rect paceTwoRect = new Rect();

        // Place the pace labels below the bar, adjusting based on the height of the text.
        if (mPaceOnePercent > 0) {
            int paceOneLabelX = mBackgroundRect.left + (int)(mPaceOnePercent * mBackgroundRect.width());
            mTextPaint.getTextBounds(mPaceOneText, 0, mPaceOneText.length(), paceOneRect);
            mPaceOneLabelCoord = new Point();
            mPaceOneLabelCoord.x = paceOneLabelX - paceOneRect.width() / 2;
            // Adding the text height means the label's top, not its baseline, sits two spacings
            // and a triangle below the bar.
            mPaceOneLabelCoord.y = mBackgroundRect.bottom + 2 * VERTICAL_SPACING + TRIANGLE_HEIGHT + paceOneRect.height();
            boundTextX(mPaceOneLabelCoord, paceOneRect, getPaddingLeft(), getPaddingLeft() + w);

            // Add the pace triangle below the Bar.
            mPaceOneTriangle = getTrianglePath(paceOneLabelX, mBackgroundRect.bottom + VERTICAL_SPACING, 10, false);
        }

        // Do the Pace Two as a duplicate of the Pace One label. 
        if (mPaceTwoPercent > 0) {
            int paceTwoLabelX = mBackgroundRect.left + (int)(mPaceTwoPercent * mBackgroundRect.width());
            mTextPaint.getTextBounds(mPaceTwoText, 0, mPaceTwoText.length(), paceTwoRect);
            mPaceTwoLabelCoord = new Point();
            mPaceTwoLabelCoord.x = paceTwoLabelX - paceTwoRect.width() / 2;
            mPaceTwoLabelCoord.y = mBackgroundRect.bottom + 2 * VERTICAL_SPACING + TRIANGLE_HEIGHT + paceTwoRect.height();
            boundTextX(mPaceTwoLabelCoord, paceTwoRect, getPaddingLeft(), getPaddingLeft() + w);

            // Add the pace triangle below the Bar.
            mPaceTwoTriangle = getTrianglePath(paceTwoLabelX, mBackgroundRect.bottom + VERTICAL_SPACING, 10, false);
        }

        // Offset the second pace label down if it overlaps the first.
        if (mPaceOnePercent > 0 && mPaceTwoPercent > 0 && mPaceOneLabelCoord.x + paceOneRect.width() > mPaceTwoLabelCoord.x) {
            // Only pace one's right edge is compared. A pace two label that starts left of that
            // edge, whether it overlaps or not, drops by one text size plus a spacing.
            mPaceTwoLabelCoord.y += mTextPaint.getTextSize() + VERTICAL_SPACING;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Make sure the background is at the back.
        canvas.drawRect(mBackgroundRect, mBackgroundPaint);

        // Draw the driver's actual progress.
        if (mActualProgress > 0) {
            // Reaching either pace marker is enough for the over-pace color, and a pace still at 0
            // always counts as reached.
            if (mActualProgress >= mPaceOnePercent || mActualProgress >= mPaceTwoPercent) {
                canvas.drawRect(mFillRect, mOverPacePaint);
            } else {
                canvas.drawRect(mFillRect, mUnderPacePaint);
            }

            // Add the performance label data to the view
            canvas.drawText(mPerformanceText,
                    mPerformanceLabelCoord.x, mPerformanceLabelCoord.y, mTextPaint);

            canvas.drawPath(mPerformanceTriangle, mTrianglePaint);
        }

        // Draw the pace labels and texts
        if (mPaceOnePercent > 0) {
            canvas.drawText(mPaceOneText,
                    mPaceOneLabelCoord.x, mPaceOneLabelCoord.y, mTextPaint);
            canvas.drawPath(mPaceOneTriangle, mTrianglePaint);
        }

        if (mPaceTwoPercent > 0) {
            canvas.drawText(mPaceTwoText,
                    mPaceTwoLabelCoord.x, mPaceTwoLabelCoord.y, mTextPaint);
            canvas.drawPath(mPaceTwoTriangle, mTrianglePaint);
        }
    }

    /**
     * Find out the current { Drivers.Progress.Percentage }
     *
     * @return { Drivers.Progress.Percentage }
     */
    public double getActualProgress() {
        return mActualProgress;
    }

    /**
     * Set the { Drivers.Progress.Percentage }
     *
     * @param actualProgress { Drivers.Progress.Percentage } between 0 and 1
     */
    public void setActualProgress(double actualProgress) {
        // Out-of-range values are clamped, for example 1.3 becomes 1 and -0.2 becomes 0.
        this.mActualProgress = clampPercent(actualProgress);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * Find out the current { Drivers.Pace.Percentage One }
     *
     * @return { Drivers.Pace.Percentage One } between 0 and 1
     */
    public double getPaceOnePercent() {
        return mPaceOnePercent;
    }

    /**
     * Set the { Drivers.Pace.Percentage One }
     *
     * @param paceOnePercent { Drivers.Pace.Percentage One } between 0 and 1
     */
    public void setPaceOnePercent(double paceOnePercent) {
        this.mPaceOnePercent = clampPercent(paceOnePercent);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * Find out the current { Drivers.Pace.Percentage Two }
     *
     * @return { Drivers.Pace.Percentage Two } between 0 and 1
     */
    public double getPaceTwoPercent() {
        return mPaceTwoPercent;
    }

    /**
     * Set the { Drivers.Pace.Percentage Two }
     *
     * @param paceTwoPercent { Drivers.Pace.Percentage Two } between 0 and 1
     */
    public void setPaceTwoPercent(double paceTwoPercent) {
        this.mPaceTwoPercent = clampPercent(paceTwoPercent);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * Get the text that labels the { Drivers.Pace.Percentage Two }
     *
     * @return String value of the label
     */
    public String getPaceTwoText() {
        return mPaceTwoText;
    }

    /**
     * Set the text that labels the { Drivers.Pace.Percentage Two }
     *
     * @param paceTwoText String value of the label
     */
    public void setPaceTwoText(String paceTwoText) {
        // Label positions come from the text in onSizeChanged, so new text is measured only at the
        // next size change.
        this.mPaceTwoText = paceTwoText;
    }

    /**
     * Get the text that labels the { Drivers.Progress.Percentage }
     *
     * @return String value of the label
     */
    public String getPerformanceText() {
        return mPerformanceText;
    }

    /**
     * Set the text that labels the { Drivers.Progress.Percentage }
     *
     * @param performanceText String value of the label
     */
    public void setPerformanceText(String performanceText) {
        this.mPerformanceText = performanceText;
    }

    /**
     * Get the text that labels the { Drivers.Pace.Percentage One }
     *
     * @return String value of the label
     */
    public String getPaceOneText() {
        return mPaceOneText;
    }

    /**
     * Set the text that labels the { Drivers.Pace.Percentage One }
     *
     * @param paceOneText String value of the label
     */
    public void setPaceOneText(String paceOneText) {
        this.mPaceOneText = paceOneText;
    }

    /**
     * Keeps a percentage within range.
     *
     * @param percent Ostensibly a percentage value that should be between 0 and 1
     * @return Double value of the percentage clamped between 0 and 1.
     */
    protected double clampPercent(double percent) {
        // NaN passes through unchanged and then fails every > 0 check, so nothing is drawn for it.
        return Math.max(Math.min(percent, 1), 0);
    }

    /**
     * Keeps a label horizontally within the given limits.
     *
     * @param top        The label coordinates
     * @param bottom     The label rectangle, so the width is known.
     * @param leftLimit  the left edge the label may not cross.
     * @param rightLimit the right edge the label may not cross.
     */
    protected void boundTextX(Point top, Rect bottom, int leftLimit, int rightLimit) {
        // An overflow on the right wins: with x 90, width 30 and rightLimit 100, x becomes 70. A
        // label wider than the range ends right-aligned and may cross leftLimit.
        if (top.x + bottom.width() > rightLimit) {
            top.x -= top.x + bottom.width() - rightLimit;
        } else if (top.x < leftLimit) {
            top.x = leftLimit;
        }
    }

    /**
     * Build a triangle pointing to either the pace markers or the driver marker
     *
     * @param anchorX    This is the x coordinate to point at
     * @param anchorY    This is the y coordinate to point at
     * @param hypotenuse The side length of the triangle
     * @param direction  true for a triangle above the anchor, false for one below it.
     * @return The resulting Path for the triangle.
     */
    protected Path getTrianglePath(int anchorX, int anchorY, int hypotenuse, boolean direction) {
        // The tip sits at the anchor. true puts the base above it, so the triangle points down at
        // the anchor; false points up. Callers pass 10, which is taller than TRIANGLE_HEIGHT of 8.
        int verticalScale = direction ? -1 : 1;

        float sideLength = 0.5f * hypotenuse;
        // 0.8660254 is √3/2, so the triangle is equilateral: side 10 gives a half-base of 5 and a
        // height of about 8.66.
        float height = 0.8660254f * hypotenuse;
        Path retPath = new Path();
        retPath.moveTo(anchorX, anchorY);
        retPath.lineTo(anchorX + sideLength, anchorY + verticalScale * height);
        retPath.lineTo(anchorX - sideLength, anchorY + verticalScale * height);
        retPath.lineTo(anchorX, anchorY);
        retPath.close();
        return retPath;
    }
}
