/*
 * Loads drawable resources into ImageViews on a background AsyncTask and keeps the decoded bitmaps
 * in an in-memory LRU cache keyed by the resource id as a string. loadBitmap checks the cache
 * first. On a miss it tags the view with an AsyncDrawable that shows a placeholder and holds a
 * weak link to a BitmapWorkerTask. That task decodes the bitmap, caches it, and sets it only if
 * the view still points at that same task. The cache is built in onCreate, so loadBitmap must not
 * be called before then, and it is emptied in onDestroy; a pause flag guarded by pauseLock is
 * toggled by scroll-state and lifecycle callbacks.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;

import java.lang.ref.WeakReference;

import sta.phonecleaner.appcleanbooster.masterbattry.R;

public class GridImageActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    private Bitmap placeholderBitmap;
    protected boolean pauseWork = false;
    private final Object pauseLock = new Object();
    private LruCache<String, Bitmap> memoryCache;

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private int data = 0;
        /**
         * A weak reference lets the view be garbage-collected while the decode is still running.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer[] integerArr) {
            // Records the requested id so cancelPotentialWork can compare it with a later request
            // for the same view.
            this.data = integerArr[0].intValue();
            Bitmap decodeResource = BitmapFactory.decodeResource(GridImageActivity.this.getResources(), this.data);
            GridImageActivity.this.addBitmapToMemoryCache(String.valueOf(integerArr[0]), decodeResource);
            return decodeResource;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView;
            // A cancelled task still reaches this point, so its result is discarded here instead
            // of being shown.
            if (isCancelled()) {
                bitmap = null;
            }
            // The identity check skips results for a view that has since been given another task,
            // so a stale image never overwrites a newer request; a collected view also skips the
            // update.
            if (this.imageViewReference != null && bitmap != null && (imageView = this.imageViewReference.get()) != null && this == GridImageActivity.getBitmapWorkerTask(imageView)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Stores a placeholder bitmap together with the task that will replace it, so the task can be
     * recovered from the view itself.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(resources, bitmap);
            this.bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return this.bitmapWorkerTaskReference.get();
        }
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns false when the view already waits for resource resId, so no duplicate task starts. A
     * task for another id is cancelled and true is returned.
     */
    public static boolean cancelPotentialWork(int resId, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask == null) {
            return true;
        }
        if (bitmapWorkerTask.data == resId) {
            return false;
        }
        bitmapWorkerTask.cancel(true);
        return true;
    }

    private void initCache() {
        this.placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
        // Capacity is half of the VM's maximum heap, in kilobytes to match sizeOf; with a 256 MB
        // limit that is 262,144 / 2 = 131,072 KB.
        this.memoryCache = new LruCache<String, Bitmap>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 2) {
            // Entry size in kilobytes
            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Bitmap bitmap) {
                // Example: a 100x100 bitmap at 4 bytes per pixel is 40,000 bytes, which integer
                // division counts as 39 KB.
                return (((Build.VERSION.SDK_INT < 12) ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()) / 1024) + 0;
            }
        };
    }

    public void loadBitmap(int resId, ImageView imageView) {
        Bitmap bitmapFromMemCache = getBitmapFromMemCache(String.valueOf(resId));
        if (bitmapFromMemCache != null) {
            imageView.setImageBitmap(bitmapFromMemCache);
        } else if (cancelPotentialWork(resId, imageView)) {
            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView);
            // The drawable is set before execute so getBitmapWorkerTask can find this task from
            // the view, both in cancelPotentialWork and in onPostExecute's identity check.
            imageView.setImageDrawable(new AsyncDrawable(getResources(), this.placeholderBitmap, bitmapWorkerTask));
            bitmapWorkerTask.execute(Integer.valueOf(resId));
        }
    }

    /**
     * Clearing the flag wakes every thread waiting on pauseLock; setting it wakes none.
     */
    public void setPauseWork(boolean pause) {
        synchronized (this.pauseLock) {
            this.pauseWork = pause;
            if (!this.pauseWork) {
                this.pauseLock.notifyAll();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any state other than fling clears the pause; a fling sets it only below SDK 11 and
        // otherwise leaves the flag unchanged.
        boolean pause = true;
        if (scrollState != SCROLL_STATE_FLING) {
            pause = false;
        } else if (Build.VERSION.SDK_INT >= 11) {
            return;
        }
        setPauseWork(pause);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key is kept; a later decode of the same id does not
        // replace it.
        if (getBitmapFromMemCache(key) == null) {
            this.memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return this.memoryCache.get(key);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every cached bitmap when the activity is destroyed.
        this.memoryCache.evictAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        setPauseWork(false);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPauseWork(true);
    }
}
