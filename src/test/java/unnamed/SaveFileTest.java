package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Two runs of the MIDlet, each in a JVM of its own, over one file-backed record store.
public class SaveFileTest {

  @Test
  public void theSaveOutlivesTheMidlet() throws Exception {
    File home = Files.createTempDirectory("rms").toFile();
    assertTrue(session(home, "new").endsWith("grenades 2 mode 1"));
    assertEquals("RESULT level 0 grenades 2 mode 1", session(home, "continue"));
  }

  // Runs SaveSession in a JVM of its own with the record store under home; returns its result line.
  private static String session(File home, String mode) throws Exception {
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "unnamed.SaveSession", mode)
        .redirectErrorStream(true).start();
    String result = "";
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
    for (String line = out.readLine(); line != null; line = out.readLine()) {
      if (line.startsWith("RESULT")) {
        result = line;
      }
    }
    process.waitFor(1, TimeUnit.MINUTES);
    return result;
  }
}
