/*
 * Plays level 0 in one MIDlet, with the methods in name order so each continues from the last. A
 * new game loads, the player walks, and actor shells are freed out of view and come back in it.
 * The tests also check cellMask, the pause menu's pages and actor draw order. Shots and grenades
 * then kill the three enemies, and the tests end with the HUD bar, death and both answers to it.
 * Several methods call hideNotify to pause the loop before touching game state, and the right soft
 * key resumes it. Enemies are actor records 4 to 6, and positions keep 8 fraction bits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Level 0 from a new game: loading, walking, the view, combat, the HUD, pause and death.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

  @BeforeClass
  public static void start() {
    Host.start("memory");
  }

  @Test
  public void a1NewGameShowsLoadingThenPlaysLevel0() {
    GameCanvas.emulatorCheck = false;
    Host.menuItem(0);
    Host.waitState(3);
    Host.waitFor(() -> GameCanvas.getLoadProgress() >= 100, 5000);
    // The steps are done long before the shown progress, which rises a frame at a time.
    assertEquals(3, GameCanvas.gameState);
    assertTrue((Integer) Host.get("loadProgress") < 100);
    Host.waitState(4);
    assertEquals(0, GameCanvas.level);
    // 1280 pixels is five cells of 256.
    assertEquals(1280, GameCanvas.map.data.width);
    for (int id : Loader.requiredAnimations(0)) {
      assertNotNull(GameData.animations[id].image);
    }
    // posX >> 8 drops the fraction bits. stats[1] is the health the HUD bar shows, and stats[37]
    // is the grenade count that '0' spends.
    assertEquals(80, GameCanvas.player.posX >> 8);
    assertEquals(100, GameCanvas.player.stats[1]);
    assertEquals(3, GameCanvas.player.stats[37]);
  }

  @Test
  public void a2PlayerWalksInsideTheMapAndTheViewFollowsAndActivates() {
    Player player = GameCanvas.player;
    Host.hold(Host.LEFT, () -> player.posX >> 8 <= 40, 3000);
    Host.sleep(300);
    // The player may pass the wait's mark before the key comes up, but never goes left of 32. The
    // camera stays at its left end, 0.
    assertTrue(player.posX >> 8 >= 32);
    assertEquals(-1, player.direction);
    assertEquals(0, Camera.x);
    Host.hold('2', () -> player.posY >> 8 < 200, 5000);
    // Going up brings actor record 1 into view, so it holds a shell slot rather than -1.
    assertTrue(GameCanvas.actorSlots[1] >= 0);
    Host.hold(Host.RIGHT, () -> Camera.x > 280, 10000);
    assertEquals(1, player.direction);
    // The contact's rectangle is out of view, so its shell is freed; it comes back in view.
    assertEquals(-1, GameCanvas.actorSlots[1]);
    Host.hold('4', () -> player.posX >> 8 < 150, 10000);
    assertTrue(GameCanvas.actorSlots[1] >= 0);
    assertEquals(4, GameCanvas.gameState);
  }

  @Test
  public void a3CellMaskKeepsRectanglesInsideTheMap() {
    // Level 0 is 5 by 3 cells of 256 pixels.
    assertEquals(1L, GameCanvas.cellMask(new short[]{-50, -50, 10, 10}));
    assertEquals(1L << 14, GameCanvas.cellMask(new short[]{1270, 630, 2000, 900}));
    assertEquals((1L << 15) - 1, GameCanvas.cellMask(new short[]{-1, -1, 5000, 5000}));
    assertEquals(3L << 6, GameCanvas.cellMask(new short[]{300, 300, 600, 300}));
  }

  @Test
  public void a4PauseMenuPagesAndReturnsLeavingThePauseOutOfTheTime() {
    // The paused time is added to startTime, so the play clock leaves out the second spent in the
    // pause menu.
    long started = GameCanvas.startTime;
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(7);
    Host.sleep(1000);
    Host.key(Host.FIRE);
    Host.waitState(4);
    assertTrue(GameCanvas.startTime - started >= 1000);
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(7);
    // Each entry is {item, state it opens, key that returns}. Item 1 opens state 9 and is left
    // with the right soft key; item 2 opens state 21 and is left with fire.
    int[][] pages = {{1, 9, Host.SOFT_RIGHT}, {2, 21, Host.FIRE}};
    for (int[] page : pages) {
      while (GameCanvas.selectedItem != page[0]) {
        Host.key(Host.DOWN);
      }
      Host.key(Host.FIRE);
      Host.waitState(page[1]);
      Host.key(page[2]);
      Host.waitState(7);
    }
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(4);
  }

  @Test
  public void a5ShellListsStayWholeAndDeeperActorsDrawOnTop() {
    // Pausing the loop keeps the lists and positions still while they are checked.
    Host.canvas.hideNotify();
    boolean[] seen = new boolean[120];
    // Walks both doubly linked lists from their heads. Each node's prev must be the node before
    // it, no slot may be met twice, and all 120 slots must be on one list or the other.
    for (int head : new int[]{GameCanvas.firstActive, GameCanvas.firstFree}) {
      int prev = -1;
      for (int i = head; i >= 0; i = GameCanvas.nextActor[i]) {
        assertFalse(seen[i]);
        assertEquals(prev, GameCanvas.prevActor[i]);
        seen[i] = true;
        prev = i;
      }
    }
    for (boolean s : seen) {
      assertTrue(s);
    }
    Player player = GameCanvas.player;
    Actor enemy = nearestEnemy();
    int x = enemy.posX;
    int y = enemy.posY;
    enemy.posX = player.posX;
    enemy.posY = player.posY;
    Image screen = Image.createImage(240, 320);
    int px = (player.posX >> 8) - Camera.x;
    int py = (player.posY >> 8) - Camera.y - 20;
    // The enemy stands on the player's spot. With the greater depth its colour shows 20 pixels
    // above the player's position; with the smaller depth the player's colour does.
    enemy.depth = player.depth + 1;
    GameCanvas.paintActors(screen.getGraphics());
    assertEquals(0xe03030, pixel(screen, px, py));
    enemy.depth = player.depth - 1;
    GameCanvas.paintActors(screen.getGraphics());
    assertEquals(0x3060ff, pixel(screen, px, py));
    enemy.posX = x;
    enemy.posY = y;
    // The right soft key ends hideNotify's pause.
    Host.key(Host.SOFT_RIGHT);
  }

  @Test
  public void a6ShotsKillEnemiesThatComeAndHurtAndAMissHitsNothing() {
    Player player = GameCanvas.player;
    Host.hold(Host.RIGHT, () -> player.posX >> 8 > 380, 10000);
    // Facing left, away from every enemy, a shot hits nothing.
    Host.key(Host.LEFT);
    Host.key(Host.FIRE);
    Host.sleep(1500);
    assertEquals(0, GameCanvas.killCount);
    assertEquals(-1, player.direction);
    Host.key(Host.RIGHT);
    // Up to 100 shots facing right, stopping when one enemy dies.
    for (int i = 0; i < 100 && GameCanvas.killCount == 0; i++) {
      Host.key(Host.FIRE);
    }
    Enemy dead = null;
    // Whichever of records 4 to 6 has no health left is the one killed.
    for (int id = 4; id <= 6; id++) {
      if (Host.actor(id).stats[1] == 0) {
        dead = (Enemy) Host.actor(id);
      }
    }
    assertEquals(1, GameCanvas.killCount);
    // The kill is kept in the level's actor data as the bit with value 2 in the byte at offset 2
    // of the enemy's record.
    assertTrue((GameData.actorData[GameData.actorOffsets[dead.id] + 2] & 2) != 0);
    assertFalse(dead.hasFlags(Actor.VISIBLE));
    // The player walks on right until some enemy hurts them.
    Host.hold(Host.RIGHT, () -> player.stats[1] < 100, 20000);
  }

  @Test
  public void a7AGrenadeBlastsTheEnemyItMeetsAndNoneAreLeftAfterThree() {
    Player player = GameCanvas.player;
    int kills = GameCanvas.killCount;
    Actor enemy = nearestEnemy();
    // Waits for an enemy within 40 pixels across and 10 up or down, then faces it with '4' or '6'
    // and throws.
    Host.waitFor(() -> Math.abs(enemy.posX - player.posX) >> 8 < 40 && Math.abs(enemy.posY - player.posY) >> 8 < 10,
        20000);
    Host.key(enemy.posX < player.posX ? '4' : '6');
    Host.key('0');
    assertEquals(2, player.stats[37]);
    Host.waitFor(() -> GameCanvas.killCount == kills + 1, 3000);
    // The last two grenades. After two seconds another '0' with none left adds no item.
    Host.key('0');
    Host.key('0');
    assertEquals(0, player.stats[37]);
    Host.sleep(2000);
    int items = liveItems();
    Host.key('0');
    assertEquals(0, player.stats[37]);
    assertEquals(items, liveItems());
    // The rest fall to shots; the last kill shows the tally.
    while (GameCanvas.killCount < 3) {
      Host.key(nearestEnemy().posX < player.posX ? Host.LEFT : Host.RIGHT);
      Host.key(Host.FIRE);
    }
    // Fire is pressed for as long as the state stays 16.
    Host.confirmThrough(16);
  }

  @Test
  public void a8HudShowsTheHealthBarToScale() {
    Host.canvas.hideNotify();
    Image screen = Image.createImage(240, 320);
    GameCanvas.drawStatus(screen.getGraphics());
    Player player = GameCanvas.player;
    // The bar starts at x 41 and is 48 pixels long at full health, scaled by health over stats[2];
    // 75 of 100 ends at 41 + 36 = 77. In row 5 the last filled pixel has the bar's colour and the
    // pixel two past it does not.
    int end = 41 + 48 * player.stats[1] / player.stats[2];
    assertEquals(16466191, pixel(screen, 41, 5));
    assertEquals(16466191, pixel(screen, end - 1, 5));
    assertNotEquals(16466191, pixel(screen, end + 1, 5));
    Host.key(Host.SOFT_RIGHT);
  }

  @Test
  public void a9DeathAtExactlyZeroThenYesReloadsAndNoLeavesAsTheMainMenuDoes() {
    Player player = GameCanvas.player;
    Host.canvas.hideNotify();
    // Health down to 1 keeps play going. Hurt for exactly the last point, health reaches 0 and the
    // state becomes 23.
    player.hurt(player.stats[1] - 1);
    assertEquals(4, GameCanvas.gameState);
    player.hurt(1);
    assertEquals(0, player.stats[1]);
    assertEquals(23, GameCanvas.gameState);
    // The right soft key ends the pause, and fire answers yes only after the death timer has run
    // down.
    Host.key(Host.SOFT_RIGHT);
    Host.waitFor(() -> GameCanvas.deathTimer == 0, 5000);
    Host.key(Host.FIRE);
    Host.waitState(4);
    // Yes reloads the level: startMode 1, full health and the starting x again.
    assertEquals(1, GameCanvas.startMode);
    assertEquals(100, player.stats[1]);
    assertEquals(80, player.posX >> 8);
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(7);
    while (GameCanvas.selectedItem != 3) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    assertTrue(GameCanvas.confirmExit);
    Host.key(Host.FIRE);
    Host.waitState(2);
    // Leaving through the pause menu frees the level's actor data, as the main menu does.
    assertNull(GameData.actorData);
    Host.newGame();
    // A second death answered with the right soft key, no, goes back to the menu.
    player.hurt(100);
    Host.waitFor(() -> GameCanvas.deathTimer == 0, 5000);
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(2);
  }

  private static Actor nearestEnemy() {
    return Host.actor(aliveEnemy());
  }

  /**
   * Returns the live enemy nearest the player across, or -1 when none is alive, which Host.actor
   * turns into null.
   */
  private static int aliveEnemy() {
    int best = -1;
    for (int id = 4; id <= 6; id++) {
      Actor enemy = Host.actor(id);
      if (enemy.stats[1] > 0 && (best < 0
          || Math.abs(enemy.posX - GameCanvas.player.posX) < Math.abs(Host.actor(best).posX - GameCanvas.player.posX))) {
        best = id;
      }
    }
    return best;
  }

  private static int liveItems() {
    int n = 0;
    for (MovingSprite item : SpriteList.items) {
      n += item == null ? 0 : 1;
    }
    return n;
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masking drops the alpha byte so that colours compare as plain RGB.
    return rgb[0] & 0xffffff;
  }
}
