/**
 * Angles as 256 steps to the circle, results scaled by 1024.
 */
public final class TrigTable
{
    // The tangent of the first 64 steps, the thresholds of a slope's angle
    public static final int[] thresholds = new int[64];

    private static final int[] sines = new int[256];

    static
    {
        for (int k = 0; k < 256; k++)
        {
            // Step 64 is a quarter circle, so sines[64] is 1024.
            sines[k] = (int) (Math.sin(k * Math.PI / 128) * 1024);
        }
        for (int k = 0; k < 64; k++)
        {
            thresholds[k] = (int) (Math.tan(k * Math.PI / 128) * 1024);
        }
    }

    public static int sin(final int angle)
    {
        // The mask wraps any angle, negative ones too: -1 reads step 255.
        return sines[angle & 255];
    }
}
