/**
 * A position in pixels.
 */
public final class Point
{
    /**
     * Public mutable fields: a Point shared by several holders changes for all of them.
     */
    public int x;
    public int y;

    public Point(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    }
}
