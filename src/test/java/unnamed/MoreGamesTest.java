/*
 * Picks menu item 2 and checks that the host sees exactly the platform request for the purchase
 * address and then notifyDestroyed, in that order, and that the loop has stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class MoreGamesTest {

  @Test
  public void moreGamesOpensThePurchaseUrlAndEndsTheGame() {
    Host.start("memory");
    Host.menuItem(2);
    Host.waitFor(() -> Host.calls.contains("notifyDestroyed"), 5000);
    assertEquals(Arrays.asList("platformRequest " + StartupScreen.purchaseUrl, "notifyDestroyed"), Host.calls);
    assertFalse(GameCanvas.running);
  }
}
