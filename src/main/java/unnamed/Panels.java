package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Window boxes and screen effects. A panel is an int array: x, y, w, h, kind, style, layers, the
// tick it opened at, and the tick it started closing at (0 while open).
public final class Panels {

  public static final int OPEN_MS = 200;
  public static int defaultStyle = 0x101848;
  public static int[] mainPanel;
  public static int[] subPanel;
  public static long tick;
  public static int timer;
  public static int phase;
  // True once every open panel has finished opening; dialogs and choices wait for it.
  public static boolean ready = true;
  public static boolean slowMotion;
  // 0 while a script has the focus (the screen is letterboxed), 3 in play.
  public static int mode = 3;
  private static Vector panels = new Vector();
  private static int[] area = new int[4];
  private static byte effect = -1;
  private static long effectStart;
  private static int effectLength;

  public static final long currentTick() {
    return System.currentTimeMillis();
  }

  public static final int[] createPanel(int x, int y, int w, int h, int kind, int style, int layers) {
    int[] panel = new int[]{x, y, w, h, kind, style, layers, (int) currentTick(), 0};
    panels.addElement(panel);
    ready = false;
    return panel;
  }

  public static final void setArea(int x, int y, int w, int h) {
    area[0] = x;
    area[1] = y;
    area[2] = w;
    area[3] = h;
  }

  // Effect 0 reveals the area from its middle row outwards over ms milliseconds, from ms 'from'.
  public static final void startEffect(byte kind, int from, int ms) {
    effect = kind;
    effectStart = currentTick() - from;
    effectLength = ms;
  }

  public static final void removePanel(int[] panel) {
    panels.removeElement(panel);
  }

  // Shrinks the panel away over OPEN_MS, then removes it.
  public static final void closePanel(int[] panel) {
    if (panel != null && panel[8] == 0) {
      panel[8] = (int) currentTick();
    }
  }

  public static final void closeAll() {
    panels.removeAllElements();
    mainPanel = null;
    subPanel = null;
    effect = -1;
    ready = true;
  }

  public static final void reset() {
    closeAll();
    mode = 3;
    slowMotion = false;
  }

  public static final void setMode(int newMode) {
    mode = newMode;
  }

  public static final void update() {
    timer++;
    phase = timer >> 2 & 1;
    int now = (int) currentTick();
    boolean opened = true;
    for (int i = panels.size() - 1; i >= 0; i--) {
      int[] panel = (int[]) panels.elementAt(i);
      if (panel[8] != 0 && now - panel[8] >= OPEN_MS) {
        panels.removeElementAt(i);
      } else if (now - panel[7] < OPEN_MS) {
        opened = false;
      }
    }
    ready = opened;
    if (effect >= 0 && currentTick() - effectStart >= effectLength) {
      effect = -1;
    }
  }

  public static final boolean isCovering() {
    for (int i = 0; i < panels.size(); i++) {
      int[] panel = (int[]) panels.elementAt(i);
      if (panel[0] <= 0 && panel[1] <= 0 && panel[0] + panel[2] >= 240 && panel[1] + panel[3] >= 320) {
        return true;
      }
    }
    return false;
  }

  public static final void paintPanels(Graphics g) {
    int now = (int) currentTick();
    for (int i = 0; i < panels.size(); i++) {
      int[] panel = (int[]) panels.elementAt(i);
      // Opening and closing scale the box's height about its middle.
      int age = panel[8] != 0 ? OPEN_MS - (now - panel[8]) : now - panel[7];
      int h = age >= OPEN_MS ? panel[3] : panel[3] * Math.max(age, 0) / OPEN_MS;
      drawBox(g, panel[0], panel[1] + (panel[3] - h) / 2, panel[2], h, 0xc0c0ff, panel[5]);
    }
  }

  public static final void paintEffects(Graphics g) {
    if (effect != 0) {
      return;
    }
    long age = currentTick() - effectStart;
    if (age >= effectLength) {
      return;
    }
    int shown = (int) (area[3] * age / effectLength);
    int hidden = (area[3] - shown) / 2;
    g.setColor(0);
    g.fillRect(area[0], area[1], area[2], hidden);
    g.fillRect(area[0], area[1] + area[3] - hidden, area[2], hidden);
  }

  // While a script has the focus, black bars frame the screen.
  public static final void paintHud(Graphics g) {
    if (mode == 0) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 24);
      g.fillRect(0, 296, 240, 24);
    }
  }

  // A negative border or fill colour leaves that part out. Boxes taller than the corner art get
  // the border images.
  public static final void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
    if (fill >= 0) {
      g.setColor(fill);
      g.fillRect(x, y, w, h);
    }
    if (border < 0) {
      return;
    }
    g.setColor(border);
    g.drawRect(x, y, w - 1, h - 1);
    if (GameCanvas.borderImages == null || GameCanvas.borderImages[0] == null) {
      return;
    }
    int cw = GameCanvas.borderImages[0].getWidth();
    int ch = GameCanvas.borderImages[0].getHeight();
    if (h < 2 * ch || w < 2 * cw) {
      return;
    }
    g.setClip(x, y, w, h);
    for (int ex = x + cw; ex < x + w - cw; ex += GameCanvas.topEdgeImages[0].getWidth()) {
      g.drawImage(GameCanvas.topEdgeImages[0], ex, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(GameCanvas.topEdgeImages[1], ex, y + h, Graphics.LEFT | Graphics.BOTTOM);
    }
    for (int ey = y + ch; ey < y + h - ch; ey += GameCanvas.leftEdgeImages[0].getHeight()) {
      g.drawImage(GameCanvas.leftEdgeImages[0], x, ey, Graphics.LEFT | Graphics.TOP);
      g.drawImage(GameCanvas.leftEdgeImages[1], x + w, ey, Graphics.RIGHT | Graphics.TOP);
    }
    g.drawImage(GameCanvas.borderImages[0], x, y, Graphics.LEFT | Graphics.TOP);
    g.drawImage(GameCanvas.borderImages[2], x + w, y, Graphics.RIGHT | Graphics.TOP);
    g.drawImage(GameCanvas.borderImages[1], x, y + h, Graphics.LEFT | Graphics.BOTTOM);
    g.drawImage(GameCanvas.borderImages[3], x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
    g.setClip(0, 0, 240, 320);
  }
}
