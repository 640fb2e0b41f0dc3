package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The background music: played in a loop while enabled.
public final class Sound {

  public static boolean enabled = false;
  private static Player music;

  public static final void play() {
    if (!enabled) {
      return;
    }
    try {
      if (music == null) {
        InputStream stream = Sound.class.getResourceAsStream("/sound/music.mid");
        music = Manager.createPlayer(stream, "audio/midi");
        music.setLoopCount(-1);
      }
      music.start();
    } catch (Exception e) {
      // The host may give no player for MIDI; the game then stays silent.
      music = null;
    }
  }

  public static final void stop() {
    if (music == null) {
      return;
    }
    try {
      music.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
