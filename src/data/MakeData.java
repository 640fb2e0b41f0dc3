/*
 * Generates the game's resources from code: main calls one writer per file, and each writer puts
 * its output under the folder in out. Binary files go through file(), whose stream holds
 * everything in memory and writes the file on close. GameData's loaders read the common, choice
 * and level files back in the same big-endian order. The shared helpers shorts, text and records
 * write count-prefixed short arrays, so a reader's readShorts knows how many values follow. Images
 * are plain coloured boxes drawn by box and saved by png.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

// Writes the game's data files and blank placeholder art into the folder named by its argument.
// The build runs it (mvn generate-resources); this file is the readable source of the levels.
public class MakeData {

  /**
   * Root folder for every output; main sets it before any writer runs, and file, png, music and
   * logoSound resolve their relative paths against it.
   */
  static File out;

  // Actor types: class id and animation (-1 for none). The index is the type.
  static final short[] CLASS_IDS = {1, 2, 2, 200, 21, 301, 27, 28};
  /**
   * Indexes into ANIMATIONS: the player uses 0, the NPC 1, the enemy 2, the gate 3, and both door
   * types share 4; -1 makes Actor.setup leave the actor without a sprite.
   */
  static final short[] TYPE_ANIMATIONS = {0, 1, -1, -1, 2, 3, 4, 4};
  /**
   * Type constants are positions in CLASS_IDS and TYPE_ANIMATIONS and go into field 0 of each
   * record, so a new type needs an entry in both arrays at the same index.
   */
  static final int PLAYER = 0, NPC = 1, PLACE = 2, TARGET = 3, ENEMY = 4, GATE = 5, DOOR = 6, DOOR_BACK = 7;
  // Animations: image, frame width and height, frame count of each image (row).
  static final Object[][] ANIMATIONS = {
      {"player", 24, 40, new int[]{2, 2, 2, 1}},
      {"npc", 24, 40, new int[]{2}},
      {"enemy", 24, 40, new int[]{2, 2, 2, 1}},
      {"gate", 32, 96, new int[]{1, 1, 2}},
      {"door", 32, 48, new int[]{1}},
      {"portrait", 48, 48, new int[]{2}},
      {"shot", 16, 16, new int[]{1, 2, 2}}};
  /**
   * Positions of the portrait and shot rows in ANIMATIONS; reordering that table means updating
   * these.
   */
  static final int PORTRAIT = 5, SHOT = 6;
  // Record flags.
  static final int ALWAYS = 4, VISIBLE = 8, SAVED = 0x10;
  // Story commands.
  static final int END = 0, DIALOG = 1, CHOICE = 2, IF_ANSWER = 3, JUMP = 4, PAN = 5, MOVE = 6, CUTSCENE = 7,
      CLOSING = 8;
  // Text signs: character index, kind (0 new line, 1 speaker's frame + 1, 2 style, 3 plain), argument.
  static final int LINE = 0, FRAME = 1, STYLE = 2, PLAIN = 3;

  public static void main(String[] args) throws Exception {
    out = new File(args[0]);
    helpAndAbout();
    active();
    common();
    choices();
    stories();
    levels();
    maps();
    animations();
    images();
    music();
    logoSound();
  }

  // The splash's sound: a twentieth of a second of silence, 8 kHz 16-bit mono PCM.
  static void logoSound() throws IOException {
    // 800 bytes at two bytes a mono frame give 400 frames, which at 8000 frames a second is 0.05
    // s; the stream's length is given in frames, hence the division.
    byte[] silence = new byte[800];
    AudioInputStream audio = new AudioInputStream(new ByteArrayInputStream(silence),
        new AudioFormat(8000, 16, 1, true, false), silence.length / 2);
    File f = new File(out, "sp/logo_soud.wav");
    f.getParentFile().mkdirs();
    AudioSystem.write(audio, AudioFileFormat.Type.WAVE, f);
  }

  // The menu and play music: a short march that Sound loops.
  static void music() throws Exception {
    // With 4 ticks per quarter note, each note lasts 2 ticks, an eighth, so the 16 slots fill 32
    // ticks, eight beats.
    Sequence sequence = new Sequence(Sequence.PPQ, 4);
    Track track = sequence.createTrack();
    // A 0 is a rest: its slot gets no events but still takes its two ticks, since start times come
    // from the slot index.
    int[] notes = {60, 64, 67, 64, 62, 65, 69, 65, 64, 67, 72, 67, 62, 59, 60, 0};
    for (int i = 0; i < notes.length; i++) {
      if (notes[i] > 0) {
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 2));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 2 + 2));
      }
    }
    File f = new File(out, "sound/music.mid");
    f.getParentFile().mkdirs();
    MidiSystem.write(sequence, 0, f);
  }

  static void helpAndAbout() throws IOException {
    DataOutputStream d = file("bin/help_about.bin");
    d.writeInt(1);
    d.writeUTF("\u65b9\u5411\u952e\u6216 2/4/6/8 \u79fb\u52a8\u3002|\u786e\u8ba4\u952e\u6216 5 \u5c04\u51fb\u3002"
        + "|0 \u952e\u6295\u63b7\u624b\u96f7\u3002|\u53f3\u8f6f\u952e\u6682\u505c\u6e38\u620f\u3002"
        + "|\u4e0e\u4eba\u7269\u5bf9\u8bdd\u65f6\uff0c\u786e\u8ba4\u952e\u7ffb\u9875\u3002"
        + "|\u6d88\u706d\u8db3\u591f\u7684\u654c\u4eba\uff0c\u5927\u95e8\u624d\u4f1a\u6253\u5f00\u3002"
        + "|\u8d70\u8fdb\u95e8\u53e3\u8fdb\u5165\u4e0b\u4e00\u5173\u3002"
        + "|\u5267\u60c5\u52a8\u753b\u4e2d\u5de6\u8f6f\u952e\u8df3\u8fc7\u3002");
    d.writeInt(1);
    d.writeUTF("\u5173\u4e8e\u672c\u6e38\u620f|\u7248\u672c 1.0|\u4e00\u540d\u5973\u6218\u58eb\u72ec\u81ea"
        + "\u6df1\u5165\u654c\u540e\u7684\u52a8\u4f5c\u6e38\u620f\u3002");
    d.close();
  }

  // Name, provider, price, three unused strings, the purchase URL, one unused string, a flag.
  static void active() throws IOException {
    DataOutputStream d = file("active.bin");
    for (String s : new String[]{"Game", "Provider", "0", "", "", "", "http://games.example/more", ""}) {
      d.writeUTF(s);
    }
    d.writeBoolean(false);
    d.close();
  }

  static void common() throws IOException {
    DataOutputStream d = file("bin/common.bin");
    // GameData.loadCommon reads this in the same order: both type tables, the animation count, the
    // per-level animation lists, the portrait and shot indexes, the styles and a final int.
    shorts(d, CLASS_IDS);
    shorts(d, TYPE_ANIMATIONS);
    d.writeShort(ANIMATIONS.length);
    // Two levels follow, each a count-prefixed list of animation indexes; level 1's list leaves
    // out 3, the gate, and level 1 places no gate record.
    d.writeShort(2);
    shorts(d, 0, 1, 2, 3, 4, 5, 6);
    shorts(d, 0, 1, 2, 4, 5, 6);
    d.writeShort(PORTRAIT);
    d.writeShort(SHOT);
    // Text styles {colour, font}: plain, yellow medium, red.
    short[][] styles = {{0, 0}, {3, 1}, {1, 0}};
    d.writeShort(styles.length);
    for (short[] style : styles) {
      d.writeShort(style[0]);
      d.writeShort(style[1]);
    }
    d.writeInt(0);
    d.close();
  }

  static void choices() throws IOException {
    DataOutputStream d = file("bin/choice.bin");
    d.writeShort(1);
    d.writeUTF("\u4f60\u8fd8\u9700\u8981\u4ec0\u4e48\uff1f");
    // One sign, a triple: from character 0 the question takes style row 1.
    shorts(d, 0, STYLE, 1);
    String[] options = {"\u60c5\u62a5", "\u4e0d\u9700\u8981", "\u6211\u81ea\u5df1\u6765"};
    d.writeShort(options.length);
    for (String s : options) {
      d.writeUTF(s);
    }
    d.close();
  }

  // Flag types: level 0's greeting runs again at each level start (2); the others once a game.
  static void stories() throws IOException {
    DataOutputStream d = file("bin/story.bin");
    d.writeShort(3);
    d.write(new byte[]{2, 1, 1});
    d.writeShort(0);
    d.close();

    d = file("bin/story0.bin");
    // Six texts; the DIALOG commands below pick them by position, 0 to 5.
    d.writeShort(6);
    // Signs are triples (character, kind, argument): style 1 at character 0, plain from 2, a frame
    // sign at 3 with argument 2, a new line at 9; shorts prefixes the count of values, here 12,
    // not of signs.
    text(d, "\u767e\u5408\uff0c\u4f60\u7ec8\u4e8e\u6765\u4e86\uff01\u6211\u662f\u8fd9\u91cc\u7684"
        + "\u8054\u7edc\u5458\u3002\u4e1c\u8fb9\u7684\u8425\u5730\u88ab\u654c\u4eba\u5360\u9886\u4e86\uff0c"
        + "\u5927\u95e8\u7d27\u95ed\u3002\u53ea\u6709\u6d88\u706d\u5b88\u536b\uff0c\u5927\u95e8\u624d\u4f1a"
        + "\u6253\u5f00\u3002\u5c0f\u5fc3\uff0c\u654c\u4eba\u5f88\u51f6\u72e0\uff01",
        0, STYLE, 1, 2, PLAIN, 0, 3, FRAME, 2, 9, LINE, 0);
    text(d, "\u660e\u767d\uff0c\u6211\u8fd9\u5c31\u51fa\u53d1\u3002");
    text(d, "\u90a3\u4f60\u81ea\u5df1\u5c0f\u5fc3\u3002");
    text(d, "\u5b88\u536b\u6709\u4e09\u4e2a\uff0c\u5168\u5728\u5927\u95e8\u524d\u9762\u3002", 3, STYLE, 2);
    text(d, "\u5927\u95e8\u5728\u4e1c\u8fb9\uff0c\u6d88\u706d\u4e09\u4e2a\u654c\u4eba\u5b83\u5c31\u4f1a\u6253\u5f00\u3002");
    text(d, "\u770b\uff0c\u5927\u95e8\u5c31\u5728\u90a3\u91cc\uff01");
    // Number of command lists; each is a short tag followed by a count-prefixed command array.
    d.writeShort(1);
    // The contact's greeting: two faces, a choice, the contact steps aside, a pan to the gate.
    d.writeShort(0);
    // IF_ANSWER and JUMP targets are positions in this array: 26 is the DIALOG showing text 3 and
    // 32 the one showing text 4. One path runs text 2 at position 18, then JUMP 32 skips text 3;
    // the other goes to 26, and both reach 32. Adding or removing values earlier means recounting
    // these targets. MOVE 1 and PAN 3 match records 1 and 3 of level0.bin, the NPC and the gate.
    shorts(d, DIALOG, 0, 1, 0, 0, 0,
        DIALOG, 0, 0, 1, 1, 1,
        CHOICE, 0,
        IF_ANSWER, 0, 0, 26,
        DIALOG, 3, 1, 0, 0, 2,
        JUMP, 32,
        DIALOG, 3, 1, 0, 0, 3,
        DIALOG, 1, 1, 0, -1, 4,
        MOVE, 1, 240, 250,
        PAN, 3, 2,
        DIALOG, 2, 1, 0, 0, 5,
        END);
    d.close();

    d = file("bin/story1.bin");
    d.writeShort(2);
    text(d, "\u524d\u7ebf\u5c31\u5728\u4e1c\u8fb9\uff0c\u7a7f\u8fc7\u654c\u9635\u5230\u8fbe\u5c3d\u5934\u3002");
    text(d, "\u4efb\u52a1\u5b8c\u6210\uff01");
    d.writeShort(2);
    // On entry: the commander and the player walk to each other, then he speaks.
    d.writeShort(1);
    shorts(d, CUTSCENE, 0, 3, DIALOG, 0, 3, 0, 0, 0, END);
    // The far end: the last words and the closing text.
    d.writeShort(2);
    shorts(d, DIALOG, 1, -1, 0, -1, 1, CLOSING);
    d.close();
  }

  // Record: type, param, flags, action, params 4-6, direction, x, y, rectangle, param 14, target.
  static short[] record(int type, int param, int flags, int x, int y, int left, int top, int right, int bottom,
      int... params) {
    // The defaults give 16 shorts, the record size GameData reads; direction starts at 1 and every
    // other unset field at 0.
    short[] r = {(short) type, (short) param, (short) flags, 0, 0, 0, 0, 1, (short) x, (short) y, (short) left,
        (short) top, (short) right, (short) bottom, 0, 0};
    // params come as index, value pairs that overwrite fields, so 7, -1 turns the direction to -1;
    // an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < params.length; i += 2) {
      r[params[i]] = (short) params[i + 1];
    }
    return r;
  }

  static void levels() throws IOException {
    DataOutputStream d = file("bin/level0.bin");
    records(d,
        record(PLAYER, 0, ALWAYS | VISIBLE | SAVED, 80, 320, 60, 280, 100, 330),
        record(NPC, 0, VISIBLE, 240, 320, 210, 270, 270, 350, 7, -1),
        record(TARGET, 3, ALWAYS, 600, 320, 0, 0, 1279, 639, 5, 3, 15, 2),
        record(GATE, 2, ALWAYS | VISIBLE | SAVED, 848, 352, 832, 280, 863, 360),
        record(ENEMY, 30, ALWAYS | VISIBLE | SAVED, 520, 300, 500, 260, 540, 300, 7, -1),
        record(ENEMY, 30, ALWAYS | VISIBLE | SAVED, 620, 340, 600, 300, 640, 340, 7, -1),
        record(ENEMY, 30, ALWAYS | VISIBLE | SAVED, 720, 320, 700, 280, 740, 320, 7, -1),
        record(DOOR, 1, VISIBLE, 1216, 340, 1196, 280, 1240, 360, 4, 120, 5, 320, 6, 0, 14, 1));
    d.writeShort(0);
    d.close();

    d = file("bin/level1.bin");
    records(d,
        record(PLAYER, 0, ALWAYS | VISIBLE | SAVED, 120, 320, 100, 280, 140, 330),
        record(DOOR_BACK, 0, VISIBLE, 32, 340, 16, 280, 56, 360, 4, 1120, 5, 320, 6, 1, 14, 0),
        record(PLACE, 0, ALWAYS, 150, 320, 100, 260, 200, 380),
        record(NPC, 0, VISIBLE, 320, 320, 200, 280, 340, 330, 7, -1),
        record(ENEMY, 30, VISIBLE | SAVED, 520, 300, 496, 260, 544, 300, 7, -1),
        record(ENEMY, 30, VISIBLE | SAVED, 640, 340, 616, 300, 664, 340, 7, -1),
        record(PLACE, 1, 0, 900, 320, 860, 40, 940, 600));
    // Script 0: 24 steps; the commander (record 3) walks 80 px left, the player 40 px right.
    d.writeShort(1);
    // 24 steps; each actor's array holds 48 shorts, a dx, dy pair a step, which Actor.stepScript
    // reads at scriptStep * 2 and scriptStep * 2 + 1.
    d.writeShort(24);
    // Script actors by record index: 3, this level's NPC, then 0, the player; the step arrays
    // below must follow this order.
    shorts(d, 3, 0);
    short[] commander = new short[48];
    short[] player = new short[48];
    for (int i = 0; i < 24; i++) {
      // Only dx is set, so both move sideways: 20 steps of -4 give the 80 px, 10 steps of 4 the 40
      // px, and the remaining steps hold still.
      commander[i * 2] = (short) (i < 20 ? -4 : 0);
      player[i * 2] = (short) (i < 10 ? 4 : 0);
    }
    shorts(d, commander);
    shorts(d, player);
    d.close();
  }

  // Tiles: 0 and 1 floor, 2 and 3 wall. Walls ring each map; level 0 has a wall across at
  // column 26 with a gap for the gate.
  static void maps() throws IOException {
    DataOutputStream d = file("bin/map.bin");
    d.writeShort(2);
    for (int level = 0; level < 2; level++) {
      int cols = level == 0 ? 40 : 30;
      int rows = 20;
      d.writeShort(cols);
      d.writeShort(rows);
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          boolean wall = r == 0 || c == 0 || r == rows - 1 || c == cols - 1
              || (level == 0 && c == 26 && r != 9 && r != 10);
          // Walls alternate 2 and 3 by the parity of row plus column; floor is 1 where 7r + 3c is
          // a multiple of 5, so row 1 column 1 gives 10 and tile 1, while row 1 column 2 gives 13
          // and tile 0.
          d.writeByte(wall ? 2 + (r + c) % 2 : (r * 7 + c * 3) % 5 == 0 ? 1 : 0);
        }
      }
    }
    d.close();
  }

  static void animations() throws IOException {
    DataOutputStream d = file("bin/animation.bin");
    // Same order as ANIMATIONS, so an animation's index here is its position there.
    d.writeShort(ANIMATIONS.length);
    for (Object[] a : ANIMATIONS) {
      d.writeUTF((String) a[0]);
      d.writeShort((Integer) a[1]);
      d.writeShort((Integer) a[2]);
      int[] frames = (int[]) a[3];
      d.writeShort(frames.length);
      for (int f : frames) {
        d.writeShort(f);
      }
    }
    d.close();
  }

  // Blank placeholders: a plain box of a colour, sized for the code that draws it.
  static void images() throws IOException {
    Object[][] plain = {
        {"sp/gamelogo", 160, 60, 0x804020}, {"sp/logo0", 60, 60, 0x2060a0}, {"sp/logo1", 60, 60, 0x20a060},
        {"sp/logo2", 60, 60, 0xa02060}, {"sp/logo3", 40, 60, 0xa0a020}, {"sp/logo4", 40, 60, 0x20a0a0},
        {"sp/logo5", 40, 40, 0xa06020}, {"sp/logo51", 40, 20, 0xc0c0c0}, {"sp/logo52", 40, 20, 0x808080},
        {"sp/bg", 240, 320, 0x102030}, {"sp/star", 16, 16, 0xffff00}, {"sp/soundAsk", 240, 60, 0x404040},
        {"sp/moreGame", 200, 100, 0x303060},
        {"img/logo_1", 60, 60, 0x2060a0}, {"img/logo_2", 60, 60, 0x20a060}, {"img/logo_3", 60, 60, 0xa02060},
        {"img/fengmian", 240, 320, 0x203040}, {"img/zi", 120, 20, 0xe0e0e0}, {"img/arrow", 16, 12, 0xffc000},
        {"img/blue", 16, 16, 0x2040ff}, {"img/green", 16, 16, 0x20c040}, {"img/loading", 100, 20, 0xe0e0e0},
        {"img/loading2", 200, 40, 0x406080}, {"img/face", 100, 30, 0x604030}, {"img/shoulei", 20, 20, 0x406020},
        {"img/fengshu", 40, 16, 0x806020}, {"img/border", 8, 8, 0xc0c0ff}, {"img/L_edge", 8, 8, 0x8080c0},
        {"img/T_edge", 8, 8, 0x8080c0}, {"img/num1", 70, 10, 0xffffff}, {"img/num2", 70, 10, 0xffff00},
        {"img/door", 32, 48, 0xc0a000}};
    for (Object[] p : plain) {
      BufferedImage img = image((Integer) p[1], (Integer) p[2]);
      box(img, 0, 0, img.getWidth(), img.getHeight(), (Integer) p[3]);
      png(img, (String) p[0]);
    }
    // Ten digits of 7 x 10 side by side.
    BufferedImage digits = image(70, 10);
    Graphics2D g = digits.createGraphics();
    g.setColor(Color.WHITE);
    for (int i = 0; i < 10; i++) {
      g.drawString(String.valueOf(i), i * 7, 10);
    }
    png(digits, "img/suzi");
    // Tiles 0-3, 32 px each.
    int[][] tileColours = {{0x305020, 0x284818, 0x707070, 0x606060}, {0x504030, 0x483828, 0x705050, 0x604040}};
    for (int level = 0; level < 2; level++) {
      BufferedImage tiles = image(128, 32);
      for (int t = 0; t < 4; t++) {
        box(tiles, t * 32, 0, 32, 32, tileColours[level][t]);
      }
      png(tiles, "img/tiles" + level);
    }
    // Animations: one row a image, one column a frame; rows narrower, later frames shorter.
    int[] colours = {0x3060ff, 0x30c060, 0xe03030, 0x806040, 0, 0xd0a070, 0xffffff};
    for (int a = 0; a < ANIMATIONS.length; a++) {
      // Index 4 is the door, whose 32 by 48 image comes from the plain list as img/door, so
      // colours[4] goes unused.
      if (a == 4) {
        continue;
      }
      int w = (Integer) ANIMATIONS[a][1];
      int h = (Integer) ANIMATIONS[a][2];
      int[] frames = (int[]) ANIMATIONS[a][3];
      // Two frame columns, the most any row of ANIMATIONS has, and one image row per animation
      // row.
      BufferedImage img = image(w * 2, h * frames.length);
      for (int row = 0; row < frames.length; row++) {
        for (int f = 0; f < frames[row]; f++) {
          // Each box is inset 2 px, moved right 4 px and narrowed 8 px per row, and moved down 2
          // px and shortened 2 px per frame: player row 1 frame 1 gives x 30, y 44, 12 by 34.
          box(img, f * w + 2 + row * 4, row * h + 2 + f * 2, w - 4 - row * 8, h - 4 - f * 2, colours[a]);
        }
      }
      png(img, "img/" + ANIMATIONS[a][0]);
    }
  }

  static BufferedImage image(int w, int h) {
    return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
  }

  static void box(BufferedImage img, int x, int y, int w, int h, int rgb) {
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(x, y, w, h);
    // Drawing w - 1 by h - 1 keeps the darker outline on the box's own last pixels rather than one
    // past them.
    g.setColor(new Color(rgb).darker());
    g.drawRect(x, y, w - 1, h - 1);
    g.dispose();
  }

  static void png(BufferedImage img, String name) throws IOException {
    File f = new File(out, name + ".png");
    f.getParentFile().mkdirs();
    ImageIO.write(img, "png", f);
  }

  static void text(DataOutputStream d, String text, int... signs) throws IOException {
    d.writeUTF(text);
    shorts(d, signs);
  }

  static void records(DataOutputStream d, short[]... records) throws IOException {
    // The prefix counts shorts, not records; GameData.loadLevel reads it with readShorts and
    // divides by RECORD_SIZE, so every record must be 16 shorts.
    d.writeShort(records.length * 16);
    for (short[] r : records) {
      for (short v : r) {
        d.writeShort(v);
      }
    }
  }

  static void shorts(DataOutputStream d, int... values) throws IOException {
    // writeShort keeps the low 16 bits, so -1 becomes 0xFFFF and reads back as -1, and values
    // beyond the short range wrap.
    d.writeShort(values.length);
    for (int v : values) {
      d.writeShort(v);
    }
  }

  static void shorts(DataOutputStream d, short[] values) throws IOException {
    d.writeShort(values.length);
    for (short v : values) {
      d.writeShort(v);
    }
  }

  // Files are written whole when closed.
  static DataOutputStream file(String name) {
    File f = new File(out, name);
    f.getParentFile().mkdirs();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Writes go to memory; the file appears only when close writes the whole buffer at once, so
    // every writer must close its stream.
    return new DataOutputStream(bytes) {
      public void close() throws IOException {
        super.close();
        Files.write(f.toPath(), bytes.toByteArray());
      }
    };
  }
}
