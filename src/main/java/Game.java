/**
 * The match's rules as the fish see them.
 * Declared with the members the game calls; its behaviour comes with the match's issue.
 */
public final class Game
{
    public static boolean mute;
    public static int ammo;
    public static boolean hitFlag;
    public static int[] delays = new int[1];
    public static TextFont font;

    public static void stopAll()
    {
    }

    public static void playWave()
    {
    }

    public static void resetBattle()
    {
    }

    public static void onHit(final int line, final int weight)
    {
    }
}
