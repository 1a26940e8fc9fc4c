/*
 * Displays an image that Picasso downloads, with a progress spinner while it loads and optional
 * listener callbacks for success or failure. A request is built in steps: a setImage overload
 * creates the RequestCreator, option methods such as setPlaceHolder, setError or setCenterCrop
 * refine it, and load() starts it into the inner ImageView with this view as the Picasso Callback.
 * onSuccess and onError hide the spinner and forward to the listener. All instances share one
 * lazily built static Picasso whose OkHttp client writes to a disk cache under the app cache
 * directory, and isCached looks entries up in that cache's DiskLruCache, reached by reflection.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.cache.DiskLruCache;

public class AsyncImageView extends FrameLayout implements Callback {
    private static final String TAG = "AsyncImageView";

    /**
     * Receives the outcome of load(); it is set with setURLImageListener and called only when one
     * is present.
     */
    public interface URLImageListener {
        void onImageLoaded(AsyncImageView imageView);

        void onImageFailed(AsyncImageView imageView);
    }

    protected ImageView mImageView;
    protected ProgressBar mProgressBar;

    /**
     * When false, setImage and load leave the progress bar hidden.
     */
    protected boolean mHasSpinner = true;

    /**
     * Pending request, built by setImage and refined by the option methods; those methods do
     * nothing while it is null, so a setImage call must come first.
     */
    private RequestCreator mRequstCreator;

    protected URLImageListener mListener;

    public AsyncImageView(Context context) {
        super(context);
        createUI(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createUI(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createUI(context);
    }

    protected void createUI(Context context) {
        // In the layout editor nothing is inflated, so mImageView and mProgressBar stay null; the
        // null checks in the setters cover this case.
        if (isInEditMode()) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_async_image, this, true);
        mImageView = findViewById(R.id.imageView);
        mProgressBar = findViewById(R.id.progressBar);
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        if (mImageView != null && imageBitmap != null) {
            // Cancelling first keeps an earlier Picasso request from finishing later and replacing
            // the bitmap set here.
            cancelRequest();
            mImageView.setImageBitmap(imageBitmap);

            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void setImageDrawable(Drawable imageDrawable) {
        if (mImageView != null && imageDrawable != null) {
            cancelRequest();
            mImageView.setImageDrawable(imageDrawable);

            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares a Picasso request for the given URL; options such as the error image
     * must be set after this call and the request is started with load().
     *
     * @param imageURL the URL to download
     * @return this view, for chaining
     */
    public AsyncImageView setImage(String imageURL) {
        ImageView imageView = findViewById(R.id.imageView);
        // A null or empty URL leaves any earlier RequestCreator in place, so a following load()
        // starts that earlier request.
        if (imageView != null && imageURL != null && imageURL.length() > 0) {
            if (mHasSpinner) {
                ProgressBar progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }
            mRequstCreator = getPicasso().load(imageURL);
        }
        return this;
    }

    /**
     * Unlike the URL and Uri forms, this one does not show the spinner itself; load() still shows
     * it when mHasSpinner is set.
     */
    public AsyncImageView setImage(int resourceId) {
        if (mImageView != null && resourceId != 0) {
            mRequstCreator = getPicasso().load(resourceId);
        }
        return this;
    }

    public AsyncImageView setImage(Uri uri) {
        ImageView imageView = findViewById(R.id.imageView);
        if (imageView != null && uri != null) {
            if (mHasSpinner) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            mRequstCreator = getPicasso().load(uri);
        }
        return this;
    }

    public void cancelRequest() {
        // picasso is null only before the first getPicasso() call, and then no request can be
        // pending.
        if (picasso != null && mImageView != null) {
            picasso.cancelRequest(mImageView);
        }
    }

    public AsyncImageView setPlaceHolder(int resource) {
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.placeholder(resource);
        }
        return this;
    }

    public AsyncImageView setPlaceHolder(Drawable drawable) {
        if (mRequstCreator != null && drawable != null) {
            mRequstCreator = mRequstCreator.placeholder(drawable);
        }
        return this;
    }

    public AsyncImageView setError(int resource) {
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.error(resource);
        }
        return this;
    }

    public AsyncImageView setError(Drawable drawable) {
        if (mRequstCreator != null && drawable != null) {
            mRequstCreator = mRequstCreator.error(drawable);
        }
        return this;
    }

    public AsyncImageView noFade() {
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.noFade();
        }
        return this;
    }

    public AsyncImageView resize(int width, int height) {
        if (mRequstCreator != null) {
            mRequstCreator.resize(width, height);
        }
        return this;
    }

    public AsyncImageView setFit() {
        if (mRequstCreator != null) {
            mRequstCreator.fit();
        }
        return this;
    }

    public AsyncImageView setCenterCrop(int width, int height) {
        if (mRequstCreator != null) {
            mRequstCreator.resize(width, height);
            mRequstCreator.centerCrop();
        }
        return this;
    }

    public AsyncImageView setCenterCrop() {
        if (mRequstCreator != null) {
            mRequstCreator.centerCrop();
        }
        return this;
    }

    /**
     * Changes the ImageView at once rather than the pending request.
     */
    public AsyncImageView setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
        return this;
    }

    public AsyncImageView transform(Transformation transformation) {
        if (mRequstCreator != null) {
            mRequstCreator.transform(transformation);
        }
        return this;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void load() {
        // into() attaches the request to the inner ImageView and reports back through this view's
        // onSuccess or onError.
        ImageView imageView = findViewById(R.id.imageView);
        if (mRequstCreator != null && imageView != null) {
            if (mHasSpinner) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            mRequstCreator.into(imageView, this);
        }
    }

    @Override
    public void onSuccess() {
        // Whether loading worked or not, the spinner is hidden before the listener runs.
        mProgressBar.setVisibility(GONE);
        if (mListener != null) {
            mListener.onImageLoaded(this);
        }
    }

    @Override
    public void onError(Exception e) {
        mProgressBar.setVisibility(GONE);
        if (mListener != null) {
            mListener.onImageFailed(this);
        }
    }

    public AsyncImageView setURLImageListener(URLImageListener listener) {
        this.mListener = listener;
        return this;
    }

    public AsyncImageView setHasSpinner(boolean hasSpinner) {
        mHasSpinner = hasSpinner;
        if (!mHasSpinner) {
            // Turning the spinner off also hides one already showing; turning it on shows nothing
            // until the next setImage or load.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        return this;
    }

    /* ============================================================================ */
    /* == Picasso and DiskCache Mods =================================================== */
    /* ============================================================================ */

    private static Picasso picasso;
    /**
     * Filled once by getDiskCache and shared by isCached across all instances.
     */
    private static DiskLruCache diskCache;

    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 1024; // 1GB

    public static File createDefaultCacheDir(Context context) {
        // Images are cached in an "images" folder inside the application cache directory, created
        // on first use.
        File cache = new File(context.getApplicationContext().getCacheDir(), "images");
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        // If StatFs throws IllegalArgumentException for the path, the size stays at the 5 MB
        // minimum.
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Multiplies the total block count by the block size, using the int getters before API
            // 18 and the long ones from then on. Example: a 64 GB volume gives 32 GB, capped to 1
            // GB; an 8 MB volume gives 4 MB, raised to 5 MB.
            long available = ((long) (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockCount() : statFs.getBlockCountLong()))
                    * (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSize() : statFs.getBlockSizeLong());
            // Target half of the total space.
            size = available / 2;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, AsyncImageView.MAX_DISK_CACHE_SIZE), AsyncImageView.MIN_DISK_CACHE_SIZE);
    }

    public static Boolean isCached(String url) {
        // Returns false for a string OkHttp cannot parse as an HTTP or HTTPS URL.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return false;
        try {
            // Uses the key OkHttp's Cache derives for the URL, so the lookup finds what the
            // Picasso client stored; if getDiskCache() returned null or the lookup throws, the
            // catch answers false.
            String key = Cache.key(httpUrl);
            DiskLruCache.Snapshot snapshot = getDiskCache().get(key);
            if (snapshot == null) return false;
            // The snapshot holds the entry's files open, so it is closed once the entry is known
            // to exist.
            snapshot.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Picasso getPicasso() {
        if (picasso == null) {
            // The cache directory and its size are fixed when this single instance is first built;
            // later calls reuse it.
            Context context = Application.getInstance();
            File cacheDir = createDefaultCacheDir(Application.getInstance());
            long size = calculateDiskCacheSize(cacheDir);
            Cache cache = new Cache(cacheDir, size);
            OkHttpClient client = new
                OkHttpClient.Builder().cache(cache).build();
            OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            picasso = new Picasso.Builder(context)
                .downloader(downloader)
                .build();
        }
        return picasso;
    }

    public static DiskLruCache getDiskCache() {
        if (diskCache == null) {
            try {
                Picasso picasso1 = getPicasso();
                // Walks private fields from Picasso to its dispatcher, its downloader, the OkHttp
                // Cache and finally that Cache's DiskLruCache; if any named field is absent or of
                // another type, the catch runs.
                Field dispatcherField = picasso1.getClass().getDeclaredField("dispatcher");
                dispatcherField.setAccessible(true);
                Object dispatcher = dispatcherField.get(picasso1);
                Field downloaderField = dispatcher.getClass().getDeclaredField("downloader");
                downloaderField.setAccessible(true);
                OkHttp3Downloader okHttp3Downloader = (OkHttp3Downloader) downloaderField.get(dispatcher);
                Field cacheField = okHttp3Downloader.getClass().getDeclaredField("cache");
                cacheField.setAccessible(true);
                Cache cache = (Cache) cacheField.get(okHttp3Downloader);
                Field cacheField2 = cache.getClass().getDeclaredField("cache");
                cacheField2.setAccessible(true);
                diskCache = (DiskLruCache) cacheField2.get(cache);
            } catch (Exception e) {
                // On failure diskCache stays null, so the next call tries the reflection again and
                // isCached answers false meanwhile.
                Log.e("AsyncImageView", "Failed to get a reference to the Picasso disk cache");
                Log.e("AsyncImageView", "" + e.getMessage());
                Log.e("AsyncImageView", "" + Log.getStackTraceString(e));
            }
        }
        return diskCache;
    }
}
