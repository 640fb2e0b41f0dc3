/*
 * Runtime checks and logging: check throws IllegalStateException on a false condition, log prints
 * to standard output, and onActorActivated counts activations, logging the total only while
 * enabled is set.
 */
package unnamed;

public final class Debug {

  public static boolean logKeys = false;
  public static boolean enabled = false;
  public static int activeActors;

  public static final void check(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  public static final void log(String message) {
    System.out.println(message);
  }

  public static final void onActorActivated() {
    activeActors++;
    if (enabled) {
      log(" ++ _active_actors_count " + activeActors);
    }
  }
}
