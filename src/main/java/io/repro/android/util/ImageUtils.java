/*
 * Converts dip values to pixels, scales a width/height pair to fill a container's width or height
 * while keeping its aspect ratio, and tells whether the default display is at least 720 pixels
 * wide. Bounds is the plain width/height pair used by the scaling, which requires both dimensions
 * to be positive before it computes anything.
 */
package io.repro.android.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import io.repro.android.Assert;

public class ImageUtils {

    /**
     * Rounds to the nearest pixel: at density 1.5, 15 dip gives 22.5, which rounds to 23.
     */
    public static int getPixelFromDip(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static Bounds calculateScaledBounds(
            Bounds displayBounds,
            Bounds containerBounds,
            BoundsScaleOptions boundsScaleOptions) {
        switch (boundsScaleOptions) {
            case FIT_TO_WIDTH_SCALE:
                if (!displayBounds.isValid() || !containerBounds.isValid()) {
                    Assert.assertFailed("bounds for calculation were not valid");
                    // With invalid input, the display bounds come back unchanged after the
                    // assertion.
                    return displayBounds;
                }
                // The ratio is computed in float and the height cast truncates. For example,
                // 400x300 into a container 500 wide gives ratio 1.25, height 375, result 500x375.
                // The container's height is ignored in this mode.
                float sizeRatio = (float)containerBounds.getWidth() / displayBounds.getWidth();
                int height = (int)(displayBounds.getHeight() * sizeRatio);

                return new Bounds(containerBounds.getWidth(), height);

            case FIT_TO_HEIGHT_SCALE:
                if (!displayBounds.isValid() || !containerBounds.isValid()) {
                    Assert.assertFailed("bounds for calculation were not valid");
                    return displayBounds;
                }
                // Mirrors the width case with the container height fixed: 400x300 into height 150
                // gives ratio 0.5 and a result of 200x150.
                sizeRatio = (float)containerBounds.getHeight() / displayBounds.getHeight();
                int width = (int)(displayBounds.getWidth() * sizeRatio);

                return new Bounds(width, containerBounds.getHeight());
            default:
                // Returned for any option not handled above; the 0x0 result fails isValid.
                return Bounds.createInvalidBounds();
        }
    }

    public static boolean isLargeDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = getDisplayWidth(display);
        // Compares raw pixels, not dip, so a display 720 pixels wide counts as large at any
        // density.
        return (displayWidth >= 720);
    }

    private static int getDisplayWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public enum BoundsScaleOptions {
        FIT_TO_WIDTH_SCALE,
        FIT_TO_HEIGHT_SCALE
    }

    public static class Bounds {
        private int mWidth;
        private int mHeight;

        public Bounds(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public String toString() {
            return "mWidth: " + mWidth + " mHeight: " + mHeight;
        }

        /**
         * Zero or a negative value in either dimension makes the bounds invalid.
         */
        public boolean isValid() {
            return mHeight > 0 && mWidth > 0;
        }

        static Bounds createInvalidBounds() {
            return new Bounds(0, 0);
        }
    }
}
