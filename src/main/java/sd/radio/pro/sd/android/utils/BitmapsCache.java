package sd.radio.pro.sd.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import sd.radio.pro.sd.android.R;

/**
 * Radio logos through Universal Image Loader, cached in memory and on disk. ImageLoader must have
 * been initialised (MainApplication does it).
 */
public class BitmapsCache {

    /**
     * The headphone image covers loading, empty and failed logos.
     */
    private static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_headphone_w)
            .showImageForEmptyUri(R.drawable.img_headphone_w)
            .showImageOnFail(R.drawable.img_headphone_w)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void displayImageInView(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, DISPLAY_IMAGE_OPTIONS);
    }

    /**
     * Loads on the calling thread, from the caches when it can. Returns null when the image cannot
     * be loaded.
     */
    public static Bitmap getBitmap(String url) {
        return ImageLoader.getInstance().loadImageSync(url, DISPLAY_IMAGE_OPTIONS);
    }
}
