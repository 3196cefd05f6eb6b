import java.lang.reflect.Field;

/**
 * Starts the game behind the copy protection, as GameCanvas.finishSplash does once the splash has run, and
 * watches it. Runs inside the phone that MIDletRunner set up.
 */
final class Phone
{
    /**
     * Each wait gives up after 30 s.
     */
    private static final long TIMEOUT = 30000;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    // Unlock stage 1 (tests only), then resetGame() and pauseGame() as finishSplash() does
    static DCHook start() throws Exception
    {
        final Field stage = GameCanvas.class.getDeclaredField("unlockStage");
        stage.setAccessible(true);
        stage.setInt(null, 1);
        if (BaseCanvas.instance != null)
        {
            // The phone ends the MIDlet started before
            final java.lang.reflect.Method destroy = BaseCanvas.class.getDeclaredMethod("destroyApp", boolean.class);
            destroy.setAccessible(true);
            destroy.invoke(BaseCanvas.instance, Boolean.TRUE);
        }
        // A fresh start of the MIDlet, as in a new virtual machine: the G+ logo from its first phase
        final Field frame = DCHook.class.getDeclaredField("animFrameIdx");
        frame.setAccessible(true);
        // This static would otherwise keep its value from the MIDlet started before in this test.
        frame.setInt(null, 0);
        final DCHook hook = new DCHook();
        hook.resetGame();
        hook.pauseGame();
        return hook;
    }

    // Sets the application property Feature-n for this test (MIDletRunner hands it to the emulator)
    static void setFeature(final int n)
    {
        System.setProperty(MIDletRunner.PROPERTY + "Feature-" + n, "1");
    }

    static void waitForPrompt(final DCHook hook) throws Exception
    {
        waitFor("the sound prompt", new Condition()
        {
            public boolean holds() throws Exception
            {
                // A private field, read by reflection.
                return ((Boolean) get(hook, "promptVisible")).booleanValue();
            }
        });
    }

    static GameLayer waitForLayer(final DCHook hook) throws Exception
    {
        waitFor("the game layer", new Condition()
        {
            public boolean holds() throws Exception
            {
                return get(hook, "currentLayer") != null;
            }
        });
        return (GameLayer) get(hook, "currentLayer");
    }

    // Turns the sound on at the prompt and waits for the logo screen after loading
    static GameLayer toLogo(final DCHook hook) throws Exception
    {
        waitForPrompt(hook);
        // 53 is '5', the same as Canvas.KEY_NUM5.
        hook.handleKey(53, 0);
        final GameLayer layer = waitForLayer(hook);
        waitForScreen(layer, 25);
        return layer;
    }

    // The logo, skipped with '5', then the main menu
    static GameLayer toMainMenu(final DCHook hook) throws Exception
    {
        final GameLayer layer = toLogo(hook);
        hook.handleKey(53, 0);
        waitForScreen(layer, 0);
        return layer;
    }

    // Main menu, Free fishing and its Next softkey, until the fishing starts on the water
    static GameLayer toFreeFishing(final DCHook hook) throws Exception
    {
        final GameLayer layer = toMainMenu(hook);
        // 56 is '8', then '5' picks the row.
        key(hook, 56, 0);
        key(hook, 53, 0);
        waitForScreen(layer, 20);
        key(hook, 32, 3);
        waitForScreen(layer, 39);
        waitFor("the fishing", new Condition()
        {
            public boolean holds()
            {
                return GameScene.stage == 1;
            }
        });
        return layer;
    }

    // Asks the frame loop to end the MIDlet and waits until it has
    static void stopLoop(final DCHook hook) throws Exception
    {
        // The loop itself ends the MIDlet. Afterwards the test drives the frames, and key() no
        // longer gets handled by itself.
        hook.exitRequested = true;
        waitFor("the loop to end", new Condition()
        {
            public boolean holds() throws Exception
            {
                return get(hook, "loop") == null;
            }
        });
    }

    static void waitForScreen(final GameLayer layer, final int screen) throws Exception
    {
        try
        {
            waitFor("screen " + screen, new Condition()
            {
                public boolean holds() throws Exception
                {
                    // A screen counts only with pc at -1 and state not 3. Both values go into the
                    // timeout message.
                    return layer.index == screen && layer.pc == -1 && layer.state != 3;
                }
            });
        }
        catch (final AssertionError e)
        {
            throw new AssertionError(e.getMessage() + ", on screen " + layer.index + " in state " + layer.state + " at " + layer.pc);
        }
    }

    // A key press (type 0) or a softkey command (type 3), then a few frames for it to be handled
    static void key(final DCHook hook, final int code, final int type) throws Exception
    {
        hook.handleKey(code, type);
        // 150 ms lets the running loop pick the key up. It needs the loop running.
        Thread.sleep(150);
    }

    static void waitFor(final String what, final Condition condition) throws Exception
    {
        final long end = System.currentTimeMillis() + TIMEOUT;
        // The condition is checked before the first sleep, so one that already holds returns at
        // once.
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(final Object owner, final String name) throws Exception
    {
        // getDeclaredField sees only the class's own fields, so the search walks up the
        // superclasses. It throws once there are none left.
        for (Class c = owner.getClass();; c = c.getSuperclass())
        {
            try
            {
                final Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (final NoSuchFieldException e)
            {
                if (c.getSuperclass() == null)
                {
                    throw e;
                }
            }
        }
    }
}
