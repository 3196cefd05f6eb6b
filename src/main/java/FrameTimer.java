/**
 * Milliseconds spent on the current screen.
 */
public final class FrameTimer
{
    /**
     * A single value shared by every screen.
     */
    public static int elapsed;
}
