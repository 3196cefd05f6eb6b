/*
 * Lays out, steers and draws a menu of a title over a grid of items. setGrid must come first: it
 * sizes every per-item array, and setItem, setChoice and setRange then fill its slots. setBounds
 * gives the area that showFocus and paint work in. handleKey only records a softkey event or a
 * pending key action. update then advances the animations and the blink clock, applies that action
 * to the focus or an item's value, and hands back the pending event once. paint clips to the
 * bounds and draws the title, then the rows from the scroll position down.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget the screen data and GameCanvas fill: a title (text, image or animation), a grid of items
 * (options that lead to a target, labels, choice items and range items), focus and scrolling, and the two
 * softkey commands. update() reports [1, target] when an option with a target is chosen and [0, command] when a
 * softkey command is pressed.
 */
public final class MenuScreen
{
    // Item kinds
    private static final int NONE = -1;
    /**
     * CHOICE and RANGE items are filled as options and then retyped, but only a plain OPTION item
     * is chosen by the confirm softkey.
     */
    private static final int OPTION = 0;
    private static final int LABEL = 1;
    private static final int CHOICE = 2;
    private static final int RANGE = 3;

    // Space around and between the rows in pixels
    private static final int PAD = 4;

    // The three default menu fonts: titles and the focused item, dialog text, menu items
    public static TextFont titleFont;
    /**
     * Being static, these fonts are shared by every menu and must be set before any measure or
     * paint call uses them.
     */
    public static TextFont dialogFont;
    public static TextFont itemFont;

    // Style: 4 and 5 are dialogs
    public int style;
    /**
     * Set by setGrid; every per-item array has this length.
     */
    public int itemCount;
    /**
     * When nothing can be focused, select leaves this on the index it was given, so it can point
     * at a label or an empty slot.
     */
    public int selectedIndex;

    // Key action waiting for the next update, 0 for none
    public int pressed;

    // Softkey commands, left and right; -1 for none
    public int[] commands = { -1, -1 };

    /**
     * For a choice item, the index into its choices; for a range item, the value itself; setGrid
     * resets all to 0.
     */
    public int[] values = new int[0];
    /**
     * Text appended to an item's label; it is drawn even when the item has no text of its own.
     */
    public String[] valueLabels = new String[0];
    /**
     * Nonzero makes the item unfocusable and, unless it has its own font, draws it in dialogFont
     * with its third image.
     */
    public int[] disabled = new int[0];
    /**
     * A minimum height for the item, raised by its text, image or animation.
     */
    public int[] itemHeights = new int[0];
    /**
     * Per item, durations that alternate shown and hidden; null means no item blinks, and setGrid
     * clears it.
     */
    public int[][] blinkTimes;
    public AnimationPlayer[] itemAnims = new AnimationPlayer[0];
    /**
     * Advanced on each update alongside the item animations.
     */
    public AnimationPlayer[] choiceAnims = new AnimationPlayer[0];
    public boolean hasTitleAnim;
    public AnimationPlayer titleAnim;

    /**
     * Kept at least 1, since layout divides by it.
     */
    private int columns = 1;
    private int itemAlign;
    /**
     * NONE marks slots never filled; layout, focus and paint skip them.
     */
    private int[] kinds = new int[0];
    private String[] texts;
    private Image[][] images;
    private TextFont[] fonts;
    private int[] targets;
    private String[][] choices;
    private Image[][] choiceImages;
    private int[] minimums;
    private int[] maximums;

    private String title;
    private Image titleImage;
    private int titleAlign;

    private int x, y, width, height;
    /**
     * Index of the first item drawn; always a row start, a multiple of columns.
     */
    private int scroll;
    /**
     * Sum of the dt values passed to update; it drives blinkOn.
     */
    private int blinkTime;
    /**
     * While set, update puts the commands on the softkeys again on every call.
     */
    private boolean active;
    private boolean closed;
    /**
     * The one pending result; a later event in the same step replaces an earlier one.
     */
    private int[] event;

    // =====================================================================
    //  Content
    // =====================================================================

    // A grid of the given columns holding count items, drawn with the given anchor
    public void setGrid(final int columns, final int count, final int align)
    {
        this.columns = Math.max(columns, 1);
        itemAlign = align;
        itemCount = count;
        // Starting every slot as NONE lets a partly filled grid leave gaps that are neither drawn
        // nor focused.
        kinds = new int[count];
        for (int k = 0; k < count; k++)
        {
            kinds[k] = NONE;
        }
        texts = new String[count];
        images = new Image[count][];
        fonts = new TextFont[count];
        targets = new int[count];
        choices = new String[count][];
        choiceImages = new Image[count][];
        minimums = new int[count];
        maximums = new int[count];
        values = new int[count];
        valueLabels = new String[count];
        disabled = new int[count];
        itemHeights = new int[count];
        itemAnims = new AnimationPlayer[count];
        choiceAnims = new AnimationPlayer[count];
        // Blink times belong to the old grid, so they have to be set again after each setGrid.
        blinkTimes = null;
    }

    public void setStyle(final int style)
    {
        this.style = style;
    }

    public void setTitle(final String text, final Image image, final int align)
    {
        title = text;
        titleImage = image;
        titleAlign = align;
    }

    // kind 0 is an option leading to target (-1 for none), 1 a label
    public void setItem(final int index, final int kind, final String text, final Image[] images, final int target)
    {
        // Any kind other than 0 becomes a label, which can never be focused.
        kinds[index] = kind == OPTION ? OPTION : LABEL;
        texts[index] = text;
        // Index 0 is the normal image, 1 the focused one and 2 the disabled one, as paintItem
        // picks them.
        this.images[index] = images;
        targets[index] = target;
    }

    public void setItem(final int index, final int kind, final String text, final AnimationPlayer anim, final int target)
    {
        setItem(index, kind, text, (Image[]) null, target);
        // The animation is drawn instead of the images and sets the item's indent.
        itemAnims[index] = anim;
    }

    public void setFont(final int index, final TextFont font)
    {
        fonts[index] = font;
    }

    // An item whose value steps through the choices; a change leads to target
    public void setChoice(final int index, final String text, final Image[] images, final String[] choices, final Image[] choiceImages, final int target)
    {
        setItem(index, OPTION, text, images, target);
        // setItem stores the text, images and target as an option; the kind is then overwritten.
        kinds[index] = CHOICE;
        this.choices[index] = choices;
        this.choiceImages[index] = choiceImages;
    }

    // An item whose value runs from min to max; a change leads to target
    public void setRange(final int index, final String text, final Image[] images, final int min, final int max, final int target)
    {
        setItem(index, OPTION, text, images, target);
        kinds[index] = RANGE;
        minimums[index] = min;
        maximums[index] = max;
        // The value starts at the minimum; step it through values[index] afterwards to start
        // elsewhere.
        values[index] = min;
    }

    // =====================================================================
    //  Layout
    // =====================================================================

    public boolean isAutoSize()
    {
        return style == 4 || style == 5;
    }

    public void setBounds(final int x, final int y, final int width, final int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int measureWidth(final int maxWidth)
    {
        // The widest of the title's text, image and animation, and of each filled row. Items are
        // measured in their focused font, which is the widest case for the default fonts.
        int widest = title == null ? 0 : titleFont.stringWidth(title);
        if (titleImage != null)
        {
            widest = Math.max(widest, titleImage.getWidth());
        }
        if (titleAnim != null)
        {
            widest = Math.max(widest, titleAnim.width());
        }
        for (int k = 0; k < itemCount; k++)
        {
            if (kinds[k] != NONE)
            {
                int w = (texts[k] == null ? 0 : font(k, true).stringWidth(label(k))) + imageWidth(k);
                // One cell's width repeated for each column, with PAD between cells; for example a
                // 40-pixel label and a 16-pixel image give 60 per cell, so two columns take 124,
                // and 132 with the outer padding.
                w = w * columns + PAD * (columns - 1);
                widest = Math.max(widest, w);
            }
        }
        return Math.min(widest + 2 * PAD, maxWidth);
    }

    public int measureHeight(final int width, final int maxHeight)
    {
        int total = 2 * PAD + titleHeight();
        // Steps one row at a time; the width passed in, not this menu's own, sets the wrapping.
        for (int k = 0; k < itemCount; k += columns)
        {
            total += rowHeight(k, width);
        }
        return Math.min(total, maxHeight);
    }

    private int titleHeight()
    {
        // The animation takes precedence over the image, and the image over the text, in the same
        // order that paint draws them.
        if (titleAnim != null)
        {
            return titleAnim.height() + PAD;
        }
        if (titleImage != null)
        {
            return titleImage.getHeight() + PAD;
        }
        return title == null ? 0 : titleFont.height() + PAD;
    }

    // Height of the row that starts at item index
    private int rowHeight(final int index, final int width)
    {
        int h = 0;
        for (int k = index; k < index + columns && k < itemCount; k++)
        {
            if (kinds[k] == NONE)
            {
                continue;
            }
            // The focused item uses its focused font, so a row's height can change as the focus
            // moves.
            final TextFont font = font(k, k == selectedIndex && selectable(k));
            int lines = 1;
            if (texts[k] != null)
            {
                // The wrap width matches paintItem's: on a 176-wide single column with a 16-pixel
                // image, 176 - 8 = 168, less 20, gives 148.
                lines = wrap(font, label(k), (width - 2 * PAD) / columns - imageWidth(k)).size();
            }
            int itemHeight = Math.max(lines * font.height(), itemHeights[k]);
            if (images[k] != null && images[k][0] != null)
            {
                itemHeight = Math.max(itemHeight, images[k][0].getHeight());
            }
            if (itemAnims[k] != null)
            {
                itemHeight = Math.max(itemHeight, itemAnims[k].rowHeight());
            }
            // Each row adds PAD below its tallest item; a row holding only empty slots has height
            // 0.
            h = Math.max(h, itemHeight + PAD);
        }
        return h;
    }

    private int imageWidth(final int index)
    {
        // Includes the PAD gap that separates the picture from the text.
        if (itemAnims[index] != null)
        {
            return itemAnims[index].width() + PAD;
        }
        if (images[index] != null && images[index][0] != null)
        {
            return images[index][0].getWidth() + PAD;
        }
        return 0;
    }

    // The item's text with its value
    private String label(final int index)
    {
        String text = texts[index] == null ? "" : texts[index];
        // A choice shows its current entry after the text, as in "Sound < On >"; a choice with no
        // entries shows just the text.
        if (kinds[index] == CHOICE && choices[index] != null && choices[index].length > 0)
        {
            text += " < " + choices[index][values[index]] + " >";
        }
        else if (kinds[index] == RANGE)
        {
            text += " < " + values[index] + " >";
        }
        if (valueLabels[index] != null)
        {
            // With no text of its own, the value label stands alone, so no space is put in front
            // of it.
            text = text.length() == 0 ? valueLabels[index] : text + " " + valueLabels[index];
        }
        return text;
    }

    private TextFont font(final int index, final boolean focused)
    {
        // The order is the item's own font, then titleFont when focused, then dialogFont for
        // dialogs or disabled items, then itemFont.
        if (fonts[index] != null)
        {
            return fonts[index];
        }
        if (focused)
        {
            return titleFont;
        }
        return isDialog() || disabled[index] != 0 ? dialogFont : itemFont;
    }

    private boolean isDialog()
    {
        return style == 4 || style == 5;
    }

    // The words of text in lines no wider than width
    private static Vector wrap(final TextFont font, final String text, final int width)
    {
        final Vector lines = new Vector();
        int start = 0;
        while (start < text.length())
        {
            int end = text.length();
            // Cuts back to the last space before end while the line is too wide, and one character
            // at a time when no space lies after start. For "ab cd" where only "ab" fits, end goes
            // from 5 to 2, giving "ab", then "cd".
            while (end > start && font.stringWidth(text.substring(start, end)) > width)
            {
                final int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            // A single character wider than the width still gets its own line, so the loop always
            // moves on.
            if (end == start)
            {
                end = start + 1;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            // Spaces at a break are dropped, so the next line starts with a word.
            while (start < text.length() && text.charAt(start) == ' ')
            {
                start++;
            }
        }
        // Empty text still counts as one line, so rowHeight gives it one font height.
        if (lines.size() == 0)
        {
            lines.addElement("");
        }
        return lines;
    }

    // =====================================================================
    //  Focus and keys
    // =====================================================================

    private boolean selectable(final int index)
    {
        // Empty slots, labels and disabled items can't take the focus.
        return kinds[index] != NONE && kinds[index] != LABEL && disabled[index] == 0;
    }

    // Focuses the item, or the next one that can be focused
    public void select(final int index)
    {
        selectedIndex = index;
        // Searches forward from index, wrapping round; if no item can be focused, the index is
        // kept as given.
        for (int k = 0; k < itemCount; k++)
        {
            final int i = (index + k) % itemCount;
            if (selectable(i))
            {
                selectedIndex = i;
                break;
            }
        }
        showFocus();
    }

    // Moves the focus by step items, wrapping around; a menu with nothing to focus scrolls instead
    private void moveFocus(final int step)
    {
        for (int k = 1; k <= itemCount; k++)
        {
            // The double modulo keeps negative steps in range: with 5 items, from 0 with a step of
            // -1, (-1 % 5 + 5) % 5 is 4. Steps of a full row wrap across the whole grid.
            final int i = ((selectedIndex + step * k) % itemCount + itemCount) % itemCount;
            if (selectable(i))
            {
                selectedIndex = i;
                showFocus();
                return;
            }
        }
        // With nothing to focus, the keys scroll a row at a time, between 0 and the start of the
        // last filled row.
        scroll = Math.max(0, Math.min(scroll + (step > 0 ? columns : -columns), lastRow()));
    }

    private int lastRow()
    {
        int last = 0;
        for (int k = 0; k < itemCount; k++)
        {
            if (kinds[k] != NONE)
            {
                // The start of the row holding the last filled item: with 3 columns and the last
                // item at 7, this is 6.
                last = k - k % columns;
            }
        }
        return last;
    }

    // Scrolls so that the focused item's row can be seen
    private void showFocus()
    {
        final int row = selectedIndex - selectedIndex % columns;
        if (row < scroll)
        {
            scroll = row;
        }
        // Moves the top down a row at a time until every row from the top through the focused one
        // fits under the title within the height.
        while (scroll < row && y + PAD + titleHeight() + rowsHeight(scroll, row + columns) > y + height)
        {
            scroll += columns;
        }
    }

    private int rowsHeight(final int from, final int to)
    {
        int h = 0;
        // Sums the rows that start between from and to, to excluded.
        for (int k = from; k < to && k < itemCount; k += columns)
        {
            h += rowHeight(k, width);
        }
        return h;
    }

    public void handleKey(final int keyCode, final int type)
    {
        if (closed)
        {
            return;
        }
        if (type == 3)
        {
            // A confirming softkey chooses the focused option
            if (Device.getCommandKind(keyCode) == 0 && itemCount > 0 && selectable(selectedIndex) && kinds[selectedIndex] == OPTION && targets[selectedIndex] != -1)
            {
                event = new int[] { 1, targets[selectedIndex] };
            }
            else
            {
                event = new int[] { 0, keyCode };
            }
        }
        else if (type == 0 || type == 2)
        {
            // Only the latest key before the next update is acted on; it is stored as the mapped
            // action, not the raw code.
            pressed = Device.mapKey(keyCode);
        }
    }

    // Steps the value of a choice or range item
    private void change(final int index, final int step)
    {
        if (kinds[index] == CHOICE)
        {
            // Choices wrap: with 3 choices, value 0 stepped by -1 becomes 2. Ranges clamp instead:
            // at a maximum of 10, a step of +1 leaves 10.
            final int n = choices[index] == null ? 0 : choices[index].length;
            if (n > 0)
            {
                values[index] = (values[index] + step + n) % n;
            }
        }
        else
        {
            values[index] = Math.max(minimums[index], Math.min(maximums[index], values[index] + step));
        }
        // The event is raised even when clamping left the value unchanged.
        if (targets[index] != -1)
        {
            event = new int[] { 1, targets[index] };
        }
    }

    public int[] update(final int dt)
    {
        if (closed)
        {
            return null;
        }
        blinkTime += dt;
        if (titleAnim != null)
        {
            titleAnim.update(dt);
        }
        for (int k = 0; k < itemCount; k++)
        {
            if (itemAnims[k] != null)
            {
                itemAnims[k].update(dt);
            }
            if (choiceAnims[k] != null)
            {
                choiceAnims[k].update(dt);
            }
        }
        if (active)
        {
            Device.setSoftkey(commands[0], 1);
            Device.setSoftkey(commands[1], 3);
        }
        // The pending action is read and cleared, so each key press acts once.
        final int action = pressed;
        pressed = 0;
        // An empty grid skips this, since selectable would index past the arrays.
        if (itemCount > 0)
        {
            final boolean changes = selectable(selectedIndex) && (kinds[selectedIndex] == CHOICE || kinds[selectedIndex] == RANGE);
            switch (action)
            {
            case Canvas.KEY_NUM2:
                // Up and down move by a whole row.
                moveFocus(-columns);
                break;
            case Canvas.KEY_NUM8:
                moveFocus(columns);
                break;
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                // Left and right step a choice or range value; otherwise they move between
                // columns, and in a single column they do nothing.
                if (changes)
                {
                    change(selectedIndex, action == Canvas.KEY_NUM4 ? -1 : 1);
                }
                else if (columns > 1)
                {
                    moveFocus(action == Canvas.KEY_NUM4 ? -1 : 1);
                }
                break;
            // Key 5 steps a choice or range forward, or chooses a focused item that has a target.
            case Canvas.KEY_NUM5:
                if (changes)
                {
                    change(selectedIndex, 1);
                }
                else if (selectable(selectedIndex) && targets[selectedIndex] != -1)
                {
                    event = new int[] { 1, targets[selectedIndex] };
                }
                break;
            default:
                break;
            }
        }
        // Returns the pending event once and clears it; null when nothing happened.
        final int[] result = event;
        event = null;
        return result;
    }

    // Shows the menu and puts its commands on the softkeys
    public void activate()
    {
        closed = false;
        active = true;
        // Drops any event or key that was waiting from before.
        event = null;
        pressed = 0;
        Device.setSoftkey(commands[0], 1);
        Device.setSoftkey(commands[1], 3);
    }

    public void close()
    {
        closed = true;
        active = false;
    }

    // =====================================================================
    //  Drawing
    // =====================================================================

    public void paint(final Graphics g)
    {
        paint(g, 0, 0);
    }

    public void paint(final Graphics g, final int dx, final int dy)
    {
        if (closed)
        {
            return;
        }
        final int left = x + dx;
        int top = y + dy;
        if (isDialog())
        {
            // A dialog gets a white fill and a black border before the clip is set, so the frame
            // covers the full bounds.
            g.setColor(16777215);
            g.fillRect(left, top, width, height);
            g.setColor(0);
            g.drawRect(left, top, width - 1, height - 1);
        }
        // The caller's clip is saved and restored at the end, so rows running past the bottom are
        // cut off without limiting later drawing.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.clipRect(left, top, width, height);
        top += PAD;
        // The title's x follows its alignment across the full width; the title animation is always
        // centred.
        final int across = anchorX(titleAlign, left);
        if (titleAnim != null)
        {
            titleAnim.paint(g, left + width / 2, top + titleAnim.topOffset());
        }
        else if (titleImage != null)
        {
            g.drawImage(titleImage, across, top, horizontal(titleAlign) | Graphics.TOP);
        }
        else if (title != null)
        {
            titleFont.drawText(g, title, across, top, horizontal(titleAlign) | Graphics.TOP);
        }
        top += titleHeight();
        final int cellWidth = (width - 2 * PAD) / columns;
        // The last row drawn may start above the bottom and run past it; the clip trims it.
        for (int k = scroll; k < itemCount && top < y + dy + height; k += columns)
        {
            for (int c = 0; c < columns && k + c < itemCount; c++)
            {
                paintItem(g, k + c, left + PAD + c * cellWidth, top, cellWidth);
            }
            top += rowHeight(k, width);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void paintItem(final Graphics g, final int index, int left, final int top, int cellWidth)
    {
        // Empty slots and blinking items in a hidden phase draw nothing, neither picture nor text.
        if (kinds[index] == NONE || !blinkOn(index))
        {
            return;
        }
        final boolean focused = index == selectedIndex && selectable(index);
        if (itemAnims[index] != null)
        {
            itemAnims[index].paint(g, left + itemAnims[index].halfWidth(), top + itemAnims[index].topOffset());
        }
        else if (images[index] != null)
        {
            Image image = images[index][0];
            // The focused image takes precedence over the disabled one, and either falls back to
            // image 0 when missing.
            if (focused && images[index].length > 1 && images[index][1] != null)
            {
                image = images[index][1];
            }
            else if (disabled[index] != 0 && images[index].length > 2 && images[index][2] != null)
            {
                image = images[index][2];
            }
            if (image != null)
            {
                g.drawImage(image, left, top, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The text starts past the picture and its PAD gap, and loses that width.
        left += imageWidth(index);
        cellWidth -= imageWidth(index);
        if (texts[index] == null && valueLabels[index] == null)
        {
            return;
        }
        final TextFont font = font(index, focused);
        final Vector lines = wrap(font, label(index), cellWidth);
        for (int k = 0; k < lines.size(); k++)
        {
            // Widening the cell by PAD on each side cancels anchorX's inset: left text starts at
            // left, right text ends at left + cellWidth, and centred text sits at left + cellWidth
            // / 2.
            font.drawText(g, (String) lines.elementAt(k), anchorX(itemAlign, left - PAD, cellWidth + 2 * PAD), top + k * font.height(), horizontal(itemAlign) | Graphics.TOP);
        }
    }

    // Whether a blinking item is shown now: its times alternate shown and hidden
    private boolean blinkOn(final int index)
    {
        if (blinkTimes == null || blinkTimes[index] == null)
        {
            return true;
        }
        final int[] times = blinkTimes[index];
        int cycle = 0;
        for (int k = 0; k < times.length; k++)
        {
            cycle += times[k];
        }
        // With times {300, 200}, the cycle is 500; a blinkTime of 1350 gives t = 350, which passes
        // the first 300 and falls at 50 into the second, hidden, span.
        int t = blinkTime % cycle;
        for (int k = 0; k < times.length; k++)
        {
            if (t < times[k])
            {
                return k % 2 == 0;
            }
            t -= times[k];
        }
        return true;
    }

    private static int horizontal(final int align)
    {
        // Centring wins over right; any other alignment counts as left.
        if ((align & Graphics.HCENTER) != 0)
        {
            return Graphics.HCENTER;
        }
        return (align & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
    }

    private int anchorX(final int align, final int left)
    {
        return anchorX(align, left, width);
    }

    private static int anchorX(final int align, final int left, final int w)
    {
        switch (horizontal(align))
        {
        // Centred text goes to the middle; left and right are inset by PAD from their edges.
        case Graphics.HCENTER:
            return left + w / 2;
        case Graphics.RIGHT:
            return left + w - PAD;
        default:
            return left + PAD;
        }
    }

    // Fills a rectangle with colours running from top to bottom (direction 1) or from left to right
    public static void fillGradient(final Graphics g, final int x, final int y, final int width, final int height, final int top, final int bottom, final int direction)
    {
        // One line is drawn per pixel of height or of width.
        final int steps = direction == 1 ? height : width;
        for (int k = 0; k < steps; k++)
        {
            // Each channel is a linear blend of the two 0xRRGGBB colours, starting at the top
            // colour: a red of 255 fading to 0 over 4 steps gives 255, 191, 127, 63, never quite
            // reaching the bottom colour.
            final int r = ((top >> 16 & 255) * (steps - k) + (bottom >> 16 & 255) * k) / steps;
            final int gr = ((top >> 8 & 255) * (steps - k) + (bottom >> 8 & 255) * k) / steps;
            final int b = ((top & 255) * (steps - k) + (bottom & 255) * k) / steps;
            g.setColor(r, gr, b);
            if (direction == 1)
            {
                g.drawLine(x, y + k, x + width - 1, y + k);
            }
            else
            {
                g.drawLine(x + k, y, x + k, y + height - 1);
            }
        }
    }
}
