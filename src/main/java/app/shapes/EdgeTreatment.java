/*
 * Default edge: not rounded, and draws a straight line to (length, 0), ignoring center and
 * interpolation.
 */
package app.shapes;

public class EdgeTreatment {
   boolean isRounded() {
      return false;
   }

   public void addEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
      shapePath.lineTo(length, 0.0F);
   }
}
