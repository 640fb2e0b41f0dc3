/*
 * Runs the game in headless MicroEmulator on a daemon thread with a 240 by 320 screen, once per
 * JVM. It gives tests key presses, menu navigation and waits on GameCanvas.gameState. Each key is
 * a press and a release with pauses between them, so the game loop sees it in some frame. The
 * emulator held by MIDletBridge is swapped for a proxy that records two kinds of host call in
 * calls and forwards every call to the real emulator. Reflection reads and writes GameCanvas's
 * private static fields.
 */
package unnamed;

import game.CMIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

// Starts the MIDlet in headless MicroEmulator, as the host does, and drives it with keys. The
// host's platformRequest and notifyDestroyed calls are recorded on their way through.
public final class Host {

  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;
  public static final int SOFT_LEFT = -6;
  public static final int SOFT_RIGHT = -7;
  public static GameCanvas canvas;
  /**
   * A Vector keeps adds from the emulator's thread and reads from the test thread synchronized.
   */
  public static final List<String> calls = new Vector<>();

  public static synchronized void start(String rms) {
    // Later calls, from other test classes in the same JVM, reuse the running MIDlet, and their
    // rms argument is ignored.
    if (canvas != null) {
      return;
    }
    Thread host = new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice",
        "240", "320", "--rms", rms, "game.CMIDlet"}));
    host.setDaemon(true);
    host.start();
    // Keys can only be sent once the display shows the GameCanvas.
    waitFor(() -> CMIDlet.instance != null
        && Display.getDisplay(CMIDlet.instance).getCurrent() instanceof GameCanvas, 30000);
    canvas = (GameCanvas) Display.getDisplay(CMIDlet.instance).getCurrent();
    MicroEmulator emulator = MIDletBridge.getMicroEmulator();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
        new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
          if (method.getName().equals("platformRequest")) {
            calls.add("platformRequest " + args[0]);
          } else if (method.getName().equals("notifyDestroyed")) {
            calls.add("notifyDestroyed");
          }
          try {
            return method.invoke(emulator, args);
          } catch (InvocationTargetException e) {
            // Unwrapping rethrows the game side's own exception rather than the reflection
            // wrapper.
            throw e.getCause();
          }
        }));
  }

  // The menu, past the title's prompt.
  public static void menu() {
    waitState(2);
    if ((Boolean) get("firstFrame")) {
      key(FIRE);
    }
  }

  public static void menuItem(int item) {
    menu();
    // At most eight steps, enough to pass every menu position once. If the item never comes up,
    // fire still selects whatever is current.
    for (int i = 0; i < 8 && GameCanvas.selectedItem != item; i++) {
      key(DOWN);
    }
    key(FIRE);
  }

  // From the menu, behind the emulator check: a new game, in play on level 0. Over a save it
  // answers yes to the question.
  public static void newGame() {
    GameCanvas.emulatorCheck = false;
    menuItem(0);
    if (GameCanvas.newGameConfirm) {
      key(UP);
      key(FIRE);
    }
    waitState(4);
  }

  // From play, the pause menu's 回主菜单, confirmed.
  public static void quitToMenu() {
    key(SOFT_RIGHT);
    waitState(7);
    while (GameCanvas.selectedItem != 3) {
      key(DOWN);
    }
    key(FIRE);
    // The first fire picks the item, and the second confirms the exit question.
    key(FIRE);
    waitState(2);
  }

  public static void key(int code) {
    canvas.keyPressed(code);
    // The press is held long enough to span frames, and the pause after it lets the game act
    // before the next key.
    sleep(200);
    canvas.keyReleased(code);
    sleep(120);
  }

  /**
   * Keeps the key down until the condition holds or ms runs out. The finally releases it even when
   * waitFor times out, so a failure leaves no key stuck.
   */
  public static void hold(int code, BooleanSupplier until, long ms) {
    canvas.keyPressed(code);
    try {
      waitFor(until, ms);
    } finally {
      canvas.keyReleased(code);
      sleep(120);
    }
  }

  // Presses confirm until the state leaves the ones listed.
  public static void confirmThrough(int... states) {
    // Stops after 200 presses, so a state that never changes cannot loop forever.
    for (int i = 0; i < 200 && in(GameCanvas.gameState, states); i++) {
      key(FIRE);
    }
  }

  public static boolean in(int state, int... states) {
    for (int s : states) {
      if (state == s) {
        return true;
      }
    }
    return false;
  }

  public static void waitState(int state) {
    waitFor(() -> GameCanvas.gameState == state, 30000);
    if (state == 4) {
      // A level start enters play before its last save and Keys.clear; keys wait for them.
      sleep(300);
    }
  }

  public static void waitFor(BooleanSupplier condition, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // The message gives the state and menu item reached, to show where a wait got stuck.
        throw new AssertionError("timed out; state " + GameCanvas.gameState + ", item " + GameCanvas.selectedItem);
      }
      sleep(20);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  // A private static field of GameCanvas.
  public static Object get(String name) {
    try {
      return field(name).get(null);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  public static void set(String name, Object value) {
    try {
      field(name).set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  private static Field field(String name) throws NoSuchFieldException {
    Field field = GameCanvas.class.getDeclaredField(name);
    // setAccessible lets private fields be read and written.
    field.setAccessible(true);
    return field;
  }

  public static Actor actor(int record) {
    return Story.findActor(record);
  }
}
