/**
 * The simulated catch of the other teams in each league, in grams: a base and a spread either side of it.
 */
public final class LeagueConfig
{
    public static final int[] baseScores = { 3000, 4500, 6000 };
    public static final int[] scoreSpreads = { 1500, 2000, 2500 };
}
