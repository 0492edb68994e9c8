/*
 * Plays a list of sprite frame ids, each held for its own duration in milliseconds, and stops on
 * the last one. advance() moves to the next frame once the current duration has passed and stops
 * counting at frameCount. draw() maps that end value back to the last index, so a finished
 * animation keeps showing its final frame.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameAnimation {
    SpriteSheet sprites;
    int[] frameIds;
    int frameCount;
    int sheetIndex;
    int currentFrame;
    int[] frameDurations;
    long frameStart;

    public final void setSprites(SpriteSheet set) {
        sprites = set;
        currentFrame = 0;
    }

    /**
     * Unlike setFramesWithSheet, this keeps the current sheetIndex. durations needs at least as
     * many entries as frames.
     */
    public final void setFrames(int[] frames, int[] durations) {
        frameIds = frames;
        frameDurations = durations;
        currentFrame = 0;
        frameCount = frameIds.length;
        frameStart = System.currentTimeMillis();
    }

    public final void setFramesWithSheet(int sheet, int[] ids, int[] delays) {
        sheetIndex = sheet;
        frameIds = ids;
        frameDurations = delays;
        currentFrame = 0;
        frameCount = frameIds.length;
        frameStart = System.currentTimeMillis();
    }

    public final void draw(Graphics g, int x, int y) {
        int index = 0;
        if (currentFrame == frameCount) {
            index = currentFrame - 1;
        } else {
            index = currentFrame;
        } 
        sprites.draw(g, sheetIndex, frameIds[index], x, y);
    }

    public final void advance() {
        if (currentFrame != frameCount) {
            if (System.currentTimeMillis() - frameStart >= frameDurations[currentFrame]) {
                frameStart = System.currentTimeMillis();
                currentFrame++;
            } 
        } 
    }
}
