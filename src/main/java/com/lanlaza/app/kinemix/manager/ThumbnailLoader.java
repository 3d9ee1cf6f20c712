package com.lanlaza.app.kinemix.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.util.BitmapSizeCalculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 썸네일 이미지를 읽어들이는 로더
 */
public class ThumbnailLoader {
    final static String TAG = ThumbnailLoader.class.getSimpleName();
    private static ThumbnailLoader instance = null;
    /**
     * Monitor guarding diskCache and diskCacheStarting; the setup thread notifies on it when it
     * ends.
     */
    final Object diskCacheLock;
    final Context context;
	LruCache<String, Bitmap> memoryCache;
    DiskLruCache diskCache;
    /**
     * Stays true until the setup thread ends, whether or not opening the cache succeeded.
     */
    boolean diskCacheStarting = true;
    /**
     * Maps each URI to the tasks started for it; guarded by synchronizing on the map itself, and
     * in this class entries are removed only by cancelAll.
     */
    final Map<String, Stack<ThumbnailTask>> pendingTasks;
    static ColorDrawable placeholder;

    private ThumbnailLoader(Context context) {
        diskCacheLock = new Object();
        pendingTasks = new HashMap<String, Stack<ThumbnailTask>>();

        this.context = context;
        placeholder = new ColorDrawable(Color.TRANSPARENT);

        // 메모리 캐쉬를 앱 최대 사용량의 1 / 8 만큼 사용합니다.
        int cacheSize = (((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass() / 8) << 10;

        // getMemoryClass is in megabytes; dividing by 8 and shifting by 10 gives kilobytes, e.g.
        // 64 MB becomes 8 MB, or 8192 KB, the unit sizeOf reports in.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
            protected final int sizeOf(String key, Bitmap value) {
                int s = BitmapSizeCalculator.getByteCount(value) / 1024;
                // Bitmaps under 1 KB still count as 1 so every entry weighs on the limit.
                return s <= 0 ? 1 : s;
            }
        };

        (new Thread() {
            @Override
            public final void run() {
                // The lock is held for the whole open, so a reader waiting in loadFromDiskCache
                // sees either no cache or a finished one.
                synchronized (diskCacheLock) {
                    try {
                        File cacheDir = ThumbnailLoader.this.context.getCacheDir();
                        Log.d(TAG, "ThumbnailLoader:initDiskCache "
                                + cacheDir.getAbsolutePath());
                        // App version 1, one value per entry and a 32 MiB bound; the single value
                        // at index 0 is what the read and write paths use.
                        diskCache = DiskLruCache.open(cacheDir, 1, 1, 32L * 1024 * 1024);
                    } catch (IOException e) {
                    } finally {
                        // Runs in finally so waiters are released even after an IOException, in
                        // which case diskCache stays null and disk caching is skipped.
                        diskCacheStarting = false;
                        diskCacheLock.notifyAll();
                    }
                }
            }
        }).start();
    }

    /**
     * 이미지 크기가 요청한 크기를 넘어갈 경우<br/>
     * 적절한 비율로 줄여줍니다.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int regWidth,
            int regHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1.
        if (height > regHeight || width > regWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // For 4000x3000 with 1024x1024 requested, the halves 2000x1500 divided by 1 and by 2
            // both exceed 512, by 4 they do not, so 4 is returned and the decode comes out near
            // 1000x750.
            while ((halfHeight / inSampleSize) > (regHeight / 2) && (halfWidth / inSampleSize) > (regWidth / 2)) {
                inSampleSize *= 2;
            }
        }
        Log.d(TAG, "### ThumbnailLoader inSampleSize=" + inSampleSize + ", " + width + "x"
                + height + ", " + regWidth + "x" + regHeight);
        return inSampleSize;
    }

    /**
     * 디스크 캐시의 이미지를 요청한 크기에 맞게 읽어들입니다.
     */
    private static Bitmap decodeFromDiskCache(DiskLruCache.Snapshot snapshot, int width, int height) {
        Bitmap result = null;
        FileInputStream inputStream = null;
        try {
            // Cast to FileInputStream because the bounds pass needs its file descriptor.
            inputStream = (FileInputStream) snapshot.getInputStream(0);
            if (inputStream == null) {
                return result;
            }

            // Get Size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null,
                    options);

            // Decode bitmap with inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            result = null;
        } catch (Exception e) {
            result = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                }
            }
        }
        return result;
    }

    /**
     * 인스턴스를 가져옵니다.
     */
    public static final ThumbnailLoader getInstance(Context context) {
        // The Context from the first call is kept for the process; later contexts are ignored.
        if (instance == null)
            instance = new ThumbnailLoader(context);
        return instance;
    }

    /**
     * 표시할 이미지를 ImageView 에 설정합니다.
     * 
     * @param view 이미지를 붙일 뷰 (ImageView)
     * @param path 이미지 주소
     * @param msec 썸네일을 뽑아낼 위치 (0 미만이면 위치를 붙이지 않음)
     * @param useMemoryCache 캐시 사용여부
     */
    private void displayImage(ImageView view, String path, int msec, final int width,
            final int height, boolean useMemoryCache, boolean useScreenSize, ThumbnailCallback callback) {

        Log.d(TAG, "### ThumbnailLoader:displayImage path=" + path + ", position=" + msec);

				// 이미지 파일 경로가 제대로 전달되었는지 검사합니다.
        if (view == null || (path == null || path.length() <= 0)) { return; }
        if (!path.startsWith("asset://") && !path.startsWith("android.resource://")
                && !path.startsWith("content://")) {
            StringBuilder uriBuilder = new StringBuilder()
                    .append("file://")
                    .append(path)
                    .append((msec >= 0) ? "?p=" + msec : "");
            path = uriBuilder.toString();
        }

        // 캐시 메모리에 이미지가 존재한다면 그것을 가져와서 표시하고 리턴합니다.
        if (useMemoryCache) {
            // The memory cache key is the decimal hashCode of the URI. The memory cache is only
            // checked when useMemoryCache is true.
            Bitmap result = memoryCache.get(String.valueOf(path.hashCode()));
            if (result != null) {
                view.setImageBitmap(result);
                if (callback != null) {
                    try {
                        Log.d(TAG,
                                "ThumbnailLoader:displayImage uri=" + path + ", result=" + result.getRowBytes());
                        // The callback gets the URI's path without the query, e.g.
                        // "/sdcard/v.mp4"; exceptions it throws are swallowed.
                        callback.onLoaded(Uri.parse(path).getPath(), result);
                    } catch (Exception ex) {
                    }
                }
                return;
            }
        }

        boolean cancelPotentialTask = true;

        // If the view already shows a pending load for the same URI no new task starts; a pending
        // load for another URI is cancelled and replaced.
        if (view.getDrawable() instanceof AsyncDrawable) {
            final AsyncDrawable asyncDrawable = (AsyncDrawable) view.getDrawable();
            final ThumbnailTask bitmapWorkerTask = asyncDrawable.task;
            if (bitmapWorkerTask.uri.equals(path)) {
                cancelPotentialTask = false;
            } else {
                Log.d(TAG, "ThumbnailLoader:cancelPotentialTask cancel=" + path
                        + ", asyncDrawable=true");
                bitmapWorkerTask.cancel(true);
            }
        }

        if (cancelPotentialTask) {
            // 비동기적으로 이미지를 읽어 표시합니다.
            final ThumbnailTask thumbnailTask = new ThumbnailTask(this, view, path, width, height,
                    useMemoryCache, useScreenSize);
            thumbnailTask.setCallback(callback);
            // The AsyncDrawable ties the view to its task, which is how a later call for the same
            // view finds and cancels it.
            view.setImageDrawable(new AsyncDrawable(thumbnailTask));
            // View loads run on the serial executor, one at a time in submission order.
            thumbnailTask.executeOnExecutor(ThumbnailTask.SERIAL_EXECUTOR);
            Log.d(TAG, "### ThumbnailLoader:displayImage executeTask " + path);
            // Tasks for the same URI stack up, so cancelAll can reach every one still running.
            synchronized (pendingTasks) {
                Stack<ThumbnailTask> thumbnailTasks = null;
                if (pendingTasks.containsKey(path)) {
                    thumbnailTasks = pendingTasks.get(path);
                    thumbnailTasks.push(thumbnailTask);
                } else {
                    thumbnailTasks = new Stack<ThumbnailTask>();
                    thumbnailTasks.push(thumbnailTask);
                }
                pendingTasks.put(path, thumbnailTasks);
            }
        }
    }

    /**
     * 비트맵을 디스크 캐시에 저장합니다.<br/>
     * 이미 저장된 키라면 아무것도 하지 않습니다.
     */
    void addBitmapToDiskCache(String key, Bitmap bitmap) {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                OutputStream outputStream = null;
                try {
                    // An existing entry is left as is; its snapshot stream is closed to release
                    // it.
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        snapshot.getInputStream(0).close();
                    } else {
                        DiskLruCache.Editor editor = diskCache.edit(key);
                        if (editor != null) {
                            outputStream = editor.newOutputStream(0);
                            // PNG for bitmaps with alpha, otherwise JPEG at quality 80.
                            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
                                    : Bitmap.CompressFormat.JPEG, 80, outputStream);
                            // Commit publishes the entry and flush writes the journal before the
                            // stream is closed.
                            editor.commit();
                            diskCache.flush();
                            outputStream.close();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    public final Bitmap loadFromDiskCache(final String path, int width, int height) {
        Bitmap result = null;

        synchronized (diskCacheLock) {

            // Blocks until the setup thread has finished, whether or not it assigned diskCache. The
            // loop also covers spurious wakeups, and interrupts are ignored.
            while (diskCacheStarting) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            try {

                // When setup failed, diskCache is null and every read returns null.
                if (diskCache != null) {
                    DiskLruCache.Snapshot snapshot = diskCache.get(path);
                    if (snapshot != null) {
                        result = decodeFromDiskCache(snapshot, width, height);
                        if (result != null)
                            Log.d(TAG, "ThumbnailLoader:getDiskCache size=" + result.getWidth() + "x" + result.getHeight());
                    }
                }

            } catch (IOException e) {
            } catch (OutOfMemoryError e) {
            }

            return result;
        }
    }

    /**
     * Cancels every task not yet finished, then empties the map; any exception is swallowed.
     */
    public final void cancelAll() {
        try {
            synchronized (pendingTasks) {
                for (Stack<ThumbnailTask> thumbnailTasks : pendingTasks.values()) {
                    while (!thumbnailTasks.isEmpty()) {
                        ThumbnailTask thumbnailTask = thumbnailTasks.pop();
                        if (thumbnailTask != null) {
                            if (!AsyncTask.Status.FINISHED.equals(thumbnailTask.getStatus())) {
                                thumbnailTask.cancel(true);
                            }
                        }
                    }
                }
                pendingTasks.clear();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * No position and 1024x1024 bounds, with memory cache and screen-size use.
     */
    public final void display(final ImageView view, final String path) {
        displayImage(view, path, -1, 1024, 1024, true, true, null);
    }

    /**
     * Position thumbnails use smaller 200x200 bounds.
     */
    public final void displayAtPosition(final ImageView view, final String path, final int msec) {
        displayImage(view, path, msec, 200, 200, true, true, null);
    }

    public final void displayWithoutCache(final ImageView view, final String path, final int width,
            final int height) {
        // Skips the memory cache lookup and passes useScreenSize false.
        displayImage(view, path, -1, width, height, false, false, null);
    }

    public final void displayAtPositionWithCallback(final ImageView view, final String path,
            final int msec, ThumbnailCallback callback) {
        displayImage(view, path, msec, 1024, 1024, true, true, callback);
    }

    public final void displayWithCallback(final ImageView view, final String path,
            ThumbnailCallback callback) {
        displayImage(view, path, -1, 1024, 1024, true, true, callback);
    }

    /**
     * The loadBitmap variants below touch no view and deliver only through the callback.
     */
    public final void loadBitmapSized(final String path, final int msec, final int reqWidth,
            final int reqHeight, ThumbnailCallback callback) {
        loadBitmap(path, msec, reqWidth, reqHeight, callback);
    }

    public final void loadBitmapAtPosition(final String path, final int msec,
            ThumbnailCallback callback) {
        loadBitmap(path, msec, 1024, 1024, callback);
    }

    public final void loadBitmapWithCallback(final String path, ThumbnailCallback callback) {
        loadBitmap(path, -1, 1024, 1024, callback);
    }

    /**
     * Skips the memory cache lookup but keeps useScreenSize true and 1024x1024 bounds.
     */
    public final void redisplayAtPosition(final ImageView view, final String path, final int msec,
            final ThumbnailCallback callback) {
        displayImage(view, path, msec, 1024, 1024, false, true, callback);
    }

    /**
     * Uses the memory cache and 200x200 bounds.
     */
    public final void redisplay(final ImageView view, final String path,
            final ThumbnailCallback callback) {
        displayImage(view, path, -1, 200, 200, true, true, callback);
    }

    /**
     * 전달된 리소스 이미지를 표시 크기에 맞게 줄여서 반환합니다.
     */
    static Bitmap decodeResourceSampled(Resources res, int resId, int reqWidth,
            int reqHeight) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Same two-pass pattern as decodeFromDiskCache: bounds first, then the sampled decode.
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            // 메모리가 부족한 경우 GC를 요청하고 null을 반환합니다.
            System.gc();
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * 비트맵을 요청한 넓이와 높이에 맞게 리사이징 합니다.<br/>
     * 실패하면 원본을 반환합니다.
     */
    static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        try {
            // filter false scales without bilinear filtering; any Error, including out of memory,
            // returns the input bitmap unscaled.
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Error e) {
        }
        return bitmap;
    }

    /**
     * 비동기적으로 비트맵을 읽어 콜백으로 전달합니다.
     */
    private void loadBitmap(String path, int msec, int reqWidth, int reqHeight, ThumbnailCallback callback) {
    		
        Log.d(TAG, "### ThumbnailLoader:loadBitmap path=" + path + ", position=" + msec);

        // A null or empty path returns without calling the callback.
        if (path == null || path.length() <= 0)
            return;

        final StringBuffer buffer = new StringBuffer();
        if (!path.startsWith("asset://") && !path.startsWith("android.resource://")
                && !path.startsWith("content://")) {
            buffer.append("file://" + path);
        } else {
            buffer.append(path);
        }
        if (msec >= 0) {
            buffer.append("?p=" + msec);
        }
        final String uri = buffer.toString();
        final Bitmap result = memoryCache.get(String.valueOf(uri.hashCode()));
        // A recycled cached bitmap counts as a miss and is loaded again.
        if (result == null || result.isRecycled()) {
            synchronized (pendingTasks) {
                if (pendingTasks.containsKey(uri)) {
                    for (ThumbnailTask t : pendingTasks.get(uri)) {
                        // Earlier callback-only tasks for the same URI are cancelled so the newest
                        // request delivers; tasks bound to views are left running.
                        if (!t.isBoundToView() && t.uri.equals(uri)) {
                            Log.d(TAG,
                                    "ThumbnailLoader:loadBitmap cancel=" + t.uri
                                            + ", asyncDrawable=" + t.isBoundToView());
                            t.cancel(true);
                        }
                    }
                }

                ThumbnailTask thumbnailTask = new ThumbnailTask(this, uri, reqWidth,
                        reqHeight);
                thumbnailTask.setCallback(callback);
                // Loads without a position run in parallel on the thread pool, while position
                // loads are serialized.
                if (msec < 0)
                    thumbnailTask.executeOnExecutor(ThumbnailTask.THREAD_POOL_EXECUTOR);
                else
                    thumbnailTask.executeOnExecutor(ThumbnailTask.SERIAL_EXECUTOR);
                Log.d(TAG, "### ThumbnailLoader:loadBitmap execute task " + uri);
                Stack<ThumbnailTask> thumbnailTasks = null;
                if (pendingTasks.containsKey(uri)) {
                    thumbnailTasks = pendingTasks.get(uri);
                    thumbnailTasks.push(thumbnailTask);
                } else {
                    thumbnailTasks = new Stack<ThumbnailTask>();
                    thumbnailTasks.push(thumbnailTask);
                }
                pendingTasks.put(uri, thumbnailTasks);
            }
        } else {
            // A cache hit is delivered at once on the calling thread, without a task.
            if (callback != null) {
                try {
                    Log.d(TAG,
                            "ThumbnailLoader:loadBitmap uri=" + uri + ", result=" + result.getRowBytes());
                    callback.onLoaded(Uri.parse(uri).getPath(), result);
                } catch (Exception ex) {
                }
            }
        }
    }
}
