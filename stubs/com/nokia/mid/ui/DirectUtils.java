/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. It holds only the member
 * that the game calls, and wraps a MIDP Graphics in the DirectGraphics stand-in beside it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

  public static DirectGraphics getDirectGraphics(Graphics g) {
    return new DirectGraphics(g);
  }
}
