import javax.microedition.lcdui.Image;

/**
 * The more-games pages of screens 26-28 and 33.
 * Declared with the members the game calls; its behaviour comes with the more-games issue.
 */
public final class LevelData
{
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

    public static String[] getTitles()
    {
        return new String[0];
    }

    public static void build(final int[] a, final int[] b, final int[] c, final int[] d, final String[] titles, final int screen, final int style)
    {
    }
}
