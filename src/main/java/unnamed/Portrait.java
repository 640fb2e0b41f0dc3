package unnamed;

import javax.microedition.lcdui.Graphics;

// The face beside a dialog. It slides up into place over its first states; state 4 is in place.
public final class Portrait {

  private Layer animation;
  private int x;
  private int y;
  private int frame;
  private int state;
  public int mirror = 1;

  public Portrait(Layer animation, int x, int y, int frame) {
    this.animation = animation;
    this.x = x;
    this.y = y;
    this.frame = frame;
  }

  public final void paint(Graphics g) {
    paintFrame(g, null);
  }

  public final void update() {
    if (state < 4) {
      state++;
    }
  }

  public final void paintFrame(Graphics g, short[] plumes) {
    if (animation != null) {
      animation.draw(g, 0, frame, x, y + (4 - state) * 8, mirror == -1);
    }
  }

  public final boolean hasState(int n) {
    return state == n;
  }

  public final void release() {
    animation = null;
  }
}
