/*
 * Background task that makes a thumbnail bitmap for a URI, then fades it into an ImageView or
 * reports it through a ThumbnailCallback. When useScreenSize is set, it first tries the loader's
 * disk cache. Otherwise it decodes by URI scheme, downsamples the bitmap, writes it to the disk
 * cache and reads it back. When cacheResult is set, it also stores the bitmap in
 * loader.memoryCache; both caches use the string form of uri.hashCode() as the key. Tasks for the
 * same URI share a stack in loader.pendingTasks. A task fires onStart for all of them before it
 * runs; when it finishes, it cancels those not bound to a view and passes its result to their
 * callbacks.
 */
package com.lanlaza.app.kinemix.manager;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Stack;

final class ThumbnailTask extends AsyncTask {

    private ThumbnailLoader loader;
    /**
     * A weak reference, so a pending task does not keep a discarded view alive. It is null for
     * tasks created without a view.
     */
    private WeakReference<ImageView> imageView;
    final String uri;
    private int width;
    private int height;
    /**
     * When true, the decoded bitmap is also put in loader.memoryCache.
     */
    private boolean cacheResult;
    /**
     * When true, the disk cache is used and downsampling is bounded by display size instead of the
     * requested width and height.
     */
    private boolean useScreenSize;
    private ThumbnailCallback callback;

    public ThumbnailTask(ThumbnailLoader loader, ImageView imageView, String uri, int width, int height, boolean cacheResult, boolean useScreenSize) {
        super();

        this.loader = loader;
        this.imageView = new WeakReference<ImageView>(imageView);
        this.uri = uri;
        // A width or height of zero or less falls back to 1024.
        if (width > 0)
            this.width = width;
        else
            this.width = 1024;
        if (height > 0)
            this.height = height;
        else
            this.height = 1024;
        this.cacheResult = cacheResult;
        this.useScreenSize = useScreenSize;
    }

    /**
     * A task without a view always caches its result and always uses the screen-size path with the
     * disk cache.
     */
    public ThumbnailTask(ThumbnailLoader loader, String uri, int width, int height) {
        super();

        this.loader = loader;
        this.imageView = null;
        this.uri = uri;
        if (width > 0)
            this.width = width;
        else
            this.width = 1024;
        if (height > 0)
            this.height = height;
        else
            this.height = 1024;

        this.cacheResult = true;
        this.useScreenSize = true;
    }

    private Bitmap decodeBitmap() {

        Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground " + uri + ", resolution="  + width + "x" + height);
        // Lowers the priority of the worker thread so decoding competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Bitmap result = null;
        if (!isCancelled()) {
            if (useScreenSize) {
                // The requested width and height go to loadFromDiskCache, so a cache hit returns
                // at once with no decoding.
                result = loader.loadFromDiskCache(String.valueOf(uri.hashCode()), width, height);
                if (result != null) {
                    Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground get disk cache path=" + uri);
                    if (cacheResult) {
                        loader.memoryCache.put(String.valueOf(uri.hashCode()), result);
                    }
                    return result;
                }
                if (isCancelled()) {
                    return null;
                }
            }

            /** decode */
            long elapsedTime = System.currentTimeMillis();
            Uri fileUri = Uri.parse(uri);
            // The optional p parameter is a time in milliseconds. It is converted to microseconds
            // for getFrameAtTime; for example, ?p=2500 gives 2,500,000.
            String p = fileUri.getQueryParameter("p");
            long timeUs = -1;
            if (p != null)
                timeUs = Integer.parseInt(p) * 1000L;

            Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground scheme=" +
                            fileUri.getScheme()
                            + ", " + fileUri.getPath()
                            + ", " + fileUri.getLastPathSegment() + ", timeUs=" + timeUs);

            try {
                // A URI with no scheme throws a NullPointerException here, which the catch below
                // turns into a null result.
                if (fileUri.getScheme().equals("asset")) {
                    InputStream is = loader.context.getAssets()
                            .open(fileUri.getAuthority() + fileUri.getPath());
                    result = BitmapFactory.decodeStream(is);
                    is.close();
                } else if (fileUri.getScheme().equals("android.resource")) {
                    // The last path segment must be a numeric resource id, or parseInt throws and
                    // the result becomes null.
                    int resourceId = Integer.parseInt(fileUri.getLastPathSegment());
                    result = ThumbnailLoader.decodeResourceSampled(loader.context.getResources(), resourceId, width, height);
                } else if (fileUri.getScheme().equals("content")) {
                    ContentResolver resolver = loader.context.getContentResolver();
                    // Content URIs are decoded at full size; the sample-size step below shrinks
                    // them.
                    result = MediaStore.Images.Media.getBitmap(resolver, fileUri);
                } else {
                    // Any other scheme is treated as a local media file. A time of -1 lets the
                    // retriever choose a representative frame. OPTION_CLOSEST_SYNC returns the
                    // nearest sync frame, which may not match the exact requested time.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(fileUri.getPath());

                        if (timeUs < 0)
                            result = retriever.getFrameAtTime(-1);
                        else
                            result = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } finally {
                        // Releasing in finally frees the retriever's native resources even when
                        // setDataSource or frame extraction throws.
                        retriever.release();
                    }
                }

                if (result != null) {
                    BitmapFactory.Options options;
                    int sampleSize;
                    if (useScreenSize) {
                        options = new BitmapFactory.Options();
                        options.outWidth = result.getWidth();
                        options.outHeight = result.getHeight();
                        DisplayMetrics metrics = loader.context.getResources().getDisplayMetrics();
                        // The sample size is computed from the decoded dimensions against the
                        // display size. When it exceeds 1, the bitmap is scaled by that factor;
                        // for example, a factor of 4 turns 4000x3000 into 1000x750.
                        sampleSize = ThumbnailLoader.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
                        if (sampleSize > 1) {
                            Bitmap temp = ThumbnailLoader.scaleBitmap(result, options.outWidth / sampleSize, options.outHeight / sampleSize);
                            // The full-size bitmap is recycled once the scaled copy exists,
                            // freeing its memory right away.
                            result.recycle();
                            result = temp;
                        }
                    } else {
                        options = new BitmapFactory.Options();
                        options.outWidth = result.getWidth();
                        options.outHeight = result.getHeight();
                        sampleSize = ThumbnailLoader.calculateInSampleSize(options, width, height);
                        if (sampleSize > 1) {
                            Bitmap temp = ThumbnailLoader.scaleBitmap(result, options.outWidth / sampleSize, options.outHeight / sampleSize);
                            result.recycle();
                            result = temp;
                        }
                    }
                    Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground size=" + result.getWidth() + "x" + result.getHeight() + ", sampleSize=" + sampleSize);
                }

                // Checking again after the expensive decode keeps a cancelled task from writing to
                // either cache.
                if (isCancelled()) {
                    return null;
                }

                if (result != null) {
                    if (useScreenSize) {
                        Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground success. elapsedTime1=" + (System.currentTimeMillis() - elapsedTime) + ", path" + "=" + uri);
                        elapsedTime = System.currentTimeMillis();
                        /** save to cache */
                        loader.addBitmapToDiskCache(String.valueOf(uri.hashCode()), result);
                        result.recycle();
                        Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground success. elapsedTime2=" + (System.currentTimeMillis() - elapsedTime) + ", path" + "=" + uri);
                        elapsedTime = System.currentTimeMillis();
                        result = loader.loadFromDiskCache(String.valueOf(uri.hashCode()), width, height);
                    }
                    if (cacheResult) {
                        loader.memoryCache.put(String.valueOf(uri.hashCode()), result);
                    }
                    Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground success. elapsedTime3=" + (System.currentTimeMillis() - elapsedTime) + ", path" + "=" + uri);
                    return result;
                } else {
                    Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:doInBackground failure. elapsedTime=" + (System.currentTimeMillis() - elapsedTime) + ", path=" + uri);
                }

            } catch (Exception e) {
                // Catching Error as well, for example an out-of-memory error while decoding, makes
                // the task return null instead of failing on the worker thread.
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Every path that gets here, whether after a failed decode or a caught throwable,
            // returns null.
            result = null;
        }

        return result;
    }

    /**
     * Returns this so calls can be chained. The callback must be set before execution for onStart
     * to reach it.
     */
    public ThumbnailTask setCallback(ThumbnailCallback callback) {

        this.callback = callback;
        return this;
    }

    /**
     * True only while the view is alive and still shows an AsyncDrawable. It does not check which
     * task that drawable points to.
     */
    public boolean isBoundToView() {
        ImageView imageView = this.imageView != null ? this.imageView.get() : null;
        return (imageView != null && imageView.getDrawable() instanceof AsyncDrawable);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decodeBitmap();
    }

    @Override
    protected void onPostExecute(Object object) {
        // AsyncTask does not call onPostExecute for a cancelled task, so result is null here only
        // when decoding failed.
        Bitmap result = (Bitmap) object;
        Log.d(ThumbnailLoader.TAG, "ThumbnailLoader:onPostExecute uri=" + uri + ", result=" + result);

        if (result != null && imageView != null) {
            ImageView imageView = this.imageView.get();
            if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) imageView.getDrawable();
                // Skips the update if the view has since been bound to a newer task, for example a
                // reused list row that now wants a different image.
                if (asyncDrawable.task == this) {
                    Log.d(ThumbnailLoader.TAG, "ThumbnailLoader:onPostExecute setImage uri=" + uri + ", result=" + result + ", imageView=" + imageView);
                    TransitionDrawable transitionDrawable;
                    if (imageView.getDrawable() instanceof TransitionDrawable) {
                        transitionDrawable = (TransitionDrawable) imageView.getDrawable();
                        transitionDrawable.setDrawableByLayerId(
                                transitionDrawable.getId(1),
                                new BitmapDrawable(loader.context.getResources(), result));
                    } else {
                        // Cross-fades from the shared placeholder to the new bitmap over 400 ms.
                        transitionDrawable = new TransitionDrawable(new Drawable[]{
                                ThumbnailLoader.placeholder,
                                new BitmapDrawable(loader.context.getResources(), result)
                        });
                    }
                    imageView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(400);
                }
            }
        }
        /** multiple view handling */
        synchronized (loader.pendingTasks) {
            if (loader.pendingTasks.containsKey(uri)) {
                Stack<ThumbnailTask> queue = loader.pendingTasks.remove(uri);
                while (queue != null && queue.size() > 0) {
                    ThumbnailTask task = queue.pop();
                    // Excluding this task keeps its own callback from firing twice, since the step
                    // below already fires it.
                    if (task != this && !task.isBoundToView()) {
                        Log.d(ThumbnailLoader.TAG, "ThumbnailLoader:onPostExecute cancel=" + task.uri + ", asyncDrawable=" + task.isBoundToView());
                        task.cancel(true);

                        if (task.callback != null) {
                            try {
                                String filename = Uri.parse(uri).getPath();
                                task.callback.onLoaded(filename, result);
                            } catch (Exception ignore) {}
                        }
                    }
                }
            }
        }

        // This runs even when the result is null, so callbacks learn of a failure through a null
        // bitmap. Exceptions thrown by the callback are swallowed.
        if (this.callback != null) {
            try {
                String filename = Uri.parse(uri).getPath();
                this.callback.onLoaded(filename, result);
            } catch (Exception ignore) {}
        }
    }


    @Override
    protected void onPreExecute() {

        // Runs on the main thread before doInBackground, so the onStart callbacks can touch the UI
        // safely.
        Log.d(ThumbnailLoader.TAG, "### ThumbnailLoader:onPreExecute " + uri + ", " + loader.pendingTasks.size());
        /**
         * Callback - onStart
         */
        synchronized (loader.pendingTasks) {
            // Every task already stacked under this URI is told that loading has begun, because
            // only this task does the actual decoding.
            if (loader.pendingTasks.containsKey(uri)) {
                try {
                    Stack<ThumbnailTask> tasks = loader.pendingTasks.get(uri);
                    for (ThumbnailTask task : tasks) {
                        if (task.callback != null) {
                            task.callback.onStart();
                        }
                    }
                } catch (Exception ignore) {

                }

            }
        }
        // This task's own callback is notified separately, after the shared stack.
        if (this.callback != null) {

            try {
                this.callback.onStart();
            } catch (Exception ignore) {

            }
        }
    }

}
