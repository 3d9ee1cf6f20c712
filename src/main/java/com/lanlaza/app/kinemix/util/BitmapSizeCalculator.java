package com.lanlaza.app.kinemix.util;

import android.graphics.Bitmap;

public final class BitmapSizeCalculator {

    private static int[] configIndexTable;

    /**
     * Width times height times bytes per pixel, e.g. 100x50 ARGB_8888 gives 20000. Configs not in
     * the table count 0 bytes, giving 0.
     */
    public static  int getByteCount(Bitmap bm) {
        int d = 0;
        switch (getConfigIndexTable()[bm.getConfig().ordinal()]) {
            case 3:
                d = 4;
                break;
            case 4:
                d = 2;
                break;
            case 2:
                d = 2;
                break;
            case 1:
                d = 1;
                break;
        }
        return bm.getWidth() * bm.getHeight() * d;
    }


    private static int[] getConfigIndexTable() {
        int[] t = configIndexTable;
        if (t == null) {
            // Entries default to 0. A constant missing on the running platform throws
            // NoSuchFieldError and is skipped. Unsynchronized, but a race only rebuilds an
            // identical table.
            t = new int[Bitmap.Config.values().length];
            try {
                t[Bitmap.Config.ALPHA_8.ordinal()] = 1;
            }
            catch (NoSuchFieldError e) {}
            try {
                t[Bitmap.Config.ARGB_4444.ordinal()] = 2;
            }
            catch (NoSuchFieldError e) {}
            try {
                t[Bitmap.Config.ARGB_8888.ordinal()] = 3;
            }
            catch (NoSuchFieldError e) {}
            try {
                t[Bitmap.Config.RGB_565.ordinal()] = 4;
            }
            catch (NoSuchFieldError e) {}

            configIndexTable = t;
        }
        return t;
    }

}
