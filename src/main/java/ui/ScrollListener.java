package ui;

import com.dranotia.barometer.views.ScrollViewExt;

/**
 * Told of every scroll change of a ScrollViewExt.
 */
public interface ScrollListener {
    /**
     * The new offsets x and y come before the previous ones, oldX and oldY.
     */
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);
}
