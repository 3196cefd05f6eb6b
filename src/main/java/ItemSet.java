import javax.microedition.lcdui.Graphics;

/**
 * Screen 41, the player's tackle: the lure, line and reel levels with their pictures, and the upgrades taken.
 * The back softkey leaves.
 */
public final class ItemSet
{
    // The flow's label that leaves the screens of group 8
    static final int LEAVE = 16;

    private static String[] lines = new String[4];
    private static boolean left;

    public static void enter()
    {
        left = false;
        Device.setSoftkey(5, 3);
    }

    // One row a step: lure, line, reel, the upgrades taken
    public static void load(final int step)
    {
        final int[] levels = { GameScene.lureLevel, GameScene.lineLevel, GameScene.reelLevel };
        // Steps 0 to 2 show texts 126, 128 and 130, each with its level out of 5; step 3 shows
        // text 125 with the upgrade count.
        lines[step] = step < 3 ? Device.getText(126 + 2 * step) + ": " + levels[step] + "/5" : Device.getText(125) + ": " + GameCanvas.upgradeCount;
    }

    public static int update(final int dt)
    {
        return left ? LEAVE : -1;
    }

    public static void paint(final Graphics g)
    {
        OptionSet.paintPanel(g, Device.getText(74), lines, null, false);
        // The tackle's pictures beside their rows
        if (GameCanvas.optionAnims != null)
        {
            // paintPanel puts its first row at three title heights and steps each row by the item
            // height plus 2, so each picture sits centred on its row.
            int y = 3 * MenuScreen.titleFont.height();
            for (int k = 0; k < 3; k++)
            {
                GameCanvas.optionAnims[k].paint(g, 16, y + MenuScreen.itemFont.height() / 2);
                y += MenuScreen.itemFont.height() + 2;
            }
        }
    }

    public static void handleKey(final int keyCode, final int type)
    {
        // Stays set once the back softkey is released; only enter clears it.
        left |= type == 3 && Device.getCommandKind(keyCode) == 2;
    }

    public static void release()
    {
        lines = new String[4];
    }
}
