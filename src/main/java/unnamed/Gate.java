package unnamed;

// Gates and doors. A gate (class 301) bars its rectangle until it is open; its owner is the score
// target that opens it. A door (27, 28) is numbered by field 6; it takes the player to field 1's
// level, at field 4, 5, by that level's door numbered field 14.
public final class Gate extends Actor {

  public static final int OPEN = 1;
  public int ownerId;

  public final boolean setup(int slot, int index, boolean force) {
    if (!super.setup(slot, index, force)) {
      return false;
    }
    ownerId = getProperty(1);
    return true;
  }

  public final boolean blocks(int x, int y) {
    return GameData.classIds[typeIndex] == 301 && action != OPEN && contains(x, y);
  }

  public final void think() {
    short classId = GameData.classIds[typeIndex];
    if ((classId == 27 || classId == 28) && GameCanvas.gameState == 4
        && contains(GameCanvas.player.posX >> 8, GameCanvas.player.posY >> 8)) {
      Story.useDoor(this);
    }
  }

  public final void open() {
    setAction(OPEN);
  }

  public final byte[][] getSaveFields() {
    return new byte[][]{{2, 3}, null};
  }
}
