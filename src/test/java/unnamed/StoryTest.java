package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The two levels played through: the contact's story, the kill target, the doors, the cutscene
// and the closing text.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

  @BeforeClass
  public static void start() {
    Host.start("memory");
    Host.newGame();
  }

  @Test
  public void b1TheContactsDialogPagesAndSwapsThePortraitSide() throws Exception {
    walkTo(300);
    Host.waitState(15);
    assertEquals(0, GameCanvas.dialogTextIndex);
    assertEquals(0, GameCanvas.dialogSide);
    assertNotNull(GameCanvas.dialogBox);
    assertEquals(Host.actor(1), GameCanvas.currentActor);
    // Each page starts where the last one stopped, across the colour and line signs.
    int pages = 0;
    int end = 0;
    int length = GameCanvas.currentText.length();
    // Each FIRE either turns a page of text 0 or moves on to the next text, and the loop ends only
    // when the text index changes.
    while (GameCanvas.dialogTextIndex == 0) {
      Host.waitFor(() -> Panels.ready, 2000);
      Host.sleep(200);
      int start = (Integer) Host.get("dialogStart");
      // Each new page must start exactly where the previous one ended, so no characters are
      // skipped or repeated.
      assertEquals(end, start);
      end = (Integer) Host.get("dialogEnd");
      assertTrue(end > 9);
      pages++;
      Host.key(Host.FIRE);
      // Waits until the press has had an effect: either a new text or a moved page start.
      Host.waitFor(() -> GameCanvas.gameState == 15
          && (GameCanvas.dialogTextIndex != 0 || (Integer) Host.get("dialogStart") != start), 2000);
    }
    // The last page has to end at the text length, so all the pages together cover the whole text.
    assertEquals(length, end);
    assertTrue(pages >= 2);
    assertEquals(1, GameCanvas.dialogSide);
    Host.sleep(300);
    assertEquals(-1, GameCanvas.dialogBox.mirror);
    // A portrait of -1 builds no box; the right side paints all the same.
    Portrait box = GameCanvas.dialogBox;
    GameCanvas.dialogBox = null;
    try {
      Method paint = GameCanvas.class.getDeclaredMethod("paintDialog", Graphics.class);
      paint.setAccessible(true);
      // Paints through the private method with no box set, on a 240 by 320 image; the finally
      // block puts the box back for later tests.
      paint.invoke(null, Image.createImage(240, 320).getGraphics());
    } finally {
      GameCanvas.dialogBox = box;
    }
  }

  @Test
  public void b2TheChoiceWrapsAndItsAnswerPicksTheNextWords() {
    Host.confirmThrough(15);
    Host.waitState(18);
    Host.waitFor(() -> Panels.ready, 2000);
    // Each pair is a key and the index expected after it: UP from 0 wraps to 2, DOWN from 2 wraps
    // to 0, so the three entries wrap both ways.
    int[][] steps = {{Host.UP, 2}, {Host.DOWN, 0}, {Host.DOWN, 1}, {Host.UP, 0}};
    for (int[] step : steps) {
      Host.key(step[0]);
      assertEquals(step[1], Host.get("menuIndex"));
    }
    Host.key(Host.FIRE);
    Host.waitState(15);
    assertEquals(0, GameData.choiceAnswers[0]);
    assertEquals(3, GameCanvas.dialogTextIndex);
  }

  @Test
  public void b3ThenNoPortraitTheContactStepsAsideTheCameraPansAndAutoAdvances() {
    Host.confirmThrough(15);
    assertEquals(1, GameCanvas.dialogStyle);
    assertNull(GameCanvas.dialogBox);
    Host.confirmThrough(15);
    // 250 is a pixel row; the test waits for actor 1 to reach it, which is 64000 in fixed point.
    Host.waitFor(() -> Host.actor(1).posY >> 8 == 250, 5000);
    Host.waitState(17);
    int[] farthest = new int[1];
    Host.waitFor(() -> {
      farthest[0] = Math.max(farthest[0], Camera.x);
      return GameCanvas.gameState != 17;
    }, 20000);
    // The widest camera x reached must exceed 608, which is 848 minus 240.
    assertTrue(farthest[0] > 848 - 240);
    Host.waitState(15);
    assertEquals(2, GameCanvas.dialogStyle);
    Host.waitState(4);
  }

  @Test
  public void b4BackInPlayThePlayerMovesAndTheStoryDoesNotRestart() {
    int x = GameCanvas.player.posX;
    // 80 << 8 is 20480, so the player must move 80 pixels left.
    Host.hold(Host.LEFT, () -> GameCanvas.player.posX < x - (80 << 8), 5000);
    walkTo(300);
    // Reaching x 300 again must keep play in state 4, so the contact's dialog does not start a
    // second time.
    assertEquals(4, GameCanvas.gameState);
  }

  @Test
  public void b5EnoughKillsShowTheTallyAndOpenTheGate() {
    assertEquals(3, GameCanvas.scoreBoard.targetValue);
    while (GameCanvas.killCount < 3) {
      Actor enemy = nearestEnemy();
      // Turns toward the closest living enemy, or to the right when none is left, and fires; this
      // repeats until three kills are counted.
      Host.key(enemy == null || enemy.posX > GameCanvas.player.posX ? Host.RIGHT : Host.LEFT);
      Host.key(Host.FIRE);
    }
    Host.waitState(16);
    assertTrue(GameCanvas.showingScore);
    assertEquals(Gate.OPEN, Host.actor(3).action);
    int score = GameCanvas.player.stats[38];
    Host.key(Host.FIRE);
    assertEquals(3, GameCanvas.shownKills);
    Host.key(Host.FIRE);
    assertFalse(GameCanvas.showingScore);
    // Closing the tally adds exactly 30 to stats[38].
    assertEquals(score + 30, GameCanvas.player.stats[38]);
    Host.waitState(4);
  }

  @Test
  public void b6TheDoorLeadsToLevel1WhoseCutsceneSkipsToItsEnd() {
    // '8' is held until the player's row reaches 318, the row of the door walked to next.
    Host.hold('8', () -> GameCanvas.player.posY >> 8 >= 318, 5000);
    walkTo(1230);
    Host.waitState(19);
    assertEquals(1, GameCanvas.level);
    assertNull(GameData.animations[3]);
    // Skipping the cutscene must still leave the positions it ends with: actor 3 at x 240 and the
    // player at x 160.
    Host.key(Host.SOFT_LEFT);
    Host.waitState(15);
    assertEquals(240, Host.actor(3).posX >> 8);
    assertEquals(160, GameCanvas.player.posX >> 8);
    Host.confirmThrough(15, 16);
    assertTrue(GameCanvas.player.hasFlags(Actor.VISIBLE) && GameCanvas.player.hasFlags(0x14));
    walkTo(200);
  }

  @Test
  public void b7AnEnemyKilledOutOfTheViewStaysGone() {
    walkTo(430);
    assertTrue(GameCanvas.actorSlots[4] >= 0);
    while (Host.actor(4).stats[1] > 0) {
      Host.key(Host.actor(4).posX > GameCanvas.player.posX ? Host.RIGHT : Host.LEFT);
      Host.key(Host.FIRE);
    }
    walkTo(100);
    // Once the dead enemy is out of view its slot goes to -1, and walking back to x 430 must not
    // bring it back.
    assertEquals(-1, GameCanvas.actorSlots[4]);
    walkTo(430);
    assertEquals(-1, GameCanvas.actorSlots[4]);
  }

  @Test
  public void b8TheDoorBackRestoresDeadEnemiesAndTheOpenGate() {
    // A saved state for the far door, which holds no shell when the states are restored; in a table
    // of 17 buckets its key comes before the others.
    Hashtable states = new Hashtable(17);
    states.putAll((Hashtable) Host.get("savedStates"));
    Host.set("savedStates", states);
    // Adds an empty state for the far door into the copied table before the level change restores
    // the states.
    GameCanvas.putState(0, 0, 7, new short[0]);
    walkTo(20);
    Host.waitFor(() -> GameCanvas.level == 0, 30000);
    Host.waitState(4);
    assertEquals(Gate.OPEN, Host.actor(3).action);
    // Actors 4 to 6, the enemies killed earlier, must come back hidden.
    for (int id = 4; id <= 6; id++) {
      assertFalse(Host.actor(id).hasFlags(Actor.VISIBLE));
    }
    Host.waitFor(() -> GameCanvas.targetId == -1, 2000);
    // The contact's greeting is of type 2: cleared at each level start.
    assertEquals(0, Story.flags[0]);
  }

  @Test
  public void b9TheCutsceneStaysDoneAndTheEndScrollsTheClosingText() {
    walkTo(1230);
    Host.waitFor(() -> GameCanvas.level == 1, 30000);
    Host.waitState(4);
    walkTo(880);
    Host.confirmThrough(4, 15, 16);
    assertEquals(28, GameCanvas.gameState);
    long started = System.currentTimeMillis();
    // Holding FIRE must bring the game back to state 2 in under 10 seconds, well inside the 15
    // second limit.
    Host.hold(Host.FIRE, () -> GameCanvas.gameState == 2, 15000);
    assertTrue(System.currentTimeMillis() - started < 10000);
  }

  // Walks along the row until past x, or until something leaves play.
  private static void walkTo(int x) {
    // The direction is fixed once; (x reached) == right stops a rightward walk at x or beyond, and
    // a leftward walk once the player is left of x.
    boolean right = GameCanvas.player.posX >> 8 < x;
    Host.hold(right ? Host.RIGHT : Host.LEFT,
        () -> GameCanvas.gameState != 4 || (GameCanvas.player.posX >> 8 >= x) == right, 60000);
  }

  private static Actor nearestEnemy() {
    Actor best = null;
    // Follows the active list from firstActive through nextActor until it reaches -1.
    for (int i = GameCanvas.firstActive; i >= 0; i = GameCanvas.nextActor[i]) {
      Actor actor = GameCanvas.actors[i];
      // Only enemies with stats[1] above 0 count; on equal distance the one found first is kept,
      // since the comparison is strict.
      if (actor instanceof Enemy && actor.stats[1] > 0 && (best == null
          || Math.abs(actor.posX - GameCanvas.player.posX) < Math.abs(best.posX - GameCanvas.player.posX))) {
        best = actor;
      }
    }
    return best;
  }
}
