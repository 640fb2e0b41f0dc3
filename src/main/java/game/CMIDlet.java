package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// The MIDlet that the host starts: it creates the one GameCanvas and shows it.
public class CMIDlet extends MIDlet {

  public static CMIDlet instance;
  private GameCanvas canvas;

  protected void startApp() {
    instance = this;
    // startApp runs again after a pause; the canvas is created only once.
    if (canvas == null) {
      canvas = new GameCanvas();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }
}
