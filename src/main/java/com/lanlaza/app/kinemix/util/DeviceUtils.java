/*
 * Static helpers with no state of their own. They cover density-based dp conversion, a Base64 SHA
 * hash of the package's signing certificates, and copying an asset file into a cache directory.
 * They also resize a view through its layout params, check the SDK level and locale language, and
 * report whether auto-rotate is off. Most methods catch their own exceptions, print them and,
 * where they return a value, return null or false instead of throwing, so callers must check
 * results. NexActivity.updateOrientation uses isOrientationLocked to choose between fixed and
 * sensor landscape.
 */
package com.lanlaza.app.kinemix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static helpers for unit conversion, package signature hashing, asset copying, view sizing and
 * device state checks.
 */
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Scales by the display density, so 10dp on a density-2.0 screen gives 20px.
     */
    public static float dpToPx(Resources resources, float dp) {
        // Returns an unrounded float; for example, 1.5dp at density 1.5 gives 2.25, and a cast to
        // int truncates it to 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Returns the Base64 SHA hash of the last signing certificate of this package.
     */
    public static String getKeyHash(Context context) {
        String keyHash = null;
        try {
            // GET_SIGNATURES makes the lookup fill packageInfo.signatures for this app's own
            // package.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signature overwrites keyHash, so only the last certificate's hash is returned.
            // Null is returned if the lookup or hashing throws.
            for (Signature signature : packageInfo.signatures) {
                // A fresh digest per certificate keeps each hash over one certificate only; "SHA"
                // is the standard Java name for SHA-1.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the string with a line break.
                keyHash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
                Log.d(TAG, "Hash key=" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any step threw or when no signature was listed, since the loop then never
        // assigns keyHash.
        return keyHash;
    }

    /**
     * Copies an asset into the (external, else internal) cache directory and returns its path, or null on failure.
     */
    public static String copyAssetToCache(Context context, String fileName) {
        String path = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Opened first, so a missing asset throws before any cached file is deleted or
            // created.
            inputStream = context.getAssets().open(fileName);

            // The external cache is null when shared storage is unavailable, so the internal cache
            // is used instead.
            File extFilesDir = context.getExternalCacheDir();
            if (extFilesDir == null) {
                extFilesDir = context.getCacheDir();
            }

            // fileName may contain subfolders, which is why the parent directories are created
            // below.
            path = extFilesDir.getAbsolutePath()+ File.separator +fileName;
            File objFile = new File(path);
            // Any older copy is deleted before writing so no stale file remains.
            if(objFile.exists()) {
                objFile.delete();
            }

            File parent = objFile.getParentFile();
            // mkdirs returns false when the folders already exist; the result is ignored, and a
            // real failure shows up as FileOutputStream throwing.
            parent.mkdirs();

            outputStream = new FileOutputStream(path);
            // The buffer is sized by available(); the loop keeps reading until read returns 0 or
            // -1, so a larger asset is copied in several chunks.
            byte[] buffer = new byte[inputStream.available()];
            int length;
            do {
                length = inputStream.read(buffer);
                if (length > 0) {
                    outputStream.write(buffer, 0, length);
                }
            } while (length > 0);
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells the caller the copy failed, even though a partly written file may remain.
            path = null;
        } finally {
            // Each stream closes in its own try, so a failure closing the input still lets the
            // output close.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Existing params are changed in place so their subclass type and margins are kept. Plain
     * params are created only when the view has none. Calling setLayoutParams makes the view lay
     * out again.
     */
    public static void setViewSize(View view, int width, int height) {
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = height;
            } else {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            }
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        // Compares against the running device's API level; for example, asking for 21 on an API 23
        // device returns true.
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean isLocaleLanguage(Context context, Locale locale) {
        try {
            // configuration.locale is the primary locale currently in use.
            Configuration configuration = context.getResources().getConfiguration();
            // Only the language is compared, so en_US and en_GB match.
            if (configuration.locale.getLanguage().equals(locale.getLanguage())) {
                return true;
            }
        } catch (Exception e) {
            // A missing configuration or locale lands here and is reported as no match.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isOrientationLocked(Context context) {
        boolean lock = false;
        int systemOrientation = 0;
        try {
            // A missing setting leaves the value at 0, which is then reported as locked.
            systemOrientation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Logs the raw setting, 1 when auto-rotate is on and 0 when it is off.
        Log.d(TAG, "Utils:isOrientationLock " + systemOrientation);
        // ACCELEROMETER_ROTATION 0 means auto-rotate is off.
        if (systemOrientation == 0) {
            lock = true;
        }
        // True means the screen should not follow the sensor; NexActivity then requests plain,
        // fixed landscape.
        return lock;
    }
}
