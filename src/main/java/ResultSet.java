import javax.microedition.lcdui.Graphics;

/**
 * The end of free fishing: screen 48 when the baits are gone, 49 when the legend is landed. The catch becomes
 * coins (one for each 100 g) and may be the best catch (score); the game is then saved. 5 or the continue
 * softkey goes on.
 */
public final class ResultSet
{
    // The flow's label after the result
    private static final int DONE = 21;

    private static String[] lines;
    private static boolean confirmed;

    public static void enter()
    {
        confirmed = false;
        Device.setSoftkey(OptionSet.CONTINUE, 1);
    }

    // The only step: the catch is counted, before GameCanvas saves the game
    public static void load(final int step)
    {
        final int caught = Game.catches[0];
        // Compared before score is raised below, so a catch equal to the old best is not a new
        // best.
        final boolean best = caught > GameCanvas.score;
        // Whole coins only: a 250 g catch gives 2 coins and the 50 g left over earns none.
        GameCanvas.coins += caught / 100;
        GameCanvas.score = Math.max(GameCanvas.score, caught);
        GameCanvas.hasSave = true;
        lines = new String[] { Device.getText(119) + " " + GameCanvas.formatAmount(caught) + " " + Device.getText(10),
                best ? Device.getText(129) : Device.getText(131) + " " + GameCanvas.formatAmount(GameCanvas.score) + " " + Device.getText(10),
                Device.getText(127) + " +" + caught / 100 + " = " + GameCanvas.coins };
    }

    public static int update(final int dt)
    {
        return confirmed ? DONE : -1;
    }

    public static void paint(final Graphics g)
    {
        OptionSet.paintPanel(g, Device.getText(GameCanvas.currentScreenId == 49 ? 199 : 198), lines, null, true);
        if (GameCanvas.dialogAnims != null)
        {
            // Animation 1 on screen 49 and 0 on screen 48, centred three quarters down the screen.
            GameCanvas.dialogAnims[GameCanvas.currentScreenId == 49 ? 1 : 0].paint(g, Device.screenWidth() >> 1, Device.screenHeight() * 3 / 4);
        }
    }

    public static void handleKey(final int keyCode, final int type)
    {
        // Latched with |=: once confirmed it stays set until enter() clears it.
        confirmed |= OptionSet.confirms(keyCode, type);
    }

    public static void release()
    {
        lines = null;
    }
}
