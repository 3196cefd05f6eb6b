import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 43, the tackle shop: the coins won in free fishing buy the next level of the lure, the line or the reel
 * (up to 5), at 100 coins for each level already owned plus one. 2 and 8 choose, 5 buys, the back softkey leaves.
 */
public final class ShopSet
{
    private static final int PRICE = 100;

    private static String[] names = new String[3];
    private static int selected;
    private static boolean left;

    public static void enter()
    {
        left = false;
        selected = 0;
        Device.setSoftkey(5, 3);
    }

    // One article a step
    public static void load(final int step)
    {
        // The article texts are every other id from 126: 126, 128 and 130.
        names[step] = Device.getText(126 + 2 * step);
    }

    private static int level(final int article)
    {
        return article == 0 ? GameScene.lureLevel : article == 1 ? GameScene.lineLevel : GameScene.reelLevel;
    }

    public static int price(final int article)
    {
        // Level 0 costs 100 and level 4 costs 500; a level 5 price is shown nowhere and never
        // charged.
        return PRICE * (level(article) + 1);
    }

    // Buys the article's next level when the coins are there and the level is below 5
    public static boolean buy(final int article)
    {
        // Both checks come before the coins are taken, so a refused purchase changes nothing and
        // the coins never go below zero.
        if (level(article) >= 5 || GameCanvas.coins < price(article))
        {
            return false;
        }
        GameCanvas.coins -= price(article);
        if (article == 0)
        {
            GameScene.lureLevel++;
        }
        else if (article == 1)
        {
            GameScene.lineLevel++;
        }
        else
        {
            GameScene.reelLevel++;
        }
        return true;
    }

    public static int update(final int dt)
    {
        return left ? ItemSet.LEAVE : -1;
    }

    public static void paint(final Graphics g)
    {
        final String[] lines = new String[4];
        lines[0] = Device.getText(127) + " " + GameCanvas.coins;
        for (int k = 0; k < 3; k++)
        {
            lines[k + 1] = (k == selected ? "> " : "") + names[k] + " " + level(k) + "/5" + (level(k) < 5 ? " - " + price(k) : "");
        }
        OptionSet.paintPanel(g, Device.getText(65), lines, null, false);
    }

    public static void handleKey(final int keyCode, final int type)
    {
        if (type == 3)
        {
            // Only a softkey command of kind 2 leaves; the flag stays set until enter().
            left |= Device.getCommandKind(keyCode) == 2;
            return;
        }
        if (type != 0)
        {
            return;
        }
        switch (Device.mapKey(keyCode))
        {
        case Canvas.KEY_NUM2:
            // Adding 2 modulo 3 steps back one with wrap-around: 0 goes to 2.
            selected = (selected + 2) % 3;
            break;
        case Canvas.KEY_NUM8:
            selected = (selected + 1) % 3;
            break;
        case Canvas.KEY_NUM5:
            buy(selected);
            break;
        default:
            break;
        }
    }

    public static void release()
    {
        // A fresh array; the three load steps fill it again before the shop is shown.
        names = new String[3];
    }
}
