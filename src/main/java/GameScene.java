/*
 * Runs one fishing match, a league duel of two lines or free fishing with one, as a stage machine
 * driven by update(dt): stage 0 waits, stage 1 calls play, and stages 4 and 7 wait before update
 * reports the result. The load steps must fill every fish slot before enter, since newMatch and
 * play read them all; enter starts a new match when one is due. Each play frame moves the hooks,
 * gives every fish per-line snapshots of hook, rod and strike state, hooks the fish that bite,
 * then reels each line in 16.16 fixed point through World.points. handleKey only sets flags and
 * strike timers, which the next update reads; paint draws from the same static and match state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The match screen: a league match (screen 32: the player's line and the opponent's, for a minute) or free
 * fishing (screen 39: one line and ten baits; the legend of 65 kg is the goal). The player moves the hook with
 * 2, 4, 6 and 8, strikes with 5 when a fish nibbles and reels while holding 5.
 * update() answers 1 to leave, 2 when a league match ends, 17 when the legend is landed and 19 when the baits are
 * gone.
 */
public final class GameScene
{
    /**
     * League only: Game.remaining counts down from this, so the match lasts one minute of fishing
     * time; free fishing starts Game.remaining at BAITS instead.
     */
    private static final int MATCH_TIME = 60000;
    private static final int BAITS = 10;
    /**
     * Stage 0 lasts this long; stages 4 and 7 each last END_TIME before update answers.
     */
    private static final int INTRO_TIME = 1500;
    private static final int END_TIME = 1500;
    /**
     * One fish per load step after step 0, so loadStepCount answers 9.
     */
    private static final int FISH_COUNT = 8;
    /**
     * In free fishing the first fish loaded is always this kind; the others are drawn with
     * MathUtil.random(LEGEND).
     */
    static final int LEGEND = 27;

    // A strike hooks a nibbling fish for this long
    private static final int STRIKE_TIME = 300;

    // Pixels a second: the empty hook, reeling (and more for each reel level), a hooked fish falling in the air
    private static final int HOOK_SPEED = 60;
    /**
     * Raised by 8 per reel level for the player or per league for the opponent: reelLevel 5 reels
     * at 80 pixels a second.
     */
    private static final int REEL_SPEED = 40;
    /**
     * Added at a constant rate while the fish is above the water line, not as an acceleration.
     */
    private static final int GRAVITY = 20;

    // A fish this close to the rod tip is landed
    private static final int LAND_RANGE = 12;

    // The softkey command that leaves the match
    private static final int LEAVE_COMMAND = 13;

    private static final int LEAGUE_MUSIC = 65552;
    private static final int FREE_MUSIC = 65553;
    static final int WIN_MUSIC = 65554;
    static final int LOSE_MUSIC = 65555;
    private static final int[] ANGLER_IDS = { 196608, 196609 };

    // 0 league, 1 free fishing
    public static int gameMode;

    // 0 ready, 1 fishing, 4 time's up or no bait left, 5 the league match's result, 7 the legend landed, 8 over
    public static int stage;

    // 0 two lines, 1 one line
    public static int phase;
    /**
     * lureLevel sets the player's line level, lineLevel its breaking tension, reelLevel its reel
     * speed and how long a fish may stay hooked; unlockAll sets all three to 5.
     */
    public static int lureLevel;
    public static int lineLevel;
    public static int reelLevel;
    public static boolean matchWon;
    public static boolean resumeRequested;
    public static boolean restartRequested;
    /**
     * The scene built last; the constructor sets it.
     */
    public static GameScene current;

    // Time left for the player's strike
    public static int strikeTime;

    /**
     * Consecutive league wins; kept across matches and reset to 0 by a loss or a draw.
     */
    private static int winStreak;

    private final GameCanvas canvas;
    private final TextFont titleFont;
    private final TextFont baseFont;

    /**
     * Empty until load step 0 makes FISH_COUNT slots, which the later steps fill.
     */
    BattleUnit[] fish = new BattleUnit[0];
    private AnimationPlayer[] anglers = new AnimationPlayer[ANGLER_IDS.length];

    // A new match starts at the next enter
    private boolean fresh = true;
    /**
     * time counts the current stage and is reset on each stage change; elapsed counts only the
     * match's fishing time.
     */
    private int time;
    private int elapsed;
    private boolean leaveRequested;
    private boolean moveUp, moveDown, moveLeft, moveRight, moved;
    /**
     * aiDelay is -1 while no reaction countdown runs; aiStrike is the opponent's strike window in
     * milliseconds.
     */
    private int aiDelay = -1;
    private int aiStrike;

    public GameScene(final GameCanvas canvas, final TextFont titleFont, final TextFont menuFont, final TextFont baseFont)
    {
        this.canvas = canvas;
        this.titleFont = titleFont;
        this.baseFont = baseFont;
        current = this;
    }

    public static int loadStepCount()
    {
        return 1 + FISH_COUNT;
    }

    public static int getMusicId()
    {
        if (stage == 5)
        {
            return matchWon ? WIN_MUSIC : LOSE_MUSIC;
        }
        return gameMode == 0 ? LEAGUE_MUSIC : FREE_MUSIC;
    }

    // Step 0 the anglers, then one fish a step, of the kinds that swim in the league or in free fishing
    public void load(final int step)
    {
        // A load of step 0 sets fresh, so the next enter builds a match with the new fish.
        if (step == 0)
        {
            for (int k = 0; k < anglers.length; k++)
            {
                anglers[k] = new AnimationPlayer(AssetManager.load(ANGLER_IDS[k]), true);
            }
            fish = new BattleUnit[FISH_COUNT];
            fresh = true;
            return;
        }
        final BattleUnit unit = new BattleUnit();
        int kind;
        if (gameMode == 1 && step == 1)
        {
            kind = LEGEND;
        }
        else if (gameMode == 1)
        {
            kind = MathUtil.random(LEGEND);
        }
        else
        {
            // The league's own kinds and the three before them
            final int first = Math.max(0, 9 * GameCanvas.leagueIndex - 3);
            kind = first + MathUtil.random(9 * GameCanvas.leagueIndex + 9 - first);
        }
        unit.setType(kind);
        // Step 1 fills slot 0.
        fish[step - 1] = unit;
    }

    public void release()
    {
        BattleUnit.releaseAll();
        fish = new BattleUnit[0];
        for (int k = 0; k < anglers.length; k++)
        {
            if (anglers[k] != null)
            {
                anglers[k].release();
            }
        }
        // The next enter starts a new match, which needs the fish to be loaded again first.
        fresh = true;
    }

    public void enter()
    {
        Game.font = baseFont;
        Game.mute = Device.getSoundLevel() == 0;
        // phase takes gameMode's value: two lines in the league, one in free fishing.
        phase = gameMode;
        // A stage above 3 means the last match had ended, so entering again never resumes a
        // finished match.
        if (fresh || stage > 3 || Stats.restartFlag)
        {
            newMatch();
        }
        Stats.restartFlag = false;
        Device.setSoftkey(LEAVE_COMMAND, 3);
    }

    public void resetMatch()
    {
        fresh = true;
    }

    public void resumeMatch()
    {
        Stats.restartFlag = false;
    }

    public void unlockAll()
    {
        lureLevel = 5;
        lineLevel = 5;
        reelLevel = 5;
    }

    // How much the water is dimmed, in percent: while the match's end is shown
    public int getValue()
    {
        return stage >= 4 ? 50 : 0;
    }

    // A choice of the in-match menu: 0 quits the match, so that the next entry starts a new one
    public void select(final int choice)
    {
        if (choice == 0)
        {
            fresh = true;
        }
    }

    /**
     * Resets all match state and places the lines and fish; it reads every fish slot, so all load
     * steps must have run.
     */
    private void newMatch()
    {
        fresh = false;
        stage = 0;
        time = 0;
        elapsed = 0;
        Stats.elapsedMillis = 0;
        Game.catches = new int[2];
        Game.best = new int[2];
        Game.hitFlag = false;
        Game.remaining = gameMode == 0 ? MATCH_TIME : BAITS;
        strikeTime = 0;
        aiStrike = 0;
        aiDelay = -1;
        leaveRequested = false;
        moveUp = moveDown = moveLeft = moveRight = false;
        final int w = Device.screenWidth();
        World.setUp(gameMode == 0 ? 2 : 1, w, Device.screenHeight(), Device.softkeyBarHeight() + 4);
        for (int k = 0; k < World.numUnits; k++)
        {
            final World.Line line = World.units[k];
            // Rods stand an eighth of the width from each edge: w = 176 puts them at 22 and 154.
            // The hook is cast at 88 alone, or at 58 and 118 in the league.
            line.screenX = k == 0 ? w / 8 : w - w / 8;
            line.screenY = World.baseLine - 12;
            line.castX = gameMode == 1 ? w / 2 : k == 0 ? w / 3 : w - w / 3;
            line.depth = (World.baseLine + World.bottom) / 2;
            // The opponent's level grows with the league and is capped at 9: league 3 gives 8,
            // league 4 gives 9.
            line.level = k == 0 ? lureLevel : Math.min(9, 2 + 2 * GameCanvas.leagueIndex);
            line.sprite = anglers[k];
            line.setMode(0);
            World.points.setPosition(k, line.castX, line.depth);
        }
        final int water = World.bottom - World.baseLine;
        for (int k = 0; k < fish.length; k++)
        {
            final BattleUnit unit = fish[k];
            final int[] row = Tables.table[unit.type];
            // row[4] and row[5] bound the depth as a percentage of the water's height: 25 in 120
            // pixels of water starts the fish 30 pixels below the surface.
            final int y = World.baseLine + water * (row[4] + MathUtil.random(row[5] - row[4] + 1)) / 100;
            final int x = 20 + MathUtil.random(w - 40);
            unit.setPosition(x, y);
            // Each fish patrols 30 pixels either side of where it starts.
            unit.setPath(x - 30, y, x + 30, y);
            unit.spawn(k, row[0] + MathUtil.random(row[1] - row[0] + 1), gameMode == 1 ? 600 : 400 * GameCanvas.leagueIndex);
        }
    }

    public int update(final int dt)
    {
        // restartRequested is acted on before leaving, and leaving is checked before time
        // advances, so a leaving frame runs no match time.
        if (resumeRequested)
        {
            resumeRequested = false;
        }
        if (restartRequested)
        {
            restartRequested = false;
            newMatch();
        }
        if (leaveRequested)
        {
            leaveRequested = false;
            return 1;
        }
        time += dt;
        switch (stage)
        {
        case 0:
            if (time >= INTRO_TIME)
            {
                stage = 1;
                time = 0;
            }
            break;
        case 1:
            play(dt);
            break;
        // In the league the result is recorded once, then stage 5 falls to default and update
        // answers 0 until the scene is left.
        case 4:
            if (time >= END_TIME)
            {
                if (gameMode == 0)
                {
                    finishLeagueMatch();
                    stage = 5;
                    return 2;
                }
                stage = 8;
                return 19;
            }
            break;
        case 7:
            if (time >= END_TIME)
            {
                stage = 8;
                return 17;
            }
            break;
        default:
            break;
        }
        return 0;
    }

    private void play(final int dt)
    {
        elapsed += dt;
        Stats.elapsedMillis = elapsed;
        if (gameMode == 0)
        {
            // Example: after 45,500 ms of fishing 14,500 remain, which paint shows as 0:15.
            Game.remaining = MATCH_TIME - elapsed;
        }
        // Both strike windows run down and stop at 0.
        strikeTime = Math.max(0, strikeTime - dt);
        aiStrike = Math.max(0, aiStrike - dt);
        movePlayerHook(dt);
        if (World.numUnits > 1)
        {
            opponent(dt);
        }

        final int n = World.numUnits;
        final int[] hookX = new int[n];
        final int[] hookY = new int[n];
        final int[] rodX = new int[n];
        final int[] rodY = new int[n];
        final boolean[] strike = new boolean[n];
        final boolean[] free = new boolean[n];
        final boolean[] dry = new boolean[n];
        final boolean[] still = new boolean[n];
        // Snapshots handed to every fish: dry marks a hook above the water line; still is always
        // true for the opponent and true for the player only when the hook did not move this
        // frame.
        for (int k = 0; k < n; k++)
        {
            final World.Line line = World.units[k];
            line.hit = line.fish != null;
            hookX[k] = line.hookX();
            hookY[k] = line.hookY();
            rodX[k] = line.screenX;
            rodY[k] = line.screenY;
            strike[k] = k == 0 ? strikeTime > 0 : aiStrike > 0;
            free[k] = line.fish == null;
            dry[k] = hookY[k] < World.baseLine;
            still[k] = k != 0 || !moved;
        }
        for (int k = 0; k < fish.length; k++)
        {
            // A fish answers the index of the line it bites, or a negative value; the bitten
            // line's strike window is then closed.
            final int line = fish[k].update(dt, hookX, hookY, strike, free, dry, still, rodX, rodY);
            if (line >= 0)
            {
                hook(World.units[line], fish[k]);
                if (line == 0)
                {
                    strikeTime = 0;
                }
                else
                {
                    aiStrike = 0;
                }
            }
        }
        // The points move before reel reads and corrects them.
        World.points.update(dt);
        for (int k = 0; k < n; k++)
        {
            reel(k, dt);
        }

        boolean hooked = false;
        for (int k = 0; k < n; k++)
        {
            hooked |= World.units[k].fish != null;
        }
        // In free fishing the match waits for a hooked fish even after the last bait, so it can
        // still be landed.
        if (stage == 1 && (gameMode == 0 && Game.remaining <= 0 || gameMode == 1 && Game.remaining <= 0 && !hooked))
        {
            for (int k = 0; k < n; k++)
            {
                // Fish still hooked are lost, except those already landed (state 9).
                if (World.units[k].fish != null && World.units[k].fish.state != 9)
                {
                    lose(World.units[k]);
                }
            }
            stage = 4;
            time = 0;
        }
    }

    private void movePlayerHook(final int dt)
    {
        final World.Line line = World.units[0];
        moved = false;
        if (line.fish != null)
        {
            return;
        }
        // Integer steps: dt = 50 moves 3 pixels, while dt = 16 gives 60 * 16 / 1000 = 0 and the
        // hook does not move.
        final int step = HOOK_SPEED * dt / 1000;
        final int dy = (moveDown ? step : 0) - (moveUp ? step : 0);
        final int dx = (moveRight ? step : 0) - (moveLeft ? step : 0);
        // With two lines the player's hook stays in the left half.
        final int maxX = World.numUnits > 1 ? Device.screenWidth() / 2 : Device.screenWidth() - 16;
        // The hook stays at least 4 pixels under the surface and not below the bottom.
        line.depth = Math.max(World.baseLine + 4, Math.min(World.bottom, line.depth + dy));
        line.castX = Math.max(16, Math.min(maxX, line.castX + dx));
        moved = dx != 0 || dy != 0;
    }

    // The opponent lowers its hook to the nearest fish, strikes after a moment when one nibbles and reels while
    // the line can take it
    private void opponent(final int dt)
    {
        final World.Line line = World.units[1];
        if (line.fish != null)
        {
            // Reeling stops above 85% of the breaking tension and resumes below 60%: in league 1
            // the limit is 1600, so it stops above 1360 and resumes below 960.
            final int max = maxTension(1);
            if (line.tension > max * 85 / 100)
            {
                line.reeling = false;
            }
            else if (line.tension < max * 6 / 10)
            {
                line.reeling = true;
            }
            return;
        }
        boolean nibble = false;
        int target = line.depth;
        int nearest = Integer.MAX_VALUE;
        for (int k = 0; k < fish.length; k++)
        {
            final BattleUnit unit = fish[k];
            if (unit.state == 5 && unit.targetIndex == 1)
            {
                nibble = true;
            }
            final int distance = Math.abs(unit.screenX - line.castX);
            if ((unit.state == 0 || unit.state == 8) && distance < nearest)
            {
                nearest = distance;
                target = unit.screenY;
            }
        }
        if (nibble)
        {
            if (aiDelay < 0)
            {
                // Reaction time shrinks with the league: league 2 waits 200 ms plus random(600).
                aiDelay = 500 + MathUtil.random(600) - 150 * GameCanvas.leagueIndex;
            }
            aiDelay -= dt;
            if (aiDelay <= 0)
            {
                aiStrike = STRIKE_TIME;
                aiDelay = -1;
            }
            return;
        }
        aiDelay = -1;
        // Half the player's speed: dt = 50 moves 1 pixel toward the target depth.
        final int step = HOOK_SPEED / 2 * dt / 1000;
        line.depth += Math.max(-step, Math.min(step, target - line.depth));
    }

    private void hook(final World.Line line, final BattleUnit unit)
    {
        line.fish = unit;
        line.kind = unit.type;
        line.tension = 0;
        line.hookedTime = 0;
        line.reeling = false;
        line.setMode(2);
    }

    // A line that broke or was held too long: the fish swims off with the bait
    private void lose(final World.Line line)
    {
        line.fish.reset();
        free(line);
        if (gameMode == 1)
        {
            Game.remaining--;
        }
        if (line == World.units[0])
        {
            Game.cancelStrike();
        }
    }

    private void free(final World.Line line)
    {
        line.fish = null;
        line.kind = -1;
        line.tension = 0;
        line.reeling = false;
        line.setMode(0);
    }

    /**
     * Example: lineLevel 5 gives the player 2500; league 2 gives the opponent 2200.
     */
    private int maxTension(final int k)
    {
        return 1000 + 300 * (k == 0 ? lineLevel : 2 * GameCanvas.leagueIndex);
    }

    // Moves a line's hook: an empty hook to where it is cast; a hooked fish pulls away while the angler reels it in
    private void reel(final int k, final int dt)
    {
        final World.Line line = World.units[k];
        final BattleUnit unit = line.fish;
        if (unit == null)
        {
            // An empty hook is pinned to its cast point every frame.
            World.points.setVelocity(k, 0, 0);
            World.points.setPosition(k, line.castX, line.depth);
            return;
        }
        // A landed fish (state 9) is left where it is until its state changes.
        if (unit.state == 9)
        {
            return;
        }
        // A fish leaving states 4, 6 and 10 frees the line; the legend ends free fishing only
        // while Game.hitFlag is set.
        if (unit.state != 4 && unit.state != 6 && unit.state != 10)
        {
            // The landed fish has reached the angler
            if (gameMode == 1 && unit.type == LEGEND && Game.hitFlag)
            {
                stage = 7;
                time = 0;
            }
            Game.hitFlag = false;
            free(line);
            return;
        }
        final int[] row = Tables.table[unit.type];
        int x = World.points.xs[k];
        int y = World.points.ys[k];
        // Positions are 16.16 fixed point, matching World.points.
        final int rodX = line.screenX << 16;
        final int rodY = line.screenY << 16;
        if (line.reeling)
        {
            final int speed = REEL_SPEED + (k == 0 ? 8 * reelLevel : 8 * GameCanvas.leagueIndex);
            final int dx = rodX - x;
            final int dy = rodY - y;
            // Squaring values shifted down by 8 keeps the products in range; the result is shifted
            // back to 16.16, and the floor of 1 prevents dividing by zero.
            final int distance = Math.max(1, (int) Math.sqrt((double) (dx >> 8) * (dx >> 8) + (double) (dy >> 8) * (dy >> 8)) << 8);
            // Example: speed 40 gives 2621 units a millisecond, so dt = 50 moves 131,050 units,
            // about 2 pixels.
            final int step = (speed << 16) / 1000 * dt;
            // Within one step the fish snaps onto the rod tip instead of overshooting it.
            if (distance <= step)
            {
                x = rodX;
                y = rodY;
            }
            else
            {
                // The product is taken in long, since dx times step overflows an int.
                x += (int) ((long) dx * step / distance);
                y += (int) ((long) dy * step / distance);
            }
        }
        // A fighting fish (state 6) pulls down and away from the rod at row[3] pixels a second;
        // tension climbs at row[2] a second while reeling and falls twice as fast otherwise.
        if (unit.state == 6)
        {
            final int pull = (row[3] << 16) / 1000 * dt;
            y += pull;
            x += x > rodX ? pull / 2 : -pull / 2;
            line.tension = line.reeling ? line.tension + row[2] * dt / 1000 : Math.max(0, line.tension - 2 * row[2] * dt / 1000);
        }
        else
        {
            // Outside a fight the tension falls at row[2] a second, never below 0.
            line.tension = Math.max(0, line.tension - row[2] * dt / 1000);
        }
        if (y >> 16 < World.baseLine)
        {
            y += (GRAVITY << 16) / 1000 * dt;
        }
        y = Math.min(y, World.bottom << 16);
        World.points.xs[k] = Math.max(0, Math.min(Device.screenWidth() << 16, x));
        World.points.ys[k] = y;
        line.hookedTime += dt;
        // Distance to the rod tip in whole pixels, horizontal plus vertical.
        final int reach = Math.abs((x - rodX) >> 16) + Math.abs((y - rodY) >> 16);
        // Example: reelLevel 5 allows 40,000 ms hooked; the opponent gets 20,000 plus 8,000 per
        // league.
        if (line.tension > maxTension(k) || line.hookedTime > 20000 + 4000 * (k == 0 ? reelLevel : 2 * GameCanvas.leagueIndex))
        {
            lose(line);
        }
        else if (reach < LAND_RANGE)
        {
            unit.setState(9);
            line.reeling = false;
        }
    }

    // Adds the match to the league: catches to the scores, a win to the winner, the figures to the statistics
    private void finishLeagueMatch()
    {
        final int player = Game.catches[0];
        final int opponent = Game.catches[1];
        GameCanvas.teamScores[0] += player;
        GameCanvas.teamScores[GameCanvas.opponentSlot] += opponent;
        // A draw gives no team a win but counts as lost in the statistics and ends the win streak.
        final boolean won = player > opponent;
        if (won)
        {
            GameCanvas.teamWins[0]++;
        }
        else if (opponent > player)
        {
            GameCanvas.teamWins[GameCanvas.opponentSlot]++;
        }
        Stats.matchesPlayed++;
        if (won)
        {
            Stats.matchesWon++;
            winStreak++;
        }
        else
        {
            Stats.matchesLost++;
            winStreak = 0;
        }
        Stats.bestStreak = Math.max(Stats.bestStreak, winStreak);
        Stats.totalAmount += player;
        Stats.bestAmount = Math.max(Stats.bestAmount, Game.best[0]);
        matchWon = won;
    }

    public void handleKey(final int keyCode, final int type)
    {
        // Type 3 is a softkey command; any command other than leaving clears a pending leave.
        if (type == 3)
        {
            leaveRequested = keyCode == LEAVE_COMMAND;
            return;
        }
        // Type 1 is a release; every other type counts as held.
        final boolean held = type != 1;
        switch (Device.mapKey(keyCode))
        {
        case Canvas.KEY_NUM2:
            moveUp = held;
            break;
        case Canvas.KEY_NUM8:
            moveDown = held;
            break;
        case Canvas.KEY_NUM4:
            moveLeft = held;
            break;
        case Canvas.KEY_NUM6:
            moveRight = held;
            break;
        case Canvas.KEY_NUM5:
            if (World.numUnits == 0)
            {
                break;
            }
            // With a fish on, 5 reels while held; with none, only a type 0 press opens a strike
            // window.
            if (World.units[0].fish != null)
            {
                World.units[0].reeling = held;
            }
            else if (type == 0)
            {
                strikeTime = STRIKE_TIME;
            }
            break;
        default:
            break;
        }
    }

    public void paint(final Graphics g)
    {
        final int w = Device.screenWidth();
        final int h = Device.screenHeight();
        g.setClip(0, 0, w, h);
        // Sky, water and the bottom
        g.setColor(10930928);
        g.fillRect(0, 0, w, World.baseLine);
        g.setColor(2056095);
        g.fillRect(0, World.baseLine, w, World.bottom - World.baseLine);
        g.setColor(12759680);
        g.fillRect(0, World.bottom, w, h - World.bottom);
        for (int k = 0; k < World.numUnits; k++)
        {
            final World.Line line = World.units[k];
            if (line.sprite != null)
            {
                line.sprite.paint(g, line.screenX, line.screenY);
            }
            g.setColor(0);
            g.drawLine(line.screenX, line.screenY, line.hookX(), line.hookY());
            g.fillRect(line.hookX() - 1, line.hookY() - 1, 3, 3);
            if (line.fx.isShown(Device.time() / 8))
            {
                titleFont.drawText(g, GameCanvas.formatAmount(Game.catches[k]), line.screenX, line.screenY - 16, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        for (int k = 0; k < fish.length; k++)
        {
            fish[k].render(g, 0, 0, w, h);
        }
        // The time left and the catches, or the baits left
        String status;
        if (gameMode == 0)
        {
            // Rounds up to whole seconds: 14,500 ms shows 0:15; negative time shows 0:00.
            final int seconds = (Math.max(0, Game.remaining) + 999) / 1000;
            status = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60 + "  " + GameCanvas.formatAmount(Game.catches[0]) + " - " + GameCanvas.formatAmount(Game.catches[1]);
        }
        else
        {
            // Baits left, then the player's catch.
            status = Math.max(0, Game.remaining) + " x  " + GameCanvas.formatAmount(Game.catches[0]);
        }
        baseFont.drawText(g, status, w >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        // The player's line tension while a fish is on it
        if (World.numUnits > 0 && World.units[0].fish != null)
        {
            final int barWidth = w / 3;
            g.setColor(16777215);
            g.drawRect(4, World.bottom + 2, barWidth, 4);
            g.setColor(16711680);
            // The bar is scaled by the tension against its limit and capped at its inner width.
            g.fillRect(5, World.bottom + 3, Math.min(barWidth - 1, (barWidth - 1) * World.units[0].tension / maxTension(0)), 3);
        }
        // The water is dimmed while the match's end is shown, using the canvas's dim percentage
        // for screen 32 or 39.
        if (getValue() > 0)
        {
            canvas.fillBackdrop(0, canvas.getDimPercent(gameMode == 0 ? 32 : 39), 100, g);
        }
        // Each stage with a message has its own text id; stages 1 and 8 show none.
        int message = -1;
        if (stage == 0)
        {
            message = 196;
        }
        else if (stage == 4)
        {
            message = gameMode == 0 ? 197 : 198;
        }
        else if (stage == 5)
        {
            message = matchWon ? 200 : 201;
        }
        else if (stage == 7)
        {
            message = 199;
        }
        if (message != -1)
        {
            titleFont.drawText(g, Device.getText(message), w >> 1, h >> 1, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
