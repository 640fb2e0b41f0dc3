package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// The tile map of the level: one byte a cell, TILE pixels square. Tiles from WALL up block.
public final class MapData {

  public static final int TILE = 32;
  public static final int WALL = 2;
  private static MapData instance;
  public static Image tiles;
  public int columns;
  public int rows;
  // Pixels.
  public int width;
  public int height;
  public byte[][] layers;

  public static final MapData getInstance() {
    if (instance == null) {
      instance = new MapData();
    }
    return instance;
  }

  // The file holds a level count, then each level's columns, rows and cells.
  public final void load(int level, String path) {
    try {
      DataInputStream in = GameData.open(path);
      int levels = in.readShort();
      for (int i = 0; i < levels; i++) {
        columns = in.readShort();
        rows = in.readShort();
        byte[] cells = new byte[columns * rows];
        in.readFully(cells);
        if (i == level) {
          layers = new byte[][]{cells};
          break;
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    width = columns * TILE;
    height = rows * TILE;
  }

  public final void setCell(int layer, int column, int row, int value) {
    layers[layer][row * columns + column] = (byte) value;
  }

  public final int cellAt(int x, int y) {
    if (x < 0 || y < 0 || x >= width || y >= height) {
      return WALL;
    }
    return layers[0][y / TILE * columns + x / TILE];
  }

  public final boolean blocked(int x, int y) {
    return cellAt(x, y) >= WALL;
  }

  public final void release(boolean all) {
    layers = null;
    if (all) {
      tiles = null;
    }
  }
}
