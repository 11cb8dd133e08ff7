/*
 * Maps a payment status code to its coloured dollar icon. getIcon compares the status against
 * eight fixed codes in order, loads the matching drawable from the context's resources, and
 * returns null for any other code.
 */
package com.eldanor.mobile;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PaymentStatusHelper {
    /**
     * These fields are public and not final, so code can reassign them, and getIcon compares
     * against whatever values they hold at the time of the call.
     */
    public static String PAID_STATUS = "PAID";
    public static String PROCESSED_STATUS = "PROCESSED";
    public static String HOLD_STATUS = "HOLD";
    public static String UPLOADED_STATUS = "UPLOADED";
    public static String PENDING_QUALITY_REVIEW_STATUS = "PENDING-QUALITY-REVIEW";
    public static String INDEXING_STATUS = "INDEXING";
    public static String DOCUMENTS_PROCESSED_STATUS = "DOCUMENTS-PROCESSED";
    public static String NOT_PROCESSED_LEGACY_STATUS = "NOT-PROCESSED-LEGACY";

    /**
     * status must not be null, since equals is called on it. Matching is exact and case-sensitive,
     * so "paid" yields null. Only the drawable of the matching branch is loaded.
     */
    public static Drawable getIcon(Context c, String status) {
        return
                status.equals(PAID_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_green) :
                status.equals(PROCESSED_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_yellow) :
                status.equals(HOLD_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_bang_red) :
                status.equals(UPLOADED_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_light_blue) :
                status.equals(PENDING_QUALITY_REVIEW_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_royal_blue) :
                status.equals(INDEXING_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_magenta) :
                status.equals(DOCUMENTS_PROCESSED_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_dark_magenta) :
                status.equals(NOT_PROCESSED_LEGACY_STATUS) ? c.getResources().getDrawable(R.drawable.ic_holo_light_custom_dollar_clear) :
                null;
    }
}
