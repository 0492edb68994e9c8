/*
 * Runs one fight of 50-second periods and chains won fights into a run of up to four. update() is
 * the per-frame step: it derives the seconds left from startTime, inserts a three-second title
 * pause between periods through updateTimer() and advanceStage(), and ends the fight on a knockout
 * or after the tenth period. Nine seconds later it either restarts against the next opponent
 * variant or hands control back to game. render() draws frameImage, which holds the background
 * during a fight and the result image afterwards.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private PenaltyScreen game;
    public PlayerBoxer player;
    public OpponentBoxer opponent;
    private Image frameImage;
    private Image backgroundImage;
    private Image numberImage;
    private Image titleImage;
    public boolean finished;
    private boolean finalRound;
    public boolean titleVisible;
    private long endTime;
    private int stage;
    /**
     * Seconds left in the current period; it goes negative once the period has run out.
     */
    private int remainingSeconds;
    private int pastPeriodsTime;
    public long startTime;
    private long pauseStart;
    /**
     * Start of the title pause between periods, timed against 3000 ms.
     */
    private long roundStart;
    public int victories = 0;
    boolean won;
    /**
     * Seconds of fighting summed over the won fights of a run and compared against
     * game.scoreValues[4], where lower is better.
     */
    public int totalTime;

    public BattleScreen(PenaltyScreen game) {
        this.game = game;
        player = new PlayerBoxer(game);
        opponent = new OpponentBoxer(game);
        try {
            numberImage = Image.createImage("/graphics/numbers_15x12.png");
            titleImage = Image.createImage("/graphics/round_text_153x10.png");
        } catch (Exception error) {} 
    }

    public final void loadBackground() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/graphics/background.png");
                return;
            } catch (Exception error) {
                return;
            } 
        } 
    }

    public final void releaseBackground() {
        backgroundImage = null;
    }

    /**
     * The chain checks key codes 52 to 57 in order, which MIDP defines as the raw codes for keys 4
     * to 9, so when several are down the lowest wins. While finished is set, keys are neither read
     * nor cleared.
     */
    public final void handleInput() {
        if (!finished) {
            if (game.isPressed(52)) {
                player.pendingState = 1;
            } else if (game.isPressed(53)) {
                player.pendingState = 6;
            } else if (game.isPressed(54)) {
                player.pendingState = 2;
            } else if (game.isPressed(55)) {
                player.pendingState = 3;
            } else if (game.isPressed(56)) {
                player.pendingState = 5;
            } else if (game.isPressed(57)) {
                player.pendingState = 4;
            } else if (game.isReleased(999)) {
                player.pendingState = 0;
            } 
            game.clearKeys();
        } 
    }

    /**
     * With clearStats false, victories and totalTime are kept, so the opponent variant picked from
     * victories advances after each win.
     */
    public final void startRound(boolean clearStats) {
        if (clearStats) {
            victories = 0;
            totalTime = 0;
        } 
        loadBackground();
        // frameImage now aliases backgroundImage, which is why the end-of-fight paths null both
        // before loading a result image.
        frameImage = backgroundImage;
        player.start();
        opponent.setVariant(victories);
        stage = 1;
        pastPeriodsTime = 0;
        startTime = System.currentTimeMillis();
        finished = false;
        finalRound = false;
    }

    public final void restartRound() {
        startRound(false);
    }

    /**
     * Each finished period adds a full 50 s to pastPeriodsTime, which feeds into totalTime on a
     * win.
     */
    private void advanceStage() {
        stage++;
        startTime = System.currentTimeMillis();
        pastPeriodsTime += 50;
        titleVisible = false;
        player.endRecovery();
        opponent.endRecovery();
    }

    /**
     * Runs every frame once a period has timed out. The first such frame records roundStart, shows
     * the title and resets both boxers; finalRound is set when stage 9 has just ended, since the
     * next period is the last. After 3000 ms of recovery, advanceStage() starts the next period.
     */
    private void updateTimer() {
        if (!titleVisible) {
            roundStart = System.currentTimeMillis();
            if (stage == 9) {
                finalRound = true;
            } else {
                finalRound = false;
            } 
            titleVisible = true;
            player.reset();
            opponent.reset();
        } 
        player.recover();
        opponent.recover();
        if (System.currentTimeMillis() - roundStart > 3000L) {
            advanceStage();
        } 
    }

    /**
     * Moving startTime forward by the length of the pause keeps remainingSeconds where it was; for
     * example, a 4000 ms pause adds 4000 to startTime.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            pauseStart = System.currentTimeMillis();
        } else {
            startTime += System.currentTimeMillis() - pauseStart;
        }
    }

    /**
     * Called before victories is incremented: a win with 0 to 2 earlier wins gets the victory
     * image, and the fourth win, where victories is still 3, gets the end-of-game image.
     */
    final Image loadResultImage() {
        try {
            if (victories < 3) {
                return Image.createImage("/graphics/victory.png");
            } else {
                return Image.createImage("/graphics/endgame.png");
            } 
        } catch (IOException error) {
            error.printStackTrace();
            return null;
        } 
    }

    public final void update() {
        if (!finished) {
            // Integer division truncates, so 50999 ms after startTime still gives 0, and the value
            // first turns negative, at -1, after 51000 ms.
            remainingSeconds = 50 - (int)((System.currentTimeMillis() - startTime) / 1000L);
            if (remainingSeconds < 0) {
                if (stage != 10) {
                    updateTimer();
                    return;
                } 
                // After the tenth period the player wins only when opponent.stamina is strictly
                // below player.health, so a tie counts as a loss.
                if (opponent.stamina < player.health) {
                    // Dropping both background references and requesting a collection before
                    // decoding the result image means the two images need not be in memory at
                    // once.
                    frameImage = null;
                    won = true;
                    releaseBackground();
                    System.gc();
                    frameImage = loadResultImage();
                    finished = true;
                    player.stunned = false;
                    endTime = System.currentTimeMillis();
                    if (game.soundOn) {
                        game.soundManager.play(2);
                    } 
                } else {
                    frameImage = null;
                    releaseBackground();
                    System.gc();
                    try {
                        frameImage = Image.createImage("/graphics/gameover.png");
                    } catch (IOException error) {
                        error.printStackTrace();
                    } 
                    won = false;
                    finished = true;
                    player.stunned = false;
                    endTime = System.currentTimeMillis();
                    if (game.soundOn) {
                        game.soundManager.play(3);
                    } 
                } 
            } 
            if (player.health == 0) {
                frameImage = null;
                releaseBackground();
                System.gc();
                try {
                    frameImage = Image.createImage("/graphics/gameover.png");
                } catch (IOException e) {}
                finished = true;
                won = false;
                player.stunned = false;
                endTime = System.currentTimeMillis();
                if (game.soundOn) {
                    game.soundManager.play(3);
                } 
            } 
            if (opponent.stamina == 0) {
                frameImage = null;
                releaseBackground();
                System.gc();
                frameImage = loadResultImage();
                won = true;
                finished = true;
                player.stunned = false;
                endTime = System.currentTimeMillis();
                if (game.soundOn) {
                    game.soundManager.play(2);
                } 
            } 
            player.update();
            opponent.update();
        } else if (System.currentTimeMillis() - endTime > 9000L) {
            if (won) {
                System.out.println("m_allFightTime" + totalTime);
                // For example, pastPeriodsTime 100 and remainingSeconds 20 add 130.
                totalTime += pastPeriodsTime + (50 - remainingSeconds);
                System.out.println("m_allFightTime" + totalTime);
                // The first three wins restart the fight; on the fourth, victories reaches 4 and
                // control falls through to the score check.
                if (++victories < 4) {
                    if (game.soundOn) {
                        game.soundManager.stop(99);
                    } 
                    restartRound();
                    return;
                } 
            } 
            if (won) {
                if (totalTime <= game.scoreValues[4]) {
                    game.scoreValues[4] = totalTime;
                    game.newHighScore = true;
                    game.setState(12);
                } else {
                    game.setState(1);
                } 
            } else {
                frameImage = null;
                System.gc();
                if (game.soundOn) {
                    game.soundManager.stop(99);
                } 
                game.setState(1);
            } 
        } 
    }

    /**
     * Draws value as two digits from a horizontal strip of ten glyphs. Each digit gets a clip one
     * cell wide, with the strip shifted left by digit * w; with w = 15, the value 37 draws the
     * strip at x - 45 and at x + 15 - 105. Values 1 to 9 get a leading zero glyph, and values of
     * 100 or more draw nothing.
     */
    private void drawCountdown(Graphics g, int value, int x, int y) {
        int w = (numberImage.getWidth() + 1) / 10;
        int h = numberImage.getHeight();
        if (value == 0) {
            int glyph = 0;
            while (glyph < 2) {
                g.setClip(x + w * glyph, y, w, h);
                g.drawImage(numberImage, x + w * glyph, y, 0);
                glyph++;
            }
        } else if (value > 0 && value < 10) {
            g.setClip(x + w * 0, y, w, h);
            g.drawImage(numberImage, x + w * 0, y, 0);
            g.setClip(x + w * 1, y, w, h);
            g.drawImage(numberImage, x + w * 1 - value * w, y, 0);
        } else if (value < 100) {
            int tens = value / 10;
            g.setClip(x + w * 0, y, w, h);
            g.drawImage(numberImage, x + w * 0 - tens * w, y, 0);
            g.setClip(x + w * 1, y, w, h);
            g.drawImage(numberImage, x + w * 1 - value % 10 * w, y, 0);
        } 
    }

    /**
     * Covers the part of each 123 px bar to the right of the current value, scaling 0 to 999 onto
     * 0 to 123. For example, stamina 500 gives 500 * 123 / 999 = 61, so the cover starts at x =
     * 63. Multiplying before dividing keeps small values from truncating to zero.
     */
    private void drawHealthBars(Graphics g) {
        int magnitude = 0;
        if (player.stunned && !titleVisible) {
            magnitude = 10;
        } 
        g.setColor(37, 10, 19);
        g.setClip(2 + opponent.stamina * 123 / 999, 197 + magnitude, 123, 7);
        g.fillRect(2, 197 + magnitude, 123, 7);
        g.setClip(2 + player.health * 123 / 999, 209 + magnitude, 123, 7);
        g.fillRect(2, 209 + magnitude, 123, 7);
    }

    /**
     * While the player is stunned outside the title pause, the frame image, countdown and bars
     * drop by 10 px. The player is drawn last, over the opponent.
     */
    public final void render(Graphics g) {
        int delta = 0;
        if (player.stunned && !titleVisible && !finished) {
            delta = 10;
        } 
        g.setColor(0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        if (frameImage != null) {
            g.drawImage(frameImage, 0, 0 + delta, 0);
        } 
        if (!finished) {
            drawCountdown(g, remainingSeconds, 134, 199 + delta);
            drawHealthBars(g);
            opponent.render(g);
            player.render(g);
            if (titleVisible) {
                // titleImage holds two text rows stacked vertically, and the clip shows half its
                // height. Before the final period the image shifts up, so the lower row appears.
                g.setClip((game.screenWidth - titleImage.getWidth()) / 2, 10, titleImage.getWidth(), titleImage.getHeight() / 2);
                if (finalRound) {
                    g.drawImage(
                        titleImage, 
                        (game.screenWidth - titleImage.getWidth()) / 2, 
                        10 - titleImage.getHeight() / 2, 
                        0);
                } else {
                    g.drawImage(
                        titleImage, 
                        (game.screenWidth - titleImage.getWidth()) / 2 + 9, 
                        10, 
                        0);
                } 
            } 
        } 
    }

    /**
     * The field order here defines the stored format and must match load() exactly.
     */
    public final void save(DataOutputStream writer) throws IOException {
        writer.writeBoolean(finished);
        writer.writeBoolean(finalRound);
        writer.writeBoolean(titleVisible);
        writer.writeLong(endTime);
        writer.writeInt(stage);
        writer.writeInt(remainingSeconds);
        writer.writeInt(pastPeriodsTime);
        writer.writeLong(startTime);
        writer.writeLong(pauseStart);
        writer.writeLong(roundStart);
        writer.writeInt(victories);
        writer.writeBoolean(won);
        writer.writeInt(totalTime);
        player.save(writer);
        opponent.save(writer);
    }

    public final void load(DataInputStream reader) throws IOException {
        finished = reader.readBoolean();
        finalRound = reader.readBoolean();
        titleVisible = reader.readBoolean();
        endTime = reader.readLong();
        stage = reader.readInt();
        remainingSeconds = reader.readInt();
        pastPeriodsTime = reader.readInt();
        startTime = reader.readLong();
        pauseStart = reader.readLong();
        roundStart = reader.readLong();
        victories = reader.readInt();
        won = reader.readBoolean();
        totalTime = reader.readInt();
        player.load(reader);
        opponent.load(reader);
        // setPaused(false) shifts startTime by the time since the saved pauseStart, so the period
        // resumes with the elapsed time it had when that pause began.
        setPaused(false);
    }
}
