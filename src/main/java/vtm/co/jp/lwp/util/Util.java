package vtm.co.jp.lwp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Static helpers for decoding and scaling bitmaps and for choosing a config file name from the
 * screen width.
 */
public class Util {
    static final String TAG = Util.class.getSimpleName();

    public static final String SAMPLE_TEXT = "PREMIERE サンプル";
    public static final int SAMPLE_TEXT_SIZE = 50;
    public static final int SAMPLE_TEXT_X = 0;
    public static final int SAMPLE_TEXT_Y = 80;

    public static final String DEFAULT_LOGO_URL = "http://google.co.jp/";

    /**
     * background image scale function
     *
     * @param bitmap        source bitmap
     * @param displayWidth  display width
     * @param displayHeight display height
     * @return the scaled bitmap, or the source bitmap if scaling failed
     */
    public static Bitmap scaleBgBitmap(Bitmap bitmap, int displayWidth, int displayHeight) {
        // A null bitmap or a zero display size returns the input unchanged. Scaling to a zero
        // height or width would otherwise be requested below.
        if (null == bitmap || 0 == displayHeight || 0 == displayWidth) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The height is fitted exactly and the width follows the same ratio, but the width is
        // never less than the display width. A 1000x800 source on 720x1280 gives a ratio of 1.6
        // and a 1600x1280 result. A 400x1000 source gives 512, which is raised to 720, so in that
        // case the aspect ratio is not kept.
        double ratio = (double) displayHeight / height;
        int scaleWidth = (int) (ratio * width);
        scaleWidth = scaleWidth < displayWidth ? displayWidth : scaleWidth;
        // This makes up to five attempts, with a GC after each OutOfMemoryError. After five
        // failures the unscaled source is returned.
        int count = 5;
        while (count > 0) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, displayHeight, false);
                return bitmap;
            } catch (OutOfMemoryError e) {
                Log.i(TAG, "Scale unsuccessfully.");
                System.gc();
                count--;
            }
        }
        return bitmap;
    }

    /**
     * Decodes a bitmap from a stream, retrying up to five times.
     *
     * @param fis       input stream
     * @param autoAlpha keep the default config (with alpha) instead of RGB_565
     * @return the decoded bitmap, or null
     */
    public static Bitmap decodeStream(InputStream fis, boolean autoAlpha) {
        // This stays null, and is returned as null, when no attempt produces a bitmap.
        Bitmap bm = null;
        int count = 5;
        // Each attempt reads the stream again from here, as a failed one may have read part of it.
        if (!fis.markSupported()) {
            fis = new BufferedInputStream(fis);
        }
        fis.mark(Integer.MAX_VALUE);
        while (count > 0) {
            try {
                fis.reset();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                if (autoAlpha) {
                    bm = BitmapFactory.decodeStream(fis, null, options);
                } else {
                    // RGB_565 has no alpha channel and uses two bytes per pixel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bm = BitmapFactory.decodeStream(fis, null, options);
                }
                if (null != bm) {
                    break;
                }
            } catch (Exception | OutOfMemoryError exp) {
                Log.i(TAG, "DecodeStream unsuccessfully.");
            }
            System.gc();
            count--;
        }
        return bm;
    }

    /**
     * Chooses the config file name by display width.
     *
     * @param widthSize    display width
     * @param heightSize   display height
     * @return config file name
     */
    public static String getConfigFileName(int widthSize, int heightSize) {
        String result;
        // Only the width picks the file: up to 480 gives s0, 720 and above gives s2, and 481 to
        // 719 gives s1, so 540 maps to s1_config. The height is not consulted.
        if (widthSize <= 480) {
            result = "s0_config";
        } else if (widthSize >= 720) {
            result = "s2_config";
        } else {
            result = "s1_config";
        }
        return result;
    }
}
