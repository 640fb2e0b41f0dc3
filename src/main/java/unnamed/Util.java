package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {

  // Returns null when the image is missing; callers test for it.
  public static final Image loadImage(String name) {
    try {
      return Image.createImage("/img/" + name + ".png");
    } catch (Exception e) {
      return null;
    }
  }

  // A centred text with the soft-key labels under it.
  public static final void drawPrompt(Graphics g, String text, String ok, String cancel, int textColor, int outline) {
    StartupScreen.drawOutlinedString(g, text, 120, 160, Graphics.HCENTER | Graphics.BOTTOM, textColor, outline);
    GameCanvas.drawSoftKeyLabels(g, ok, cancel, textColor, outline);
  }

  // Degrees, 0 along +x and 90 along +y, of the direction (dx, dy).
  public static final int angle(int dx, int dy) {
    int best = 0;
    double bestDot = -Double.MAX_VALUE;
    for (int a = 0; a < 360; a++) {
      double r = Math.toRadians(a);
      double dot = dx * Math.cos(r) + dy * Math.sin(r);
      if (dot > bestDot) {
        bestDot = dot;
        best = a;
      }
    }
    return best;
  }

  public static final int cosScale(int r, int angle) {
    return (int) (r * Math.cos(Math.toRadians(angle)));
  }

  public static final int sinScale(int r, int angle) {
    return (int) (r * Math.sin(Math.toRadians(angle)));
  }

  public static final int distance(int dx, int dy) {
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  // Breaks text into lines no wider than width; '|' also breaks a line and is not shown.
  public static final String[] wrap(String text, Font font, int width) {
    Vector lines = new Vector();
    int start = 0;
    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '|') {
        lines.addElement(text.substring(start, i));
        start = i + 1;
        lineWidth = 0;
        continue;
      }
      int w = font.charWidth(c);
      if (lineWidth + w > width && i > start) {
        lines.addElement(text.substring(start, i));
        start = i;
        lineWidth = 0;
      }
      lineWidth += w;
    }
    if (start < text.length()) {
      lines.addElement(text.substring(start));
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  // Blends argb's colour over the rectangle by its alpha.
  public static final void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
    int[] row = new int[w];
    for (int i = 0; i < w; i++) {
      row[i] = argb;
    }
    g.drawRGB(row, 0, 0, x, y, w, h, true);
  }

  public static final void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int color, int background) {
    g.setColor(background);
    g.fillRect(x, y, w, h);
    g.setColor(color);
    g.drawRect(x, y, w - 1, h - 1);
    g.setFont(Fonts.normal);
    g.drawString(text, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
  }

  // Draws on GameCanvas.currentGraphics, one line every rowHeight pixels.
  public static final void drawLines(String[] lines, int x, int y, int color, int outline, int rowHeight) {
    for (int i = 0; i < lines.length; i++) {
      StartupScreen.drawOutlinedString(GameCanvas.currentGraphics, lines[i], x, y + i * rowHeight,
          Graphics.LEFT | Graphics.TOP, color, outline);
    }
  }

  // Draws digits from a strip of ten equal digit cells into region {0, x, y, w, h}, right aligned.
  public static final void drawNumber(Graphics g, Image digitStrip, String digits, int[] region) {
    if (digitStrip == null) {
      return;
    }
    int cellWidth = digitStrip.getWidth() / 10;
    int x = region[1] + region[3] - digits.length() * cellWidth;
    for (int i = 0; i < digits.length(); i++) {
      int d = digits.charAt(i) - '0';
      if (d >= 0 && d <= 9) {
        g.drawRegion(digitStrip, d * cellWidth, 0, cellWidth, region[4], 0, x + i * cellWidth, region[2], 0);
      }
    }
  }

  // Rectangles as {left, top, right, bottom}.
  public static final boolean overlaps(short[] a, short[] b) {
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }
}
