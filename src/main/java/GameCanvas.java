/*
 * Hosts the game on a full-screen canvas and drives its loop. paint() draws a frame and queues
 * run() through callSerially, and run() yields briefly and then asks for another repaint, so
 * frames follow each other continuously. Key events reach game both as MIDP game actions and as
 * raw key codes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public PenaltyScreen game;
    GameMIDlet midlet;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        game = new PenaltyScreen();
        game.canvas = this;
        game.soundManager = new MusicPlayer();
        game.initGame();
    }

    public final void paint(Graphics g) {
        game.paint(g);
        midlet.display.callSerially(this);
    }

    /**
     * A key with a game action is posted twice, as the action and as its positive raw code, so
     * game can test either. Key code -7 is posted only as 120.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            game.pressKey(120);
        } else {
            if (getGameAction(keyCode) != 0) {
                game.pressKey(getGameAction(keyCode));
            } 
            if (keyCode > 0) {
                game.pressKey(keyCode);
            } 
        } 
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == -7) {
            game.releaseKey(120);
        } else {
            if (getGameAction(keyCode) != 0) {
                game.releaseKey(getGameAction(keyCode));
            } 
            if (keyCode > 0) {
                game.releaseKey(keyCode);
            } 
        } 
    }

    protected final void hideNotify() {
        game.clearKeys();
        if (game.state == 5) {
            game.forcePause = true;
        } 
    }

    public final void run() {
        try {
            Thread.sleep(1L);
            Thread.yield();
        } catch (Exception e) {}
        repaint();
    }
}
