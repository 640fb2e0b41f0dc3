/*
 * Keeps a 240x320 image of the tiles the camera sees and copies it to the screen on each paint.
 * The image is redrawn only when the camera moves or the caller passes dirty. init must run before
 * update or paint, because both use the static buffer. loadLevel fills the shared tile strip from
 * which update cuts each cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the map into a screen-sized buffer when the view moves, and the buffer to the screen.
public final class GameMap {

  private static Image buffer;
  public MapData data;
  private int bufferX = -1;
  private int bufferY = -1;

  public static final void init() {
    buffer = Image.createImage(240, 320);
  }

  public static final void loadLevel(int level) {
    MapData.tiles = Util.loadImage("tiles" + level);
  }

  public GameMap(MapData data) {
    this.data = data;
  }

  public final void update(int cameraX, int cameraY, boolean dirty) {
    if (!dirty && cameraX == bufferX && cameraY == bufferY) {
      return;
    }
    bufferX = cameraX;
    bufferY = cameraY;
    Graphics g = buffer.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    if (MapData.tiles == null || data.layers == null) {
      return;
    }
    int size = MapData.TILE;
    // Covers the row holding cameraY through the row holding the last visible pixel, stopping at
    // the map's edge; with TILE 32 and cameraY 40, that is rows 1 to 11.
    for (int row = cameraY / size; row <= (cameraY + 319) / size && row < data.rows; row++) {
      for (int col = cameraX / size; col <= (cameraX + 239) / size && col < data.columns; col++) {
        int cell = data.layers[0][row * data.columns + col];
        g.drawRegion(MapData.tiles, cell * size, 0, size, size, 0, col * size - cameraX, row * size - cameraY,
            Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  public final void paint(Graphics g, int cameraX, int cameraY) {
    g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
  }
}
