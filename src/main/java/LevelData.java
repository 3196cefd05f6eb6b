import javax.microedition.lcdui.Image;

/**
 * The more-games pages of screens 26-28 and 33: one page a game, with its title, picture and description, turned
 * with 4 and 6; the confirm softkey opens the game's link. A page whose link is "nolink" shows the info page, a
 * link that cannot be opened the fail page. The entries come from resource 65560 (see GameCanvas).
 */
public final class LevelData
{
    // The arrows either side of the pages
    private static final int LEFT_ARROW = 65631;
    private static final int RIGHT_ARROW = 65632;

    // The softkey commands: open the link, leave
    private static final int CONFIRM = 1;
    private static final int BACK = 5;

    // The fail page's text
    private static final int TEXT_FAIL = 261;

    public static int[][] layout;
    public static MenuScreen[] pages;
    public static MenuScreen failPage;
    public static MenuScreen infoPage;
    public static MenuScreen currentPage;
    public static String[] links = new String[0];
    public static String currentLink;
    public static Image leftArrow;
    public static Image rightArrow;
    public static int pageIndex;
    public static int shownIndex;
    public static int savedIndex;
    public static int pageCount;
    public static int confirmCommand;
    public static int elapsed;

    // The games' titles, from the layout's first row of text ids
    public static String[] getTitles()
    {
        // layout must be set with a first row before the titles are read.
        final String[] titles = new String[layout[0].length];
        for (int k = 0; k < titles.length; k++)
        {
            titles[k] = Device.getText(layout[0][k]);
        }
        return titles;
    }

    // Builds a page for each game of the screen's list: its picture, link, title and description
    public static void build(final int[] imageIds, final int[] linkIds, final int[] titleIds, final int[] textIds, final String[] titles, final int screen, final int style)
    {
        pageCount = titles.length;
        confirmCommand = CONFIRM;
        leftArrow = Device.loadImage(LEFT_ARROW);
        rightArrow = Device.loadImage(RIGHT_ARROW);
        // Leaves room for an arrow plus 5 pixels on each side, but only when there is another page
        // to turn to; a 10 wide arrow makes each page 30 narrower.
        final int margin = pageCount > 1 ? rightArrow.getWidth() + 5 : 0;
        links = new String[pageCount];
        pages = new MenuScreen[pageCount];
        for (int k = 0; k < pageCount; k++)
        {
            // links and pages share an index, so every id array must hold at least as many entries
            // as titles.
            links[k] = Device.getText(linkIds[k]);
            final MenuScreen page = new MenuScreen();
            // Anchor 3 includes Graphics.HCENTER, so the description's lines are centred.
            page.setGrid(1, 2, 3);
            page.setStyle(style);
            page.setTitle(titles[k], null, 1);
            page.setItem(0, 1, null, new Image[] { Device.loadImage(imageIds[k]) }, -1);
            page.setItem(1, 1, Device.getText(textIds[k]), (Image[]) null, -1);
            page.commands[0] = CONFIRM;
            page.commands[1] = BACK;
            place(page, Device.screenWidth() - 2 * margin);
            pages[k] = page;
        }
        // The fail page is rebuilt on each build so it takes the same style as the pages.
        failPage = message(Device.getText(TEXT_FAIL), style);
        pageIndex = 0;
        shownIndex = 0;
        // No page is shown until the flow picks one.
        currentPage = null;
    }

    // A page with one message and a softkey to go on
    public static MenuScreen message(final String text, final int style)
    {
        final MenuScreen page = new MenuScreen();
        page.setGrid(1, 1, 3);
        page.setStyle(style);
        page.setItem(0, 1, text, (Image[]) null, -1);
        page.commands[0] = CONFIRM;
        // A message page has no arrows, so it takes the whole width.
        place(page, Device.screenWidth());
        return page;
    }

    private static void place(final MenuScreen page, final int width)
    {
        // A tall page is cut to the space above the softkey bar, so it never reaches under the
        // bar.
        final int height = Math.min(page.measureHeight(width, Device.screenHeight()), Device.screenHeight() - Device.softkeyBarHeight());
        // Subtraction binds before the shift, so the page is centred in the space above the
        // softkey bar: a 320 high screen, a 40 bar and a 200 high page give y = 40.
        page.setBounds(0, Device.screenHeight() - Device.softkeyBarHeight() - height >> 1, width, height);
    }
}
