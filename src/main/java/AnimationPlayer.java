import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays the animations of a frame set, drawn centred on the given point.
 */
public final class AnimationPlayer
{
    // Rotation for the next paints: 256 steps to the circle, shifted left by 8; 0 for none
    private static int rotation;

    private AnimationFrame[] anims;
    private int anim;
    private int frame;
    private int time;
    private int loops;
    private boolean finished;

    // A looping player plays its first animation forever; another shows it once
    public AnimationPlayer(final AnimationFrame[] anims, final boolean looping)
    {
        this.anims = anims;
        // A looping player gets loops -1. Otherwise it plays one pass and then reports finished.
        play(0, looping ? -1 : 1, true);
    }

    // The loading percentage of the pending assets, -1 when nothing is pending
    public static int getLoadPercent()
    {
        return AssetManager.progress();
    }

    public static void setRotation(final int value)
    {
        rotation = value;
    }

    // Plays an animation loops times, -1 forever
    public void play(final int anim, final int loops, final boolean restart)
    {
        // Playing the running animation again without restart keeps its frame and time. Only the
        // loop count and the finished flag change.
        if (restart || anim != this.anim)
        {
            this.anim = anim;
            frame = 0;
            time = 0;
        }
        this.loops = loops;
        finished = false;
    }

    public int frameCount()
    {
        return anims[anim].count();
    }

    public void setFrame(final int frame)
    {
        this.frame = frame;
        time = 0;
    }

    public void update(final int dt)
    {
        if (finished)
        {
            return;
        }
        time += dt;
        final AnimationFrame a = anims[anim];
        // A large dt can pass several frames in one update, and the leftover time is kept so
        // timing does not drift. Example: with delays of 100 each, time 250 moves two frames on
        // and leaves 50.
        while (!finished && time >= a.delay(frame))
        {
            time -= a.delay(frame);
            // At the end of the last frame, loops -1 wraps forever. Otherwise loops counts down,
            // and the pass that brings it to 0 finishes on the last frame. So loops 1 plays
            // exactly one pass.
            if (frame + 1 < a.count())
            {
                frame++;
            }
            else if (loops == -1 || --loops > 0)
            {
                frame = 0;
            }
            else
            {
                finished = true;
            }
        }
    }

    // Ends the animation where it stands
    public void stop()
    {
        finished = true;
    }

    public boolean isFinished()
    {
        return finished;
    }

    // Milliseconds until the current pass of the animation ends
    public int remaining()
    {
        final AnimationFrame a = anims[anim];
        // This starts negative by the time already spent in the current frame. Example: delays
        // 100, 100, 100 at frame 1 with time 30 give 170.
        int left = -time;
        for (int k = frame; k < a.count(); k++)
        {
            left += a.delay(k);
        }
        return left;
    }

    public void reset()
    {
        frame = 0;
        time = 0;
        finished = false;
    }

    private Image image()
    {
        return anims[anim].image(frame);
    }

    public int width()
    {
        return image() == null ? 0 : image().getWidth();
    }

    public int height()
    {
        return image() == null ? 0 : image().getHeight();
    }

    public int halfWidth()
    {
        return width() >> 1;
    }

    // From the top of the frame to the point it is drawn at
    public int topOffset()
    {
        return height() >> 1;
    }

    public int rowHeight()
    {
        return height();
    }

    public Point getAnchor(final int k)
    {
        return anims[anim].anchor(frame, k);
    }

    public void paint(final Graphics g, final int x, final int y)
    {
        final Image image = image();
        if (image == null)
        {
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if (rotation != 0)
        {
            // The nearest quarter turn of the rotation
            final int[] quarters = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
            // Masking leaves a step of 0..255. Adding 32 (an eighth turn) before dividing by 64
            // rounds to the nearest quarter, and & 3 turns 256 back into none. Example: step 100
            // gives 132 >> 6 = 2, a half turn.
            transform = quarters[(((rotation >> 8) & 255) + 32 >> 6) & 3];
        }
        // The anchor is centred, so x and y are the middle of the frame whatever the rotation.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void release()
    {
        for (int k = 0; k < anims.length; k++)
        {
            anims[k].release();
        }
    }
}
