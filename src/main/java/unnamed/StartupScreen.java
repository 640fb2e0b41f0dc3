/*
 * Runs a startup sequence: splash logos, a sound prompt and a three-column intro animation, plus
 * an exit dialog that can open a purchase URL. The constructor reads the purchase strings from
 * /active.bin and loads images and a WAV player into static fields. drawFrame is then called once
 * per frame and dispatches on phase, and processKeyInput moves phase 1 on using the key stored by
 * setKeyCode. The compact logo path and the end of the animation both call releaseResources and
 * then set splashDone. handleMoreGameInput and drawMoreGame drive the exit dialog through
 * showingMoreGame and moreGameVisible.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class StartupScreen
{
    /** 启动流程阶段：0=logo动画,1=声音询问,2=前奏动画 */
    public static int phase = 0;

    /** 左软键码 */
    public static int leftKey = 0;

    /** 右软键码 */
    public static int rightKey = 0;

    /** 屏幕宽度 */
    public static int screenWidth = 0;

    /** 屏幕高度 */
    public static int screenHeight = 0;

    /** 是否启用声音 */
    public static boolean soundOn = false;

    /** 是否使用线程打开URL */
    public static boolean useThread = false;

    /** 退出时是否先显示更多游戏页面 */
    public static boolean exitEnabled = false;

    /** 按键码 */
    public static int pendingKey = 0;

    /** 计数器 */
    public static int tick = 0;

    /**
     * Set when the startup sequence finishes or when the left key is pressed on the first exit
     * screen; this class only writes it.
     */
    public static boolean splashDone = false;

    /**
     * Row of frameTable that drawFrames draws next; each call advances it by one.
     */
    public static int frameIndex = 0;

    /**
     * False while the exit dialog shows its first yes/no screen, and true once the right key has
     * switched to the more-games page, where the left key opens the purchase link.
     */
    public static boolean showingMoreGame = false;

    /**
     * Loaded lazily by drawMoreGame and nulled when the dialog closes.
     */
    public static Image moreGameImage;

    /**
     * Returned by handleMoreGameInput; once it is false, drawMoreGame draws nothing.
     */
    public static boolean moreGameVisible = true;

    // 应用实例
    public static MIDlet midlet;

    // 声效是否可用
    public static boolean soundAvailable = false;

    // 背景图片
    public static Image background = null;

    // 标志图片
    public static Image[] logos;

    // 游戏标志图片
    public static Image gameLogo = null;

    /**
     * Drawn in phase 1; when it fails to load in the full set, soundAvailable is turned off and
     * the prompt is skipped.
     */
    public static Image soundAskImage = null;

    /**
     * Loaded only so that loadResources can call getWidth on it; a null here throws before
     * logoStage is set.
     */
    public static Image starImage = null;

    /**
     * Drawn for animation cells with image 5 whose value is codes[0].
     */
    public static Image logoPartA;

    /**
     * Drawn for animation cells with image 5 whose value is codes[2].
     */
    public static Image logoPartB;

    /**
     * Becomes 2 only when the full-size load reaches its end without an exception.
     */
    public static int logoStage = 0;

    /**
     * Added to the base y of 100 for column images; loadResources sets it per screen height and
     * leaves it 0 otherwise.
     */
    public static int logoOffsetY;

    /**
     * Added to the base y of 73 (logoPartA) or 72 (logoPartB) for the text parts.
     */
    public static int textOffsetY;

    /** 默认帧间隔 */
    public static int defaultDelay = 40;

    /** 三列图片的X位置 */
    public static int[] columnX = { 35, 88, 140 };

    // 竖直向下跳动范围
    public static int[] offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };

    /**
     * Each frameTable row holds three (image index, value) pairs, one per column, followed by a
     * delay; drawFrames reads only the pairs. Index -1 leaves a column empty, and index 5 treats
     * the value as one of these codes: 18 draws logoPartA, 15 draws logos[5], -2 draws logoPartB,
     * and 0 matches no branch, so nothing is drawn. Any other index draws logos[index], lowered by
     * the value taken from offsets.
     */
    public static int[] codes = new int[] { 18, 15, -2, 0 };

    // 动画帧表：每行三组（图片索引, Y偏移或文字码）
    public static int[][] frameTable = new int[][] {
            { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
            { 2, offsets[2], 0, offsets[2], 1, offsets[2], defaultDelay },
            { 2, offsets[1], 0, offsets[1], 1, offsets[1], defaultDelay },
            { 2, offsets[0], 0, offsets[0], 1, offsets[0], defaultDelay, 2 },
            { -1, codes[0], -1, codes[0], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[0], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[1], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[2], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[3], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[0], -1, codes[0], defaultDelay },
            { -1, codes[0], 5, codes[1], 5, codes[0], defaultDelay, 1 },
            { -1, codes[0], 5, codes[2], 5, codes[1], defaultDelay },
            { 5, codes[0], 5, codes[3], 5, codes[2], defaultDelay },
            { 5, codes[1], 5, codes[0], 5, codes[3], defaultDelay },
            { 5, codes[2], 5, codes[1], 5, codes[0], defaultDelay },
            { 5, codes[3], 5, codes[2], 5, codes[1], defaultDelay },
            { 5, codes[0], 5, codes[3], 5, codes[2], defaultDelay },
            { 5, codes[1], 5, codes[0], 5, codes[3], defaultDelay },
            { 5, codes[2], 2, offsets[0], 5, codes[0], defaultDelay },
            { 5, codes[3], 2, offsets[1], 5, codes[1], defaultDelay },
            { 5, codes[0], 2, offsets[2], 5, codes[2], defaultDelay },
            { 5, codes[1], 2, offsets[3], 5, codes[3], defaultDelay },
            { 5, codes[2], 2, offsets[4], 5, codes[0], defaultDelay },
            { 5, codes[3], 2, offsets[5], 5, codes[1], defaultDelay },
            { 3, offsets[0], 2, offsets[6], 5, codes[2], defaultDelay },
            { 3, offsets[1], 2, offsets[6], 5, codes[3], defaultDelay },
            { 3, offsets[2], 2, offsets[6], 5, codes[0], defaultDelay },
            { 3, offsets[3], 2, offsets[6], 5, codes[1], defaultDelay },
            { 3, offsets[4], 2, offsets[6], 5, codes[2], defaultDelay },
            { 3, offsets[5], 2, offsets[6], 5, codes[3], defaultDelay },
            { 4, offsets[0], 2, offsets[6], 3, offsets[6], defaultDelay },
            { 4, offsets[1], 2, offsets[6], 3, offsets[6], defaultDelay },
            { 4, offsets[2], 2, offsets[6], 3, offsets[6], defaultDelay },
            { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };

    /** 声音播放器 */
    public static Player soundPlayer = null;

    /** 游戏名称 */
    public static String gameName;

    /** 服务提供商 */
    public static String providerName;

    /** 资费 */
    public static String price;

    /** 购买链接 */
    public static String purchaseUrl;

    /** RecordStore名称 */
    private static String recordStoreName = "ACTIVE";

    /**
     * The purchase strings are read before the images. A width below 176 selects the compact set
     * (four logo_ images); otherwise the full set with sound prompt and animation is loaded, and
     * drawSplash applies the same width test.
     */
    public StartupScreen(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        loadActiveData();
        loadResources(width < 176);
    }

    /**
     * Called once per frame; any phase other than 0, 1 or 2 draws nothing.
     */
    public static final void drawFrame(Graphics g)
    {
        switch(phase)
        {
            case 0:
            {
                drawSplash(g, StartupScreen.screenWidth < 176);
                break;
            }
            case 1:
            {
                drawSoundAsk(g);
                break;
            }
            case 2:
            {
                drawFrames(g);
                break;
            }
        }
    }

    /**
     * The stored key is consumed, with its sign dropped by Math.abs, even when it is ignored. Only
     * phase 1 reacts: left turns sound on and starts the player, right leaves it off, and both
     * move to the animation. Without sound, keys do nothing and drawSoundAsk moves on by itself.
     */
    public static final void processKeyInput()
    {
        int key = Math.abs(pendingKey);
        pendingKey = 0;

        if(!soundAvailable)
        {
            return;
        }
        if(phase == 1)
        {
            if(key == leftKey)
            {
                soundOn = true;
                playSound();
                phase = 2;
            }
            else if(key == rightKey)
            {
                soundOn = false;
                phase = 2;
            }
        }
    }

    // 启动画面
    private static void drawSplash(Graphics g, boolean showLogoSequence)
    {
        // Counts drawSplash calls; both the logo sequence and the game-logo path read it.
        tick ++;

        // True for narrow screens, where only the logo_ images were loaded.
        if(showLogoSequence)
        {
            // 开机LOGO显示
            drawLogoSequence(g);
        }
        else
        {
            // 游戏LOGO
            fillBackground(g, 0);
            // Centres the game logo horizontally and vertically within the top half of the screen:
            // for a 240-high screen and a 60-high logo, y = (120 - 60) >> 1 = 30.
            g.drawImage(StartupScreen.gameLogo, screenWidth - gameLogo.getWidth() >> 1, (screenHeight / 2 - gameLogo.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
            // The logos[2] image starts below the game logo, with a gap of half its own height.
            int signY = ((screenHeight / 2 - gameLogo.getHeight()) >> 1) + gameLogo.getHeight() + logos[2].getHeight() / 2;
            g.drawImage(logos[2],screenWidth / 2, signY, Graphics.HCENTER | Graphics.TOP);
            // tick is already 11 on the 11th call, so the sound prompt follows from then on.
            if(tick > 10)
            {
                phase = 1;
            }
        }
    }

    // 开机LOGO显示序列
    private static void drawLogoSequence(Graphics g)
    {
        fillBackground(g, 0);
        // Each of the four logos owns a 20-tick window. A missing logo adds 20 to tick, so the
        // next test in the same call already falls into the following window: with logos[0] null,
        // tick goes from 1 to 21 and logos[1] is drawn at once.
        if(tick < 20)
        {
            if(logos[0]!=null)
                g.drawImage(logos[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            else
                tick += 20;
        }
        if(tick >= 20 && tick < 40)
        {
            if(logos[1]!=null)
                g.drawImage(logos[1], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            else
                tick += 20;
        }
        if(tick >= 40 && tick < 60)
        {
            if(logos[2]!=null){
                // Logos 2 and 3 are drawn on white instead of black.
                fillBackground(g, 0xffffff);
                g.drawImage(logos[2], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else
                tick += 20;
        }
        if(tick >= 60 && tick < 80)
        {
            if(logos[3]!=null){
                fillBackground(g, 0xffffff);
                g.drawImage(logos[3], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else
                tick += 20;
        }
        // Reached after at most 80 calls, and sooner when logos are missing.
        if(tick >= 80)
        {
            releaseResources();
            splashDone = true;
        }
    }

    // 声音询问
    private static void drawSoundAsk(Graphics g)
    {
        if(!soundAvailable || soundAskImage == null)
        {
            // 声音不可用时跳过询问
            phase = 2;
            return;
        }

        // Anchors the prompt to the bottom-left corner; the answer arrives through
        // processKeyInput.
        g.drawImage(soundAskImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    // 用指定颜色填充背景
    private static void fillBackground(Graphics g, int color)
    {
        g.setColor(color);
        // Resets the clip to the full screen before filling, so an earlier clip cannot limit the
        // fill.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // 前奏动画
    private static void drawFrames(Graphics g)
    {
        // 背景图（居中，不缩放）
        g.drawImage(background, screenWidth / 2, StartupScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        // One pass per column; column i reads row[2i] as the image index and row[2i+1] as the
        // value.
        for(int i = 0; i < 3; i++)
        {
            // Image 0 or 1 at offsets[2] puts the paint thread to sleep for 500 ms per such
            // column; the second row has two such columns and waits 1000 ms.
            if(frameTable[frameIndex][i * 2 ] ==1||frameTable[frameIndex][i * 2 ] ==0 )
            {
                if(frameTable[frameIndex][i * 2 + 1] == offsets[2])
                {
                    try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
                }
            }
            if(frameTable[frameIndex][i * 2 ] != -1)                      // 空白跳过
            {
                // 计算列的X位置
                int drawX = columnX[i];
                // Images 3 and 4 are placed at the left and right column x, whichever column holds
                // them.
                if(frameTable[frameIndex][i * 2 ]  == 3)
                {
                    drawX = columnX[0];
                }
                else if(frameTable[frameIndex][i * 2 ]  == 4)
                {
                    drawX = columnX[2];
                }

                if(frameTable[frameIndex][i * 2 ]  == 5)
                {
                    // In the second and third columns, the text parts are shifted one pixel left.
                    int[] textXOffsets = new int[]{ 0, -1, -1 };
                    if(frameTable[frameIndex][i * 2 + 1]  == codes[0])
                    {
                        g.drawImage(logoPartA, drawX + textXOffsets[i], 73+textOffsetY, Graphics.HCENTER|Graphics.TOP);
                    }
                    else if(frameTable[frameIndex][i * 2 + 1]  == codes[1])
                    {
                        // Code codes[1] draws logos[5], using the cell's index 5 itself.
                        g.drawImage(logos[frameTable[frameIndex][i * 2] ], drawX, 100+logoOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if(frameTable[frameIndex][i * 2 + 1]  == codes[2])
                    {
                        g.drawImage(logoPartB, drawX + textXOffsets[i], 72+textOffsetY, Graphics.HCENTER|Graphics.TOP);
                    }
                }
                else
                {
                    // Lowered by the cell value: on a 240-high screen, image 2 at offsets[0] = 16
                    // gives y = 100 + 20 + 16 = 136.
                    g.drawImage(logos[frameTable[frameIndex][i * 2] ], drawX, 100+logoOffsetY + frameTable[frameIndex][i * 2 + 1] , Graphics.HCENTER | Graphics.VCENTER);
                }

            }

        }

        // One row per call, so the caller's frame rate sets the pace.
        frameIndex++;
        // After the last row, images and the player are released, and splashDone is set after a
        // 1-second sleep.
        if(frameIndex >= frameTable.length)
        {
            releaseResources();
            try {
				Thread.sleep(1000);
			    splashDone = true;
			} catch (Exception e) {
			}
        }
    }

    /**
     * Draws text four times in outlineColor, shifted one pixel left, right, up and down, then once
     * in textColor on top, and restores the previous color. A negative outlineColor skips the
     * outline.
     */
    public static final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor)
    {
        int savedColor = g.getColor();

        if(outlineColor >= 0)
        {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }

        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        g.setColor(savedColor);
    }

    /**
     * Handles the two-step exit dialog from the stored key, and a zero key changes nothing. On the
     * first screen, left sets splashDone, while right opens the more-games page when exitEnabled
     * is set and otherwise closes the dialog. On the more-games page, left opens the purchase link
     * and right closes the dialog. The result tells the caller whether the dialog is still shown.
     */
    public static final boolean handleMoreGameInput()
    {
        int key = Math.abs(pendingKey);
        pendingKey = 0;

        if(key == 0)
        {
            return moreGameVisible;
        }
        if(!showingMoreGame)
        {
            if(key == leftKey)
            {
                splashDone = true;
            }
            else if(key == rightKey)
            {
                if(exitEnabled)
                {
                    showingMoreGame = true;
                }
                else
                {
                    moreGameVisible = false;
                }
            }
        }
        else if(key == leftKey)
        {
                confirmPurchase();
        }
        else if(key == rightKey)
        {
            moreGameVisible = false;
            moreGameImage = null;
        }

        return moreGameVisible;
    }

    public static final void drawMoreGame(Graphics g)
    {
        if(!moreGameVisible)
        {
            return;
        }

        fillBackground(g, 0);

        if(moreGameImage == null)
        {
            // Nulled whenever the dialog closes; if loading fails it stays null and is retried on
            // the next draw.
            moreGameImage = loadImage("/sp/moreGame.png");
        }

        String[] lines = new String[]{ "更多精彩游戏", "尽在游戏频道", "wap.games.example" };

        g.setColor(0xffffff);
        if(showingMoreGame)
        {
            g.drawImage(StartupScreen.moreGameImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            for(int i = 0; i < lines.length; i++)
            {
                // Lines stack downward from the centre, each one font height plus one pixel below
                // the last, anchored by its bottom edge.
                g.drawString(lines[i], screenWidth / 2, screenHeight / 2 + i * (g.getFont().getHeight() + 1), Graphics.HCENTER | Graphics.BOTTOM);
            }
            // Left label for the purchase key and right label for closing, matching
            // handleMoreGameInput.
            drawOutlinedString(g, "确认", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM, 0, 0xff0000);
            drawOutlinedString(g, "退出", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0, 0xff00);
        }
        else
        {
            // On the first screen, the right key is labelled yes and the left key no.
            drawOutlinedString(g, "确认退出", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM, 0, 0xffffff);
            drawOutlinedString(g, "是", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0, 0xff0000);
            drawOutlinedString(g, "否", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM, 0, 0xff00);
        }
    }

    /**
     * Supplies the MIDlet that platformRequest needs and the thread choice read by
     * confirmPurchase, so it must run before a purchase link is opened.
     */
    public final void configure(boolean moreGamesOnExit, boolean useThread, MIDlet midlet)
    {
        exitEnabled = moreGamesOnExit;
        StartupScreen.useThread = useThread;
        StartupScreen.midlet = midlet;
    }

    /**
     * Stores only the left and right key codes; the other arguments are not kept.
     */
    public static final void setSoftKeys(int selectKey, int backKey, int leftKey_, int rightKey_, int extraKey)
    {
        leftKey = leftKey_;
        rightKey = rightKey_;
    }

    /**
     * Any exception ends loading at that point without a report, leaving later fields unset.
     */
    private static void loadResources(boolean compact)
    {
        try
        {
            // Sound counts as available only if a player was created; in the full set, the prompt
            // image must load as well.
            soundAvailable = loadSound();                                 // 检测声音文件是否可用

            if(!compact)
            {
                // 加载logo图片
                logos = new Image[6];
                gameLogo = loadImage("/sp/gamelogo.png");
                starImage = loadImage("/sp/star.png");
                soundAskImage = loadImage("/sp/soundAsk.png");
                if(soundAvailable)
                    soundAvailable = soundAskImage != null;

                // Loads /sp/logo0.png to /sp/logo5.png, and a missing file leaves a null slot.
                for(int i = 0; i < logos.length; i++)
                {
                    StringBuffer path = new StringBuffer();
                    path.append("/sp/logo");
                    path.append(i);
                    path.append(".png");
                    logos[i] = loadImage(path.toString());
                }


                // 背景
                background = loadImage("/sp/bg.png");
                logoPartA = loadImage("/sp/logo51.png");
                logoPartB = loadImage("/sp/logo52.png");


                // 根据分辨率设置位置
                switch(screenHeight)
                {
                    // Column x positions and offsets depend on screen height. Heights not listed
                    // keep the defaults 35, 88 and 140 with zero offsets, and the changes persist
                    // in the static columnX array.
                    case 208:
                    {
                        // For height 208, the columns change only when the width is also 208.
                        if(screenWidth == 208)
                        {
                            columnX[0] = 40;
                            columnX[1] = 102;
                            columnX[2] = 165;
                        }
                        break;
                    }
                    case 240:
                    {
                        columnX[0] = 75;
                        columnX[1] = 160;
                        columnX[2] = 245;
                        logoOffsetY = 20;
                        break;
                    }
                    case 307:
                    case 308:
                    case 309:
                    case 310:
                    case 320:
                    {
                        columnX[0] = 49;
                        columnX[1] = 120;
                        columnX[2] = 190;
                        logoOffsetY = 58;
                        textOffsetY = 38;
                        break;
                    }
                    case 360:
                    {
                        columnX[0] = 110;
                        columnX[1] = 180;
                        columnX[2] = 250;
                        logoOffsetY = 88;
                        textOffsetY = 88;

                        break;
                    }
                    default:
                    {

                        break;
                    }
                }
                // 图片缺失时抛出异常，不再设置 logoStage
                starImage.getWidth();
                logos[2].getWidth();
                logoStage = 2;
            }
            else
            {
                // 加载logo图片
                logos = new Image[4];

                // Loads /sp/logo_0.png to /sp/logo_3.png; no prompt or animation images are
                // loaded.
                for(int i = 0; i < logos.length; i++)
                {
                    StringBuffer path = new StringBuffer();
                    path.append("/sp/logo_");
                    path.append(i);
                    path.append(".png");
                    logos[i] = loadImage(path.toString());
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    // 加载图片
    private static Image loadImage(String path)
    {
        // Returns null instead of throwing when the resource is missing or cannot be decoded, so
        // callers must check for null.
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception e)
        {
        }
        return image;
    }

    // 加载音频
    public static final boolean loadSound()
    {
        try
        {
        	// A missing WAV makes createPlayer throw, which is caught, and the result then depends
        	// only on whether soundPlayer is set.
        	InputStream stream = ("").getClass().getResourceAsStream("/sp/logo_soud.wav");
        	soundPlayer = Manager.createPlayer(stream, "audio/wav");
        }
        catch(Exception e)
        {
        }

        if(soundPlayer != null)
        {
            return true;

        }
        return false;
    }

    // 播放音频
    private static void playSound()
    {
        if(!soundAvailable)
        {
            return;
        }

        try
        {
            // Starts only when the player is not already playing; a loop count of 1 plays the
            // sound once.
            if(soundPlayer != null && soundPlayer.getState() != Player.STARTED)
            {
                soundPlayer.setLoopCount(1);
                soundPlayer.start();
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    // 释放音频和图片资源
    public static final void releaseResources()
    {
        // 释放图片
        background = null;
        soundAskImage = null;
        starImage = null;
        gameLogo = null;
        // Clears each slot before dropping the array; the loop needs logos to be non-null.
        for(int i = 0; i < logos.length; i++)
        {
            logos[i] = null;
        }
        logos = null;
        logoPartA = null;
        logoPartB = null;

        // 释放音频
        if(soundPlayer != null)
            soundPlayer.close();
        // Nulling the field after close makes playSound skip playback from then on.
        soundPlayer = null;
    }

    /**
     * Reads /active.bin and then probes the record store; both steps catch their own exceptions.
     */
    private void loadActiveData()
    {
        // 读取激活信息
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/active.bin"));
        readActiveInfo(in);

        // 检查RecordStore
        checkRecordStore();
    }

    /**
     * Reads UTF strings in a fixed order: name, provider, price, three skipped, the URL, one more
     * skipped, then a boolean. Each readUTF consumes one length-prefixed string, so the order must
     * match the file. A failed read leaves the remaining fields null.
     */
    private void readActiveInfo(DataInputStream in)
    {
        try
        {
            gameName = in.readUTF();
            providerName = in.readUTF();
            price = in.readUTF();

        	in.readUTF();
        	in.readUTF();
        	in.readUTF();
        	
            purchaseUrl = in.readUTF();
            in.readUTF();

            StringBuffer msg = new StringBuffer();
            msg.append("游戏名称：");
            msg.append(gameName);
            msg.append("|服务提供商：");
            msg.append(providerName);
            msg.append("|资费说明：");
            msg.append(price);
            msg.append("元|点击确认按钮确认购买。一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费");
            msg.toString();

            msg.delete(0, msg.length());
            msg.append("尊敬的客户，您即将购买：|");
            msg.append("游戏名称：");
            msg.append(gameName);
            msg.append("|服务提供商：");
            msg.append(providerName);
            msg.append("|资费说明：");
            msg.append(price);
            msg.append("元|点击确认按钮确认购买。|中国移动");
            msg.toString();

            in.readBoolean();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Opens the ACTIVE store without creating it and returns at once when it is absent. Otherwise
     * it reads the boolean at the start of record 1 and closes the store.
     */
    public final void checkRecordStore()
    {
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);

        }
        catch(Exception e)
        {
        }

        if(recordStore == null)
        {
            return;
        }

        try
        {
            byte[] data = recordStore.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readBoolean();
            in.close();
            recordStore.closeRecordStore();
            return;
        }
        catch(Exception e)
        {
        }
    }

    public static final void confirmPurchase()
    {
        openPurchaseLink(StartupScreen.useThread);
    }

    /**
     * With useThread, a new thread makes the request, waits 3 seconds and then ends the MIDlet.
     * Otherwise the dialog is closed first and the request runs on the calling thread, leaving the
     * MIDlet running.
     */
    public static final void openPurchaseLink(boolean useThread)
    {
        if(useThread)
        {
            new Thread()
            {
                public final void run()
                {
                    try
                    {
                    	
                        StartupScreen.midlet.platformRequest(StartupScreen.purchaseUrl);
                        Thread.sleep(3000);

                        StartupScreen.midlet.notifyDestroyed();
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                }
            }.start();


        }
        else
        {
            moreGameImage = null;
	          	moreGameVisible = false;
            try
            {
                midlet.platformRequest(purchaseUrl);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Stores one key for the next processKeyInput or handleMoreGameInput call, which read and
     * clear it; a newer key overwrites one not yet read.
     */
    public static final void setKeyCode(int keyCode)
    {
        StartupScreen.pendingKey = keyCode;
    }

}
