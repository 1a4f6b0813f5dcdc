/*
 * Converts a dp size to whole pixels from the display metrics, truncating any fraction.
 */
package com.renronix.rufenggroup.imgviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
