/*
 * Walks the GAME record store through one shared game: the tests run in name order after a single
 * in-memory start, so each one begins where the previous left it. c1 sees an empty store, c2
 * starts a level to write record 1, c3 spends a grenade live and Continue brings the saved count
 * back, c4 cuts the record short, and c5 asks before a new game overwrites it. record() reopens
 * the store on each call, so it always returns what is stored now.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The GAME store: saved at each level start, read by Continue and asked about by New game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

  @BeforeClass
  public static void start() {
    Host.start("memory");
  }

  @Test
  public void c1AnEmptyStoreHasNoSave() throws Exception {
    // Opening with create set to true leaves an existing but empty GAME store, so hasSave must
    // look for a record and not just for the store.
    RecordStore.openRecordStore(SaveStore.GAME, true).closeRecordStore();
    assertFalse(SaveStore.hasSave());
    assertFalse(SaveStore.load(SaveStore.CONFIG, 1));
  }

  @Test
  public void c2ALevelStartSavesTheLevelAndWhatThePlayerCarries() throws Exception {
    Host.newGame();
    assertTrue(SaveStore.hasSave());
    // Record layout as read here: an int level (0), four shorts (100, 100, 3, 0), then a short
    // holding the length of Story.flags.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record()));
    assertEquals(0, in.readInt());
    assertArrayEquals(new short[]{100, 100, 3, 0}, new short[]{in.readShort(), in.readShort(), in.readShort(),
        in.readShort()});
    assertEquals(Story.flags.length, in.readShort());
  }

  @Test
  public void c3ContinueResumesTheSavedProgressNotTheLiveOne() {
    Host.key('0');
    // Key '0' lowers the live count from the saved 3 to 2, the same index SaveSession prints as
    // grenades.
    assertEquals(2, GameCanvas.player.stats[37]);
    Host.quitToMenu();
    Host.menuItem(1);
    Host.waitState(4);
    assertEquals(1, GameCanvas.startMode);
    // 3 and not 2 proves the count came from the record and not from the running game.
    assertEquals(3, GameCanvas.player.stats[37]);
  }

  @Test
  public void c4AMissingOrShortRecordLoadsNothing() throws Exception {
    Host.canvas.hideNotify();
    byte[] saved = record();
    RecordStore store = RecordStore.openRecordStore(SaveStore.GAME, false);
    // Keeps only the first 6 bytes: the int level plus a single short.
    store.setRecord(1, saved, 0, 6);
    store.closeRecordStore();
    GameCanvas.player.stats[37] = 1;
    assertFalse(SaveStore.load(SaveStore.GAME, 1));
    assertFalse(SaveStore.load(SaveStore.GAME, 2));
    // A failed load must leave the player untouched, so the 1 set just before survives both calls.
    assertEquals(1, GameCanvas.player.stats[37]);
    Host.key(Host.SOFT_RIGHT);
  }

  @Test
  public void c5NewGameOverASaveAsksWithNoPreselected() {
    Host.quitToMenu();
    Host.menuItem(0);
    assertTrue(GameCanvas.newGameConfirm);
    Host.key(Host.FIRE);
    // Nothing is preselected, so FIRE answers no and returns to state 2 instead of starting over.
    assertFalse(GameCanvas.newGameConfirm);
    assertEquals(2, GameCanvas.gameState);
    Story.flags[1] = 1;
    Host.newGame();
    assertEquals(0, Story.flags[1]);
    assertEquals(0, GameCanvas.level);
  }

  private static byte[] record() throws Exception {
    RecordStore store = RecordStore.openRecordStore(SaveStore.GAME, false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return data;
  }
}
