package unnamed;

import javax.microedition.lcdui.Graphics;

// The level's kill target: bound to the record whose field 5 is the kills needed. When they are
// reached, its linked gates open and the tally shows.
public final class ScoreKeeper extends Actor {

  public int linkedIndex = -1;
  public int targetValue;
  private int[] linked = new int[8];
  private int shown;

  public final void reset() {
    id = -1;
    targetValue = 0;
    linkedIndex = -1;
  }

  public final void bind(int targetId) {
    id = targetId;
  }

  // The board counts up from 0 to the kills.
  public final void prepare() {
    shown = 0;
  }

  public final void addLinked(int slot) {
    linked[++linkedIndex] = slot;
  }

  public final void update() {
    // A linked gate already open (restored through a door) means the target was reached before.
    if (linkedIndex >= 0 && GameCanvas.actors[linked[0]].action == Gate.OPEN) {
      GameCanvas.targetId = -1;
      return;
    }
    if (shown < GameCanvas.killCount) {
      shown++;
    }
    if (GameCanvas.killCount >= targetValue) {
      for (int i = 0; i <= linkedIndex; i++) {
        ((Gate) GameCanvas.actors[linked[i]]).open();
      }
      GameCanvas.targetId = -1;
      GameCanvas.showingScore = true;
      GameCanvas.setGameState(16);
    }
  }

  public final void paint(Graphics g) {
    StartupScreen.drawOutlinedString(g, "\u6d88\u706d\u654c\u4eba " + shown + "/" + targetValue, 120, 40,
        Graphics.HCENTER | Graphics.TOP, 0xffff00, 0);
  }
}
