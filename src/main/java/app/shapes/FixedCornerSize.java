/*
 * A corner size that returns the same pixel value for any bounds; equality and the hash use only
 * that value.
 */
package app.shapes;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
   private final float size;

   public FixedCornerSize(float sizePx) {
      this.size = sizePx;
   }

   @Override
   public float getCornerSize(RectF bounds) {
      return this.size;
   }

   public float getSize() {
      return this.size;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FixedCornerSize)) {
         return false;
      } else {
         FixedCornerSize that = (FixedCornerSize)o;
         return this.size == that.size;
      }
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[]{this.size});
   }

   @Override
   public String toString() {
      // A size of 12 prints as "12.0px".
      return this.getSize() + "px";
   }
}
