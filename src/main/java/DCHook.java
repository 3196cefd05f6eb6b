/*
 * Runs a game's startup sequence and then its main loop on one canvas. Each update call does one
 * step, guarded by flags, and returns, so the splash, the sound prompt, the logo animation, the
 * staged initialization and game play follow each other across frames. paint reads the same flags
 * to choose what to draw. handleKey answers the sound prompt by clearing promptVisible, which lets
 * update move on. After startup, update installs the prepared GameLayer and then lets its screen
 * and menu react, runs its script, or spends up to 50 ms per frame building its menu screens from
 * packed byte data. resetGame builds the animation tables that update and paint read, so it has to
 * run before the logo stage.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet (DCHook).
 * 
 * Loading flow:
 * 1. Splash screen (2200ms)
 * 2. Sound prompt (5 or the left softkey for sound, the right softkey for silence)
 * 3. G+ logo animation
 * 4. Multi-step initialization (fonts, animation players, game layer, pending assets)
 * 5. Run the game through the current GameLayer
 */
public class DCHook extends BaseCanvas
{
    // =====================================================================
    //  Constants
    // =====================================================================

    private static final int COMMAND_BUNDLE = 1703951;

    /**
     * Compared with a strict greater-than against the summed dt, so the splash ends on the first
     * update whose running total passes 2200 ms; with 50 ms frames that is the 45th frame, at 2250
     * ms.
     */
    private static final int SPLASH_DURATION = 2200;
    /**
     * Sleep time for most rows of animPhases. The 31 rows at 40 ms, plus the 500 ms first row and
     * the 1000 ms last row, block update for about 2740 ms in total.
     */
    private static final int LOGO_FRAME_DELAY = 40;

    // G+ animation resource IDs
    private static final int RES_BG = 65537;
    /**
     * Kept in splashIcon and drawn below the centre on both the splash screen and the sound prompt
     * screen.
     */
    private static final int RES_LOGO = 65538;
    /**
     * Hint image drawn 30 px above the bottom edge while the sound prompt waits for a key.
     */
    private static final int RES_PROMPT = 65539;
    /**
     * Loaded into titleImage on the first update and drawn 80 px above the logo on the splash and
     * prompt screens.
     */
    private static final int RES_TITLE = 65540;
    /**
     * RES_FRAME_A to RES_FRAME_F fill animFrameImages[0] to [5] in this order, and animPhases
     * refers to the images by that index, so this order decides what each phase value draws.
     */
    private static final int RES_FRAME_A = 65541;
    private static final int RES_FRAME_B = 65542;
    private static final int RES_FRAME_C = 65543;
    private static final int RES_FRAME_D = 65544;
    private static final int RES_FRAME_E = 65545;
    private static final int RES_FRAME_F = 65546;
    /**
     * Drawn top-centred 30 px above mid-screen when a column in marker mode holds markerTypes[0].
     */
    private static final int RES_START_ICON = 65547;
    /**
     * Placed like the start icon; used when a marker column holds markerTypes[2].
     */
    private static final int RES_END_ICON = 65548;

    /**
     * Passed as the entry value of the GameLayer built in orchestration step 2.
     */
    private static final int GAME_ENTRY = 65556;

    // =====================================================================
    //  Fields
    // =====================================================================

    // Layer prepared during orchestration, activated after completion
    private GameLayer nextLayer;

    // Current game layer (null until initialized)
    private GameLayer currentLayer;
    /**
     * Set from nextLayer when orchestration finishes; the next game update copies it into
     * currentLayer before using the layer, so a swap takes effect at the start of a tick.
     */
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

    // Whether the sound prompt is displayed
    private boolean promptVisible;

    // Sound prompt answered by the player
    private boolean promptAnswered;

    // Sound prompt image
    private Image promptImage;

    // G+ animation flags
    private boolean animPlaying, animReady;

    // Orchestration state
    private boolean orchestrating;
    /**
     * orchStepCount is set to 4 when orchestration starts, and orchStepIdx counts the steps
     * already done. paint turns them into the first half of the progress bar; for example, 3 of 4
     * steps gives 3 * 50 / 4 = 37 percent.
     */
    private int orchStepCount, orchStepIdx;

    // Loading progress shown before the game is drawn (-1 when done)
    private int loadProgress;

    // Whether the softkey commands have been registered
    private boolean commandsLoaded;

    // Fonts
    private TextFont fontBody;
    /**
     * fontBody, fontBold and fontHighlight are built in initFonts, copied into MenuScreen's static
     * fonts and passed to the first GameCanvas. They stay null if building a TextFont throws.
     */
    private TextFont fontBold;
    private TextFont fontHighlight;

    // Current animation frame index
    private static int animFrameIdx = 0;

    /**
     * startIconImage, endIconImage, bgImage and animFrameImages are loaded when the logo stage
     * begins and are set back to null once the animation has finished, before orchestration.
     */
    private Image startIconImage;
    private Image endIconImage;
    private Image bgImage;
    /**
     * Loaded with the splash and not released by the cleanup before orchestration; only resetGame
     * clears it.
     */
    private Image titleImage;
    /**
     * Six entries, indexed by the image values 0 to 5 in animPhases. The values 3 and 4 also move
     * their column, and 5 switches the column to marker mode.
     */
    private Image[] animFrameImages;

    // Y offsets used by the animation frames
    private int[] yOffsets;

    // Marker values selecting which icon to draw
    private int[] markerTypes;

    // Per frame: (image, y) for each of three columns, then the delay in ms
    private int[][] animPhases;

    // =====================================================================
    //  Update
    // =====================================================================

    public final void update(final int dt)
    {
        // Each call runs one startup step or one game tick. Every stage returns right after its
        // work, so paint can show the new state before the next step. Any exception is printed and
        // swallowed, and the next frame continues from whatever flags were already set.
        try
        {
            // Step 1: Splash screen
            if (!splashComplete && !showSplash)
            {
                // Both images load before showSplash turns on. If a load throws, showSplash stays
                // false and the next update repeats this whole step.
                titleImage = Device.loadImage(RES_TITLE);
                splashIcon = Device.loadImage(RES_LOGO);

                showSplash = true;

                // Register the softkey commands
                AssetManager.reset();
                // loadCommands reads the command bundle and registers each entry with Device;
                // commandsLoaded makes repeat calls do nothing.
                loadCommands();
                return;

            }

            if (showSplash)
            {
                splashTimer += dt;
                if (splashTimer > SPLASH_DURATION)
                {
                    // splashComplete stops the first block from loading the splash images again
                    // once showSplash is off.
                    showSplash = false;
                    splashComplete = true;
                }
                return;
            }

            // Step 2: Sound prompt
            if (!promptVisible && !promptAnswered)
            {
                // The prompt reuses splashIcon and titleImage from the splash, so only its hint
                // image is loaded here.
                promptImage = Device.loadImage(RES_PROMPT);

                promptVisible = true;

                // Cleared so that a later call to loadCommands would read and register the command
                // bundle again.
                commandsLoaded = false;

                // Codes 2 and 7 are the same raw key codes that handleKey accepts, with event type
                // 3, as "sound on" and "sound off".
                Device.setSoftkey(2, 1);
                Device.setSoftkey(7, 3);
                return;
            }
            // promptVisible is cleared only by handleKey or resetGame, so update waits here until
            // a key answers. During this wait currentLayer is still null and no game code runs.
            if (promptVisible)
            {
                // Wait for the player to answer the prompt
                return;
            }

            // Step 3: Load G+ logo + animation
            if (!animPlaying && !animReady)
            {
                // If a load throws, the error is only printed and animPlaying is still set. The
                // images after the failing load stay null.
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
                // animReady stays false while the rows play; both update and paint test
                // animPlaying first.
                animPlaying = true;
                animReady = false;
                return;

            }
            // Each update blocks the calling thread for the current row's delay (element 6) and
            // then moves on one row, so the animation advances one row per update whatever dt is.
            // Between updates, paint shows the row that animFrameIdx points at.
            if (animPlaying)
            {
                // Hold the current animation frame for its delay
                Thread.sleep(animPhases[animFrameIdx][6]);
                animFrameIdx++;

                // The end test follows the increment in the same call. By the time update returns
                // with animFrameIdx at 33, animPlaying is already false and paint no longer takes
                // its animation branch.
                if (animFrameIdx >= animPhases.length)
                {
                    animPlaying = false;
                    animReady = true;
                }
                return;

            }

            // Everything below runs on each update until completed is true, so the cleanup block
            // repeats on every orchestration frame and sets fields that are already null.
            if (!completed)
            {
                // Step 4: Cleanup and initialize orchestration
                splashIcon = null;
                // Releases the splash, prompt and logo images; titleImage is kept.
                promptImage = null;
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
                    // This first pass only sets the counters, so paint shows the bar at 0 before
                    // step 0 runs. Counting the finishing pass, orchestration takes six update
                    // calls.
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
                        // The GameCanvas receives this canvas and the three fonts from step 0.
                        // Step 0 must therefore run first, or the canvas receives nulls.
                        break;
                    case 3:
                        // Process all pending assets
                        for (int i = 0, n = AssetManager.pendingCount(); i < n; i++)
                        {
                            // n is read once before the loop, so only the assets pending at this
                            // moment are processed here. Anything queued while they are processed
                            // can be handled later by the batch pass at the end of a layer load.
                            AssetManager.processOne();
                        }
                        break;
                    }
                    // Incremented after every case, so each update performs exactly one step.
                    orchStepIdx++;
                }
                else
                {
                    // All steps complete
                    completed = true;
                    // Clearing orchestrating lets key and action handling work again, and
                    // pendingLayer lets the next update install the layer. Until that update,
                    // currentLayer is null and paint draws nothing.
                    orchestrating = false;
                    pendingLayer = nextLayer;
                    onLoadComplete();
                }
            }
            else
            {
                // Normal game update: delegate to GameLayer
                GameClock.time += dt;
                // The swap happens before the layer is used, so a layer placed in pendingLayer
                // runs from the start of this tick.
                if (pendingLayer != currentLayer)
                {
                    currentLayer = pendingLayer;
                }
                if (currentLayer != null)
                {
                    final GameLayer layer = currentLayer;
                    // In state 0 with pc at -1, the screen and menu react to input. With any other
                    // pc, the layer's script runs and BaseCanvas.busy is raised.
                    if (layer.state == 0)
                    {
                        if (layer.pc == -1)
                        {
                            // On every tick, the value that updateScreen returns for the current
                            // screen index is passed to jump.
                            layer.jump(layer.canvas.updateScreen(layer.index, dt));
                            if (layer.menu != null)
                            {
                                final int[] acts = layer.menu.update(dt);
                                // The menu's selection is remembered per screen index as a byte,
                                // which holds indexes up to 127 without wrapping.
                                layer.savedFocus[layer.index] = (byte) layer.menu.selectedIndex;
                                // When acts is null, nothing more happens this tick. acts[0] gives
                                // the kind: 1 jumps straight to acts[1], 0 looks up acts[1] as a
                                // command, and other kinds are ignored.
                                if (acts != null)
                                {
                                    if (acts[0] == 1)
                                    {
                                        layer.jump(acts[1]);
                                    }
                                    else if (acts[0] == 0)
                                    {
                                        boolean jumped = false;
                                        // softkeyTargets holds flat (command, target) pairs built
                                        // when the screen was loaded. For example, {5, 12, 6, 3}
                                        // jumps to 12 for command 5 and to 3 for command 6. The
                                        // loop does not stop at a match, so a command listed twice
                                        // causes one jump per match.
                                        final short[] arr = layer.softkeyTargets[layer.index];
                                        if (arr != null)
                                        {
                                            // Two reads per pass step through the pairs. The
                                            // loader below adds entries two at a time, so the
                                            // arrays it builds have an even length.
                                            for (int i = 0; i < arr.length;)
                                            {
                                                final short key = arr[i++];
                                                final short val = arr[i++];
                                                if (key == acts[1])
                                                {
                                                    layer.jump(val);
                                                    jumped = true;
                                                }
                                            }
                                        }
                                        // If no target matched, a command whose Device kind is 2
                                        // sends the layer to -3; the value -1 is skipped before
                                        // Device is asked.
                                        if (!jumped)
                                        {
                                            final int item = acts[1];
                                            if (item != -1 && Device.getCommandKind(item) == 2)
                                            {
                                                layer.jump(-3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // busy is raised whenever a script runs or the layer is in a state
                            // other than 0.
                            BaseCanvas.busy = true;
                            layer.run();
                        }
                    }
                    else
                    {
                        BaseCanvas.busy = true;
                        // States other than 0 and 3 get the same screen and menu handling as the
                        // idle state, but with busy set; state 3 is the load mode handled below.
                        if (layer.state != 3)
                        {
                            // This block mirrors the idle-state handling above, so a change to
                            // either must be copied to the other to keep both states behaving
                            // alike.
                            layer.jump(layer.canvas.updateScreen(layer.index, dt));
                            if (layer.menu != null)
                            {
                                final int[] acts = layer.menu.update(dt);
                                layer.savedFocus[layer.index] = (byte) layer.menu.selectedIndex;
                                if (acts != null)
                                {
                                    if (acts[0] == 1)
                                    {
                                        layer.jump(acts[1]);
                                    }
                                    else if (acts[0] == 0)
                                    {
                                        boolean jumped = false;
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
                                                    jumped = true;
                                                }
                                            }
                                        }
                                        if (!jumped)
                                        {
                                            final int item = acts[1];
                                            if (item != -1 && Device.getCommandKind(item) == 2)
                                            {
                                                layer.jump(-3);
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
                                // Loading is sliced by wall time. The do-while always runs at
                                // least one step, and more follow until position reaches count or
                                // 50 ms have passed since start, which keeps the frame responsive.
                                final long start = System.currentTimeMillis();
                                do
                                {
                                    if (layer.batchMode)
                                    {
                                        AssetManager.processOne();
                                    }
                                    else
                                    {
                                        // In batch mode each step processes one pending asset.
                                        // Otherwise, position falls into one of three ranges: the
                                        // first groupSteps steps, then group2Steps steps, then one
                                        // menu screen per remaining step. For example, with 3 and
                                        // 2, position 4 gives second-group step 1 and position 6
                                        // gives ids[1].
                                        final int idx = layer.position;
                                        if (idx < layer.groupSteps)
                                        {
                                            // First-group steps pass the code word at
                                            // layer.code[layer.pc] together with the step index.
                                            layer.canvas.loadStep(layer.code[layer.pc], idx);
                                        }
                                        else
                                        {
                                            final int si = idx - layer.groupSteps;
                                            if (si < layer.group2Steps)
                                            {
                                                layer.canvas.loadSecondGroupStep(layer.pc, si);
                                            }
                                            else
                                            {
                                                // Build the menu screen described by the screen data
                                                final int rel = si - layer.group2Steps;
                                                // rel selects the screen id from ids, and
                                                // offsets[sid] gives the position in screenData
                                                // where that screen's record starts.
                                                final int sid = layer.ids[rel];
                                                int n;
                                                short target;
                                                // The shared cache is created lazily, on the first
                                                // screen built by any layer.
                                                if (GameLayer.cache == null)
                                                {
                                                    GameLayer.cache = new Hashtable();
                                                }
                                                final byte[] data = layer.screenData;
                                                int p = layer.offsets[sid];
                                                // The record header is read in this order: item
                                                // count, columns and item alignment; then, after the
                                                // screen object is created, style, a 4-byte title
                                                // text id, one reference block and a label alignment
                                                // byte.
                                                final byte itemCount = data[p++];
                                                final Vector commandTargets = new Vector();
                                                // imgBuf and animBuf are one-slot holders passed to
                                                // readRefs. After each call the code reads the
                                                // decoded images and animation from them and
                                                // continues at the offset readRefs returns. The same
                                                // holders are reused for every later read.
                                                final Image[][] imgBuf = new Image[1][];
                                                final AnimationPlayer[] animBuf = new AnimationPlayer[1];
                                                final byte columns = data[p++];
                                                final byte itemAlign = data[p++];
                                                final MenuScreen s = new MenuScreen();
                                                // setSlotValue is called with 0 before the screen is
                                                // filled and with 1 after its items are added, so
                                                // the two calls bracket the build.
                                                layer.canvas.setSlotValue(sid, s, 0);
                                                layer.canvas.setLabelRegion(s, columns, itemCount, itemAlign);
                                                final byte style = data[p++];
                                                layer.canvas.applyStyle(s, style);
                                                final int titleTextId = GameLayer.readInt(data, p);
                                                p += 4;
                                                final String text = layer.canvas.getItemText(sid, titleTextId, -1);
                                                p = GameLayer.readRefs(data, p, 1, imgBuf, animBuf);
                                                // Only the first image of the title reference is
                                                // used; a null image array gives a null image.
                                                final Image img = imgBuf[0] == null ? null : imgBuf[0][0];
                                                final AnimationPlayer anim = animBuf[0];
                                                final byte align = data[p++];
                                                // A label is set only when text, an animation or an
                                                // image exists. An animation takes precedence, so
                                                // the image is ignored when both are present.
                                                if (text != null || anim != null || img != null)
                                                {
                                                    if (anim != null)
                                                    {
                                                        layer.canvas.setLabel(s, text, anim, align);
                                                    }
                                                    else
                                                    {
                                                        layer.canvas.setLabelImage(s, text, img, align);
                                                    }
                                                }
                                                // Each softkey is a command byte followed by a
                                                // target byte. An unsigned target of 255 means no
                                                // jump, so no pair is recorded, but the command
                                                // still goes into slot 0 or 1. For example, bytes 4
                                                // and 0x0A record the pair (4, 10), while 4 and 0xFF
                                                // only set the slot.
                                                final byte leftCommand = data[p++];
                                                final byte leftTarget = data[p++];
                                                if ((leftTarget & 0xFF) != 255)
                                                {
                                                    // The command stays a signed byte value while the
                                                    // target is widened to the range 0 to 254. Both
                                                    // later become shorts that the update loop compares
                                                    // against the menu's acts[1].
                                                    commandTargets.addElement(new Integer(leftCommand));
                                                    commandTargets.addElement(new Integer(leftTarget & 0xFF));
                                                }
                                                layer.canvas.setSlot(s, leftCommand, 0);
                                                final byte rightCommand = data[p++];
                                                final byte rightTarget = data[p++];
                                                if ((rightTarget & 0xFF) != 255)
                                                {
                                                    commandTargets.addElement(new Integer(rightCommand));
                                                    commandTargets.addElement(new Integer(rightTarget & 0xFF));
                                                }
                                                layer.canvas.setSlot(s, rightCommand, 1);
                                                // Each item starts with a kind byte, and each kind
                                                // reads its own field layout. The data must hold
                                                // only kinds 0 to 4: any other kind reads no further
                                                // bytes, and the next item would be read from the
                                                // wrong offset.
                                                for (int m = 0; m < itemCount; m++)
                                                {
                                                    final byte kind = data[p++];
                                                    switch (kind)
                                                    {
                                                    // Kind 0: text id, three references and one target
                                                    // byte widened by GameLayer.widen, added as a plain
                                                    // item of kind 0.
                                                    case 0:
                                                    {
                                                        final int textId = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = layer.canvas.getItemText(sid, textId, m);
                                                        p = GameLayer.readRefs(data, p, 3, imgBuf, animBuf);
                                                        final Image[] itemImages = imgBuf[0];
                                                        final AnimationPlayer itemAnim = animBuf[0];
                                                        target = GameLayer.widen(data[p++]);
                                                        layer.canvas.addItem(sid, s, m, kind, title, itemAnim, itemImages, target);
                                                        break;
                                                    }
                                                    // Kind 1, a choice item: text id, four references
                                                    // for the item, a signed count n, n 4-byte choice
                                                    // text ids, n references for the choices, then the
                                                    // target. A count byte of 3 means 12 bytes of text
                                                    // ids come before the choice references. The count
                                                    // must be 0 to 127.
                                                    case 1:
                                                    {
                                                        final int textId = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = layer.canvas.getItemText(sid, textId, m);
                                                        p = GameLayer.readRefs(data, p, 4, imgBuf, animBuf);
                                                        final Image[] itemImages = imgBuf[0];
                                                        final AnimationPlayer itemAnim = animBuf[0];
                                                        n = data[p++];
                                                        final String[] sub = new String[n];
                                                        for (int k = 0; k < n; k++)
                                                        {
                                                            final int choiceTextId = GameLayer.readInt(data, p);
                                                            p += 4;
                                                            sub[k] = layer.canvas.getItemText(sid, choiceTextId, m);
                                                        }
                                                        p = GameLayer.readRefs(data, p, n, imgBuf, animBuf);
                                                        final Image[] choiceImages = imgBuf[0];
                                                        final AnimationPlayer choiceAnim = animBuf[0];
                                                        target = GameLayer.widen(data[p++]);
                                                        layer.canvas.addChoiceItem(sid, s, m, title, itemAnim, itemImages, sub, choiceAnim, choiceImages, target);
                                                        break;
                                                    }
                                                    // Kind 2, a range item: text id, four references,
                                                    // unsigned low and high bytes (0 to 255), then the
                                                    // target.
                                                    case 2:
                                                    {
                                                        final int textId = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = layer.canvas.getItemText(sid, textId, m);
                                                        p = GameLayer.readRefs(data, p, 4, imgBuf, animBuf);
                                                        final Image[] itemImages = imgBuf[0];
                                                        final AnimationPlayer itemAnim = animBuf[0];
                                                        final int lo = data[p++] & 0xFF;
                                                        final int hi = data[p++] & 0xFF;
                                                        target = GameLayer.widen(data[p++]);
                                                        layer.canvas.addRangeItem(sid, s, m, title, itemAnim, itemImages, lo, hi, target);
                                                        break;
                                                    }
                                                    // Kind 3 adds no item. It skips a 9-byte field
                                                    // block, passes three references through readRefs to
                                                    // find their length, and skips 2 trailing bytes, so
                                                    // the offset stays aligned with the next item.
                                                    case 3:
                                                    {
                                                        p += 9;
                                                        p = GameLayer.readRefs(data, p, 3, imgBuf, animBuf);
                                                        p += 2;
                                                        break;
                                                    }
                                                    // Kind 4: text id and one reference, added as a
                                                    // kind-1 item with target -1; the data holds no
                                                    // target byte for it.
                                                    case 4:
                                                    {
                                                        final int textId = GameLayer.readInt(data, p);
                                                        p += 4;
                                                        final String title = layer.canvas.getItemText(sid, textId, m);
                                                        p = GameLayer.readRefs(data, p, 1, imgBuf, animBuf);
                                                        final Image[] itemImages = imgBuf[0];
                                                        final AnimationPlayer itemAnim = animBuf[0];
                                                        layer.canvas.addItem(sid, s, m, 1, title, itemAnim, itemImages, -1);
                                                        break;
                                                    }
                                                    }
                                                }
                                                // After all items, the screen is laid out, focus
                                                // goes to item 0 and the screen is stored under its
                                                // id. The softkey pairs are saved only if at least
                                                // one target was recorded; otherwise
                                                // softkeyTargets[sid] keeps its previous value.
                                                layer.canvas.setSlotValue(sid, s, 1);
                                                layer.canvas.layoutMenu(s);
                                                s.select(0);
                                                layer.menuScreens[sid] = s;
                                                if (commandTargets.size() > 0)
                                                {
                                                    // Copies the Vector of Integers into a short[] in
                                                    // the same (command, target) order that the update
                                                    // loop reads.
                                                    final short[] arr = new short[commandTargets.size()];
                                                    for (int k = 0; k < commandTargets.size(); k++)
                                                    {
                                                        arr[k] = (short) ((Integer) commandTargets.elementAt(k)).intValue();
                                                    }
                                                    layer.softkeyTargets[sid] = arr;
                                                }
                                            }
                                        }
                                    }
                                    layer.position++;
                                }
                                while (
                                        layer.position < layer.count && (int) (System.currentTimeMillis() - start) < 50);

                            }
                            else
                            {
                                int pending;
                                // When the planned steps are done and assets are pending, the same
                                // position and count are reused for a batch pass over them; for
                                // example, 7 pending assets set count to 7. batchMode stops this
                                // switch from happening again after the batch ends.
                                if (!layer.batchMode && (pending = AssetManager.pendingCount()) > 0)
                                {
                                    layer.position = 0;
                                    layer.count = pending;
                                    layer.batchMode = true;
                                }
                                else
                                {
                                    // Once nothing is pending, endLoad waits until at least 150 ms
                                    // have passed since the first tick that reached this point;
                                    // timing marks that the start time has been recorded. A layer
                                    // whose steps finish in one tick therefore still stays in load
                                    // mode for about 150 ms.
                                    long t = System.currentTimeMillis();
                                    boolean shouldAdvance;
                                    if (!layer.timing)
                                    {
                                        layer.timing = true;
                                        layer.timestamp = t;
                                    }
                                    if ((int) (t - layer.timestamp) >= 150)
                                    {
                                        layer.timing = false;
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
                    // loadProgress is polled after every game tick until it holds -1. Until then,
                    // paint shows the second half of the progress bar instead of the game.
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

    // Registers the softkey commands of the command bundle once
    private void loadCommands() throws Exception
    {
        // Each record is 11 bytes: kind, a 4-byte command id, a shared flag (1 means shared), a
        // 4-byte icon id (-1 for none) and an alignment byte. A shared icon comes from
        // AssetManager and any other icon from Device. The loop reads whole records until the data
        // ends, so the bundle length must be a multiple of 11; three commands take 33 bytes.
        if (!commandsLoaded)
        {
            final byte[] records = Device.loadData(COMMAND_BUNDLE);
            final int count = records.length;
            int j = 0;
            while (j < count)
            {
                final byte kind = records[j++];
                final int command = GameLayer.readInt(records, j);
                j += 4;
                final boolean shared = records[j++] == 1;
                final int iconId = GameLayer.readInt(records, j);
                j += 4;
                final byte align = records[j++];
                Image icon = null;
                if (iconId != -1)
                {
                    if (shared)
                    {
                        icon = AssetManager.loadSharedImage(iconId);
                    }
                    else
                    {
                        icon = Device.loadImage(iconId);
                    }
                }

                Device.addEntry(kind, command, icon, align);
            }
            // Set only after every record has been added, so an exception partway through leaves
            // it false.
            commandsLoaded = true;
        }
    }

    /**
     * Builds small plain, small bold and medium bold monospace fonts and publishes them to
     * MenuScreen's static fonts. The TextFont constructor can throw IOException, which is
     * swallowed and leaves any font not yet built as null.
     */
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
        // Chooses one screen from the startup flags in priority order: splash, sound prompt, logo
        // animation, orchestration progress, nothing while no layer is installed, load progress,
        // then the layer itself. Exceptions are printed, so one bad frame does not stop later
        // painting.
        try
        {
            if (showSplash)
            {
                final int w = Device.screenWidth();
                final int h = Device.screenHeight();
                // Anchor 3 is HCENTER|VCENTER, so the logo is centred 43 px below mid-screen and
                // the title 37 px above it (43 - 80).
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
            else if (promptVisible && !promptAnswered)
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
                if (promptImage != null)
                {
                    // Centred 30 px above the bottom edge.
                    g.drawImage(promptImage, w / 2, h - 30, 3);
                }
            }
            else if (animPlaying && !animReady)
            {
                // G+ logo + animation overlay
                final int[] xPositions = new int[] { 35, 88, 140 };

                g.setColor(0);
                g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
                g.drawImage(bgImage, Device.screenWidth() / 2, Device.screenHeight() / 2, 3);

                // The starting column values are recomputed every frame. For a screen 176 px wide
                // the formulas give 35, 88 and 140, the same as the starting values.
                xPositions[0] = (Device.screenWidth() - 105) / 2;
                xPositions[1] = Device.screenWidth() / 2;
                xPositions[2] = Device.screenWidth() - xPositions[0] - 1;

                // Each row holds three (value, y) pairs. -1 hides the column; 3 and 4 draw frame
                // image 3 or 4 at the left or right column's x; 5 switches to marker mode; any
                // other value draws that frame image at the column's own x, at mid-screen plus y.
                // In the row {4, 16, 2, 2, 3, 2}, column 0 draws image 4 at the right x and column
                // 2 draws image 3 at the left x.
                for (int i = 0; i < 3; i++)
                {
                    if (animPhases[animFrameIdx][i << 1] == -1)
                    {
                        continue;
                    }

                    int x = xPositions[i];
                    if (animPhases[animFrameIdx][i << 1] == 3)
                    {
                        x = xPositions[0];
                    }
                    else if (animPhases[animFrameIdx][i << 1] == 4)
                    {
                        x = xPositions[2];
                    }

                    final int yOff = Device.screenHeight() / 2;
                    if (animPhases[animFrameIdx][i << 1] == 5)
                    {
                        // In marker mode the second number chooses the picture: markerTypes[0]
                        // gives the start icon, [1] frame image 5 centred at mid-screen, and [2]
                        // the end icon. markerTypes[3] (0) matches none of these, so the column is
                        // blank for that row. Icons use anchor 17 (top-centre), 30 px above
                        // mid-screen, shifted 2 px left in columns 1 and 2.
                        final int[] markerOffsets = new int[] { 0, -2, -2 };
                        if (animPhases[animFrameIdx][(i << 1) + 1] == markerTypes[0])
                        {
                            g.drawImage(startIconImage, x + markerOffsets[i], yOff - 30, 17);
                        }
                        else if (animPhases[animFrameIdx][(i << 1) + 1] == markerTypes[1])
                        {
                            g.drawImage(animFrameImages[animPhases[animFrameIdx][i << 1]], x, yOff, 3);
                        }
                        else if (animPhases[animFrameIdx][(i << 1) + 1] == markerTypes[2])
                        {
                            g.drawImage(endIconImage, x + markerOffsets[i], yOff - 30, 17);
                        }
                    }
                    else
                    {
                        g.drawImage(animFrameImages[animPhases[animFrameIdx][i << 1]], x,
                                animPhases[animFrameIdx][(i << 1) + 1] + yOff, 3);
                    }
                }

            }
            else if (orchestrating)
            {
                // Orchestration progress bar
                final int progress = orchStepIdx * 50 / orchStepCount;
                // Orchestration fills the bar from 0 to 50 percent, and loadProgress later maps
                // onto 50 to 100; for example, loadProgress 60 draws 50 + 30 = 80.
                drawProgressBar(g, progress);
            }
            else if (currentLayer == null)
            {
                // Waiting for initialization
            }
            else if (loadProgress != -1)
            {
                // Loading still active - show its progress
                drawProgressBar(g, 50 + (loadProgress >> 1));
            }
            else
            {
                // Normal game: delegate to GameLayer
                final GameLayer layer = currentLayer;
                // While the layer reports that it is loading, its own progress display replaces
                // the screen and menu.
                if (!layer.isLoading())
                {
                    layer.canvas.paintScreen(layer.index, g);
                    if (layer.menu != null)
                    {
                        layer.canvas.paintMenuScreen(layer.index, g, layer.menu);
                    }
                }
                else
                {
                    layer.canvas.drawProgress(g, layer.getProgress());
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
        // During the prompt, the 5 key (type 0, after mapping) or raw code 2 (type 3) turns sound
        // on, and raw code 7 (type 3) turns it off. Both answers save settings and return. Other
        // keys fall through to the checks below, which do nothing because currentLayer is still
        // null during the prompt.
        try
        {
            if (promptVisible)
            {
                final int key = Device.mapKey(keyCode);

                if ((type == 0 && key == Canvas.KEY_NUM5) || (type == 3 && keyCode == 2))
                {
                    // The 5 key or the left softkey
                    promptAnswered = true;
                    promptVisible = false;
                    byte[] settings;
                    // The stored level is byte 1, the same byte saveSettings writes. A saved
                    // nonzero level is therefore kept, and a saved 0 is raised to 3 by
                    // setSoundEnabled.
                    if ((settings = Device.loadRecord("settings")) != null)
                    {
                        // Read the saved settings
                        final byte vol = settings[1];
                        // Use their sound level
                        Device.setSoundLevel(vol);
                    }
                    setSoundEnabled(true);
                    saveSettings();
                    return;
                }
                else if (type == 3 && keyCode == 7)
                {
                    // The right softkey
                    promptAnswered = true;
                    promptVisible = false;
                    setSoundEnabled(false);
                    saveSettings();
                    return;
                }
            }

            // Keys are dropped during orchestration. Afterwards they reach the layer only in
            // states 0 and 5, going first to the menu and then to the canvas.
            if (orchestrating)
            {
                return;
            }

            if (currentLayer != null)
            {
                final GameLayer layer = currentLayer;
                if (layer.state == 0 || layer.state == 5)
                {
                    if (layer.menu != null)
                    {
                        layer.menu.handleKey(keyCode, type);
                    }
                    if (layer.canvas != null)
                    {
                        layer.canvas.handleScreenKey(layer.index, keyCode, type);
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

    /**
     * Event 1 clears the menu's pressed state and tells the canvas it has resumed, unless the
     * layer is loading. Event 5 blocks canvas input. Other events, and any call during
     * orchestration or with no layer, are ignored.
     */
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
            if (!layer.isLoading())
            {
                if (layer.menu != null)
                {
                    layer.menu.pressed = 0;
                }
                layer.canvas.markResumed();
            }
        }
        else if (event == 5)
        {
            layer.canvas.blockInput();
        }
    }

    // =====================================================================
    //  UI Helpers
    // =====================================================================

    private static void drawProgressBar(final Graphics g, final int percent)
    {
        // Clears to black and draws a bar scaled from a 176x208 layout: half the screen wide,
        // 8/208 of its height but at least 5 px, and centred. On a 240x320 screen that gives a
        // 120x12 bar at (60, 154), and 50 percent fills (120 - 4) * 50 / 100 = 58 px inside a 2 px
        // inset.
        g.setColor(0);
        g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());

        final int barWidth = 88 * Device.screenWidth() / 176;
        int barHeight = 8 * Device.screenHeight() / 208;
        if (barHeight < 5)
        {
            barHeight = 5;
        }
        // Minus binds tighter than the shift, so this computes (screen - bar) / 2.
        final int barX = Device.screenWidth() - barWidth >> 1;
        final int barY = Device.screenHeight() - barHeight >> 1;
        final int fillWidth = (barWidth - 4) * percent / 100;

        g.setColor(16777215);
        // drawRect covers width + 1 pixels, so passing barWidth - 1 makes the outline exactly
        // barWidth by barHeight.
        g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
        g.fillRect(barX + 2, barY + 2, fillWidth, barHeight - 4);
    }

    /**
     * Turning sound on keeps a current nonzero level and uses 3 when the level was 0; turning it
     * off sets 0.
     */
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

    /**
     * Writes a 4-byte record with the sound level in byte 1 and zeros elsewhere; handleKey reads
     * the level back from byte 1.
     */
    private static void saveSettings()
    {
        final byte[] data = new byte[4];
        data[1] = (byte) Device.getSoundLevel();
        data[3] = 0;
        Device.saveRecord("settings", data, 1);
    }

    /**
     * Resets the splash, prompt and animation flags, so the next updates start again from the
     * splash, and rebuilds the tables that the logo stage reads. update and paint index animPhases
     * without a null check, so this must run before the animation stage.
     */
    @Override
    public void resetGame()
    {
        super.resetCanvas();
        // Reset timer
        splashTimer = 0;

        showSplash = false;
        splashComplete = false;

        promptVisible = false;
        promptAnswered = false;

        animPlaying = false;
        animReady = false;

        startIconImage = endIconImage = null;
        bgImage = titleImage = null;
        // Pixel offsets below mid-screen for image columns; yOffsets[0] = 16 draws an image 16 px
        // below centre, and -3 draws it 3 px above.
        this.yOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        // Codes compared in paint's marker mode, not pixel offsets.
        this.markerTypes = new int[] { 18, 15, -2, 0 };
        // Each row holds three (value, y-or-marker) pairs and a delay in ms at index 6. The first
        // four rows draw images 2, 0 and 1 at 2, 5, 14 and then 16 px below centre. After a blank
        // row, the marker rows cycle the markers through the columns. The last rows move images 2,
        // 3 and 4 through the columns and end on a 1000 ms hold.
        this.animPhases = new int[][] {
                { 2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500 },
                { 2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], LOGO_FRAME_DELAY },
                { 2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], LOGO_FRAME_DELAY },
                { 2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], LOGO_FRAME_DELAY, 2 },
                { -1, this.markerTypes[0], -1, this.markerTypes[0], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[0], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[1], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[2], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[3], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[0], -1, this.markerTypes[0], LOGO_FRAME_DELAY },
                { -1, this.markerTypes[0], 5, this.markerTypes[1], 5, this.markerTypes[0], LOGO_FRAME_DELAY, 1 },
                { -1, this.markerTypes[0], 5, this.markerTypes[2], 5, this.markerTypes[1], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[0], 5, this.markerTypes[3], 5, this.markerTypes[2], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[2], 5, this.markerTypes[1], 5, this.markerTypes[0], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[3], 5, this.markerTypes[2], 5, this.markerTypes[1], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[0], 5, this.markerTypes[3], 5, this.markerTypes[2], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[1], 5, this.markerTypes[0], 5, this.markerTypes[3], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[2], 2, this.yOffsets[0], 5, this.markerTypes[0], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[3], 2, this.yOffsets[1], 5, this.markerTypes[1], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[0], 2, this.yOffsets[2], 5, this.markerTypes[2], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[1], 2, this.yOffsets[3], 5, this.markerTypes[3], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[2], 2, this.yOffsets[4], 5, this.markerTypes[0], LOGO_FRAME_DELAY },
                { 5, this.markerTypes[3], 2, this.yOffsets[5], 5, this.markerTypes[1], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.markerTypes[2], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.markerTypes[3], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.markerTypes[0], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.markerTypes[1], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.markerTypes[2], LOGO_FRAME_DELAY },
                { 3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.markerTypes[3], LOGO_FRAME_DELAY },
                { 4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], LOGO_FRAME_DELAY },
                { 4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], LOGO_FRAME_DELAY },
                { 4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], LOGO_FRAME_DELAY },
                { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 } };
    }

    @Override
    public void pauseGame()
    {
        super.showCanvas();
    }
}
