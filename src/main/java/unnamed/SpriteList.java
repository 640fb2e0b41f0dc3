package unnamed;

import javax.microedition.lcdui.Graphics;

// The moving sprites of the world: shots, grenades and blasts. Positions are world pixels; a
// blast is drawn over the world at the screen position where it went off.
public final class SpriteList {

  public static final int SHOT = 0;
  public static final int GRENADE = 1;
  public static final int BLAST = 2;
  public static final int CAPACITY = 16;
  public static final int SHOT_DAMAGE = 10;
  public static final int BLAST_DAMAGE = 30;
  public static final int BLAST_RADIUS = 48;
  public static MovingSprite[] items;
  private static int[] kind = new int[CAPACITY];
  private static int[] x = new int[CAPACITY];
  private static int[] y = new int[CAPACITY];
  private static int[] speed = new int[CAPACITY];
  private static int[] life = new int[CAPACITY];

  // Returns the new item's index, or -1 when the list is full or the art is not loaded.
  public static final int add(int itemKind, int startX, int startY, int itemSpeed, int frames) {
    Layer layer = GameData.animations[GameData.shotAnim];
    if (items == null) {
      items = new MovingSprite[CAPACITY];
    }
    for (int i = 0; i < CAPACITY; i++) {
      if (items[i] == null && layer != null) {
        items[i] = new MovingSprite(layer, startX, startY, itemKind);
        items[i].direction = itemSpeed < 0 ? -1 : 1;
        kind[i] = itemKind;
        x[i] = startX;
        y[i] = startY;
        speed[i] = itemSpeed;
        life[i] = frames;
        return i;
      }
    }
    return -1;
  }

  public static final void update() {
    if (items == null) {
      return;
    }
    for (int i = 0; i < CAPACITY; i++) {
      if (items[i] == null) {
        continue;
      }
      life[i]--;
      if (kind[i] == BLAST) {
        if (life[i] <= 0) {
          items[i] = null;
        }
        continue;
      }
      // A shot moves a pixel at a time, so it hits the first enemy or wall in its path.
      for (int step = Math.abs(speed[i]); step > 0 && items[i] != null; step--) {
        x[i] += speed[i] < 0 ? -1 : 1;
        if (kind[i] == SHOT) {
          Actor hit = enemyAt(x[i], y[i]);
          if (hit != null) {
            hit.hurt(SHOT_DAMAGE);
            items[i] = null;
          } else if (GameCanvas.map.data.blocked(x[i], y[i])) {
            items[i] = null;
          }
        } else if (GameCanvas.map.data.blocked(x[i], y[i]) || enemyAt(x[i], y[i]) != null) {
          // A grenade goes off where it meets a wall or an enemy.
          life[i] = 0;
          break;
        }
      }
      if (items[i] != null && life[i] <= 0) {
        if (kind[i] == GRENADE) {
          explode(x[i], y[i]);
        }
        items[i] = null;
      }
      if (items[i] != null) {
        items[i].setPosition(x[i], y[i]);
        items[i].nextFrame();
      }
    }
  }

  // Hurts every enemy within BLAST_RADIUS and shows the blast.
  public static final void explode(int blastX, int blastY) {
    for (int i = GameCanvas.firstActive; i >= 0; i = GameCanvas.nextActor[i]) {
      Actor actor = GameCanvas.actors[i];
      if (actor instanceof Enemy
          && Util.distance((actor.posX >> 8) - blastX, (actor.posY >> 8) - blastY) <= BLAST_RADIUS) {
        actor.hurt(BLAST_DAMAGE);
      }
    }
    add(BLAST, blastX - Camera.x, blastY - Camera.y, 0, 6);
  }

  public static final Actor enemyAt(int pointX, int pointY) {
    for (int i = GameCanvas.firstActive; i >= 0; i = GameCanvas.nextActor[i]) {
      Actor actor = GameCanvas.actors[i];
      if (actor instanceof Enemy && actor.stats[1] > 0 && Math.abs((actor.posX >> 8) - pointX) <= 10
          && pointY <= actor.posY >> 8 && pointY >= (actor.posY >> 8) - 40) {
        return actor;
      }
    }
    return null;
  }

  public static final void clearAll() {
    if (items != null) {
      for (int i = 0; i < CAPACITY; i++) {
        items[i] = null;
      }
    }
  }

  public final void paint(Graphics g) {
    if (items != null) {
      for (int i = 0; i < CAPACITY; i++) {
        if (items[i] != null && kind[i] != BLAST) {
          items[i].drawRelative(g, null);
        }
      }
    }
  }

  public final void paintOverlay(Graphics g) {
    if (items != null) {
      for (int i = 0; i < CAPACITY; i++) {
        if (items[i] != null && kind[i] == BLAST) {
          items[i].draw(g);
        }
      }
    }
  }
}
