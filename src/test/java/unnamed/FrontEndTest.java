/*
 * Walks the front end in one MIDlet, started once for the class. The methods run in name order, so
 * each begins where the one before left off, mostly back at the menu in state 2. They cover the
 * splash and the title prompt, menu movement, the help and about pages, the settings page's music
 * switch, the emulator check in front of starting or continuing, and the pause on hideNotify. The
 * last method tests Util.wrap alone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The splash, the menu and its pages, as CMIDlet starts them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

  @BeforeClass
  public static void start() {
    Host.start("memory");
  }

  @Test
  public void a1SplashRunsItsFramesThenTheTitleWaitsForAKey() {
    Host.waitState(2);
    // The splash is over once its frame index has gone past every entry of the frame table.
    assertEquals(StartupScreen.frameTable.length, StartupScreen.frameIndex);
    assertTrue((Boolean) Host.get("firstFrame"));
    // The first key only dismisses the prompt; the next one moves the menu.
    Host.key(Host.FIRE);
    assertFalse((Boolean) Host.get("firstFrame"));
    assertEquals(0, GameCanvas.selectedItem);
    Host.key(Host.DOWN);
    assertEquals(1, GameCanvas.selectedItem);
  }

  @Test
  public void a2MenuStepsSkipTheEmptyItemAndWrapBothWays() {
    Host.menu();
    // Each pair is a key and the item expected after it, starting from item 1 where the test
    // before ended. UP goes to 0 and then wraps to 7. '2' from 7 lands on 5, so 6 is skipped as
    // the empty item, and '8' skips it back to 7. RIGHT and '6' step down, LEFT and '4' step up,
    // and both wrap.
    int[][] steps = {{Host.UP, 0}, {Host.UP, 7}, {'2', 5}, {'8', 7}, {Host.RIGHT, 0}, {'6', 1}, {Host.LEFT, 0},
        {'4', 7}};
    for (int[] step : steps) {
      Host.key(step[0]);
      assertEquals(step[1], GameCanvas.selectedItem);
      assertEquals(step[1], Host.get("menuIndex"));
    }
  }

  @Test
  public void a3HelpAndAboutPageAndReturnToTheMenu() {
    Host.menuItem(4);
    Host.waitState(9);
    // More than six lines lets the page scroll. A second step with '6' leaves the scroll at 1, so
    // 1 is the last scroll position here.
    assertTrue(GameCanvas.pageLines.length > 6);
    Host.key(Host.RIGHT);
    assertEquals(1, GameCanvas.pageScroll);
    Host.key('6');
    assertEquals(1, GameCanvas.pageScroll);
    Host.key('4');
    assertEquals(0, GameCanvas.pageScroll);
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(2);
    Host.menuItem(5);
    Host.waitState(10);
    Host.key(Host.SOFT_RIGHT);
    Host.waitState(2);
  }

  @Test
  public void a4SettingsPreselectTheSettingAndSwitchTheMusic() {
    // Music starts off. Each round reopens the settings (state 21) and confirms, so the choice
    // shown first follows the current setting.
    assertFalse(Sound.enabled);
    // {key before confirming, the setting after}: preselected off, up to on, preselected on.
    int[][] rounds = {{0, 0}, {Host.UP, 1}, {0, 1}};
    for (int[] round : rounds) {
      Host.menuItem(3);
      Host.waitState(21);
      if (round[0] != 0) {
        Host.key(round[0]);
      }
      Host.key(Host.FIRE);
      Host.waitState(2);
      assertEquals(round[1] == 1, Sound.enabled);
    }
  }

  @Test
  public void a5TheEmulatorCheckRefusesNewGameAndContinue() {
    // With the check on, neither new game nor continue leaves the menu, and no no-save text comes
    // up.
    assertTrue(GameCanvas.isEmulator());
    assertTrue(GameCanvas.emulatorCheck);
    Host.menuItem(0);
    Host.menuItem(1);
    Host.sleep(300);
    assertEquals(2, GameCanvas.gameState);
    assertFalse(GameCanvas.noSaveShown);
  }

  @Test
  public void a6ContinueWithNoSaveShowsTheNoSaveTextUntilAKey() {
    // Turned off for this method only and back on at its end, so later methods still meet the
    // check.
    GameCanvas.emulatorCheck = false;
    Host.menuItem(1);
    assertTrue(GameCanvas.noSaveShown);
    Host.key(Host.SOFT_LEFT);
    assertFalse(GameCanvas.noSaveShown);
    assertEquals(2, GameCanvas.gameState);
    GameCanvas.emulatorCheck = true;
  }

  @Test
  public void a7HideNotifyPausesUntilBack() {
    // hideNotify pauses the game. Fire leaves the pause in place; only the right soft key ends it.
    Host.canvas.hideNotify();
    assertTrue(GameCanvas.paused);
    Host.key(Host.FIRE);
    assertTrue(GameCanvas.paused);
    Host.key(Host.SOFT_RIGHT);
    assertFalse(GameCanvas.paused);
  }

  @Test
  public void wrapBreaksAtBarsAndAtTheWidth() {
    // Two bars give an empty line between them, and three wide characters in a two-character width
    // break after two. A character wider than the width still fills a line alone, and a trailing
    // bar adds no empty line.
    assertArrayEquals(new String[]{"ab", "", "c"}, Util.wrap("ab||c", Fonts.normal, 200));
    int w = Fonts.normal.charWidth('\u5b57');
    assertArrayEquals(new String[]{"\u5b57\u5b57", "\u5b57"}, Util.wrap("\u5b57\u5b57\u5b57", Fonts.normal, 2 * w));
    assertArrayEquals(new String[]{"\u5b57"}, Util.wrap("\u5b57|", Fonts.normal, w - 1));
  }
}
