/*
 * Runs a league game's screens and a start-up splash. Outside code calls the public callbacks with
 * numeric screen, command and query ids. updateScreen, paintScreen and handleScreenKey route each
 * frame to the helper class for the current screen, and changeScreen, onCommand and checkCondition
 * move the league forward. League progress lives in static fields shared with other classes. It is
 * written to the "gamedata" record in one fixed field order by saveGame and read back in the same
 * order by the menu constructor. The MIDlet constructor decrypts a bundled resource, shows it for
 * a timed run, then raises unlockStage, which gates currentTime, openResource and
 * getCurrentDisplayable.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable is used only by the splash timing loop in run; the other public methods are callbacks
 * that take numeric screen and command ids.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Highest league index the player may enter. Query 61 compares chosenLeague with it, query 68
	 * raises it after a league win, and the key sequence on screen 0 sets it to the last league.
	 */
	public static int maxUnlockedLeague;
	/**
	 * Indexes teamCounts, roundCounts, fixtureTable, the league text ids and LeagueConfig, so it
	 * must stay within 0 to leagueCount - 1.
	 */
	public static int leagueIndex;
	/**
	 * Zero-based round within the current league, used as the second index into fixtureTable;
	 * query 63 wraps it to 0 after the last round.
	 */
	public static int roundIndex;
	/**
	 * Team id picked on screen 65536; onCommand 22 always places it in slot 0 of teamIds.
	 */
	public static int playerTeam;
	public static int opponentTeam;
	/**
	 * Slot of the player's opponent, always taken from fixtures[1] because the player's slot 0 is
	 * in the first pair of the round.
	 */
	public static int opponentSlot;
	public static int score;
	/**
	 * Written to and read from the save record, and zeroed by resetGameData.
	 */
	public static int coins;
	/**
	 * One flag per league, stored as exactly three booleans in the save record.
	 */
	public static boolean[] leaguesWon;
	/**
	 * League index picked on screen 65537; query 61 copies it into leagueIndex only when it is not
	 * above maxUnlockedLeague.
	 */
	public static int chosenLeague;
	/**
	 * Saved flag: queries 72 and 73 are true until event 41 sets it.
	 */
	private boolean hintSeen;
	/**
	 * Saved flag: query 75 needs it false, and events 49 and 65542 set it.
	 */
	private boolean championSeen;
	public static boolean hasSave;
	/**
	 * Set by query 68 only when a league is won for the first time; queries 65 and 75 read it.
	 */
	private boolean firstWin;
	private static Point anchor;
	/**
	 * Width of "i" in the base font, measured in the menu constructor.
	 */
	public static int textMargin;
	/**
	 * Fixtures per league and per round. Each row holds slot pairs, home then away, one entry per
	 * team, and every row starts with slot 0, so the player always plays the first pair. The
	 * league with 4 teams has 3 rows, with 10 teams 9 rows, and with 16 teams 15 rows, which
	 * matches roundCounts.
	 */
	private static int[][][] fixtureTable;
	public static int[] leagueTitleIds;
	public static int[] leagueNameIds;
	private Image imgExit;
	/**
	 * Text id for each of the 16 team ids, indexed by the values stored in teamIds.
	 */
	public static final int[] teamNameIds;
	public static int[] teamImageIds;
	/**
	 * Four looping players created in load group 4 step 7; once the array exists, updateScreen
	 * advances them on each frame that reaches the end of the switch.
	 */
	public static AnimationPlayer[] indicatorAnims;
	public static AnimationPlayer[] optionAnims;
	public static AnimationPlayer[] helpAnims;
	public static AnimationPlayer[] dialogAnims;
	/**
	 * Height of the first option animation, kept clear below the detail overlay that changeScreen
	 * builds for screen 21.
	 */
	public static int optionAnimHeight;
	private static AnimationPlayer backgroundAnim;
	/**
	 * Painted on top of backgroundAnim, each part at the matching anchor of backgroundAnim scaled
	 * to the screen size.
	 */
	private static AnimationPlayer[] backgroundParts;
	/**
	 * Total upgrades bought across the three levels; query 64 compares it with the caps 3, 12 and
	 * 15.
	 */
	public static int upgradeCount;
	private GameScene gameView;
	private Image imgLogo;
	private AnimationPlayer animLogoText;
	/**
	 * Milliseconds left on logo screen 25 before it ends on its own.
	 */
	private int splashTimer;
	private boolean skipRequested;
	/**
	 * Menu given to the last changeScreen; onCommand reads its values and selectedIndex.
	 */
	private MenuScreen currentMenu;
	public static int currentScreenId;
	/**
	 * Set by markResumed; the next updateScreen call clears it and sends restart or resume
	 * requests to the match.
	 */
	private boolean resumePending;
	/**
	 * Music id now playing, or -1; changeScreen compares against it so the same track is not
	 * restarted on each screen change.
	 */
	public static int currentMusic;
	/**
	 * True when the link pages ended by opening a link; changeScreen then leaves the music alone
	 * on any change into or out of screen 28.
	 */
	private boolean linkLaunched;
	/**
	 * Stored in byte 3 of the "settings" record; together with hasGplus it decides which of items
	 * 1 and 9 shows on screen 0.
	 */
	private boolean gplusVisited;
	private int previousScreenId;
	/**
	 * Mapped key actions that must be entered in this order on screen 0 to unlock all content.
	 */
	private static final int[] cheatCode;
	private boolean cheatUsed;
	/**
	 * Ring buffer of the last cheatCode.length key actions, created on the first key press on
	 * screen 0.
	 */
	private int[] cheatBuffer;
	/**
	 * Count of recorded key actions; its value modulo the code length is the next slot to write.
	 */
	private int keyIndex;
	private MenuScreen cheatNotice;
	/**
	 * Milliseconds left before cheatNotice is closed, counted down in updateScreen.
	 */
	private int cheatNoticeTimer;
	private boolean hasGplus;
	/**
	 * True when the title screen reports its BONUS state (or state 4 from update); it changes item
	 * texts and blinking on the menus.
	 */
	private boolean isBonusMode;
	private TitleScreen titleScreen;
	/**
	 * True while screen 32 or 39 runs; while false, updateScreen forces a full repaint on every
	 * frame.
	 */
	private boolean inMatch;
	private boolean titleAtStart;
	/**
	 * Set by blockInput; the next updateScreen call clears it and returns 0 without doing anything
	 * else.
	 */
	private boolean inputBlocked;
	/**
	 * Bold font built once in load group 0; it falls back to baseFont if building fails.
	 */
	private TextFont highlightFont;
	private TextFont baseFont;
	public static boolean fontsLoaded;
	/**
	 * One tile of identical ARGB pixels, with tileW and tileH, built on the first fillBackdrop
	 * call and reused after that.
	 */
	private int[] buf;
	private int tileW;
	private int tileH;
	public static boolean aboutLoaded;
	/**
	 * Set when load group 4 is released; drawProgress then draws the splash images instead of the
	 * plain bar.
	 */
	private boolean splashDrawn;
	private static AnimationPlayer[] splashImages;
	/**
	 * Detail box and icon for screen 21; changeScreen clears both on every screen change, so only
	 * screen 21 shows them.
	 */
	private MenuScreen overlayScreen;
	private AnimationPlayer overlayImage;
	public static final int leagueCount;
	/**
	 * Each league's round count is one less than its team count: 4 and 3, 10 and 9, 16 and 15.
	 */
	public static final int[] teamCounts;
	public static final int[] roundCounts;
	/**
	 * Maps slot to team id. teamWins and teamScores are indexed by slot, standings holds slots in
	 * rank order, and fixtures holds the current round's slot pairs. All five arrays share one
	 * length when written by writeLeague.
	 */
	public static int[] teamIds;
	public static int[] teamWins;
	public static int[] teamScores;
	public static int[] standings;
	public static int[] fixtures;
	/**
	 * Twenty numbers read from the first 80 decrypted bytes in initSplash, then changed in place
	 * by decodeString, one per splash paint.
	 */
	private static String[] checkStrings;
	/**
	 * Raw bytes read from "/_bb" when the class loads; initSplash replaces them with the decrypted
	 * payload and then drops the array.
	 */
	private static byte[] resourceData;
	private int decodeIndex = 0;
	/**
	 * Splash frame length in milliseconds; elapsed goes up by this amount each shown frame,
	 * whatever the real time was.
	 */
	private int frameDelay;
	private long splashDuration;
	private static long elapsed;
	private static MIDlet midlet;
	private Image splashImage;
	/**
	 * decryptResource accepts only input whose first byte equals this value.
	 */
	private byte formatVersion = 2;
	/**
	 * RC4 permutation with the indices rc4I and rc4J, kept between rc4Process calls so that
	 * successive calls continue one keystream.
	 */
	private final byte[] rc4State = new byte[256];
	private int rc4I;
	private int rc4J;
	/**
	 * SHA-1 chaining values h0 to h4, with bitCount for whole blocks already hashed and
	 * bufferLength for bytes waiting in block.
	 */
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	private long bitCount;
	private int bufferLength;
	private byte[] block;
	private int[] words;
	/**
	 * Instruction bytes read by loadSecondGroupStep.
	 */
	public byte[] script;
	/**
	 * Stays 0 until the splash thread finishes; the gated methods behave as locked while it is
	 * below 1.
	 */
	private static int unlockStage;
	/**
	 * Each isCheckNFailed method compares one of these constants with the hash of a decoded check
	 * string minus elapsed.
	 */
	private static int check0 = -1738881721;
	private static long check1 = -128543763;
	private static int check2 = -925001499;
	private static long check3 = 1333439271;
	private static int check4 = -1464659359;
	private static long check5 = 2084609879;
	private static int check6 = -1464659359;
	private static long check7 = 748620826;
	private static int check8 = -1757983097;
	private static long check9 = 19526;
	private static int check10 = -108680866;
	private static long check11 = 456141970;
	private static int check12 = -1724573912;
	private static long check13 = 432195703;
	private static int check14 = -575189877;
	private static long check15 = -126577053;
	private static int check16 = -1357843586;
	private static long check17 = 19526;
	private static int check18 = 176564591;
	private static long check19 = 1068487066;

	static {
		checkStrings = new String[20];
		// A single read call fills at most these 1925 bytes; decryptResource treats the whole
		// array as its input.
		resourceData = new byte[1925];
		unlockStage = 0;
		maxUnlockedLeague = 0;
		leagueIndex = 0;
		roundIndex = 0;
		leaguesWon = new boolean[3];
		leagueCount = 3;
		teamCounts = new int[]{4, 10, 16};
		roundCounts = new int[]{3, 9, 15};
		fixtureTable = new int[][][] {
				{{0,1,2,3},{0,2,1,3},{0,3,1,2}},
				{{0,1,2,3,4,7,5,8,6,9},{0,2,1,3,4,8,6,7,5,9},{0,3,1,4,2,5,7,9,6,8},{0,4,1,5,2,6,3,7,8,9},{0,5,1,6,2,7,3,8,4,9},{0,6,1,7,2,8,3,9,4,5},{0,7,1,8,2,9,3,4,5,6},{0,8,1,9,2,4,3,6,5,7},{0,9,1,2,3,5,4,6,7,8}},
				{{0,1,2,14,3,13,4,12,5,11,6,10,7,9,8,15},{0,2,1,15,3,14,4,13,5,12,7,10,8,9,6,11},{0,3,1,2,4,14,5,13,6,12,7,11,8,10,9,15},{0,4,1,3,2,15,5,14,6,13,7,12,8,11,9,10},{0,5,1,4,2,3,6,14,7,13,8,12,9,11,10,15},{0,6,1,5,2,4,3,15,7,14,8,13,9,12,10,11},{0,7,1,6,2,5,3,4,8,14,9,13,10,12,11,15},{0,8,1,7,2,6,3,5,4,15,9,14,10,13,11,12},{0,9,1,8,2,7,3,6,4,5,10,14,11,13,12,15},{0,10,1,9,2,8,3,7,4,6,5,15,11,14,12,13},{0,11,1,10,2,9,3,8,4,7,5,6,12,14,13,15},{0,12,1,11,2,10,3,9,4,8,5,7,6,15,13,14},{0,13,1,12,2,11,3,10,4,9,5,8,6,7,14,15},{0,14,1,13,2,12,3,11,4,10,5,9,6,8,7,15},{0,15,1,14,2,13,3,12,4,11,5,10,6,9,7,8}}
		};
		leagueTitleIds = new int[]{109, 110, 111};
		leagueNameIds = new int[]{100, 101, 102};
		teamNameIds = new int[]{177, 184, 187, 188, 180, 178, 185, 189, 183, 182, 190, 186, 176, 181, 179, 191};
		teamImageIds = new int[]{65612, 65619, 65622, 65623, 65621, 65618, 65611, 65625, 65613, 65614, 65624, 65615, 65616,
				65626, 65617, 65620};
		currentMusic = -1;
		cheatCode = new int[]{50, 54, 55, 56, 51, 55, 54, 54, 48};
		fontsLoaded = false;
		aboutLoaded = false;
		// Empty league arrays let writeLeague save a count of 0 before any league has been set up.
		teamIds = new int[0];
		teamWins = new int[0];
		teamScores = new int[0];
		standings = new int[0];
		fixtures = new int[0];
		// Any failure here, including a missing resource, is swallowed and leaves the array
		// unfilled; decryptResource then rejects it unless its first byte matches formatVersion.
		try {
			InputStream in = "".getClass().getResourceAsStream("/_bb");
			in.read(resourceData);
			in.close();
		} catch (Exception ignored) {
		}
	}

	public GameCanvas(DCHook hook, TextFont titleFont, TextFont menuFont, TextFont baseFont) {
		this.imgExit = null;
		this.splashTimer = 5000;
		this.isBonusMode = false;
		// Builds the match scene before the save record is read, because the record sets
		// GameScene's static upgrade levels.
		this.gameView = new GameScene(this, titleFont, menuFont, baseFont);
		this.baseFont = baseFont;
		// A non-null feature 5 means the extra menu entries 1 and 9 may be shown on screen 0.
		this.hasGplus = Device.getFeature(5) != null;
		this.titleScreen = Device.getTitleScreen();
		this.isBonusMode = this.titleScreen.getState() == TitleScreen.BONUS;
		this.titleAtStart = this.titleScreen.checkOption(2);

		try {
			new TextFont(Font.getFont(32, 0, 8), 0, -1);
		} catch (IOException ignored) {
		}

		// Measured before the save is read, since it depends only on the font.
		textMargin = baseFont.stringWidth("i");
		// Resets first so that a missing record leaves every statistic at its default.
		Stats.reset();

		byte[] saved;
		// The read order must match saveGame field for field; readLeague and Effects.read continue
		// on the same stream, so adding a field means changing both methods.
		if ((saved = Device.loadRecord("gamedata")) != null) {
			try {
				ByteArrayInputStream bytes = new ByteArrayInputStream(saved);
				DataInputStream in = new DataInputStream(bytes);
				this.hintSeen = in.readBoolean();
				this.championSeen = in.readBoolean();
				hasSave = in.readBoolean();
				Stats.matchesPlayed = in.readInt();
				Stats.matchesLost = in.readInt();
				Stats.matchesWon = in.readInt();
				Stats.totalAmount = in.readInt();
				Stats.bestStreak = in.readInt();
				Stats.bestAmount = in.readInt();
				Stats.playSeconds = in.readInt();
				Stats.firstLeagueBest = in.readInt();
				Stats.secondLeagueBest = in.readInt();
				Stats.thirdLeagueBest = in.readInt();
				coins = in.readInt();
				leaguesWon[0] = in.readBoolean();
				leaguesWon[1] = in.readBoolean();
				leaguesWon[2] = in.readBoolean();
				GameScene.reelLevel = in.readInt();
				GameScene.lureLevel = in.readInt();
				GameScene.lineLevel = in.readInt();
				upgradeCount = in.readInt();
				readLeague(in);
				Effects.read(in);
			} catch (Exception e) {
				// A short or corrupt record resets all progress and also erases the stored record.
				resetGameData();
			}
		}

		currentMusic = -1;

		byte[] settings;
		// Byte 1 holds the sound level and byte 3 the visited flag, the layout written by
		// saveSettings.
		if ((settings = Device.loadRecord("settings")) != null) {
			Device.setSoundLevel(settings[1]);
			this.gplusVisited = settings[3] == 1;
		}
	}

	public final void markResumed() {
		// Clearing currentMusic makes the next changeScreen start its track again, even if it is
		// the same id as before.
		this.resumePending = true;
		currentMusic = -1;
	}

	/**
	 * Returns -1 when the screen carries on; any other value is handed back to the caller as the
	 * screen's result.
	 */
	public final int updateScreen(int screen, int delta) {
		if (!this.inMatch) {
			BaseCanvas.repaintAll = true;
		}

		if (this.inputBlocked) {
			this.inputBlocked = false;
			return 0;
		}

		if (this.resumePending) {
			this.resumePending = false;
			// Resuming into a match at stage 3 or below asks for a restart and returns 9 at once.
			if ((screen == 32 || screen == 39) && GameScene.stage <= 3) {
				Stats.restartFlag = true;
				return 9;
			}
			// The && binds first, so stage 5 asks for a restart only in mode 0, while stage 7 asks
			// for one in any mode.
			if (GameScene.gameMode == 0 && GameScene.stage == 5 || GameScene.stage == 7) {
				GameScene.restartRequested = true;
			}
			GameScene.resumeRequested = true;
		}

		// Counts time since the last changeScreen, which sets it back to 0.
		FrameTimer.elapsed += delta;
		if (this.overlayScreen != null) {
			this.overlayScreen.update(delta);
		}

		switch (screen) {
			case 24:
				this.skipRequested = false;
				return -2;
			// With 50 ms frames, the 5000 ms timer ends the logo after about 100 frames, or sooner
			// if a confirm key set skipRequested.
			case 25:
				if (this.skipRequested) {
					return -2;
				}
				this.splashTimer -= delta;
				if (this.splashTimer < 0) {
					return -2;
				}
				break;
			// The link pages: pageIndex 0 or above picks a page, -1 the fail page and -2 the info
			// page. Having no links ends the screens at once with outcome 2.
			case 26:
			case 27:
			case 28:
			case 33: {
				BaseCanvas.repaintAll = true;
				int result = 0;
				LevelData.elapsed += delta;
				int outcome;
				if (LevelData.links.length == 0) {
					outcome = 2;
				} else {
					MenuScreen page = null;
					if (LevelData.pageIndex >= 0) {
						page = LevelData.pages[LevelData.pageIndex];
					} else if (LevelData.pageIndex == -1) {
						page = LevelData.failPage;
					} else if (LevelData.pageIndex == -2) {
						page = LevelData.infoPage;
					}

					// When the wanted page differs from the one shown, it is activated on this
					// frame and first updated on the next.
					if (LevelData.currentPage != null && LevelData.currentPage == page) {
						int[] command;
						if ((command = LevelData.currentPage.update(delta)) != null) {
							// A command on the info page goes back to the saved page; one on the
							// fail page ends with result 2.
							if (LevelData.shownIndex < 0) {
								if (LevelData.shownIndex == -2) {
									LevelData.pageIndex = LevelData.savedIndex;
								} else {
									result = 2;
								}
							} else if (command[1] == LevelData.confirmCommand) {
								// "nolink" entries open the info page and remember which page to
								// go back to.
								if ((LevelData.currentLink = LevelData.links[LevelData.shownIndex]).equals("nolink")) {
									LevelData.savedIndex = LevelData.shownIndex;
									LevelData.pageIndex = -2;
								} else if (BaseCanvas.openUrl(LevelData.currentLink)) {
									result = 1;
								} else {
									LevelData.pageIndex = -1;
								}
							} else {
								result = 2;
							}
						}
					} else {
						LevelData.shownIndex = LevelData.pageIndex;
						LevelData.currentPage = page;
						page.activate();
					}

					// Any result drops all page objects, so the next visit to these screens builds
					// them again.
					if (result != 0) {
						LevelData.shownIndex = 0;
						LevelData.pageIndex = 0;
						Device.clearSoftkeys();
						LevelData.currentPage = null;
						LevelData.pages = null;
						LevelData.failPage = null;
						LevelData.infoPage = null;
						LevelData.leftArrow = null;
						LevelData.rightArrow = null;
					}
					outcome = result;
				}

				if (outcome != 0) {
					this.linkLaunched = outcome == 1;
					return -3;
				}
				break;
			}
			case 29:
			case 30:
			case 31:
			case 34:
			case 35: {
				int state;
				// State 4 marks bonus mode; screen 31 ends with -3 and the other title screens
				// with -2.
				if ((state = this.titleScreen.update(delta)) != 0) {
					this.isBonusMode = state == 4;
					if (screen == 31) {
						return -3;
					}
					return -2;
				}
				break;
			}
			case 32: {
				int result;
				// Result 1 from the match gives 9. Result 2 means the match is over: in league
				// mode the rest of the round is played out and standings re-sorted before
				// returning 10.
				if ((result = this.gameView.update(delta)) == 1) {
					return 9;
				}
				if (result == 2) {
					if (GameScene.gameMode == 0) {
						// The player's own match is the first pair; the rest are simulated.
						for (int k = 2; k < fixtures.length; k += 2) {
							int home = fixtures[k];
							int away = fixtures[k + 1];
							// Each simulated score is the league's base score plus MathUtil.random
							// of twice the spread, minus the spread. A draw gives no win to either
							// side.
							int homeScore = LeagueConfig.baseScores[leagueIndex] + MathUtil.random(LeagueConfig.scoreSpreads[leagueIndex] << 1) - LeagueConfig.scoreSpreads[leagueIndex];
							int awayScore = LeagueConfig.baseScores[leagueIndex] + MathUtil.random(LeagueConfig.scoreSpreads[leagueIndex] << 1) - LeagueConfig.scoreSpreads[leagueIndex];
							teamScores[home] += homeScore;
							teamScores[away] += awayScore;
							if (homeScore > awayScore) {
								teamWins[home]++;
							} else if (homeScore < awayScore) {
								teamWins[away]++;
							}
						}

						// Standings start in slot order and are bubble-sorted by wins, highest
						// first; swapping only on strictly fewer wins keeps tied slots in their
						// previous order.
						for (int k = 0; k < standings.length; k++) {
							standings[k] = k;
						}

						boolean swapped;
						do {
							swapped = false;
							for (int k = 0; k < standings.length - 1; k++) {
								int first = standings[k];
								int second = standings[k + 1];
								if (teamWins[first] < teamWins[second]) {
									int tmp = standings[k];
									standings[k] = standings[k + 1];
									standings[k + 1] = tmp;
									swapped = true;
								}
							}
						} while (swapped);

						// Ties on wins are ordered by total score.
						do {
							swapped = false;
							for (int k = 0; k < standings.length - 1; k++) {
								int first = standings[k];
								int second = standings[k + 1];
								if (teamWins[first] == teamWins[second] && teamScores[first] < teamScores[second]) {
									int tmp = standings[k];
									standings[k] = standings[k + 1];
									standings[k + 1] = tmp;
									swapped = true;
								}
							}
						} while (swapped);
					}
					return 10;
				}
				break;
			}
			// These screens are run by helper classes whose return value becomes the screen result
			// as it is.
			case 36:
			case 37:
			case 38:
			case 42:
				return SoundPack.update(delta);
			case 39: {
				int result;
				if ((result = this.gameView.update(delta)) == 1) {
					return 18;
				}
				if (result == 17) {
					return 17;
				}
				if (result == 19) {
					return 19;
				}
				break;
			}
			case 40:
				return Effects.update(delta);
			case 41:
				return ItemSet.update(delta);
			case 43:
				return ShopSet.update(delta);
			case 44:
				return OptionSet.update(delta);
			case 45:
				return HelpSet.update(delta);
			case 46:
				return TipSet.update(delta);
			case 47:
				return BonusSet.update(delta);
			case 48:
			case 49:
				return ResultSet.update(delta);
			case 50:
				return -3;
			case 51:
				return -2;
			default:
				break;
		}

		// The notice opened by the key sequence on screen 0 closes itself after 2000 ms.
		if (this.cheatNoticeTimer > 0) {
			this.cheatNoticeTimer -= delta;
			if (this.cheatNoticeTimer <= 0) {
				if (this.cheatNotice != null) {
					this.cheatNotice.close();
					this.cheatNotice = null;
				}
			}
		}

		if (indicatorAnims != null) {
			indicatorAnims[0].update(delta);
			indicatorAnims[1].update(delta);
			indicatorAnims[2].update(delta);
			indicatorAnims[3].update(delta);
		}

		return -1;
	}

	public final void paintScreen(int screen, Graphics g) {
		switch (screen) {
			case 24:
				return;
			case 25: {
				// Fills the logo screen, then spreads the logo and text heights down the screen.
				// The text moves up by an eighth of its height, and the logo, drawn with
				// HCENTER|TOP (17), moves down by an eighth of its own.
				g.setColor(9215204);
				g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
				int[] heights = new int[]{this.imgLogo.getHeight(), this.animLogoText.height()};
				int[] positions = MathUtil.distribute(heights, Device.screenHeight());
				this.animLogoText.paint(g, Device.screenWidth() >> 1, positions[1] + this.animLogoText.topOffset() - (heights[1] >> 3));
				g.drawImage(this.imgLogo, Device.screenWidth() >> 1, positions[0] + (heights[0] >> 3), 17);
				return;
			}
			case 26:
			case 27:
			case 28:
			case 33:
				MenuScreen.fillGradient(g, 0, 0, Device.screenWidth(), Device.screenHeight(), 2725350, 71489, 1);
				// A negative shownIndex draws the fail or info page in place of the normal page
				// and skips the arrows.
				if (LevelData.shownIndex < 0) {
					if (LevelData.shownIndex == -1) {
						LevelData.failPage.paint(g, 0, 0);
					}
					if (LevelData.shownIndex == -2) {
						LevelData.infoPage.paint(g, 0, 0);
					}
					break;
				}
				if (LevelData.currentPage != null) {
					int offset = 0;
					// With more than one page, the page moves right by the arrow width plus 5 so
					// the left arrow does not cover it.
					if (LevelData.pageCount > 1) {
						offset = LevelData.rightArrow.getWidth() + 5;
					}
					LevelData.currentPage.paint(g, offset, 0);
					if (LevelData.shownIndex > -1 && LevelData.pageCount > 1) {
						// The offset cycles from 0 to 4 every 600 ms; at 1450 ms it is 12 % 5 = 2,
						// so both arrows sit 2 px further out. Anchor 6 is LEFT|VCENTER and 10 is
						// RIGHT|VCENTER.
						int bounce = LevelData.elapsed / 120 % 5;
						g.drawImage(LevelData.leftArrow, 5 - bounce, Device.screenHeight() / 2, 6);
						g.drawImage(LevelData.rightArrow, Device.screenWidth() - 5 + bounce, Device.screenHeight() / 2, 10);
					}
				}
				return;
			case 29:
			case 30:
			case 31:
			case 34:
			case 35:
				MenuScreen.fillGradient(g, 0, 0, Device.screenWidth(), Device.screenHeight(), 2725350, 71489, 1);
				if (this.titleScreen.visible && this.titleScreen.menu != null) {
					this.titleScreen.menu.paint(g, 0, 0);
				}
				return;
			case 32:
				this.gameView.paint(g);
				return;
			case 36:
			case 37:
			case 38:
			case 42:
				SoundPack.paint(g);
				return;
			case 39:
				this.gameView.paint(g);
				return;
			case 40:
				Effects.paint(g);
				return;
			case 41:
				ItemSet.paint(g);
				return;
			case 43:
				ShopSet.paint(g);
				return;
			case 44:
				OptionSet.paint(g);
				return;
			case 45:
				HelpSet.paint(g);
				return;
			case 46:
				TipSet.paint(g);
				return;
			case 47:
				BonusSet.paint(g);
				break;
			case 48:
			case 49:
				ResultSet.paint(g);
				return;
			case 51:
				drawExitScreen(g);
				return;
			default:
				break;
		}
	}

	public final void changeScreen(int prevScreen, int screen, MenuScreen menu) {
		// Starts the per-screen timer from 0 and drops overlays, so only case 21 below sets them
		// again.
		FrameTimer.elapsed = 0;
		this.overlayScreen = null;
		this.overlayImage = null;
		switch (screen) {
			case 0:
				this.inMatch = false;
				if (prevScreen == 28) {
					menu.select(9);
				}
				break;
			case 3:
				// Falls through into case 8, so screen 3 also clears inMatch.
				if (prevScreen == 14) {
					menu.select(5);
				}
			case 8:
				this.inMatch = false;
				break;
			case 5:
				Device.clearSoftkeys();
				Device.setSoftkey(2, 3);
				Device.setSoftkey(7, 1);
				break;
			case 19:
				// chosenLeague 1 shows text 105 and 2 shows 106; league 0 maps to text id -1.
				menu.setItem(0, 1, Device.getText((new int[]{-1, 105, 106})[chosenLeague]), (Image[]) null, 0);
				centerMenu(menu);
				break;
			case 21: {
				String title;
				String description;
				AnimationPlayer icon;
				// Unlocked effects show their own title, text and icon. Locked ones show shared
				// texts, and the LEGEND entry also shows a price of formatAmount(65000) = "65.00".
				if (Effects.unlocked[Effects.selected]) {
					title = Device.getText(Effects.titleIds[Effects.selected]);
					description = Device.getText(Effects.descriptionIds[Effects.selected]);
					icon = Effects.icons[Effects.selected];
				} else {
					title = Device.getText(252);
					description = Device.getText(253);
					if (Effects.selected == GameScene.LEGEND) {
						description = Device.formatText(Device.getText(254), new String[]{formatAmount(65000)});
					}
					icon = Effects.lockedIcon;
				}

				this.overlayImage = icon;
				if (title != null) {
					menu.setTitle(title, null, 0);
				}

				this.overlayScreen = new MenuScreen();
				this.overlayScreen.setGrid(1, 3, 3);
				this.overlayScreen.setStyle(2);
				int row = 0;
				if (title != null) {
					this.overlayScreen.setTitle(title, null, 3);
				}

				// An icon takes row 0 and pushes the description down to row 1.
				if (this.overlayImage != null) {
					row++;
					this.overlayScreen.setItem(0, 1, null, this.overlayImage, 0);
				}

				if (description != null) {
					this.overlayScreen.setItem(row, 1, description, (Image[]) null, 0);
				}

				// The box may use up to 216/240 of the width and the height above the softkey bar
				// and option row. It is then widened to at least three quarters of the width and
				// made at least half the height; on a 240 px wide screen, that is a 216 px limit
				// and a 180 px minimum.
				int maxWidth = 216 * Device.screenWidth() / 240;
				int maxHeight = Device.screenHeight() - Device.softkeyBarHeight() - optionAnimHeight;
				int width = this.overlayScreen.measureWidth(maxWidth);
				int height = Math.min(this.overlayScreen.measureHeight(width, maxHeight), maxHeight);
				if (width < Device.screenWidth() - (Device.screenWidth() >> 2)) {
					width = Device.screenWidth() - (Device.screenWidth() >> 2);
				}

				if (height < Device.screenHeight() - (Device.screenHeight() >> 1)) {
					height = Device.screenHeight() - (Device.screenHeight() >> 1);
				}

				// Minus binds tighter than shift, so each pair gives (screen - size) / 2 and
				// centres the box above the softkey bar.
				this.overlayScreen.setBounds(Device.screenWidth() - width >> 1, Device.screenHeight() - Device.softkeyBarHeight() - height >> 1, width, height);
				break;
			}
			case 23: {
				// Play time is shown as hours:minutes:seconds with two-digit minutes and seconds;
				// 3725 s gives 1:02:05.
				String seconds = "" + Stats.playSeconds % 60;
				if (seconds.length() == 1) {
					seconds = "0" + seconds;
				}

				String minutes = "" + Stats.playSeconds / 60 % 60;
				if (minutes.length() == 1) {
					minutes = "0" + minutes;
				}

				String playTime = Stats.playSeconds / 3600 + ":" + minutes + ":" + seconds;
				// A best league value of 100 is shown as "-".
				String[] lines = new String[]{
						Device.getText(165) + " " + Stats.matchesPlayed,
						Device.getText(167) + " " + Stats.matchesWon,
						Device.getText(166) + " " + Stats.matchesLost,
						Device.getText(168) + " " + formatAmount(Stats.totalAmount) + " " + Device.getText(10),
						Device.getText(169) + " " + Stats.bestStreak,
						Device.getText(174) + " " + formatAmount(Stats.bestAmount) + " " + Device.getText(10),
						Device.getText(170) + " " + playTime,
						Device.getText(171) + " " + (Stats.firstLeagueBest == 100 ? "-" : "" + Stats.firstLeagueBest),
						Device.getText(172) + " " + (Stats.secondLeagueBest == 100 ? "-" : "" + Stats.secondLeagueBest),
						Device.getText(173) + " " + (Stats.thirdLeagueBest == 100 ? "-" : "" + Stats.thirdLeagueBest)};
				menu.setGrid(1, lines.length, 3);
				menu.setTitle(Device.getText(98), null, 1);

				for (int k = 0; k < lines.length; ++k) {
					menu.setItem(k, 1, lines[k], (Image[]) null, 0);
				}

				int margin = Device.screenWidth() / 8;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				menu.commands[1] = 5;
				break;
			}
			case 32:
			case 39:
				this.inMatch = true;
				this.gameView.enter();
				break;
			case 40:
				// Coming back from the detail screen 21 passes false to Effects.enter.
				Effects.enter(prevScreen != 21);
				break;
			case 41:
				ItemSet.enter();
				break;
			case 42:
				SoundPack.enter(true);
				break;
			case 43:
				ShopSet.enter();
				break;
			case 44:
				loadFixtures();
				OptionSet.enter();
				break;
			case 45:
				HelpSet.enter();
				break;
			case 46:
				// The round is raised only while saving, so the record holds the next round while
				// play carries on with the current one.
				roundIndex++;
				saveGame();
				roundIndex--;
				TipSet.enter();
				break;
			case 47:
				Stats.recordResult(leagueIndex, getPlayerRank());
				BonusSet.enter();
				break;
			case 48:
			case 49:
				ResultSet.enter();
				break;
			case 50:
				// Opens an external link through the MIDlet and asks the app to exit; if the
				// platform cannot handle it, the app just stays on this screen.
				try {
					BaseCanvas.instance.platformRequest("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
					BaseCanvas.instance.exitRequested = true;
					break;
				} catch (ConnectionNotFoundException e) {
					break;
				}
			case 51:
				Device.clearSoftkeys();
				Device.setSoftkey(6, 3);
				Device.setSoftkey(1, 1);
				// The exit screen image is loaded each time the screen opens; drawExitScreen draws
				// it only when it loaded.
				this.imgExit = Device.loadImage(65536);
				if (this.imgExit == null) {
					System.out.println("mGplusExitScreenImage");
				}
				break;
			case 65538: {
				loadFixtures();
				// The menu has two header rows plus one row per pair; a 10-team league has 5 pairs
				// and 7 rows.
				menu.setGrid(1, 2 + (fixtures.length >> 1), 3);
				menu.setTitle(Device.getText(leagueTitleIds[leagueIndex]), null, 1);
				String roundText;
				// The last round shows text 113; other rounds show "n/total", for example "2/9".
				if (roundIndex + 1 == roundCounts[leagueIndex]) {
					roundText = Device.getText(113);
				} else {
					roundText = Device.formatText(Device.getText(112), new String[]{(roundIndex + 1) + "/" + roundCounts[leagueIndex]});
				}

				int row = 0;
				menu.setItem(row++, 1, roundText, (Image[]) null, 0);
				menu.setItem(row++, 1, " ", (Image[]) null, 0);

				int number = 0;
				for (int k = 0; k < fixtures.length; k += 2) {
					String line = ++number + ". " + Device.getText(teamNameIds[teamIds[fixtures[k]]]) + " " + Device.getText(114) + " " + Device.getText(teamNameIds[teamIds[fixtures[k + 1]]]);
					menu.setItem(row++, 1, line, (Image[]) null, 0);
				}

				int margin = Device.screenWidth() / 8;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				menu.commands[0] = 32;
				break;
			}
			case 65539: {
				menu.valueLabels[0] = Device.getText(126) + ": " + GameScene.lureLevel + "/" + 5;
				menu.valueLabels[1] = Device.getText(128) + ": " + GameScene.lineLevel + "/" + 5;
				menu.valueLabels[2] = Device.getText(130) + ": " + GameScene.reelLevel + "/" + 5;
				int margin = Device.screenWidth() / 32;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				break;
			}
			case 65540: {
				// As in case 46, the record stores the next round while memory keeps the current
				// one.
				roundIndex++;
				saveGame();
				roundIndex--;
				// Each team takes four rows (name, wins, score, divider); 16 teams give 2 + 64 =
				// 66 rows. commands[0] is set to 32 and then replaced by 15.
				menu.setGrid(1, 2 + (standings.length << 2), 3);
				menu.setTitle(Device.getText(135), null, 1);
				String roundText;
				if (roundIndex + 1 == roundCounts[leagueIndex]) {
					roundText = Device.getText(113);
				} else {
					roundText = Device.formatText(Device.getText(112), new String[]{(roundIndex + 1) + "/" + roundCounts[leagueIndex]});
				}

				int row = 0;
				menu.setItem(row++, 1, roundText, (Image[]) null, 0);
				menu.setItem(row++, 1, " ", (Image[]) null, 0);

				for (int k = 0; k < standings.length; ++k) {
					String line = (k + 1) + " - " + Device.getText(teamNameIds[teamIds[standings[k]]]) + ",";
					menu.setItem(row++, 1, line, (Image[]) null, 0);
					line = " " + Device.getText(157) + " " + teamWins[standings[k]] + ",";
					menu.setItem(row++, 1, line, (Image[]) null, 0);
					line = " " + Device.getText(158) + " " + formatAmount(teamScores[standings[k]]) + " " + Device.getText(10);
					menu.setItem(row++, 1, line, (Image[]) null, 0);
					menu.setItem(row++, 1, "----", (Image[]) null, 0);
				}

				menu.commands[0] = 32;
				int margin = Device.screenWidth() / 32;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				menu.commands[0] = 15;
				menu.commands[1] = 13;
				break;
			}
			case 65541: {
				// Records the final rank first; the rank text comes from a table indexed by rank
				// (0 to 15).
				Stats.recordResult(leagueIndex, getPlayerRank());
				menu.setGrid(1, 6, 3);
				menu.setTitle(Device.getText(leagueTitleIds[leagueIndex]), null, 1);
				int[] rankTextIds = new int[]{140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
				String rankText = Device.formatText(Device.getText(136), new String[]{Device.getText(rankTextIds[getPlayerRank()])});
				// MathUtil.scale maps the rank, against the league's team count, onto one of four
				// reward texts.
				String rewardText = Device.getText((new int[]{5, 137, 138, 139})[MathUtil.scale(getPlayerRank(), teamCounts[leagueIndex], 4)]);
				menu.setItem(0, 1, rankText, (Image[]) null, 0);
				menu.setItem(1, 1, " ", (Image[]) null, 0);
				menu.setItem(2, 1, rewardText, (Image[]) null, 0);
				menu.setItem(3, 1, " ", (Image[]) null, 0);
				// Slot 0 is always the player, so these rows show the player's own wins and total.
				menu.setItem(4, 1, Device.getText(122) + " " + teamWins[0], (Image[]) null, 0);
				menu.setItem(5, 1, Device.getText(121) + " " + formatAmount(teamScores[0]) + " " + Device.getText(10), (Image[]) null, 0);
				int margin = Device.screenWidth() / 32;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				menu.commands[0] = 15;
				break;
			}
			case 65543: {
				// Needs maxUnlockedLeague of at least 1, which query 68 ensures before this screen
				// is reached through it.
				String previousLeague = Device.getText(leagueNameIds[maxUnlockedLeague - 1]);
				String nextLeague = Device.getText(leagueNameIds[maxUnlockedLeague]);
				menu.setItem(0, 1, Device.formatText(Device.getText(156), new String[]{previousLeague, nextLeague}), (Image[]) null, 0);
				centerMenu(menu);
				break;
			}
			case 65544: {
				menu.valueLabels[0] = Device.getText(126) + ": " + GameScene.lureLevel + "/" + 5;
				menu.valueLabels[1] = Device.getText(128) + ": " + GameScene.lineLevel + "/" + 5;
				menu.valueLabels[2] = Device.getText(130) + ": " + GameScene.reelLevel + "/" + 5;
				int margin = Device.screenWidth() / 32;
				menu.setBounds(margin, margin, Device.screenWidth() - (margin << 1), Device.screenHeight() - (margin << 1) - Device.softkeyBarHeight());
				break;
			}
			default:
				break;
		}

		// Leaving either sound screen stores the settings, so slider changes are kept without a
		// separate command.
		if (prevScreen == 3 || prevScreen == 8) {
			saveSettings();
		}

		this.previousScreenId = prevScreen;
		// After a link was opened, any change into or out of screen 28 leaves the music as it is.
		if (!this.linkLaunched || prevScreen != 28) {
			if (!this.linkLaunched || screen != 28 && this.previousScreenId != 28) {
				int music = -1;
				switch (screen) {
					case 0:
					case 1:
					case 2:
					case 4:
					case 13:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 21:
					case 23:
					case 25:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 65536:
					case 65537:
					case 65538:
					case 65539:
					case 65540:
					case 65541:
					case 65544:
						music = 65550;
						break;
					case 20:
					case 32:
					case 39:
						music = GameScene.getMusicId();
						break;
					default:
						break;
				}

				// -1 stops the music and a track already playing carries on. Win and lose tracks
				// play once; all others loop (-1).
				if (music == -1) {
					Device.stopMusic();
				} else if (music != currentMusic) {
					if (music != GameScene.WIN_MUSIC && music != GameScene.LOSE_MUSIC) {
						Device.playMusic(music, -1);
					} else {
						Device.playMusic(music, 1);
					}
				}
				currentMusic = music;
			}
		}

		this.currentMenu = menu;
		currentScreenId = screen;
	}

	public final void handleScreenKey(int screen, int key, int type) {
		if (this.overlayScreen != null) {
			this.overlayScreen.handleKey(key, type);
		}

		int action = Device.mapKey(key);
		// Confirm is a key press mapped to the 5 key, or a command of kind 0.
		boolean confirm = type == 0 && action == Canvas.KEY_NUM5 || type == 3 && Device.getCommandKind(key) == 0;
		switch (screen) {
			case 0:
				// The key sequence is checked only on key presses and only when feature 16 is
				// present; matching input is consumed instead of moving the menu.
				if (type == 0 && Device.getFeature(16) != null) {
					if (this.cheatBuffer == null) {
						this.cheatBuffer = new int[cheatCode.length];
					}

					// Ring buffer of the last key actions, compared oldest-first with the code.
					this.cheatBuffer[this.keyIndex % cheatCode.length] = action;
					// Comparing from keyIndex + 1 walks the ring from oldest to newest, so the
					// last nine actions must equal the code in order. The code holds no 0, so
					// unwritten slots cannot match before nine keys.
					boolean mismatch = false;
					for (int k = 0; k < cheatCode.length && !mismatch; ++k) {
						if (this.cheatBuffer[(this.keyIndex + k + 1) % cheatCode.length] != cheatCode[k]) {
							mismatch = true;
						}
					}

					if (!mismatch) {
						// cheatUsed makes every later saveGame return without writing, so unlocked
						// content is never stored.
						this.cheatUsed = true;
						this.gameView.unlockAll();
						Effects.unlockAll();
						maxUnlockedLeague = leagueCount - 1;
						// The notice is three quarters of the screen wide and tall, minus the
						// softkey bar, and centred.
						int width = Device.screenWidth() - (Device.screenWidth() >> 2);
						int height = Device.screenHeight() - (Device.screenHeight() >> 2) - Device.softkeyBarHeight();
						int x = Device.screenWidth() - width >> 1;
						int y = Device.screenHeight() - height >> 1;
						this.cheatNoticeTimer = 2000;
						this.cheatNotice = new MenuScreen();
						this.cheatNotice.setGrid(1, 1, 3);
						this.cheatNotice.setItem(0, 1, Device.getText(50), (Image[]) null, -1);
						this.cheatNotice.commands[0] = 1;
						this.cheatNotice.setStyle(4);
						this.cheatNotice.setBounds(x, y, width, height);
					}

					// The index always advances, so a wrong key is simply pushed out of the ring
					// later.
					++this.keyIndex;
					return;
				}
				break;
			case 6:
			case 29:
			case 30:
			case 31:
			case 34:
			case 35:
				// Keys go to the title menu only while it is visible and not busy; otherwise the
				// key is dropped.
				if (this.titleScreen.visible && !this.titleScreen.busy) {
					if (this.titleScreen.menu != null) {
						this.titleScreen.menu.handleKey(key, type);
					}
					return;
				}
				break;
			case 24:
			case 25:
				if (confirm) {
					this.skipRequested = true;
					return;
				}
				break;
			case 26:
			case 27:
			case 28:
			case 33:
				if (LevelData.currentPage != null) {
					if (LevelData.pages != null) {
						int pageAction = 0;
						if (type == 0) {
							pageAction = Device.mapKey(key);
						}

						// Left and right step through the pages and wrap around; with 3 pages,
						// left from page 0 goes to page 2.
						if (LevelData.shownIndex >= 0) {
							if (pageAction == Canvas.KEY_NUM4) {
								if (--LevelData.pageIndex < 0) {
									LevelData.pageIndex = LevelData.pages.length - 1;
								}
							} else if (pageAction == Canvas.KEY_NUM6 && ++LevelData.pageIndex > LevelData.pages.length - 1) {
								LevelData.pageIndex = 0;
							}
						}
					}

					// The page gets the key even after a page change; the new page is activated on
					// the next update.
					LevelData.currentPage.handleKey(key, type);
				}
				return;
			case 32:
			case 36:
			case 37:
			case 38:
			case 39:
				this.gameView.handleKey(key, type);
				return;
			case 40:
				Effects.handleKey(key, type);
				return;
			case 41:
				ItemSet.handleKey(key, type);
				return;
			case 42:
				SoundPack.handleKey(key, type);
				return;
			case 43:
				ShopSet.handleKey(key, type);
				return;
			case 44:
				OptionSet.handleKey(key, type);
				return;
			case 45:
				HelpSet.handleKey(key, type);
				return;
			case 46:
				TipSet.handleKey(key, type);
				return;
			case 47:
				BonusSet.handleKey(key, type);
				break;
			case 48:
			case 49:
				ResultSet.handleKey(key, type);
				return;
			case 51:
				// Confirm (5 or command 1) requests exit and opens the link; command 6 requests
				// exit without it.
				if (!(type == 0 && action == Canvas.KEY_NUM5) && !(type == 3 && key == 1)) {
					if (type == 3 && key == 6) {
						BaseCanvas.instance.exitRequested = true;
						return;
					}
					break;
				}
				try {
					BaseCanvas.instance.exitRequested = true;
					BaseCanvas.instance.platformRequest("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
					return;
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
					return;
				}
			default:
				break;
		}
	}

	/**
	 * Answers numbered questions from the screen flow. Some have side effects: 61 sets
	 * leagueIndex, 63 advances the round and 68 unlocks leagues, so each must be asked only once
	 * per decision.
	 */
	public final boolean checkCondition(int query) {
		switch (query) {
			case 52:
				return false;
			case 53:
				return this.titleAtStart;
			case 54:
				return true;
			case 55:
				return false;
			case 56:
				return this.titleScreen.checkOption(3);
			case 57:
				return this.titleScreen.checkOption(5);
			case 58:
				return false;
			case 59:
				return false;
			case 60:
				return true;
			case 61:
				// False means the league is open and is now current; true means it is still
				// locked.
				if (chosenLeague <= maxUnlockedLeague) {
					leagueIndex = chosenLeague;
					return false;
				}
				return true;
			case 62:
				if (GameScene.gameMode == 1) {
					return true;
				}
				return false;
			case 63:
				// In the 3-round league, roundIndex 2 becomes 3, which is not below 3, so it goes
				// back to 0 and true reports the league is over.
				if (++roundIndex < roundCounts[leagueIndex]) {
					return false;
				}
				roundIndex = 0;
				return true;
			case 64:
				// After a won match, an upgrade is offered while under 3 in total, under 12 in the
				// second league, or under 15 in the third; && binds before ||.
				if (GameScene.matchWon && (upgradeCount < 3 || maxUnlockedLeague >= 1 && leagueIndex == 1 && upgradeCount < 12 || maxUnlockedLeague > 1 && leagueIndex > 1 && upgradeCount < 15)) {
					return true;
				}
				return false;
			case 65:
				if (this.firstWin && leaguesWon[leagueCount - 1]) {
					return true;
				}
				return false;
			case 66:
				if (roundIndex > 0) {
					return true;
				}
				return false;
			case 68:
				this.firstWin = false;
				// Only a first place in the highest unlocked league counts. firstWin is true the
				// first time that league is won, and true is returned only when a further league
				// was unlocked and made current.
				if (maxUnlockedLeague == leagueIndex && getPlayerRank() == 0) {
					this.firstWin = !leaguesWon[maxUnlockedLeague];
					leaguesWon[maxUnlockedLeague] = true;
					if (maxUnlockedLeague < leagueCount - 1) {
						leagueIndex = ++maxUnlockedLeague;
						return true;
					}
				}
				return false;
			case 72:
				return !this.hintSeen;
			case 73:
				if (!this.hintSeen) {
					return true;
				}
				return false;
			case 75:
				if (!this.championSeen && this.firstWin) {
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	public final void paintMenuScreen(int screen, Graphics g, MenuScreen menu) {
		// Dialog styles 4 and 5 get a plain white backdrop, other menus the animated background,
		// and the exit screen its own image.
		if (isDialog(menu)) {
			if (screen == 51) {
				drawExitScreen(g);
			} else {
				g.setColor(16777215);
				g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
			}
		} else if (screen == 51) {
			drawExitScreen(g);
		} else {
			drawBackgroundOverlay(g, true);
		}

		menu.paint(g);
		if (this.overlayScreen != null) {
			this.overlayScreen.paint(g);
		}

		// The key sequence notice is drawn last so that it covers the main menu.
		if (screen == 0 && this.cheatNotice != null) {
			this.cheatNotice.paint(g);
		}
	}

	public final void onCommand(int screen, int command) {
		switch (command) {
			case 2:
				this.gplusVisited = true;
				break;
			case 3:
				GameScene.gameMode = 0;
				break;
			case 4:
				GameScene.gameMode = 1;
				break;
			case 6:
				--roundIndex;
				break;
			case 8:
			case 20:
				this.gameView.resetMatch();
				break;
			case 11:
				this.gameView.resumeMatch();
				break;
			case 12:
			case 13:
			case 27:
			case 28:
			case 31:
			case 35: {
				// Command 28 reads slot 1, the slider filled for screen 3 by setSlotValue; the
				// other commands read slot 2, the one filled for screen 8.
				int slot = command == 28 ? 1 : 2;
				Device.setSoundLevel(this.currentMenu.values[slot]);
				saveSettings();
				Device.playMusic(65551, 1);
				break;
			}
			case 14:
			case 15:
			case 29:
			case 30:
			case 32:
				resetGameData();
				break;
			case 16:
				if (GameScene.gameMode == 0) {
					// Adds the finished match time, in whole seconds, to the total only in league
					// mode.
					Stats.playSeconds += Stats.elapsedMillis / 1000;
				}
				break;
			case 22: {
				roundIndex = 0;
				int count;
				// All five arrays get the league's team count; fixtures here is only a placeholder
				// until loadFixtures replaces it with a table row.
				teamIds = new int[count = teamCounts[leagueIndex]];
				teamWins = new int[count];
				teamScores = new int[count];
				standings = new int[count];
				fixtures = new int[count];

				for (int k = 0; k < teamIds.length; ++k) {
					teamIds[k] = k;
					standings[k] = k;
					fixtures[k] = k;
				}

				// The player's team always takes slot 0.
				if (playerTeam < 4) {
					int tmp = teamIds[playerTeam];
					teamIds[playerTeam] = teamIds[0];
					teamIds[0] = tmp;
				} else {
					teamIds[0] = playerTeam;
				}

				// Draws ids from MathUtil.random(16), one for each entry of teamNameIds, and
				// repeats a slot whenever the id is already used in slots 0 to k-1, so all ids end
				// up distinct. In the 16-team league, the last slot waits for the one id left.
				for (int k = 1; k < teamIds.length; ++k) {
					int candidate = MathUtil.random(16);
					boolean unique = true;

					for (int m = 0; m < k; ++m) {
						if (teamIds[m] == candidate) {
							unique = false;
							break;
						}
					}

					if (unique) {
						teamIds[k] = candidate;
					} else {
						--k;
					}
				}

				// Before loadFixtures runs, fixtures[1] is 1, so slot 1 is the first opponent.
				opponentSlot = fixtures[1];
				opponentTeam = teamIds[opponentSlot];
				break;
			}
			case 24:
				++roundIndex;
				break;
			case 25:
				roundIndex = 0;
				break;
			default:
				break;
		}

		// Acts on the menu's selection after the command itself has been handled.
		switch (screen) {
			case 65536:
				playerTeam = this.currentMenu.selectedIndex;
				return;
			case 65537:
				chosenLeague = this.currentMenu.selectedIndex;
				return;
			case 65539:
				// Each of the three levels stops at 5, and every real increase also adds to
				// upgradeCount.
				switch (this.currentMenu.selectedIndex) {
					case 0:
						if (GameScene.lureLevel < 5) {
							++GameScene.lureLevel;
							++upgradeCount;
							return;
						}
						return;
					case 1:
						if (GameScene.lineLevel < 5) {
							++GameScene.lineLevel;
							++upgradeCount;
							return;
						}
						return;
					case 2:
						if (GameScene.reelLevel < 5) {
							++GameScene.reelLevel;
							++upgradeCount;
						}
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	public final String getItemText(int screen, int textId, int item) {
		if (screen == 2) {
			// In bonus mode, item 0 of screen 2 uses text 47 instead of its own.
			if (item == 0 && this.isBonusMode) {
				textId = 47;
			}
		} else if (screen == 0) {
			if (item == 0) {
				return this.titleScreen.getLabel();
			}
		} else if (textId != -2) {
			if (screen == 13) {
				if (textId == 86) {
					return Device.formatText(Device.getText(textId), new String[]{"65"});
				}
			} else if (screen == 20 && textId == 159) {
				return Device.formatText(Device.getText(textId), new String[]{"65"});
			}
		}

		String text;
		// Empty texts become null, which the menus treat as having no label.
		if ((text = Device.getText(textId)) != null && text.length() == 0) {
			return null;
		}
		return text;
	}

	public final void setSlotValue(int screen, MenuScreen menu, int phase) {
		// Only phase 2 fills the slider, with the current sound level in the slot that onCommand
		// reads back for that screen.
		if (phase == 2) {
			int level = Device.getSoundLevel();
			switch (screen) {
				case 3:
					menu.values[1] = level;
					break;
				case 8:
					menu.values[2] = level;
					return;
				default:
					break;
			}
		}
	}

	public final boolean allowsKeyCode(int screen) {
		if (screen == 7) {
			return false;
		}
		return true;
	}

	public final boolean isSoftKey(int screen, int key) {
		// True for key 1 or screen 1, and otherwise for screen 7 or key 7.
		if (key != 1 && screen != 1) {
			if (screen != 7 && key != 7) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * These counts must match the branches of loadStep: group 2 is 5 + 3 + 3 + 3 = 14 steps plus
	 * the match scene's, and group 8 is 4 + 16 + 3 = 23.
	 */
	public final int getLoadStepCount(int group) {
		switch (group) {
			case 0:
				return 1;
			case 2:
				return 14 + GameScene.loadStepCount();
			case 3:
				return 6;
			case 4:
				return 20;
			case 8:
				return 23;
			case 9:
				return Effects.KINDS;
			case 11:
				return 1;
			default:
				return 0;
		}
	}

	public final void loadStep(int group, int step) {
		switch (group) {
			case 0:
				// The bold font is built only once, and a save is written on step 0 of every group
				// 0 load.
				if (!fontsLoaded && step == 0) {
					this.highlightFont = this.baseFont;
					Font font = Font.getFont(32, 1, 8);
					try {
						this.highlightFont = new TextFont(font, 0, 16711680);
					} catch (IOException ignored) {
					}
					fontsLoaded = true;
				}
				if (step == 0) {
					saveGame();
					return;
				}
				break;
			case 2:
				// Steps are split between helpers by subtracting each helper's count; step 12
				// becomes 7, then 4, then 1, and goes to OptionSet.load(1).
				if (step < 5) {
					HelpSet.load(step);
					return;
				}
				step -= 5;
				if (step < 3) {
					TipSet.load(step);
					return;
				}
				step -= 3;
				if (step < 3) {
					BonusSet.load(step);
					return;
				}
				step -= 3;
				if (step < 3) {
					OptionSet.load(step);
					return;
				}
				step -= 3;
				this.gameView.load(step);
				return;
			case 3:
				if (step != 0) {
					if (step == 1) {
						if (this.titleAtStart) {
							this.titleScreen.open();
							return;
						}
						break;
					}
				}
				break;
			case 4:
				if (step != 0) {
					if (step == 1) {
						if (this.imgLogo == null) {
							this.imgLogo = Device.loadImage(65549);
						}
						// The logo image is kept across loads, but the text animation is rebuilt
						// each time group 4 loads.
						this.animLogoText = new AnimationPlayer(AssetManager.load(131274, false), false);
						return;
					}
					if (step == 2) {
						aboutLoaded = true;
						// aboutLoaded is set before the assets are loaded.
						backgroundAnim = new AnimationPlayer(AssetManager.load(65605), false);
						int[] partIds = new int[]{65610, 65609, 65688, 65607, 65608, 65606};
						backgroundParts = new AnimationPlayer[partIds.length];
						for (int k = 0; k < partIds.length; k++) {
							backgroundParts[k] = new AnimationPlayer(AssetManager.load(partIds[k]), false);
						}
						break;
					}
					if (step != 3) {
						if (step == 4) {
							int[] optionItemIds = new int[]{65680, 65664, 65653, 65649, 65681, 65665, 65659, 65677, 65648};
							optionAnims = new AnimationPlayer[optionItemIds.length];
							for (int k = 0; k < optionItemIds.length; k++) {
								optionAnims[k] = new AnimationPlayer(AssetManager.load(optionItemIds[k]), false);
							}
							// Needs at least one option animation; this height keeps the detail
							// box of screen 21 clear of the option row.
							optionAnimHeight = optionAnims[0].height();
							return;
						}
						if (step == 5) {
							int[] helpItemIds = new int[]{65676, 65662, 65654, 65661, 65674, 65667, 65656, 65657, 65655};
							helpAnims = new AnimationPlayer[helpItemIds.length];
							for (int k = 0; k < helpItemIds.length; k++) {
								helpAnims[k] = new AnimationPlayer(AssetManager.load(helpItemIds[k]), false);
							}
							break;
						}
						if (step == 6) {
							int[] dialogItemIds = new int[]{65683, 65660, 65670, 65678, 65673, 65651, 65652, 65658, 65672};
							dialogAnims = new AnimationPlayer[dialogItemIds.length];
							for (int k = 0; k < dialogItemIds.length; k++) {
								dialogAnims[k] = new AnimationPlayer(AssetManager.load(dialogItemIds[k]), false);
							}
							break;
						}
						if (step == 7) {
							indicatorAnims = new AnimationPlayer[4];
							indicatorAnims[0] = new AnimationPlayer(AssetManager.load(65686), true);
							indicatorAnims[1] = new AnimationPlayer(AssetManager.load(65685), true);
							indicatorAnims[2] = new AnimationPlayer(AssetManager.load(65684), true);
							indicatorAnims[3] = new AnimationPlayer(AssetManager.load(65687), true);
							return;
						}
						if (step == 8) {
							splashImages = new AnimationPlayer[2];
							splashImages[0] = new AnimationPlayer(AssetManager.load(131115), true);
							splashImages[1] = new AnimationPlayer(AssetManager.load(131114), true);
							return;
						}
					}
				}
				break;
			case 8: {
				if (step < 4) {
					ItemSet.load(step);
					return;
				}
				step -= 4;
				if (step < 16) {
					SoundPack.load(step);
					return;
				}
				int shopStep;
				// Group 8 steps 20 to 22 go to the shop as steps 0 to 2, and its first step also
				// writes a save.
				ShopSet.load(shopStep = step - 16);
				if (shopStep == 0) {
					saveGame();
					return;
				}
				break;
			}
			case 9:
				Effects.load(step);
				return;
			case 11:
				ResultSet.load(step);
				if (step == 0) {
					saveGame();
				}
				break;
			default:
				break;
		}
	}

	// A load instruction of the script may name a second group after its first; its steps follow the first's.
	public final void loadSecondGroupStep(int pc, int step) {
		// The instruction byte after pc gives the second group's number.
		loadStep(this.script[pc + 1], step);
	}

	public final void releaseGroup(int group) {
		switch (group) {
			case 0:
				return;
			case 2:
				HelpSet.release();
				TipSet.release();
				BonusSet.release();
				this.gameView.release();
				OptionSet.release();
				return;
			case 4:
				this.imgLogo = null;
				if (this.animLogoText != null) {
					this.animLogoText.release();
					this.animLogoText = null;
				}
				// Switches drawProgress to the splash images loaded in group 4 step 8, so later
				// loads show those.
				this.splashDrawn = true;
				return;
			case 8:
				ItemSet.release();
				SoundPack.release();
				ShopSet.release();
				return;
			case 9:
				Effects.release();
				return;
			case 11:
				ResultSet.release();
				break;
			default:
				break;
		}
	}

	public final int getDimPercent(int screen) {
		switch (screen) {
			case 26:
			case 27:
			case 28:
			case 31:
			case 38:
				return 100;
			case 32:
			case 39:
				// During a match, the dimming amount comes from the current scene.
				return GameScene.current.getValue();
			default:
				return 0;
		}
	}

	public final void setHidden(boolean hidden) {
		if (hidden) {
			// Forgetting the track id makes the next changeScreen start music again after the app
			// is shown.
			Device.stopMusic();
			currentMusic = -1;
			return;
		}
		BaseCanvas.instance.resume();
	}

	public final void onAction(int screen, int choice) {
		switch (screen) {
			case 26:
			case 31:
				if (choice == 1) {
					this.titleScreen.checkOption(4);
					this.titleScreen.open();
					return;
				}
				break;
			case 27:
			case 28:
				if (choice == 1) {
					// The layout resource starts with a column count byte, followed by four ints
					// per column stored as [row][column]; a count of 2 reads 8 ints.
					byte[] layoutData = Device.loadData(65560);
					ByteArrayInputStream bytes = new ByteArrayInputStream(layoutData);
					DataInputStream in = new DataInputStream(bytes);

					try {
						byte count = in.readByte();
						LevelData.layout = new int[4][count];

						for (int column = 0; column < count; ++column) {
							for (int row = 0; row < 4; ++row) {
								LevelData.layout[row][column] = in.readInt();
							}
						}

						in.close();
						bytes.close();
					} catch (IOException ignored) {
					}

					Device.makeInfoPage(34, 260, null, 0);
					String[] titles = LevelData.getTitles();
					// Builds the link pages from rows 1, 3, 0 and 2 of the layout, in that order,
					// together with the page titles.
					LevelData.build(LevelData.layout[1], LevelData.layout[3], LevelData.layout[0], LevelData.layout[2], titles, 34, 5);
					return;
				}
				if (choice == 2) {
					saveSettings();
					return;
				}
				break;
			case 32:
			case 38:
			case 39:
				GameScene.current.select(choice);
				// Choice 0 in a match writes a save right after the scene has handled it.
				if (choice == 0) {
					saveGame();
				}
				break;
			default:
				break;
		}
	}

	public final void onEvent(int event) {
		switch (event) {
			case 41:
				this.hintSeen = true;
				return;
			case 49:
			case 65542:
				this.championSeen = true;
				break;
			default:
				break;
		}
	}

	private void saveSettings() {
		// Only bytes 1 and 3 are used; the four-byte size and these positions must match what the
		// menu constructor reads.
		byte[] settings = new byte[4];
		settings[1] = (byte) Device.getSoundLevel();
		settings[3] = this.gplusVisited ? (byte) 1 : (byte) 0;
		Device.saveRecord("settings", settings, 1);
	}

	private void resetGameData() {
		Stats.reset();
		this.hintSeen = false;
		this.championSeen = false;
		hasSave = false;
		score = 0;
		coins = 0;
		leaguesWon = new boolean[leagueCount];
		GameScene.reelLevel = 0;
		GameScene.lureLevel = 0;
		GameScene.lineLevel = 0;
		upgradeCount = 0;
		leagueIndex = 0;
		maxUnlockedLeague = 0;
		roundIndex = 0;
		playerTeam = 0;
		opponentTeam = 0;
		opponentSlot = 0;
		Effects.reset();
		// Saving null erases the stored record, so a later start begins with defaults.
		Device.saveRecord("gamedata", null, 1);
	}

	public final void saveGame() {
		// Bonus mode and a used key sequence never write progress.
		if (Device.getTitleScreen().getState() == TitleScreen.BONUS) {
			return;
		}

		if (this.cheatUsed) {
			return;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try {
			// The field order must match the menu constructor exactly; writeLeague and
			// Effects.write then append their own data.
			out.writeBoolean(this.hintSeen);
			out.writeBoolean(this.championSeen);
			out.writeBoolean(hasSave);
			out.writeInt(Stats.matchesPlayed);
			out.writeInt(Stats.matchesLost);
			out.writeInt(Stats.matchesWon);
			out.writeInt(Stats.totalAmount);
			out.writeInt(Stats.bestStreak);
			out.writeInt(Stats.bestAmount);
			out.writeInt(Stats.playSeconds);
			out.writeInt(Stats.firstLeagueBest);
			out.writeInt(Stats.secondLeagueBest);
			out.writeInt(Stats.thirdLeagueBest);
			out.writeInt(coins);
			out.writeBoolean(leaguesWon[0]);
			out.writeBoolean(leaguesWon[1]);
			out.writeBoolean(leaguesWon[2]);
			out.writeInt(GameScene.reelLevel);
			out.writeInt(GameScene.lureLevel);
			out.writeInt(GameScene.lineLevel);
			out.writeInt(upgradeCount);
			writeLeague(out);
			Effects.write(out);
			out.close();
			Device.saveRecord("gamedata", bytes.toByteArray(), 0);
			return;
		} catch (IOException e) {
			return;
		}
	}

	public final void blockInput() {
		this.inputBlocked = true;
	}

	private static boolean isDialog(MenuScreen menu) {
		if (menu.style != 4 && menu.style != 5) {
			return false;
		}
		return true;
	}

	private boolean isItemVisible(int screen, int item) {
		switch (screen) {
			case 0:
				if (item == 10) {
					return false;
				}
				if (item == 1) {
					if (this.hasGplus && !this.gplusVisited) {
						return true;
					}
					return false;
				}
				if (item == 9) {
					if (this.hasGplus && this.gplusVisited) {
						return true;
					}
					return false;
				}
				if (item == 5) {
					return false;
				}
				if (item == 0) {
					if (this.titleScreen.getLabel() != null) {
						return true;
					}
					return false;
				}
				if (item == 14) {
					return false;
				}
				if (item == 6) {
					return false;
				}
				if (item == 12) {
					return false;
				}
				if (item == 4) {
					return true;
				}
				if (item == 2) {
					return true;
				}
				if (item == 3) {
					return true;
				}
				break;
			case 1:
				if (item == 2) {
					return true;
				}
				if (item == 3) {
					return true;
				}
				break;
			case 3:
				if (item == 0) {
					return false;
				}
				if (item == 1) {
					return true;
				}
				if (item == 2) {
					return false;
				}
				if (item == 4) {
					return false;
				}
				if (item == 3) {
					return false;
				}
				break;
			case 8:
				if (item == 1) {
					return false;
				}
				if (item == 2) {
					return true;
				}
				if (item == 4) {
					return false;
				}
				if (item == 3) {
					return false;
				}
				break;
			case 18:
				if (item == 0) {
					if (roundIndex > 0) {
						return true;
					}
					return false;
				}
				if (item == 2) {
					return true;
				}
				break;
			default:
				break;
		}
		return true;
	}

	public final void setLabelRegion(MenuScreen menu, int columns, int count, int align) {
		menu.setGrid(columns, count, align);
	}

	public final void setLabel(MenuScreen menu, String text, AnimationPlayer anim, int align) {
		// An animated title replaces the text; hasTitleAnim stays true once any animation has been
		// set.
		menu.setTitle(anim == null ? text : null, null, align);
		menu.hasTitleAnim = menu.hasTitleAnim || anim != null;
		menu.titleAnim = anim;
	}

	public final void setLabelImage(MenuScreen menu, String text, Image image, int align) {
		menu.setTitle(image == null ? text : null, image, align);
	}

	public final void setSlot(MenuScreen menu, int command, int softkey) {
		menu.commands[softkey] = command;
	}

	public final void addItem(int screen, MenuScreen menu, int index, int kind, String text, AnimationPlayer anim, Image[] images, int target) {
		if (isItemVisible(screen, index)) {
			if (index == 7 && screen == 0) {
				menu.setFont(index, this.highlightFont);
			}

			// Upgrade rows at level 5 are disabled so that onCommand cannot be asked to go past
			// the cap.
			if (screen == 65539) {
				switch (index) {
					case 0:
						if (GameScene.lureLevel >= 5) {
							menu.disabled[index] = 1;
						}
						break;
					case 1:
						if (GameScene.lineLevel >= 5) {
							menu.disabled[index] = 1;
						}
						break;
					case 2:
						if (GameScene.reelLevel >= 5) {
							menu.disabled[index] = 1;
						}
						break;
					default:
						break;
				}
			}

			if (anim != null) {
				menu.setItem(index, kind, text, anim, target);
			} else {
				menu.setItem(index, kind, text, images, target);
			}

			if (screen == 0) {
				boolean blink = false;
				if (index == 1) {
					// addItem reaches here only when item 1 is visible, so item 1 blinks exactly
					// when bonus mode is off, and item 0 blinks when it is on.
					if (!isItemVisible(0, 1) || !this.isBonusMode) {
						blink = true;
					}
				} else if (index == 0 && this.isBonusMode) {
					blink = true;
				}

				if (blink) {
					// Blink timing pattern in milliseconds, with one longer 1000 ms step.
					int[] times = new int[]{300, 300, 300, 300, 1000, 300};
					if (menu.blinkTimes == null) {
						menu.blinkTimes = new int[menu.itemCount][];
					}
					menu.blinkTimes[index] = times;
					menu.setFont(index, this.highlightFont);
				}
			}
		}
	}

	public final void addChoiceItem(int screen, MenuScreen menu, int index, String text, AnimationPlayer anim, Image[] images, String[] choices, AnimationPlayer choiceAnim, Image[] choiceImages, int target) {
		if (isItemVisible(screen, index)) {
			if (anim != null || choiceAnim != null) {
				menu.setChoice(index, text, null, choices, null, target);
				// An animated choice row is at least as tall as its animation's row height.
				menu.itemHeights[index] = Math.max(menu.itemHeights[index], choiceAnim != null ? choiceAnim.rowHeight() : 0);
				menu.itemAnims[index] = anim;
				menu.choiceAnims[index] = choiceAnim;
				return;
			}
			menu.setChoice(index, text, images, choices, choiceImages, target);
		}
	}

	public final void addRangeItem(int screen, MenuScreen menu, int index, String text, AnimationPlayer anim, Image[] images, int min, int max, int target) {
		if (isItemVisible(screen, index)) {
			if (anim != null) {
				menu.setRange(index, text, null, min, max, target);
				menu.itemAnims[index] = anim;
				return;
			}
			menu.setRange(index, text, images, min, max, target);
		}
	}

	public final void applyStyle(MenuScreen menu, int style) {
		menu.setStyle(style);
	}

	public final void layoutMenu(MenuScreen menu) {
		int width = Device.screenWidth();
		int height = Device.screenHeight() - Device.softkeyBarHeight();
		int x = 0;
		int y = 0;
		if (fontsLoaded) {
			// The margins evaluate to 12 px each. On a 240x320 screen with a 30 px softkey bar,
			// the height limit is 320 - (30 + 12) = 278, and the menu is then centred on the whole
			// screen.
			if (menu.isAutoSize()) {
				int marginX = 12 * Device.screenWidth() / Device.screenWidth();
				int marginY = 12 * Device.screenHeight() / Device.screenHeight();
				int maxWidth = Device.screenWidth() - (marginX << 1);
				int reserved = Math.max(Device.softkeyBarHeight(), marginY) + marginY;
				height = Device.screenHeight() - reserved;
				width = menu.measureWidth(maxWidth);
				int contentHeight = menu.measureHeight(width, height);
				if (height > contentHeight) {
					height = contentHeight;
				}
				x = Device.screenWidth() - width >> 1;
				y = Device.screenHeight() - height >> 1;
			}
		} else if (isDialog(menu)) {
			int areaWidth = Device.screenWidth();
			int areaHeight = Device.screenHeight() - Device.softkeyBarHeight();
			width = menu.measureWidth(areaWidth);
			height = menu.measureHeight(width, areaHeight);
			x = areaWidth - width >> 1;
			y = areaHeight - height >> 1;
		}
		menu.setBounds(x, y, width, height);
	}

	private static void centerMenu(MenuScreen menu) {
		int marginX = 12 * Device.screenWidth() / Device.screenWidth();
		int marginY = 12 * Device.screenHeight() / Device.screenHeight();
		int maxWidth = Device.screenWidth() - (marginX << 1);
		int reserved = Math.max(Device.softkeyBarHeight(), marginY) + marginY;
		int maxHeight = Device.screenHeight() - reserved;
		int width = menu.measureWidth(maxWidth);
		int height = menu.measureHeight(width, maxHeight);
		menu.setBounds(Device.screenWidth() - width >> 1, Device.screenHeight() - height >> 1, width, height);
	}

	public final boolean allowsBack(int screen) {
		switch (screen) {
			case 6:
			case 24:
			case 25:
				return false;
			default:
				return true;
		}
	}

	public final void drawProgress(Graphics g, int percent) {
		if (this.splashDrawn) {
			MenuScreen.fillGradient(g, 0, 0, Device.screenWidth(), Device.screenHeight(), 2725350, 71489, 1);
			splashImages[0].paint(g, Device.screenWidth() >> 1, Device.screenHeight() >> 1);
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			int barWidth = splashImages[1].width();
			// Only the bar image's left part shows, its width set by the percentage; at 50% of a
			// 100 px bar the clip is MathUtil.scale(50, 100, 100) wide.
			g.setClip(Device.screenWidth() - barWidth >> 1, 0, MathUtil.scale(percent, 100, barWidth), Device.screenHeight());
			splashImages[1].paint(g, Device.screenWidth() >> 1, Device.screenHeight() >> 1);
			// The saved clip is put back so that later drawing is not cut off.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}

		int width = Device.screenWidth();
		int height = Device.screenHeight();
		g.setColor(602992895);
		g.fillRect(0, 0, width, height);
		// On a 240 px wide screen, the bar is 120 px and at 50% fills (120 - 4) * 50 / 100 = 58 px
		// inside a 2 px border.
		int barWidth = width >> 1;
		int barHeight = Math.max(height >> 6, 5);
		int x = width - barWidth >> 1;
		int y = height - barHeight >> 1;
		int fill = (barWidth - 4) * percent / 100;
		g.setColor(0);
		g.drawRect(x, y, barWidth - 1, barHeight - 1);
		g.setColor(13395456);
		g.fillRect(x + 2, y + 2, fill, barHeight - 4);
	}

	public final void fillBackdrop(int color, int alpha, int maxAlpha, Graphics g) {
		int width = Device.screenWidth();
		int height = Device.screenHeight();
		if (this.buf == null) {
			// Each tile is a quarter of the screen plus the remainder; a 250 px width gives 62 + 2
			// = 64. The screen must be at least 4 px in each direction, or the remainder divides
			// by zero.
			this.tileW = width >> 2;
			this.tileW += width % this.tileW;
			this.tileH = height >> 2;
			this.tileH += height % this.tileH;
			this.buf = new int[this.tileW * this.tileH];
		}

		// Alpha is scaled to 0 to 255; an alpha of 128 out of 256 gives 127 in the top byte.
		int argb = color & 0xffffff | alpha * 255 / maxAlpha << 24;
		int index = this.buf.length;
		while (--index >= 0) {
			this.buf[index] = argb;
		}

		g.setClip(0, 0, width, height);
		// The last tiles may reach past the screen edge; the clip set just before cuts them off.
		for (int y = 0; y < height; y += this.tileH) {
			for (int x = 0; x < width; x += this.tileW) {
				g.drawRGB(this.buf, 0, this.tileW, x, y, this.tileW, this.tileH, true);
			}
		}
	}

	private static void loadFixtures() {
		// The fixture row is shared with fixtureTable, not copied, so writing to fixtures would
		// change the table.
		opponentSlot = (fixtures = fixtureTable[leagueIndex][roundIndex])[1];
		opponentTeam = teamIds[opponentSlot];
	}

	public static int getPlayerRank() {
		// The rank is the position of slot 0; without it, the last index is returned, which is -1
		// for empty standings.
		for (int k = 0; k < standings.length; ++k) {
			if (standings[k] == 0) {
				return k;
			}
		}
		return standings.length - 1;
	}

	/**
	 * Writes a single count, the length of teamIds, and then all five arrays; readLeague sizes
	 * every array from that count, so they must stay the same length.
	 */
	private static void writeLeague(DataOutputStream out) {
		try {
			out.writeInt(leagueIndex);
			out.writeInt(maxUnlockedLeague);
			out.writeInt(roundIndex);
			out.writeInt(playerTeam);
			out.writeInt(opponentTeam);
			out.writeInt(opponentSlot);
			out.writeInt(teamIds.length);
			for (int k = 0; k < teamIds.length; ++k) {
				out.writeInt(teamIds[k]);
			}
			for (int k = 0; k < teamWins.length; ++k) {
				out.writeInt(teamWins[k]);
			}
			for (int k = 0; k < teamScores.length; ++k) {
				out.writeInt(teamScores[k]);
			}
			for (int k = 0; k < standings.length; ++k) {
				out.writeInt(standings[k]);
			}
			for (int k = 0; k < fixtures.length; ++k) {
				out.writeInt(fixtures[k]);
			}
		} catch (Throwable thrown) {
			// Lets the checked IOException escape without a throws clause; the callers' try blocks
			// then handle it.
			throw rethrow(thrown);
		}
	}

	private static void readLeague(DataInputStream in) {
		try {
			leagueIndex = in.readInt();
			maxUnlockedLeague = in.readInt();
			roundIndex = in.readInt();
			playerTeam = in.readInt();
			opponentTeam = in.readInt();
			opponentSlot = in.readInt();
			int count;
			teamIds = new int[count = in.readInt()];
			for (int k = 0; k < teamIds.length; ++k) {
				teamIds[k] = in.readInt();
			}
			teamWins = new int[count];
			for (int k = 0; k < teamWins.length; ++k) {
				teamWins[k] = in.readInt();
			}
			teamScores = new int[count];
			for (int k = 0; k < teamScores.length; ++k) {
				teamScores[k] = in.readInt();
			}
			standings = new int[count];
			for (int k = 0; k < standings.length; ++k) {
				standings[k] = in.readInt();
			}
			fixtures = new int[count];
			for (int k = 0; k < fixtures.length; ++k) {
				fixtures[k] = in.readInt();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static String formatAmount(int value) {
		// Values are held in thousandths and shown with two decimals; 123456 gives "123.45", since
		// 123456 / 1000 = 123 and 12345 % 100 = 45.
		String whole = "" + value / 10 / 100;
		String fraction;
		if ((fraction = "" + value / 10 % 100).length() == 1) {
			fraction = "0" + fraction;
		}
		return whole + "." + fraction;
	}

	public static void drawBackground(Graphics g) {
		drawBackgroundOverlay(g, true);
	}

	public static void drawBackgroundOverlay(Graphics g, boolean withParts) {
		if (fontsLoaded && backgroundAnim != null) {
			g.setColor(0);
			g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
			backgroundAnim.paint(g, 0, 0);
			if (withParts) {
				int animWidth = backgroundAnim.width();
				int animHeight = backgroundAnim.height();
				int screenWidth = Device.screenWidth();
				int screenHeight = Device.screenHeight();
				for (int k = 0; k < backgroundParts.length; ++k) {
					// Part k is placed at anchor k of the background, scaled from the animation's
					// size to the screen's.
					anchor = backgroundAnim.getAnchor(k);
					backgroundParts[k].paint(g, MathUtil.scale(anchor.x, animWidth, screenWidth), MathUtil.scale(anchor.y, animHeight, screenHeight));
				}
			}
		} else {
			if (fontsLoaded) {
				MenuScreen.fillGradient(g, 0, 0, Device.screenWidth(), Device.screenHeight(), 2725350, 71489, 1);
				return;
			}
			g.setColor(0);
			g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
		}
	}

	/**
	 * Both scale helpers return their input as it is.
	 */
	public static int scaleX(int value) {
		return value;
	}

	public static int scaleY(int value) {
		return value;
	}

	private void drawExitScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
		if (this.imgExit != null) {
			// Anchor 3 is HCENTER|VCENTER, which centres the image.
			g.drawImage(this.imgExit, Device.screenWidth() / 2, Device.screenHeight() / 2, 3);
		}
	}

	private void rc4Init(byte[] key) {
		for (int k = 0; k < 256; k++) {
			this.rc4State[k] = (byte) k;
		}
		int j = 0;
		for (int k = 0; k < 256; k++) {
			// The byte state is signed, so & 0xff keeps j within 0 to 255; the key repeats when it
			// is shorter than 256 bytes.
			j = j + this.rc4State[k] + key[k % key.length] & 0xff;
			byte tmp = this.rc4State[k];
			this.rc4State[k] = this.rc4State[j];
			this.rc4State[j] = tmp;
		}
		this.rc4I = 0;
		this.rc4J = 0;
	}

	private static final int hashString(String text) {
		byte[] bytes = text.getBytes();
		int hash = 147;
		try {
			int index = bytes.length;
			// Walks the bytes from last to first, multiplying by 147 and XORing each byte; int
			// overflow simply wraps.
			while (index > 0) {
				index--;
				hash = hash * 147 ^ bytes[index];
			}
			return hash;
		} catch (Exception e) {
			return hash;
		}
	}

	public static long currentTime() {
		// Returns 0 until the splash run has finished.
		if (unlockStage >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}

	public static boolean verifyFirst() {
		return unlockStage < 1;
	}

	public static InputStream openResource(Class owner, String path) {
		if (unlockStage >= 1) {
			if (owner != null) {
				return owner.getResourceAsStream(path);
			}
			// Without an owner class, the path is made absolute so it resolves from the root of
			// the application's resources.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			return "".getClass().getResourceAsStream(path);
		}
		return null;
	}

	private String decodeString(String text) {
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		int index = 0;
		for (int k = 0; k < chars.length; k++) {
			// Each char has 1 subtracted and is then XORed with its position, starting at 0.
			chars[k] = (char) (chars[k] - 1 ^ index++);
		}
		return new String(chars);
	}

	private void rc4Process(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
		int i = this.rc4I;
		int j = this.rc4J;
		for (int k = 0; k < length; k++) {
			i = i + 1 & 0xff;
			j = j + this.rc4State[i] & 0xff;
			byte tmp = this.rc4State[i];
			this.rc4State[i] = this.rc4State[j];
			this.rc4State[j] = tmp;
			// XORs each input byte with the next keystream byte; with the same key, one routine
			// both encrypts and decrypts.
			output[outputOffset + k] = (byte) (input[inputOffset + k] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 0xff]);
		}
		this.rc4I = i;
		this.rc4J = j;
	}

	private final void sha1Reset() {
		this.h0 = 1732584193;
		this.h1 = -271733879;
		this.h2 = -1732584194;
		this.h3 = 271733878;
		this.h4 = 0;
		this.bitCount = 0L;
		this.bufferLength = 0;
		// h4 ends with the last assignment, and the block and word arrays are created again, so an
		// instance can hash again after sha1Finish.
		this.h4 = -1009589776;
		this.block = new byte[64];
		this.words = new int[80];
	}

	private static void writeInt32(byte[] target, int offset, int value) {
		target[offset] = (byte) (value >>> 24);
		target[offset + 1] = (byte) (value >>> 16);
		target[offset + 2] = (byte) (value >>> 8);
		target[offset + 3] = (byte) value;
	}

	private void sha1Block(byte[] data, int offset) {
		int[] w = this.words;
		int k = 0;
		while (k < 16) {
			// Takes 16 big-endian words and stretches them to 80 with a rotate-left by one; the
			// four 20-round stages then use their own mixing function and constant.
			w[k] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
			k++;
			offset += 4;
		}
		for (int t = 16; t < 80; t++) {
			int mixed = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
			w[t] = mixed << 1 | mixed >>> 31;
		}
		int a = this.h0;
		int b = this.h1;
		int c = this.h2;
		int d = this.h3;
		int e = this.h4;
		int t;
		for (t = 0; t < 20; t++) {
			int next = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = next;
		}
		for (; t < 40; t++) {
			int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = next;
		}
		for (; t < 60; t++) {
			int next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = next;
		}
		for (; t < 80; t++) {
			int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = next;
		}
		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
		this.h4 += e;
		// Counts only whole blocks; sha1Finish adds the bits of the bytes still waiting in the
		// buffer.
		this.bitCount += 512L;
	}

	private final void sha1Finish(byte[] output, int offset) {
		byte[] pending = this.block;
		if (pending != null) {
			int length = this.bufferLength;
			// With 7 + 16 = 23 bytes waiting, 0x80 goes at index 23, zeros fill up to 56, and the
			// length 184 bits fills the last eight bytes.
			long totalBits = this.bitCount + (length << 3);
			pending[length++] = (byte) -128;
			// Past 56 bytes (0x80 included) there is no room for the length, so an extra padded
			// block is hashed first.
			if (length > 56) {
				while (length < 64) {
					pending[length++] = (byte) 0;
				}
				sha1Block(pending, 0);
				length = 0;
			}
			while (length < 56) {
				pending[length++] = (byte) 0;
			}
			writeInt32(pending, 56, (int) (totalBits >> 32));
			writeInt32(pending, 60, (int) totalBits);
			sha1Block(pending, 0);
			// Dropping the buffers means the next sha1Update needs a sha1Reset before it.
			this.block = null;
			this.words = null;
		}
		writeInt32(output, offset, this.h0);
		writeInt32(output, offset + 4, this.h1);
		writeInt32(output, offset + 8, this.h2);
		writeInt32(output, offset + 12, this.h3);
		writeInt32(output, offset + 16, this.h4);
	}

	private final byte[] sha1Digest() {
		byte[] digest = new byte[20];
		sha1Finish(digest, 0);
		return digest;
	}

	private final void sha1Update(byte[] data, int offset, int length) {
		// A partly full block is filled and hashed first; if the data cannot fill it, everything
		// is simply appended.
		if (this.bufferLength > 0) {
			int free = 64 - this.bufferLength;
			if (length >= free) {
				System.arraycopy(data, offset, this.block, this.bufferLength, free);
				sha1Block(this.block, 0);
				this.bufferLength = 0;
				offset += free;
				length -= free;
			}
		}
		for (; length >= 64; length -= 64) {
			sha1Block(data, offset);
			offset += 64;
		}
		System.arraycopy(data, offset, this.block, this.bufferLength, length);
		this.bufferLength += length;
	}

	public static Displayable getCurrentDisplayable() {
		// Returns null while locked or when nothing is being displayed.
		return Display.getDisplay(midlet).getCurrent() == null ? null : unlockStage < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	private void advanceUnlock() {
		unlockStage++;
	}

	private static int readInt32(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
	}

	private byte[] decryptResource(byte[] key, byte[] encrypted) {
		int length = encrypted.length;
		// Layout: a version byte and 7 header bytes, then the RC4 body. The body holds an int
		// size, an int marker that must be -1, the payload, and a 20-byte SHA-1 over the 8 header
		// bytes and everything before that digest.
		if (length >= 36 && encrypted[0] == this.formatVersion) {
			sha1Reset();
			sha1Update(encrypted, 1, 7);
			sha1Update(key, 0, key.length);
			// The RC4 key is the SHA-1 of the 7 header bytes after the version, followed by the
			// caller's key.
			rc4Init(sha1Digest());
			byte[] plain = new byte[length - 8];
			rc4Process(encrypted, 8, plain, 0, length - 8);
			sha1Reset();
			sha1Update(encrypted, 0, 8);
			sha1Update(plain, 0, length - 28);
			byte[] digest = sha1Digest();
			// For the 1925-byte input, the body is 1917 bytes, the digest sits at body bytes 1897
			// to 1916, and the payload is 1889 bytes.
			for (int k = 0; k < 20; k++) {
				if (digest[k] != plain[length - 28 + k]) {
					throw new IllegalArgumentException();
				}
			}
			int size = readInt32(plain, 0);
			int marker = readInt32(plain, 4);
			// The result takes its size from the header; a size smaller than the payload makes
			// arraycopy throw.
			byte[] result = new byte[size];
			if (marker == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	private byte[] loadResource() {
		try {
			byte[] key = new byte[16];
			// The 16-byte key is built from two decoded 8-char strings; any failure gives null.
			System.arraycopy(decodeString("99;7cge1").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString("gedc>438").getBytes(), 0, key, 8, 8);
			return decryptResource(key, resourceData);
		} catch (Exception e) {
			return null;
		}
	}

	private void initSplash() {
		try {
			resourceData = loadResource();
			int offset = 0;
			// The first 80 payload bytes are read as 20 big-endian ints, stored as decimal
			// strings; the image is made from the bytes after them.
			for (int k = 0; k < checkStrings.length; k++) {
				checkStrings[k] = "" + ((resourceData[offset] & 0xff) << 24 | (resourceData[offset + 1] & 0xff) << 16 | (resourceData[offset + 2] & 0xff) << 8
						| resourceData[offset + 3] & 0xff);
				offset += 4;
			}
			this.splashImage = Image.createImage(resourceData, 80, resourceData.length - 80);
			resourceData = null;
			if (this.splashImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			resourceData = null;
			// A missing or rejected resource (including a null from loadResource) ends the MIDlet.
			midlet.notifyDestroyed();
		}
	}

	private static final void DrawEffect(Graphics g, String text, int x, int y) {
		// Draws black copies one pixel up, left, right and down, then the white text on top, as an
		// outline; anchor 20 is TOP|LEFT.
		g.setColor(0);
		g.drawString(text, x, y - 1, 20);
		g.drawString(text, x - 1, y, 20);
		g.drawString(text, x + 1, y, 20);
		g.drawString(text, x, y + 1, 20);
		g.setColor(16777215);
		g.drawString(text, x, y, 20);
	}

	public void finishSplash() throws Exception {
		((DCHook) midlet).resetGame();
		((DCHook) midlet).pauseGame();
	}

	private void onFrame() {
	}

	public GameCanvas(MIDlet app, int first, int second, int third, int fourth) {
		// A 2048 ms run at 64 ms per frame makes 32 counted frames.
		this.frameDelay = 64;
		this.splashDuration = 2048L;
		elapsed = 0L;
		midlet = app;
		initSplash();
		this.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void run() {
		// elapsed grows only while the canvas is shown, always by frameDelay, so it ends at
		// exactly 2048.
		while (elapsed < this.splashDuration) {
			if (this.isShown()) {
				long start = System.currentTimeMillis();
				onFrame();
				this.repaint();
				this.serviceRepaints();
				int spent = (int) (System.currentTimeMillis() - start);
				if (spent < this.frameDelay) {
					try {
						Thread.sleep(this.frameDelay - spent);
					} catch (Exception ignored) {
					}
					elapsed += (long) this.frameDelay;
					continue;
				}
				elapsed += (long) this.frameDelay;
			}
		}
		// Unlocks the gated methods before handing control back to the MIDlet.
		advanceUnlock();
		try {
			finishSplash();
		} catch (Exception ignored) {
		}
	}

	public void startSplash() {
		new Thread(this).start();
	}

	public void paint(Graphics g) {
		if (unlockStage < 1) {
			// Each locked paint decodes one more check string, so the first 20 paints decode all
			// of them; once unlocked, paint draws nothing.
			if (this.decodeIndex < 20) {
				checkStrings[this.decodeIndex] = decodeString(checkStrings[this.decodeIndex]);
				this.decodeIndex++;
			}
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(16777215);
			if (this.splashImage != null) {
				g.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
			}
			return;
		}
	}

	public static boolean isCheck1Failed() {
		// The int hash is widened to long before elapsed (2048 after the splash) is subtracted.
		return check1 != hashString(checkStrings[1]) - elapsed;
	}

	public static boolean isCheck14Failed() {
		return check14 != hashString(checkStrings[14]) - elapsed;
	}

	public static boolean isCheck4Failed() {
		return check4 != hashString(checkStrings[4]) - elapsed;
	}

	/**
	 * The unchecked generic cast lets any Throwable, checked ones included, be thrown from a
	 * method that declares none.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
