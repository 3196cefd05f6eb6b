import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The guide of the 28 fish kinds (screen 40): a list of the kinds, the ones not landed yet locked; 5 opens the
 * selected kind's page (screen 21, which GameCanvas fills). The unlocked kinds are kept in the save game.
 */
public final class Effects
{
    public static final int KINDS = 28;

    // The flow's labels: the selected kind's page, leaving the guide
    private static final int DETAIL = 14;
    private static final int LEAVE = 15;

    // Icons: one a kind from the first id on, and the locked one
    private static final int ICON = 196620;
    private static final int LOCKED_ICON = 196648;

    // Softkey commands: select, back
    private static final int SELECT = 1;
    private static final int BACK = 5;

    public static boolean[] unlocked = new boolean[KINDS];
    public static int selected;
    public static int[] titleIds = new int[KINDS];
    public static int[] descriptionIds = new int[KINDS];
    public static AnimationPlayer[] icons = new AnimationPlayer[KINDS];
    public static AnimationPlayer lockedIcon;

    private static int result = -1;

    static
    {
        for (int k = 0; k < KINDS; k++)
        {
            // Titles are texts 300..327 and descriptions 330..357.
            titleIds[k] = 300 + k;
            descriptionIds[k] = 330 + k;
        }
    }

    // Unlocks a kind the player has landed
    public static void unlock(final int kind)
    {
        unlocked[kind] = true;
    }

    public static void read(final DataInputStream in) throws IOException
    {
        // The save holds exactly KINDS booleans in kind order, so changing KINDS changes the save
        // layout.
        for (int k = 0; k < KINDS; k++)
        {
            unlocked[k] = in.readBoolean();
        }
    }

    public static void write(final DataOutputStream out) throws IOException
    {
        for (int k = 0; k < KINDS; k++)
        {
            out.writeBoolean(unlocked[k]);
        }
    }

    public static void reset()
    {
        unlocked = new boolean[KINDS];
        selected = 0;
    }

    public static void unlockAll()
    {
        for (int k = 0; k < KINDS; k++)
        {
            unlocked[k] = true;
        }
    }

    public static void enter(final boolean fresh)
    {
        if (fresh)
        {
            selected = 0;
        }
        result = -1;
        Device.setSoftkey(SELECT, 1);
        Device.setSoftkey(BACK, 3);
    }

    // One kind's icon a step; the locked icon with the first
    public static void load(final int step)
    {
        if (step == 0)
        {
            // The locked icon comes with step 0, so rowHeight counts its height from the first
            // step on.
            lockedIcon = new AnimationPlayer(AssetManager.load(LOCKED_ICON), false);
        }
        // Kind k uses icon id ICON + k.
        icons[step] = new AnimationPlayer(AssetManager.load(ICON + step), false);
    }

    public static int update(final int dt)
    {
        return result;
    }

    // The rows of the list that fit between the title and the softkeys
    private static int rows()
    {
        // Three title-font heights are kept besides the softkey bar; the list starts two of them
        // down.
        return (Device.screenHeight() - Device.softkeyBarHeight() - 3 * MenuScreen.titleFont.height()) / rowHeight();
    }

    private static int rowHeight()
    {
        // Before the locked icon is loaded, only the font sets the row height.
        return Math.max(MenuScreen.itemFont.height(), lockedIcon == null ? 0 : lockedIcon.height()) + 2;
    }

    public static void paint(final Graphics g)
    {
        GameCanvas.drawBackground(g);
        final int w = Device.screenWidth();
        MenuScreen.titleFont.drawText(g, Device.getText(64), w >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        final int rows = rows();
        // The selection is kept mid-list where possible and clamped so the window stays inside the
        // list. Example: with 7 rows and selected 26, min(23, 21) = 21 shows kinds 21..27. When
        // more rows fit than there are kinds, the list starts at 0.
        final int first = Math.max(0, Math.min(selected - rows / 2, KINDS - rows));
        int y = 2 * MenuScreen.titleFont.height();
        for (int k = first; k < first + rows && k < KINDS; k++)
        {
            final AnimationPlayer icon = unlocked[k] ? icons[k] : lockedIcon;
            if (icon != null)
            {
                // Each icon is centred halfway down its row, with its left edge 8 pixels in.
                icon.paint(g, 8 + icon.halfWidth(), y + rowHeight() / 2);
            }
            final TextFont font = k == selected ? MenuScreen.titleFont : MenuScreen.itemFont;
            // Locked kinds show text 252 in place of their title. The numbering starts at 1.
            font.drawText(g, (k + 1) + ". " + Device.getText(unlocked[k] ? titleIds[k] : 252), 48, y + 1, Graphics.LEFT | Graphics.TOP);
            y += rowHeight();
        }
        // The indicators that more kinds are above or below
        if (GameCanvas.indicatorAnims != null)
        {
            if (first > 0)
            {
                GameCanvas.indicatorAnims[0].paint(g, w - 10, 2 * MenuScreen.titleFont.height());
            }
            if (first + rows < KINDS)
            {
                GameCanvas.indicatorAnims[1].paint(g, w - 10, y - rowHeight() / 2);
            }
        }
    }

    public static void handleKey(final int keyCode, final int type)
    {
        if (type == 3)
        {
            // Command kind 0 opens the page and kind 2 leaves. Any other kind clears a pending
            // result.
            result = Device.getCommandKind(keyCode) == 0 ? DETAIL : Device.getCommandKind(keyCode) == 2 ? LEAVE : -1;
            return;
        }
        // Releases are ignored. Presses and repeats both move the selection, so holding a key
        // scrolls.
        if (type == 1)
        {
            return;
        }
        switch (Device.mapKey(keyCode))
        {
        case Canvas.KEY_NUM2:
            // Adding KINDS - 1 keeps the value non-negative, so up from 0 wraps to 27.
            selected = (selected + KINDS - 1) % KINDS;
            break;
        case Canvas.KEY_NUM8:
            selected = (selected + 1) % KINDS;
            break;
        case Canvas.KEY_NUM5:
            result = DETAIL;
            break;
        default:
            break;
        }
    }

    public static void release()
    {
        for (int k = 0; k < KINDS; k++)
        {
            if (icons[k] != null)
            {
                icons[k].release();
                icons[k] = null;
            }
        }
        lockedIcon = null;
    }
}
