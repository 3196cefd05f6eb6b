import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget the screen data and GameCanvas fill.
 * Declared with the members the game calls; its behaviour comes with the screen-flow issue.
 */
public final class MenuScreen
{
    // The three default menu fonts: titles and highlights, items, bold items
    public static TextFont titleFont;
    public static TextFont fontSize;
    public static TextFont fontId;

    public int type;
    public int itemCount;
    public int selectedIndex;
    public int pressed;
    public int[] alignments = { -1, -1 };
    public int[] values = new int[0];
    public String[] valueLabels = new String[0];
    public int[] disabled = new int[0];
    public int[] itemHeights = new int[0];
    public int[][] blinkTimes;
    public AnimationPlayer[] itemAnims = new AnimationPlayer[0];
    public AnimationPlayer[] choiceAnims = new AnimationPlayer[0];
    public boolean hasTitleAnim;
    public AnimationPlayer titleAnim;

    public static void fillGradient(final Graphics g, final int x, final int y, final int width, final int height, final int top, final int bottom, final int direction)
    {
    }

    public void setGrid(final int columns, final int rows, final int style)
    {
        itemCount = rows;
        values = new int[rows];
        valueLabels = new String[rows];
        disabled = new int[rows];
        itemHeights = new int[rows];
        itemAnims = new AnimationPlayer[rows];
        choiceAnims = new AnimationPlayer[rows];
    }

    public void setStyle(final int style)
    {
        type = style;
    }

    public void setTitle(final String text, final Image image, final int align)
    {
    }

    public void setItem(final int index, final int columns, final String text, final Image[] images, final int style)
    {
    }

    public void setItem(final int index, final int columns, final String text, final AnimationPlayer anim, final int style)
    {
    }

    public void setFont(final int index, final TextFont font)
    {
    }

    public void setChoice(final int index, final String text, final Image[] images, final String[] choices, final Image[] choiceImages, final int style)
    {
    }

    public void setRange(final int index, final String text, final Image[] images, final int min, final int max, final int value)
    {
    }

    public int measureWidth(final int maxWidth)
    {
        return maxWidth;
    }

    public int measureHeight(final int width, final int maxHeight)
    {
        return maxHeight;
    }

    public void setBounds(final int x, final int y, final int width, final int height)
    {
    }

    public boolean isAutoSize()
    {
        return false;
    }

    public void select(final int index)
    {
        selectedIndex = index;
    }

    public int[] update(final int dt)
    {
        return null;
    }

    public void handleKey(final int keyCode, final int type)
    {
    }

    public void paint(final Graphics g)
    {
    }

    public void paint(final Graphics g, final int x, final int y)
    {
    }

    public void activate()
    {
    }

    public void close()
    {
    }
}
