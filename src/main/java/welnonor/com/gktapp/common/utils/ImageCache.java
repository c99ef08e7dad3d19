/*
 * Keeps a single LruCache for the whole process and measures entries by bitmap bytes, so the least
 * recently used images are dropped once the budget is passed.
 */
package welnonor.com.gktapp.common.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images by name, sized to an eighth of the heap.
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // The budget is in bytes: an eighth of the heap limit, e.g. 256 MB gives 32 MB. The min
        // keeps it within int range.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in bytes, the same unit as the budget.
                return value.getByteCount();
            }
        };
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        // A null key returns null rather than reaching LruCache, which rejects null keys.
        return key == null ? null : cache.get(key);
    }

    /**
     * Null keys and bitmaps are ignored, because LruCache rejects them.
     */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
