import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 47, when the league's season is over and its result recorded: the player's rank, wins and catch, and
 * the cup the rank earns. 5 or the continue softkey goes on to the result.
 */
public final class BonusSet
{
    // The flow's label of the result
    private static final int RESULT = 13;

    // Gold, silver and bronze cups
    private static final int[] CUPS = { 65627, 65628, 65629 };

    private static Image[] cups = new Image[CUPS.length];
    private static String[] lines;
    private static int reward;
    private static boolean confirmed;

    public static void enter()
    {
        confirmed = false;
        final int rank = GameCanvas.getPlayerRank();
        // reward indexes the cups. Paint shows no cup for a value past the last one.
        reward = MathUtil.scale(rank, GameCanvas.teamCounts[GameCanvas.leagueIndex], 4);
        lines = new String[] { Device.getText(GameCanvas.leagueNameIds[GameCanvas.leagueIndex]), Device.formatText(Device.getText(136), new String[] { Device.getText(140 + rank) }),
                Device.getText(122) + " " + GameCanvas.teamWins[0], Device.getText(121) + " " + GameCanvas.formatAmount(GameCanvas.teamScores[0]) + " " + Device.getText(10) };
        Device.setSoftkey(OptionSet.CONTINUE, 1);
    }

    // One cup a step
    public static void load(final int step)
    {
        cups[step] = Device.loadImage(CUPS[step]);
    }

    public static int update(final int dt)
    {
        return confirmed ? RESULT : -1;
    }

    public static void paint(final Graphics g)
    {
        OptionSet.paintPanel(g, Device.getText(124), lines, reward < cups.length ? new Image[] { cups[reward] } : null, true);
    }

    public static void handleKey(final int keyCode, final int type)
    {
        // With |= a confirmation stays once made, so later keys cannot undo it before update reads
        // it.
        confirmed |= OptionSet.confirms(keyCode, type);
    }

    public static void release()
    {
        // A fresh array drops the images, so load must run again before a cup can show.
        cups = new Image[CUPS.length];
    }
}
