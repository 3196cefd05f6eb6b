import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Frame sets by resource id. A deferred set gets its images when the pending loads are processed.
 */
public final class AssetManager
{
    private static final Vector pending = new Vector();
    private static int processed;
    private static final Hashtable shared = new Hashtable();

    public static void reset()
    {
        pending.removeAllElements();
        processed = 0;
        shared.clear();
    }

    public static AnimationFrame[] load(final int id)
    {
        return load(id, true);
    }

    public static AnimationFrame[] load(final int id, final boolean deferred)
    {
        return new AnimationFrame[] { frame(id, deferred) };
    }

    // One animation per id, the ids in order
    public static AnimationFrame[] load(final int[] ids)
    {
        final AnimationFrame[] frames = new AnimationFrame[ids.length];
        for (int k = 0; k < ids.length; k++)
        {
            frames[k] = frame(ids[k], true);
        }
        return frames;
    }

    private static AnimationFrame frame(final int id, final boolean deferred)
    {
        final AnimationFrame frame = new AnimationFrame(id);
        if (id != -1)
        {
            if (deferred)
            {
                pending.addElement(frame);
            }
            else
            {
                frame.load();
            }
        }
        return frame;
    }

    // An image loaded once and shared by everyone who asks for it
    public static Image loadSharedImage(final int id)
    {
        final Integer key = new Integer(id);
        Image image = (Image) shared.get(key);
        if (image == null)
        {
            image = Device.loadImage(id);
            if (image != null)
            {
                shared.put(key, image);
            }
        }
        return image;
    }

    public static int pendingCount()
    {
        return pending.size();
    }

    public static void processOne()
    {
        if (pending.size() > 0)
        {
            final AnimationFrame frame = (AnimationFrame) pending.elementAt(0);
            pending.removeElementAt(0);
            frame.load();
            processed++;
        }
        if (pending.size() == 0)
        {
            processed = 0;
        }
    }

    // Percentage of the pending loads done, -1 when none is pending
    public static int progress()
    {
        if (pending.size() == 0)
        {
            return -1;
        }
        return processed * 100 / (processed + pending.size());
    }
}
