/*
 * Writes and reads the game and config records. save lays out the level, the chosen player stats,
 * then the story arrays with their lengths, and load reads them back in that order. For the config
 * store, load fills the high score table instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The record stores. A game record holds the level, the player's health, its maximum, grenades
// and score, and the story's flags and counters. The config record holds the high score table.
public final class SaveStore {

  public static final String GAME = "EVIL_HUNTER2_GAME";
  public static final String CONFIG = "EVIL_HUNTER2_CONFIG";
  /**
   * These are indices into player.stats, and both save and load walk them in this order, so
   * reordering them misreads existing records.
   */
  private static final int[] PLAYER_STATS = {1, 2, 37, 38};

  public static final boolean hasSave() {
    try {
      // Passing false does not create the store, so a missing store throws and counts as no save.
      RecordStore store = RecordStore.openRecordStore(GAME, false);
      int records = store.getNumRecords();
      store.closeRecordStore();
      return records > 0;
    } catch (Exception e) {
      return false;
    }
  }

  // True when the whole record was read; a missing or short record changes nothing.
  public static final boolean load(String name, int recordId) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] data = store.getRecord(recordId);
      store.closeRecordStore();
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      // The config record holds one UTF name and one int score per slot, and the slot count comes
      // from highScoreNames, not from the record.
      if (name.equals(CONFIG)) {
        String[] names = new String[GameCanvas.highScoreNames.length];
        int[] scores = new int[names.length];
        for (int i = 0; i < names.length; i++) {
          names[i] = in.readUTF();
          scores[i] = in.readInt();
        }
        System.arraycopy(names, 0, GameCanvas.highScoreNames, 0, names.length);
        System.arraycopy(scores, 0, GameCanvas.highScores, 0, names.length);
        return true;
      }
      int level = in.readInt();
      short[] stats = new short[PLAYER_STATS.length];
      for (int i = 0; i < stats.length; i++) {
        stats[i] = in.readShort();
      }
      // The flags and counters each carry a short length, and the copies below take the smaller of
      // the stored and current lengths, so only the overlapping part is overwritten.
      byte[] flags = new byte[in.readShort()];
      in.readFully(flags);
      int[] counters = new int[in.readShort()];
      for (int i = 0; i < counters.length; i++) {
        counters[i] = in.readInt();
      }
      GameCanvas.level = level;
      // Creates a player when none exists yet, so the restored stats have somewhere to go.
      if (GameCanvas.player == null) {
        GameCanvas.player = new Player();
      }
      for (int i = 0; i < stats.length; i++) {
        GameCanvas.player.stats[PLAYER_STATS[i]] = stats[i];
      }
      System.arraycopy(flags, 0, Story.flags, 0, Math.min(flags.length, Story.flags.length));
      System.arraycopy(counters, 0, Story.counters, 0, Math.min(counters.length, Story.counters.length));
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static final void save(String name, int recordId) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(GameCanvas.level);
      for (int i = 0; i < PLAYER_STATS.length; i++) {
        out.writeShort(GameCanvas.player.stats[PLAYER_STATS[i]]);
      }
      out.writeShort(Story.flags.length);
      out.write(Story.flags);
      out.writeShort(Story.counters.length);
      for (int i = 0; i < Story.counters.length; i++) {
        out.writeInt(Story.counters[i]);
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(name, true);
      // Record ids start at 1, so an id within the current count is overwritten and a higher one
      // is appended; recordId 1 on an empty store adds the first record.
      if (store.getNumRecords() >= recordId) {
        store.setRecord(recordId, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
