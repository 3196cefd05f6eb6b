/*
 * Gives the game one static entry point to the phone. Screen size and key mapping read the canvas
 * BaseCanvas builds in resetCanvas, so those calls need that canvas to exist first. Images, data
 * and music come from resources named by their id through GameCanvas.openResource. Texts are
 * parsed from one resource on first use and cached. Each record store holds a single record, and
 * only one music player exists at a time. Softkey commands are registered by addEntry and placed
 * by setSoftkey; BaseCanvas reads the placed commands to translate softkey presses, and
 * paintSoftkeys draws their icons.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The phone: screen, resources, texts, record stores, sound, keys and the softkey commands.
 */
public final class Device
{
    // Highest sound level
    private static final int MAX_SOUND_LEVEL = 5;

    // Resource holding one "id=text" line per text
    private static final String TEXTS = "/texts.txt";

    /**
     * Null until getText first parses the texts resource; if opening or reading it fails, it stays
     * null and the next call tries again.
     */
    private static Hashtable texts;

    // Softkey commands by command id: kind, icon and anchor
    private static final Hashtable kinds = new Hashtable();
    /**
     * Only commands registered with an icon appear here, and paintSoftkeys draws nothing for the
     * others.
     */
    private static final Hashtable icons = new Hashtable();
    private static final Hashtable anchors = new Hashtable();

    // Command placed at each softkey position (1 left, 2 middle, 3 right), -1 for none
    private static final int[] positions = { -1, -1, -1, -1 };

    /**
     * Scaled to a volume by soundLevel * 100 / MAX_SOUND_LEVEL; 0 means silence, because playMusic
     * returns before opening anything.
     */
    private static int soundLevel;
    /**
     * The single playing track; playMusic closes it before starting another.
     */
    private static Player music;

    /**
     * Made on the first getTitleScreen call and reused after that.
     */
    private static TitleScreen titleScreen;

    private Device()
    {
    }

    // =====================================================================
    //  Screen
    // =====================================================================

    public static int screenWidth()
    {
        return BaseCanvas.instance.canvas.getWidth();
    }

    public static int screenHeight()
    {
        return BaseCanvas.instance.canvas.getHeight();
    }

    public static int softkeyBarHeight()
    {
        // The default font's height plus 4 pixels of margin.
        return Font.getDefaultFont().getHeight() + 4;
    }

    public static TitleScreen getTitleScreen()
    {
        if (titleScreen == null)
        {
            titleScreen = new TitleScreen();
        }
        return titleScreen;
    }

    // Makes the message page shown on the more-games screens: the text, or the text of textId
    public static void makeInfoPage(final int screen, final int textId, final String text, final int style)
    {
        // A non-null text wins over textId.
        LevelData.infoPage = LevelData.message(text != null ? text : getText(textId), style);
    }

    // Frees what earlier screens left behind before a larger load
    public static void beginLoading()
    {
        System.gc();
    }

    public static int time()
    {
        return GameClock.time;
    }

    // =====================================================================
    //  Resources and texts
    // =====================================================================

    public static byte[] loadData(final int id)
    {
        // Resources are named by their id, so id 65627 reads "/65627".
        final InputStream in = GameCanvas.openResource(null, "/" + id);
        if (in == null)
        {
            return null;
        }
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (final IOException e)
        {
            return null;
        }
    }

    public static Image loadImage(final int id)
    {
        final byte[] data = loadData(id);
        if (data == null)
        {
            return null;
        }
        return Image.createImage(data, 0, data.length);
    }

    public static String getText(final int id)
    {
        if (texts == null)
        {
            final Hashtable table = new Hashtable();
            final InputStream in = GameCanvas.openResource(null, TEXTS);
            if (in == null)
            {
                return null;
            }
            try
            {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                int c;
                // The whole file is collected as bytes before being decoded as UTF-8, so a
                // multi-byte character is never split across reads.
                while ((c = in.read()) != -1)
                {
                    out.write(c);
                }
                in.close();
                final String all = new String(out.toByteArray(), "UTF-8");
                int start = 0;
                while (start < all.length())
                {
                    int end = all.indexOf('\n', start);
                    if (end == -1)
                    {
                        end = all.length();
                    }
                    final String line = all.substring(start, end);
                    final int eq = line.indexOf('=');
                    // Only the id is trimmed; the text keeps everything after the first '=', so
                    // "12=a=b" maps 12 to "a=b". Lines with no '=' or an empty id are skipped.
                    if (eq > 0)
                    {
                        table.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
                    }
                    start = end + 1;
                }
            }
            catch (final IOException e)
            {
                return null;
            }
            texts = table;
        }
        // An id missing from the table returns null.
        return (String) texts.get(new Integer(id));
    }

    // Puts args[k] where the text says {k}
    public static String formatText(String text, final String[] args)
    {
        // Only the first occurrence of each {k} is replaced. Marks are filled in order, so a {1}
        // that args[0] brings in is filled by args[1]. For example, "Rank {0}" with { "3rd" }
        // becomes "Rank 3rd".
        for (int k = 0; k < args.length; k++)
        {
            final String mark = "{" + k + "}";
            final int at = text.indexOf(mark);
            if (at != -1)
            {
                text = text.substring(0, at) + args[k] + text.substring(at + mark.length());
            }
        }
        return text;
    }

    public static String getFeature(final int n)
    {
        // Reads the application property "Feature-" + n, so n = 2 reads "Feature-2".
        return BaseCanvas.instance.getAppProperty("Feature-" + n);
    }

    // =====================================================================
    //  Record stores
    // =====================================================================

    public static byte[] loadRecord(final String name)
    {
        try
        {
            // Opened without creating it, so a missing store throws, and the catch returns null.
            final RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = null;
            if (store.getNumRecords() > 0)
            {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            return data;
        }
        catch (final Exception e)
        {
            return null;
        }
    }

    // Writes the store's one record, or deletes the store when data is null; mode is the store's authorization mode
    public static void saveRecord(final String name, final byte[] data, final int mode)
    {
        try
        {
            if (data == null)
            {
                // Deleting a store that does not exist throws, and the empty catch swallows it.
                RecordStore.deleteRecordStore(name);
                return;
            }
            // Created if missing and made writable by other suites, as the final argument asks.
            final RecordStore store = RecordStore.openRecordStore(name, true, mode, true);
            // The first record added to a store gets id 1, so adding to an empty store and then
            // setting record 1 keeps the one record that loadRecord reads.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (final Exception e)
        {
        }
    }

    // =====================================================================
    //  Sound
    // =====================================================================

    // Plays the sound resource id; loops -1 repeats it forever. A missing resource is silence.
    public static void playMusic(final int id, final int loops)
    {
        // Runs before the checks below, so every call silences the previous track, even when
        // nothing new plays.
        stopMusic();
        if (soundLevel == 0)
        {
            return;
        }
        final InputStream in = GameCanvas.openResource(null, "/" + id);
        if (in == null)
        {
            return;
        }
        try
        {
            music = Manager.createPlayer(in, "audio/midi");
            music.realize();
            // A loop count of -1 repeats forever. A count of 0 makes setLoopCount throw, which
            // lands in the catch.
            music.setLoopCount(loops);
            final VolumeControl volume = (VolumeControl) music.getControl("VolumeControl");
            if (volume != null)
            {
                // Level 3 gives volume 60, and level 5 gives 100.
                volume.setLevel(soundLevel * 100 / MAX_SOUND_LEVEL);
            }
            music.start();
        }
        catch (final Exception e)
        {
            // Closes a player that failed partway and leaves music null.
            stopMusic();
        }
    }

    public static void stopMusic()
    {
        if (music != null)
        {
            music.close();
            music = null;
        }
    }

    public static void setSoundLevel(final int level)
    {
        // Not clamped. A nonzero level only affects the next playMusic; the current track keeps
        // its volume.
        soundLevel = level;
        if (level == 0)
        {
            stopMusic();
        }
    }

    public static int getSoundLevel()
    {
        return soundLevel;
    }

    // =====================================================================
    //  Keys and softkey commands
    // =====================================================================

    // Number keys stay as they are; the other keys become the number key of their game action
    public static int mapKey(final int keyCode)
    {
        // Number keys, and any key before BaseCanvas exists, pass through unchanged.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || BaseCanvas.instance == null)
        {
            return keyCode;
        }
        int action;
        try
        {
            // getGameAction throws IllegalArgumentException for a key code that is not valid on
            // this device; such a key is then passed on as it is.
            action = BaseCanvas.instance.canvas.getGameAction(keyCode);
        }
        catch (final IllegalArgumentException e)
        {
            return keyCode;
        }
        // A phone's up arrow thus arrives as KEY_NUM2, so screens only need to test number keys.
        switch (action)
        {
        case Canvas.UP:
            return Canvas.KEY_NUM2;
        case Canvas.DOWN:
            return Canvas.KEY_NUM8;
        case Canvas.LEFT:
            return Canvas.KEY_NUM4;
        case Canvas.RIGHT:
            return Canvas.KEY_NUM6;
        case Canvas.FIRE:
            return Canvas.KEY_NUM5;
        default:
            return keyCode;
        }
    }

    // Registers a softkey command from the command bundle
    public static void addEntry(final int kind, final int command, final Image icon, final int align)
    {
        final Integer key = new Integer(command);
        // Registering the same command again replaces its kind and anchor; an earlier icon stays
        // if the new one is null.
        kinds.put(key, new Integer(kind));
        if (icon != null)
        {
            icons.put(key, icon);
        }
        anchors.put(key, new Integer(align));
    }

    // The kind of a command: 0 confirms, 1 goes on, 2 goes back; -1 when unknown
    public static int getCommandKind(final int command)
    {
        final Integer kind = (Integer) kinds.get(new Integer(command));
        return kind == null ? -1 : kind.intValue();
    }

    // Puts a softkey command at a softkey position
    public static void setSoftkey(final int command, final int position)
    {
        // Positions run from 0 to 3; BaseCanvas only reads 1 and 3, and paintSoftkeys draws 1 to
        // 3.
        positions[position] = command;
    }

    public static int getCommand(final int position)
    {
        return positions[position];
    }

    // Takes every command off the softkeys
    public static void clearSoftkeys()
    {
        for (int k = 0; k < positions.length; k++)
        {
            positions[k] = -1;
        }
    }

    // Draws the icons of the placed commands in the softkey bar
    public static void paintSoftkeys(final Graphics g)
    {
        // The vertical centre of the bar; for example, a 320-pixel screen with a 20-pixel bar
        // gives y = 310.
        final int y = screenHeight() - softkeyBarHeight() / 2;
        for (int p = 1; p < positions.length; p++)
        {
            // An empty position looks up key -1, which normally has no icon, so nothing is drawn
            // there.
            final Integer key = new Integer(positions[p]);
            final Image icon = (Image) icons.get(key);
            if (icon != null)
            {
                // Across from the softkey's position, up and down as the bundle aligns the icon
                final int across = p == 1 ? Graphics.LEFT : p == 2 ? Graphics.HCENTER : Graphics.RIGHT;
                // Keeps only the vertical bits of the stored anchor: LEFT | BOTTOM yields BOTTOM,
                // which is then combined with the position's own horizontal anchor.
                final int upDown = ((Integer) anchors.get(key)).intValue() & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);
                // The x positions are 0, half the width and the full width. On a 240-pixel screen,
                // the icons sit at 0 anchored LEFT, 120 anchored HCENTER and 240 anchored RIGHT.
                g.drawImage(icon, (p - 1) * screenWidth() / 2, y, across | upDown);
            }
        }
    }
}
