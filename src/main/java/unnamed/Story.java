package unnamed;

import java.io.DataInputStream;

// The story scripts of a level. A story is a list of commands that Story.update runs in state 16
// until one hands over to another state; when that state is done the game comes back to 16 and
// the story goes on.
public final class Story {

  // Commands and their arguments.
  public static final int END = 0;
  // style, actor record, side, portrait frame, text
  public static final int DIALOG = 1;
  // choice
  public static final int CHOICE = 2;
  // choice, answer, command index to go on at
  public static final int IF_ANSWER = 3;
  // command index
  public static final int JUMP = 4;
  // actor record, action: the camera pans to the actor while it acts
  public static final int PAN = 5;
  // actor record, x, y: the actor walks there while play waits
  public static final int MOVE = 6;
  // script, focus actor record
  public static final int CUTSCENE = 7;
  public static final int CLOSING = 8;
  public static boolean active;
  public static int scriptedMoves;
  public static int scriptedActions;
  public static Actor focusActor;
  public static byte[] flags;
  public static byte[] flagTypes;
  public static int[] counters;
  public static String[] texts;
  public static short[][] textSigns;
  public static short[][] scripts;
  // The flag that each story sets when it starts.
  public static short[] triggers;
  // The running story and its next command; -1 for none.
  public static int current = -1;
  private static int position;
  private static Gate door;

  // /bin/story.bin: the flag types, then the number of counters.
  public static final void init() {
    try {
      DataInputStream in = GameData.open("/bin/story.bin");
      flagTypes = new byte[in.readShort()];
      in.readFully(flagTypes);
      flags = new byte[flagTypes.length];
      counters = new int[in.readShort()];
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // /bin/storyN.bin: the texts with their sign triples, then each story's flag and commands.
  public static final void loadLevel(int level) {
    try {
      DataInputStream in = GameData.open("/bin/story" + level + ".bin");
      texts = new String[in.readShort()];
      textSigns = new short[texts.length][];
      for (int i = 0; i < texts.length; i++) {
        texts[i] = in.readUTF();
        textSigns[i] = GameData.readShorts(in);
      }
      scripts = new short[in.readShort()][];
      triggers = new short[scripts.length];
      for (int i = 0; i < scripts.length; i++) {
        triggers[i] = in.readShort();
        scripts[i] = GameData.readShorts(in);
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    current = -1;
    door = null;
  }

  public static final void start(int story) {
    current = story;
    position = 0;
    flags[triggers[story]] = 1;
    active = true;
    GameCanvas.setGameState(16);
  }

  public static final void useDoor(Gate gate) {
    door = gate;
    GameCanvas.setGameState(16);
  }

  public static final Actor findActor(int id) {
    if (id < 0 || GameCanvas.actorSlots[id] < 0) {
      return null;
    }
    return GameCanvas.actors[GameCanvas.actorSlots[id]];
  }

  public static final void update() {
    if (door != null) {
      Gate gate = door;
      door = null;
      GameCanvas.enterDoor(gate.getProperty(1), gate.getProperty(4), gate.getProperty(5), gate.getProperty(14), false);
      return;
    }
    while (current >= 0) {
      short[] s = scripts[current];
      int p = position;
      switch (s[p]) {
        case DIALOG:
          GameCanvas.dialogStyle = s[p + 1];
          GameCanvas.dialogActorId = s[p + 2];
          GameCanvas.dialogSide = s[p + 3];
          GameCanvas.dialogPortrait = s[p + 4];
          GameCanvas.dialogTextIndex = s[p + 5];
          position += 6;
          GameCanvas.setGameState(15);
          return;
        case CHOICE:
          GameCanvas.choiceIndex = (byte) s[p + 1];
          position += 2;
          GameCanvas.setGameState(18);
          return;
        case IF_ANSWER:
          position = GameData.choiceAnswers[s[p + 1]] == s[p + 2] ? s[p + 3] : p + 4;
          break;
        case JUMP:
          position = s[p + 1];
          break;
        case PAN: {
          Actor actor = begin(s[p + 1]);
          actor.setAction(s[p + 2]);
          actor.scriptedAction = true;
          scriptedActions = 1;
          GameCanvas.cameraX = actor.posX;
          GameCanvas.cameraY = actor.posY;
          position += 3;
          GameCanvas.setGameState(17);
          // The action lasts as many frames as the pan has steps, so both end together.
          actor.actionTimer = GameCanvas.stepCount;
          return;
        }
        case MOVE: {
          Actor actor = begin(s[p + 1]);
          actor.moveX = s[p + 2] << 8;
          actor.moveY = s[p + 3] << 8;
          actor.scriptedMove = true;
          scriptedMoves = 1;
          position += 4;
          GameCanvas.setGameState(4);
          return;
        }
        case CUTSCENE:
          GameCanvas.currentScript = s[p + 1];
          GameCanvas.scriptActor = s[p + 2];
          GameCanvas.scriptFocus = GameCanvas.getActor(s[p + 2]);
          GameCanvas.scriptFocus.setHold(true);
          position += 3;
          GameCanvas.setGameState(19);
          return;
        case CLOSING:
          current = -1;
          GameCanvas.setGameState(28);
          return;
        default:
          current = -1;
          break;
      }
    }
    GameCanvas.setGameState(4);
  }

  private static Actor begin(int record) {
    focusActor = GameCanvas.getActor(record);
    focusActor.finished = false;
    return focusActor;
  }

  // False once the focus actor has finished its scripted action, which ends the actions.
  public static final boolean runActions() {
    if (focusActor != null && focusActor.finished) {
      focusActor.scriptedAction = false;
      scriptedActions = 0;
      return false;
    }
    return true;
  }

  public static final boolean runMoves() {
    if (focusActor != null && focusActor.finished) {
      focusActor.scriptedMove = false;
      scriptedMoves = 0;
      return false;
    }
    return true;
  }
}
