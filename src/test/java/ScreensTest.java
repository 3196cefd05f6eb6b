/*
 * Drives the game with key presses to check screens reached from the main menu: the fish guide
 * keeps a landed kind unlocked across a restart, the shop takes coins for a level only when they
 * cover its price, free fishing turns its catch into saved coins, and the help pages wrap at both
 * ends. Each test starts a new run with Phone.start and walks to the main menu. It then sends keys
 * through Phone.key, where type 3 is a softkey command, and waits for screen numbers with
 * Phone.waitForScreen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The fish guide and the other screens of their own, reached through the screen flow.
 */
@RunWith(MIDletRunner.class)
public class ScreensTest
{
    /**
     * Key code 53, the same '5' that Phone uses to skip the logo and to select menu entries.
     */
    private static final int FIRE = Canvas.KEY_NUM5;

    /**
     * Presses '8' once per step; Phone.key sleeps 150 ms after each press, so each press is
     * handled before the next is sent.
     */
    private static void down(final DCHook hook, final int times) throws Exception
    {
        for (int k = 0; k < times; k++)
        {
            Phone.key(hook, Canvas.KEY_NUM8, 0);
        }
    }

    /**
     * Phone.get searches superclasses too, first for the canvas's overlayScreen and then for that
     * object's title.
     */
    private static String overlayTitle(final GameLayer layer) throws Exception
    {
        return (String) Phone.get(Phone.get(layer.canvas, "overlayScreen"), "title");
    }

    @Test
    public void aLandedKindIsUnlockedInTheGuideAndStaysSoAfterARestart() throws Exception
    {
        DCHook hook = Phone.start();
        GameLayer layer = Phone.toMainMenu(hook);
        // As when the player lands a rudd
        Effects.unlock(3);
        layer.canvas.saveGame();
        // Emptying the flags means the unlocked rudd checked after the restart can only come from
        // the saved game.
        Effects.unlocked = new boolean[Effects.KINDS];
        hook = Phone.start();
        layer = Phone.toMainMenu(hook);
        assertTrue(Effects.unlocked[3]);
        assertFalse(Effects.unlocked[4]);

        down(hook, 2);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 40);
        // Three presses down from the guide's first kind select kind 3, which Effects.selected
        // confirms after going back.
        down(hook, 3);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 21);
        assertEquals("Rudd", overlayTitle(layer));
        // Softkey command 5 returns to the previous screen, here from the kind's page to the guide
        // at screen 40.
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 40);
        assertEquals(3, Effects.selected);
        // A kind not landed yet shows the locked texts
        down(hook, 1);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 21);
        assertEquals("Unknown fish", overlayTitle(layer));
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 40);
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        assertEquals(4, layer.menu.selectedIndex);
    }

    @Test
    public void theShopSellsALevelForTheCoinsItCosts() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // With 250 coins the first lure level at 100 leaves 150, less than the 200 the next level
        // costs.
        GameCanvas.coins = 250;
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 18);
        down(hook, 4);
        assertEquals(5, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 43);
        // The lure's first level costs 100, the next 200: more than the 150 left
        Phone.key(hook, FIRE, 0);
        // No screen wait is needed here; the 150 ms that Phone.key sleeps is enough for the
        // purchase to take effect.
        assertEquals(1, GameScene.lureLevel);
        assertEquals(150, GameCanvas.coins);
        Phone.key(hook, FIRE, 0);
        assertEquals(1, GameScene.lureLevel);
        assertEquals(150, GameCanvas.coins);
        // A level at 5 is not for sale
        GameScene.lineLevel = 5;
        GameCanvas.coins = 1000;
        Phone.key(hook, Canvas.KEY_NUM8, 0);
        Phone.key(hook, FIRE, 0);
        assertEquals(5, GameScene.lineLevel);
        assertEquals(1000, GameCanvas.coins);
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 18);
    }

    @Test
    public void freeFishingsResultTurnsTheCatchIntoCoinsAndSavesThem() throws Exception
    {
        DCHook hook = Phone.start();
        final GameLayer layer = Phone.toFreeFishing(hook);
        // The last bait gone with 1.234 kg landed
        Game.onHit(0, 1234);
        Game.remaining = 0;
        Phone.waitForScreen(layer, 48);
        // The 1234 score gives 12 coins, one for each whole 100.
        assertEquals(12, GameCanvas.coins);
        assertEquals(1234, GameCanvas.score);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 0);

        // Clearing both values makes the asserts after the restart depend only on what the result
        // screen saved.
        GameCanvas.coins = 0;
        GameCanvas.hasSave = false;
        hook = Phone.start();
        Phone.toMainMenu(hook);
        assertEquals(12, GameCanvas.coins);
        assertTrue(GameCanvas.hasSave);
    }

    private static int helpPage() throws Exception
    {
        // The page field is static, so it is read with a null owner.
        final java.lang.reflect.Field page = HelpSet.class.getDeclaredField("page");
        page.setAccessible(true);
        return page.getInt(null);
    }

    @Test
    public void helpPagesTurnRoundAndRound() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // On a new main menu '2' moves the selection up to entry 13.
        Phone.key(hook, Canvas.KEY_NUM2, 0);
        assertEquals(13, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 45);
        // Five pages and the about page
        Phone.key(hook, Canvas.KEY_NUM4, 0);
        assertEquals(5, helpPage());
        Phone.key(hook, Canvas.KEY_NUM6, 0);
        assertEquals(0, helpPage());
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 0);
        assertEquals(13, layer.menu.selectedIndex);
    }
}
