/**
 * The playfield: the fishing lines, the water between its surface (baseLine) and its bottom, and the
 * points of the lines, whose hooks move in 16.16 fixed point.
 */
public final class World
{
    // A fish swims this many pixels a second
    private static final int SWIM_SPEED = 16;

    public static Line[] units = new Line[0];
    public static int numUnits;
    public static int baseLine;
    public static int bottom;
    public static int height;

    // Above popY.top a fish is clear of the water
    public static Bounds popY = new Bounds();
    public static Points points = new Points(0);

    // Milliseconds a fish takes to swim the distance
    public static int travelTime(final int distance)
    {
        // 32 pixels take 2000 ms; the minimum of 1 ms keeps a zero distance from giving 0.
        return Math.max(1, distance * 1000 / SWIM_SPEED);
    }

    // Lays out the water on a screen of the given size for the given number of lines
    public static void setUp(final int lines, final int width, final int screenHeight, final int bottomMargin)
    {
        height = screenHeight;
        // The surface lies a quarter of the way down: a 320-pixel screen puts it at 80.
        baseLine = screenHeight / 4;
        bottom = screenHeight - bottomMargin;
        // A fish counts as clear of the water 4 pixels below the surface.
        popY.top = baseLine + 4;
        numUnits = lines;
        units = new Line[lines];
        points = new Points(lines);
        for (int k = 0; k < lines; k++)
        {
            final Line line = new Line();
            // Line k's hook is point k of the points built above.
            line.parts[0] = k;
            units[k] = line;
        }
    }

    /** One fishing line, its angler and the fish on it. */
    public static final class Line
    {
        public boolean hit;
        public int level;

        // Kind of the fish on the hook, -1 for none
        public int kind = -1;

        // The angler: where a landed fish flies to
        public int screenX;
        public int screenY;
        public AnimationPlayer sprite;
        public int mode;
        public int status;
        public int grabX;
        public int grabY;
        public int grabTime;
        public Effect fx = new Effect();
        public boolean willhit;

        // Points of the line in World.points; the first is the hook
        public int[] parts = new int[1];

        // Where the hook hangs in the water when no fish is on it
        public int castX;
        public int depth;

        public BattleUnit fish;
        public int tension;
        public int hookedTime;
        public boolean reeling;

        // The angler's pose: 0 waiting, 2 reeling, 4 cheering a landed fish
        public void setMode(final int mode)
        {
            this.mode = mode;
            if (sprite != null)
            {
                // The cheer plays with count 1, and the other poses play with -1.
                sprite.play(0, mode == 4 ? 1 : -1, true);
            }
        }

        public int hookX()
        {
            // Positions are 16.16 fixed point; this gives whole pixels.
            return MathUtil.fromFixed(points.xs[parts[0]]);
        }

        public int hookY()
        {
            return MathUtil.fromFixed(points.ys[parts[0]]);
        }
    }

    /** A vertical bound. */
    public static final class Bounds
    {
        public int top;
    }

    /** Points moving by their velocity, in 16.16 fixed point and 16.16 pixels a second. */
    public static final class Points
    {
        public int[] xs;
        public int[] ys;
        private final int[] vxs;
        private final int[] vys;

        public Points(final int count)
        {
            xs = new int[count];
            ys = new int[count];
            vxs = new int[count];
            vys = new int[count];
        }

        public void setVelocity(final int point, final int vx, final int vy)
        {
            vxs[point] = vx;
            vys[point] = vy;
        }

        public void setPosition(final int point, final int x, final int y)
        {
            // Pixels shifted to 16.16: pixel 3 becomes 196608. Only values within plus or minus
            // 32767 fit.
            xs[point] = x << 16;
            ys[point] = y << 16;
        }

        // Moves each point by its velocity, which half dies away every quarter second
        public void update(final int dt)
        {
            for (int k = 0; k < xs.length; k++)
            {
                // The product is taken in long so that a velocity times dt cannot overflow; the
                // velocity is per second, so it is divided by 1000.
                xs[k] += (int) ((long) vxs[k] * dt / 1000);
                ys[k] += (int) ((long) vys[k] * dt / 1000);
                // dt is capped at 250, so one update removes at most half the velocity and never
                // flips its sign; a 100 ms frame removes a fifth.
                vxs[k] -= (int) ((long) vxs[k] * Math.min(dt, 250) / 500);
                vys[k] -= (int) ((long) vys[k] * Math.min(dt, 250) / 500);
            }
        }
    }

    /** The weight of a landed fish shown over its line for a while, in eighths of the game clock. */
    public static final class Effect
    {
        private int start;
        private int duration;
        private boolean visible;

        public void play(final int start, final int duration, final boolean visible, final int kind)
        {
            this.start = start;
            this.duration = duration;
            this.visible = visible;
        }

        public boolean isShown(final int now)
        {
            // Subtracting from now, rather than comparing against an end time, stays correct when
            // the clock wraps.
            return visible && now - start < duration;
        }
    }
}
