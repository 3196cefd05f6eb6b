import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas (DCHook).
 * 
 * Loading flow:
 * 1. Splash screen (2200ms)
 * 2. Hint screen (press 5 or a soft key to continue)
 * 3. G+ logo animation
 * 4. Multi-step initialization (fonts, animation players, game layer, pending assets)
 * 5. Run the game through the current GameLayer
 */
public class DCHook extends BaseCanvas
{
    // =====================================================================
    //  Constants
    // =====================================================================

    private static final int RESOURCE_BUNDLE = 1703951;

    private static final int SPLASH_DURATION = 2200;
    private static final int GAME_SPEED = 40;

    // G+ animation resource IDs
    private static final int RES_BG = 65537;
    private static final int RES_LOGO = 65538;
    private static final int RES_HINT = 65539;
    private static final int RES_TITLE = 65540;
    private static final int RES_FRAME_A = 65541;
    private static final int RES_FRAME_B = 65542;
    private static final int RES_FRAME_C = 65543;
    private static final int RES_FRAME_D = 65544;
    private static final int RES_FRAME_E = 65545;
    private static final int RES_FRAME_F = 65546;
    private static final int RES_START_ICON = 65547;
    private static final int RES_END_ICON = 65548;

    private static final int GAME_ENTRY = 65556;

    // =====================================================================
    //  Fields
    // =====================================================================

    // Layer prepared during orchestration, activated after completion
    private GameLayer nextLayer;

    // Current game layer (null until initialized)
    private GameLayer currentLayer;
    private GameLayer pendingLayer;

    // Orchestration completion flag
    private boolean completed;

    // Milliseconds since splash started
    private int splashTimer;

    // Whether splash is active
    private boolean showSplash;

    // Whether splash has finished
    private boolean splashComplete;

    // Splash image elements
    private Image splashIcon;

    // Whether hint screen is displayed
    private boolean hintVisible;

    // Hint acknowledged by user
    private boolean hintAcked;

    // Hint message image
    private Image hintImage;

    // G+ animation loading flags
    private boolean animLoading, animReady;

    // Orchestration state
    private boolean orchestrating;
    private int orchStepCount, orchStepIdx;

    // Loading progress shown before the game is drawn (-1 when done)
    private int loadProgress;

    // Whether the resource bundle entries have been registered
    private boolean resourcesLoaded;

    // Fonts
    private TextFont fontBody;
    private TextFont fontBold;
    private TextFont fontHighlight;

    // Current animation frame index
    private static int animFrameIdx = 0;

    private Image startIconImage;
    private Image endIconImage;
    private Image bgImage;
    private Image titleImage;
    private Image[] animFrameImages;

    // Y offsets used by the animation frames
    private int[] animFrames;

    // Marker values selecting which icon to draw
    private int[] markerTypes;

    // Per frame: (image, y) for each of three columns, then the delay in ms
    private int[][] animPhases;

    // =====================================================================
    //  Update
    // =====================================================================

    public final void update(final int dt)
    {
        try
        {
            // Step 1: Splash screen
            if (!splashComplete && !showSplash)
            {
                titleImage = Device.loadImage(RES_TITLE);
                splashIcon = Device.loadImage(RES_LOGO);

                showSplash = true;

                // Register game assets (resource indices)
                AssetManager.reset();
                loadGameConfig();
                return;

            }

            if (showSplash)
            {
                splashTimer += dt;
                if (splashTimer > SPLASH_DURATION)
                {
                    showSplash = false;
                    splashComplete = true;
                }
                return;
            }

            // Step 2: Hint screen
            if (!hintVisible && !hintAcked)
            {
                hintImage = Device.loadImage(RES_HINT);

                hintVisible = true;

                resourcesLoaded = false;

                Device.setSoftkey(2, 1);
                Device.setSoftkey(7, 3);
                return;
            }
            if (hintVisible)
            {
                // 等待用户在提示界面上有一个相关的用户操作
                return;
            }

            // Step 3: Load G+ logo + animation
            if (!animLoading && !animReady)
            {
                Device.beginLoading();
                try
                {
                    bgImage = Device.loadImage(RES_BG);
                    animFrameImages = new Image[6];
                    animFrameImages[0] = Device.loadImage(RES_FRAME_A);
                    animFrameImages[1] = Device.loadImage(RES_FRAME_B);
                    animFrameImages[2] = Device.loadImage(RES_FRAME_C);
                    animFrameImages[3] = Device.loadImage(RES_FRAME_D);
                    animFrameImages[4] = Device.loadImage(RES_FRAME_E);
                    animFrameImages[5] = Device.loadImage(RES_FRAME_F);
                    startIconImage = Device.loadImage(RES_START_ICON);
                    endIconImage = Device.loadImage(RES_END_ICON);
                }
                catch (final Exception e)
                {
                    System.out.println("there is a error when init gplus resource");
                }
                animLoading = true;
                animReady = false;
                return;

            }
            if (animLoading)
            {
                // Hold the current animation frame for its delay
                Thread.sleep(animPhases[animFrameIdx][6]);
                animFrameIdx++;

                if (animFrameIdx >= animPhases.length)
                {
                    animLoading = false;
                    animReady = true;
                }
                return;

            }

            if (!completed)
            {
                // Step 4: Cleanup and initialize orchestration
                if (splashIcon != null)
                {
                    splashIcon = null;
                }
                if (hintImage != null)
                {
                    hintImage = null;
                }
                try
                {
                    bgImage = null;
                    animFrameImages[0] = null;
                    animFrameImages[1] = null;
                    animFrameImages[2] = null;
                    animFrameImages[3] = null;
                    animFrameImages[4] = null;
                    animFrameImages[5] = null;
                    startIconImage = null;
                    endIconImage = null;
                }
                catch (Exception e)
                {
                    System.out.println("there is a error when uninit Gplus Resource");
                }

                // Step 5: Orchestration (multi-step initialization)

                if (!orchestrating)
                {
                    orchStepCount = 4; // fonts, animation players, game layer, pending assets
                    orchStepIdx = 0;
                    orchestrating = true;
                }
                else if (orchStepIdx < orchStepCount)
                {
                    switch (orchStepIdx)
                    {
                    case 0:
                        // Initialize fonts
                        initFonts();
                        break;
                    case 1:
                        // Create two animation players with empty frame sets
                        AnimationFrame[] actSet = AssetManager.load(new int[] { -1, -1, -1 });
                        AnimationFrame[] moveSet = AssetManager.load(new int[] { -1, -1, -1 });
                        new AnimationPlayer(actSet, true);
                        new AnimationPlayer(moveSet, true);
                        break;
                    case 2:
                        // Create the first game layer
                        nextLayer = new GameLayer(GAME_ENTRY, new GameCanvas(this, fontHighlight, fontBody, fontBold));
                        break;
                    case 3:
                        // Process all pending assets
                        for (int i = 0, n = AssetManager.pendingCount(); i < n; i++)
                        {
                            AssetManager.processOne();
                        }
                        break;
                    }
                    orchStepIdx++;
                }
                else
                {
                    // All steps complete
                    completed = true;
                    orchestrating = false;
                    pendingLayer = nextLayer;
                    onLoadComplete();
                }
            }
            else
            {
                // Normal game update: delegate to GameLayer
                GameClock.time += dt;
                if (pendingLayer != currentLayer)
                {
                    currentLayer = pendingLayer;
                }
                if (currentLayer != null)
                {
                    final GameLayer gl = currentLayer;
                    final int dt2 = dt;

                    final GameLayer layer = gl;
                    if (layer.state == 0)
                    {
                        if (layer.pc == -1)
                        {
                            layer.jump(layer.canvas.updateScreen(layer.index, dt2));
                            if (layer.menu != null)
                            {
                                final int[] acts = layer.menu.update(dt2);
                                final MenuScreen s = layer.menu;
                                layer.savedFocus[layer.index] = (byte) s.selectedIndex;
                                if (acts != null)
                                {
                                    if (acts[0] == 1)
                                    {
                                        layer.jump(acts[1]);
                                    }
                                    else if (acts[0] == 0)
                                    {
                                        boolean b = false;
                                        final short[] arr = layer.softkeyTargets[layer.index];
                                        if (arr != null)
                                        {
                                            for (int i = 0; i < arr.length;)
                                            {
                                                final short key = arr[i++];
                                                final short val = arr[i++];
                                                if (key == acts[1])
                                                {
                                                    layer.jump(val);
                                                    b = true;
                                                }
                                            }
                                        }
                                        if (!b)
                                        {
                                            final int item = acts[1];
                                            final GameLayer target = layer;
                                            if (item != -1 && Device.getCommandKind(item) == 2)
                                            {
                                                target.jump(-3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            BaseCanvas.busy = true;
                            layer.run();
                        }
                    }
                    else
                    {
                        BaseCanvas.busy = true;
                        if (layer.state != 3)
                        {
                            layer.jump(layer.canvas.updateScreen(layer.index, dt2));
                            if (layer.menu != null)
                            {
                                final int[] acts = layer.menu.update(dt2);
                                final MenuScreen s = layer.menu;
                                layer.savedFocus[layer.index] = (byte) s.selectedIndex;
                                if (acts != null)
                                {
                                    if (acts[0] == 1)
                                    {
                                        layer.jump(acts[1]);
                                    }
                                    else if (acts[0] == 0)
                                    {
                                        boolean b = false;
                                        final short[] arr = layer.softkeyTargets[layer.index];
                                        if (arr != null)
                                        {
                                            for (int i = 0; i < arr.length;)
                                            {
                                                final short key = arr[i++];
                                                final short val = arr[i++];
                                                if (key == acts[1])
                                                {
                                                    layer.jump(val);
                                                    b = true;
                                                }
                                            }
                                        }
                                        if (!b)
                                        {
                                            final int item = acts[1];
                                            final GameLayer target = layer;
                                            if (item != -1 && Device.getCommandKind(item) == 2)
                                            {
                                                target.jump(-3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Load mode: sequential reference processing
                            if (layer.position < layer.count)
                            {
                                final GameLayer ctx = layer;
                                final long start = System.currentTimeMillis();
                                do
                                {
                                    if (ctx.batchMode)
                                    {
                                        AssetManager.processOne();
                                    }
                                    else
                                    {
                                        final int idx = ctx.position;
                                        if (idx < ctx.groupSteps)
                                        {
                                            final byte opcode = ctx.code[ctx.pc];
                                            ctx.canvas.loadStep(opcode, idx);
                                        }
                                        else
                                        {
                                            final int si = idx - ctx.groupSteps;
                                            if (si < ctx.group2Steps)
                                            {
                                                ctx.canvas.loadSecondGroupStep(ctx.pc, si);
                                            }
                                            else
                                            {
                                                // Build the menu screen described by the screen data
                                                final int rel = si - ctx.group2Steps;
                                                final int sid = ctx.ids[rel];
                                                final GameLayer screenLayer = ctx;
                                                int n;
                                                short s2;
                                                if (GameLayer.cache == null)
                                                {
                                                    GameLayer.cache = new Hashtable();
                                                }
                                                final byte[] data = screenLayer.screenData;
                                                int p = screenLayer.offsets[sid];
                                                final byte n2 = data[p++];
                                                final Vector nextSids = new Vector();
                                                final Image[][] imgBuf = new Image[1][];
                                                final AnimationPlayer[] animBuf = new AnimationPlayer[1];
                                                final byte layout = data[p++];
                                                final byte cols = data[p++];
                                                final MenuScreen s = new MenuScreen();
                                                screenLayer.canvas.setSlotValue(sid, s, 0);
                                                screenLayer.canvas.setLabelRegion(s, layout, n2, cols);
                                                final byte style = data[p++];
                                                screenLayer.canvas.applyStyle(s, style);
                                                final int len2 = GameLayer.readInt(data, p);
                                                p += 4;
                                                final String text = screenLayer.canvas.getItemText(sid, len2, -1);
                                                p = GameLayer.readRefs(data, p, 1, imgBuf, animBuf);
                                                final Image img = imgBuf[0] == null ? null : imgBuf[0][0];
                                                final AnimationPlayer anim = animBuf[0];
                                                final byte align = data[p++];
                                                if (text != null || anim != null || img != null)
                                                {
                                                    if (anim != null)
                                                    {
                                                        screenLayer.canvas.setLabel(s, text, anim, align);
                                                    }
                                                    else
                                                    {
                                                        screenLayer.canvas.setLabelImage(s, text, img, align);
                                                    }
                                                }
                                                final byte firstSlot = data[p++];
                                                final byte firstTarget = data[p++];
                                                if ((firstTarget & 0xFF) != 255)
                                                {
                                                    nextSids.addElement(new Integer(firstSlot));
                                                    nextSids.addElement(new Integer(firstTarget & 0xFF));
                                                }
                                                screenLayer.canvas.setSlot(s, firstSlot, 0);
                                                final byte secondSlot = data[p++];
                                                final byte secondTarget = data[p++];
                                                if ((secondTarget & 0xFF) != 255)
                                                {
                                                    nextSids.addElement(new Integer(secondSlot));
                                                    nextSids.addElement(new Integer(secondTarget & 0xFF));
                                                }
                                                screenLayer.canvas.setSlot(s, secondSlot, 1);
                                                for (int m = 0; m < n2; m++)
                                                {
                                                    final byte t = data[p++];
                                                    switch (t)
                                                    {
                                                    case 0:
                                                    {
                                                        final int len3 = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = screenLayer.canvas.getItemText(sid, len3, m);
                                                        p = GameLayer.readRefs(data, p, 3, imgBuf, animBuf);
                                                        final Image[] dimImg = imgBuf[0];
                                                        final AnimationPlayer dimAnim = animBuf[0];
                                                        s2 = GameLayer.widen(data[p++]);
                                                        screenLayer.canvas.addItem(sid, s, m, t, title, dimAnim, dimImg, s2);
                                                        break;
                                                    }
                                                    case 1:
                                                    {
                                                        final int len3 = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = screenLayer.canvas.getItemText(sid, len3, m);
                                                        p = GameLayer.readRefs(data, p, 4, imgBuf, animBuf);
                                                        final Image[] img2 = imgBuf[0];
                                                        final AnimationPlayer anim3 = animBuf[0];
                                                        n = data[p++];
                                                        final String[] sub = new String[n];
                                                        for (int k = 0; k < n; k++)
                                                        {
                                                            final int j = GameLayer.readInt(data, p);
                                                            p += 4;
                                                            sub[k] = screenLayer.canvas.getItemText(sid, j, m);
                                                        }
                                                        p = GameLayer.readRefs(data, p, n, imgBuf, animBuf);
                                                        final Image[] imgArr = imgBuf[0];
                                                        final AnimationPlayer anim4 = animBuf[0];
                                                        s2 = GameLayer.widen(data[p++]);
                                                        screenLayer.canvas.addChoiceItem(sid, s, m, title, anim3, img2, sub, anim4, imgArr, s2);
                                                        break;
                                                    }
                                                    case 2:
                                                    {
                                                        final int len3 = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = screenLayer.canvas.getItemText(sid, len3, m);
                                                        p = GameLayer.readRefs(data, p, 4, imgBuf, animBuf);
                                                        final Image[] vImg = imgBuf[0];
                                                        final AnimationPlayer vAnim = animBuf[0];
                                                        final int lo = data[p++] & 0xFF;
                                                        final int hi = data[p++] & 0xFF;
                                                        s2 = GameLayer.widen(data[p++]);
                                                        screenLayer.canvas.addRangeItem(sid, s, m, title, vAnim, vImg, lo, hi, s2);
                                                        break;
                                                    }
                                                    case 3:
                                                    {
                                                        p += 9;
                                                        p = GameLayer.readRefs(data, p, 3, imgBuf, animBuf);
                                                        p += 2;
                                                        break;
                                                    }
                                                    case 4:
                                                    {
                                                        final int len3 = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = screenLayer.canvas.getItemText(sid, len3, m);
                                                        p = GameLayer.readRefs(data, p, 1, imgBuf, animBuf);
                                                        final Image[] img3 = imgBuf[0];
                                                        final AnimationPlayer anim5 = animBuf[0];
                                                        screenLayer.canvas.addItem(sid, s, m, 1, title, anim5, img3, -1);
                                                        break;
                                                    }
                                                    }
                                                }
                                                screenLayer.canvas.setSlotValue(sid, s, 1);
                                                screenLayer.canvas.layoutMenu(s);
                                                s.select(0);
                                                screenLayer.menuScreens[sid] = s;
                                                if (nextSids.size() > 0)
                                                {
                                                    final short[] arr = new short[nextSids.size()];
                                                    for (int k = 0; k < nextSids.size(); k++)
                                                    {
                                                        arr[k] = (short) ((Integer) nextSids.elementAt(k)).intValue();
                                                    }
                                                    screenLayer.softkeyTargets[sid] = arr;
                                                }
                                            }
                                        }
                                    }
                                    ctx.position++;
                                }
                                while (
                                        ctx.position < ctx.count && (int) (System.currentTimeMillis() - start) < 50);

                            }
                            else
                            {
                                int pending;
                                if (!layer.batchMode && (pending = AssetManager.pendingCount()) > 0)
                                {
                                    layer.position = 0;
                                    layer.count = pending;
                                    layer.batchMode = true;
                                }
                                else
                                {
                                    GameLayer fl = layer;
                                    int ms = 150;
                                    long t = System.currentTimeMillis();
                                    boolean shouldAdvance;
                                    if (!fl.timing)
                                    {
                                        fl.timing = true;
                                        fl.timestamp = t;
                                    }
                                    if ((int) (t - fl.timestamp) >= ms)
                                    {
                                        fl.timing = false;
                                        shouldAdvance = true;
                                    }
                                    else
                                    {
                                        shouldAdvance = false;
                                    }
                                    if (shouldAdvance)
                                    {
                                        layer.endLoad();
                                    }
                                }
                            }
                        }
                    }
                    if (loadProgress != -1)
                    {
                        loadProgress = AnimationPlayer.getLoadPercent();
                    }
                }
            }
        }
        catch (final Exception e)
        {
            System.out.println("*** logic Exception ***");
            e.printStackTrace();
        }
    }

    // Registers the entries of the resource bundle once
    private void loadGameConfig() throws Exception
    {
        if (!resourcesLoaded)
        {
            final byte[] records = Device.loadData(RESOURCE_BUNDLE);
            final int count = records.length;
            int j = 0;
            while (j < count)
            {
                final byte type = records[j++];
                final int idx = GameLayer.readInt(records, j);
                j += 4;
                final boolean shared = records[j++] == 1;
                final int imgId = GameLayer.readInt(records, j);
                j += 4;
                final byte align = records[j++];
                Image img = null;
                if (imgId != -1)
                {
                    if (shared)
                    {
                        img = AssetManager.loadSharedImage(imgId);
                    }
                    else
                    {
                        img = Device.loadImage(imgId);
                    }
                }

                Device.addEntry(type, idx, img, align);
            }
            resourcesLoaded = true;
        }
    }

    private void initFonts()
    {
        try
        {
            final Font sysFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            final Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            final Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            fontBody = new TextFont(sysFont, 0, -1);
            fontBold = new TextFont(boldFont, 16777215, 0);
            fontHighlight = new TextFont(largeFont, 16776960, 0);
            MenuScreen.titleFont = fontHighlight;
            MenuScreen.dialogFont = fontBody;
            MenuScreen.itemFont = fontBold;
        }
        catch (IOException e)
        {
        }
    }

    // =====================================================================
    //  Rendering
    // =====================================================================

    public final void paint(final Graphics g)
    {
        try
        {
            if (showSplash)
            {
                final int w = Device.screenWidth();
                final int h = Device.screenHeight();
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                if (splashIcon != null)
                {
                    g.drawImage(splashIcon, w / 2, h / 2 + 43, 3);
                }
                if (titleImage != null)
                {
                    g.drawImage(titleImage, w / 2, h / 2 + 43 - 80, 3);
                }
            }
            else if (hintVisible && !hintAcked)
            {
                final int w = Device.screenWidth();
                final int h = Device.screenHeight();
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                if (splashIcon != null)
                {
                    g.drawImage(splashIcon, w / 2, h / 2 + 43, 3);
                }
                if (titleImage != null)
                {
                    g.drawImage(titleImage, w / 2, h / 2 + 43 - 80, 3);
                }
                if (hintImage != null)
                {
                    g.drawImage(hintImage, w / 2, h - 30, 3);
                }
            }
            else if (animLoading && !animReady)
            {
                // G+ logo + animation overlay
                final Graphics gfx = g;
                final DCHook gLogo = this;
                final int[] xPositions = new int[] { 35, 88, 140 };

                gfx.setColor(0);
                gfx.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
                gfx.drawImage(gLogo.bgImage, Device.screenWidth() / 2, Device.screenHeight() / 2, 3);

                final int centerX = (Device.screenWidth() - 105) / 2;
                xPositions[0] = centerX;
                xPositions[1] = Device.screenWidth() / 2;
                xPositions[2] = Device.screenWidth() - xPositions[0] - 1;

                for (int i = 0; i < 3; i++)
                {
                    if (gLogo.animPhases[animFrameIdx][i << 1] == -1)
                    {
                        continue;
                    }

                    int x = xPositions[i];
                    if (gLogo.animPhases[animFrameIdx][i << 1] == 3)
                    {
                        x = xPositions[0];
                    }
                    else if (gLogo.animPhases[animFrameIdx][i << 1] == 4)
                    {
                        x = xPositions[2];
                    }

                    final int yOff = Device.screenHeight() / 2;
                    if (gLogo.animPhases[animFrameIdx][i << 1] == 5)
                    {
                        final int[] markerOffsets = new int[] { 0, -2, -2 };
                        if (gLogo.animPhases[animFrameIdx][(i << 1) + 1] == gLogo.markerTypes[0])
                        {
                            gfx.drawImage(gLogo.startIconImage, x + markerOffsets[i], yOff - 30, 17);
                        }
                        else if (gLogo.animPhases[animFrameIdx][(i << 1) + 1] == gLogo.markerTypes[1])
                        {
                            gfx.drawImage(gLogo.animFrameImages[gLogo.animPhases[animFrameIdx][i << 1]], x, yOff, 3);
                        }
                        else if (gLogo.animPhases[animFrameIdx][(i << 1) + 1] == gLogo.markerTypes[2])
                        {
                            gfx.drawImage(gLogo.endIconImage, x + markerOffsets[i], yOff - 30, 17);
                        }
                    }
                    else
                    {
                        gfx.drawImage(gLogo.animFrameImages[gLogo.animPhases[animFrameIdx][i << 1]], x,
                                gLogo.animPhases[animFrameIdx][(i << 1) + 1] + yOff, 3);
                    }
                }

            }
            else if (orchestrating)
            {
                // Orchestration progress bar
                final int progress = orchStepIdx * 50 / orchStepCount;
                drawProgressBar(g, progress);
            }
            else if (currentLayer == null)
            {
                // Waiting for initialization
            }
            else if (loadProgress != -1)
            {
                // Loading still active - show its progress
                final int animProgress = loadProgress >> 1;
                drawProgressBar(g, 50 + animProgress);
            }
            else
            {
                // Normal game: delegate to GameLayer
                final GameLayer target = currentLayer;
                final Graphics gfx2 = g;
                final GameLayer tgt = target;
                if (!tgt.isLoading())
                {
                    tgt.canvas.paintScreen(tgt.index, gfx2);
                    if (tgt.menu != null)
                    {
                        tgt.canvas.paintMenuScreen(tgt.index, gfx2, tgt.menu);
                    }
                }
                else
                {
                    tgt.canvas.drawProgress(gfx2, tgt.getProgress());
                }
            }
        }
        catch (final Exception e)
        {
            System.out.println("*** render Exception ***");
            e.printStackTrace();
        }
    }

    // =====================================================================
    //  Input Handling
    // =====================================================================

    public final void handleKey(final int keyCode, final int type)
    {
        try
        {
            if (hintVisible)
            {
                final int key = Device.mapKey(keyCode);

                // 53 is the '5' key
                if ((type == 0 && key == 53) || (type == 3 && keyCode == 2))
                {
                    // 选择按钮/编号5 或 左软键
                    hintAcked = true;
                    hintVisible = false;
                    byte[] settings;
                    if ((settings = Device.loadRecord("settings")) != null)
                    {
                        // 从存档中读取设置值
                        final byte vol = settings[1];
                        // 使用音量
                        Device.setSoundLevel(vol);
                    }
                    setSoundEnabled(true);
                    saveSettings();
                    return;
                }
                else if (type == 3 && keyCode == 7)
                {
                    // 右软键
                    hintAcked = true;
                    hintVisible = false;
                    setSoundEnabled(false);
                    saveSettings();
                    return;
                }
            }

            if (orchestrating)
            {
                return;
            }

            if (currentLayer != null)
            {
                final GameLayer ctrl = currentLayer;
                final int keyType = type;
                final int code = keyCode;

                final GameLayer keyLayer = ctrl;
                if (keyLayer.state == 0 || keyLayer.state == 5)
                {
                    if (keyLayer.menu != null)
                    {
                        keyLayer.menu.handleKey(code, keyType);
                    }
                    if (keyLayer.canvas != null)
                    {
                        keyLayer.canvas.handleScreenKey(keyLayer.index, code, keyType);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            System.out.println("*** keyEventOccurred Exception ***");
            e.printStackTrace();
        }
    }

    public final void handleAction(final int event)
    {
        if (orchestrating)
        {
            return;
        }

        final GameLayer layer = currentLayer;
        if (layer == null)
        {
            return;
        }

        if (event == 1)
        {
            final GameLayer target = layer;
            if (!target.isLoading())
            {
                if (target.menu != null)
                {
                    target.menu.pressed = 0;
                }
                target.canvas.markResumed();
            }
        }
        else if (event == 5)
        {
            final GameLayer target = layer;
            target.canvas.blockInput();
        }
    }

    // =====================================================================
    //  UI Helpers
    // =====================================================================

    private static void drawProgressBar(final Graphics g, final int percent)
    {
        g.setColor(0);
        g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());

        final int barWidth = 88 * Device.screenWidth() / 176;
        int barHeight = (2 << 2) * Device.screenHeight() / 208;
        if (barHeight < 5)
        {
            barHeight = 5;
        }
        final int barX = Device.screenWidth() - barWidth >> 1;
        final int barY = Device.screenHeight() - barHeight >> 1;
        final int fillWidth = (barWidth - 4) * percent / 100;

        g.setColor(16777215);
        g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
        g.fillRect(barX + 2, barY + 2, fillWidth, barHeight - 4);
    }

    private static void setSoundEnabled(final boolean enabled)
    {
        int val = Device.getSoundLevel();
        if (enabled)
        {
            if (val == 0)
            {
                val = 3;
            }
        }
        else
        {
            val = 0;
        }
        Device.setSoundLevel(val);
    }

    private static void saveSettings()
    {
        final byte[] data = new byte[4];
        data[0 + (1 * 1)] = (byte) Device.getSoundLevel();
        data[(1 + 2)] = (byte) 0;
        Device.saveRecord("settings", data, 1);
    }

    @Override
    public void resetGame()
    {
        super.resetCanvas();
        // Reset timer
        splashTimer = 0;

        showSplash = false;
        splashComplete = false;

        hintVisible = false;
        hintAcked = false;

        animLoading = false;
        animReady = false;

        startIconImage = endIconImage = null;
        bgImage = titleImage = null;
        this.animFrames = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        int[] yOffsets = { 16, 12, 2, -8, -12 };
        this.markerTypes = new int[] { 18, 15, -2, 0 };
        this.animPhases = new int[][] {
                { 2, this.animFrames[6], 0, this.animFrames[6], 1, this.animFrames[6], 500 },
                { 2, this.animFrames[2], 0, this.animFrames[2], 1, this.animFrames[2], GAME_SPEED },
                { 2, this.animFrames[1], 0, this.animFrames[1], 1, this.animFrames[1], GAME_SPEED },
                { 2, this.animFrames[0], 0, this.animFrames[0], 1, this.animFrames[0], GAME_SPEED, 2 },
                { -1, this.markerTypes[0], -1, this.markerTypes[0], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[0], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[1], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[2], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[3], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[0], -1, this.markerTypes[0], GAME_SPEED },
                { -1, this.markerTypes[0], 5, this.markerTypes[1], 5, this.markerTypes[0], GAME_SPEED, 1 },
                { -1, this.markerTypes[0], 5, this.markerTypes[2], 5, this.markerTypes[1], GAME_SPEED },
                { 5, this.markerTypes[0], 5, this.markerTypes[3], 5, this.markerTypes[2], GAME_SPEED },
                { 5, this.markerTypes[2], 5, this.markerTypes[1], 5, this.markerTypes[0], GAME_SPEED },
                { 5, this.markerTypes[3], 5, this.markerTypes[2], 5, this.markerTypes[1], GAME_SPEED },
                { 5, this.markerTypes[0], 5, this.markerTypes[3], 5, this.markerTypes[2], GAME_SPEED },
                { 5, this.markerTypes[1], 5, this.markerTypes[0], 5, this.markerTypes[3], GAME_SPEED },
                { 5, this.markerTypes[2], 2, this.animFrames[0], 5, this.markerTypes[0], GAME_SPEED },
                { 5, this.markerTypes[3], 2, this.animFrames[1], 5, this.markerTypes[1], GAME_SPEED },
                { 5, this.markerTypes[0], 2, this.animFrames[2], 5, this.markerTypes[2], GAME_SPEED },
                { 5, this.markerTypes[1], 2, this.animFrames[3], 5, this.markerTypes[3], GAME_SPEED },
                { 5, this.markerTypes[2], 2, this.animFrames[4], 5, this.markerTypes[0], GAME_SPEED },
                { 5, this.markerTypes[3], 2, this.animFrames[5], 5, this.markerTypes[1], GAME_SPEED },
                { 3, this.animFrames[0], 2, this.animFrames[6], 5, this.markerTypes[2], GAME_SPEED },
                { 3, this.animFrames[1], 2, this.animFrames[6], 5, this.markerTypes[3], GAME_SPEED },
                { 3, this.animFrames[2], 2, this.animFrames[6], 5, this.markerTypes[0], GAME_SPEED },
                { 3, this.animFrames[3], 2, this.animFrames[6], 5, this.markerTypes[1], GAME_SPEED },
                { 3, this.animFrames[4], 2, this.animFrames[6], 5, this.markerTypes[2], GAME_SPEED },
                { 3, this.animFrames[5], 2, this.animFrames[6], 5, this.markerTypes[3], GAME_SPEED },
                { 4, this.animFrames[0], 2, this.animFrames[6], 3, this.animFrames[6], GAME_SPEED },
                { 4, this.animFrames[1], 2, this.animFrames[6], 3, this.animFrames[6], GAME_SPEED },
                { 4, this.animFrames[2], 2, this.animFrames[6], 3, this.animFrames[6], GAME_SPEED },
                { 4, this.animFrames[6], 2, this.animFrames[6], 3, this.animFrames[6], 1000 } };
    }

    @Override
    public void pauseGame()
    {
        super.showCanvas();
    }
}
