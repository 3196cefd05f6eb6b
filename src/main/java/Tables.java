/**
 * The 28 fish kinds, one row each: columns 7-8 bite time, 9-18 attraction by lure level, 19-28 struggle timing.
 * Its values come with the match's issue.
 */
public final class Tables
{
    public static final int[][] table = new int[28][29];
}
