package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One animation's art: an image whose rows are its images and whose columns are their frames.
public final class Layer {

  public String name;
  public Image image;
  public int frameWidth;
  public int frameHeight;
  public short[] frameCounts;

  public Layer(String name, int frameWidth, int frameHeight, short[] frameCounts) {
    this.name = name;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.frameCounts = frameCounts;
  }

  public final void prepare() {
    if (image == null) {
      image = Util.loadImage(name);
    }
  }

  // Draws a frame centred on x, with its bottom at y; transform 2 mirrors it.
  public final void draw(Graphics g, int row, int frame, int x, int y, boolean mirror) {
    if (image == null || row < 0 || row >= frameCounts.length) {
      return;
    }
    g.drawRegion(image, frame % frameCounts[row] * frameWidth, row * frameHeight, frameWidth, frameHeight,
        mirror ? 2 : 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
  }

  public final void release() {
    image = null;
  }
}
