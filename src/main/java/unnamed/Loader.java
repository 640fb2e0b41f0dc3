package unnamed;

import java.io.DataInputStream;

// Loads and unloads animations: /bin/animation.bin holds a count, then for each its image name,
// frame width and height, and the frame count of each of its images.
public final class Loader {

  public static final int[] requiredAnimations(int level) {
    short[] ids = GameData.levelAnimations[level];
    int[] result = new int[ids.length];
    for (int i = 0; i < ids.length; i++) {
      result[i] = ids[i];
    }
    return result;
  }

  public static final void load(String path, int[] ids, Layer[] animations, Sprite[] sprites) {
    try {
      DataInputStream in = GameData.open(path);
      int count = in.readShort();
      for (int i = 0; i < count; i++) {
        Layer layer = new Layer(in.readUTF(), in.readShort(), in.readShort(), GameData.readShorts(in));
        for (int j = 0; j < ids.length; j++) {
          if (ids[j] == i && animations[i] == null) {
            animations[i] = layer;
            sprites[i] = new Sprite(layer);
          }
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final void unload(int[] ids, Layer[] animations, Sprite[] sprites) {
    for (int i = 0; i < ids.length; i++) {
      if (animations[ids[i]] != null) {
        animations[ids[i]].release();
        animations[ids[i]] = null;
      }
      if (sprites[ids[i]] != null) {
        sprites[ids[i]].release();
        sprites[ids[i]] = null;
      }
    }
  }

  // Creates the images of the loaded animations that have none yet.
  public static final void prepare(Sprite[] sprites) {
    for (int i = 0; i < sprites.length; i++) {
      if (sprites[i] != null && sprites[i].layer != null) {
        sprites[i].layer.prepare();
      }
    }
  }
}
