/*
 * Draws single frames out of one sprite image, taken either from a uniform grid or from a table of
 * rectangles. In both modes draw() clips to the frame's size at the target position and offsets
 * the whole image, so the frame's source region lands inside the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public Image image;
    int frameWidth;
    int frameHeight;
    int columns;
    int[][][] frameRects;
    boolean fixedGrid;

    /**
     * Grid frames are numbered row by row; columns is the image width divided by the frame width,
     * rounded down.
     */
    public final void setGrid(Image sheet, int width, int height) {
        image = sheet;
        columns = image.getWidth() / width;
        frameWidth = width;
        frameHeight = height;
        fixedGrid = true;
    }

    public final void setRects(Image sheet, int[][][] rects) {
        image = sheet;
        frameRects = rects;
        fixedGrid = false;
    }

    public final void loadGrid(String file, int width, int height) {
        try {
            image = Image.createImage(file);
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println(error);
            System.out.println("file: " + file + " doesn't exist");
        } 
        setGrid(image, width, height);
        System.gc();
    }

    public final void loadRects(String file, int[][][] rects) {
        try {
            image = Image.createImage(file);
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println(error);
            System.out.println("file: " + file + " doesn't exist");
        } 
        setRects(image, rects);
        System.gc();
    }

    /**
     * In grid mode bank is ignored. For example, a 96 px wide sheet with 32 px frames has 3
     * columns, so index 4 is row 1, column 1, and the image is drawn at (x - 32, y - frameHeight).
     * In rectangle mode, frameRects[bank][index] holds the frame's x, y, width and height within
     * the image.
     */
    public final void draw(Graphics g, int bank, int index, int x, int y) {
        if (fixedGrid) {
            int row = index / columns;
            int col = index % columns;
            int ox = col * frameWidth;
            int oy = row * frameHeight;
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(image, x - ox, y - oy, 20);
        } else {
            g.setClip(x, y, frameRects[bank][index][2], frameRects[bank][index][3]);
            g.drawImage(image, x - frameRects[bank][index][0], y - frameRects[bank][index][1], 20);
        } 
    }
}
