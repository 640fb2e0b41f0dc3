/*
 * Drives the exit item from the menu twice: the left soft key takes it back to the menu, and the
 * right one opens the more-games page. A second right key must end the MIDlet with notifyDestroyed
 * as the only host call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The exit prompt and the more-games page behind it; quitting ends the MIDlet.
public class ExitTest {

  @Test
  public void noReturnsToTheMenuYesShowsMoreGamesAndQuitEndsTheMidlet() {
    Host.start("memory");
    Host.menuItem(7);
    Host.waitState(8);
    Host.key(Host.SOFT_LEFT);
    Host.waitState(2);
    Host.menuItem(7);
    Host.waitState(8);
    Host.key(Host.SOFT_RIGHT);
    assertTrue(StartupScreen.showingMoreGame);
    assertTrue(GameCanvas.running);
    Host.key(Host.SOFT_RIGHT);
    Host.waitFor(() -> Host.calls.contains("notifyDestroyed"), 5000);
    assertFalse(GameCanvas.running);
    assertEquals(1, Host.calls.size());
  }
}
