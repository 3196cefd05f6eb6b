import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 45, the help: five pages of how to play with their pictures, and the about page once the start-up has
 * loaded it. 4 and 6 turn the pages, round and round; the back softkey leaves.
 */
public final class HelpSet
{
    // The flow's label that leaves the help
    private static final int LEAVE = 20;

    // The pages' texts, the about page's last
    private static final int TEXT = 280;
    private static final int ABOUT = 285;

    private static String[] pages = new String[6];
    private static int page;
    private static boolean left;

    public static void enter()
    {
        page = 0;
        left = false;
        // The back softkey; its command kind is checked in handleKey
        Device.setSoftkey(5, 3);
    }

    // One page a step; the about page with the last
    public static void load(final int step)
    {
        // Steps 0 to 4 load pages 0 to 4 from texts 280 to 284
        pages[step] = Device.getText(TEXT + step);
        if (step == 4)
        {
            // With no about text, the page stays null and the help has five pages
            pages[5] = GameCanvas.aboutLoaded ? Device.getText(ABOUT) : null;
        }
    }

    private static int count()
    {
        return pages[5] != null ? 6 : 5;
    }

    public static int update(final int dt)
    {
        return left ? LEAVE : -1;
    }

    public static void paint(final Graphics g)
    {
        GameCanvas.drawBackground(g);
        final int w = Device.screenWidth();
        MenuScreen.titleFont.drawText(g, Device.getText(73) + " " + (page + 1) + "/" + count(), w >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        int y = 2 * MenuScreen.titleFont.height();
        // Only the five how-to pages have pictures
        if (GameCanvas.helpAnims != null && page < 5)
        {
            GameCanvas.helpAnims[page].paint(g, w >> 1, y + GameCanvas.helpAnims[page].topOffset());
            y += GameCanvas.helpAnims[page].height() + 4;
        }
        // The page's words in lines, indented by the width of an "i"
        final MenuScreen text = new MenuScreen();
        text.setGrid(1, 1, 0);
        text.setItem(0, 1, pages[page], (Image[]) null, -1);
        text.setBounds(GameCanvas.textMargin, y, w - 2 * GameCanvas.textMargin, Device.screenHeight() - y);
        text.paint(g);
    }

    public static void handleKey(final int keyCode, final int type)
    {
        if (type == 3)
        {
            // Once set, this stays set; only a command of kind 2 leaves
            left |= Device.getCommandKind(keyCode) == 2;
        }
        else if (type == 0)
        {
            final int action = Device.mapKey(keyCode);
            if (action == Canvas.KEY_NUM4)
            {
                // count() is added before subtracting so page 0 turns back to the last page, not
                // to -1
                page = (page + count() - 1) % count();
            }
            else if (action == Canvas.KEY_NUM6)
            {
                page = (page + 1) % count();
            }
        }
    }

    public static void release()
    {
        // The about page is gone until the next load, so count() is back to 5
        pages = new String[6];
    }
}
