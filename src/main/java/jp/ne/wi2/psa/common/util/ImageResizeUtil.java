/*
 * Decodes a drawable resource scaled down so that it uses less memory for a target size, usually
 * the device's screen size. decodeSampledBitmapFromResource decodes twice: a bounds-only pass
 * fills in the image size, calculateInSampleSize picks a power-of-two divisor, and a second pass
 * decodes the pixels at that divisor. calculateRequestInSampleSize is a separate, non-power-of-two
 * way to compute a divisor from the same bounds.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ImageResizeUtil {
    /**
     * Reads the default display's pixel size through the window manager and asks
     * decodeSampledBitmapFromResource to decode the resource at a size of at least that many
     * pixels.
     */
    public static void ImageResizeUtil(Resources resources, int resId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int height = options.outHeight;
        int width = options.outWidth;
        String mimeType = options.outMimeType;
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        decodeSampledBitmapFromResource(resources, resId, screenSize.x, screenSize.y);
    }

    /**
     * Returns the largest power of two that still leaves both decoded dimensions at or above the
     * request. Example: a 4000x3000 image with a 1000x1000 request gives halves of 2000x1500; the
     * divisor becomes 2, then 750 < 1000 stops the loop, so the result is 2 and the image decodes
     * at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if(height <= reqHeight && width <= reqWidth) {
            return 1;
        }

        int halfHeight = height / 2;
        int halfWidth = width / 2;
        while(halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, so
        // calculateInSampleSize can read the real dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = ImageResizeUtil.calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Uses the larger of the two whole-number ratios, so the divisor need not be a power of two.
     * Example: 3000x2000 (height x width) against 1000x1080 gives 3000/1000=3 and 2000/1080=1,
     * which returns 3.
     */
    public static int calculateRequestInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            return (int) Math.floor(Float.valueOf(Math.max((float) (height / reqHeight), (float) (width / reqWidth))).doubleValue());
        }
        return 1;
    }
}
