import javax.microedition.lcdui.Image;

/**
 * One animation of a frame set: the image of the resource id it was made from, shown for its delay.
 * Placeholder art holds one frame and no anchor data: its anchors stand evenly across its middle.
 */
public final class AnimationFrame
{
    // Time a frame is shown in milliseconds
    private static final int DELAY = 100;

    public final int id;
    private Image[] images;

    public AnimationFrame(final int id)
    {
        this.id = id;
        this.images = new Image[1];
    }

    public void load()
    {
        if (id != -1)
        {
            images[0] = Device.loadImage(id);
        }
    }

    public void release()
    {
        images[0] = null;
    }

    public int count()
    {
        return images.length;
    }

    public int delay(final int frame)
    {
        return DELAY;
    }

    public Image image(final int frame)
    {
        return images[frame];
    }

    public Point anchor(final int frame, final int k)
    {
        final Image image = images[frame];
        final int width = image == null ? 0 : image.getWidth();
        final int height = image == null ? 0 : image.getHeight();
        return new Point(width * (2 * k + 1) / 12, height / 2);
    }
}
