import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The teams' logos, one loaded a step: the teams' board (screen 42, 2 and 8 go through the sixteen teams, the back
 * softkey leaves) and the match board of a league match with the two teams and their catches (36 before the
 * match and 37 after it, two seconds each; 38 behind the in-match menu). The keys of 36-38 go to the match.
 */
public final class SoundPack
{
    // The flow's labels after the boards of 36 and 37
    private static final int MATCH_START = 22;
    private static final int MATCH_RESULT = 23;
    private static final int BOARD_TIME = 2000;

    /**
     * Indexed by team id, so a board reads any team's logo straight from it.
     */
    private static Image[] logos = new Image[16];
    private static int selected;
    private static boolean left;

    public static void enter(final boolean fresh)
    {
        // Only a fresh entry resets the selection and the softkey; coming back keeps the team that
        // was chosen.
        if (fresh)
        {
            selected = 0;
            Device.setSoftkey(5, 3);
        }
        left = false;
    }

    public static void load(final int step)
    {
        // The step is the team id, sixteen steps in all.
        logos[step] = Device.loadImage(GameCanvas.teamImageIds[step]);
    }

    public static int update(final int dt)
    {
        switch (GameCanvas.currentScreenId)
        {
        case 36:
            // Each board stays BOARD_TIME milliseconds as counted by FrameTimer.elapsed, then the
            // flow moves on.
            return FrameTimer.elapsed >= BOARD_TIME ? MATCH_START : -1;
        case 37:
            return FrameTimer.elapsed >= BOARD_TIME ? MATCH_RESULT : -1;
        case 42:
            return left ? ItemSet.LEAVE : -1;
        default:
            return -1;
        }
    }

    public static void paint(final Graphics g)
    {
        if (GameCanvas.currentScreenId == 42)
        {
            OptionSet.paintPanel(g, Device.getText(118), new String[] { (selected + 1) + ". " + OptionSet.team(selected) }, new Image[] { logos[selected] }, false);
            return;
        }
        // The match board: the two teams and their catches, none yet before the match
        final int player = GameCanvas.teamIds.length > 0 ? GameCanvas.teamIds[0] : 0;
        // Screen 36 shows a new zeroed array, so any catches left from before are not shown.
        final int[] catches = GameCanvas.currentScreenId == 36 ? new int[2] : Game.catches;
        OptionSet.paintPanel(g, Device.getText(114), new String[] { OptionSet.team(player), GameCanvas.formatAmount(catches[0]), " ",
                OptionSet.team(GameCanvas.opponentTeam), GameCanvas.formatAmount(catches[1]) }, new Image[] { logos[player], logos[GameCanvas.opponentTeam] }, false);
    }

    public static void handleKey(final int keyCode, final int type)
    {
        if (type == 3)
        {
            left |= Device.getCommandKind(keyCode) == 2;
        }
        else if (type == 0)
        {
            final int action = Device.mapKey(keyCode);
            if (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM4)
            {
                // Adding 15 modulo 16 steps back one with wrap-around: team 0 goes to team 15.
                selected = (selected + 15) % 16;
            }
            else if (action == Canvas.KEY_NUM8 || action == Canvas.KEY_NUM6)
            {
                selected = (selected + 1) % 16;
            }
        }
    }

    public static void release()
    {
        logos = new Image[16];
    }
}
