import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The league season through the screen flow, from the main menu.
 */
@RunWith(MIDletRunner.class)
public class LeagueTest
{
    /**
     * The centre key, which picks the highlighted row in every menu these tests walk through.
     */
    private static final int FIRE = Canvas.KEY_NUM5;

    private static String[] texts(final MenuScreen menu) throws Exception
    {
        return (String[]) Phone.get(menu, "texts");
    }

    // Main menu, League, New league, the league at the given row, the first team
    private static void newLeague(final DCHook hook, final GameLayer layer, final int league) throws Exception
    {
        // The first FIRE opens the League menu from the main menu. Row 1 must be highlighted so
        // that the second FIRE picks New league.
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 18);
        assertEquals(1, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65537);
        // Each press of 8 moves the cursor one row down, so the league at row n takes n presses.
        for (int k = 0; k < league; k++)
        {
            Phone.key(hook, Canvas.KEY_NUM8, 0);
        }
        Phone.key(hook, FIRE, 0);
    }

    // The board shows for its two seconds, then the screen after it
    private static void assertBoard(final GameLayer layer, final int board, final int next) throws Exception
    {
        Phone.waitForScreen(layer, board);
        final long shown = System.currentTimeMillis();
        Phone.waitForScreen(layer, next);
        // 1900 rather than 2000 because the board is only noticed up to one 20 ms poll after it
        // appears, and the clock has its own granularity.
        assertTrue(System.currentTimeMillis() - shown >= 1900);
    }

    // From the fixtures to the standings: the boards before and after the match, whose time runs out after the
    // player landed a catch no team can beat
    private static void playRound(final DCHook hook, final GameLayer layer) throws Exception
    {
        // Softkey command 32 leaves the fixtures. Screen 16 or screen 44 may come next, so the
        // wait below accepts either.
        Phone.key(hook, 32, 3);
        Phone.waitFor("the match's screen", new Phone.Condition()
        {
            public boolean holds()
            {
                return layer.pc == -1 && (layer.index == 16 || layer.index == 44);
            }
        });
        if (layer.index == 16)
        {
            // From screen 16, command 15 moves on to screen 44, so both paths reach the same
            // point.
            Phone.key(hook, 15, 3);
            Phone.waitForScreen(layer, 44);
        }
        Phone.key(hook, FIRE, 0);
        assertBoard(layer, 36, 32);
        // Slot 0 lands a catch of 1000000. This comes before the clock is moved, so the catch
        // counts before the time runs out.
        Game.onHit(0, 1000000);
        final Field elapsed = GameScene.class.getDeclaredField("elapsed");
        elapsed.setAccessible(true);
        // The scene is held in the canvas's private gameView field. Elapsed is set to 59900 ms so
        // that the time runs out within a few frames.
        elapsed.setInt(Phone.get(layer.canvas, "gameView"), 59900);
        Phone.waitFor("the time's up", new Phone.Condition()
        {
            public boolean holds()
            {
                return GameScene.stage == 4;
            }
        });
        assertBoard(layer, 37, 46);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65540);
    }

    // Most wins first, ties by the larger total catch
    private static void assertStandings()
    {
        final int[] order = GameCanvas.standings;
        // The loop compares neighbouring pairs, so an empty or one-team table passes.
        for (int k = 0; k + 1 < order.length; k++)
        {
            final int a = order[k];
            final int b = order[k + 1];
            // && binds tighter than ||, so the tie on wins and the score comparison go together.
            assertTrue(GameCanvas.teamWins[a] > GameCanvas.teamWins[b]
                    || GameCanvas.teamWins[a] == GameCanvas.teamWins[b] && GameCanvas.teamScores[a] >= GameCanvas.teamScores[b]);
        }
    }

    @Test
    public void aSeasonFromTheTeamsToTheResultUnlocksTheNextLeague() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        newLeague(hook, layer, 0);
        Phone.waitForScreen(layer, 65536);
        // One row down before FIRE picks team 1, which the assertion below expects in slot 0.
        Phone.key(hook, Canvas.KEY_NUM8, 0);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65538);
        // Command 22: the player's team in slot 0, the other three all different
        assertEquals(4, GameCanvas.teamIds.length);
        assertEquals(1, GameCanvas.teamIds[0]);
        for (int a = 0; a < 4; a++)
        {
            for (int b = a + 1; b < 4; b++)
            {
                assertTrue(GameCanvas.teamIds[a] != GameCanvas.teamIds[b]);
            }
        }
        // Row 2 is the first fixture, which is the player's slot 0 against slot 1.
        assertEquals("1. Sand Anglers vs " + Device.getText(GameCanvas.teamNameIds[GameCanvas.teamIds[1]]), texts(layer.menu)[2]);

        for (int round = 0; round < 3; round++)
        {
            if (round > 0)
            {
                // From round 2 on, the standings' command 15 leads back to the fixtures.
                Phone.waitForScreen(layer, 65538);
            }
            playRound(hook, layer);
            assertStandings();
            // The catch of 1000000 each round keeps slot 0 at the top and winning every round.
            assertEquals(0, GameCanvas.standings[0]);
            assertEquals(round + 1, GameCanvas.teamWins[0]);
            // Every team fished once a round: one win among each pair unless a tie
            int wins = 0;
            for (int k = 0; k < 4; k++)
            {
                wins += GameCanvas.teamWins[k];
            }
            // Four teams make two matches a round. After round 3 that is at most 6 wins, and fewer
            // when a match ties.
            assertTrue(wins <= 2 * (round + 1));
            if (round == 0)
            {
                // The player's match: the catches of both teams, the statistics, the win's music and its upgrade
                assertEquals(1000000, GameCanvas.teamScores[0]);
                // The opponent's score is the catch of Game.catches slot 1.
                assertEquals(Game.catches[1], GameCanvas.teamScores[GameCanvas.opponentSlot]);
                assertEquals(0, GameCanvas.teamWins[GameCanvas.opponentSlot]);
                assertEquals(1, Stats.matchesPlayed);
                assertEquals(1, Stats.matchesWon);
                assertEquals(1000000, Stats.totalAmount);
                assertEquals(1000000, Stats.bestAmount);
                assertEquals(65554, GameScene.getMusicId());
                assertTrue(GameScene.matchWon);
                // A level that reaches 5 during the season
                GameScene.lineLevel = 5;
            }
            // Command 15 leaves the standings for the next round's fixtures, or for screen 47
            // after round 3.
            Phone.key(hook, 15, 3);
        }

        // The season's end: the rank recorded, the next league opened, an upgrade offered and taken
        Phone.waitForScreen(layer, 47);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65541);
        assertEquals("You finished first.", texts(layer.menu)[0]);
        assertEquals("Gold cup! The best anglers of the league bow to you.", texts(layer.menu)[2]);
        assertEquals(1, Stats.firstLeagueBest);
        Phone.key(hook, 15, 3);
        Phone.waitForScreen(layer, 65543);
        assertEquals(1, GameCanvas.maxUnlockedLeague);
        assertEquals("You won the Lake League! The River League is now open.", texts(layer.menu)[0]);
        Phone.key(hook, 15, 3);
        Phone.waitForScreen(layer, 65539);
        // Only row 0 can be chosen here. FIRE takes it, and lureLevel goes to 1.
        assertEquals(0, layer.menu.disabled[0]);
        assertEquals(1, layer.menu.disabled[1]);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65544);
        assertEquals(1, GameScene.lureLevel);
        assertEquals("Lure: 1/5", layer.menu.valueLabels[0]);
        Phone.key(hook, 15, 3);
        Phone.waitForScreen(layer, 0);
    }

    @Test
    public void aLockedLeagueSaysSoAndGoesBack() throws Exception
    {
        final DCHook hook = Phone.start();
        final GameLayer layer = Phone.toMainMenu(hook);
        // On a fresh save (MIDletRunner empties the stores), league row 2 is locked. Screen 19
        // shows text 106.
        newLeague(hook, layer, 2);
        Phone.waitForScreen(layer, 19);
        assertEquals(Device.getText(106), texts(layer.menu)[0]);
        // Command 5 is Back. The League list keeps its cursor on row 2.
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 65537);
        assertEquals(2, layer.menu.selectedIndex);
    }

    @Test
    public void aLeagueLeftAtTheNextRoundsFixturesContinuesThereAlsoAfterARestart() throws Exception
    {
        DCHook hook = Phone.start();
        GameLayer layer = Phone.toMainMenu(hook);
        newLeague(hook, layer, 0);
        Phone.waitForScreen(layer, 65536);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65538);
        playRound(hook, layer);
        Phone.key(hook, 15, 3);
        Phone.waitForScreen(layer, 65538);

        // Back leaves the season for the League menu, whose Continue shows the same round again
        Phone.key(hook, 5, 3);
        Phone.waitForScreen(layer, 18);
        assertEquals("Continue", texts(layer.menu)[0]);
        // Back returns with the cursor on New league, and 2 moves it up to Continue.
        Phone.key(hook, Canvas.KEY_NUM2, 0);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65538);
        assertEquals("Round 2/3", texts(layer.menu)[0]);
        final int[] teams = GameCanvas.teamIds;
        final int[] wins = GameCanvas.teamWins;
        final int[] scores = GameCanvas.teamScores;
        final int[] standings = GameCanvas.standings;

        // The phone ends the MIDlet and starts it again: the save game brings the league back
        GameCanvas.roundIndex = 0;
        GameCanvas.teamIds = GameCanvas.teamWins = GameCanvas.teamScores = GameCanvas.standings = new int[0];
        hook = Phone.start();
        layer = Phone.toMainMenu(hook);
        // roundIndex 1 is the second round, shown as "Round 2/3".
        assertEquals(1, GameCanvas.roundIndex);
        assertArrayEquals(teams, GameCanvas.teamIds);
        assertArrayEquals(wins, GameCanvas.teamWins);
        assertArrayEquals(scores, GameCanvas.teamScores);
        assertArrayEquals(standings, GameCanvas.standings);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 18);
        assertEquals("Continue", texts(layer.menu)[0]);
        // After the restart, the League menu starts on Continue, since a season is saved.
        assertEquals(0, layer.menu.selectedIndex);
        Phone.key(hook, FIRE, 0);
        Phone.waitForScreen(layer, 65538);
        assertEquals("Round 2/3", texts(layer.menu)[0]);
    }
}
