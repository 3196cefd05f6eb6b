/*
 * Draws text in a phone font with one fill colour and an optional one-pixel outline; height and
 * stringWidth pass the font's own measurements through for layout.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A phone font drawn in one colour, with an outline in another unless the outline is -1.
 */
public final class TextFont
{
    private final Font font;
    private final int color;
    private final int outline;

    public TextFont(final Font font, final int color, final int outline) throws IOException
    {
        // A null font is refused with an IOException, so every later method has a font to use.
        if (font == null)
        {
            throw new IOException("no font");
        }
        this.font = font;
        this.color = color;
        this.outline = outline;
    }

    public int height()
    {
        return font.getHeight();
    }

    public int stringWidth(final String text)
    {
        return font.stringWidth(text);
    }

    public void drawText(final Graphics g, final String text, final int x, final int y, final int anchor)
    {
        g.setFont(font);
        // The outline is four copies shifted one pixel left, right, up and down; drawing them
        // before the fill leaves the fill on top.
        if (outline != -1)
        {
            g.setColor(outline);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
