package unnamed;

import java.io.DataInputStream;

// The game's tables: the common ones, the choices, and the records and scripts of the level.
public final class GameData {

  public static final int RECORD_SIZE = 16;
  private static GameData instance;
  // Actor records of the level, RECORD_SIZE shorts each: type +0, param +1, flags +2, action +3,
  // params +4..+6, direction +7, x +8, y +9, rectangle +10..+13, param +14, target id +15.
  public static int actorCount;
  public static short[] actorData;
  public static int[] actorOffsets;
  // By actor type: its class id and its animation (-1 for none).
  public static short[] classIds;
  public static short[] typeAnimations;
  public static Layer[] animations;
  public static Sprite[] sprites;
  public static int animationCount;
  // The animations each level uses.
  public static short[][] levelAnimations;
  public static short portraitAnim;
  // The animation of shots, grenades and blasts, one image each.
  public static short shotAnim;
  // Rows {colour, font}.
  public static short[][] textStyles;
  public static int features;
  // Scripts of the level: steps, actors and each actor's {dx, dy} a step.
  public static int scriptCount;
  public static short[] scriptLengths;
  public static short[] scriptActorCounts;
  public static short[][] scriptActors;
  public static short[][][] scriptData;
  // Choices: question, its signs, options and the answer given.
  public static String[] dialogTexts;
  public static short[][] dialogSigns;
  public static String[][] choiceOptions;
  public static int[] choiceAnswers;

  public static final GameData getInstance() {
    if (instance == null) {
      instance = new GameData();
    }
    return instance;
  }

  public static final DataInputStream open(String path) {
    return new DataInputStream(GameData.class.getResourceAsStream(path));
  }

  public static final short[] readShorts(DataInputStream in) throws Exception {
    short[] values = new short[in.readShort()];
    for (int i = 0; i < values.length; i++) {
      values[i] = in.readShort();
    }
    return values;
  }

  public final void loadCommon() {
    try {
      DataInputStream in = open("/bin/common.bin");
      classIds = readShorts(in);
      typeAnimations = readShorts(in);
      animationCount = in.readShort();
      animations = new Layer[animationCount];
      sprites = new Sprite[animationCount];
      levelAnimations = new short[in.readShort()][];
      for (int i = 0; i < levelAnimations.length; i++) {
        levelAnimations[i] = readShorts(in);
      }
      portraitAnim = in.readShort();
      shotAnim = in.readShort();
      textStyles = new short[in.readShort()][];
      for (int i = 0; i < textStyles.length; i++) {
        textStyles[i] = new short[]{in.readShort(), in.readShort()};
      }
      features = in.readInt();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadScripts() {
    try {
      DataInputStream in = open("/bin/choice.bin");
      int count = in.readShort();
      dialogTexts = new String[count];
      dialogSigns = new short[count][];
      choiceOptions = new String[count][];
      choiceAnswers = new int[count];
      for (int i = 0; i < count; i++) {
        dialogTexts[i] = in.readUTF();
        dialogSigns[i] = readShorts(in);
        choiceOptions[i] = new String[in.readShort()];
        for (int j = 0; j < choiceOptions[i].length; j++) {
          choiceOptions[i][j] = in.readUTF();
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadRecords() {
    SaveStore.load("EVIL_HUNTER2_CONFIG", 1);
  }

  // Loading step 80: the level's actor records and scripts, and the tables that follow the records.
  public final void loadLevel(int level) {
    try {
      DataInputStream in = open("/bin/level" + level + ".bin");
      actorData = readShorts(in);
      actorCount = actorData.length / RECORD_SIZE;
      actorOffsets = new int[actorCount];
      for (int i = 0; i < actorCount; i++) {
        actorOffsets[i] = i * RECORD_SIZE;
      }
      GameCanvas.actorSlots = new short[actorCount];
      GameCanvas.cellMasks = new long[actorCount];
      scriptCount = in.readShort();
      scriptLengths = new short[scriptCount];
      scriptActorCounts = new short[scriptCount];
      scriptActors = new short[scriptCount][];
      scriptData = new short[scriptCount][][];
      for (int i = 0; i < scriptCount; i++) {
        scriptLengths[i] = in.readShort();
        scriptActors[i] = readShorts(in);
        scriptActorCounts[i] = (short) scriptActors[i].length;
        scriptData[i] = new short[scriptActors[i].length][];
        for (int j = 0; j < scriptActors[i].length; j++) {
          scriptData[i][j] = readShorts(in);
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
