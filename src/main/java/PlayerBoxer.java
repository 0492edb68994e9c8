/*
 * Drives the player's boxer from state: each update adopts pendingState once both glove layers
 * have finished, or at once after a hit, maps the state to a left and a right pose, reloads only a
 * layer whose pose changed, and advances both. A finished punch calls the opponent's takeHit with
 * the state number. This class only ever sets pendingState to 0; other values come from outside.
 * takeHit lowers health and forces the next update back to idle.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Two drawn layers, one for each glove: leftGloveAnimator plays the pose in leftPose and
 * rightGloveAnimator the pose in rightPose. Both index the pose tables by pose number 0 to 8.
 */
public final class PlayerBoxer extends GameTables
{
    /**
     * Supplies screenWidth for the right-side offsets and, through fightScene.opponent, the target
     * of landed punches.
     */
    PenaltyScreen game;

    public FrameAnimation rightGloveAnimator;
    public FrameAnimation leftGloveAnimator;
    /**
     * The left layer uses gloveSheet throughout; only the right layer switches to uppercutSheet,
     * for pose 6.
     */
    public SpriteSheet gloveSheet;
    public SpriteSheet uppercutSheet;

    /**
     * Frame numbers in the layer's current sheet; the uppercut list plays 2, 2, 1, 1, 0 of
     * uppercutSheet.
     */
    public int[] leftIdleFrames = {4};
    public int[] rightIdleFrames = {12};
    public int[] leftBlockFrames = {7};
    public int[] rightBlockFrames = {15};

    public int[] rightJabFrames = {8, 9, 10, 11};
    public int[] leftJabFrames = {0, 1, 2, 3};
    public int[] rightHookFrames = {12, 13, 14};
    public int[] leftHookFrames = {4, 5, 6};
    public int[] uppercutFrames = {2, 2, 1, 1, 0};
    public int[] leftIdleDelays = {90};
    public int[] rightIdleDelays = {90};
    public int[] leftBlockDelays = {0};
    public int[] rightBlockDelays = {0};
    public int[] rightJabDelays = {60, 60, 60, 30};
    public int[] leftJabDelays = {60, 60, 60, 30};
    public int[] rightHookDelays = {120, 90, 60};
    public int[] leftHookDelays = {120, 90, 60};
    public int[] uppercutDelays = {120, 90, 60, 30, 30};

    private int leftPose;
    private int rightPose;

    private int nextLeftPose;
    private int nextRightPose;

    /**
     * Indexed by pose: 0 left idle, 1 right idle, 2 left jab, 3 right jab, 4 left hook, 5 right
     * hook, 6 uppercut, 7 left block, 8 right block.
     */
    public int[][] poseFrames;
    public int[][] poseDelays;
    private int[][][] poseOffsets;

    /**
     * Per update's pose mapping: 0 idle, 1 left jab, 2 right jab, 3 left hook, 4 right hook, 5
     * uppercut, 6 block.
     */
    public int state;
    public int pendingState;

    public int health;

    /**
     * Set by an unblocked hit; the next update switches state and clears it. OpponentBoxer.render
     * reads it.
     */
    public boolean stunned;

    private boolean recovering;

    private int healthCap;

    public PlayerBoxer(PenaltyScreen game)
    {
        this.game = game;

        poseFrames = new int[9][];
        poseFrames[0] = leftIdleFrames;
        poseFrames[1] = rightIdleFrames;
        poseFrames[2] = leftJabFrames;
        poseFrames[3] = rightJabFrames;
        poseFrames[4] = leftHookFrames;
        poseFrames[5] = rightHookFrames;
        poseFrames[6] = uppercutFrames;
        poseFrames[7] = leftBlockFrames;
        poseFrames[8] = rightBlockFrames;

        poseDelays = new int[9][];
        poseDelays[0] = leftIdleDelays;
        poseDelays[1] = rightIdleDelays;
        poseDelays[2] = leftJabDelays;
        poseDelays[3] = rightJabDelays;
        poseDelays[4] = leftHookDelays;
        poseDelays[5] = rightHookDelays;
        poseDelays[6] = uppercutDelays;
        poseDelays[7] = leftBlockDelays;
        poseDelays[8] = rightBlockDelays;

        gloveSheet = new SpriteSheet();
        gloveSheet.loadGrid("/graphics/gloves_anims.png", 53, 53);

        uppercutSheet = new SpriteSheet();
        uppercutSheet.loadGrid("/graphics/gloves_anim_uppercut.png", 41, 55);

        rightGloveAnimator = new FrameAnimation();
        rightGloveAnimator.setSprites(gloveSheet);

        leftGloveAnimator = new FrameAnimation();
        leftGloveAnimator.setSprites(gloveSheet);

        // The x at which a glove frame ends at the right screen edge. With a screen 176 wide and
        // frame width 53 it is 123, putting the right idle glove at x 88.
        int rightEdge = game.screenWidth - gloveSheet.frameWidth;

        poseOffsets = new int[9][][];
        
        poseOffsets[0] = new int[][]
        {
            {20},
            {114}
        };
        
        poseOffsets[1] = new int[][]
        {
            {rightEdge - 35},
            {114}
        };

        poseOffsets[2] = new int[][]
        {
            {40, 50, 60, 70},
            {84, 84, 84, 84}
        };
        
        poseOffsets[3] = new int[][]
        {
            {rightEdge - 35 - 15, rightEdge - 37 - 16, rightEdge - 39, rightEdge - 41},
            {84, 84, 84, 84}
        };
        
        poseOffsets[4] = new int[][]
        {
            {25, 40, 50},
            {124, 129, 134}
        };
        
        poseOffsets[5] = new int[][]
        {
            {rightEdge - 30, rightEdge - 30, rightEdge - 30},
            {124, 129, 134}
        };

        poseOffsets[6] = new int[][]
        {
            {rightEdge - 30, rightEdge - 33, rightEdge - 35, rightEdge - 38, rightEdge - 46},
            {124, 114, 104, 94, 84}
        };

        poseOffsets[7] = new int[][]
        {
            {53},
            {64}
        };

        poseOffsets[8] = new int[][]
        {
            {rightEdge - 30},
            {64}
        };
    }

    /**
     * Puts both gloves in idle poses at full health; unlike reset it leaves pendingState and the
     * next poses as they are and does not advance.
     */
    public final void start()
    {
        leftPose = 0;
        rightPose = 1;

        leftGloveAnimator.setFrames(poseFrames[leftPose], poseDelays[leftPose]);
        rightGloveAnimator.setSprites(gloveSheet);
        rightGloveAnimator.setFrames(poseFrames[rightPose], poseDelays[rightPose]);

        state = 0;

        health = 1000;
    }

    /**
     * Same bands as the opponent's recover, on health: health 200 fixes healthCap at 350, then
     * each call adds one up to it.
     */
    public final void recover()
    {
        if(!recovering)
        {
            recovering = true;

            if(health < 250)
            {
                healthCap = 150 + health;
            }
            else if(health < 500)
            {
                healthCap = 200 + health;
            }
            else if(health < 750)
            {
                healthCap = 250 + health;
            }
            else
            {
                healthCap = 1000;
            }
        }

        health++;

        if(health > healthCap)
        {
            health = healthCap;
        }
    }

    public final void endRecovery()
    {
        recovering = false;
    }

    /**
     * The right layer's sheet is reset because it may still hold the uppercut sheet.
     */
    public final void reset()
    {
        state = 0;
        pendingState = 0;

        leftPose = 0;
        nextLeftPose = 0;

        rightPose = 1;
        nextRightPose = 1;

        leftGloveAnimator.setFrames(poseFrames[leftPose], poseDelays[leftPose]);

        rightGloveAnimator.setSprites(gloveSheet);
        rightGloveAnimator.setFrames(poseFrames[rightPose], poseDelays[rightPose]);

        leftGloveAnimator.advance();
        rightGloveAnimator.advance();
    }

    public final void update()
    {
        // Without a stun a pending state waits until both layers finish; after an unblocked hit
        // pendingState is 0, so the boxer drops straight back to idle.
        if(pendingState != state && isIdle() || stunned)
        {
            state = pendingState;
        }

        stunned = false;

        switch(state)
        {
            case 0:
            {
                nextLeftPose = 0;
                nextRightPose = 1;    
            }
            break;

            case 1:
            {
                nextLeftPose = 2;
                nextRightPose = 1;
            }
            break;

            case 2:
            {
                nextLeftPose = 0;
                nextRightPose = 3;
            }
            break;

            case 3:
            {
                nextLeftPose = 4;
                nextRightPose = 1;
            }
            break;

            case 4:
            {
                nextLeftPose = 0;
                nextRightPose = 5;
            }
            break;

            case 5:
            {
                nextLeftPose = 0;
                nextRightPose = 6;
            }
            break;

            case 6:
            {
                nextLeftPose = 7;
                nextRightPose = 8;
            }
            break;
        }

        // Frames are reloaded only on a pose change, so a held pose is not restarted.
        if(leftPose != nextLeftPose)
        {
            leftPose = nextLeftPose;
            leftGloveAnimator.setFrames(poseFrames[leftPose], poseDelays[leftPose]);
        }

        if(rightPose != nextRightPose)
        {
            rightPose = nextRightPose;

            // Any pose but 6 must switch back to gloveSheet, or its frame numbers would be read
            // from the uppercut sheet.
            if(rightPose == 6)
            {
                rightGloveAnimator.setSprites(uppercutSheet);
            }
            else
            {
                rightGloveAnimator.setSprites(gloveSheet);
            }

            rightGloveAnimator.setFrames(poseFrames[rightPose], poseDelays[rightPose]);
        }

        leftGloveAnimator.advance();
        rightGloveAnimator.advance();

        // A finished animation reports currentFrame equal to frameCount. States 1 and 3 land when
        // the left layer finishes, 2, 4 and 5 when the right layer does; the state number is the
        // hit index.
        if(((state == 1 || state == 3) && leftGloveAnimator.currentFrame == leftGloveAnimator.frameCount) || ((state == 2 || state == 4 || state == 5) && rightGloveAnimator.currentFrame == rightGloveAnimator.frameCount))
        {
            // The hit index is the state, 1 to 5; pendingState 0 returns the boxer to idle at the
            // next switch.
            game.fightScene.opponent.takeHit(state);
            pendingState = 0;
        }
    }

    public final boolean isIdle()
    {
        boolean idle;

        if(rightGloveAnimator.currentFrame == rightGloveAnimator.frameCount && leftGloveAnimator.currentFrame == leftGloveAnimator.frameCount)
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
     * In state 6 damage is looked up in BLOCKED_DAMAGE; otherwise in HIT_DAMAGE, and the hit also
     * drops the queued move and stuns, so the next update switches to state 0. Health stops at 0.
     */
    public final void takeHit(int index)
    {
        if(state == 6)
        {
            health -= BLOCKED_DAMAGE[index];
        }
        else
        {
            health -= HIT_DAMAGE[index];
            pendingState = 0;
            stunned = true;
        }

        if(health < 0)
        {
            health = 0;
        }
    }

    /**
     * A finished layer shows its last frame. The layer at the higher frame index is drawn second,
     * on top, the left winning a tie: a right jab at frame 2 beside left idle frame 0 covers the
     * left glove.
     */
    public final void render(Graphics graphics)
    {
        int leftFrame;
        int rightFrame;
        boolean leftInFront;

        leftFrame = leftGloveAnimator.currentFrame;
        rightFrame = rightGloveAnimator.currentFrame;

        if (leftFrame == leftGloveAnimator.frameCount)
        {
            leftFrame--;
        }

        if (rightFrame == rightGloveAnimator.frameCount)
        {
            rightFrame--;
        }

        leftInFront = leftFrame >= rightFrame;

        if (!leftInFront)
        {
            leftGloveAnimator.draw(graphics, poseOffsets[leftPose][0][leftFrame], poseOffsets[leftPose][1][leftFrame] + 16);
            rightGloveAnimator.draw(graphics, poseOffsets[rightPose][0][rightFrame], poseOffsets[rightPose][1][rightFrame] + 16);
        }
        else
        {
            rightGloveAnimator.draw(graphics, poseOffsets[rightPose][0][rightFrame], poseOffsets[rightPose][1][rightFrame] + 16);
            leftGloveAnimator.draw(graphics, poseOffsets[leftPose][0][leftFrame], poseOffsets[leftPose][1][leftFrame] + 16);
        }
    }

    /**
     * Eight ints then two booleans; load reads them in this order, so both must change together.
     */
    public final void save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(leftPose);
        stream.writeInt(rightPose);

        stream.writeInt(nextLeftPose);
        stream.writeInt(nextRightPose);

        stream.writeInt(state);
        stream.writeInt(pendingState);

        stream.writeInt(health);
        stream.writeInt(healthCap);

        stream.writeBoolean(stunned);
        stream.writeBoolean(recovering);
    }

    public final void load(DataInputStream stream) throws IOException
    {
        leftPose = stream.readInt();
        rightPose = stream.readInt();

        nextLeftPose = stream.readInt();
        nextRightPose = stream.readInt();

        state = stream.readInt();
        pendingState = stream.readInt();

        health = stream.readInt();
        healthCap = stream.readInt();

        stunned = stream.readBoolean();
        recovering = stream.readBoolean();

        // The right layer takes the uppercut sheet for pose 6, matching update.
        leftGloveAnimator.setFrames(poseFrames[leftPose], poseDelays[leftPose]);
        rightGloveAnimator.setSprites(rightPose == 6 ? uppercutSheet : gloveSheet);
        rightGloveAnimator.setFrames(poseFrames[rightPose], poseDelays[rightPose]);
    }
}
