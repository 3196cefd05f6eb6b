import javax.microedition.lcdui.Graphics;

/**
 * The match screen (32 league, 39 free fishing) and its in-match menu.
 * Declared with the members the game calls; its behaviour comes with the match's issue.
 */
public final class GameScene
{
    public static int gameMode;
    public static int stage;
    public static int phase;
    public static int attackLevel;
    public static int defenseLevel;
    public static int staminaLevel;
    public static boolean upgradeAvailable;
    public static boolean resumeRequested;
    public static boolean restartRequested;
    public static GameScene matchMenu;

    public GameScene(final GameCanvas canvas, final TextFont titleFont, final TextFont menuFont, final TextFont baseFont)
    {
        matchMenu = this;
    }

    public static int loadStepCount()
    {
        return 0;
    }

    public static int getMusicId()
    {
        return -1;
    }

    public void enter()
    {
    }

    public int update(final int dt)
    {
        return 0;
    }

    public void paint(final Graphics g)
    {
    }

    public void handleKey(final int keyCode, final int type)
    {
    }

    public void resetMatch()
    {
    }

    public void resumeMatch()
    {
    }

    public void unlockAll()
    {
    }

    public void load(final int step)
    {
    }

    public void release()
    {
    }

    public int getValue()
    {
        return 0;
    }

    public void select(final int choice)
    {
    }
}
