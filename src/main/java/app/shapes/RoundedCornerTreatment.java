package app.shapes;

public class RoundedCornerTreatment extends CornerTreatment {
   float defaultRatio = -1.0F;

   @Override
   public void addCornerPath(ShapePath shapePath, float angle, float interpolation, float radiusOverride) {
      // Interpolation 0 collapses the corner to a point, and 1 gives the full radius.
      float radius = radiusOverride * interpolation;
      shapePath.reset(0.0F, radius, 180.0F, 180.0F - angle);
      // The corner is a quarter of the circle of that radius, swept from the left side.
      shapePath.addArc(0.0F, 0.0F, 2.0F * radius, 2.0F * radius, 180.0F, angle);
   }
}
