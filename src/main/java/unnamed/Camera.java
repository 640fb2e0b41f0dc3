package unnamed;

// The view: its top left in world pixels, the point it centres on, and the view rectangle.
public final class Camera {

  public static int x;
  public static int y;
  public static int targetX;
  public static int targetY;
  public static int offsetX;
  public static int offsetY;
  public static short[] viewRect = new short[4];
  // The actor whose followCamera runs instead of the player's.
  public static Actor target;
  public static boolean locked;

  public static final void moveTo(int centreX, int centreY) {
    targetX = centreX;
    targetY = centreY;
    x = centreX - 120;
    y = centreY - 160;
    update(false);
  }

  // Smooth closes a quarter of the distance to the target a frame; otherwise the view jumps there.
  public static final void update(boolean smooth) {
    if (!locked) {
      int wantX = targetX - 120;
      int wantY = targetY - 160;
      if (smooth) {
        x += (wantX - x) / 4;
        y += (wantY - y) / 4;
      } else {
        x = wantX;
        y = wantY;
      }
    }
    if (GameCanvas.map != null) {
      x = Math.max(0, Math.min(x, GameCanvas.map.data.width - 240));
      y = Math.max(0, Math.min(y, GameCanvas.map.data.height - 320));
    }
    offsetX = x;
    offsetY = y;
    viewRect[0] = (short) x;
    viewRect[1] = (short) y;
    viewRect[2] = (short) (x + 239);
    viewRect[3] = (short) (y + 319);
  }
}
