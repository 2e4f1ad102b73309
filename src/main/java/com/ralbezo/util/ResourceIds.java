package com.ralbezo.util;

import com.ralbezo.R;

/**
 * Symbolic names for drawables that code picks by number. SMILEY_n is the n-th smiley, in the
 * order of R.array.default_smiley_texts; getDrawableId turns it into its R.drawable id.
 */
public final class ResourceIds {
    public static final int SMILEY_1 = 1;
    public static final int SMILEY_2 = 2;
    public static final int SMILEY_3 = 3;
    public static final int SMILEY_4 = 4;
    public static final int SMILEY_5 = 5;
    public static final int SMILEY_6 = 6;
    public static final int SMILEY_7 = 7;
    public static final int SMILEY_8 = 8;
    public static final int SMILEY_9 = 9;
    public static final int SMILEY_10 = 10;
    public static final int SMILEY_11 = 11;
    public static final int SMILEY_12 = 12;
    public static final int SMILEY_13 = 13;
    public static final int SMILEY_14 = 14;
    public static final int SMILEY_15 = 15;
    public static final int SMILEY_16 = 16;
    public static final int SMILEY_17 = 17;
    public static final int SMILEY_18 = 18;

    private static final int[] SMILEY_DRAWABLES = new int[]{
            R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
            R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6,
            R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9,
            R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12,
            R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15,
            R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18};

    private ResourceIds() {
    }

    /**
     * Returns the drawable id of a SMILEY_n constant.
     */
    public static int getDrawableId(int smiley) {
        return SMILEY_DRAWABLES[smiley - 1];
    }
}
