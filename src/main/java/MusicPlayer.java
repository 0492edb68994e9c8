/*
 * Holds three MIDI players, created once from bundled files, and starts or stops them by track
 * number 1, 2 or 3. play() realizes, rewinds and starts a player; stop() stops it and deallocates
 * its resources, which is why play() realizes it again each time. Each method catches and prints
 * its own exceptions, including the NullPointerException raised by a player left null by a failed
 * constructor, so sound exceptions do not reach the caller.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public Player titleMusic;
    public Player victoryMusic;
    public Player defeatMusic;

    public MusicPlayer() {
        try {
            titleMusic = Manager.createPlayer(getClass().getResourceAsStream("/s/title.mid"), "audio/midi");
            victoryMusic = Manager.createPlayer(getClass().getResourceAsStream("/s/victory.mid"), "audio/midi");
            defeatMusic = Manager.createPlayer(getClass().getResourceAsStream("/s/defeat.mid"), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Track 99 stops all three players; numbers other than 1, 2, 3 and 99 do nothing.
     */
    public final void stop(int track) {
        try {
            switch (track) {
                case 1:
                    titleMusic.stop();
                    titleMusic.deallocate();
                    break;
                case 2:
                    victoryMusic.stop();
                    victoryMusic.deallocate();
                    break;
                case 3:
                    defeatMusic.stop();
                    defeatMusic.deallocate();
                    break;
                case 99:
                    titleMusic.stop();
                    titleMusic.deallocate();
                    victoryMusic.stop();
                    victoryMusic.deallocate();
                    defeatMusic.stop();
                    defeatMusic.deallocate();
                    break;
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    public final void play(int track) {
        try {
            switch (track) {
                case 1:
                    titleMusic.realize();
                    try {
                        // A failed rewind is ignored, so the track still starts from wherever it
                        // was.
                        titleMusic.setMediaTime(0L);
                    } catch (Exception e) {}
                    titleMusic.start();
                    break;
                case 2:
                    victoryMusic.realize();
                    try {
                        victoryMusic.setMediaTime(0L);
                    } catch (Exception e) {}
                    victoryMusic.start();
                    break;
                case 3:
                    defeatMusic.realize();
                    try {
                        defeatMusic.setMediaTime(0L);
                    } catch (Exception e) {}
                    defeatMusic.start();
                    break;
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
