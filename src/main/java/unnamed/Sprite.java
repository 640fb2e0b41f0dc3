package unnamed;

import javax.microedition.lcdui.Graphics;

// A drawable instance of a Layer: which of its images, which frame, and which way it faces.
public class Sprite {

  public Layer layer;
  public int image;
  public int frame;
  public int direction = 1;

  public Sprite(Layer layer) {
    this.layer = layer;
  }

  public final void setImage(int id) {
    image = id;
    frame = 0;
  }

  // Steps to the next frame; returns true when the image has wrapped to its first frame.
  public final boolean nextFrame() {
    if (layer == null || image >= layer.frameCounts.length) {
      return false;
    }
    frame = (frame + 1) % layer.frameCounts[image];
    return frame == 0;
  }

  public final void drawSprite(Graphics g, int image, int frame, int x, int y, boolean mirror, short[] plumes) {
    if (layer != null) {
      layer.draw(g, image, frame, x, y, mirror);
    }
  }

  public final void release() {
    layer = null;
  }
}
