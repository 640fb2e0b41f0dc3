/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. The game only keeps
 * the object that DirectUtils hands it, so it carries the Graphics it was made from and nothing
 * else.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

  private final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }
}
