import java.lang.reflect.Field;

/**
 * Starts the game behind the copy protection, as GameCanvas.finishSplash does once the splash has run, and
 * watches it. Runs inside the phone that MIDletRunner set up.
 */
final class Phone
{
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
        final DCHook hook = new DCHook();
        hook.resetGame();
        hook.pauseGame();
        return hook;
    }

    static void waitFor(final String what, final Condition condition) throws Exception
    {
        final long end = System.currentTimeMillis() + TIMEOUT;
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
