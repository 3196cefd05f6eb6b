import javax.microedition.lcdui.Image;

/**
 * The game's title component (screens 29-31, 34, 35): a menu asking how to play. Its options are application
 * properties (Device.getFeature): option 2 opens it at the start, option 3 offers the bonus game.
 */
public final class TitleScreen
{
    // Choices the title gives back
    private static final int PLAY = 1;
    static final int BONUS = 4;

    // Texts: title, the main menu's label for the title, play, bonus game
    private static final int TEXT_TITLE = 40;
    private static final int TEXT_LABEL = 41;
    private static final int TEXT_PLAY = 42;
    private static final int TEXT_BONUS = 43;

    public MenuScreen menu;
    public boolean visible;

    // Set once a choice is made, until the title is opened again
    public boolean busy;

    private int state;

    public void open()
    {
        menu = new MenuScreen();
        final boolean bonus = checkOption(3);
        // One item, or two when option 3 adds the bonus game.
        menu.setGrid(1, bonus ? 2 : 1, 1);
        menu.setStyle(4);
        menu.setTitle(Device.getText(TEXT_TITLE), null, 1);
        menu.setItem(0, 0, Device.getText(TEXT_PLAY), (Image[]) null, PLAY);
        if (bonus)
        {
            menu.setItem(1, 0, Device.getText(TEXT_BONUS), (Image[]) null, BONUS);
        }
        // The width leaves at least 16 pixels of the screen free.
        final int width = menu.measureWidth(Device.screenWidth() - 16);
        // The height is capped so the menu never covers the softkey bar.
        final int height = Math.min(menu.measureHeight(width, Device.screenHeight()), Device.screenHeight() - Device.softkeyBarHeight());
        // Shift binds looser than minus, so this halves the free space and centres the menu in the
        // area above the softkey bar.
        menu.setBounds(Device.screenWidth() - width >> 1, Device.screenHeight() - Device.softkeyBarHeight() - height >> 1, width, height);
        menu.select(0);
        menu.activate();
        visible = true;
        busy = false;
        state = 0;
    }

    // 0 while the title is open, else the player's choice
    public int update(final int dt)
    {
        if (!visible || menu == null)
        {
            // Closed or never opened: the player's choice, or PLAY when none was made.
            return state == 0 ? PLAY : state;
        }
        final int[] event = menu.update(dt);
        // Event kind 1 is a choice, and event[1] carries the chosen item's value, PLAY or BONUS.
        if (event != null && event[0] == 1)
        {
            state = event[1];
            visible = false;
            busy = true;
            menu.close();
        }
        return visible ? 0 : state;
    }

    public int getState()
    {
        return state;
    }

    public boolean checkOption(final int n)
    {
        // Any value counts, as long as the property is present.
        return Device.getFeature(n) != null;
    }

    // The main menu's item for the title, null when the title is not offered
    public String getLabel()
    {
        return checkOption(2) ? Device.getText(TEXT_LABEL) : null;
    }
}
