/*
 * Saves a translucent layer across API levels. Above API 21 it uses the saveLayerAlpha overload
 * without flags; otherwise it passes ALL_SAVE_FLAG. Both return the save count for restoreToCount.
 */
package canvas;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {
    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        if (Build.VERSION.SDK_INT > 21) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }
}
