import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The more-games pages, opened from the main menu's G+ item.
 */
@RunWith(MIDletRunner.class)
public class MoreGamesTest
{
    private DCHook hook;
    private GameLayer layer;

    private void openPages() throws Exception
    {
        // Set before start, since the emulator reads the application properties when the MIDlet
        // asks.
        Phone.setFeature(5);
        hook = Phone.start();
        layer = Phone.toMainMenu(hook);
        // With the portal there, the main menu starts on its G+ item
        assertEquals(1, layer.menu.selectedIndex);
        Phone.key(hook, Canvas.KEY_NUM5, 0);
        Phone.waitForScreen(layer, 27);
        showing(0);
    }

    private static void showing(final int page) throws Exception
    {
        Phone.waitFor("page " + page, new Phone.Condition()
        {
            public boolean holds()
            {
                // Both are required, because the index can change before the page has loaded.
                return LevelData.shownIndex == page && LevelData.currentPage != null;
            }
        });
    }

    @Test
    public void pagesTurnWithWrapAroundAndNolinkShowsTheInfoPage() throws Exception
    {
        openPages();
        assertEquals(3, LevelData.pageCount);
        // 4 from page 0 wraps to the last page, 2, out of 3.
        Phone.key(hook, Canvas.KEY_NUM4, 0);
        showing(2);
        Phone.key(hook, Canvas.KEY_NUM6, 0);
        showing(0);
        Phone.key(hook, Canvas.KEY_NUM6, 0);
        showing(1);
        // Its link is "nolink": the info page, and back to the same page
        Phone.key(hook, 1, 3);
        // -2 is the info page. A failed link shows -1, the fail page.
        showing(-2);
        assertSame(LevelData.infoPage, LevelData.currentPage);
        Phone.key(hook, 1, 3);
        showing(1);
        // The back command leaves and frees the pages; the main menu, built again, offers the portal's G+ item
        // of a portal visited before
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        assertNull(LevelData.pages);
        final String[] items = (String[]) Phone.get(layer.menu, "texts");
        // The G+ item has left row 1 and moved to row 9.
        assertNull(items[1]);
        assertEquals("G+ games", items[9]);
    }

    @Test
    public void aLinkOpensOrFailsToTheFailPage() throws Exception
    {
        openPages();
        // MIDletRunner's platformRequest throws ConnectionNotFoundException for this link only.
        System.setProperty(MIDletRunner.PROPERTY + "refuse", "http://games.portal.example/riverkings");
        Phone.key(hook, Canvas.KEY_NUM4, 0);
        showing(2);
        Phone.key(hook, 1, 3);
        showing(-1);
        assertSame(LevelData.failPage, LevelData.currentPage);
        Phone.key(hook, 1, 3);
        Phone.waitForScreen(layer, 0);

        // Opening a link from the G+ item of a visited portal leaves the pages, back to that item
        for (int k = 0; k < 5; k++)
        {
            Phone.key(hook, Canvas.KEY_NUM8, 0);
        }
        Phone.key(hook, Canvas.KEY_NUM5, 0);
        // A visited portal opens screen 28 instead of 27.
        Phone.waitForScreen(layer, 28);
        showing(0);
        Phone.key(hook, 1, 3);
        Phone.waitForScreen(layer, 0);
        assertEquals("http://games.portal.example/deepseahook", LevelData.currentLink);
        assertTrue(((Boolean) Phone.get(layer.canvas, "linkLaunched")).booleanValue());
        assertEquals(9, layer.menu.selectedIndex);
    }
}
