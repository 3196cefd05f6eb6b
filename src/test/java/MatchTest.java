/*
 * Tests the fishing match in two ways. Some tests drive the running MIDlet with key events and
 * wait on real time. Others stop the frame loop and step the canvas themselves in
 * FRAME-millisecond updates, so a fish's state number can be followed exactly. The stepped tests
 * park every fish but one far away, place that one beside the hook, and advance frames until it
 * reaches a given state. They check the line's kind, the catch total and the unlock flags along
 * the way. The canvas and scene fields are filled by stoppedMatch and used by the frame helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The match: played with the keys through the running frame loop, and its rules with a fish placed at the hook and
 * the frames run by the test.
 */
@RunWith(MIDletRunner.class)
public class MatchTest
{
    /**
     * Milliseconds handed to updateScreen per step; the loops count simulated time in these steps,
     * not wall time.
     */
    private static final int FRAME = 40;

    /**
     * Null until stoppedMatch runs, so frames and framesUntil need it called first.
     */
    private GameCanvas canvas;
    private GameScene scene;

    // Free fishing from the main menu, then the frame loop stopped: the test runs the frames
    private void stoppedMatch() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toFreeFishing(hook);
        Phone.stopLoop(hook);
        canvas = layer.canvas;
        scene = (GameScene) Phone.get(canvas, "gameView");
    }

    /**
     * Runs at most one update per FRAME of millis and stops early once updateScreen returns
     * something other than -1, returning that value or -1; frames(200) runs up to 5 updates, at t
     * = 0, 40, 80, 120 and 160.
     */
    private int frames(final int millis)
    {
        int result = -1;
        for (int t = 0; t < millis && result == -1; t += FRAME)
        {
            result = canvas.updateScreen(39, FRAME);
        }
        return result;
    }

    private void framesUntil(final String what, final BattleUnit fish, final int state)
    {
        // The limit is simulated time: t is checked before each update, so after 500 updates (t
        // reaching 20000) without the state the test fails.
        for (int t = 0; fish.state != state; t += FRAME)
        {
            assertTrue("timed out waiting for " + what, t < 20000);
            canvas.updateScreen(39, FRAME);
        }
    }

    // Puts a fish of the first kind next to the hook, the others far from it
    private BattleUnit fishAtHook()
    {
        final World.Line line = World.units[0];
        // Two above World.bottom, so the parked fish lie near the floor.
        final int bottom = World.bottom - 2;
        for (int k = 0; k < scene.fish.length; k++)
        {
            // Every fish is reset to state 0 and parked at x 20 on a one-pixel path along the
            // bottom, away from the hook.
            scene.fish[k].setState(0);
            scene.fish[k].setPosition(20, bottom);
            scene.fish[k].setPath(20, bottom, 21, bottom);
        }
        final BattleUnit fish = scene.fish[1];
        fish.type = 0;
        // Placed 6 right of the line's cast x at its depth, pacing between 5 and 7 right, so it
        // stays next to the hook.
        fish.setPosition(line.castX + 6, line.depth);
        fish.setPath(line.castX + 5, line.depth, line.castX + 7, line.depth);
        return fish;
    }

    // Holds a key until the condition holds
    private static void hold(final DCHook hook, final int key, final Phone.Condition until) throws Exception
    {
        // The second argument 0 presses and 1 releases; the key stays down while waitFor polls, so
        // the running loop keeps moving the hook.
        hook.handleKey(key, 0);
        Phone.waitFor("the hook to move", until);
        hook.handleKey(key, 1);
    }

    @Test
    public void freeFishingWithTheKeysAFishComesToTheLoweredHookAndAStrikeHooksIt() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toFreeFishing(hook);
        scene = (GameScene) Phone.get(layer.canvas, "gameView");
        final World.Line line = World.units[0];

        // Holding 8 lowers the hook
        final int depth = line.hookY();
        // Held for 600 ms of real time; the check expects the hook at least 10 lower after that.
        hook.handleKey(Canvas.KEY_NUM8, 0);
        Thread.sleep(600);
        hook.handleKey(Canvas.KEY_NUM8, 1);
        assertTrue(line.hookY() >= depth + 10);

        // Steered onto a fish's way, the hook is left still
        final BattleUnit target = scene.fish[1];
        final int y = ((Integer) Phone.get(target, "oy")).intValue();
        final int x = ((Integer) Phone.get(target, "ox")).intValue();
        // The stop conditions accept reaching or passing the target, since one step of the hook
        // can overshoot it.
        final boolean up = y < line.hookY();
        hold(hook, up ? Canvas.KEY_NUM2 : Canvas.KEY_NUM8, new Phone.Condition()
        {
            public boolean holds()
            {
                return up ? line.hookY() <= y : line.hookY() >= y;
            }
        });
        final boolean left = x < line.hookX();
        hold(hook, left ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6, new Phone.Condition()
        {
            public boolean holds()
            {
                return left ? line.hookX() <= x : line.hookX() >= x;
            }
        });

        // A fish swims to it and nibbles; 5 strikes and hooks it
        final BattleUnit[] nibbling = new BattleUnit[1];
        Phone.waitFor("a fish to nibble", new Phone.Condition()
        {
            public boolean holds()
            {
                for (int k = 0; k < scene.fish.length; k++)
                {
                    if (scene.fish[k].state == 5)
                    {
                        nibbling[0] = scene.fish[k];
                    }
                }
                return nibbling[0] != null;
            }
        });
        // Pressed and not released here.
        hook.handleKey(Canvas.KEY_NUM5, 0);
        Phone.waitFor("the hook to set", new Phone.Condition()
        {
            public boolean holds()
            {
                return line.fish != null;
            }
        });
        assertTrue(line.fish == nibbling[0]);
        assertEquals(6, nibbling[0].state);
        assertEquals(nibbling[0].type, line.kind);
    }

    @Test
    public void aStruckFishIsHookedReeledInAndItsWeightCounts() throws Exception
    {
        stoppedMatch();
        final BattleUnit fish = fishAtHook();
        framesUntil("a nibble", fish, 5);
        assertFalse(Effects.unlocked[fish.type]);
        // The first press strikes the nibbling fish (state 5 to 6); the second, below, reels it
        // in.
        canvas.handleScreenKey(39, Canvas.KEY_NUM5, 0);
        framesUntil("the hook to set", fish, 6);
        assertEquals(fish.type, World.units[0].kind);
        // Holding 5 reels the fish in; at the rod it flies to the angler
        canvas.handleScreenKey(39, Canvas.KEY_NUM5, 0);
        framesUntil("the landing", fish, 9);
        // The catch is credited after the landing state; up to 5000 ms of frames are allowed for
        // it.
        for (int t = 0; Game.catches[0] == 0; t += FRAME)
        {
            assertTrue(t < 5000);
            canvas.updateScreen(39, FRAME);
        }
        assertEquals(fish.weight, Game.catches[0]);
        assertTrue(Effects.unlocked[fish.type]);
        // After 200 ms more, the line's kind reads -1 again, as it does when no fish is on it.
        frames(200);
        assertEquals(-1, World.units[0].kind);
    }

    @Test
    public void aFishNotStruckLetsGo() throws Exception
    {
        stoppedMatch();
        final BattleUnit fish = fishAtHook();
        framesUntil("a nibble", fish, 5);
        // One frame after the nibble with no strike already sets the line's hit flag.
        frames(FRAME);
        assertTrue(World.units[0].hit);
        framesUntil("the fish to let go", fish, 3);
        assertEquals(-1, World.units[0].kind);
        assertEquals(0, Game.catches[0]);
    }

    @Test
    public void aLineReeledTooHardBreaksAndLosesItsFishAndBait() throws Exception
    {
        stoppedMatch();
        final BattleUnit fish = fishAtHook();
        framesUntil("a nibble", fish, 5);
        canvas.handleScreenKey(39, Canvas.KEY_NUM5, 0);
        framesUntil("the hook to set", fish, 6);
        // The strongest kind of all, reeled against without a pause
        fish.type = 26;
        canvas.handleScreenKey(39, Canvas.KEY_NUM5, 0);
        framesUntil("the line to break", fish, 3);
        assertEquals(-1, World.units[0].kind);
        assertEquals(0, Game.catches[0]);
        assertEquals(9, Game.remaining);
    }

    @Test
    public void freeFishingFromTheMenuWithTheInMatchMenuAfterHiding() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toFreeFishing(hook);
        assertEquals(1, World.numUnits);
        scene = (GameScene) Phone.get(layer.canvas, "gameView");
        assertEquals(27, scene.fish[0].type);
        assertEquals(65553, GameCanvas.currentMusic);
        Thread.sleep(200);

        // Hidden and shown again during the match: the in-match menu, whose Resume goes on with the same match
        final Display display = Display.getDisplay(hook);
        // Showing a Form hides the game canvas; showing the canvas again must bring up screen 38.
        display.setCurrent(new Form("call"));
        Thread.sleep(200);
        display.setCurrent(hook.canvas);
        Phone.waitForScreen(layer, 38);
        // Read while the in-match menu shows; after Resume and 200 ms it must have grown, so the
        // match clock runs again.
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
