import javax.microedition.lcdui.Graphics;

/**
 * Screen HelpSet.
 * Declared with the members the game calls; its behaviour comes with its own issue.
 */
public final class HelpSet
{
    public static void enter()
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
