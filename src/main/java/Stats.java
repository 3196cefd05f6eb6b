/**
 * The statistics screen's figures; weights in grams, a league's best rank counted from 1 (100 when none).
 */
public final class Stats
{
    public static int matchesPlayed;
    public static int matchesLost;
    public static int matchesWon;
    public static int totalAmount;
    public static int bestStreak;
    public static int bestAmount;
    public static int playSeconds;
    public static int firstLeagueBest;
    public static int secondLeagueBest;
    public static int thirdLeagueBest;

    // Set when a match left by hiding the game is started again
    public static boolean restartFlag;

    // Time played in the current match
    public static int elapsedMillis;

    public static void reset()
    {
        matchesPlayed = 0;
        matchesLost = 0;
        matchesWon = 0;
        totalAmount = 0;
        bestStreak = 0;
        bestAmount = 0;
        playSeconds = 0;
        // 100 means no rank yet; any real place in a league is lower, so the first result replaces
        // it.
        firstLeagueBest = 100;
        secondLeagueBest = 100;
        thirdLeagueBest = 100;
        restartFlag = false;
        elapsedMillis = 0;
    }

    // Keeps the best rank reached in the league
    public static void recordResult(final int league, final int rank)
    {
        // Ranks arrive counted from 0 and are stored counted from 1: rank 0 is kept as place 1.
        final int place = rank + 1;
        // A league other than 0, 1 or 2 is ignored.
        if (league == 0 && place < firstLeagueBest)
        {
            firstLeagueBest = place;
        }
        else if (league == 1 && place < secondLeagueBest)
        {
            secondLeagueBest = place;
        }
        else if (league == 2 && place < thirdLeagueBest)
        {
            thirdLeagueBest = place;
        }
    }
}
