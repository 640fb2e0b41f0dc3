package unnamed;

// Record 0 of every level, in shell 0. It walks with the arrows or 2/4/6/8, shoots with fire or 5
// and throws a grenade with 0.
public final class Player extends Actor {

  public static final int SPEED = 1024;
  public static final int MAX_HEALTH = 100;
  public static final int GRENADES = 3;
  public short[] extraStats = new short[4];

  public final void activate() {
    setStateFlags(CONTROL | SOLID);
  }

  // A new game starts with no score and full grenades; a reload keeps what the player carries.
  public final void initNewGame() {
    if (GameCanvas.startMode == 0) {
      stats[37] = GRENADES;
      stats[38] = 0;
    }
    stats[2] = MAX_HEALTH;
    stats[1] = stats[2];
    setStateFlags(CONTROL | SOLID);
    setAnimation(0, -1, true);
  }

  public final void placeAt(int x, int y) {
    posX = x << 8;
    posY = y << 8;
    depth = y;
  }

  public final void turn(int newDirection) {
    setDirection(newDirection);
  }

  // Faces away from the level's door with that number, the one the player came out of.
  public final int directionForDoor(int door) {
    for (int i = 0; i < GameData.actorCount; i++) {
      int offset = GameData.actorOffsets[i];
      short classId = GameData.classIds[GameData.actorData[offset]];
      if ((classId == 27 || classId == 28) && GameData.actorData[offset + 6] == door) {
        return GameData.actorData[offset + 8] > posX >> 8 ? -1 : 1;
      }
    }
    return direction;
  }

  public final void preUpdate() {
    frameCounter++;
    super.preUpdate();
  }

  public final void think() {
    if (!hasFlags(CONTROL) || stats[1] <= 0) {
      return;
    }
    int keys = Keys.state;
    if ((keys & (Keys.LEFT | Keys.NUM4)) != 0) {
      velocityX = -SPEED;
    } else if ((keys & (Keys.RIGHT | Keys.NUM6)) != 0) {
      velocityX = SPEED;
    }
    if ((keys & (Keys.UP | Keys.NUM2)) != 0) {
      velocityY = -SPEED;
    } else if ((keys & (Keys.DOWN | Keys.NUM8)) != 0) {
      velocityY = SPEED;
    }
    if (velocityX != 0) {
      turn(velocityX < 0 ? -1 : 1);
    }
    if (Keys.pressed(Keys.FIRE | Keys.NUM5)) {
      SpriteList.add(SpriteList.SHOT, posX >> 8, (posY >> 8) - 20, direction * 8, 30);
      setAnimation(2, 0, false);
    } else if (Keys.pressed(Keys.GRENADE) && stats[37] > 0) {
      stats[37]--;
      SpriteList.add(SpriteList.GRENADE, posX >> 8, (posY >> 8) - 20, direction * 4, 20);
    } else if (sprite != null && sprite.image != 2) {
      int walking = velocityX != 0 || velocityY != 0 ? 1 : 0;
      if (sprite.image != walking) {
        setAnimation(walking, -1, true);
      }
    }
  }

  // Death shows the death screen.
  protected final void die() {
    setAnimation(3, -1, false);
    GameCanvas.setGameState(23);
  }
}
