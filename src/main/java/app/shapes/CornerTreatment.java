/*
 * Resolves a CornerSize against the bounds, then hands that single radius to addCornerPath, which
 * subclasses implement.
 */
package app.shapes;

import android.graphics.RectF;

public abstract class CornerTreatment {
   public void getCornerPath(ShapePath shapePath, float angle, float interpolation, RectF bounds, CornerSize size) {
      this.addCornerPath(shapePath, angle, interpolation, size.getCornerSize(bounds));
   }

   public abstract void addCornerPath(ShapePath shapePath, float angle, float interpolation, float radius);
}
