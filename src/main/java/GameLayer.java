import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The screen-flow interpreter: runs the game's script and hands every screen to GameCanvas.
 *
 * Resource 65556 holds the script, then the screen data: the code's length (int) and its bytes; the label count
 * (byte) and each label's code position (int); the number of screens with a menu (int) and for each its id and
 * its offset in the screen data (ints); the screen data to the end. An instruction is an opcode byte and its
 * arguments: SHOW screen (int) shows a screen and waits on it, SHOWFAST screen the same without pausing between
 * frames, GOTO label, IF query label goes to the label when checkCondition(query) holds, CMD command runs onCommand,
 * EVENT event (int) runs onEvent, ACTION screen (int) choice runs onAction, LOAD group group2 (255 for
 * none) count screens (int each) loads the groups' steps and builds the screens' menus, RELEASE group releases it,
 * HOLD waits on the current screen again, BACK shows the screen shown before the current one.
 * A jump target is a label, -1 to stay, -2 to go on after the current screen's SHOW, -3 to go back to the screen
 * shown before it. Going back to a screen whose menu a LOAD right before its SHOW builds runs that LOAD again.
 */
public final class GameLayer
{
    private static final int SHOW = 0;
    private static final int SHOWFAST = 1;
    private static final int GOTO = 2;
    private static final int IF = 3;
    private static final int CMD = 4;
    private static final int EVENT = 5;
    private static final int ACTION = 6;
    private static final int LOAD = 7;
    private static final int RELEASE = 8;
    private static final int HOLD = 9;
    private static final int BACK = 10;

    // Screens remembered for going back
    private static final int BACK_DEPTH = 16;

    // Images read by readRefs, by resource id
    public static Hashtable cache;

    public GameCanvas canvas;
    public int state;
    public int pc;
    public int index = -1;
    public MenuScreen menu;
    public byte[] savedFocus;
    public short[][] softkeyTargets;
    public MenuScreen[] menuScreens;

    // Load mode
    public int position;
    public int count;
    public boolean batchMode;
    public int groupSteps;
    public int group2Steps;
    public int[] ids;
    public boolean timing;
    public long timestamp;

    // Script and screen data
    public byte[] code;
    public byte[] screenData;
    public int[] offsets;

    private int[] labels;

    // Code position of the current screen's SHOW, and of the screens to go back to
    private int shownAt = -1;
    private final int[] backStack = new int[BACK_DEPTH];
    private int backCount;
    private boolean returning;

    // Code position of the LOAD being run, and after it
    private int loadAt;
    private int loadEnd = -1;

    // Where the current screen is come back to: its SHOW, or the LOAD right before it that builds its menu again
    private int entry;

    private boolean shown = true;
    private boolean reshow;

    public GameLayer(final int id, final GameCanvas canvas)
    {
        this.canvas = canvas;
        final byte[] data = Device.loadData(id);
        int p = 0;
        // The first int is the code length. After the copy, p sits on the label count.
        code = new byte[readInt(data, p)];
        p += 4;
        System.arraycopy(data, p, code, 0, code.length);
        p += code.length;
        // The label count is one unsigned byte, so there are at most 255 labels.
        labels = new int[data[p++] & 0xFF];
        for (int k = 0; k < labels.length; k++, p += 4)
        {
            labels[k] = readInt(data, p);
        }
        final int menus = readInt(data, p);
        p += 4;
        int screens = 0;
        // Tables are sized to the largest screen id with a menu, plus one. Screens without a menu
        // keep offset 0.
        for (int k = 0; k < menus; k++)
        {
            // This reads ahead at p + 8k without moving p, because the next loop reads the same
            // entries.
            screens = Math.max(screens, readInt(data, p + 8 * k) + 1);
        }
        offsets = new int[screens];
        for (int k = 0; k < menus; k++, p += 8)
        {
            offsets[readInt(data, p)] = readInt(data, p + 4);
        }
        // Screen data runs to the end of the resource, and offsets count from its start.
        screenData = new byte[data.length - p];
        System.arraycopy(data, p, screenData, 0, screenData.length);
        savedFocus = new byte[screens];
        softkeyTargets = new short[screens][];
        menuScreens = new MenuScreen[screens];
        canvas.script = code;
    }

    public static int readInt(final byte[] data, final int p)
    {
        // Big-endian: the bytes 00 00 01 02 give 258.
        return (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | data[p + 3] & 0xFF;
    }

    // A byte whose 255 stands for -1
    public static short widen(final byte b)
    {
        // Example: 0xFF gives -1 and 0x80 gives 128.
        return (short) (b == -1 ? -1 : b & 0xFF);
    }

    /**
     * Reads a reference at p: a kind byte, 0 for none, 1 for n image ids (ints, -1 for none), 2 for one animation id.
     * Sets imgBuf[0] and animBuf[0] (null where the reference has none) and returns the position after it.
     */
    public static int readRefs(final byte[] data, int p, final int n, final Image[][] imgBuf, final AnimationPlayer[] animBuf)
    {
        imgBuf[0] = null;
        animBuf[0] = null;
        final byte kind = data[p++];
        if (kind == 1)
        {
            final Image[] images = new Image[n];
            for (int k = 0; k < n; k++)
            {
                final int id = readInt(data, p);
                p += 4;
                if (id != -1)
                {
                    final Integer key = new Integer(id);
                    // cache must be set before the first kind 1 reference. An image that fails to
                    // load is not cached, so it is tried again each time.
                    images[k] = (Image) cache.get(key);
                    if (images[k] == null)
                    {
                        images[k] = Device.loadImage(id);
                        if (images[k] != null)
                        {
                            cache.put(key, images[k]);
                        }
                    }
                }
            }
            imgBuf[0] = images;
        }
        else if (kind == 2)
        {
            // An animation reference always loops.
            animBuf[0] = new AnimationPlayer(AssetManager.load(readInt(data, p)), true);
            p += 4;
        }
        return p;
    }

    public void jump(final int target)
    {
        // Visibility is checked before the target is looked at, so even a -1 jump notices hiding
        // and showing.
        watchShown();
        if (target == -1)
        {
            return;
        }
        // -2 resumes past the SHOW's five bytes, its opcode and screen int. For -3, next stays -1
        // and is handled below.
        final int next = target == -2 ? shownAt + 5 : target >= 0 ? labels[target] : -1;
        if (next != -1 && code[next] == HOLD)
        {
            // Going on to a HOLD is staying on the screen
            return;
        }
        if (target == -3)
        {
            // With nothing to go back to, or a screen that forbids it, the jump is ignored.
            if (backCount == 0 || !canvas.allowsBack(index))
            {
                return;
            }
            pc = backStack[--backCount];
            // returning stops the SHOW reached here from pushing the screen being left.
            returning = true;
        }
        else
        {
            pc = next;
        }
        state = 0;
    }

    // Stops the music while the game is hidden; once it is shown again, blocks a frame's input and, a frame later
    // (when the canvas has had its showNotify), enters the current menu screen again, which brings its music back
    private void watchShown()
    {
        if (reshow)
        {
            reshow = false;
            // Enters the current screen again with the same screen as old and new.
            canvas.changeScreen(index, index, menu);
        }
        final boolean now = BaseCanvas.instance.canvas.isShown();
        if (now != shown)
        {
            shown = now;
            canvas.setHidden(!now);
            if (now)
            {
                canvas.blockInput();
                // Only a screen with a menu is entered again.
                reshow = menu != null;
            }
        }
    }

    // Runs the script until it waits on a screen or starts loading
    public void run()
    {
        while (pc != -1 && state == 0)
        {
            final int op = code[pc];
            switch (op)
            {
            case SHOW:
            case SHOWFAST:
                show(readInt(code, pc + 1), pc);
                // SHOWFAST leaves state 5. pc -1 stops run until a jump sets it again.
                state = op == SHOWFAST ? 5 : 0;
                pc = -1;
                break;
            case GOTO:
                pc = labels[code[pc + 1] & 0xFF];
                break;
            case IF:
                // IF is three bytes: opcode, query and label.
                pc = canvas.checkCondition(code[pc + 1] & 0xFF) ? labels[code[pc + 2] & 0xFF] : pc + 3;
                break;
            case CMD:
                canvas.onCommand(index, code[pc + 1] & 0xFF);
                pc += 2;
                break;
            case EVENT:
                canvas.onEvent(readInt(code, pc + 1));
                pc += 5;
                break;
            case ACTION:
                canvas.onAction(readInt(code, pc + 1), code[pc + 5]);
                pc += 6;
                break;
            case LOAD:
                load();
                break;
            case RELEASE:
                canvas.releaseGroup(code[pc + 1]);
                pc += 2;
                break;
            case HOLD:
                pc = -1;
                break;
            case BACK:
                // BACK pops without the allowsBack check that a -3 jump makes.
                pc = backStack[--backCount];
                returning = true;
                break;
            default:
                throw new IllegalStateException("bad opcode " + op + " at " + pc);
            }
        }
    }

    private void show(final int screen, final int at)
    {
        // Screen 0 clears the history. Otherwise the screen left is pushed only on a forward move
        // to a different SHOW. Coming back, or showing the same SHOW again, pushes nothing.
        if (screen == 0)
        {
            backCount = 0;
        }
        else if (!returning && shownAt != -1 && at != shownAt)
        {
            // When the history is full, the oldest entry is dropped, keeping the 16 most recent.
            if (backCount == BACK_DEPTH)
            {
                System.arraycopy(backStack, 1, backStack, 0, --backCount);
            }
            // The entry is pushed, so going back reruns the LOAD that builds that screen's menu.
            backStack[backCount++] = entry;
        }
        returning = false;
        final int prev = index;
        if (menu != null)
        {
            menu.close();
        }
        index = screen;
        shownAt = at;
        entry = at;
        // A SHOW right after a LOAD (at == loadEnd) that lists this screen is come back to through
        // that LOAD.
        for (int k = 0; at == loadEnd && k < ids.length; k++)
        {
            if (ids[k] == screen)
            {
                entry = loadAt;
            }
        }
        menu = menuScreens[screen];
        Device.clearSoftkeys();
        if (menu != null)
        {
            // This restores the focus saved for the screen, 0..255.
            menu.select(savedFocus[screen] & 0xFF);
            canvas.setSlotValue(screen, menu, 2);
            menu.activate();
        }
        canvas.changeScreen(prev, screen, menu);
    }

    // Enters load mode for the LOAD at pc; pc stays on its first group while the steps run
    private void load()
    {
        // After this, code[pc] is the first group and code[pc + 1] the second.
        loadAt = pc++;
        final int group2 = code[pc + 1] & 0xFF;
        groupSteps = canvas.getLoadStepCount(code[pc]);
        group2Steps = group2 == 255 ? 0 : canvas.getLoadStepCount(group2);
        // The screen count byte comes next, then one int per screen.
        ids = new int[code[pc + 2]];
        for (int k = 0; k < ids.length; k++)
        {
            ids[k] = readInt(code, pc + 3 + 4 * k);
        }
        // Example: with 2 ids, loadEnd is 11 bytes past the first group byte.
        loadEnd = pc + 3 + 4 * ids.length;
        position = 0;
        // There is one step per group step and one per screen menu to build.
        count = groupSteps + group2Steps + ids.length;
        batchMode = false;
        timing = false;
        // State 3 stops run and makes isLoading true until endLoad.
        state = 3;
    }

    // Leaves load mode and goes on after the LOAD
    public void endLoad()
    {
        batchMode = false;
        state = 0;
        pc = loadEnd;
    }

    // Whether the layer is between screens, loading
    public boolean isLoading()
    {
        return state == 3;
    }

    public int getProgress()
    {
        // Each phase covers half: 0..50 before batch mode, 50..100 in it. Example: 10 of 40 steps
        // gives 12, or 62 in batch mode. max keeps an empty load from dividing by zero.
        final int done = position * 50 / Math.max(count, 1);
        return batchMode ? 50 + done : done;
    }
}
