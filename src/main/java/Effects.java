import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The guide of the 28 fish kinds: which are unlocked, kept in the save game.
 * Its screen (40) is declared with the members the game calls; its behaviour comes with the guide's issue.
 */
public final class Effects
{
    public static final int KINDS = 28;

    public static boolean[] unlocked = new boolean[KINDS];
    public static int selected;
    public static int[] titleIds = new int[KINDS];
    public static int[] descriptionIds = new int[KINDS];
    public static AnimationPlayer[] icons = new AnimationPlayer[KINDS];
    public static AnimationPlayer lockedIcon;

    // Unlocks a kind the player has landed
    public static void playGrab(final int type)
    {
        unlocked[type] = true;
    }

    public static void read(final DataInputStream in) throws IOException
    {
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
    }

    public static void load(final int step)
    {
    }

    public static int update(final int dt)
    {
        return -1;
    }

    public static void paint(final Graphics g)
    {
    }

    public static void handleKey(final int keyCode, final int type)
    {
    }

    public static void release()
    {
    }
}
