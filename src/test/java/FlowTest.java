import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The screen flow after loading: the logo, the main menu and the screens it leads to, run from the start.
 */
@RunWith(MIDletRunner.class)
public class FlowTest
{
    /**
     * Canvas key codes of the digits 2, 8, 4, 6 and 5.
     */
    private static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    private static void down(final DCHook hook, final int times) throws Exception
    {
        for (int k = 0; k < times; k++)
        {
            Phone.key(hook, DOWN, 0);
        }
    }

    private static String[] texts(final MenuScreen menu) throws Exception
    {
        // Reads a private field by its name, so renaming the field breaks these tests.
        return (String[]) Phone.get(menu, "texts");
    }

    @Test
    public void mainMenuLeadsToItsScreensAndBackKeepsTheFocus() throws Exception
    {
        final DCHook hook = Phone.start();
        final long start = System.currentTimeMillis();
        final GameLayer layer = Phone.toLogo(hook);
        // Back on the logo does nothing; '5' skips the rest of its five seconds
        Phone.key(hook, 5, 3);
        // Back leaves the logo on screen 25.
        assertEquals(25, layer.index);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 0);
        // 3725 s is 1 h 2 min 5 s, which the statistics below show as 1:02:05.
        Stats.playSeconds = 3725;
        // Skipping with 5 must reach the menu well before the logo's own time would run out.
        assertTrue(System.currentTimeMillis() - start < 10000);

        // No title option and no G+: items 0, 1 and 9 are hidden, so are 5, 6, 10, 12 and 14
        final String[] items = texts(layer.menu);
        assertNull(items[0]);
        assertNull(items[1]);
        assertNull(items[5]);
        assertNull(items[9]);
        assertEquals("League", items[2]);
        assertEquals(2, layer.menu.selectedIndex);

        // Up wraps to the last item; down from League reaches Options, the fourth visible item after it
        Phone.key(hook, UP, 0);
        // Up from item 2 wraps to 13, the last visible item.
        assertEquals(13, layer.menu.selectedIndex);
        Phone.key(hook, DOWN, 0);
        // The first down wraps back to 2, then 3, 4, 7 and 8 follow; the hidden 5 and 6 are
        // skipped.
        down(hook, 4);
        assertEquals(8, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 3);
        // Back (a command of the back kind with no target of its own) returns with the focus where it was
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        assertEquals(8, layer.menu.selectedIndex);

        // Statistics: the ten figures, the time played as h:mm:ss
        down(hook, 1);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 23);
        final String[] lines = texts(layer.menu);
        assertEquals(10, layer.menu.itemCount);
        assertEquals("Time played: 1:02:05", lines[6]);
        // A best rank still at 100 is shown as "-".
        assertEquals("Best rank, Lake League: -", lines[7]);
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        // Back from the statistics keeps the focus on 11.
        assertEquals(11, layer.menu.selectedIndex);

        // Exit: the right softkey asks, its right softkey ends the MIDlet
        Phone.key(hook, 6, 3);
        Phone.waitForScreen(layer, 51);
        assertEquals(1, Device.getCommand(1));
        assertEquals(6, Device.getCommand(3));
        Phone.key(hook, 6, 3);
        assertTrue(hook.exitRequested);
    }

    @Test
    public void exitScreenOpensThePortalWithFive() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // "Free games!" opens the link on screen 50 and ends the MIDlet
        down(hook, 3);
        assertEquals(7, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitFor("the end of the MIDlet", new Phone.Condition()
        {
            public boolean holds()
            {
                return hook.exitRequested;
            }
        });
        // The screen stays on 50 while the MIDlet ends.
        assertEquals(50, layer.index);
    }

    @Test
    public void soundLevelShownChangedAndSavedInBothOptionMenus() throws Exception
    {
        // Byte 1 of the settings record holds the sound level, saved here as 4.
        Device.saveRecord("settings", new byte[] { 0, 4, 0, 0 }, 1);
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        down(hook, 4);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 3);
        // Options 3: the sound level is item 1 and shows the saved level
        assertEquals(1, layer.menu.selectedIndex);
        assertEquals(4, layer.menu.values[1]);
        Phone.key(hook, RIGHT, 0);
        // The second press leaves the level at 5, so 5 is the top.
        Phone.key(hook, RIGHT, 0);
        assertEquals(5, layer.menu.values[1]);
        assertEquals(5, Device.getSoundLevel());
        // The level is written to the record as soon as it changes.
        assertEquals(5, Device.loadRecord("settings")[1]);
        Phone.key(hook, LEFT, 0);
        assertEquals(4, Device.getSoundLevel());
        assertEquals(3, layer.index);

        // Options 8, from the league menu: the sound level is item 2
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        Phone.key(hook, UP, 0);
        Phone.key(hook, UP, 0);
        Phone.key(hook, UP, 0);
        // From Options (8), four ups go 7, 4, 3 and 2.
        Phone.key(hook, UP, 0);
        assertEquals(2, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 18);
        Phone.key(hook, DOWN, 0);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 8);
        assertEquals(4, layer.menu.values[2]);
        Phone.key(hook, DOWN, 0);
        Phone.key(hook, LEFT, 0);
        // Left from 4 both lowers the level and saves it.
        assertEquals(3, Device.loadRecord("settings")[1]);
        assertEquals(3, Device.getSoundLevel());
    }

    @Test
    public void resetProgressAsksFirstThenClearsTheSaveGame() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // Stats and an unlock are set and saved first, so that the reset has something to clear.
        Stats.matchesPlayed = 7;
        Effects.unlock(3);
        layer.canvas.saveGame();
        assertNotNull(Device.loadRecord("gamedata"));
        down(hook, 4);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 3);
        Phone.key(hook, DOWN, 0);
        assertEquals(5, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 14);
        // No: back to the options, nothing lost
        Phone.key(hook, 7, 3);
        Phone.waitForScreen(layer, 3);
        assertNotNull(Device.loadRecord("gamedata"));
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 14);
        // Yes: the save game is gone and the options come back with the reset item focused
        Phone.key(hook, 2, 3);
        Phone.waitForScreen(layer, 3);
        assertNull(Device.loadRecord("gamedata"));
        assertEquals(0, Stats.matchesPlayed);
        assertFalse(Effects.unlocked[3]);
        assertEquals(5, layer.menu.selectedIndex);
        // Back from the options goes to the main menu, not to the question
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
    }

    private static void typeCheat(final DCHook hook) throws Exception
    {
        final String code = "267837660";
        for (int k = 0; k < code.length(); k++)
        {
            // Each char widens to its key code, for example '2' to 50.
            Phone.key(hook, code.charAt(k), 0);
        }
    }

    @Test
    public void cheatCodeUnlocksEverythingOnlyWithItsProperty() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // Without feature 16 the code does nothing.
        typeCheat(hook);
        assertNull(Phone.get(layer.canvas, "cheatNotice"));
        assertFalse(Effects.unlocked[27]);
        assertEquals(0, GameCanvas.maxUnlockedLeague);

        // With the property set, the same code unlocks every item and league.
        Phone.setFeature(16);
        typeCheat(hook);
        assertNotNull(Phone.get(layer.canvas, "cheatNotice"));
        assertTrue(Effects.unlocked[27]);
        assertEquals(2, GameCanvas.maxUnlockedLeague);
        // The notice goes after two seconds
        final GameCanvas canvas = layer.canvas;
        Phone.waitFor("the notice to close", new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return Phone.get(canvas, "cheatNotice") == null;
            }
        });
    }

    @Test
    public void titleOptionOpensTheTitleAtStartAndItsChoiceComesBack() throws Exception
    {
        Phone.setFeature(2);
        Phone.setFeature(3);
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toLogo(hook);
        // 53 is FIRE, sent straight to the hook.
        hook.handleKey(53, 0);
        Phone.waitForScreen(layer, 29);
        final TitleScreen title = Device.getTitleScreen();
        assertTrue(title.visible);
        // The bonus game: the title closes, the flow goes on to the main menu, in bonus mode
        Phone.key(hook, DOWN, 0);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 0);
        assertFalse(title.visible);
        // 4 is TitleScreen.BONUS.
        assertEquals(4, title.getState());
        assertTrue(((Boolean) Phone.get(layer.canvas, "isBonusMode")).booleanValue());
        // The main menu offers the title again as its item 0
        assertEquals("Bonus game", texts(layer.menu)[0]);
    }

    @Test
    public void hidingStopsTheMusicAndShowingBringsItBack() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        down(hook, 2);
        assertEquals(4, layer.menu.selectedIndex);
        assertEquals(65550, GameCanvas.currentMusic);

        final Display display = Display.getDisplay(hook);
        // Showing another displayable hides the game canvas.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the music to stop", new Phone.Condition()
        {
            public boolean holds()
            {
                return GameCanvas.currentMusic == -1;
            }
        });

        display.setCurrent(hook.canvas);
        Phone.waitFor("the music to come back", new Phone.Condition()
        {
            public boolean holds()
            {
                return GameCanvas.currentMusic == 65550;
            }
        });
        // Showing the canvas again keeps the screen and the focus as they were.
        assertEquals(0, layer.index);
        assertEquals(4, layer.menu.selectedIndex);
    }
}
