import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Two drawn layers: gloveAnimator plays the pose in bodyPose and bodyAnimator the pose in armPose.
 * Both index the pose tables by pose number 0 to 8.
 */
public final class PlayerBoxer extends GameTables
{
    PenaltyScreen game;

    public FrameAnimation bodyAnimator;
    public FrameAnimation gloveAnimator;
    public SpriteSheet gloveSheet;
    public SpriteSheet uppercutSheet;

    public int[] idleFrames = {4};
    public int[] guardFrames = {12};
    public int[] hurtFrames = {7};
    public int[] koFrames = {15};

    public int[] hookLeftFrames = {8, 9, 10, 11};
    public int[] jabFrames = {0, 1, 2, 3};
    public int[] crossFrames = {12, 13, 14};
    public int[] hookRightFrames = {4, 5, 6};
    public int[] dodgeFrames = {2, 2, 1, 1, 0};
    public int[] idleDelays = {90};
    public int[] guardDelays = {90};
    public int[] hurtDelays = {0};
    public int[] koDelays = {0};
    public int[] hookLeftDelays = {60, 60, 60, 30};
    public int[] jabDelays = {60, 60, 60, 30};
    public int[] crossDelays = {120, 90, 60};
    public int[] hookRightDelays = {120, 90, 60};
    public int[] dodgeDelays = {120, 90, 60, 30, 30};

    private int bodyPose;
    private int armPose;

    private int nextBodyPose;
    private int nextArmPose;

    public int[][] poseFrames;
    public int[][] poseDelays;
    private int[][][] poseOffsets;

    public int state;
    public int pendingState;

    public int health;

    public boolean stunned;

    private boolean recovering;

    private int healthCap;

    public PlayerBoxer(PenaltyScreen game)
    {
        this.game = game;

        // Slot numbers here are the pose numbers; each slot must match the same slot in poseDelays
        // and poseOffsets.
        poseFrames = new int[9][];
        poseFrames[0] = idleFrames;
        poseFrames[1] = guardFrames;
        poseFrames[2] = jabFrames;
        poseFrames[3] = hookLeftFrames;
        poseFrames[4] = hookRightFrames;
        poseFrames[5] = crossFrames;
        poseFrames[6] = dodgeFrames;
        poseFrames[7] = hurtFrames;
        poseFrames[8] = koFrames;

        poseDelays = new int[9][];
        poseDelays[0] = idleDelays;
        poseDelays[1] = guardDelays;
        poseDelays[2] = jabDelays;
        poseDelays[3] = hookLeftDelays;
        poseDelays[4] = hookRightDelays;
        poseDelays[5] = crossDelays;
        poseDelays[6] = dodgeDelays;
        poseDelays[7] = hurtDelays;
        poseDelays[8] = koDelays;

        gloveSheet = new SpriteSheet();
        gloveSheet.loadGrid("/graphics/gloves_anims.png", 53, 53);

        uppercutSheet = new SpriteSheet();
        uppercutSheet.loadGrid("/graphics/gloves_anim_uppercut.png", 41, 55);

        bodyAnimator = new FrameAnimation();
        bodyAnimator.setSprites(gloveSheet);

        gloveAnimator = new FrameAnimation();
        gloveAnimator.setSprites(gloveSheet);

        // Right-side poses are placed from this edge so they follow the screen width; with a
        // 53-pixel frame on a 176-pixel screen it is 123.
        int rightEdge = game.screenWidth - gloveSheet.frameWidth;

        // Row 0 holds x and row 1 y, one column per frame; render indexes them by frame number, so
        // each row needs an entry for every frame of its pose.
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

    public final void start()
    {
        bodyPose = 0;
        armPose = 1;

        gloveAnimator.setFrames(poseFrames[bodyPose], poseDelays[bodyPose]);
        bodyAnimator.setSprites(gloveSheet);
        bodyAnimator.setFrames(poseFrames[armPose], poseDelays[armPose]);

        // Health runs from 0 to 1000; recover never raises it above 1000.
        state = 0;

        health = 1000;
    }

    /**
     * Call once per tick while recovering. The first call fixes a cap from current health, later
     * calls add 1 up to it. Health 300 caps at 500, 800 at 1000.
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

    /**
     * Lets the next recover call pick a new cap.
     */
    public final void endRecovery()
    {
        recovering = false;
    }

    public final void reset()
    {
        state = 0;
        pendingState = 0;

        bodyPose = 0;
        nextBodyPose = 0;

        armPose = 1;
        nextArmPose = 1;

        gloveAnimator.setFrames(poseFrames[bodyPose], poseDelays[bodyPose]);

        bodyAnimator.setSprites(gloveSheet);
        bodyAnimator.setFrames(poseFrames[armPose], poseDelays[armPose]);

        gloveAnimator.advance();
        bodyAnimator.advance();
    }

    /**
     * One tick: take the queued state, map it to the two poses, restart an animator only when its
     * pose changes, step both, then deliver the punch once its animation ends.
     */
    public final void update()
    {
        // && binds tighter than ||, so a stun applies the queued state at once; otherwise it waits
        // until both animations have finished.
        if(pendingState != state && isIdle() || stunned)
        {
            state = pendingState;
        }

        stunned = false;

        switch(state)
        {
            case 0:
            {
                nextBodyPose = 0;
                nextArmPose = 1;    
            }
            break;

            case 1:
            {
                nextBodyPose = 2;
                nextArmPose = 1;
            }
            break;

            case 2:
            {
                nextBodyPose = 0;
                nextArmPose = 3;
            }
            break;

            case 3:
            {
                nextBodyPose = 4;
                nextArmPose = 1;
            }
            break;

            case 4:
            {
                nextBodyPose = 0;
                nextArmPose = 5;
            }
            break;

            case 5:
            {
                nextBodyPose = 0;
                nextArmPose = 6;
            }
            break;

            case 6:
            {
                nextBodyPose = 7;
                nextArmPose = 8;
            }
            break;
        }

        if(bodyPose != nextBodyPose)
        {
            bodyPose = nextBodyPose;
            gloveAnimator.setFrames(poseFrames[bodyPose], poseDelays[bodyPose]);
        }

        if(armPose != nextArmPose)
        {
            armPose = nextArmPose;

            // Pose 6 frames come from the uppercut sheet, so the sheet is swapped along with the
            // frames.
            if(armPose == 6)
            {
                bodyAnimator.setSprites(uppercutSheet);
            }
            else
            {
                bodyAnimator.setSprites(gloveSheet);
            }

            bodyAnimator.setFrames(poseFrames[armPose], poseDelays[armPose]);
        }

        gloveAnimator.advance();
        bodyAnimator.advance();

        // A finished animation reports currentFrame equal to frameCount. States 1 and 3 land when
        // the glove layer finishes, 2, 4 and 5 when the body layer does; the state number is the
        // hit index.
        if(((state == 1 || state == 3) && gloveAnimator.currentFrame == gloveAnimator.frameCount) || ((state == 2 || state == 4 || state == 5) && bodyAnimator.currentFrame == bodyAnimator.frameCount))
        {
            game.fightScene.opponent.takeHit(state);
            pendingState = 0;
        }
    }

    public final boolean isIdle()
    {
        boolean idle;

        if(bodyAnimator.currentFrame == bodyAnimator.frameCount && gloveAnimator.currentFrame == gloveAnimator.frameCount)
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
     * A finished animator sits one past its last frame, so the index is pulled back to hold that
     * frame. The layer with the higher frame index is drawn second, on top.
     */
    public final void render(Graphics graphics)
    {
        int gloveFrame;
        int bodyFrame;
        boolean gloveInFront;

        gloveFrame = gloveAnimator.currentFrame;
        bodyFrame = bodyAnimator.currentFrame;

        if (gloveFrame == gloveAnimator.frameCount)
        {
            gloveFrame--;
        }

        if (bodyFrame == bodyAnimator.frameCount)
        {
            bodyFrame--;
        }

        gloveInFront = gloveFrame >= bodyFrame;

        if (!gloveInFront)
        {
            gloveAnimator.draw(graphics, poseOffsets[bodyPose][0][gloveFrame], poseOffsets[bodyPose][1][gloveFrame] + 16);
            bodyAnimator.draw(graphics, poseOffsets[armPose][0][bodyFrame], poseOffsets[armPose][1][bodyFrame] + 16);
        }
        else
        {
            bodyAnimator.draw(graphics, poseOffsets[armPose][0][bodyFrame], poseOffsets[armPose][1][bodyFrame] + 16);
            gloveAnimator.draw(graphics, poseOffsets[bodyPose][0][gloveFrame], poseOffsets[bodyPose][1][gloveFrame] + 16);
        }
    }

    /**
     * Load reads these fields in this exact order; change both together.
     */
    public final void save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(bodyPose);
        stream.writeInt(armPose);

        stream.writeInt(nextBodyPose);
        stream.writeInt(nextArmPose);

        stream.writeInt(state);
        stream.writeInt(pendingState);

        stream.writeInt(health);
        stream.writeInt(healthCap);

        stream.writeBoolean(stunned);
        stream.writeBoolean(recovering);
    }

    public final void load(DataInputStream stream) throws IOException
    {
        bodyPose = stream.readInt();
        armPose = stream.readInt();

        nextBodyPose = stream.readInt();
        nextArmPose = stream.readInt();

        state = stream.readInt();
        pendingState = stream.readInt();

        health = stream.readInt();
        healthCap = stream.readInt();

        stunned = stream.readBoolean();
        recovering = stream.readBoolean();

        // Animator state is not stored; it is rebuilt from the loaded poses.
        gloveAnimator.setFrames(poseFrames[bodyPose], poseDelays[bodyPose]);
        bodyAnimator.setSprites(armPose == 6 ? uppercutSheet : gloveSheet);
        bodyAnimator.setFrames(poseFrames[armPose], poseDelays[armPose]);
    }
}
