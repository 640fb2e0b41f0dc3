/*
 * Shared text settings: three system fonts built when the class loads, the normal font's height as
 * the line height, and the colour table that the first value of each GameData.textStyles row
 * indexes.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {

  public static Font normal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  public static int lineHeight = normal.getHeight();
  // Text colours by the index that GameData.textStyles rows give.
  public static int[] colors = {0xffffff, 0xff4040, 0x40ff40, 0xffff00, 0x40c0ff, 0xff80ff};
}
