/**
 * The playfield: the fishing lines, the water and the points of the lines.
 * Declared with the members the game calls; its behaviour comes with the match's issue.
 */
public final class World
{
    public static Line[] units = new Line[0];
    public static int numUnits;
    public static int baseLine;
    public static int safety;
    public static int height;
    public static Bounds popY = new Bounds();
    public static Points effects = new Points();

    public static int travelTime(final int distance)
    {
        return distance;
    }

    /** One fishing line and its angler. */
    public static final class Line
    {
        public boolean hit;
        public int level;
        public int kind;
        public int screenX;
        public int screenY;
        public AnimationPlayer sprite;
        public int status;
        public int grabX;
        public int grabY;
        public int grabTime;
        public Effect fx = new Effect();
        public boolean willhit;
        public int[] parts = new int[1];

        public void setMode(final int mode)
        {
        }
    }

    /** A vertical range. */
    public static final class Bounds
    {
        public int top;
    }

    /** The points of the lines, in 16.16 fixed point. */
    public static final class Points
    {
        public int[] xs = new int[0];
        public int[] ys = new int[0];

        public void setVelocity(final int point, final int vx, final int vy)
        {
        }
    }

    /** An effect shown at a line. */
    public static final class Effect
    {
        public void play(final int start, final int duration, final boolean visible, final int kind)
        {
        }
    }
}
