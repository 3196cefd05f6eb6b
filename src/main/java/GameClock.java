/**
 * The game clock: milliseconds the game has run since its layer became current.
 */
public final class GameClock
{
    /**
     * As an int it overflows after 2^31 ms, about 24.8 days.
     */
    public static int time;
}
