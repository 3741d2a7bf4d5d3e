/*
 * A corner size that adds a fixed offset to another CornerSize's result and never goes below zero;
 * nested offsets are flattened when it is built.
 */
package app.shapes;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
   private final CornerSize cornerSize;
   private final float offset;

   /**
    * Example: offset 2 wrapped around offset 3 around a fixed 10 stores offset 5 and the fixed 10.
    */
   public OffsetCornerSize(float offset, CornerSize other) {
      // Unwrap nested offsets, summing them up.
      while(other instanceof OffsetCornerSize) {
         OffsetCornerSize nested = (OffsetCornerSize)other;
         other = nested.cornerSize;
         offset += nested.offset;
      }

      this.cornerSize = other;
      this.offset = offset;
   }

   @Override
   public float getCornerSize(RectF bounds) {
      // With the example above this gives 10 + 5 = 15; an offset of -12 would give max(0, -2) = 0.
      return Math.max(0.0F, this.cornerSize.getCornerSize(bounds) + this.offset);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof OffsetCornerSize)) {
         return false;
      } else {
         OffsetCornerSize that = (OffsetCornerSize)o;
         // Compares the flattened form, so a nested and a flat instance with the same summed
         // offset and inner size are equal.
         return !this.cornerSize.equals(that.cornerSize) ? false : this.offset == that.offset;
      }
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[]{this.cornerSize, this.offset});
   }
}
