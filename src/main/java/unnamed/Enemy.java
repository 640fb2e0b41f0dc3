package unnamed;

// A soldier of the other side: it comes at the player within SIGHT and hits within REACH. Its
// health is field 1 of its record; once dead, its record is marked removed.
public final class Enemy extends Actor {

  public static final int SIGHT = 160;
  public static final int REACH = 24;
  public static final int SPEED = 384;
  public static final int DAMAGE = 5;
  public static final int ATTACK_DELAY = 20;
  public static final int DEAD = 3;
  private int cooldown;

  public final void activate() {
    stats[2] = getProperty(1);
    stats[1] = stats[2];
    setStateFlags(SOLID);
  }

  public final void think() {
    Player player = GameCanvas.player;
    if (hold || stats[1] <= 0 || player.stats[1] <= 0) {
      return;
    }
    if (cooldown > 0) {
      cooldown--;
    }
    int dx = (player.posX - posX) >> 8;
    int dy = (player.posY - posY) >> 8;
    if (Math.abs(dx) > SIGHT || Math.abs(dy) > SIGHT) {
      if (action != 0) {
        setAction(0);
      }
      return;
    }
    setDirection(dx < 0 ? -1 : 1);
    if (Math.abs(dx) <= REACH && Math.abs(dy) <= 8) {
      if (cooldown == 0) {
        cooldown = ATTACK_DELAY;
        setAnimation(2, 1, false);
        player.hurt(DAMAGE);
      }
      return;
    }
    if (action != 1) {
      setAction(1);
    }
    if (Math.abs(dx) > REACH) {
      velocityX = dx < 0 ? -SPEED : SPEED;
    }
    if (Math.abs(dy) > 4) {
      velocityY = dy < 0 ? -SPEED / 2 : SPEED / 2;
    }
  }

  // A kill; the record is marked removed so the view does not bring the enemy back.
  protected final void die() {
    GameCanvas.killCount++;
    flags = (flags | REMOVED) & ~VISIBLE;
    setProperty(id, (short) 2, flags);
    setAction(DEAD);
  }

  public final byte[][] getSaveFields() {
    return new byte[][]{{2, 3, 8, 9}, {1}};
  }
}
