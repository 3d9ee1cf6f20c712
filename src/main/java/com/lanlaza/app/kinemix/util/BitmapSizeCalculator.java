/*
 * Estimates a bitmap's memory as width times height times bytes per pixel, chosen from its Config
 * through a lazily built table that maps Config ordinals to case codes.
 */
package com.lanlaza.app.kinemix.util;

import android.graphics.Bitmap;

public final class BitmapSizeCalculator {

    private static int[] configIndexTable;

    public static  int getByteCount(Bitmap bm) {
        int bytesPerPixel = 0;
        // ARGB_8888 gives 4 bytes, ARGB_4444 and RGB_565 give 2, and ALPHA_8 gives 1; any other
        // config maps to 0 and so gives 0 bytes. Example: 100x50 ARGB_8888 gives 20000.
        switch (getConfigIndexTable()[bm.getConfig().ordinal()]) {
            case 3:
                bytesPerPixel = 4;
                break;
            case 4:
                bytesPerPixel = 2;
                break;
            case 2:
                bytesPerPixel = 2;
                break;
            case 1:
                bytesPerPixel = 1;
                break;
        }
        return bm.getWidth() * bm.getHeight() * bytesPerPixel;
    }


    /**
     * Built on first use without locking, so racing calls may each build an identical table. The
     * NoSuchFieldError catches skip constants the platform lacks.
     */
    private static int[] getConfigIndexTable() {
        int[] table = configIndexTable;
        if (table == null) {
            table = new int[Bitmap.Config.values().length];
            try {
                table[Bitmap.Config.ALPHA_8.ordinal()] = 1;
            }
            catch (NoSuchFieldError e) {}
            try {
                table[Bitmap.Config.ARGB_4444.ordinal()] = 2;
            }
            catch (NoSuchFieldError e) {}
            try {
                table[Bitmap.Config.ARGB_8888.ordinal()] = 3;
            }
            catch (NoSuchFieldError e) {}
            try {
                table[Bitmap.Config.RGB_565.ordinal()] = 4;
            }
            catch (NoSuchFieldError e) {}

            configIndexTable = table;
        }
        return table;
    }

}
