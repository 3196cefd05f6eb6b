/**
 * The match's rules as the fish see them: sound, the catch of each line and the time a landed fish takes to come
 * back in free fishing.
 */
public final class Game
{
    // The nibble sound
    private static final int NIBBLE_SOUND = 65551;

    public static boolean mute;

    // League: milliseconds left in the match; free fishing: baits left. A landed fish counts while it is above 0.
    public static int remaining;

    // Set when a fish has been landed, until the match reads it
    public static boolean hitFlag;

    // Milliseconds before a landed fish comes back in free fishing
    public static int[] delays = { 4000 };

    public static TextFont font;

    // Weight landed by each line, and the heaviest fish of each
    public static int[] catches = new int[2];
    public static int[] best = new int[2];

    public static void stopAll()
    {
        Device.stopMusic();
    }

    public static void playWave()
    {
        // The sound plays once. It uses the music player, so it stops any music that is playing.
        Device.playMusic(NIBBLE_SOUND, 1);
    }

    // The fish nibbling at the player's hook let go: the strike chance is over
    public static void cancelStrike()
    {
        GameScene.strikeTime = 0;
    }

    public static void onHit(final int line, final int weight)
    {
        // line is 0 or 1. catches sums every weight, and best keeps the largest.
        catches[line] += weight;
        best[line] = Math.max(best[line], weight);
    }
}
