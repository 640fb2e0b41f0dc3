package unnamed;

import javax.microedition.lcdui.Canvas;

// Key state as bits: what is down now, what was down at the last frame, and the edges between.
public final class Keys {

  public static final int UP = 1;
  public static final int DOWN = 2;
  public static final int LEFT = 4;
  public static final int RIGHT = 8;
  public static final int FIRE = 0x80;
  public static final int GRENADE = 0x8000;
  public static final int SOFT_LEFT = 0x1000;
  public static final int SOFT_RIGHT = 0x2000;
  public static final int NUM5 = 0x4000;
  public static final int NUM2 = 0x80000;
  public static final int NUM8 = 0x100000;
  public static final int NUM4 = 0x200000;
  public static final int NUM6 = 0x400000;
  // Bits down now; pressKey, releaseKey and a simulated press change it.
  public static int state;
  // Bits seen down since the last update, so a press released within one frame still counts.
  private static int seen;
  private static int current;
  private static int previous;

  public static final int map(int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM2:
        return NUM2;
      case Canvas.KEY_NUM4:
        return NUM4;
      case Canvas.KEY_NUM5:
        return NUM5;
      case Canvas.KEY_NUM6:
        return NUM6;
      case Canvas.KEY_NUM8:
        return NUM8;
      case Canvas.KEY_NUM0:
        return GRENADE;
      case -1:
        return UP;
      case -2:
        return DOWN;
      case -3:
        return LEFT;
      case -4:
        return RIGHT;
      case -5:
        return FIRE;
      case -6:
        return SOFT_LEFT;
      case -7:
        return SOFT_RIGHT;
      default:
        return 0;
    }
  }

  public static final void setState(int keys) {
    seen |= keys;
    if (Debug.logKeys) {
      System.out.println(Integer.toHexString(keys));
    }
  }

  // Once a frame, before paint.
  public static final void update() {
    previous = current;
    current = state | seen;
    seen = 0;
  }

  // A key down since the last frame. Keys that go down after update, as the simulated confirm does,
  // join this frame, so the next frame sees them as held.
  public static final boolean pressed(int mask) {
    current |= state;
    return (current & ~previous & mask) != 0;
  }

  public static final boolean held(int mask) {
    return (state & previous & mask) != 0;
  }

  public static final boolean anyPressed() {
    return pressed(-1);
  }

  public static final void clear() {
    state = 0;
    seen = 0;
    current = 0;
    previous = 0;
  }
}
