package com.aldatec.aldatec.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatec.aldatec.interfaces.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http(s) URLs, or content/file URIs) on background threads, keeps the decoded
 * bitmaps in a memory cache and shows them in ImageViews on the main thread.
 * There is one shared instance per size factor: getInstance(context) has factor 1,
 * getInstance(context, 2) factor 2. Each bitmap is decoded down-sampled to the size of its view
 * (before layout: the layout params, else the screen) times that factor, so the gallery's
 * pictures keep their detail when zoomed.
 * A view shows only its latest request: when a list reuses a row for another image, the older
 * load is dropped and its listener hears onLoadingCancelled.
 */
public class ImageLoader2 {
    /**
     * One loader per factor exactly as passed to getInstance; only touched inside the synchronized
     * getInstance.
     */
    private static final HashMap<Integer, ImageLoader2> instances = new HashMap<Integer, ImageLoader2>();
    // Shared by all instances (the key starts with the size factor); an eighth of the heap, in KB
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // In KB, the same unit as the cache's maximum size.
            return bitmap.getByteCount() / 1024;
        }
    };

    private Context context;
    private int sizeFactor;
    private ExecutorService executorService;
    private Handler handler = new Handler(Looper.getMainLooper());
    // The request each view shows last; weak keys let the views of closed screens go
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Object pauseLock = new Object();
    private boolean paused = false;

    private ImageLoader2(Context context, int sizeFactor) {
        this.context = context;
        this.sizeFactor = Math.max(1, sizeFactor);
        // Three loads run at once; daemon threads never keep the process from ending.
        executorService = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "ImageLoader2");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ImageLoader2 getInstance(Context context) {
        return getInstance(context, 1);
    }

    public static synchronized ImageLoader2 getInstance(Context context, int sizeFactor) {
        ImageLoader2 instance = instances.get(sizeFactor);
        if (instance == null) {
            // The loader lives as long as the process, so it keeps the application context rather
            // than an activity.
            instance = new ImageLoader2(context.getApplicationContext(), sizeFactor);
            instances.put(sizeFactor, instance);
        }
        return instance;
    }

    public void DisplayImage(String url, ImageView view) {
        DisplayImage(url, view, true, null, null, null);
    }

    /**
     * cache false: the image is neither taken from nor kept in the memory cache.
     */
    public void DisplayImage(String url, ImageView view, boolean cache) {
        DisplayImage(url, view, cache, null, null, null);
    }

    public void DisplayImage(String url, ImageView view, ImageLoadingListener listener) {
        DisplayImage(url, view, true, null, null, listener);
    }

    public void DisplayImage(int resId, ImageView view) {
        // A URL load still running for this view must not replace the resource
        imageViews.put(view, "res:" + resId);
        view.setImageResource(resId);
    }

    /**
     * Shows url in target, or in view when target is null; while it loads that view shows
     * placeholder, when one is given. cache false: the image is neither taken from nor kept in
     * the memory cache (for large one-off pictures). Call on the main thread; the listener is
     * called on the main thread with the view the image is shown in.
     */
    public void DisplayImage(final String url, ImageView view, final boolean cache, Bitmap placeholder, ImageView target, final ImageLoadingListener listener) {
        final ImageView shown = target != null ? target : view;
        if (shown != null) {
            // Recorded first, so an older load still running for this view sees itself as reused
            // and ends as cancelled.
            imageViews.put(shown, url);
        }
        if (listener != null) {
            listener.onLoadingStarted(url, shown);
        }
        // An empty URL fails at once, before the cache; the view keeps whatever it showed.
        if (url == null || url.length() == 0) {
            if (listener != null) {
                listener.onLoadingFailed(url, shown, new FailReason(FailReason.FailType.IO_ERROR, null));
            }
            return;
        }
        // The factor keeps the sizes apart: "1|url" and "2|url" are two bitmaps of one picture.
        final String key = sizeFactor + "|" + url;
        // On a hit, the image is shown and onLoadingComplete called before this method returns.
        Bitmap bitmap = cache ? memoryCache.get(key) : null;
        if (bitmap != null) {
            if (shown != null) {
                shown.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onLoadingComplete(url, shown, bitmap);
            }
            return;
        }
        if (placeholder != null && shown != null) {
            shown.setImageBitmap(placeholder);
        }
        // The view's size is read here, on the main thread
        final int[] size = requiredSize(shown);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                load(url, key, shown, cache, size[0], size[1], listener);
            }
        });
    }

    /**
     * Holds back the loads that have not started fetching yet (while a list flings).
     */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    // Runs on a worker thread
    private void load(String url, String key, ImageView shown, boolean cache, int width, int height, ImageLoadingListener listener) {
        try {
            synchronized (pauseLock) {
                // A loop, not a single wait, because a wakeup does not prove paused is false.
                while (paused) {
                    pauseLock.wait();
                }
            }
            // The view was given another image meanwhile: no need to fetch this one
            if (isReused(shown, url)) {
                // A finish with neither bitmap nor reason is reported as cancelled.
                finish(url, shown, listener, null, null);
                return;
            }
            byte[] data = read(url);
            Bitmap bitmap = decode(data, width, height);
            if (bitmap == null) {
                finish(url, shown, listener, null, new FailReason(FailReason.FailType.DECODING_ERROR, null));
                return;
            }
            if (cache) {
                // Only a decoded bitmap is cached; failures are retried on the next request.
                memoryCache.put(key, bitmap);
            }
            finish(url, shown, listener, bitmap, null);
        } catch (IOException e) {
            finish(url, shown, listener, null, new FailReason(FailReason.FailType.IO_ERROR, e));
        } catch (OutOfMemoryError e) {
            // The cached bitmaps are dropped to free memory before the failure is reported.
            memoryCache.evictAll();
            finish(url, shown, listener, null, new FailReason(FailReason.FailType.OUT_OF_MEMORY, e));
        } catch (InterruptedException e) {
            // An interrupt while paused counts as a cancel, not a failure.
            finish(url, shown, listener, null, null);
        }
    }

    // Back on the main thread: show the bitmap, or report the failure; a reused view hears cancelled
    private void finish(final String url, final ImageView shown, final ImageLoadingListener listener, final Bitmap bitmap, final FailReason failReason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here, because the view may have been given another image while the
                // fetch ran.
                if (isReused(shown, url) || (bitmap == null && failReason == null)) {
                    if (listener != null) {
                        listener.onLoadingCancelled(url, shown);
                    }
                } else if (bitmap != null) {
                    if (shown != null) {
                        shown.setImageBitmap(bitmap);
                    }
                    if (listener != null) {
                        listener.onLoadingComplete(url, shown, bitmap);
                    }
                } else if (listener != null) {
                    listener.onLoadingFailed(url, shown, failReason);
                }
            }
        });
    }

    private boolean isReused(ImageView shown, String url) {
        // Loads without a view are never reused; a view whose latest entry is a resource or
        // another URL is.
        return shown != null && !url.equals(imageViews.get(shown));
    }

    private int[] requiredSize(ImageView view) {
        int width = 0;
        int height = 0;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so those views fall through to the
            // screen size.
            if (width <= 0 && params != null) {
                width = params.width;
            }
            if (height <= 0 && params != null) {
                height = params.height;
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        // For example a 540 x 960 view with factor 2 asks for 1080 x 1920.
        return new int[]{width * sizeFactor, height * sizeFactor};
    }

    private byte[] read(String url) throws IOException {
        HttpURLConnection connection = null;
        InputStream in;
        if (url.startsWith("http:") || url.startsWith("https:")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            // Error statuses fail the load rather than decoding an error page.
            if (status >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + status + " for " + url);
            }
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(Uri.parse(url));
            // A null stream is reported as a missing file, an IO_ERROR.
            if (in == null) {
                throw new FileNotFoundException(url);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Runs after a failed read too, so neither stream nor connection stays open.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // The largest power-of-two sample size that keeps both sides at least width x height
    private Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Bytes BitmapFactory cannot read leave the bounds unset; the null becomes a
        // DECODING_ERROR.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // For example 4000 x 3000 for 900 x 700: 2 gives 2000 x 1500, 4 gives 1000 x 750, 8 would
        // give 500 wide, too narrow; so 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second pass decodes at about 1/sampleSize of each side.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
