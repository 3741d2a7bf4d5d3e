/*
 * A corner size built from one stored ratio and bounded by half the shorter side of the bounds.
 */
package app.shapes;

import android.graphics.RectF;

import java.util.Arrays;

import app.math.MathUtils;

public final class RelativeCornerSize implements CornerSize {
   private final float ratio;

   public RelativeCornerSize(float ratio) {
      this.ratio = ratio;
   }

   private static float getHalfMinSide(RectF bounds) {
      return Math.min(bounds.width() / 2.0F, bounds.height() / 2.0F);
   }

   @Override
   public float getCornerSize(RectF bounds) {
      // Passes the ratio to MathUtils.clamp with bounds 0 and half the shorter side; for a 100 by
      // 40 rectangle the upper bound is 20.
      return MathUtils.clamp(this.ratio, 0.0F, getHalfMinSide(bounds));
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof RelativeCornerSize)) {
         return false;
      } else {
         RelativeCornerSize that = (RelativeCornerSize)o;
         return this.ratio == that.ratio;
      }
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[]{this.ratio});
   }
}
