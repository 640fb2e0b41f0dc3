package unnamed;

// Starts its story (field 1 of its record) when the player steps into its rectangle in play,
// unless the story's flag says it has run. Without the visible flag it is a place, not a person.
public final class Npc extends Actor {

  public final void think() {
    int story = getProperty(1);
    if (GameCanvas.gameState != 4 || Story.current >= 0 || Story.flags[Story.triggers[story]] != 0) {
      return;
    }
    if (contains(GameCanvas.player.posX >> 8, GameCanvas.player.posY >> 8)) {
      Story.start(story);
    }
  }

  // Keeps the place a story moved it to when it leaves the view.
  public final void onDeactivated() {
    setProperty(id, (short) 8, posX >> 8);
    setProperty(id, (short) 9, posY >> 8);
    super.onDeactivated();
  }
}
