import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 46, after a league match (the next round already saved): the two teams' catches and who won.
 * 5 or the continue softkey goes on to the standings.
 */
public final class TipSet
{
    // The flow's label of the standings
    private static final int STANDINGS = 12;

    private static final int BADGE = 65630;

    private static Image[] logos = new Image[2];
    private static Image badge;
    private static String title;
    private static String[] lines;
    private static boolean confirmed;

    public static void enter()
    {
        confirmed = false;
        title = Device.getText(GameScene.matchWon ? 200 : 201);
        // Texts 119 and 120 head the player's catch and the opponent's catch.
        lines = new String[] { OptionSet.team(GameCanvas.teamIds[0]), Device.getText(119) + " " + GameCanvas.formatAmount(Game.catches[0]) + " " + Device.getText(10), " ",
                OptionSet.team(GameCanvas.opponentTeam), Device.getText(120) + " " + GameCanvas.formatAmount(Game.catches[1]) + " " + Device.getText(10) };
        Device.setSoftkey(OptionSet.CONTINUE, 1);
    }

    // Steps 0 and 1: the two teams' logos; step 2: the winner's badge; nothing before a league has its teams
    public static void load(final int step)
    {
        // With no teams, nothing loads: the logos and the badge stay null, and paint draws no
        // badge.
        if (GameCanvas.teamIds.length == 0)
        {
            return;
        }
        if (step < 2)
        {
            // Step 0 loads the player's team logo and step 1 the opponent's.
            logos[step] = Device.loadImage(GameCanvas.teamImageIds[step == 0 ? GameCanvas.teamIds[0] : GameCanvas.opponentTeam]);
        }
        else
        {
            badge = Device.loadImage(BADGE);
        }
    }

    public static int update(final int dt)
    {
        return confirmed ? STANDINGS : -1;
    }

    public static void paint(final Graphics g)
    {
        OptionSet.paintPanel(g, title, lines, logos, true);
        // On equal catches there is no winner and so no badge.
        if (badge != null && Game.catches[0] != Game.catches[1])
        {
            final boolean won = Game.catches[0] > Game.catches[1];
            // The badge sits 8 pixels in from the left edge when the player won and from the right
            // edge when the opponent won, half way down.
            g.drawImage(badge, won ? 8 : Device.screenWidth() - 8, Device.screenHeight() >> 1, (won ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP);
        }
    }

    public static void handleKey(final int keyCode, final int type)
    {
        // Latched with |=: a confirmation holds until enter() clears it.
        confirmed |= OptionSet.confirms(keyCode, type);
    }

    public static void release()
    {
        logos = new Image[2];
        badge = null;
    }
}
