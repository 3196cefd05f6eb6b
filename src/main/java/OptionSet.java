import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 44, before a round's match: the round, the player's team against its opponent with their logos.
 * 5 or the continue softkey starts the match.
 */
public final class OptionSet
{
    // The flow's label that starts the match
    private static final int MATCH = 11;

    // The softkey command that goes on
    static final int CONTINUE = 15;

    private static Image[] logos = new Image[2];
    private static String title;
    private static String[] lines;
    private static boolean confirmed;

    public static void enter()
    {
        confirmed = false;
        Device.setSoftkey(CONTINUE, 1);
    }

    // Steps 0 and 1: the two teams' logos; step 2: the round's texts; nothing before a league has its teams
    public static void load(final int step)
    {
        // Before the teams exist, nothing is loaded and the previous title and lines stay as they
        // were.
        if (GameCanvas.teamIds.length == 0)
        {
            return;
        }
        if (step < 2)
        {
            // Step 0 loads the player's team logo and step 1 the opponent's; both index
            // teamImageIds by team.
            logos[step] = Device.loadImage(GameCanvas.teamImageIds[step == 0 ? GameCanvas.teamIds[0] : GameCanvas.opponentTeam]);
            return;
        }
        final int rounds = GameCanvas.roundCounts[GameCanvas.leagueIndex];
        // The last round shows text 113; any other round fills text 112 with its number, so round
        // index 2 of 5 gives "3/5".
        title = GameCanvas.roundIndex + 1 == rounds ? Device.getText(113)
                : Device.formatText(Device.getText(112), new String[] { GameCanvas.roundIndex + 1 + "/" + rounds });
        lines = new String[] { team(GameCanvas.teamIds[0]), Device.getText(114), team(GameCanvas.opponentTeam) };
    }

    public static int update(final int dt)
    {
        return confirmed ? MATCH : -1;
    }

    public static void paint(final Graphics g)
    {
        paintPanel(g, title, lines, logos, true);
    }

    public static void handleKey(final int keyCode, final int type)
    {
        confirmed |= confirms(keyCode, type);
    }

    public static void release()
    {
        // Only the logos are dropped; the title and lines stay until the next load.
        logos = new Image[2];
    }

    static String team(final int team)
    {
        return Device.getText(GameCanvas.teamNameIds[team]);
    }

    // 5, or a softkey command of the confirming kind
    static boolean confirms(final int keyCode, final int type)
    {
        // 5 counts only on a press, and a softkey only on a release of the confirming kind; &&
        // binds before ||.
        return type == 0 && Device.mapKey(keyCode) == Canvas.KEY_NUM5 || type == 3 && Device.getCommandKind(keyCode) == 0;
    }

    // The menu background, a title, lines of text, a logo either side (null for none), and the hint that 5 goes on
    static void paintPanel(final Graphics g, final String title, final String[] lines, final Image[] images, final boolean goesOn)
    {
        GameCanvas.drawBackground(g);
        final int w = Device.screenWidth();
        int y = MenuScreen.titleFont.height();
        MenuScreen.titleFont.drawText(g, title, w >> 1, y, Graphics.HCENTER | Graphics.TOP);
        // Rows start three title heights down, which ItemSet relies on to place its pictures.
        y += 2 * MenuScreen.titleFont.height();
        if (images != null)
        {
            for (int k = 0; k < images.length; k++)
            {
                if (images[k] != null)
                {
                    // The first logo sits 8 pixels in from the left edge and every later one 8
                    // pixels in from the right, level with the first row.
                    g.drawImage(images[k], k == 0 ? 8 : w - 8, y, (k == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP);
                }
            }
        }
        for (int k = 0; k < lines.length; k++)
        {
            MenuScreen.itemFont.drawText(g, lines[k], w >> 1, y, Graphics.HCENTER | Graphics.TOP);
            y += MenuScreen.itemFont.height() + 2;
        }
        if (goesOn)
        {
            // Bottom-anchored on the top of the softkey bar.
            MenuScreen.dialogFont.drawText(g, Device.getText(123), w >> 1, Device.screenHeight() - Device.softkeyBarHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
