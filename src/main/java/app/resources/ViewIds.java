/*
 * Groups three int constants in an abstract class with no instances.
 */
package app.resources;

abstract public class ViewIds {
   public static final int firstId = 2131296623;
   public static final int secondId = 2131296938;
   public static final int thirdId = 2131297047;
}
