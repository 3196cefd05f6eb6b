import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class StartupTest
{
    @Test
    public void soundPromptTurnsSoundOnOrOffAndKeepsIt() throws Exception
    {
        DCHook hook = Phone.start();
        Phone.waitForPrompt(hook);
        // The prompt puts softkey command 2 at position 1 and command 7 at position 3.
        assertEquals(2, Device.getCommand(1));
        assertEquals(7, Device.getCommand(3));
        // The right softkey turns the sound off
        hook.handleKey(7, 3);
        assertFalse(((Boolean) Phone.get(hook, "promptVisible")).booleanValue());
        assertEquals(0, Device.getSoundLevel());
        // Byte 1 of the settings record holds the sound level.
        assertEquals(0, Device.loadRecord("settings")[1]);

        // Next start: '5' reads the saved level back, then turns the sound on at level 3
        Device.setSoundLevel(4);
        hook = Phone.start();
        Phone.waitForPrompt(hook);
        hook.handleKey(53, 0);
        assertEquals(3, Device.getSoundLevel());
        assertEquals(3, Device.loadRecord("settings")[1]);
        Phone.waitForLayer(hook);

        // The left softkey keeps a level that is already on; the game canvas reads the settings at its start
        Device.saveRecord("settings", new byte[] { 0, 5, 0, 0 }, 1);
        Device.setSoundLevel(2);
        hook = Phone.start();
        Phone.waitForPrompt(hook);
        hook.handleKey(2, 3);
        assertEquals(5, Device.loadRecord("settings")[1]);
    }

    @Test
    public void startUpRunsSplashLogoAndLoadingToTheGameLayer() throws Exception
    {
        final long start = System.currentTimeMillis();
        final DCHook hook = Phone.start();
        Phone.waitForPrompt(hook);
        // Splash and loading take at least 2200 ms before the prompt appears.
        assertTrue(System.currentTimeMillis() - start >= 2200);
        assertTrue(((Boolean) Phone.get(hook, "splashComplete")).booleanValue());

        final long acked = System.currentTimeMillis();
        hook.handleKey(53, 0);
        Phone.waitForLayer(hook);
        // Every phase of the G+ logo ran, each for its delay
        final int[][] phases = (int[][]) Phone.get(hook, "animPhases");
        int delays = 0;
        for (int k = 0; k < phases.length; k++)
        {
            // Column 6 of each phase holds its delay in milliseconds.
            delays += phases[k][6];
        }
        final Field frame = DCHook.class.getDeclaredField("animFrameIdx");
        frame.setAccessible(true);
        // The frame index ends one past the last phase.
        assertEquals(phases.length, frame.getInt(null));
        assertTrue(System.currentTimeMillis() - acked >= delays);
        assertEquals(4, ((Integer) Phone.get(hook, "orchStepIdx")).intValue());
        assertNotNull(MenuScreen.titleFont);

        final GameLayer layer = (GameLayer) Phone.get(hook, "currentLayer");
        Phone.waitForScreen(layer, 25);

        // The loop ends the MIDlet when asked to
        Phone.stopLoop(hook);
        final int stopped = GameClock.time;
        // If the loop still ran, the clock would move within these 200 ms.
        Thread.sleep(200);
        assertEquals(stopped, GameClock.time);
    }
}
