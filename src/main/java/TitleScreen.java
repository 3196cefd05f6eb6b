/**
 * The game's title component (screens 29-31, 34, 35).
 * Declared with the members the game calls; its behaviour comes with the screen-flow issue.
 */
public final class TitleScreen
{
    public MenuScreen menu;
    public boolean visible;
    public boolean busy;

    public void open()
    {
    }

    public int update(final int dt)
    {
        return 0;
    }

    public int getState()
    {
        return 0;
    }

    public boolean checkOption(final int n)
    {
        return false;
    }

    public String getLabel()
    {
        return null;
    }
}
