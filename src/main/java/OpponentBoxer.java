/*
 * Runs a computer-controlled boxer whose eight states (0 idle, 1 to 5 attacks, 6 block, 7 hurt)
 * update maps onto eight animations played by one FrameAnimation. setVariant or load must run
 * loadSheets before update or render touch the sheets and active tables. Each update may adopt the
 * queued nextState, swaps sheet and frames when the animation changes, advances one step, lands a
 * finished attack on the player through the shared PenaltyScreen, then rerolls nextState.
 * PlayerBoxer's update calls takeHit, which lowers stamina.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class OpponentBoxer extends GameTables
{
    /**
     * update reaches the player through game.fightScene.player, render reads its stunned flag, and
     * takeHit and chooseNextAction read game.difficulty.
     */
    private PenaltyScreen game;

    /**
     * Every roll uses Math.abs(nextInt() % n), which gives 0 to n - 1 because the remainder lies
     * between -(n - 1) and n - 1.
     */
    private Random random = new Random();

    public FrameAnimation bodyAnimator;

    public SpriteSheet sheetIdle;
    public SpriteSheet sheetLeftJab;
    public SpriteSheet sheetRightJab;
    public SpriteSheet sheetUppercut;
    public SpriteSheet sheetLeftHook;
    public SpriteSheet sheetRightHook;

    /**
     * Frame lists name rect indexes within the animation's row; render indexes offsets by position
     * in the list instead, so each offsets row needs one entry per frame played.
     */
    public int[] idleFrames = {0};
    public int[] hurtFrames = {1};
    public int[] blockFrames = {2};
    public int[] leftJabFrames = {0, 1, 2};
    public int[] rightJabFrames = {0, 1, 2};
    public int[] uppercutFrames = {0, 1, 2};
    public int[] leftHookFrames = {0, 1, 2};
    public int[] rightHookFrames = {0, 1, 2};

    /**
     * takeHit rewrites hurtDelays[0]; frameDelays[1] holds this same array, so the new value
     * belongs to animation 1, the one state 7 plays.
     */
    public int[] idleDelays = {1000};
    public int[] hurtDelays = {100};
    public int[] blockDelays = {1000};
    /**
     * One delay per entry in the matching frame list; an attack lands only once its animation
     * reports finished.
     */
    public int[] leftJabDelays = {90, 60, 30};
    public int[] rightJabDelays = {90, 60, 30};
    public int[] uppercutDelays = {120, 120, 90};
    public int[] leftHookDelays = {90, 90, 60};
    public int[] rightHookDelays = {90, 90, 60};

    /**
     * One row per variant and four numbers per frame. Hurt and block have one drawn frame each;
     * their non-zero entry sits at the index named in hurtFrames and blockFrames.
     */
    public int[][][] idleRects = 
    {
        {{0, 0, 97, 105}},
        {{0, 0, 96, 105}},
        {{0, 0, 99, 105}},
        {{0, 0, 99, 105}}
    };

    public int[][][] hurtRects = 
    {
        {{0, 0, 0, 0}, {98, 0, 87, 105}},
        {{0, 0, 0, 0}, {100, 0, 81, 105}},
        {{0, 0, 0, 0}, {98, 0, 88, 105}},
        {{0, 0, 0, 0}, {100, 0, 104, 105}}
    };

    public int[][][] blockRects = 
    {
        {{0, 0, 0, 0}, {0, 0, 0, 0}, {186, 0, 63, 105}},
        {{0, 0, 0, 0}, {0, 0, 0, 0}, {190, 0, 58, 105}},
        {{0, 0, 0, 0}, {0, 0, 0, 0}, {186, 0, 64, 105}},
        {{0, 0, 0, 0}, {0, 0, 0, 0}, {205, 0, 66, 105}}
    };

    public int[][][] leftJabRects = 
    {
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {163, 0, 62, 104}},
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {165, 0, 60, 104}},
        {{0, 0, 75, 106}, {75, 0, 75, 106}, {151, 0, 60, 106}},
        {{0, 0, 91, 104}, {92, 0, 77, 104}, {170, 0, 68, 104}}
    };

    public int[][][] rightJabRects = 
    {
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {163, 0, 62, 104}},
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {165, 0, 60, 104}},
        {{0, 0, 78, 106}, {77, 0, 74, 106}, {152, 0, 59, 106}},
        {{0, 0, 90, 104}, {92, 0, 77, 104}, {170, 0, 68, 104}}
    };

    public int[][][] uppercutRects = 
    {
        {{0, 0, 75, 106}, {75, 0, 73, 106}, {76, 0, 74, 106}},
        {{0, 0, 113, 106}, {117, 0, 99, 106}, {218, 0, 65, 106}},
        {{0, 0, 78, 106}, {79, 0, 75, 106}, {154, 0, 57, 106}},
        {{0, 0, 75, 106}, {76, 0, 75, 106}, {152, 0, 63, 106}}
    };

    public int[][][] leftHookRects = 
    {
        {{0, 0, 68, 104}, {69, 0, 86, 104}, {156, 0, 65, 104}},
        {{0, 0, 75, 104}, {76, 0, 74, 104}, {151, 0, 60, 104}},
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {163, 0, 62, 104}},
        {{0, 0, 108, 107}, {109, 0, 112, 107}, {222, 0, 69, 107}}
    };

    public int[][][] rightHookRects = 
    {
        {{0, 0, 68, 104}, {69, 0, 86, 104}, {156, 0, 65, 104}},
        {{0, 0, 75, 104}, {76, 0, 74, 104}, {151, 0, 60, 104}},
        {{0, 0, 88, 104}, {90, 0, 72, 104}, {163, 0, 62, 104}},
        {{0, 0, 108, 107}, {109, 0, 112, 107}, {222, 0, 69, 107}}
    };

    /**
     * Row 0 holds x and row 1 holds y for each frame position; all four variants share the same
     * numbers in every offsets table.
     */
    public int[][][] idleOffsets =
    {
        {
            {40},
            {68}
        },

        {
            {40},
            {68}
        },

        {
            {40},
            {68}
        },

        {
            {40},
            {68}
        }
    };

    public int[][][] hurtOffsets =
    {
        {
            {38},
            {68}
        },

        {
            {38},
            {68}
        },

        {
            {38},
            {68}
        },

        {
            {38},
            {68}
        }
    };

    public int[][][] blockOffsets =
    {
        {
            {48},
            {68}
        },

        {
            {48},
            {68}
        },

        {
            {48},
            {68}
        },

        {
            {48},
            {68}
        }
    };

    public int[][][] leftJabOffsets =
    {
        {
            {46, 43, 42},
            {68, 68, 68}
        },

        {
            {46, 43, 42},
            {68, 68, 68}
        },

        {
            {46, 43, 42},
            {68, 68, 68}
        },

        {
            {46, 43, 42},
            {68, 68, 68}
        }
    };

    public int[][][] rightJabOffsets =
    {
        {
            {36, 53, 66},
            {68, 68, 68}
        },

        {
            {36, 53, 66},
            {68, 68, 68}
        },

        {
            {36, 53, 66},
            {68, 68, 68}
        },

        {
            {36, 53, 66},
            {68, 68, 68}
        }
    };

    public int[][][] uppercutOffsets =
    {
        {
            {39, 46, 58},
            {67, 67, 67}
        },

        {
            {39, 46, 58},
            {67, 67, 67}
        },

        {
            {39, 46, 58},
            {67, 67, 67}
        },

        {
            {39, 46, 58},
            {67, 67, 67}
        }
    };

    public int[][][] leftHookOffsets =
    {
        {
            {45, 40, 49},
            {66, 66, 66}
        },

        {
            {45, 40, 49},
            {66, 66, 66}
        },

        {
            {45, 40, 49},
            {66, 66, 66}
        },

        {
            {45, 40, 49},
            {66, 66, 66}
        }
    };

    public int[][][] rightHookOffsets =
    {
        {
            {22, 24, 55},
            {66, 66, 66}
        },

        {
            {22, 24, 55},
            {66, 66, 66}
        },

        {
            {22, 24, 55},
            {66, 66, 66}
        },

        {
            {22, 24, 55},
            {66, 66, 66}
        }
    };

    private int animIndex;
    private int nextAnimIndex;

    /**
     * Indexed by animation number: 0 idle, 1 hurt, 2 block, 3 left jab, 4 right jab, 5 uppercut, 6
     * left hook, 7 right hook.
     */
    public int[][] frameSets;
    public int[][] frameDelays;

    /**
     * Entries stay null until loadSheets fills them with the current variant's rows.
     */
    public int[][][] activeRects;
    private int[][][] activeOffsets;

    /**
     * Per update's mapping: 0 idle, 1 left jab, 2 right jab, 3 left hook, 4 right hook, 5
     * uppercut, 6 block, 7 hurt.
     */
    public int state;
    public int nextState;

    /**
     * setVariant starts it at 1000 and takeHit floors it at 0; recover never lifts it past
     * healthCap, which is at most 1000. It also sets the block chance after a hit.
     */
    public int stamina;

    /**
     * Selects the row of every rect and offset table and part of each sheet path, so loadSheets
     * needs it in 0 to 3.
     */
    public int variant = 0;

    /**
     * Set by the first recover call and cleared by endRecovery; while set, healthCap keeps the
     * value chosen on that first call.
     */
    private boolean recovering;

    private int healthCap;

    public OpponentBoxer(PenaltyScreen game)
    {
        this.game = game;

        frameSets = new int[8][];
        frameSets[0] = idleFrames;
        frameSets[1] = hurtFrames;
        frameSets[2] = blockFrames;
        frameSets[3] = leftJabFrames;
        frameSets[4] = rightJabFrames;
        frameSets[5] = uppercutFrames;
        frameSets[6] = leftHookFrames;
        frameSets[7] = rightHookFrames;

        frameDelays = new int[8][];
        frameDelays[0] = idleDelays;
        frameDelays[1] = hurtDelays;
        frameDelays[2] = blockDelays;
        frameDelays[3] = leftJabDelays;
        frameDelays[4] = rightJabDelays;
        frameDelays[5] = uppercutDelays;
        frameDelays[6] = leftHookDelays;
        frameDelays[7] = rightHookDelays;

        activeRects = new int[8][][];

        bodyAnimator = new FrameAnimation();

        activeOffsets = new int[8][][];
    }

    /**
     * Picks the variant's rect and offset rows and builds six sheets, each from its own image but
     * given the same full activeRects table. File suffix 1 is idle, 2 left hook, 3 right hook, 4
     * left jab, 5 right jab, 6 uppercut. Leaves the animator on the idle sheet.
     */
    public final void loadSheets()
    {
        activeRects[0] = idleRects[variant];
        activeRects[1] = hurtRects[variant];
        activeRects[2] = blockRects[variant];
        activeRects[3] = leftJabRects[variant];
        activeRects[4] = rightJabRects[variant];
        activeRects[5] = uppercutRects[variant];
        activeRects[6] = leftHookRects[variant];
        activeRects[7] = rightHookRects[variant];

        sheetIdle = new SpriteSheet();
        sheetIdle.loadRects("/graphics/boxer_sheet_" + variant + "_1.png", activeRects);

        sheetLeftJab = new SpriteSheet();
        sheetLeftJab.loadRects("/graphics/boxer_sheet_" + variant + "_4.png", activeRects);
        
        sheetRightJab = new SpriteSheet();
        sheetRightJab.loadRects("/graphics/boxer_sheet_" + variant + "_5.png", activeRects);

        sheetUppercut = new SpriteSheet();
        sheetUppercut.loadRects("/graphics/boxer_sheet_" + variant + "_6.png", activeRects);

        sheetLeftHook = new SpriteSheet();
        sheetLeftHook.loadRects("/graphics/boxer_sheet_" + variant + "_2.png", activeRects);

        sheetRightHook = new SpriteSheet();
        sheetRightHook.loadRects("/graphics/boxer_sheet_" + variant + "_3.png", activeRects);

        bodyAnimator.setSprites(sheetIdle);

        activeOffsets[0] = idleOffsets[variant];
        activeOffsets[1] = hurtOffsets[variant];
        activeOffsets[2] = blockOffsets[variant];
        activeOffsets[3] = leftJabOffsets[variant];
        activeOffsets[4] = rightJabOffsets[variant];
        activeOffsets[5] = uppercutOffsets[variant];
        activeOffsets[6] = leftHookOffsets[variant];
        activeOffsets[7] = rightHookOffsets[variant];
    }

    /**
     * Starts a fresh bout: full stamina, the variant's sheets, then reset to idle. variant is
     * stored before loadSheets because loadSheets reads it.
     */
    public final void setVariant(int newVariant)
    {
        stamina = 1000;

        animIndex = 0;

        variant = newVariant;

        loadSheets();

        bodyAnimator.setFramesWithSheet(animIndex, frameSets[animIndex], frameDelays[animIndex]);

        reset();
    }

    /**
     * Regains one stamina point per call up to healthCap, fixed on the first call after
     * endRecovery: below 250 adds 150, below 500 adds 200, below 750 adds 250, otherwise 1000.
     * Stamina 300 gives cap 500; stamina 740 gives 990.
     */
    public final void recover()
    {
        if(!recovering)
        {
            recovering = true;

            if(stamina < 250)
            {
                healthCap = 150 + stamina;
            }
            else
            if(stamina < 500)
            {
                healthCap = 200 + stamina;
            }
            else
            if(stamina < 750)
            {
                healthCap = 250 + stamina;
            }
            else
            {
                healthCap = 1000;
            }
        }

        stamina++;

        if(stamina > healthCap)
        {
            stamina = healthCap;
        }
    }

    public final void endRecovery()
    {
        recovering = false;
    }

    /**
     * Returns to idle with nothing queued and advances once; needs sheetIdle already built by
     * loadSheets.
     */
    public final void reset()
    {
        state = 0;
        nextState = 0;

        animIndex = 0;
        nextAnimIndex = 0;

        bodyAnimator.setSprites(sheetIdle);
        bodyAnimator.setFramesWithSheet(animIndex, frameSets[animIndex], frameDelays[animIndex]);

        bodyAnimator.advance();
    }

    public final void update()
    {
        // A new state is taken only when the current animation has finished or a hit is queued, so
        // each animation plays to its end unless takeHit queued state 7.
        if(isIdle())
        {
            state = nextState;
        }

        switch(state)
        {
            case 0:
            {
                nextAnimIndex = 0;
            }
            break;

            case 1:
            {
                nextAnimIndex = 3;
            }
            break;

            case 2:
            {
                nextAnimIndex = 4;
            }
            break;

            case 3:
            {
                nextAnimIndex = 6;
            }
            break;

            case 4:
            {
                nextAnimIndex = 7;
            }
            break;

            case 5:
            {
                nextAnimIndex = 5;
            }
            break;

            case 6:
            {
                nextAnimIndex = 2;
            }
            break;

            case 7:
            {
                nextAnimIndex = 1;
            }
            break;
        }

        // An attack taken again after it has landed replays its animation.
        if(animIndex != nextAnimIndex || state >= 1 && state <= 5 && bodyAnimator.currentFrame == bodyAnimator.frameCount)
        {
            animIndex = nextAnimIndex;

            // Hurt (1) and block (2) reuse the idle sheet; the sheet is set before the frames are
            // loaded.
            switch(animIndex)
            {
                case 0:
                case 1:
                case 2:
                {
                    bodyAnimator.setSprites(sheetIdle);
                }
                break;

                case 3:
                {
                    bodyAnimator.setSprites(sheetLeftJab);
                }
                break;

                case 4:
                {
                    bodyAnimator.setSprites(sheetRightJab);
                }
                break;

                case 5:
                {
                    bodyAnimator.setSprites(sheetUppercut);
                }
                break;

                case 6:
                {
                    bodyAnimator.setSprites(sheetLeftHook);
                }
                break;

                case 7:
                {
                    bodyAnimator.setSprites(sheetRightHook);
                }
                break;
            }

            bodyAnimator.setFramesWithSheet(animIndex, frameSets[animIndex], frameDelays[animIndex]);
        }

        bodyAnimator.advance();

        // A finished attack in states 1 to 5 lands now, passing the state as the hit index; states
        // 0, 6 and 7 deal no damage.
        if((state == 1 || state == 3 || state == 2 || state == 4 || state == 5) && bodyAnimator.currentFrame == bodyAnimator.frameCount)
        {
            game.fightScene.player.takeHit(state);
            nextState = 0;
        }

        // Runs every update, so nextState is rerolled each frame. A 7 queued by takeHit between
        // two updates is taken at the start of the next one, before this call replaces it.
        chooseNextAction();
    }

    /**
     * True when a hit is queued (nextState 7) or the animation has finished, reported as
     * currentFrame equal to frameCount.
     */
    public final boolean isIdle()
    {
        boolean idle;

        if(nextState == 7 || bodyAnimator.currentFrame == bodyAnimator.frameCount)
        {
            idle = true;
        }
        else
        {
            idle = false;
        }

        return idle;
    }

    /**
     * In state 6 damage comes from BLOCKED_DAMAGE; otherwise from HIT_DAMAGE, and the hit queues
     * state 7 and rerolls hurtDelays[0].
     */
    public final void takeHit(int index)
    {
        if(state == 6)
        {
            stamina -= BLOCKED_DAMAGE[index];
        }
        else
        {
            stamina -= HIT_DAMAGE[index];

            // Difficulty 0 picks a hurt delay of 0 to 500 in steps of 100, difficulty 1 or 2 picks
            // 0 to 200; a remainder of -4 at difficulty 0 gives 400. Other difficulties keep the
            // previous delay.
            switch(game.difficulty)
            {
                case 0:
                {
                    hurtDelays[0] = Math.abs(random.nextInt() % 6) * 100;
                }
                break;

                case 1:
                {
                    hurtDelays[0] = Math.abs(random.nextInt() % 3) * 100;
                }
                break;

                case 2:
                {
                    hurtDelays[0] = Math.abs(random.nextInt() % 3) * 100;
                }
                break;
            }

            nextState = 7;
        }

        // At 0 the block chance after a hit, stamina / 2 percent, is gone.
        if(stamina < 0)
        {
            stamina = 0;
        }
    }

    /**
     * After a hit the boxer blocks when a 0 to 99 roll is under stamina / 2, so stamina of 200 or
     * more always blocks and stamina 100 blocks about half the time. Otherwise, and after a block,
     * three in four rolls pick a jab (1 or 2) and the rest a hook or uppercut (3 to 5).
     */
    private void chooseNextAction()
    {
        int roll;

        if(state == 7) //hit
        {
            if(Math.abs(random.nextInt() % 100) < stamina / 2)
            {
                nextState = 6;
            }
            else
            if(Math.abs(random.nextInt() % 100) < 75)
            {
                nextState = 1 + Math.abs(random.nextInt() % (2));
            }
            else
            {
                nextState = 3 + Math.abs(random.nextInt() % (3));
            }
        }
        else
        if(state == 6) //block
        {
            if(Math.abs(random.nextInt() % 100) < 75)
            {
                nextState = 1 + Math.abs(random.nextInt() % (2));
            }
            else
            {
                nextState = 3 + Math.abs(random.nextInt() % (3));
            }
        }
        else
        if(state == 1 || state == 2 || state == 3 || state == 4 || state == 5)
        {
            // After an attack the boxer rests with threshold percent chance: 75 at difficulty 0,
            // 25 at 1, 5 at 2, and never at other difficulties since threshold stays 0.
            roll = Math.abs(random.nextInt() % 100);
            int threshold = 0;

            switch(game.difficulty)
            {
                case 0:
                {
                    threshold = 75;
                }
                break;

                case 1:
                {
                    threshold = 25;
                }
                break;

                case 2:
                {
                    threshold = 5;
                }
                break;
            }

            if(roll < threshold)
            {
                nextState = 0;
            }
            else
            {
                // Gives 1 to 6, so the follow-up may be a block.
                nextState = 1 + Math.abs(random.nextInt() % 6);
            }
        }
        else
        {
            // Gives 0 to 6; in this class state 7 is queued only by takeHit.
            nextState = Math.abs(random.nextInt() % 7);
        }
    }

    /**
     * A finished animation reports currentFrame one past its last frame, so it is stepped back; a
     * three-frame jab at currentFrame 3 draws frame 2 at that frame's offset, 16 lower.
     */
    public final void render(Graphics graphics)
    {
        int frame;

        frame = bodyAnimator.currentFrame;

        if (frame == bodyAnimator.frameCount)
        {
            frame--;
        }

        int offsetY = 0;

        // Shifts the body 10 further down while the player is stunned, unless the fight scene's
        // title is visible.
        if (game.fightScene.player.stunned && !game.fightScene.titleVisible)
        {
            offsetY = 10;
        }

        bodyAnimator.draw(
            graphics,
            activeOffsets[animIndex][0][frame],
            activeOffsets[animIndex][1][frame] + offsetY + 16);
    }

    /**
     * Writes seven ints and one boolean; load reads them in this order, so both must change
     * together.
     */
    public final void save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(animIndex);
        stream.writeInt(nextAnimIndex);

        stream.writeInt(state);
        stream.writeInt(nextState);

        stream.writeInt(stamina);
        stream.writeInt(healthCap);

        stream.writeBoolean(recovering);

        stream.writeInt(variant);
    }

    public final void load(DataInputStream stream) throws IOException
    {
        animIndex = stream.readInt();
        nextAnimIndex = stream.readInt();

        state = stream.readInt();
        nextState = stream.readInt();

        stamina = stream.readInt();
        healthCap = stream.readInt();

        recovering = stream.readBoolean();

        variant = stream.readInt();

        // Sheets and active tables depend on variant, so they are rebuilt after it is read, and the
        // animator takes the sheet of the loaded animation.
        loadSheets();
        // Indexes 3 to 7 map to left jab, right jab, uppercut, left hook and right hook, the
        // pairing update uses.
        bodyAnimator.setSprites(animIndex < 3 ? sheetIdle : new SpriteSheet[] {sheetLeftJab, sheetRightJab, sheetUppercut, sheetLeftHook, sheetRightHook}[animIndex - 3]);

        bodyAnimator.setFramesWithSheet(animIndex, frameSets[animIndex], frameDelays[animIndex]);
    }
}
