import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The screen-flow interpreter: runs the game's script and screen data and hands every screen to GameCanvas.
 * Its flow comes with the screen-flow issue; the readers of the resource formats are here.
 */
public final class GameLayer
{
    // Images read by readRefs, by resource id
    public static Hashtable cache;

    public GameCanvas canvas;
    public int state;
    public int pc;
    public int index;
    public MenuScreen menu;
    public byte[] history = new byte[1];
    public short[][] extras = new short[1][];
    public MenuScreen[] menuScreens = new MenuScreen[1];

    // Load mode
    public int position;
    public int count;
    public boolean batchMode;
    public int splitIndex;
    public int optCount;
    public short[] ids;
    public boolean timing;
    public long timestamp;

    // Script and screen data
    public byte[] code;
    public byte[] screenData;
    public int[] offsets;

    public GameLayer(final int id, final GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public static int readInt(final byte[] data, final int p)
    {
        return (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | data[p + 3] & 0xFF;
    }

    // A byte whose 255 stands for -1
    public static short widen(final byte b)
    {
        return (short) (b == -1 ? -1 : b & 0xFF);
    }

    /**
     * Reads a reference at p: a kind byte, 0 for none, 1 for n image ids (ints, -1 for none), 2 for one animation id.
     * Sets imgBuf[0] and animBuf[0] (null where the reference has none) and returns the position after it.
     */
    public static int readRefs(final byte[] data, int p, final int n, final Image[][] imgBuf, final AnimationPlayer[] animBuf)
    {
        imgBuf[0] = null;
        animBuf[0] = null;
        final byte kind = data[p++];
        if (kind == 1)
        {
            final Image[] images = new Image[n];
            for (int k = 0; k < n; k++)
            {
                final int id = readInt(data, p);
                p += 4;
                if (id != -1)
                {
                    final Integer key = new Integer(id);
                    images[k] = (Image) cache.get(key);
                    if (images[k] == null)
                    {
                        images[k] = Device.loadImage(id);
                        if (images[k] != null)
                        {
                            cache.put(key, images[k]);
                        }
                    }
                }
            }
            imgBuf[0] = images;
        }
        else if (kind == 2)
        {
            animBuf[0] = new AnimationPlayer(AssetManager.load(readInt(data, p)), true);
            p += 4;
        }
        return p;
    }

    public void jump(final int target)
    {
    }

    public void rewind()
    {
    }

    public void nextFrame()
    {
    }

    public boolean isFinished()
    {
        return false;
    }

    public int getProgress()
    {
        return 0;
    }
}
