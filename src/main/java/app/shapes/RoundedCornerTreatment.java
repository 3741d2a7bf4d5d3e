package app.shapes;

public class RoundedCornerTreatment extends CornerTreatment {
   float defaultRatio = -1.0F;

   @Override
   public void addCornerPath(ShapePath shapePath, float angle, float interpolation, float radiusOverride) {
      // Interpolation 0 collapses the corner to a point, and 1 gives the full radius.
      float radius = radiusOverride * interpolation;
      shapePath.reset(0.0F, radius, 180.0F, 180.0F - angle);
      double sin = Math.sin(Math.toRadians(angle));
      double distance = (double)radius;
      float toX = (float)(sin * distance);
      // sin(90° − angle) equals cos(angle).
      double cos = Math.sin(Math.toRadians(90.0F - angle));
      float toY = (float)(cos * distance);
      shapePath.lineTo(toX, toY);
   }
}
