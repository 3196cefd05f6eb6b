import java.util.Random;

/**
 * Integer helpers.
 */
public final class MathUtil
{
    private static final Random random = new Random();

    // value measured on a scale of from, measured on a scale of to
    public static int scale(final int value, final int from, final int to)
    {
        // Multiplying first keeps the fraction, so scale(3, 4, 100) is 75. from must not be 0, and
        // value * to must fit in an int.
        return value * to / from;
    }

    // A number from 0 to n - 1
    public static int random(final int n)
    {
        // Clearing the sign bit keeps the remainder at 0 or above; n must be above 0.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    // The top of each of the heights when they share the total with equal gaps around them
    public static int[] distribute(final int[] heights, final int total)
    {
        int sum = 0;
        for (int k = 0; k < heights.length; k++)
        {
            sum += heights[k];
        }
        // Heights {10, 20} in a total of 60 give a gap of 10 and tops 10 and 40; the division's
        // remainder is left below the last height.
        final int gap = (total - sum) / (heights.length + 1);
        final int[] tops = new int[heights.length];
        int y = gap;
        for (int k = 0; k < heights.length; k++)
        {
            tops[k] = y;
            y += heights[k] + gap;
        }
        return tops;
    }

    // 16.16 fixed point to whole pixels
    public static int fromFixed(final int value)
    {
        return value >> 16;
    }
}
