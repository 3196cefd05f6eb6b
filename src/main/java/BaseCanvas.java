import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet framework class: starts the protection's splash, then owns the full-screen canvas that shows the game and
 * the frame loop that drives it.
 */
public abstract class BaseCanvas extends MIDlet implements Runnable
{
    // Time between two frames in milliseconds
    private static final int FRAME_TIME = 40;

    // Softkey codes of the phone
    private static final int SOFTKEY_LEFT = -6;
    private static final int SOFTKEY_RIGHT = -7;

    public static BaseCanvas instance;

    // Set while the game loads: the loop runs the next frame without waiting
    public static boolean busy;

    // Set when the frame must be drawn before the next update starts
    public static boolean repaintAll;

    // Set to end the MIDlet from the frame loop
    public boolean exitRequested;

    // The canvas showing the game, null until resetCanvas
    Canvas canvas;

    private Thread loop;
    private boolean started;
    private long lastTime;

    protected BaseCanvas()
    {
        instance = this;
    }

    public abstract void update(int dt);

    public abstract void paint(Graphics g);

    public abstract void handleKey(int keyCode, int type);

    public abstract void handleAction(int event);

    public abstract void resetGame();

    public abstract void pauseGame();

    public void onLoadComplete()
    {
        repaintAll = true;
    }

    protected void startApp()
    {
        if (!started)
        {
            started = true;
            // Only the first start shows the splash. A start after a pause resumes the canvas that
            // already exists.
            new GameCanvas(this, 0, 0, 0, 0).startSplash();
        }
        else
        {
            resume();
        }
    }

    protected void pauseApp()
    {
        if (canvas != null)
        {
            // The game hears of a pause only once its canvas exists. The action is the same one
            // hideNotify sends.
            handleAction(5);
        }
    }

    protected void destroyApp(final boolean unconditional)
    {
        // Clearing loop makes the loop == self test fail, so the frame thread ends after its
        // current frame.
        loop = null;
        Device.stopMusic();
    }

    // Creates the canvas that shows the game and starts the frame loop
    public final void resetCanvas()
    {
        canvas = new Canvas()
        {
            protected void paint(final Graphics g)
            {
                BaseCanvas.this.paint(g);
                Device.paintSoftkeys(g);
            }

            protected void keyPressed(final int keyCode)
            {
                key(keyCode, 0);
            }

            protected void keyReleased(final int keyCode)
            {
                key(keyCode, 1);
            }

            protected void keyRepeated(final int keyCode)
            {
                key(keyCode, 2);
            }

            protected void showNotify()
            {
                handleAction(1);
            }

            protected void hideNotify()
            {
                handleAction(5);
            }
        };
        canvas.setFullScreenMode(true);
        // The first dt is measured from here.
        lastTime = GameCanvas.currentTime();
        loop = new Thread(this);
        loop.start();
    }

    // Puts the game's canvas on the display; the time spent until now is not counted as the first frame's
    public final void showCanvas()
    {
        lastTime = GameCanvas.currentTime();
        Display.getDisplay(this).setCurrent(canvas);
    }

    // Shows the game again after the MIDlet was paused; the canvas's showNotify tells the game
    public final void resume()
    {
        final Display display = Display.getDisplay(this);
        if (canvas != null && display.getCurrent() != canvas)
        {
            display.setCurrent(canvas);
        }
    }

    public static boolean openUrl(final String url)
    {
        try
        {
            instance.platformRequest(url);
            return true;
        }
        catch (final ConnectionNotFoundException e)
        {
            return false;
        }
    }

    // Passes a key on; a softkey is passed as the command placed at its position
    private void key(final int keyCode, final int type)
    {
        // Positions match Device's softkey slots: 1 left, 3 right, 0 for an ordinary key.
        int position = 0;
        if (keyCode == SOFTKEY_LEFT)
        {
            position = 1;
        }
        else if (keyCode == SOFTKEY_RIGHT)
        {
            position = 3;
        }
        if (position == 0)
        {
            handleKey(keyCode, type);
        }
        else if (type == 0 && Device.getCommand(position) != -1)
        {
            // Only a press of a softkey that holds a command counts; its releases and repeats are
            // dropped. The command id is passed as the key code with type 3.
            handleKey(Device.getCommand(position), 3);
        }
    }

    public void run()
    {
        final Thread self = Thread.currentThread();
        // The loop ends on an exit request, or when destroyApp clears loop or resetCanvas starts
        // another thread.
        while (loop == self && !exitRequested)
        {
            final long now = GameCanvas.currentTime();
            // dt includes the previous sleep, so game time follows real time even when frames run
            // late.
            final int dt = (int) (now - lastTime);
            lastTime = now;
            // busy is cleared before update, so only a load during this frame can skip the sleep.
            busy = false;
            update(dt);
            try
            {
                canvas.repaint();
            }
            catch (final RuntimeException e)
            {
                // MicroEmulator's event queue can lose a race with its own dispatcher; the next frame repaints
            }
            if (repaintAll)
            {
                repaintAll = false;
                // serviceRepaints waits for the paint, so the drawn frame shows the state before
                // the next update.
                canvas.serviceRepaints();
            }
            final int spent = (int) (GameCanvas.currentTime() - now);
            // The loop sleeps out the rest of the 40 ms frame, about 25 frames a second. A slow
            // frame or a loading frame goes on at once.
            if (!busy && spent < FRAME_TIME)
            {
                try
                {
                    Thread.sleep(FRAME_TIME - spent);
                }
                catch (final InterruptedException e)
                {
                }
            }
        }
        if (exitRequested)
        {
            // This runs on the frame thread after the loop has ended. Music is stopped before the
            // MIDlet reports itself destroyed.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
