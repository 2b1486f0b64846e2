/*
 * Stand-in for ImageSize of the image-loading library of package com.imaging.loader, which is not
 * served: the width and height an image is to be decoded for, as ImageViewAware asks for them.
 */
package com.imaging.loader.core.model;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSize {

    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Each side is the view's laid-out size, else a fixed size from its layout params, else its
     * max size; 0 when none is known.
     */
    public static ImageSize fromImageView(ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return new ImageSize(side(view.getWidth(), params == null ? 0 : params.width, view.getMaxWidth()),
                side(view.getHeight(), params == null ? 0 : params.height, view.getMaxHeight()));
    }

    private static int side(int actual, int fixed, int max) {
        if (actual > 0) {
            return actual;
        }
        if (fixed > 0) {
            return fixed;
        }
        return max > 0 && max < Integer.MAX_VALUE ? max : 0;
    }
}
