import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The match, driven through GameCanvas as the screen flow drives it.
 */
@RunWith(MIDletRunner.class)
public class MatchTest
{
    private static final int FRAME = 40;

    private GameCanvas canvas;
    private GameScene scene;

    // Starts the game to its main menu, stops its frame loop, and prepares a league round as the flow does
    private void leagueMatch() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        hook.exitRequested = true;
        Phone.waitFor("the loop to end", new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return Phone.get(hook, "loop") == null;
            }
        });
        canvas = layer.canvas;
        scene = (GameScene) Phone.get(canvas, "gameView");
        GameCanvas.leagueIndex = 0;
        canvas.onCommand(0, 22);
        canvas.onCommand(0, 3);
        for (int step = 0; step < canvas.getCommandIcon(2); step++)
        {
            canvas.onMenuAction(2, step);
        }
        while (AssetManager.pendingCount() > 0)
        {
            AssetManager.processOne();
        }
        canvas.changeScreen(0, 44, null);
        canvas.changeScreen(44, 32, null);
        frames(1600);
        assertEquals(1, GameScene.stage);
    }

    private int frames(final int millis)
    {
        int result = -1;
        for (int t = 0; t < millis && result == -1; t += FRAME)
        {
            result = canvas.handleKeyAction(32, FRAME);
        }
        return result;
    }

    private void framesUntil(final String what, final BattleUnit fish, final int state)
    {
        for (int t = 0; fish.state != state; t += FRAME)
        {
            assertTrue("timed out waiting for " + what, t < 20000);
            canvas.handleKeyAction(32, FRAME);
        }
    }

    // Puts a fish next to the player's hook, the others far from both hooks
    private BattleUnit fishAtHook()
    {
        final World.Line line = World.units[0];
        final int bottom = World.safety - 2;
        for (int k = 1; k < scene.fish.length; k++)
        {
            scene.fish[k].setPosition(Device.screenWidth() / 2, bottom);
            scene.fish[k].setPath(Device.screenWidth() / 2, bottom, Device.screenWidth() / 2 + 1, bottom);
        }
        final BattleUnit fish = scene.fish[0];
        fish.setPosition(line.castX + 6, line.depth);
        fish.setPath(line.castX + 5, line.depth, line.castX + 7, line.depth);
        return fish;
    }

    @Test
    public void aStruckFishIsHookedReeledInAndItsWeightCounts() throws Exception
    {
        leagueMatch();
        final BattleUnit fish = fishAtHook();
        // A line that takes the strongest pull of the league
        GameScene.defenseLevel = 5;
        framesUntil("a nibble", fish, 5);
        assertFalse(Effects.unlocked[fish.type]);
        canvas.onScreenAction(32, Canvas.KEY_NUM5, 0);
        framesUntil("the hook to set", fish, 6);
        assertEquals(fish.type, World.units[0].kind);
        // Holding 5 reels the fish in; at the rod it flies to the angler
        canvas.onScreenAction(32, Canvas.KEY_NUM5, 0);
        framesUntil("the landing", fish, 9);
        for (int t = 0; Game.catches[0] == 0; t += FRAME)
        {
            assertTrue(t < 5000);
            canvas.handleKeyAction(32, FRAME);
        }
        assertEquals(fish.originX, Game.catches[0]);
        assertTrue(Effects.unlocked[fish.type]);
        frames(200);
        assertEquals(-1, World.units[0].kind);
    }

    @Test
    public void aFishNotStruckLetsGo() throws Exception
    {
        leagueMatch();
        final BattleUnit fish = fishAtHook();
        framesUntil("a nibble", fish, 5);
        frames(FRAME);
        assertTrue(World.units[0].hit);
        framesUntil("the fish to let go", fish, 3);
        assertEquals(-1, World.units[0].kind);
        assertEquals(0, Game.catches[0]);
    }

    @Test
    public void aLineReeledTooHardBreaksAndLosesItsFish() throws Exception
    {
        leagueMatch();
        final BattleUnit fish = fishAtHook();
        framesUntil("a nibble", fish, 5);
        canvas.onScreenAction(32, Canvas.KEY_NUM5, 0);
        framesUntil("the hook to set", fish, 6);
        // The strongest kind of all, reeled against without a pause
        fish.type = 26;
        canvas.onScreenAction(32, Canvas.KEY_NUM5, 0);
        framesUntil("the line to break", fish, 3);
        assertEquals(-1, World.units[0].kind);
        assertEquals(0, Game.catches[0]);
    }

    @Test
    public void theEndOfALeagueMatchWritesItsResult() throws Exception
    {
        leagueMatch();
        final int opponent = GameCanvas.cursorIndex;
        Game.onHit(0, 100000);
        // The minute runs out while the opponent fishes on; the result follows the time's-up message
        assertEquals(-1, frames(60000));
        assertEquals(4, GameScene.stage);
        final int player = Game.catches[0];
        final int rival = Game.catches[1];
        assertEquals(10, frames(2000));
        assertEquals(5, GameScene.stage);
        assertEquals(player, GameCanvas.teamScores[0]);
        assertEquals(rival, GameCanvas.teamScores[opponent]);
        assertEquals(1, GameCanvas.teamWins[0]);
        assertEquals(0, GameCanvas.teamWins[opponent]);
        assertEquals(1, Stats.matchesPlayed);
        assertEquals(1, Stats.matchesWon);
        assertEquals(player, Stats.totalAmount);
        assertEquals(Game.best[0], Stats.bestAmount);
        assertTrue(GameScene.upgradeAvailable);
        assertEquals(65554, GameScene.getMusicId());
    }

    @Test
    public void freeFishingFromTheMenuWithTheInMatchMenuAfterHiding() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        Phone.key(hook, Canvas.KEY_NUM8, 0);
        Phone.key(hook, Canvas.KEY_NUM5, 0);
        Phone.waitForScreen(layer, 20);
        Phone.key(hook, 32, 3);
        Phone.waitForScreen(layer, 39);
        assertEquals(5, layer.state);
        assertEquals(1, World.numUnits);
        scene = (GameScene) Phone.get(layer.canvas, "gameView");
        assertEquals(27, scene.fish[0].type);
        assertEquals(65553, GameCanvas.lastCommand);
        Phone.waitFor("the fishing", new Phone.Condition()
        {
            public boolean holds()
            {
                return GameScene.stage == 1 && Stats.elapsedMillis > 0;
            }
        });

        // Hidden and shown again during the match: the in-match menu, whose Resume goes on with the same match
        final Display display = Display.getDisplay(hook);
        display.setCurrent(new Form("call"));
        Thread.sleep(200);
        display.setCurrent(hook.canvas);
        Phone.waitForScreen(layer, 38);
        final int played = Stats.elapsedMillis;
        Phone.key(hook, Canvas.KEY_NUM5, 0);
        Phone.waitForScreen(layer, 39);
        Thread.sleep(200);
        assertTrue(Stats.elapsedMillis > played);

        // The leave softkey ends free fishing
        Phone.key(hook, 13, 3);
        Phone.waitForScreen(layer, 0);
    }
}
