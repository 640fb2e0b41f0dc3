/*
 * Tests Keys without the emulator. down and up change Keys.state as the canvas's key handlers do,
 * and each Keys.update stands for a frame. The checks cover a press being new for one frame, a tap
 * within one frame, clear, presses that come after a frame's update, and the map from codes to
 * bits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Key edges frame by frame, as GameCanvas's loop and key events drive them.
public class KeysTest {

  /**
   * 20608 is 0x5080: the bits of fire, '5' and the left soft key in the map below, so pressing
   * fire or '5' counts as confirm.
   */
  private static final int CONFIRM = 20608;

  @Before
  public void clear() {
    Keys.clear();
  }

  // What GameCanvas.pressKey and releaseKey do with a mapped code.
  private static void down(int key) {
    Keys.state |= key;
    Keys.setState(Keys.state);
  }

  private static void up(int key) {
    Keys.state &= ~key;
    Keys.setState(Keys.state);
  }

  @Test
  public void aPressIsNewForOneFrameThenHeld() {
    down(Keys.map(-5));
    Keys.update();
    assertTrue(Keys.pressed(CONFIRM));
    assertFalse(Keys.held(CONFIRM));
    Keys.update();
    assertFalse(Keys.pressed(CONFIRM));
    assertTrue(Keys.held(CONFIRM));
    up(Keys.map(-5));
    Keys.update();
    assertFalse(Keys.held(CONFIRM));
  }

  @Test
  public void aTapBetweenTwoFramesStillCounts() {
    down(Keys.map('5'));
    // Down and up both come before the update, yet the frame still sees a press.
    up(Keys.map('5'));
    Keys.update();
    assertTrue(Keys.pressed(CONFIRM));
    assertTrue(Keys.anyPressed());
  }

  @Test
  public void clearEndsPressesAndHolds() {
    down(Keys.map(-6));
    Keys.update();
    Keys.clear();
    assertFalse(Keys.anyPressed());
    Keys.update();
    // -1 has every bit set, so no key at all may be held.
    assertFalse(Keys.held(-1));
  }

  @Test
  public void aPressAfterTheFramesUpdateCountsOnce() {
    Keys.update();
    down(Keys.map('0'));
    assertTrue(Keys.pressed(Keys.GRENADE));
    Keys.update();
    assertFalse(Keys.pressed(Keys.GRENADE));
  }

  @Test
  public void aSimulatedConfirmIsPressedInTheSameFrame() {
    Keys.update();
    Keys.state |= 0x5080;
    assertTrue(Keys.pressed(CONFIRM));
  }

  @Test
  public void codesMapToTheBitsTheMasksUse() {
    int[][] map = {{-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 0x80}, {-6, 0x1000}, {-7, 0x2000}, {'5', 0x4000},
        {'2', 0x80000}, {'8', 0x100000}, {'4', 0x200000}, {'6', 0x400000}, {'0', 0x8000}, {'9', 0}};
    for (int[] entry : map) {
      assertEquals(entry[1], Keys.map(entry[0]));
    }
  }
}
