/*
 * A roaming unit runs a numbered state machine: it patrols a path, spots a nearby world unit,
 * closes in and latches on, charges while holding it, then rides along as the target is pushed or
 * flies into a unit before it dies and, in phase 1, walks back in to respawn. Callers must call
 * setType before spawn, and setPosition and setPath to give the unit a home point and a patrol
 * segment. update runs once per tick with the per-unit target arrays, and render draws the unit
 * each frame. Every instance shares one Random and one static list of animation players, which
 * releaseAll frees together.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * State numbers used below: 0 patrols or walks home, 2 approaches a target, 3 walks away, 4 and 10
 * ride along with a pushed target, 5 holds, 6 charges, 8 turns around, 9 flies at a unit, 11 waits
 * after dying in phase 1, and 12 walks back in. State 7, entered by die outside phase 1, is
 * neither updated for targeting nor drawn.
 */
public final class BattleUnit {

    /** States in which the unit looks for a target in range. */
    private static boolean[] targetingStates = {true,true,false,false,false,false,false,false,false,false,false,false,true};
    /** States in which the unit is updated for targeting and drawn. */
    private static boolean[] activeStates = {true, true, true, true, true, true, true, false, true, true, true, false, true};

    /**
     * Current behaviour state, used as an index into targetingStates and activeStates.
     */
    public int state;
    /**
     * Passed to Game.onHit when a state 9 flight lands.
     */
    public int weight;
    /**
     * Scales the random jitter picked at each charge step in state 6; higher values give wider
     * ranges.
     */
    public int difficulty;
    /**
     * How long this unit may hold on to its target.
     */
    private int hitLimit;
    /**
     * Time accumulated while holding on to the target.
     */
    private int hitAccum;
    /**
     * type of unit
     */
    public int type;
    /**
     * Set while the unit moves back and forth along its path.
     */
    private boolean settled;
    /**
     * In states 6 and 10, render overwrites screenX and screenY with the target's physics point,
     * so the next update starts from that drawn position.
     */
    public int screenX;
    /**
     * setPath keeps startX <= endX, but the Y ends keep the order they were given in.
     */
    private int startX, endX, startY, endY;
    public int screenY;
    /**
     * Home point from setPosition: an unsettled patrol walks back here, and states 11 and 12
     * respawn relative to it.
     */
    private int ox, oy;
    /**
     * Vertical base of the state 9 flight arc; computeAngle sets it, and state 9 eases it toward
     * the target unit's screenY.
     */
    private int baseY;
    /**
     * Only 1 or -1. It picks the walk and turn animations and which path end the patrol
     * interpolation starts from.
     */
    private int facing;
    /**
     * Holds an angle index from 0 to 255, shifted left by 8. Zero means render applies no
     * rotation.
     */
    private int rotation;
    /**
     * A counter used to time actions.
     */
    private int timer;
    /**
     * Time for one pass along the path, set by setPath. The settled patrol divides by it.
     */
    private int timerLimit;
    private AnimationPlayer animator;
    /**
     * Animation index passed to play: 0 and 1 walk, 2 and 3 turn, 4 and 5 hold, 6 charge.
     */
    private int anim;
    private int frame;
    /**
     * Time since the last charge step in state 6. Once it passes the current step's limit, it
     * keeps only the remainder.
     */
    private int chargeTimer;
    /**
     * Cycles from 0 to 9 and picks the limit column 19 + chargeStep of this type's Tables row.
     */
    private int chargeStep;
    /**
     * Set to negative values in states 4 and 6. State 6 also lowers colorOffset further on every
     * update.
     */
    public int colorOffset, yOffset;
    /**
     * Distance from the flight target when computeAngle ran. offsetX is kept non-zero because
     * state 9 divides by it.
     */
    private int offsetX, offsetY;
    /**
     * Unshifted 0 to 255 angle from computeAngle; the state 9 rotation sweeps from it toward 192.
     */
    private int baseRotation;
    /**
     * Time spent in the current state 9 flight. It stops growing once it reaches 800.
     */
    private int zoomTime;
    /**
     * Index into World.units and the per-unit arrays. State 0 sets it to -1.
     */
    public int targetIndex;
    /**
     * Target picked at the last sighting; state 9 falls back to it in phase 0.
     */
    private int lastTarget;
    /**
     * Shared by all instances, and reseeded by every constructor call.
     */
    private static Random random;
    /**
     * Time waited in state 11 before walking back in.
     */
    private int waitTimer;
    /**
     * Stored by spawn and handed to the hit unit as its grabTime.
     */
    private int spawnTime;
    /**
     * Scratch value for the angle offset passed to computeAngle in states 6 and 10.
     */
    private int angleOffset;
    /**
     * Every player that setType created since the last releaseAll, kept so that they can be
     * released together.
     */
    private static Vector instances;

    /**
     * Reseeds the shared generator with the current time, so constructing another unit restarts
     * the sequence for all units.
     */
    public BattleUnit() {
        random = new Random();
        random.setSeed(GameCanvas.currentTime());
    }

    /**
     * Builds a looping AnimationPlayer from this type's row of eight frame ids and registers it
     * for releaseAll. The type must index one of the 28 rows.
     */
    public final void setType(int type) {
        this.type = type;
        // animation frame ids, one row per unit type
        int[] animIds = (new int[][]{{65710, 65709, 65706, 65712, 65711, 65707, 65708, 65713},
                {65727, 65718, 65721, 65725, 65715, 65717, 65722, 65724},
                {65719, 65723, 65714, 65720, 65728, 65729, 65726, 65716},
                {65736, 65731, 65730, 65737, 65734, 65733, 65732, 65735},
                {65739, 65744, 65742, 65740, 65738, 65743, 65741, 65745},
                {65752, 65757, 65754, 65755, 65759, 65758, 65756, 65753},
                {65809, 65808, 65804, 65810, 65805, 65811, 65806, 65807},
                {65800, 65801, 65797, 65796, 65802, 65798, 65799, 65803},
                {65788, 65794, 65791, 65789, 65790, 65792, 65795, 65793},
                {65817, 65813, 65815, 65812, 65819, 65816, 65814, 65818},
                {65823, 65822, 65821, 65820, 65826, 65825, 65824, 131072},
                {131170, 131131, 131142, 131127, 131161, 131136, 131171, 131164},
                {131107, 131110, 131111, 131112, 131105, 131108, 131106, 131109},
                {131128, 131158, 131137, 131143, 131169, 131154, 131159, 131160},
                {131173, 131151, 131162, 131123, 131125, 131124, 131152, 131165},
                {131144, 131145, 131163, 131130, 131167, 131147, 131133, 131149},
                {131126, 131153, 131146, 131155, 131150, 131135, 131157, 131241},
                {131120, 131166, 131129, 131138, 131132, 131122, 131148, 131139},
                {131141, 131156, 131140, 131121, 131141, 131168, 131172, 131134},
                {131085, 131086, 131077, 131082, 131079, 131075, 131081, 131084},
                {131074, 131083, 131087, 131073, 131080, 131076, 131088, 131078},
                {131103, 131098, 131104, 131100, 131102, 131101, 131099, 131097},
                {131091, 131089, 131095, 131092, 131090, 131093, 131096, 131094},
                {131199, 131206, 131205, 131203, 131200, 131201, 131204, 131202},
                {131211, 131208, 131214, 131209, 131210, 131207, 131212, 131213},
                {131217, 131222, 131218, 131216, 131229, 131224, 131221, 131225},
                {131215, 131228, 131220, 131227, 131219, 131226, 131223, 131230},
                {65786, 65784, 65783, 65785, 65787, 65781, 65782, 65780}})[this.type];
        // Only the selected row is loaded.
        AnimationFrame[] frames = AssetManager.load(animIds);
        AnimationPlayer player = new AnimationPlayer(frames, true);
        // The list is created on first use, and again after releaseAll has set it to null.
        if (instances == null) {
            instances = new Vector();
        }
        // Each call adds a new player, so calling setType twice leaves the earlier player
        // registered until releaseAll runs.
        instances.addElement(player);
        this.animator = player;
    }

    /**
     * Restarts the unit in the patrol state with fresh timers, a random facing, a random hold
     * limit and a random animation frame. It needs the animator from setType. State 12 also calls
     * it to respawn the unit.
     */
    public final void spawn(int spawnTime, int weight, int difficulty) {
        this.spawnTime = spawnTime;
        this.weight = weight;
        this.difficulty = difficulty;
        this.waitTimer = 0;

        // setState does nothing while GameCanvas.verifyFirst() returns true, so the state may stay
        // unchanged.
        this.setState(0);
        this.lastTarget = 0;
        // A coin flip. Facing 1 uses walk animation 1 and facing -1 uses walk animation 0.
        if (Math.abs(random.nextInt()) % 2 == 0) {
            this.facing = 1;
            this.anim = 1;
        } else {
            this.facing = -1;
            this.anim = 0;
        }
        // Picks a hold limit spread around column 7 by the width in column 8. For example, 1000
        // and 400 give 800 plus 0 to 399. Column 8 must be non-zero because it is used as a
        // modulus.
        this.hitLimit = Tables.table[this.type][7] - Tables.table[this.type][8] / 2 + Math.abs(random.nextInt()) % Tables.table[this.type][8];

        this.chargeTimer = 0;
        this.zoomTime = 0;
        this.chargeStep = 0;
        this.rotation = 0;
        this.hitAccum = 0;
        this.timer = 0;
        this.animator.play(this.anim, 1, true);
        this.frame = 0;

        // The frame count must be positive for the modulus. A random start frame keeps units of
        // the same type from animating in step.
        int frameCount = this.animator.frameCount();
        // randomly advance the animation state
        this.animator.setFrame(Math.abs(random.nextInt()) % frameCount);
    }

    /**
     * Advances this unit by the elapsed time.
     *
     * @return the index of the unit grabbed during this update, or -1.
     */
    public final int update(int dt, int[] targetsX, int[] targetsY, boolean[] grabbable, boolean[] available, boolean[] avoid, boolean[] still, int[] rodX, int[] rodY) {
        // Each array must hold at least World.numUnits entries. targetsX and targetsY give
        // positions, and rodX and rodY give the points used for angles. A grab in state 5 returns
        // that unit's index; otherwise the result is -1.
        int result = -1;
        // The steps are worked out for every unit, although only the current target's step is
        // used.
        int[] stepX = new int[World.numUnits];
        int[] stepY = new int[World.numUnits];

        // per-target step, capped at a fifth of the elapsed time
        for (int index = 0; index < World.numUnits; ++index) {
            // The cap keeps the move from overshooting. With dt 50 the cap is 10, so a target 3
            // pixels away gives a step of 3.
            stepX[index] = dt / 5 < Math.abs(screenX - targetsX[index])
                    ? dt / 5 : Math.abs(screenX - targetsX[index]);
            stepY[index] = dt / 5 < Math.abs(screenY - targetsY[index])
                    ? dt / 5 : Math.abs(screenY - targetsY[index]);
        }

        this.animator.update(dt);

        // The state is read on every pass of the loop. Once setState(2) succeeds,
        // targetingStates[2] is false, so the first matching unit wins.
        if (activeStates[this.state]) {
            for (int index = 0; index < World.numUnits; ++index) {
                if (targetingStates[this.state] && !World.units[index].hit) {
                    int tx = targetsX[index];
                    int ty = targetsY[index];
                    // The half-size of a square box, scaled by the column for the unit's level. A
                    // table value of 150 gives 32*150/100 = 48, so tx must lie in [screenX-48,
                    // screenX+48).
                    int range = 32 * Tables.table[this.type][9 + World.units[index].level] / 100;
                    if (tx >= this.screenX - range
                            && tx < this.screenX + range
                            && ty >= this.screenY - range
                            && ty < this.screenY + range
                            && available[index] && !avoid[index]) {
                        this.targetIndex = index;
                        lastTarget = this.targetIndex;
                        this.setState(2);
                    }
                }
            }
        }

        switch (this.state) {
            // Patrol. While unsettled, the unit drops in or walks one pixel per axis toward home.
            // Once settled, it interpolates along the path by timer.
            case 0: {
                this.targetIndex = -1;
                this.timer += dt;
                boolean turn = false;
                if (!this.settled) {
                    if (this.animator.isFinished()) {
                        this.animator.play(this.anim, 1, true);
                        this.frame = 0;
                    }

                    // Moves at most one step per update, and only after more than 30 time units
                    // have built up.
                    if (this.timer > 30) {
                        this.timer = 0;
                        // Above World.popY.top the unit first drops 6 pixels and drifts right by 1
                        // on each step.
                        if (screenY < World.popY.top) {
                            ++screenX;
                            screenY += 6;
                        } else {
                            int dx = ox - screenX;
                            int dy = oy - screenY;
                            // If home lies behind the facing, the unit turns instead of moving,
                            // and walks toward home once the turn is done.
                            if (dx > 0 && this.facing == -1) {
                                this.anim = 3;
                                turn = true;
                            } else if (dx < 0 && this.facing == 1) {
                                this.anim = 2;
                                turn = true;
                            } else {
                                if (dx != 0) {
                                    screenX += dx > 0 ? 1 : -1;
                                }
                                if (dy != 0) {
                                    screenY += dy > 0 ? 1 : -1;
                                }
                                // On arrival the path resumes halfway through its timer. The
                                // division below needs setPath to have given timerLimit a non-zero
                                // value.
                                if (dx == 0 && dy == 0) {
                                    this.settled = true;
                                    this.timer = this.timerLimit / 2;
                                }
                                // This break leaves the whole switch, so the walk skips the turn
                                // check and animation restart at the end of the case.
                                break;
                            }
                        }
                    }
                } else {
                    int fromX;
                    int fromY;
                    int toX;
                    int toY;
                    // Facing -1 runs the segment from its end back to its start, so the same timer
                    // serves both directions.
                    if (this.facing == -1) {
                        fromX = this.endX;
                        fromY = this.endY;
                        toX = this.startX;
                        toY = this.startY;
                    } else {
                        fromX = this.startX;
                        fromY = this.startY;
                        toX = this.endX;
                        toY = this.endY;
                    }

                    // Example: facing 1, start 10, end 50, timerLimit 400 and timer 200 give 10 +
                    // 40*200/400 = 30. A timer of 410 gives 51, which passes endX and triggers a
                    // turn.
                    this.screenX = fromX + (toX - fromX) * this.timer / this.timerLimit;
                    screenY = fromY + (toY - fromY) * this.timer / this.timerLimit;
                    if (this.facing == -1) {
                        if (screenX < this.startX) {
                            this.anim = 3;
                            turn = true;
                        }
                    } else if (screenX > this.endX) {
                        this.anim = 2;
                        turn = true;
                    }
                }

                // A turn restarts the timer for the opposite pass and waits in state 8 for the
                // turn animation to finish.
                if (turn) {
                    this.timer = 0;
                    this.animator.play(this.anim, 1, true);
                    this.frame = 0;
                    this.setState(8);
                    break;
                }
                if (this.animator.isFinished()) {
                    this.animator.play(this.anim, 1, true);
                    this.frame = 0;
                }
                break;
            }
            // Approach. The unit closes in while the target stays available, still and not
            // avoided; otherwise it goes to state 3.
            case 2:
                if (available[this.targetIndex] && still[this.targetIndex] && !avoid[this.targetIndex]) {
                    // The target is reached when both coordinates are strictly within 2 pixels of
                    // it.
                    if (screenX > targetsX[this.targetIndex] - 2 && screenX < targetsX[this.targetIndex] + 2 && screenY > targetsY[this.targetIndex] - 2 && screenY < targetsY[this.targetIndex] + 2) {
                        this.hitAccum = 0;
                        // Sound plays only when the target is unit 0.
                        if (!Game.mute && this.targetIndex == 0) {
                            Game.stopAll();
                            Game.playWave();
                        }

                        if (this.facing == -1) {
                            this.anim = 4;
                        } else {
                            this.anim = 5;
                        }

                        this.animator.play(this.anim, -1, true);
                        this.frame = 0;
                        this.setState(5);
                        break;
                    }

                    // The unit moves along X only toward the side it faces. A target behind it
                    // triggers a turn through state 8 instead.
                    if (targetsX[this.targetIndex] < screenX) {
                        if (this.facing == -1) {
                            screenX -= stepX[this.targetIndex];
                        } else {
                            this.timer = 0;
                            this.anim = 2;
                            this.animator.play(this.anim, 1, true);
                            this.frame = 0;
                            this.setState(8);
                        }
                    }

                    if (targetsX[this.targetIndex] > screenX) {
                        if (this.facing == 1) {
                            screenX += stepX[this.targetIndex];
                        } else {
                            this.timer = 0;
                            this.anim = 3;
                            this.animator.play(this.anim, 1, true);
                            this.frame = 0;
                            this.setState(8);
                        }
                    }

                    // Y moves regardless of facing, using the capped step.
                    if (targetsY[this.targetIndex] < screenY) {
                        screenY -= stepY[this.targetIndex];
                    } else if (targetsY[this.targetIndex] > screenY) {
                        screenY += stepY[this.targetIndex];
                    }
                    break;
                }
                this.setState(3);
                break;
            // Walks on in its facing direction while it stays within a quarter of the screen width
            // of the target, then goes back to patrolling.
            case 3:
                if (screenX <= targetsX[this.targetIndex] + (Device.screenWidth() >> 2) && screenX >= targetsX[this.targetIndex] - (Device.screenWidth() >> 2)) {
                    if (this.facing == 1) {
                        screenX += dt / 5;
                    } else {
                        screenX -= dt / 5;
                    }
                    break;
                }
                this.setState(0);
                break;
            // Rides on the target. Reaching World.baseLine moves the unit to state 6.
            case 4: {
                this.colorOffset = -2621440;
                this.screenX = targetsX[this.targetIndex];
                this.screenY = targetsY[this.targetIndex];
                int angle = 192;
                if (this.screenY >= World.baseLine) {
                    this.setState(6);
                } else if (this.screenY < World.popY.top && this.screenX - rodX[this.targetIndex] < 32 && this.screenY > rodY[this.targetIndex]) {
                    angle = this.screenX - rodX[this.targetIndex];
                }

                if (this.type == GameScene.LEGEND) {
                    angle += 48;
                }

                this.computeAngle(angle, rodX, rodY);
                break;
            }
            // Hold. While the target stays eligible, the unit marks it hit for up to hitLimit time
            // units and grabs it once grabbable is set. Losing the target or running out of time
            // releases it.
            case 5: {
                boolean release = false;
                if (still[this.targetIndex] && !avoid[this.targetIndex] && available[this.targetIndex] && World.units[this.targetIndex].kind == -1) {
                    if (this.hitAccum < this.hitLimit) {
                        this.hitAccum += dt;
                        World.units[this.targetIndex].hit = true;
                        this.screenX = targetsX[this.targetIndex];
                        screenY = targetsY[this.targetIndex];
                        // A grab is reported through the return value and clears the caller's
                        // available flag for that unit.
                        if (grabbable[this.targetIndex]) {
                            result = this.targetIndex;
                            available[this.targetIndex] = false;
                            this.anim = 6;
                            this.animator.play(this.anim, -1, true);
                            this.frame = 0;
                            this.chargeTimer = 0;
                            this.chargeStep = 0;
                            setState(6);
                        } else if (!Game.mute && this.targetIndex == 0) {
                            Game.stopAll();
                            Game.playWave();
                        }
                    } else {
                        release = true;
                    }
                } else {
                    release = true;
                }

                // Releasing unit 0 also cancels the strike. The unit then walks away in state 3
                // with the walk animation for its facing.
                if (release) {
                    if (this.targetIndex == 0) {
                        Game.cancelStrike();
                    }

                    this.timer = 0;
                    if (this.facing == -1) {
                        this.anim = 0;
                    } else {
                        this.anim = 1;
                    }

                    this.animator.play(this.anim, 1, true);
                    this.frame = 0;
                    this.setState(3);
                }
                break;
            }
            // Charge. The unit steps through ten per-type time limits, jittering on each step, and
            // leaves for state 10 when the target is near the top or bottom of the band below the
            // baseline.
            case 6:
                if (this.chargeTimer > Tables.table[this.type][19 + this.chargeStep]) {
                    this.chargeTimer %= Tables.table[this.type][19 + this.chargeStep];
                    ++this.chargeStep;
                    this.chargeStep %= 10;
                    // Difficulty 600 gives bounds of (7+2)*5 = 45 and (4+1)*5 = 25.
                    int randomX = MathUtil.random((7 + this.difficulty / 300) * 5);
                    int randomY = MathUtil.random((4 + this.difficulty / 400) * 5);
                    this.colorOffset = -randomX;
                    this.yOffset = -randomY;
                    // Uses the screenY left by the last render or update, before it is overwritten
                    // below. With baseLine 400 and bottom 480, this fires below 410 or above 460.
                    if (this.screenY < World.baseLine + (World.bottom - World.baseLine) / 8 || this.screenY > World.baseLine + (World.bottom - World.baseLine) * 6 / 8) {
                        this.setState(10);
                    }
                }

                this.colorOffset -= 1310720;
                this.screenX = targetsX[this.targetIndex];
                this.screenY = targetsY[this.targetIndex];
                angleOffset = 192;
                if (this.type == GameScene.LEGEND) {
                    angleOffset += 64;
                }

                this.computeAngle(angleOffset, rodX, rodY);
                this.chargeTimer += dt;
                break;
            // Waits for the turn animation, then flips facing, plays the matching walk animation
            // and resumes patrol. The patrol stays settled because states 0 and 8 keep the flag.
            case 8:
                if (this.animator.isFinished() || 0 > this.animator.remaining()) {
                    if (this.facing == -1) {
                        this.facing = 1;
                        this.anim = 1;
                    } else {
                        this.facing = -1;
                        this.anim = 0;
                    }

                    this.animator.play(this.anim, 1, true);
                    this.frame = 0;
                    this.setState(0);
                }
                break;
            // Flight. Over 800 time units the unit eases its rotation to 192 and slides from its
            // start offset to the target unit along an arc, then applies the hit and dies.
            case 9: {
                // Phase 1 always aims at unit 0. Phase 0 allows units 0 and 1, and otherwise falls
                // back to lastTarget.
                if (GameScene.phase == 1 && this.targetIndex != 0) {
                    this.targetIndex = 0;
                } else if (GameScene.phase == 0 && this.targetIndex != 0 && this.targetIndex != 1) {
                    this.targetIndex = lastTarget;
                }

                if (zoomTime < 800) {
                    zoomTime += dt;
                }
                // Example: baseRotation 64 at zoomTime 400 gives 64 + 128*400/800 = 128, which the
                // shift turns into 32768.
                this.rotation = baseRotation + (192 - baseRotation) * zoomTime / 800;
                rotation <<= 8;

                // Most types aim half a sprite width left of the unit, LEGEND aims at the unit
                // itself, and types 8 and 22 aim a full width left.
                int targetX = World.units[this.targetIndex].screenX - animator.width() / 2;
                if (this.type == GameScene.LEGEND) {
                    targetX = World.units[this.targetIndex].screenX;
                } else if (this.type == 8 || this.type == 22) {
                    targetX -= animator.width() / 2;
                }
                if (screenX != targetX) {
                    // The offset shrinks linearly. With offsetX 40 at zoomTime 400, screenX =
                    // targetX + 20.
                    screenX = targetX + offsetX - offsetX * zoomTime / 800;
                }

                if (baseY != World.units[this.targetIndex].screenY) {
                    baseY = World.units[this.targetIndex].screenY + offsetY - offsetY * zoomTime / 800;
                }

                // Keeps the divisor below non-zero.
                if (offsetX == 0) {
                    offsetX = 1;
                }

                // arc towards the target's position
                int arcAngle = 128 - 128 * (screenX - targetX) / offsetX;
                // arcAngle runs from 0 at the start (screenX - targetX = offsetX) to 128 at
                // arrival. Halfway, with offsetX 40, it is 64. The sine is scaled by 80 and
                // shifted right by 10.
                screenY = baseY + (-80 * TrigTable.sin(arcAngle) >> 10);

                // On arrival the hit is applied only while Game.remaining is positive. die runs
                // either way.
                if (screenX <= targetX) {
                    if (Game.remaining > 0) {
                        if (this.targetIndex == 0) {
                            Effects.unlock(this.type);
                        }

                        Game.onHit(this.targetIndex, this.weight);
                        World.units[this.targetIndex].sprite.stop();
                        World.units[this.targetIndex].setMode(4);
                        World.units[this.targetIndex].status = 7;
                        Game.hitFlag = true;
                        World.units[this.targetIndex].grabX = screenX;
                        World.units[this.targetIndex].grabY = screenY;
                        World.units[this.targetIndex].grabTime = spawnTime;
                        World.units[this.targetIndex].fx.play(Device.time() / 8, 750, true, 2);
                        World.units[this.targetIndex].willhit = true;
                    }
                    this.die();
                }
                break;
            }
            // Rides on the target and pushes its first physics point. The push depends on whether
            // the unit is in the top eighth of the band. Rising above popY.top hands over to state
            // 4.
            case 10:
                this.screenX = targetsX[this.targetIndex];
                this.screenY = targetsY[this.targetIndex];
                angleOffset = 192;
                if (this.type == GameScene.LEGEND) {
                    angleOffset += 64;
                }

                this.computeAngle(angleOffset, rodX, rodY);
                if (this.screenY < World.baseLine + (World.bottom - World.baseLine) / 8) {
                    World.points.setVelocity(World.units[this.targetIndex].parts[0], 2621440, -3932160);
                } else {
                    World.points.setVelocity(World.units[this.targetIndex].parts[0], 3932160, -1310720);
                }

                if (this.screenY < World.popY.top) {
                    this.setState(4);
                }
                break;
            // Hidden wait after dying in phase 1. LEGEND skips the Game.delays[0] wait.
            case 11:
                waitTimer += dt;
                if (waitTimer <= Game.delays[0] && this.type != GameScene.LEGEND) {
                    break;
                }
                this.chargeTimer = 0;
                this.zoomTime = 0;
                this.chargeStep = 0;
                this.rotation = 0;
                this.hitAccum = 0;
                this.timer = 0;
                this.facing = -1;
                // Restarts off to the right of home, facing left, and walks in through state 12.
                if (this.type == GameScene.LEGEND) {
                    this.screenX = ox + 182;
                } else {
                    this.screenX = ox + 1092;
                }

                this.screenY = oy;
                this.anim = 0;
                this.animator.play(this.anim, -1, true);
                this.frame = 0;
                this.setState(12);
                break;
            // Moves left by dt/16. Once past ox, it snaps to home and respawns with its stored
            // settings.
            case 12:
                this.screenX -= dt / 16;
                if (ox > this.screenX) {
                    this.waitTimer = 0;
                    this.screenX = ox;
                    this.spawn(this.spawnTime, this.weight, this.difficulty);
                    this.setState(0);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Turns the target's offset from its rod point into a 0 to 255 angle plus angleOffset, stores
     * it as rotation and baseRotation, and records the offsets, baseY and zoomTime that state 9
     * starts from.
     */
    private void computeAngle(int angleOffset, int[] rodX, int[] rodY) {
        int dx = screenX - rodX[this.targetIndex];
        int dy = screenY - rodY[this.targetIndex];
        int slope = 99999;
        if (dy != 0) {
            slope = (dx << 10) / dy;
        }

        if (slope < 0) {
            slope = -slope;
        }
        // binary search of the slope in the threshold table
        int low = 0;
        int mid = 32;
        int high = 63;

        int index;
        // Binary search over indices 0 to 63 of TrigTable.thresholds. It stops on an exact match
        // or when low and high are adjacent, leaving mid near the largest entry not above the
        // slope.
        while (low < (high - 1)) {
            if (slope > TrigTable.thresholds[mid]) {
                low = mid;
            } else {
                if (slope >= TrigTable.thresholds[mid]) {
                    break;
                }

                high = mid;
            }
            // + binds tighter than >>, so this is (low + high) / 2.
            mid = low + high >> 1;
        }

        // Maps mid into a quadrant from the signs of dx and dy. For example, mid 10 with both
        // negative gives 138; adding 192 gives 330, and % 256 turns that into 74.
        if (dx >= 0) {
            if (dy >= 0) {
                index = mid;
            } else {
                index = 128 - mid;
            }
        } else if (dy < 0) {
            index = mid + 128;
        } else {
            // Parses as (256 - mid) & 255, so mid 0 maps to 0 rather than 256.
            index = 256 - mid & 255;
        }

        index += angleOffset;
        index %= 256;
        this.rotation = index;
        this.baseRotation = index;
        this.rotation <<= 8;
        // Uses the same horizontal aim point as state 9's targetX for most types.
        if (this.type == GameScene.LEGEND) {
            offsetX = screenX - World.units[this.targetIndex].screenX;
        } else {
            offsetX = screenX - (World.units[this.targetIndex].screenX - animator.width() / 2);
        }

        if (offsetX == 0) {
            offsetX = 1;
        }

        this.offsetY = screenY - World.units[this.targetIndex].screenY;
        this.zoomTime = 0;
        this.baseY = screenY;
    }

    /**
     * Unless GameCanvas.verifyFirst() returns true, stops the animation. The unit then goes to the
     * wait-and-respawn state in phase 1, or to the inactive state otherwise.
     */
    public final void die() {
        if (GameCanvas.verifyFirst()) {
            return;
        }

        this.animator.reset();
        if (GameScene.phase == 1) {
            this.setState(11);
        } else {
            this.setState(7);
        }
    }

    /**
     * Restarts the walk animation for the current facing, clears the rotation and sends the unit
     * away through state 3.
     */
    public final void reset() {
        this.animator.reset();
        this.timer = 0;
        if (this.facing == -1) {
            this.anim = 0;
        } else {
            this.anim = 1;
        }

        this.rotation = 0;
        this.animator.play(this.anim, 1, true);
        this.frame = 0;
        this.setState(3);
    }

    /**
     * Draws only in active states. The flight is clipped above the world's bottom edge, states 6
     * and 10 take their position from the target's physics point, and units outside the view are
     * culled.
     */
    public final void render(Graphics graphics, int camX, int camY, int width, int height) {
        if (activeStates[state]) {
            if (state == 9) {
                // Clips to World.height - camY so the flying sprite is hidden below the world's
                // bottom edge.
                graphics.setClip(0, 0, width, World.height - camY);
            } else if (state == 6 || state == 10) {
                screenX = MathUtil.fromFixed(World.points.xs[World.units[targetIndex].parts[0]]);
                screenY = MathUtil.fromFixed(World.points.ys[World.units[targetIndex].parts[0]]);
            }

            int px = screenX - camX;
            int py = screenY - camY;
            int halfWidth = animator.halfWidth();
            // the vertical bound uses the half width as well
            int halfHeight = animator.halfWidth();

            // The rotation is static on AnimationPlayer, so it must be reset after painting or
            // every later sprite would be drawn rotated.
            if (rotation != 0) {
                AnimationPlayer.setRotation(rotation);
            }

            // skip drawing when the unit is off screen
            int cx = GameCanvas.scaleX(px);
            int cy = GameCanvas.scaleY(py);
            // Culls using the scaled centre and the sprite half-size against the viewport size.
            boolean isOffScreen = cx + halfWidth < 0 || cx - halfWidth >= width || cy + halfHeight < 0 || cy - halfHeight >= height;
            if (!isOffScreen) {
                animator.paint(graphics, cx, cy);
            }

            if (state == 5) {
                // Marks a held target with "!" drawn a thirty-second of the height above the unit.
                Game.font.drawText(graphics, "!", GameCanvas.scaleX(px), GameCanvas.scaleY(py) - (height >> 5), Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (rotation != 0) {
                AnimationPlayer.setRotation(0);
            }

            if (state == 9) {
                graphics.setClip(0, 0, width, height);
            }
        }
    }

    /**
     * Sets both the current position and the home point that patrol and respawn return to.
     */
    public final void setPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
        this.ox = x;
        this.oy = y;
    }

    /**
     * Stores the patrol segment with X ordered. It then sets timerLimit from World.travelTime of
     * the Manhattan length, which must be positive because it is used as a modulus, and starts at
     * a random point along the segment.
     */
    public final void setPath(int minX, int minY, int maxX, int maxY) {
        if (minX < maxX) {
            this.startX = minX;
            this.endX = maxX;
        } else {
            this.startX = maxX;
            this.endX = minX;
        }

        this.startY = minY;
        this.endY = maxY;
        // Example: ends at (10, 0) and (50, 30) give a length of 40 + 30 = 70.
        this.timerLimit = World.travelTime(Math.abs(this.endX - this.startX) + Math.abs(this.startY - this.endY));
        this.timer = Math.abs(random.nextInt()) % this.timerLimit;
        this.settled = true;
    }

    /**
     * Changes state unless GameCanvas.verifyFirst() returns true, in which case the call does
     * nothing.
     */
    public final void setState(int state) {
        if (GameCanvas.verifyFirst()) {
            return;
        }

        this.state = state;
        // Leaving patrol or turning marks the unit unsettled, so a later return to state 0 walks
        // back home before the path resumes.
        if (state != 0 && state != 8) {
            this.settled = false;
        }

    }

    /**
     * Releases every player registered by setType. Setting the list to null lets the next setType
     * start a new one.
     */
    public static void releaseAll() {
        if (instances == null) {
            return;
        }

        for (int i = 0; i < instances.size(); i++) {
            final AnimationPlayer player = (AnimationPlayer) instances.elementAt(i);

            player.release();
        }

        instances = null;
    }
}
