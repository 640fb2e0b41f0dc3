/*
 * Runs the whole game on one full-screen 240×320 canvas as a state machine keyed by `gameState`. A
 * background thread started in the constructor calls `Keys.update`, `repaint` and
 * `serviceRepaints` about every 80 ms. `paint` then runs the current state's update routine and,
 * if the state did not change, its draw routine. `setGameState` first runs the release routine of
 * the state being left and then the init routine of the new one. Level loading runs on a second
 * thread that raises `loadProgressTarget` step by step while `paint` moves the displayed progress
 * toward it, and at 100 `startLevel` rebuilds the world. Actors live in a fixed pool of 120 shells
 * held on two doubly linked lists (active and free). They are activated or deactivated as the
 * camera's cell mask reaches them, and their state is saved per level in a table keyed by packed
 * integers.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

  /**
   * After `resetActors` the player object sits in `actors[0]` and is reused from one level to the
   * next; it is created only when still null.
   */
  public static Player player;
  /**
   * Current state code; `paint` dispatches on it and `setGameState` is the only routine here that
   * assigns it.
   */
  public static int gameState;
  /**
   * State that was current before the last `setGameState` call. Help, about, the sound setting and
   * the end of a cutscene script return to it.
   */
  public static int prevState;
  public static Graphics currentGraphics;
  public static DirectGraphics directGraphics;
  public static boolean frozen = false;
  public static InputHandler inputHandler = InputHandler.getInstance();
  public static GameData dataStore = GameData.getInstance();
  public static GameMap map;
  public static SpriteList spriteList = new SpriteList();
  /**
   * Level-actor id bound to `scoreBoard`, or -1 when none. `paintWorld` and `updateActorsInView`
   * paint and update the score board only when it is not -1.
   */
  public static short targetId = -1;
  public static StartupScreen startupScreen;
  /**
   * Frames left to show the death message in state 23; `initConfirm` sets it to 30, about 2.4 s at
   * 80 ms per frame.
   */
  public static short deathTimer = 0;
  private static Image titleImage;
  private static Image loadingImage;
  /**
   * True until a key is pressed on the title screen. While it is true, only the blinking prompt
   * image is drawn and the menu ignores navigation.
   */
  private static boolean firstFrame = true;
  /**
   * Computed once, when the class initialises, from `Fonts.lineHeight`. It is the vertical step
   * between option rows in `drawOptions` and the menu panel height.
   */
  private static int optionRowHeight = Fonts.lineHeight + 15;
  private static int dialogHeight;
  private static int dialogWidth;
  private static Image titleTextImage = null;
  /**
   * Blink phase for the title prompt: drawn while below 8 and incremented, then reset to 0 for one
   * frame. The image therefore shows for 8 frames and hides for 1.
   */
  private static short blinkCounter = 0;
  /**
   * Main menu labels, indexed by the `item` cases in `handleMenuInput`. Entry 2 is filled in by
   * `initMenu`, and `handleMenuKeys` steps over entries that are null or empty.
   */
  public static final String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", null,
      "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", null,
      "\u9000\u51fa\u6e38\u620f"};
  /**
   * Order must match the `selectedItem` cases in `updatePause`: 0 resumes, 1 opens help, 2 opens
   * sound settings, 3 asks to return to the menu.
   */
  public static final String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
      "\u6e38\u620f\u8bbe\u7f6e", "\u56de\u4e3b\u83dc\u5355"};
  /**
   * Index into the list being browsed. `moveSelection` wraps it within a count, and
   * `handleMenuKeys` moves it in step with `menuIndex` for lists longer than two.
   */
  public static int selectedItem;
  public static boolean noSaveShown;
  public static String noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
  public static boolean newGameConfirm;
  public static String newGameText = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
  /**
   * Step counter raised by the loading thread via `advanceStep`. It also serves as the loading
   * target that the displayed progress may not exceed.
   */
  private static int loadProgressTarget;
  /**
   * Displayed progress, raised by 1 per painted frame in `advanceLoad` and capped at
   * `loadProgressTarget`. At 80 ms per frame, reaching 100 takes at least 8 s.
   */
  private static int loadProgress;
  /**
   * Camera glide speed in pixels shifted left by 8. For example, 1280 >> 8 gives 5 pixels per
   * step.
   */
  public static int cameraSpeed = 1280;
  public static int cameraStepX;
  public static int cameraStepY;
  /**
   * Camera start position in the same shifted units; `initCamera` aims from here toward the point
   * it computes into `targetX`/`targetY`.
   */
  public static int cameraX;
  public static int cameraY;
  public static int targetX;
  public static int targetY;
  public static int stepCount;
  /**
   * Selects how `startLevel` rebuilds the level: 0 and 1 start the player with `initNewGame`, and
   * 2 places the player at the door entry saved by `enterDoor`.
   */
  public static byte startMode;
  /**
   * Level-actor index that `resetWorld` force-activates as the player; with the pool freshly reset
   * it lands in slot 0, where `resetActors` put the player object.
   */
  private static int playerIndex = 0;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Wrapped text lines shown six per page by `drawPageLines`. `paintResult` also reuses it for the
   * score text.
   */
  public static String[] pageLines;
  private static int pageCount;
  /**
   * Current page. `updateHelp`/`updateAbout` clamp it using `pageCount` as computed by the last
   * `drawPageLines` call.
   */
  public static int pageScroll = 0;
  public static boolean confirmExit = false;
  public static short dialogStyle;
  public static short dialogActorId;
  public static short dialogSide;
  public static short dialogPortrait;
  public static short dialogTextIndex;
  public static Actor currentActor;
  public static String currentText;
  private static short[] currentSigns;
  /**
   * Colour the next text page starts with. `initDialog` sets it to white, and advancing a page
   * copies `savedColor` into it so a colour sign spanning pages carries over.
   */
  private static int dialogColorBase;
  /**
   * Colour in effect after the last character drawn. The text routines save it before drawing each
   * outline, and `drawSegments` saves it again at the end.
   */
  private static int savedColor;
  /**
   * `dialogStart`..`dialogEnd` is the character range of the current page. The drawing routines
   * shrink `dialogEnd` when the line limit is hit, and the update routines move `dialogStart` to
   * it to show the next page.
   */
  private static int dialogStart;
  private static int dialogEnd;
  /**
   * Layout arrays of the form {0, x, y, width, height}; the drawing routines read x from [1], y
   * from [2] and width from [3].
   */
  private static int[] dialogRegion;
  private static int[] optionRegion;
  /**
   * Frame counter for dialog style 2. After 19 frames without a press it injects a key press, so
   * the text advances on its own after about 1.5 s.
   */
  private static int autoAdvanceTimer;
  public static int lastChoice;
  /**
   * Selected row in the current option list. It is stored as the answer in `updateChoice` and
   * tested as 0 for the first option by the yes/no handlers.
   */
  private static int menuIndex;
  private static String[] dialogOptions;
  private static String dialogTitle;
  public static byte choiceIndex;
  private static short[] questionSigns;
  /**
   * `visibleRows` rows of the `optionCount` options are shown starting at `menuScroll`. The row
   * loops in `drawOptions` and `drawOptionBoxes` read `dialogOptions` up to `menuScroll +
   * visibleRows - 1`.
   */
  private static byte visibleRows;
  private static byte optionCount;
  private static byte menuScroll;
  public static Portrait dialogBox;
  public static int shownKills;
  public static boolean inputLocked;
  public static boolean running;
  private static int[] levelAnimations;
  private static int[] oldAnimations;
  public static int previousLevel;
  public static int level;
  /**
   * `nextActor`/`prevActor` link the pool slots into two doubly linked lists, active and free,
   * with -1 ending each list. Every slot is on exactly one of them after `initActors`.
   */
  public static int[] nextActor;
  public static int[] prevActor;
  /**
   * Head slot of the active list, or -1 when no actor is active.
   */
  public static int firstActive;
  /**
   * Head slot of the free list, or -1 when all 120 shells are in use; `activateActor` takes its
   * slot from here.
   */
  public static int firstFree;
  /**
   * Singly linked painting order rebuilt by `paintActors` every frame, sorted by ascending depth.
   */
  public static int[] drawNext;
  /**
   * Next slot saved before an actor is updated or painted, so the loop can continue even if that
   * actor's handler unlinks it from the active list.
   */
  public static int nextIndex;
  /**
   * Maps each level-actor index to its pool slot, or -1 while inactive; `resetWorld` fills it with
   * -1, and activation and deactivation keep it in step.
   */
  public static short[] actorSlots;
  /**
   * Per level actor, the cell bitmask of its rectangle, computed once in `resetWorld`;
   * `updateActorsInView` ANDs it with the view's mask as a quick visibility test.
   */
  public static long[] cellMasks;
  public static Actor[] actors;
  /**
   * Class used by `createActorShell` when the actor index is negative. It is set through
   * `setPendingClass` and reset to -1 once a shell is created.
   */
  public static int pendingClassId;
  /**
   * When true, the next `map.update` is told to refresh everything; it is cleared right after each
   * update.
   */
  public static boolean mapDirty;
  /**
   * Running script number, or -1 when none; `stepScript`, `updateWorld` and `checkSkip` key off
   * it.
   */
  public static int currentScript;
  /**
   * Step within the current script, or -1 before the first step. `stepScript` starts the script
   * when it sees -1 and ends it at `scriptLengths[currentScript]`.
   */
  public static int scriptPos;
  /**
   * Sub-step counter. In slow motion the position advances every third tick; otherwise the tick
   * moves by 3 each frame.
   */
  public static int scriptTick;
  public static int scriptActor;
  public static Actor scriptFocus;
  /**
   * Door entry point, door and result flag recorded by `enterDoor` and applied by `startLevel`
   * mode 2 once the new level is loaded.
   */
  private static int entryX;
  private static int entryY;
  private static int entryDoor;
  private static boolean entryShowsResult;
  /**
   * Saved per-level state. The key is the decimal string of a `makeKey` value, and the value is
   * the `short` array that `restoreLevelState` reads back in the same order it was written.
   */
  private static Hashtable savedStates;
  public static Image[] hudImages;
  public static Image[] borderImages;
  public static Image[] leftEdgeImages;
  public static Image[] topEdgeImages;
  public static Image arrowImage;
  public static Image[] numberImages;
  /**
   * When 1, choosing resume in the pause menu goes to the result state 16 instead of play, and the
   * flag is reset to 0.
   */
  public static int resumeState;
  public static String helpText;
  public static boolean paused;
  /**
   * Game timer start. `releasePause` moves it forward by the time spent paused, so elapsed time
   * counts play only.
   */
  public static long startTime;
  public static long pauseTime;
  /**
   * Story lines separated by '|'; `initStory` keeps only text that is followed by a '|'.
   */
  private static String storyText;
  /**
   * Fixed capacity of 50 lines for the split story text.
   */
  private static String[] storyLines;
  private static int storyY;
  private static int storyLineCount;
  public static int[] highScores;
  public static String[] highScoreNames;
  public static ScoreKeeper scoreBoard;
  public static boolean showingScore;
  public static short killCount;
  private static String[] helpStrings;
  private static String[] aboutStrings;
  /**
   * When true, starting or continuing a game is refused where `isEmulator` reports true;
   * `readSwitch` can turn it off.
   */
  public static boolean emulatorCheck;

  static {
    shownKills = 0;
    running = true;
    previousLevel = -1;
    level = 0;
    // The pool size of 120 is repeated as a literal in `initActors`, so the two must change
    // together.
    actors = new Actor[120];
    nextActor = new int[120];
    prevActor = new int[120];
    drawNext = new int[120];
    GameMap.init();
    pendingClassId = -1;
    mapDirty = true;
    savedStates = new Hashtable();
    resumeState = 0;
    helpText = "";
    paused = false;
    storyText = "\u62e5\u6709\u5927\u91cf\u70ed\u5175\u5668\u7684|\u6050\u6016\u5206\u5b50\u88ab\u7279\u79cd\u5175|\u6218\u58eb\u767e\u5408\u51e0\u4e4e\u6d88\u706d|\u6b86\u5c3d\uff0c\u4e0d\u5b89\u5b9a\u7684\u529b|\u91cf\u51e0\u4e4e\u88ab\u8fde\u6839\u62d4\u8d77\uff0c|\u767e\u5408\u7684\u82f1\u52c7\u6218\u7ee9\u4e5f|\u6536\u5230\u4e86\u7279\u79cd\u5175\u7ec4\u7ec7|\u7684\u9ad8\u5ea6\u8d5e\u626c\uff0c\u4e0d\u8fc7\uff0c|\u66f4\u52a0\u523a\u6fc0\u5371\u9669\u7684\u4efb|\u52a1\u4e5f\u6b63\u7b49\u5f85\u7740\u6211\u4eec|\u7684\u5973\u6218\u58eb\u767e\u5408\u2026\u2026|";
    storyLines = new String[50];
    storyY = 220;
    storyLineCount = 0;
    highScores = new int[6];
    highScoreNames = new String[6];
    scoreBoard = new ScoreKeeper();
    showingScore = false;
    killCount = 0;
    helpStrings = null;
    aboutStrings = null;
    emulatorCheck = true;
  }

  /**
   * Sets up the splash screen and loads shared data and records before starting the frame thread.
   * `setGameState(0)` runs with `gameState` still 0, so the release routine for state 0 runs once
   * before `initLogo`.
   */
  public GameCanvas() {
    setFullScreenMode(true);
    startupScreen = new StartupScreen(240, 320);
    StartupScreen.setSoftKeys(1, 2, 6, 7, 0);
    startupScreen.configure(true, false, CMIDlet.instance);
    dataStore.loadCommon();
    setGameState(0);
    Story.init();
    dataStore.loadScripts();
    dataStore.loadRecords();
    loadHudImages();
    // `paintHighScores` calls `equals` on each name, so every null slot is replaced with an empty
    // name and a zero score.
    for (int i = 0; i < highScoreNames.length; i++) {
      if (highScoreNames[i] == null) {
        highScoreNames[i] = "";
        highScores[i] = 0;
      }
    }
    // The frame loop starts here. Help and about text are read just after; they are used only once
    // states 9 or 10 are entered.
    new Thread(this).start();
    readHelpAndAbout();
    readSwitch();
  }

  // Releases the resources of the old state, then initialises the new one.
  public static final void setGameState(int newState) {
    // `prevState` is recorded before the release runs, and `gameState` is assigned only after it,
    // so each release routine still sees the old state and each init routine sees the new one.
    prevState = gameState;
    switch (prevState) {
      case 0:
        releaseLogo();
        break;
      case 2:
        releaseMenu();
        break;
      case 3:
        releaseLoading();
        break;
      case 7:
        releasePause();
        break;
      case 9:
        releaseHelp();
        break;
      case 10:
        releaseAbout();
        break;
      case 15:
        releaseDialog();
        break;
      case 16:
        releaseResult();
        break;
      case 18:
        releaseChoice();
        break;
      case 21:
        releaseSoundSetting();
        break;
      case 25:
        releaseHighScores();
        break;
      case 26:
        releaseReturn();
        break;
      case 27:
        releaseCredits();
        break;
      default:
        break;
    }
    gameState = newState;
    switch (newState) {
      case 0:
        initLogo();
        return;
      case 2:
        initMenu();
        return;
      case 3:
        initLoading();
        return;
      case 4:
        initPlay();
        return;
      case 7:
        initPause();
        return;
      case 8:
        initExit();
        return;
      case 9:
        initHelp();
        return;
      case 10:
        initAbout();
        return;
      case 15:
        initDialog();
        return;
      case 16:
        return;
      case 17:
        initCamera();
        return;
      case 18:
        initChoice();
        return;
      case 20:
        return;
      case 21:
        initSoundSetting();
        return;
      case 22:
        initSoundAsk();
        return;
      case 23:
        initConfirm();
        return;
      case 25:
        initHighScores();
        return;
      case 26:
        // State 26 is transient: `initReturn` calls `setGameState(2)` from inside this call. That
        // inner call runs `releaseReturn`, makes 26 the previous state and then opens the menu.
        initReturn();
        break;
      case 27:
        return;
      case 28:
        initStory();
        return;
      default:
        break;
    }
  }

  private static void initConfirm() {
    // 30 frames of the death message at about 80 ms each before the continue prompt appears.
    deathTimer = 30;
  }

  private static void initLogo() {
    // The returned images are not stored here; any exception is printed and swallowed so the
    // splash state still starts.
    try {
      Util.loadImage("logo_1");
      Util.loadImage("logo_2");
      Util.loadImage("logo_3");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void releaseLogo() {
    titleImage = null;
  }

  private static void initMenu() {
    dialogOptions = menuItems;
    pageLines = null;
    newGameConfirm = false;
    selectedItem = 0;
    titleImage = Util.loadImage("fengmian");
    if (titleTextImage == null) {
      titleTextImage = Util.loadImage("zi");
    }
    if (arrowImage == null) {
      arrowImage = Util.loadImage("arrow");
    }
    // Fills the second menu label each time the menu opens.
    menuItems[2] = "\u66f4\u591a\u6e38\u620f";
    Util.loadImage("blue");
    Util.loadImage("green");
    // One visible row: the title screen shows one menu item at a time, with the arrow image
    // beneath it.
    setMenu((byte) 1, (byte) dialogOptions.length);
    // Panel height is one option row plus 16 px, and the panel sits 16 px above the bottom edge.
    // For example, with a line height of 16 the row is 31, the height 47 and the top 320 − 47 − 16
    // = 257.
    dialogHeight = optionRowHeight * 1 + 16;
    dialogWidth = 220;
    int y = 320 - dialogHeight - 16;
    Panels.mainPanel = Panels.createPanel(10, y, dialogWidth, dialogHeight, 1, Panels.defaultStyle, 3);
    Panels.setArea(10, y, dialogWidth, dialogHeight);
    Panels.startEffect((byte) 0, 0, 1000);
    Sound.play();
  }

  private static void releaseMenu() {
    titleImage = null;
    titleTextImage = null;
    arrowImage = null;
    Panels.closeAll();
  }

  private static void updateMenu() {
    if (firstFrame) {
      // The first key press only dismisses the blinking prompt; menu keys and selection are
      // handled from the following frames on.
      if (Keys.anyPressed()) {
        firstFrame = false;
      }
    } else {
      handleMenuKeys();
      handleMenuInput(menuIndex);
    }
  }

  private static void drawTitle(Graphics g) {
    // After the menu clears `running` for the more-games entry, nothing more is drawn while the
    // frame loop winds down.
    if (!running) {
      return;
    }
    fillBackground(g, 0);
    if (titleImage != null) {
      g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    } else {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      StartupScreen.drawOutlinedString(g, "\u8840\u6218\u65e5\u5bc7", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 1220866, 8388720);
    }
    // Blinking "press any key" image
    g.setColor(0xffffff);
    // Shows the prompt for 8 frames and hides it for 1. If the prompt image failed to load, the
    // title skips straight to the menu.
    if (firstFrame && blinkCounter < 8) {
      if (titleTextImage != null) {
        g.drawImage(titleTextImage, 120, 280, Graphics.HCENTER | Graphics.VCENTER);
      } else {
        firstFrame = false;
      }
      blinkCounter++;
    } else {
      blinkCounter = 0;
    }
    // Once past the prompt, the no-save message takes priority over the new-game confirmation,
    // which takes priority over the single selected menu item.
    if (!firstFrame) {
      if (noSaveShown) {
        Util.drawPrompt(g, noSaveText, null, null, 0, 0xffffff);
        return;
      }
      if (newGameConfirm) {
        Panels.paintPanels(g);
        int y = 160 - Fonts.normal.getHeight();
        StartupScreen.drawOutlinedString(g, newGameText, 120, y, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, y, 180, y);
        drawOptions(g, new int[]{0, 120, y, 60, 60}, 0xffffff, -1, Graphics.HCENTER | Graphics.TOP);
        return;
      }
      g.drawImage(arrowImage, 120, 300, Graphics.HCENTER | Graphics.BOTTOM);
      g.setFont(Fonts.normal);
      // Item 2 is highlighted in red; `drawOptions` gives option 2 the same colour.
      if (selectedItem == 2) {
        StartupScreen.drawOutlinedString(g, menuItems[selectedItem], 120, 295, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xff0000);
        return;
      }
      StartupScreen.drawOutlinedString(g, menuItems[selectedItem], 120, 295, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
    }
  }

  public static final boolean moveSelection(int count) {
    // Up-style mask: moves up, wrapping from 0 to `count - 1`, and returns true. The down-style
    // mask wraps from the last entry to 0 but returns false.
    if (Keys.pressed(2621445)) {
      selectedItem = (selectedItem == 0 ? count - 1 : selectedItem - 1);
      return true;
    }
    if (Keys.pressed(5242890)) {
      selectedItem = (selectedItem == count - 1 ? 0 : selectedItem + 1);
    }
    return false;
  }

  public static final void handleMenuInput(int item) {
    // The no-save message stays until any key is pressed, and that press does nothing else.
    if (noSaveShown) {
      if (Keys.anyPressed()) {
        noSaveShown = false;
      }
      return;
    }
    // On confirm in the yes/no overlay, option 0 wipes progress and starts level 0 fresh. Any
    // other option closes the panels and rebuilds the title menu.
    if (newGameConfirm) {
      if (Keys.pressed(20608)) {
        Keys.clear();
        if (menuIndex == 0) {
          clearProgress();
          level = 0;
          changeLevel(0);
          startMode = 0;
          return;
        }
        Panels.closeAll();
        initMenu();
        newGameConfirm = false;
      }
      return;
    }
    if (Keys.pressed(20608)) {
      switch (item) {
        case 0:
          // Both start entries refuse to run when the emulator check is on and `isEmulator` is
          // true, printing a message and staying on the menu.
          if (isEmulator() && emulatorCheck) {
            System.out.println("\u4e0d\u80fd\u5728\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
            return;
          }
          // An existing save triggers a yes/no overlay preselected on the second option, so a
          // stray confirm does not wipe the save.
          if (SaveStore.hasSave()) {
            newGameConfirm = true;
            Panels.closeAll();
            dialogOptions = new String[]{"\u662f", "\u5426"};
            setMenu((byte) 2, (byte) dialogOptions.length);
            Panels.mainPanel = Panels.createPanel(10, 80, 220, 160, 1, Panels.defaultStyle, 3);
            Panels.setArea(10, 80, 220, 160);
            Panels.startEffect((byte) 0, 0, 1000);
            menuIndex = 1;
            return;
          }
          clearProgress();
          level = 0;
          changeLevel(0);
          startMode = 0;
          return;
        case 1:
          if (isEmulator() && emulatorCheck) {
            System.out.println("\u4e0d\u80fd\u5728\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
            return;
          }
          // A successful load continues with `startMode` 1 at whatever `level` holds after the
          // load. A failed load shows the no-save message instead.
          if (SaveStore.load("EVIL_HUNTER2_GAME", 1)) {
            startMode = 1;
            changeLevel(level);
            return;
          }
          noSaveShown = true;
          return;
        case 2:
          // `running` follows the more-games screen's visibility, so if it reports false the frame
          // thread stops and the application exits.
          StartupScreen.setKeyCode(0);
          StartupScreen.confirmPurchase();
          running = StartupScreen.moreGameVisible;
          return;
        case 3:
          setGameState(21);
          return;
        case 4:
          setGameState(9);
          return;
        case 5:
          setGameState(10);
          return;
        case 6:
          setGameState(25);
          return;
        case 7:
          StartupScreen.setKeyCode(0);
          // State 8 hands the screen to the splash component until it reports done, which returns
          // to the menu.
          setGameState(8);
          break;
        default:
          break;
      }
    }
  }

  private static void initExit() {
    Keys.clear();
  }

  public static final void drawSoftKeyLabels(Graphics g, String ok, String cancel, int color, int outline) {
    // Null labels become empty strings so the outlined-text call always receives text. The labels
    // are anchored at the bottom left and bottom right, 5 px in from the edges.
    if (ok == null) {
      ok = "";
    }
    if (cancel == null) {
      cancel = "";
    }
    StartupScreen.drawOutlinedString(g, ok, 5, 315, Graphics.BOTTOM | Graphics.LEFT, color, outline);
    StartupScreen.drawOutlinedString(g, cancel, 235, 315, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
  }

  private static void startLoadThread() {
    new Thread() {
      public final void run() {
        try {
          // Runs loading steps back to back until the counter reaches 100. An exception stops the
          // loop below 100, and then `advanceLoad` never reaches the level start.
          while (getLoadProgress() < 100) {
            advanceLoadStep();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  private static void initCamera() {
    // Destination is `Camera.x`/`Camera.y` plus half the 240×320 screen, shifted left by 8. The
    // step vector is the speed split by the angle between start and destination.
    targetX = (Camera.x + 120) << 8;
    targetY = (Camera.y + 160) << 8;
    int angle = Util.angle(cameraX - targetX, cameraY - targetY);
    cameraStepX = Util.cosScale(cameraSpeed, angle);
    cameraStepY = Util.sinScale(cameraSpeed, angle);
    // A non-positive speed is reset to 1280 before it is used as a divisor below; the step vector
    // above was already computed with the old value.
    if (cameraSpeed <= 0) {
      cameraSpeed = 1280;
    }
    int distX = Math.abs(targetX - cameraX) >> 8;
    int distY = Math.abs(targetY - cameraY) >> 8;
    // Step count is distance in pixels over speed in pixels. For example, 100 px at 1280 (5 px per
    // step) gives 20 steps.
    stepCount = Util.distance(distX, distY) / (cameraSpeed >> 8);
  }

  private void stepCamera() {
    // When the steps run out the state re-enters 17, which reruns `release`/`initCamera` and
    // computes a new path from the current values.
    if (stepCount == 0) {
      setGameState(17);
      return;
    }
    stepCount--;
    targetX += cameraStepX;
    targetY += cameraStepY;
    // Positions are kept shifted left by 8 and converted back to whole pixels only when passed to
    // the camera.
    Camera.moveTo(targetX >> 8, targetY >> 8);
    updateWorld();
  }

  private void drawCameraFrame(Graphics g) {
    drawFrame(g);
  }

  public static final void resetWorld() {
    // Rebuilds the actor pool, then resets every level actor to inactive and precomputes its cell
    // mask before anything is activated. The mask must exist before `updateActorsInView` tests
    // visibility.
    resetActors();
    initActors();
    for (int i = 0; i < GameData.actorCount; i++) {
      actorSlots[i] = -1;
      actorRect(i, Actor.tmpRect);
      cellMasks[i] = cellMask(Actor.tmpRect);
    }
    Camera.locked = false;
    Panels.reset();
    // Force-activates the player first, so it takes slot 0 from the fresh free list before any
    // other actor.
    activateActor(playerIndex, true);
    player.activate();
    Actor.frameCounter = 0;
    Story.active = false;
    player.followCamera();
    Camera.update(false);
    Story.scriptedMoves = 0;
    Story.scriptedActions = 0;
    mapDirty = true;
    Panels.timer = 0;
    Panels.phase = 0;
    Keys.clear();
    map.update(Camera.x, Camera.y, mapDirty);
    startTime = System.currentTimeMillis();
    targetId = -1;
    scoreBoard.reset();
    setupScoreTarget();
    // The game record is saved at the end of every world reset, after the score target has been
    // set up.
    SaveStore.save("EVIL_HUNTER2_GAME", 1);
    System.gc();
  }

  public static final void startLevel() {
    // Modes 0 and 1 reset the world and start the player with `initNewGame`. Mode 1 also recentres
    // the camera on the player.
    switch (startMode) {
      case 0:
        resetWorld();
        player.initNewGame();
        setGameState(4);
        SaveStore.save("EVIL_HUNTER2_GAME", 1);
        break;
      case 1:
        resetWorld();
        player.initNewGame();
        player.followCamera();
        Camera.update(false);
        setGameState(4);
        SaveStore.save("EVIL_HUNTER2_GAME", 1);
        break;
      case 2:
        resetWorld();
        // Door entry: the player is placed and turned to face away from the entry door. Then the
        // actors around the new view are activated.
        player.placeAt(entryX, entryY);
        player.turn(player.directionForDoor(entryDoor));
        player.setAnimation(0, -1, true);
        // This must run before `restoreLevelState`, which only restores actors that already have a
        // pool slot.
        updateActorsInView();
        restoreLevelState(level);
        player.followCamera();
        Camera.update(false);
        // A door entry flagged to show a result goes to state 16 instead of play.
        if (entryShowsResult) {
          setGameState(16);
        } else {
          setGameState(4);
        }
        SaveStore.save("EVIL_HUNTER2_GAME", 1);
        break;
      default:
        break;
    }
    // Flags of type 2 are cleared on every level start, whichever mode was used.
    for (int i = 0; i < Story.flags.length; i++) {
      if (Story.flagTypes[i] == 2) {
        Story.flags[i] = 0;
      }
    }
    Keys.clear();
    Camera.update(false);
  }

  private static void initLoading() {
    // Both counters restart at 0. The loading image's size is recorded as
    // `screenWidth`/`screenHeight` before the loading thread starts.
    loadProgressTarget = 0;
    loadProgress = 0;
    titleImage = Util.loadImage("loading2");
    loadingImage = Util.loadImage("loading");
    if (titleImage != null) {
      screenWidth = titleImage.getWidth();
      screenHeight = titleImage.getHeight();
    }
    startLoadThread();
  }

  private static void releaseLoading() {
    Panels.closeAll();
    titleImage = null;
    loadingImage = null;
  }

  private static void advanceLoad() {
    // Displayed progress climbs by one per frame but never passes what the thread has finished.
    // For example, with the thread at 40, the bar holds at 40 until the thread moves on.
    loadProgress++;
    loadProgress = Math.min(loadProgress, loadProgressTarget);
    // Both values must reach 100. `loadProgress` is zeroed before `startLevel` so the next load
    // starts from an empty bar.
    if (loadProgress >= 100 && loadProgressTarget >= 100) {
      loadProgress = 0;
      startLevel();
    }
  }

  private static void drawLoading(Graphics g) {
    fillBackground(g, 0);
    if (titleImage != null) {
      // Draws only the left part of the bar image, proportional to progress. For example, progress
      // 50 on a 200 px image draws 100 px starting at x = 20.
      int partialWidth = loadProgress * titleImage.getWidth() / 100;
      int imgWidth = titleImage.getWidth();
      int imgHeight = titleImage.getHeight();
      g.drawRegion(titleImage, 0, 0, partialWidth, imgHeight, 0, 120 - imgWidth / 2, 160 - imgHeight / 2, 0);
    }
    if (loadingImage != null) {
      g.drawImage(loadingImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public static final void initHelp() {
    pageLines = null;
    pageScroll = 0;
    // Only the first help string is shown, wrapped to 210 px.
    pageLines = Util.wrap(helpStrings[0], Fonts.normal, 210);
  }

  public static final void releaseHelp() {
    pageLines = null;
    pageScroll = 0;
  }

  public static final void updateHelp() {
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      Keys.clear();
      // The right soft key returns to the state help was opened from. The scroll keys are still
      // read on the same frame.
      setGameState(prevState);
    }
    if (Keys.pressed(Keys.RIGHT) || Keys.pressed(Keys.NUM6)) {
      // Page bounds use `pageCount` from the last paint, so scrolling stops at the last page.
      if (pageScroll < pageCount - 1) {
        pageScroll++;
      }
    } else if ((Keys.pressed(Keys.LEFT) || Keys.pressed(Keys.NUM4)) && pageScroll > 0) {
      pageScroll--;
    }
  }

  public static final void paintHelp(Graphics g) {
    fillBackground(g, 0);
    clearWithLabels(g, null, "\u8fd4\u56de");
    drawPageLines(g);
  }

  private static void drawPageLines(Graphics g) {
    // Six lines per page, each row the line height plus 3 px.
    int rowHeight = Fonts.lineHeight + 3;
    int linesPerPage = 6;
    // Ceiling division. For example, 13 lines give (12 / 6) + 1 = 3 pages, and an empty array
    // gives 0 + 1 = 1 page, because Java truncates −1 / 6 to 0.
    pageCount = (pageLines.length - 1) / linesPerPage + 1;
    // An out-of-range page wraps around, so −1 becomes the last page.
    if (pageScroll >= pageCount || pageScroll < 0) {
      pageScroll = (pageScroll + pageCount) % pageCount;
    }
    int startIdx = pageScroll * linesPerPage;
    // The six-row block starts three rows above the vertical centre, so the page sits centred on
    // the screen.
    int startY = 160 - 3 * rowHeight;
    for (int i = 0; i < linesPerPage && startIdx + i < pageLines.length; i++) {
      StartupScreen.drawOutlinedString(g, pageLines[startIdx + i], 120, startY + rowHeight * i, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
    }
    // The markers are drawn only when there is a page before or after the current one.
    if (pageScroll != 0) {
      StartupScreen.drawOutlinedString(g, "<<", 105, 310, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
    }
    if (pageScroll != pageCount - 1) {
      StartupScreen.drawOutlinedString(g, ">>", 135, 310, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
    }
  }

  public static final void initAbout() {
    pageLines = null;
    pageScroll = 0;
    // Same as help but with the first about string.
    pageLines = Util.wrap(aboutStrings[0], Fonts.normal, 210);
  }

  public static final void releaseAbout() {
    pageLines = null;
  }

  public static final void updateAbout() {
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      Keys.clear();
      setGameState(prevState);
    }
    if (Keys.pressed(Keys.RIGHT) || Keys.pressed(Keys.NUM6)) {
      if (pageScroll < pageCount - 1) {
        pageScroll++;
      }
    } else if ((Keys.pressed(Keys.LEFT) || Keys.pressed(Keys.NUM4)) && pageScroll > 0) {
      pageScroll--;
    }
  }

  public static final void paintAbout(Graphics g) {
    // Help and about share the same page drawing, since both render `pageLines`.
    paintHelp(g);
  }

  public static final void initPause() {
    // Pause start time; `releasePause` uses it to shift the game timer.
    pauseTime = System.currentTimeMillis();
  }

  public static final void releasePause() {
    // Adds the paused span to the start time. For example, a 5000 ms pause moves `startTime`
    // forward by 5000.
    startTime += System.currentTimeMillis() - pauseTime;
  }

  public static final void updatePause() {
    // While the return-to-menu question is shown, confirm releases the whole level and opens the
    // menu, the right soft key cancels, and nothing else is handled.
    if (confirmExit) {
      if (Keys.pressed(20608)) {
        Keys.clear();
        releaseLevel(true);
        confirmExit = false;
        setGameState(2);
      }
      if (Keys.pressed(Keys.SOFT_RIGHT)) {
        Keys.clear();
        confirmExit = false;
      }
      return;
    }
    // The return value is not needed; the selection wraps over the four entries.
    moveSelection(pauseMenuItems.length);
    if (Keys.pressed(20608)) {
      Keys.clear();
      switch (selectedItem) {
        case 0:
          // Resume goes back to the result state when `resumeState` was set, clearing the flag;
          // otherwise it goes back to play.
          if (resumeState == 1) {
            resumeState = 0;
            setGameState(16);
            break;
          }
          setGameState(4);
          break;
        case 1:
          setGameState(9);
          break;
        case 2:
          setGameState(21);
          break;
        case 3:
          confirmExit = true;
          break;
        case 4:
          setGameState(8);
          break;
        default:
          break;
      }
    }
    // The right soft key always resumes play directly, without checking `resumeState`.
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      Keys.clear();
      setGameState(4);
    }
  }

  public static final void paintPause(Graphics g) {
    paintWorld(g);
    Util.fillAlphaRect(g, 0, 0, 240, 320, 0x88102030);
    int rowHeight = Fonts.lineHeight + 5;
    // Starts half the rows, rounded up, above the centre. For four items that is 160 − 2 × row
    // height.
    int startY = 160 - (pauseMenuItems.length % 2 == 0 ? pauseMenuItems.length / 2 : pauseMenuItems.length / 2 + 1) * rowHeight;
    if (confirmExit) {
      StartupScreen.drawOutlinedString(g, "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
    } else {
      for (int i = 0; i < pauseMenuItems.length; i++) {
        StartupScreen.drawOutlinedString(g, pauseMenuItems[i], 120, startY + rowHeight * i, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
      }
      // The selected entry is drawn a second time in green over its white copy.
      StartupScreen.drawOutlinedString(g, pauseMenuItems[selectedItem], 120, startY + rowHeight * selectedItem, Graphics.HCENTER | Graphics.TOP, 0, 0xff00);
    }
    StartupScreen.drawOutlinedString(g, "\u786e\u5b9a", 5, 315, Graphics.BOTTOM | Graphics.LEFT, 0, 0xffffff);
    StartupScreen.drawOutlinedString(g, "\u8fd4\u56de", 235, 315, Graphics.BOTTOM | Graphics.RIGHT, 0, 0xffffff);
  }

  private static void updateConfirm() {
    // During the countdown, any key cuts it short and releases the level. The state stays 23, and
    // the next frame shows the continue prompt.
    if (deathTimer > 0) {
      deathTimer--;
      if (Keys.anyPressed()) {
        deathTimer = 0;
        releaseLevel(true);
        return;
      }
    } else {
      // Continuing resets the score board and reloads the current level with `startMode` 1, not as
      // a door entry.
      if (Keys.pressed(20608)) {
        Keys.clear();
        if (scoreBoard != null) {
          scoreBoard.reset();
        }
        entryShowsResult = false;
        startMode = 1;
        setGameState(3);
      }
      if (Keys.pressed(Keys.SOFT_RIGHT)) {
        Keys.clear();
        setGameState(2);
      }
    }
  }

  private static void drawDeath(Graphics g) {
    fillBackground(g, 0);
    // The death message is shown while the countdown runs; after that the yes/no prompt is shown.
    if (deathTimer > 0) {
      StartupScreen.drawOutlinedString(g, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\uff01", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0x808080);
      return;
    }
    Util.drawPrompt(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", "\u662f", "\u5426", 0xffffff, 0x808080);
  }

  private static void initSoundSetting() {
    dialogOptions = new String[]{"\u662f", "\u5426"};
    setMenu((byte) 2, (byte) dialogOptions.length);
    Panels.mainPanel = Panels.createPanel(10, 80, 220, 160, 1, Panels.defaultStyle, 3);
    Panels.setArea(10, 80, 220, 160);
    Panels.startEffect((byte) 0, 0, 1000);
    // The preselected option reflects the current setting: 0 when sound is on, 1 when off.
    if (Sound.enabled) {
      menuIndex = 0;
    } else {
      menuIndex = 1;
    }
    if (arrowImage == null) {
      arrowImage = Util.loadImage("arrow");
    }
  }

  private static void releaseSoundSetting() {
    arrowImage = null;
    Panels.closeAll();
  }

  private static void handleSoundInput() {
    handleMenuKeys();
    if (Keys.pressed(20608)) {
      // Option 0 turns sound on and starts playback; any other option turns it off and stops
      // playback. Either way the screen returns to the previous state.
      if (menuIndex == 0) {
        Sound.enabled = true;
        Sound.play();
      } else {
        Sound.enabled = false;
        Sound.stop();
      }
      // The return goes to the state that opened the setting: the menu or the pause menu.
      setGameState(prevState);
    }
  }

  private static void drawSoundPrompt(Graphics g) {
    fillBackground(g, 0);
    if (titleImage != null) {
      g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    Panels.paintPanels(g);
    int y = 160 - Fonts.normal.getHeight();
    StartupScreen.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 120, y, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);
    g.setColor(0x808080);
    g.drawLine(60, y, 180, y);
    drawOptions(g, new int[]{0, 120, y, 60, 60}, 0xffffff, -1, Graphics.HCENTER | Graphics.TOP);
    Panels.paintEffects(g);
  }

  private static void initSoundAsk() {
    dialogOptions = new String[]{"\u662f", "\u5426"};
    setMenu((byte) 2, (byte) dialogOptions.length);
    Panels.mainPanel = Panels.createPanel(10, 80, 220, 160, 1, Panels.defaultStyle, 3);
    Panels.setArea(10, 80, 220, 160);
    Panels.startEffect((byte) 0, 0, 1000);
    // Preselects the second option.
    menuIndex = 1;
  }

  private static void handleSoundAskInput() {
    handleMenuKeys();
    if (Keys.pressed(20608)) {
      // Only stores the choice. Playback starts, if enabled, when `initMenu` calls `Sound.play` on
      // the state change below.
      if (menuIndex == 0) {
        Sound.enabled = true;
      } else {
        Sound.enabled = false;
      }
      Panels.closeAll();
      setGameState(2);
    }
  }

  private static void drawSoundAsk(Graphics g) {
    fillBackground(g, 0);
    Panels.paintPanels(g);
    int y = 160 - Fonts.normal.getHeight();
    StartupScreen.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 120, y, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);
    g.setColor(0x808080);
    g.drawLine(60, y, 180, y);
    drawOptions(g, new int[]{0, 120, y, 60, 60}, 0xffffff, -1, Graphics.HCENTER | Graphics.TOP);
    Panels.paintEffects(g);
  }

  private static void initPlay() {
    // Prepares the current sprite set each time play is entered, including when resuming from
    // pause.
    Loader.prepare(GameData.sprites);
  }

  private static void updatePlay() {
    // The script flag is taken before the world update, which may end the script. A skip is then
    // honoured only if the script was running when the frame began.
    boolean scripted = currentScript >= 0;
    updateWorld();
    checkSkip(scripted);
  }

  private static void handlePlay() {
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      // After switching to pause, the world is still updated once more this frame.
      Keys.clear();
      setGameState(7);
    }
    updatePlay();
  }

  private static void paintPlay(Graphics g) {
    drawFrame(g);
  }

  public static final void drawFrame(Graphics g) {
    // Layer order: cleared background, panel update, world, HUD, effects, then panels on top.
    fillBackground(g, 0);
    Panels.update();
    paintWorld(g);
    Panels.paintHud(g);
    Panels.paintEffects(g);
    Panels.paintPanels(g);
  }

  private void updateCutscene() {
    boolean scripted = currentScript >= 0;
    // Cutscenes advance actors and the script and redraw the map, but unlike `updateWorld` they do
    // not update the sprite list.
    updateActorsInView();
    stepScript();
    map.update(Camera.x, Camera.y, mapDirty);
    mapDirty = false;
    checkSkip(scripted);
  }

  private void paintCutscene(Graphics g) {
    drawFrame(g);
  }

  private static void initChoice() {
    // The question text, its signs and its options all come from `GameData`, indexed by
    // `choiceIndex`. The question starts with its whole text in range.
    dialogTitle = GameData.dialogTexts[choiceIndex];
    questionSigns = GameData.dialogSigns[choiceIndex];
    dialogOptions = GameData.choiceOptions[choiceIndex];
    dialogStart = 0;
    dialogEnd = dialogTitle.length();
    // Three or more options show three rows at a time and scroll; fewer show two.
    if (dialogOptions.length >= 3) {
      setMenu((byte) 3, (byte) dialogOptions.length);
    } else {
      setMenu((byte) 2, (byte) dialogOptions.length);
    }
    Panels.mainPanel = Panels.createPanel(10, 230, 220, 80, 6, Panels.defaultStyle, 3);
    dialogRegion = new int[]{0, 10, 230, 220, 80};
    Panels.subPanel = Panels.createPanel(50, 128, 140, 64, 6, Panels.defaultStyle, 3);
    optionRegion = new int[]{0, 50, 128, 140, 64};
    Keys.clear();
  }

  private static void releaseChoice() {
    Keys.clear();
    Panels.removePanel(Panels.mainPanel);
    Panels.removePanel(Panels.subPanel);
  }

  private static void setMenu(byte rows, byte count) {
    // Every new option list starts at the first entry, scrolled to the top.
    visibleRows = rows;
    optionCount = count;
    menuIndex = 0;
    menuScroll = 0;
  }

  public static final void handleMenuKeys() {
    // Each direction accepts two masks, either pressed or held. Keys are cleared after a move, so
    // a held key repeats once per frame.
    if (Keys.pressed(524289) || Keys.held(524289) || Keys.pressed(2097156) || Keys.held(2097156)) {
      menuIndex--;
      // Lists longer than two also move `selectedItem`, wrapping at the ends and skipping null or
      // empty labels, with `menuIndex` adjusted by the same amount. For example, in the main menu
      // going up from 7 skips the null 6 and lands on 5.
      if (dialogOptions.length > 2) {
        selectedItem = (selectedItem == 0 ? dialogOptions.length - 1 : selectedItem - 1);
        while (dialogOptions[selectedItem] == null || dialogOptions[selectedItem].equals("")) {
          selectedItem--;
          menuIndex--;
        }
      }
      // Scrolls up once the selection moves above the last full window.
      if (menuIndex < optionCount - visibleRows && menuScroll > 0) {
        menuScroll--;
      }
      // Stepping above the first entry wraps to the last one and scrolls so the window ends at the
      // last option.
      if (menuIndex == -1) {
        menuIndex = dialogOptions.length - 1;
        menuScroll = (byte) (optionCount - visibleRows);
      }
      Keys.clear();
    } else if (Keys.pressed(1048578) || Keys.held(1048578) || Keys.pressed(4194312) || Keys.held(4194312)) {
      // Mirror of the up branch. For example, in the main menu going down from 7 wraps
      // `selectedItem` to 0, while `menuIndex` reaches 8 and is reset to 0 below.
      menuIndex++;
      if (dialogOptions.length > 2) {
        selectedItem = (selectedItem == dialogOptions.length - 1 ? 0 : selectedItem + 1);
        while (dialogOptions[selectedItem] == null || dialogOptions[selectedItem].equals("")) {
          selectedItem++;
          menuIndex++;
        }
      }
      // Scrolls down once the selection passes the visible rows, as long as the window has not
      // reached the last option.
      if (menuIndex >= visibleRows && menuIndex <= optionCount && menuScroll + visibleRows < optionCount) {
        menuScroll++;
      }
      // Stepping past the last entry wraps to the first and resets the scroll.
      if (menuIndex == dialogOptions.length) {
        menuIndex = 0;
        menuScroll = 0;
      }
      Keys.clear();
    }
  }

  private static void updateChoice() {
    // Actors keep animating while the question is open; input waits until the panels report ready.
    updateActors();
    if (!Panels.ready) {
      return;
    }
    // Same wrap and scroll rules as `handleMenuKeys`, but only the first mask of each direction
    // moves the selection here.
    if (Keys.pressed(524289) || Keys.held(524289)) {
      menuIndex--;
      if (menuIndex < optionCount - visibleRows && menuScroll > 0) {
        menuScroll--;
      }
      if (menuIndex == -1) {
        menuIndex = dialogOptions.length - 1;
        menuScroll = (byte) (optionCount - visibleRows);
      }
      Keys.clear();
    } else if (Keys.pressed(1048578) || Keys.held(1048578)) {
      menuIndex++;
      if (menuIndex >= visibleRows && menuIndex <= optionCount && menuScroll + visibleRows < optionCount) {
        menuScroll++;
      }
      if (menuIndex == dialogOptions.length) {
        menuIndex = 0;
        menuScroll = 0;
      }
      Keys.clear();
    }
    // Pages through the question text. When the whole text was already shown, it returns to the
    // start; otherwise it continues from where the last paint stopped.
    if (Keys.pressed(4194312)) {
      if (dialogEnd == dialogTitle.length()) {
        dialogStart = 0;
        dialogEnd = dialogTitle.length();
      } else {
        dialogStart = dialogEnd;
        dialogEnd = dialogTitle.length();
      }
      Keys.clear();
    }
    // The answer stored is the row index, and the state goes to 16.
    if (Keys.pressed(20608)) {
      GameData.choiceAnswers[choiceIndex] = menuIndex;
      setGameState(16);
      Keys.clear();
    }
  }

  private static void drawChoice(Graphics g) {
    drawFrame(g);
    if (Panels.ready) {
      drawDialogText(g, dialogTitle, questionSigns, 4, dialogRegion, 0xffff);
      drawOptionBoxes(g, optionRegion, 0xffff, 11010048);
    }
  }

  private static void drawOptions(Graphics g, int[] region, int color, int outline, int anchor) {
    // Option text is anchored at the region's x; the arrow is always centred at x = 120, 3 px
    // above the selected row.
    int x = region[1];
    int y = region[2] + 3;
    for (int i = menuScroll; i < visibleRows + menuScroll; i++) {
      if (dialogOptions[i] != null) {
        if (menuIndex == i) {
          g.drawImage(arrowImage, 120, y + optionRowHeight * (i - menuScroll) - 3, Graphics.HCENTER | Graphics.TOP);
        }
        // Option index 2 is always drawn in red.
        if (i == 2) {
          StartupScreen.drawOutlinedString(g, dialogOptions[i], x, y + optionRowHeight * (i - menuScroll), anchor, 0xff0000, outline);
        } else {
          StartupScreen.drawOutlinedString(g, dialogOptions[i], x, y + optionRowHeight * (i - menuScroll), anchor, color, outline);
        }
      }
    }
  }

  private static void drawOptionBoxes(Graphics g, int[] region, int color, int background) {
    int x = region[1];
    int y = region[2] + 3;
    int width = region[3];
    int rowHeight = Fonts.lineHeight;
    for (int i = menuScroll; i < visibleRows + menuScroll; i++) {
      // The selected row gets text colour 0x7e; the others get the given colour. All rows share
      // the same background.
      if (menuIndex == i) {
        Util.drawTextBox(g, dialogOptions[i], x, y + rowHeight * (i - menuScroll), width, Fonts.lineHeight, 0x7e, background);
      } else {
        Util.drawTextBox(g, dialogOptions[i], x, y + rowHeight * (i - menuScroll), width, Fonts.lineHeight, color, background);
      }
    }
  }

  // Signs come in triples: character index, sign kind, argument.
  private static void drawDialogText(Graphics g, String text, short[] signs, int maxLines, int[] region, int outline) {
    // Text starts 3 px below the region top. The line counter stops the page at `maxLines`.
    int x = region[1];
    int y = region[2] + 3;
    int currentLine = 0;
    g.setColor(dialogColorBase);
    g.setFont(Fonts.normal);
    for (int i = dialogStart; i < dialogEnd; i++) {
      boolean newLine = false;
      // Scans every sign for the current character index, and only the first match is applied.
      for (int j = 0; j < signs.length / 3; j++) {
        int offset = j * 3;
        if (i != signs[offset]) {
          continue;
        }
        // Kind 0 breaks the line before this character; kind 1 does nothing here; kind 2 switches
        // to the colour and font of style `arg`; kind 3 returns to style 0.
        switch (signs[offset + 1]) {
          case 0:
            newLine = true;
            break;
          case 1:
            break;
          case 2: {
            short style = signs[offset + 2];
            g.setColor(colorOf(style));
            g.setFont(fontOf(style));
            break;
          }
          case 3:
            g.setColor(colorOf(0));
            g.setFont(fontOf(0));
            break;
          default:
            System.out.println("matchDialogSign():no match the dialog text sign = " + signs[offset + 1]);
            break;
        }
        break;
      }
      char c = text.charAt(i);
      // Wraps on a forced break or when the character would pass the region's right edge.
      if (newLine || x + g.getFont().charWidth(c) > region[1] + region[3]) {
        currentLine++;
        x = region[1];
        y += Fonts.lineHeight;
        // On reaching the line limit, the page ends at this character, which will start the next
        // page. For example, with 4 lines, if character 57 would start a fifth line, `dialogEnd`
        // becomes 57.
        if (currentLine >= maxLines) {
          dialogEnd = i;
          break;
        }
      }
      savedColor = g.getColor();
      // A negative outline colour skips the four offset copies.
      if (outline >= 0) {
        g.setColor(outline);
        g.drawChar(c, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y - 1, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(savedColor);
      g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
      x += g.getFont().charWidth(c);
      // Drawing the last character marks the text as fully shown, which the update routine tests
      // against `text.length()`.
      if (i == text.length() - 1) {
        dialogEnd = text.length();
      }
    }
  }

  public static final void createPortrait(int frame) {
    // −1 means no portrait. Side 1 places it at x = 200, any other side at x = 30, both at y =
    // 242.
    if (frame == -1) {
      return;
    }
    short anim = GameData.portraitAnim;
    int x = 30;
    if (dialogSide == 1) {
      x = 200;
    }
    // An existing portrait is kept; `releaseDialog` releases it and sets it to null so the next
    // dialog can create its own.
    if (dialogBox == null) {
      dialogBox = new Portrait(GameData.animations[anim], x, 242, frame);
    }
  }

  private static void initDialog() {
    // `dialogActorId`, `dialogTextIndex` and `dialogPortrait` must be set before entering state
    // 15.
    currentActor = Story.findActor(dialogActorId);
    currentText = Story.texts[dialogTextIndex];
    currentSigns = Story.textSigns[dialogTextIndex];
    createPortrait(dialogPortrait);
    dialogStart = 0;
    dialogEnd = currentText.length();
    dialogColorBase = 0xffffff;
    // Styles 0, 2 and 3 use a bottom panel 220×64 at y = 242. Style 1 uses a smaller 200×53 panel
    // higher up. Other styles create no panel.
    switch (dialogStyle) {
      case 0:
      case 2:
      case 3: {
        Panels.mainPanel = Panels.createPanel(10, 242, 220, 64, 6, Panels.defaultStyle, 3);
        dialogRegion = new int[]{0, 10, 242, 220, 64};
        return;
      }
      case 1: {
        Panels.mainPanel = Panels.createPanel(20, 134, 200, 53, 6, Panels.defaultStyle, 3);
        dialogRegion = new int[]{0, 20, 134, 200, 53};
        break;
      }
      default:
        break;
    }
  }

  private static void releaseDialog() {
    currentActor = null;
    currentText = null;
    currentSigns = null;
    dialogRegion = null;
    if (dialogBox != null) {
      dialogBox.release();
      dialogBox = null;
    }
  }

  public static final void updateActors() {
    // Only `preUpdate` runs, so actors animate without thinking or moving while a dialog or
    // question is open.
    for (int i = firstActive; i >= 0; i = nextIndex) {
      nextIndex = nextActor[i];
      Actor actor = actors[i];
      actor.preUpdate();
    }
  }

  private static void updateDialog() {
    updateActors();
    if (!Panels.ready) {
      return;
    }
    // Style 2 advances by itself after 19 idle frames. A real press resets the counter.
    switch (dialogStyle) {
      case 2:
        if (Keys.pressed(20608)) {
          autoAdvanceTimer = 0;
          break;
        }
        autoAdvanceTimer++;
        // 0x5080 is the same mask 20608 tested just below, so the injected press is handled in
        // this frame.
        if (autoAdvanceTimer > 18) {
          autoAdvanceTimer = 0;
          // Simulates a confirm key press
          Keys.state |= 0x5080;
        }
        break;
      default:
        break;
    }
    // A press on the last page closes the dialog and goes to state 16; otherwise the next page
    // starts where the last paint stopped.
    if (Keys.pressed(20608)) {
      if (dialogEnd == currentText.length()) {
        Panels.closePanel(Panels.mainPanel);
        setGameState(16);
      } else {
        dialogStart = dialogEnd;
        dialogEnd = currentText.length();
        dialogColorBase = savedColor;
      }
      Keys.clear();
    }
  }

  private static void paintDialog(Graphics g) {
    drawFrame(g);
    // Styles 0 and 3 draw the portrait and two lines of text once the panel is ready. Side 1
    // mirrors the portrait each frame. Style 1 draws text only, and style 2 draws nothing past the
    // frame.
    switch (dialogStyle) {
      case 0:
      case 3:
        if (dialogSide == 0) {
          if (Panels.ready) {
            paintPortrait(g, dialogBox);
            drawSegments(g, 2, -1, dialogRegion, 0x808080);
            return;
          }
          break;
        }
        if (Panels.ready) {
          if (dialogBox != null) {
            dialogBox.mirror = -1;
          }
          paintPortrait(g, dialogBox);
          drawSegments(g, 2, -1, dialogRegion, 0x808080);
          return;
        }
        break;
      case 1:
        if (Panels.ready) {
          drawSegments(g, 2, -1, dialogRegion, 0x808080);
        }
        break;
      case 2:
        return;
      default:
        break;
    }
  }

  public static final void drawSegments(Graphics g, int maxLines, int highlightLine, int[] region, int outline) {
    // Works like `drawDialogText` but on the current dialog text, indented 4 px. It also lets kind
    // 1 signs change an actor's frame.
    int x = region[1] + 4;
    int y = region[2] + 4;
    int lineNum = 0;
    // The red bar is drawn only for a line index above 0.
    if (highlightLine > 0) {
      g.setColor(0xff0000);
      g.fillRect(x, y + highlightLine * Fonts.lineHeight, region[3], Fonts.lineHeight);
    }
    g.setColor(dialogColorBase);
    g.setFont(Fonts.normal);
    for (int i = dialogStart; i < dialogEnd; i++) {
      boolean newLine = false;
      for (int j = 0; j < currentSigns.length / 3; j++) {
        int offset = j * 3;
        if (i != currentSigns[offset]) {
          continue;
        }
        switch (currentSigns[offset + 1]) {
          case 0:
            newLine = true;
            break;
          case 1:
            // Kind 1 sets the speaking actor to frame `arg - 1`. It runs on every paint that draws
            // that character.
            if (currentActor != null) {
              currentActor.setFrame(currentSigns[offset + 2] - 1);
            }
            break;
          case 2: {
            short style = currentSigns[offset + 2];
            g.setColor(colorOf(style));
            g.setFont(fontOf(style));
            break;
          }
          case 3:
            g.setColor(colorOf(0));
            g.setFont(fontOf(0));
            break;
          default:
            System.out.println("matchDialogSign():no match the dialog text sign = " + currentSigns[offset + 1]);
            break;
        }
        break;
      }
      char c = currentText.charAt(i);
      if (newLine || x + g.getFont().charWidth(c) > region[1] + region[3]) {
        lineNum++;
        x = region[1] + 4;
        y += Fonts.lineHeight;
        if (lineNum >= maxLines) {
          dialogEnd = i;
          break;
        }
      }
      savedColor = g.getColor();
      if (outline >= 0) {
        g.setColor(outline);
        g.drawChar(c, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y - 1, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(savedColor);
      g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
      x += g.getFont().charWidth(c);
      if (i == currentText.length() - 1) {
        dialogEnd = currentText.length();
      }
    }
    // The final colour is kept so the next page can start with it.
    savedColor = g.getColor();
  }

  public static final Font fontOf(int index) {
    // Column 1 of a text style picks the font size code: 0 normal, 1 medium, 2 large. Any other
    // code falls back to normal.
    switch (GameData.textStyles[index][1]) {
      case 0:
        return Fonts.normal;
      case 1:
        return Fonts.medium;
      case 2:
        return Fonts.large;
      default:
        return Fonts.normal;
    }
  }

  public static final int colorOf(int index) {
    short color = GameData.textStyles[index][0];
    // Column 0 of a text style is a colour index: 0 means white, and any other value indexes
    // `Fonts.colors`.
    switch (color) {
      case 0:
        return 0xffffff;
      default:
        return Fonts.colors[color];
    }
  }

  public static final boolean paintPortraitFrame(Graphics g, Portrait box) {
    // Advances the box before drawing its frame. Returns true once the box reports state 4, and
    // false for a null box.
    if (box == null) {
      return false;
    }
    box.update();
    box.paintFrame(g, null);
    if (box.hasState(4)) {
      return true;
    }
    return false;
  }

  public static final void paintPortrait(Graphics g, Portrait box) {
    if (box == null) {
      return;
    }
    // Draws first, then advances, the reverse of `paintPortraitFrame`.
    box.paint(g);
    box.update();
  }

  private static void releaseResult() {
    Story.active = false;
    Keys.clear();
  }

  private static void updateResult() {
    // The story runs only while the score panel is hidden.
    if (!showingScore) {
      Story.update();
    }
    if (scoreBoard != null && showingScore && Keys.anyPressed()) {
      // The first key press jumps the kill counter to its total. The second adds 10 points per
      // kill to `stats[38]` and hides the panel. For example, with 7 kills, 70 points are added.
      if (shownKills < killCount) {
        shownKills = killCount;
        return;
      }
      showingScore = false;
      player.stats[38] += killCount * 10;
      shownKills = 0;
    }
  }

  private static void paintResult(Graphics g) {
    drawFrame(g);
    if (scoreBoard != null && showingScore) {
      String text = "\u6d88\u706d\u654c\u4eba: ";
      text += shownKills;
      text += " X 10 |";
      text += "\u672c\u5173\u83b7\u5f97\u79ef\u5206 : ";
      text += shownKills * 10;
      // The kill counter climbs by one per painted frame, up to the total, so the panel counts up
      // on screen.
      shownKills++;
      if (shownKills > killCount) {
        shownKills = killCount;
      }
      Panels.drawBox(g, 0, 135, 240, 50, -1, 0);
      pageLines = Util.wrap(text, Fonts.normal, 210);
      Util.drawLines(pageLines, 10, 140, 65310, 0, 20);
    }
  }

  public final void paint(Graphics g) {
    if (!running) {
      return;
    }
    // Clip and font are reset every frame. The graphics context is published for other routines
    // that draw outside `paint`.
    g.setClip(0, 0, 240, 320);
    g.setFont(Fonts.normal);
    currentGraphics = g;
    directGraphics = DirectUtils.getDirectGraphics(g);
    // While paused, only the pause screen is drawn, and the resume key is read here directly.
    // Sound restarts except in the splash state.
    if (paused) {
      fillBackground(g, 0);
      g.setColor(0xffffff);
      StartupScreen.drawOutlinedString(g, "\u6e38\u620f\u6682\u505c", 120, 160, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
      drawSoftKeyLabels(g, null, "\u8fd4\u56de", 0, 0xffffff);
      if (Keys.pressed(Keys.SOFT_RIGHT)) {
        paused = false;
        if (gameState != 0) {
          Sound.play();
        }
      }
      return;
    }
    Panels.tick = Panels.currentTick();
    // Each state runs its update and then draws only if the update left the state unchanged, so a
    // state's draw routine is skipped once its release routine has run.
    switch (gameState) {
      case 0:
        // Once the splash reports done, its sound choice is copied and the menu opens.
        if (StartupScreen.splashDone) {
          StartupScreen.splashDone = false;
          Keys.clear();
          Sound.enabled = StartupScreen.soundOn;
          setGameState(2);
          return;
        }
        StartupScreen.processKeyInput();
        StartupScreen.drawFrame(g);
        return;
      case 2:
        updateMenu();
        if (gameState == 2) {
          drawTitle(g);
          return;
        }
        break;
      case 3:
        advanceLoad();
        if (gameState == 3) {
          drawLoading(g);
          return;
        }
        break;
      case 4:
        handlePlay();
        if (gameState == 4) {
          paintPlay(g);
          return;
        }
        break;
      case 7:
        updatePause();
        if (gameState == 7) {
          paintPause(g);
          return;
        }
        break;
      case 8:
        if (StartupScreen.splashDone) {
          StartupScreen.splashDone = false;
          Keys.clear();
          setGameState(2);
          return;
        }
        StartupScreen.handleMoreGameInput();
        StartupScreen.drawMoreGame(g);
        // Leaving the more-games screen with visibility off clears `running`, which ends the frame
        // loop and the application.
        running = StartupScreen.moreGameVisible;
        return;
      case 9:
        updateHelp();
        if (gameState == 9) {
          paintHelp(g);
          return;
        }
        break;
      case 10:
        updateAbout();
        if (gameState == 10) {
          paintAbout(g);
          return;
        }
        break;
      case 15:
        updateDialog();
        if (gameState == 15) {
          paintDialog(g);
          return;
        }
        break;
      case 16:
        updateResult();
        if (gameState == 16) {
          paintResult(g);
          return;
        }
        break;
      case 17:
        stepCamera();
        if (gameState == 17) {
          drawCameraFrame(g);
          return;
        }
        break;
      case 18:
        updateChoice();
        if (gameState == 18) {
          drawChoice(g);
          return;
        }
        break;
      case 19:
        updateCutscene();
        if (gameState == 19) {
          paintCutscene(g);
          return;
        }
        break;
      case 20:
        updateIdle();
        break;
      case 21:
        handleSoundInput();
        if (gameState == 21) {
          drawSoundPrompt(g);
          return;
        }
        break;
      case 22:
        handleSoundAskInput();
        if (gameState == 22) {
          drawSoundAsk(g);
          return;
        }
        break;
      case 23:
        updateConfirm();
        if (gameState == 23) {
          drawDeath(g);
          return;
        }
        break;
      case 25:
        updateHighScores();
        if (gameState == 25) {
          paintHighScores(g);
          return;
        }
        break;
      case 27:
        return;
      case 28:
        updateStory();
        if (gameState == 28) {
          paintStory(g);
        }
        break;
      case 29:
        return;
      default:
        break;
    }
  }

  public final void keyPressed(int code) {
    // Input is ignored while locked. The raw code goes to the splash component; the mapped bit
    // mask is OR-ed into the key state.
    if (inputLocked) {
      return;
    }
    StartupScreen.setKeyCode(code);
    pressKey(Keys.map(code));
  }

  public static final void pressKey(int key) {
    // Bits accumulate until released, so several keys can be down at once.
    Keys.state |= key;
    if (Debug.logKeys) {
      System.out.print("press -----> ");
    }
    Keys.setState(Keys.state);
  }

  public final void keyReleased(int code) {
    if (inputLocked) {
      return;
    }
    releaseKey(Keys.map(code));
  }

  public static final void releaseKey(int key) {
    // Clears only the bits of this key, leaving other held keys set.
    Keys.state &= ~key;
    if (Debug.logKeys) {
      System.out.print("release <----- ");
    }
    Keys.setState(Keys.state);
  }

  public final void run() {
    while (running) {
      // Each frame lasts at least 80 ms, about 12.5 frames per second. The remaining time is spent
      // yielding after the repaint completes.
      long frameEnd = System.currentTimeMillis() + 80L;
      Keys.update();
      repaint();
      serviceRepaints();
      while (frameEnd > System.currentTimeMillis()) {
        Thread.yield();
      }
    }
    // After the loop ends the application is destroyed.
    if (!running) {
      exitGame();
    }
  }

  public static final void exitGame() {
    CMIDlet.instance.destroyApp(true);
  }

  private static void fillBackground(Graphics g, int bgColor) {
    g.setColor(bgColor);
    // The clip is reset too, so the whole screen is cleared whatever clip was set before.
    g.setClip(0, 0, 240, 320);
    g.fillRect(0, 0, 240, 320);
  }

  // Runs one loading step; the step counter doubles as the progress value.
  private static int advanceStep() {
    // Work happens on the calls that find the counter at 1, 15, 25, 59 and 80: release old level,
    // load map, list needed animations, load them, load story and level data. The list must be
    // built before the load step uses it.
    if (loadProgressTarget == 1) {
      releaseLevel(false);
      // Keeps shared animations; only the previous level's list is unloaded, and only when a
      // previous level exists.
      if (previousLevel != -1) {
        oldAnimations = Loader.requiredAnimations(previousLevel);
        Loader.unload(oldAnimations, GameData.animations, GameData.sprites);
      }
    } else if (loadProgressTarget == 15) {
      MapData mapData = MapData.getInstance();
      mapData.load(level, "/bin/map.bin");
      map = new GameMap(mapData);
    } else if (loadProgressTarget == 25) {
      levelAnimations = Loader.requiredAnimations(level);
    } else if (loadProgressTarget == 59) {
      Loader.load("/bin/animation.bin", levelAnimations, GameData.animations, GameData.sprites);
      Loader.prepare(GameData.sprites);
    } else if (loadProgressTarget == 80) {
      Story.loadLevel(level);
      dataStore.loadLevel(level);
      GameMap.loadLevel(level);
    }
    // The counter rises on every call, including calls with no work, so 100 calls complete a load.
    loadProgressTarget++;
    return loadProgressTarget;
  }

  public static final void releaseLevel(boolean releaseAll) {
    // Drops all per-level tables and script state and clears the sprite list and kill count.
    // `releaseAll` is passed on to the map data and the animations.
    GameData.actorData = null;
    GameData.actorOffsets = null;
    actorSlots = null;
    cellMasks = null;
    if (map != null) {
      map.data.release(releaseAll);
    }
    // With `releaseAll` false nothing is freed here, so a level change unloads animations only
    // through `Loader.unload` in the first loading step.
    releaseAnimations(releaseAll);
    GameData.scriptLengths = null;
    GameData.scriptActorCounts = null;
    GameData.scriptActors = null;
    GameData.scriptData = null;
    currentScript = -1;
    scriptPos = -1;
    scriptActor = -1;
    Story.scripts = null;
    Story.triggers = null;
    Story.texts = null;
    SpriteList.clearAll();
    SpriteList.items = null;
    killCount = 0;
    showingScore = false;
    System.gc();
  }

  public static final void releaseAnimations(boolean releaseAll) {
    // Frees every loaded animation and sprite and drops the map tiles; with `releaseAll` false it
    // does nothing.
    if (releaseAll) {
      for (int i = 0; i < GameData.animationCount; i++) {
        if (GameData.animations[i] != null) {
          GameData.animations[i].release();
          GameData.animations[i] = null;
          System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
        }
      }
      for (int i = 0; i < GameData.sprites.length; i++) {
        if (GameData.sprites[i] != null) {
          GameData.sprites[i].release();
          GameData.sprites[i] = null;
        }
      }
      MapData.tiles = null;
    }
  }

  public static final short actorTypeOf(int index) {
    // A negative index yields −1; otherwise the type is field 0 of the actor's record in
    // `actorData`.
    if (index < 0) {
      return -1;
    }
    return GameData.actorData[0 + GameData.actorOffsets[index]];
  }

  public static final void setPendingClass(int index) {
    // Maps the actor's type to its class, for the next activation of a negative-index actor.
    pendingClassId = GameData.classIds[actorTypeOf(index)];
  }

  public static final Actor activateActor(int index, boolean force) {
    // Both checks are debug assertions: a free shell must exist, and a level actor must not
    // already be active.
    Debug.check(firstFree >= 0, "No available actor shells!");
    Debug.check(index < 0 || actorSlots[index] < 0, "actor #" + index + " has been already activated.");
    short slot = (short) firstFree;
    // The slot is taken from the free list head before the shell is built in it.
    createActorShell(index, slot, force);
    if (slot < 0) {
      return null;
    }
    // If `setup` fails, the slot stays on the free list and `actorSlots` is left unchanged, so a
    // later frame can try again.
    if (actors[slot].setup(slot, index, force)) {
      if (index >= 0) {
        actorSlots[index] = slot;
      }
      // Take the shell off the free list
      firstFree = nextActor[slot];
      if (firstFree >= 0) {
        prevActor[firstFree] = -1;
      }
      // Put it at the head of the active list
      nextActor[slot] = firstActive;
      if (firstActive >= 0) {
        prevActor[firstActive] = slot;
      }
      firstActive = slot;
      Debug.onActorActivated();
      return actors[slot];
    }
    return null;
  }

  public static final void createActorShell(int index, int slot, boolean force) {
    // A negative index is built only when forced, using `pendingClassId`. A level actor flagged
    // `REMOVED` is skipped unless forced.
    if (index < 0 && !force) {
      return;
    }
    int classId;
    if (index >= 0) {
      short flags = GameData.actorData[2 + GameData.actorOffsets[index]];
      if ((flags & Actor.REMOVED) != 0 && !force) {
        return;
      }
      short type = GameData.actorData[0 + GameData.actorOffsets[index]];
      classId = GameData.classIds[type];
    } else {
      classId = pendingClassId;
    }
    if (classId < 0) {
      Debug.log("ClassID \u4e0d\u5b58\u5728 ");
      return;
    }
    // The class picks the shell subclass: 2 `Npc`, 3 `ScoreKeeper`, a set of enemy classes
    // `Enemy`, and a set of gate classes `Gate`.
    switch (classId) {
      case 2:
        actors[slot] = new Npc();
        break;
      case 3:
        actors[slot] = new ScoreKeeper();
        break;
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 68:
        actors[slot] = new Enemy();
        break;
      case 27:
      case 28:
      case 52:
      case 53:
      case 54:
      case 55:
      case 201:
      case 301:
        actors[slot] = new Gate();
        break;
      default:
        // Any other class gets a plain `Actor`, except that the player object is kept in its slot.
        if (actors[slot] != player) {
          actors[slot] = new Actor();
        }
        break;
    }
    // Every new shell starts in mode −1, and a pending class is consumed by the build.
    actors[slot].mode = -1;
    if (pendingClassId >= 0) {
      pendingClassId = -1;
    }
  }

  public static final Actor deactivateActor(int slot) {
    // The debug check asserts that a level actor is currently mapped to a slot.
    int index = actors[slot].id;
    Debug.check(index < 0 || actorSlots[index] >= 0, "actor " + index + " has not been activated yet.");
    // Only when `deactivate()` agrees is the slot moved from the active list to the free list
    // head. Otherwise the actor stays active and null is returned.
    if (actors[slot].deactivate()) {
      if (index >= 0) {
        actorSlots[index] = -1;
      }
      // Unlink from the active list
      if (prevActor[slot] >= 0) {
        nextActor[prevActor[slot]] = nextActor[slot];
      } else {
        firstActive = nextActor[slot];
      }
      if (nextActor[slot] >= 0) {
        prevActor[nextActor[slot]] = prevActor[slot];
      }
      // Put it at the head of the free list
      prevActor[slot] = -1;
      nextActor[slot] = firstFree;
      if (firstFree >= 0) {
        prevActor[firstFree] = slot;
      }
      firstFree = slot;
      Debug.activeActors--;
      if (Debug.enabled) {
        Debug.log(" -- _active_actors_count " + Debug.activeActors);
      }
      return actors[slot];
    }
    return null;
  }

  public static final Actor getActor(int index) {
    // Activates the actor on demand, forced even if marked removed. Callers therefore always get a
    // live actor for any valid index.
    if (actorSlots[index] < 0) {
      Actor actor = activateActor(index, true);
      actor.activate();
    }
    return actors[actorSlots[index]];
  }

  public static final void paintWorld(Graphics g) {
    // While panels cover the screen, only actors and the status bar are drawn, not the map or
    // sprites.
    if (Panels.isCovering()) {
      paintActors(g);
      drawStatus(g);
      return;
    }
    map.paint(g, Camera.x, Camera.y);
    // On levels 3 and 4 the score board is drawn under the actors; on other levels it is drawn
    // above them.
    if ((level == 3 || level == 4) && targetId != -1) {
      scoreBoard.paint(g);
    }
    paintActors(g);
    if (level != 3 && level != 4 && targetId != -1) {
      scoreBoard.paint(g);
    }
    // Sprites and HUD are hidden while the score panel is shown.
    if (!showingScore) {
      spriteList.paint(g);
      spriteList.paintOverlay(g);
      Panels.paintHud(g);
    }
    drawStatus(g);
  }

  // Builds a depth-sorted list of visible actors, then paints it.
  public static final void paintActors(Graphics g) {
    // Insertion-sorts visible actors into `drawNext` by depth; negative depths are not drawn. For
    // example, depths a5, b2, c5 in active order give b, c, a, so equal depths keep the
    // later-listed actor first.
    int head = -1;
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      int depth = actors[i].depth;
      if (depth >= 0 && actors[i].hasFlags(-2147483640)) {
        int cur = head;
        int prev = -1;
        // Stops at the first entry whose depth is not smaller, so a new actor is placed before
        // existing ones of equal depth.
        for (; cur >= 0 && actors[cur].depth < depth; cur = drawNext[cur]) {
          prev = cur;
        }
        if (prev < 0) {
          head = i;
        } else {
          drawNext[prev] = i;
        }
        drawNext[i] = cur;
      }
    }
    nextIndex = head;
    while (nextIndex >= 0) {
      short classId = GameData.classIds[actors[nextIndex].typeIndex];
      // Classes 52 and 201 are never painted; `updateActorsInView` also leaves them out.
      if (classId != 52 && classId != 201) {
        actors[nextIndex].paint(g);
      }
      nextIndex = drawNext[nextIndex];
    }
  }

  public static final void updateWorld() {
    updateActorsInView();
    SpriteList.update();
    // A running script drives the camera. Otherwise the camera moves with `update(false)` during
    // the state-17 glide and `update(true)` in other states.
    if (currentScript >= 0) {
      stepScript();
    } else if (gameState == 17) {
      Camera.update(false);
    } else {
      Camera.update(true);
    }
    map.update(Camera.x, Camera.y, mapDirty);
    mapDirty = false;
  }

  private static void resetActors() {
    // Every shell is replaced with a plain `Actor` after its sprite is released. The player is
    // created once, then placed in slot 0 with its sprite cleared.
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] != null && actors[i].sprite != null) {
        actors[i].sprite.release();
        actors[i].sprite = null;
      }
      actors[i] = new Actor();
    }
    if (player == null) {
      player = new Player();
    }
    player.sprite = null;
    actors[0] = player;
  }

  private static void initActors() {
    if (Debug.enabled) {
      Debug.activeActors = 0;
    }
    // Links slots 0..119 into one free list in order and leaves the active list empty; every shell
    // starts in mode −1.
    for (int i = 0; i < 120; i++) {
      nextActor[i] = i + 1;
      prevActor[i] = i - 1;
      actors[i].mode = -1;
    }
    prevActor[0] = -1;
    nextActor[119] = -1;
    firstActive = -1;
    firstFree = 0;
  }

  // Activates actors that come into view, deactivates the rest, then updates the active ones.
  private static void updateActorsInView() {
    long viewMask = cellMask(Camera.viewRect);
    // Walks level actors from the last index to the first.
    for (int i = GameData.actorCount - 1; i >= 0; i--) {
      short flags = GameData.actorData[2 + GameData.actorOffsets[i]];
      boolean alwaysActive = (flags & Actor.ALWAYS_ACTIVE) == Actor.ALWAYS_ACTIVE;
      boolean inCells = (cellMasks[i] & viewMask) != 0L;
      boolean visible = Util.overlaps(Camera.viewRect, actorRect(i, Actor.tmpRect));
      // `ALWAYS_ACTIVE` actors stay active. Others need both the cell-mask test and an exact
      // rectangle overlap with the view.
      boolean active = alwaysActive || (inCells && visible);
      short slot = actorSlots[i];
      short type = GameData.actorData[0 + GameData.actorOffsets[i]];
      short classId = GameData.classIds[type];
      // Classes 52 and 201 are neither activated nor deactivated here; `setupScoreTarget` and
      // `getActor` bring them into the pool.
      if (classId != 52 && classId != 201) {
        if (active) {
          Actor actor;
          if (slot < 0 && (actor = activateActor(i, false)) != null) {
            try {
              actor.activate();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          Actor actor;
          if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
            actor.onDeactivated();
          }
          // An actor leaving the view with both 0x40 and 0x02 set has the 0x02 bit cleared in its
          // stored record.
          if ((flags & 0x42) == 0x42) {
            Actor.setProperty(i, (short) 2, flags & ~2);
          }
        }
      }
    }
    // The actor loop tries, in this order, a script step, a scripted action, a scripted move, and
    // otherwise a normal think and move.
    boolean scripted = scriptPos >= 0 && currentScript >= 0;
    int i = firstActive;
    // The next slot is read before each update, because deactivation during the update would
    // relink this slot.
    while (i >= 0) {
      nextIndex = nextActor[i];
      Actor actor = actors[i];
      if (GameData.classIds[actor.typeIndex] != 52 && GameData.classIds[actor.typeIndex] != 201) {
        // Script actors only take their script step while a script is running.
        if (scripted && actor.scriptIndex >= 0) {
          actor.preUpdate();
          actor.stepScript();
        } else if (Story.scriptedActions > 0 && actor.scriptedAction && gameState != 19) {
          actor.preUpdate();
          actor.runScriptedAction();
          if (!Story.runActions() && Story.focusActor != null && Story.focusActor.finished) {
            setGameState(16);
            return;
          }
        } else if (Story.scriptedMoves > 0 && actor.scriptedMove && gameState != 19) {
          actor.runScriptedMove();
          if (!Story.runMoves() && Story.focusActor != null && Story.focusActor.finished) {
            setGameState(16);
            return;
          }
        } else {
          actor.preUpdate();
          if (gameState == 17) {
            if (actor != player) {
              actor.think();
              actor.move();
            }
          } else {
            // While a scripted move or action is pending, reaching the player ends the frame's
            // update, skipping later actors and the score board.
            if ((Story.scriptedMoves > 0 || Story.scriptedActions > 0) && actor == player) {
              return;
            }
            actor.think();
            actor.move();
            if (gameState == 16) {
              return;
            }
            // A set camera target recentres the camera after each actor moves. Without one, only
            // the player's move recentres it.
            if (Camera.target != null) {
              Camera.target.followCamera();
            } else if (player == actor) {
              player.followCamera();
            }
          }
        }
      }
      i = nextIndex;
    }
    // The score board is updated only while a target is bound.
    if (targetId != -1) {
      scoreBoard.update();
    }
  }

  // One bit per map cell covered by the rectangle.
  public static final long cellMask(short[] rect) {
    // Cells are 256 px squares. The rectangle is [left, top, right, bottom] in pixels, clamped to
    // the map, and bit row × columns + col is set for each covered cell.
    long result = 0L;
    int maxCol = map.data.width - 1 >> 8;
    int maxRow = map.data.height - 1 >> 8;
    int right = rect[2] >> 8;
    if (right > maxCol) {
      right = maxCol;
    }
    int bottom = rect[3] >> 8;
    if (bottom > maxRow) {
      bottom = maxRow;
    }
    int top = rect[1] >> 8;
    if (top < 0) {
      top = 0;
    }
    int left = rect[0] >> 8;
    if (left < 0) {
      left = 0;
    }
    // For example, a 1024×512 map has 4 columns and 2 rows. Rectangle (300, 10, 600, 300) covers
    // columns 1–2 of rows 0–1, giving bits 1, 2, 5 and 6.
    int columns = maxCol + 1;
    // A `long` holds 64 cells; Java uses only the low 6 bits of a `long` shift count, so larger
    // maps reuse bit positions.
    long rowBase = 1L << top * columns;
    for (; top <= bottom; top++) {
      for (int col = left; col <= right; col++) {
        result |= rowBase << col;
      }
      rowBase <<= columns;
    }
    return result;
  }

  public static final short[] actorRect(int index, short[] rect) {
    // The rectangle is four shorts at offset 10 of the actor's record. The caller's array is
    // filled and returned, and callers pass the shared `Actor.tmpRect`.
    System.arraycopy(GameData.actorData, GameData.actorOffsets[index] + 10, rect, 0, 4);
    return rect;
  }

  public static final int scriptOf(int actorIndex) {
    // Returns the first script that lists the actor, or −1 if none does.
    for (int i = 0; i < GameData.scriptCount; i++) {
      for (int j = 0; j < GameData.scriptActorCounts[i]; j++) {
        if (GameData.scriptActors[i][j] == actorIndex) {
          return i;
        }
      }
    }
    return -1;
  }

  public static final void startScript() {
    // Clears script roles on all active actors, then activates each actor of the current script,
    // numbering them in list order and running their first step.
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      actors[i].scriptIndex = -1;
    }
    scriptPos = 0;
    scriptTick = 0;
    for (int i = 0; i < GameData.scriptActorCounts[currentScript]; i++) {
      short actorIndex = GameData.scriptActors[currentScript][i];
      Actor actor = getActor(actorIndex);
      actor.scriptIndex = i;
      actor.scriptStep = 0;
      actor.stepScript();
    }
    // `scriptFocus` must already be set; focus property values 0 and 1 switch the panels to mode
    // 0.
    if (scriptFocus.getProperty(16399) == 0 || scriptFocus.getProperty(16399) == 1) {
      Panels.setMode(0);
    }
  }

  public static final void endScript() {
    // Resets all three script counters to −1. The hold on the script actor is released only if it
    // is still active.
    currentScript = -1;
    scriptPos = -1;
    scriptTick = -1;
    short slot;
    // The player, if it took part in the script, has its script cleared, its first animation set
    // and its flags masked.
    if ((slot = actorSlots[scriptActor]) >= 0) {
      actors[slot].setHold(false);
    }
    scriptActor = -1;
    scriptFocus = null;
    Panels.setMode(3);
    if (player.scriptIndex >= 0) {
      player.clearScript();
      player.setAnimation(0, -1, true);
      player.flags &= 0x300000ff;
      player.setStateFlags(1077936128);
    }
  }

  public static final void skipScript() {
    // Runs world updates without painting until the script ends, so a skip completes the whole
    // script within one frame.
    while (currentScript >= 0 && scriptPos >= 0) {
      updateWorld();
    }
  }

  public static final void checkSkip(boolean scripted) {
    // A skip needs focus property 0, a script running at the frame start, and the left soft key.
    if (scriptFocus != null && scriptFocus.getProperty(16399) == 0 && scripted && Keys.pressed(Keys.SOFT_LEFT)) {
      skipScript();
    }
  }

  public static final void stepScript() {
    // With no position yet the script is started instead of stepped, so the first step happens in
    // the following frame.
    if (scriptPos < 0) {
      startScript();
      return;
    }
    // In slow motion the position moves every third tick. For example, ticks 1 and 2 do nothing
    // and tick 3 advances one step.
    if (Panels.slowMotion) {
      scriptTick++;
      if (scriptTick % 3 == 0) {
        scriptPos++;
      }
    } else {
      scriptTick += 3;
      scriptPos++;
    }
    // At the end the script is closed; a cutscene in state 19 then returns to the state it came
    // from.
    if (scriptPos >= GameData.scriptLengths[currentScript]) {
      endScript();
      if (gameState == 19) {
        setGameState(prevState);
        return;
      }
    } else if (scriptFocus.getProperty(16399) != 2 && scriptFocus.getProperty(16399) != 1) {
      // For focus property values other than 1 and 2, the camera aims at the focus actor's pixel
      // position. On the focus's first script step it moves with `update(true)`, afterwards with
      // `update(false)`.
      Camera.targetX = scriptFocus.posX >> 8;
      Camera.targetY = scriptFocus.posY >> 8;
      if (scriptFocus.scriptStep == 0) {
        Camera.update(true);
        return;
      }
      Camera.update(false);
    } else {
      // For values 1 and 2 the camera moves with `update(true)`; with value 1 the player also
      // follows the camera.
      Camera.update(true);
      if (scriptFocus.getProperty(16399) == 1) {
        player.followCamera();
        return;
      }
    }
  }

  public static final void enterDoor(int newLevel, int x, int y, int door, boolean showResult) {
    // Records where to appear, writes the live state of the current level's actors back, saves it
    // under the old level, then loads the new level as a door entry.
    entryX = x;
    entryY = y;
    entryDoor = door;
    entryShowsResult = showResult;
    // Must run before the save so the records hold current positions and flags.
    storeActorStates();
    saveLevelState(level);
    startMode = 2;
    changeLevel(newLevel);
  }

  private static void changeLevel(int newLevel) {
    // The old level is kept so loading can unload its animations.
    previousLevel = level;
    level = newLevel;
    setGameState(3);
  }

  private static final void storeActorStates() {
    // For each active actor with the given flag mask, it copies flags, position in pixels,
    // direction and action into property ids 2, 8, 9, 7 and 3 of its level record.
    for (int i = firstActive; i >= 0; i = nextActor[i]) {
      Actor actor;
      if ((actor = actors[i]) != null && actor.hasFlags(-2147483628)) {
        Actor.setProperty(actor.id, (short) 2, actor.flags);
        Actor.setProperty(actor.id, (short) 8, actor.posX >> 8);
        Actor.setProperty(actor.id, (short) 9, actor.posY >> 8);
        Actor.setProperty(actor.id, (short) 7, actor.direction);
        Actor.setProperty(actor.id, (short) 3, actor.action);
      }
    }
  }

  private static final void saveLevelState(int levelIndex) {
    // Each actor's save fields are two lists, property ids and stat indices, whose values are
    // stored in that order in one `short` array.
    int i = firstActive;
    while (i >= 0) {
      Actor actor;
      byte[][] fields;
      if ((actor = actors[i]) != null && actor.hasFlags(-2147483628) && (fields = actor.getSaveFields()) != null) {
        // Any shape other than two lists is reported and the actor is skipped.
        if (fields.length != 2) {
          System.out.println("ERROR: " + actor
              + ", \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
          i = nextActor[i];
          continue;
        }
        int propertyCount = fields[0] == null ? 0 : fields[0].length;
        int statCount = fields[1] == null ? 0 : fields[1].length;
        // For example, two properties and three stats give a 5-element array: properties first,
        // then stats.
        short[] values = new short[propertyCount + statCount];
        int pos = 0;
        if (fields[0] != null) {
          for (int j = 0; j < propertyCount; j++) {
            values[pos++] = actor.getProperty(fields[0][j]);
          }
        }
        if (fields[1] != null) {
          for (int j = 0; j < statCount; j++) {
            values[pos++] = actor.stats[fields[1][j]];
          }
        }
        putState(0, levelIndex, actor.id, values);
      }
      i = nextActor[i];
    }
  }

  // Packs type (2 bits), level (6 bits) and id (24 bits) into one key.
  public static final int makeKey(int type, int levelIndex, int id) {
    // For example, type 1, level 2, id 5 packs to (1 << 30) | (2 << 24) | 5 = 1107296261. Levels
    // above 63 and ids above 24 bits lose their high bits.
    return (type & 3) << 30 | (levelIndex & 0x3f) << 24 | id & 0xffffff;
  }

  public static final void putState(int type, int levelIndex, int id, short[] values) {
    // The same type, level and id overwrite the earlier entry.
    savedStates.put(String.valueOf(makeKey(type, levelIndex, id)), values);
  }

  private static final void restoreLevelState(int levelIndex) {
    // Every saved entry is scanned, and only entries of the given level are applied.
    Enumeration keys = savedStates.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      int packed = Integer.parseInt(key);
      if (levelIndex == (packed >> 24 & 0x3f)) {
        int type = packed >> 30 & 3;
        int id = packed & 0xffffff;
        short[] values = (short[]) savedStates.get(key);
        switch (type) {
          case 0: {
            // Actor entries apply only to actors that are active at this point.
            if (actorSlots[id] < 0) {
              continue;
            }
            Actor actor;
            byte[][] fields;
            if ((actor = actors[actorSlots[id]]) != null && actor.hasFlags(-2147483628) && (fields = actor.getSaveFields()) != null) {
              // Reads values in the order `saveLevelState` wrote them. Property ids 2, 8, 9, 7 and
              // 3 also update the live flags, position (pixels shifted back by 8), direction and
              // action.
              int pos = 0;
              if (fields[0] != null) {
                int length = fields[0].length;
                for (int j = 0; j < length; j++) {
                  short value = values[pos++];
                  Actor.setProperty(actor.id, fields[0][j], value);
                  if (fields[0][j] == 2) {
                    actor.flags = value;
                  } else if (fields[0][j] == 8) {
                    actor.posX = value << 8;
                  } else if (fields[0][j] == 9) {
                    actor.posY = value << 8;
                  } else if (fields[0][j] == 7) {
                    actor.direction = value;
                    actor.setDirection(actor.direction);
                  } else if (fields[0][j] == 3) {
                    actor.action = value;
                    actor.setAction(actor.action);
                  }
                }
              }
              // Stats are not restored for actors matching this flag mask, or when there is no
              // stat list.
              if (actor.hasFlags(-2147483520) || fields[1] == null) {
                continue;
              }
              int length = fields[1].length;
              for (int j = 0; j < length; j++) {
                actor.stats[fields[1][j]] = values[pos++];
              }
            }
            continue;
          }
          case 1: {
            // Map entries split the id into two 12-bit halves, and `values[0]` and `values[1]`
            // give the rest of the cell change. For example, id 0x003005 gives 3 and 5.
            map.data.setCell(values[0], id >> 12 & 0xfff, id & 0xfff, values[1]);
            continue;
          }
          default:
            continue;
        }
      }
    }
  }

  public static final void loadHudImages() {
    // Loads only images not yet present, so repeated calls cost nothing. Slots 1, 2, 4 and 5 of
    // `hudImages` are left null here.
    if (hudImages == null) {
      hudImages = new Image[8];
    }
    if (hudImages[0] == null) {
      hudImages[0] = Util.loadImage("face");
    }
    if (hudImages[3] == null) {
      hudImages[3] = Util.loadImage("suzi");
    }
    if (hudImages[6] == null) {
      hudImages[6] = Util.loadImage("shoulei");
    }
    if (hudImages[7] == null) {
      hudImages[7] = Util.loadImage("fengshu");
    }
    if (borderImages == null) {
      borderImages = new Image[4];
    }
    if (borderImages[0] == null) {
      borderImages[0] = Util.loadImage("border");
      int width = borderImages[0].getWidth();
      int height = borderImages[0].getHeight();
      // The extra border copies use MIDP transforms 1, 2 and 3: mirror rotated 180, mirror, and
      // rotate 180. The edge images add a rotate-180 copy.
      borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
      borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
      borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
    }
    if (leftEdgeImages == null) {
      leftEdgeImages = new Image[2];
    }
    if (leftEdgeImages[0] == null) {
      leftEdgeImages[0] = Util.loadImage("L_edge");
      int width = leftEdgeImages[0].getWidth();
      int height = leftEdgeImages[0].getHeight();
      leftEdgeImages[1] = Image.createImage(leftEdgeImages[0], 0, 0, width, height, 3);
    }
    if (topEdgeImages == null) {
      topEdgeImages = new Image[2];
    }
    if (topEdgeImages[0] == null) {
      topEdgeImages[0] = Util.loadImage("T_edge");
      int width = topEdgeImages[0].getWidth();
      int height = topEdgeImages[0].getHeight();
      topEdgeImages[1] = Image.createImage(topEdgeImages[0], 0, 0, width, height, 3);
    }
    if (arrowImage == null) {
      arrowImage = Util.loadImage("arrow");
    }
    if (numberImages == null) {
      numberImages = new Image[2];
    }
    if (numberImages[0] == null) {
      numberImages[0] = Util.loadImage("num1");
    }
    if (numberImages[1] == null) {
      numberImages[1] = Util.loadImage("num2");
    }
  }

  public static final void drawStatus(Graphics g) {
    // Bars scale with current over maximum. For example, `stats[1]` = 30 of `stats[2]` = 60 fills
    // 48 × 30 / 60 = 24 px. Property 16402 equal to 1 draws two bars.
    if (hudImages[0] != null) {
      g.drawImage(hudImages[0], 0, 0, 0);
      if (player.getProperty(16402) == 1) {
        g.setColor(16466191);
        g.fillRect(41, 3, 48 * player.extraStats[3] / player.stats[2], 6);
        g.setColor(58879);
        g.fillRect(56, 16, 28 * player.stats[1] / player.stats[2], 6);
      } else {
        g.setColor(16466191);
        if (player.stats[1] > 0) {
          g.fillRect(41, 3, 48 * player.stats[1] / player.stats[2], 6);
        }
      }
    } else {
      g.setColor(0);
      g.drawRect(4, 4, 161, 7);
      g.setColor(16466191);
      if (player.stats[1] > 0) {
        g.fillRect(5, 5, 160 * player.stats[1] / player.stats[2], 6);
      }
    }
    // The digit strip holds ten equal-width digits, so one digit is a tenth of its width.
    int digitWidth = hudImages[3].getWidth() / 10;
    int digitHeight = hudImages[3].getHeight();
    // Half the number's pixel width; doubled, it gives the full width. For example, 12 with 8 px
    // digits gives 8, the number spans 16 px, and the icon's right edge is at 240 − 16 − 5 = 219.
    int grenadeWidth = String.valueOf(player.stats[37]).length() * digitWidth >> 1;
    g.drawImage(hudImages[6], 240 - (grenadeWidth << 1) - 5, 0, Graphics.TOP | Graphics.RIGHT);
    Util.drawNumber(g, hudImages[3], String.valueOf(player.stats[37]),
        new int[]{0, 240 - (grenadeWidth << 1), hudImages[6].getHeight() / 2, grenadeWidth << 1, digitHeight});
    g.drawImage(hudImages[7], 0, 315, Graphics.BOTTOM | Graphics.LEFT);
    int scoreWidth = String.valueOf(player.stats[38]).length() * digitWidth >> 1;
    Util.drawNumber(g, hudImages[3], String.valueOf(player.stats[38]),
        new int[]{0, hudImages[7].getWidth() + 2, 307, scoreWidth << 1, digitHeight});
    StartupScreen.drawOutlinedString(g, "\u7cfb\u7edf", 239, 319, Graphics.BOTTOM | Graphics.RIGHT, 59647, 0);
  }

  public static final void clearProgress() {
    // Zeroes all story flags and counters and forgets every saved level state before a new game.
    for (int i = 0; i < Story.flags.length; i++) {
      Story.flags[i] = 0;
    }
    for (int i = 0; i < Story.counters.length; i++) {
      Story.counters[i] = 0;
    }
    savedStates.clear();
  }

  private static void updateIdle() {
    // State 20 shows nothing of its own; the right soft key returns to play.
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      setGameState(4);
    }
  }

  public final void hideNotify() {
    // Outside the splash and return states, being hidden pauses the game and stops sound. `paint`
    // then shows the pause screen until the right soft key is pressed.
    Keys.clear();
    if (gameState != 0 && gameState != 26) {
      paused = true;
      Sound.stop();
      if (gameState == 4) {
        player.setAnimation(0, -1, true);
      }
    }
  }

  public final void showNotify() {
    // Keys are cleared so presses made while hidden are not replayed; in play the player is reset
    // to its first animation.
    Keys.clear();
    if (gameState == 4) {
      player.setAnimation(0, -1, true);
    }
  }

  // Splits the story text at '|' into lines.
  private static void initStory() {
    // The story starts just below the screen at y = 320.
    storyLineCount = 0;
    storyY = 320;
    int start = 0;
    for (int i = 1; i < storyText.length(); i++) {
      if (storyText.charAt(i) == '|') {
        storyLines[storyLineCount] = storyText.substring(start, i);
        // `start` moves past the bar, and the loop skips the character right after it before
        // checking for the next bar.
        i = (start = i + 1) + 1;
        storyLineCount++;
      }
    }
  }

  private static void paintStory(Graphics g) {
    fillBackground(g, 0);
    g.setColor(0xffffff);
    // Rows are the line height plus 5 px apart, drawn from the scrolling top position.
    for (int i = 0; i < storyLineCount; i++) {
      g.drawString(storyLines[i], 120, storyY + i * (Fonts.lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
    }
  }

  private static void updateStory() {
    // Scrolls 2 px per frame, or 8 px while the key mask is held.
    if (Keys.held(20608)) {
      storyY -= 8;
    } else {
      storyY -= 2;
    }
    // Ends once the text has moved 16 px per line above the top. For example, 10 lines end below y
    // = −160.
    if (storyY < -16 * storyLineCount) {
      setGameState(2);
    }
  }

  private static void releaseCredits() {
    // State 27 has no init; leaving it drops the title image and the page lines.
    titleImage = null;
    clearPage();
  }

  public static final void initHighScores() {
    // Loads the config record, which is expected to fill the score table.
    SaveStore.load("EVIL_HUNTER2_CONFIG", 1);
  }

  public static final void releaseHighScores() {
    pageLines = null;
    pageScroll = 0;
  }

  public static final void updateHighScores() {
    if (Keys.pressed(Keys.SOFT_RIGHT)) {
      Keys.clear();
      setGameState(2);
    }
  }

  public static final void paintHighScores(Graphics g) {
    fillBackground(g, 0);
    clearWithLabels(g, null, "\u8fd4\u56de");
    int top = 160 - 3 * (Fonts.lineHeight + 3);
    StartupScreen.drawOutlinedString(g, "\u59d3\u540d\uff1a\u9ad8\u5206", 120, top - (Fonts.lineHeight + 3), Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
    for (int i = 0; i < 6; i++) {
      // Empty names show a placeholder; the constructor guarantees no name is null.
      if (highScoreNames[i].equals("")) {
        StartupScreen.drawOutlinedString(g, "< \u7a7a >", 120, top + i * (Fonts.lineHeight + 3), Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
      } else {
        StartupScreen.drawOutlinedString(g, highScoreNames[i] + " \uff1a " + highScores[i], 120, top + i * (Fonts.lineHeight + 3),
            Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
      }
    }
  }

  public static final void initReturn() {
    // Jumps straight to the menu, so state 26 never stays current after this call.
    setGameState(2);
  }

  public static final void releaseReturn() {
    pageLines = null;
    pageScroll = 0;
    Panels.closeAll();
  }

  public static final void clearPage() {
    pageLines = null;
  }

  public static final boolean hasFeature(byte flag) {
    // True when any bit of `flag` is set in `GameData.features`.
    if ((GameData.features & flag) != 0) {
      return true;
    }
    return false;
  }

  public static final void setupScoreTarget() {
    // Binds the score board to an already known target, or to the first class-200 actor found
    // scanning from the last index. It then links every gate actor whose owner is the score board.
    boolean found = false;
    if (targetId != -1) {
      found = true;
      scoreBoard.bind(targetId);
      scoreBoard.linkedIndex = -1;
      scoreBoard.targetValue = scoreBoard.getProperty(5);
      scoreBoard.prepare();
    }
    for (int i = GameData.actorCount - 1; i >= 0; i--) {
      short type = GameData.actorData[0 + GameData.actorOffsets[i]];
      short classId;
      // When the target is found mid-scan, the scan restarts from the last index so gates already
      // passed are checked again.
      if ((classId = GameData.classIds[type]) == 200 && !found) {
        targetId = GameData.actorData[15 + GameData.actorOffsets[i]];
        scoreBoard.bind(targetId);
        scoreBoard.linkedIndex = -1;
        scoreBoard.targetValue = scoreBoard.getProperty(5);
        scoreBoard.prepare();
        // Restart the scan now that the target is known
        i = GameData.actorCount;
        found = true;
      } else if ((classId == 52 || classId == 201 || classId == 301) && found) {
        // For an inactive gate, `getActor` activates it into the free list head, so the slot read
        // from `firstFree` beforehand is the slot it takes.
        int slot = firstFree;
        Gate gate;
        if (actorSlots[i] >= 0) {
          slot = actorSlots[i];
          gate = (Gate) actors[slot];
        } else {
          gate = (Gate) getActor(i);
        }
        // Only gates owned by the bound score board are linked.
        if (gate.ownerId == scoreBoard.id) {
          scoreBoard.addLinked(slot);
        }
      }
    }
  }

  private void readHelpAndAbout() {
    // The resource holds an int count followed by that many UTF strings for help, then the same
    // layout for about. Any exception leaves the arrays as far as they were filled.
    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/bin/help_about.bin"));
    try {
      int helpCount = dis.readInt();
      System.out.println("HELP len =" + helpCount);
      helpStrings = new String[helpCount];
      for (int i = 0; i < helpCount; i++) {
        helpStrings[i] = dis.readUTF();
        System.out.println("number=" + helpStrings[i]);
      }
      int aboutCount = dis.readInt();
      aboutStrings = new String[aboutCount];
      System.out.println("ABOUT len =" + aboutCount);
      for (int i = 0; i < aboutCount; i++) {
        aboutStrings[i] = dis.readUTF();
        System.out.println("About[" + i + "]=" + aboutStrings[i]);
      }
      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final boolean isEmulator() {
    // Reports true if either class named by the byte arrays can be loaded, or if total memory
    // equals the fixed value checked below.
    boolean isEmulator = false;
    try {
      if (Class.forName(new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112,
          108, 101, 116})) != null) {
        isEmulator = true;
      }
    } catch (ClassNotFoundException e) {
    }
    try {
      if (!isEmulator && Class.forName(new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117,
          108, 97, 116, 111, 114})) != null) {
        isEmulator = true;
      }
    } catch (ClassNotFoundException e) {
    }
    // Consulted only when neither class lookup succeeded.
    if (!isEmulator && Runtime.getRuntime().totalMemory() == 8000000L) {
      isEmulator = true;
    }
    return isEmulator;
  }

  public static final void readSwitch() {
    try {
      // Reads one byte from the resource, and the check is turned off when that byte is 57. A
      // missing or empty resource throws, leaving the check on.
      DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
      emulatorCheck = dis.readByte() != 57;
    } catch (Exception e) {
      return;
    }
  }

  public static final void clearWithLabels(Graphics g, String ok, String cancel) {
    // Clears the screen and draws both soft key labels in fixed colours, with nulls shown as
    // empty.
    fillBackground(g, 0);
    if (ok == null) {
      ok = "";
    }
    if (cancel == null) {
      cancel = "";
    }
    StartupScreen.drawOutlinedString(g, ok, 5, 315, Graphics.BOTTOM | Graphics.LEFT, 0, 0xffffff);
    StartupScreen.drawOutlinedString(g, cancel, 235, 315, Graphics.BOTTOM | Graphics.RIGHT, 0, 0xffffff);
  }

  public static final int getLoadProgress() {
    // Reports the loading thread's step counter, not the displayed progress.
    return loadProgressTarget;
  }

  public static final int advanceLoadStep() {
    // Runs one loading step for the loading thread and returns the new counter.
    return advanceStep();
  }
}
