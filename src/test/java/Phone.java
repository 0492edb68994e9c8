import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the real MIDlet in MicroEmulator's Headless mode and plays it as a player would: keys go
 * through the phone's keypad to GameCanvas.keyPressed/keyReleased while the emulator paints.
 */
public abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

    static GameMIDlet midlet() {
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static PenaltyScreen game() {
        return midlet().screen.game;
    }

    /** Starts the suite as the emulator does, the first time or again after End. */
    static void start() {
        Object before = MIDletBridge.getCurrentMIDlet();
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        until("the game starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && MIDletBridge.getCurrentMIDlet() != before);
    }

    /** Brings the game to its main menu, starting it and passing its intro where needed. */
    static void menu() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) || game().state > 1) {
            start();
        }
        for (int i = 0; i < 10 && game().state == 0; i++) {
            key(Canvas.KEY_NUM0);
        }
        untilState("the main menu", 1);
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(40);
    }

    /** Releases a key and waits for the frame that sees the release. */
    static void release(int code) {
        PenaltyScreen seen = game();
        int index = code == SOFT_RIGHT ? 120 : code < 0 ? midlet().screen.getGameAction(code) : code;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        until("key " + code + " seen", () -> seen.keyStates[index] != -1);
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static void until(String what, BooleanSupplier condition) {
        if (!within(15000, condition)) {
            throw new AssertionError("never came: " + what);
        }
    }

    static boolean within(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(5);
        }
        return true;
    }

    static void untilState(String what, int state) {
        until(what, () -> game().state == state);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs a change between two frames, on the emulator's own event thread. */
    static void onPhone(Runnable change) {
        if (!holds(() -> {
            change.run();
            return true;
        })) {
            throw new AssertionError("the phone did not run the change");
        }
    }

    /** Asks between two frames, while the game runs, so that no state is seen half entered. */
    static boolean holds(BooleanSupplier condition) {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet)) {
            return condition.getAsBoolean();
        }
        boolean[] answer = new boolean[1];
        CountDownLatch asked = new CountDownLatch(1);
        midlet().display.callSerially(() -> {
            answer[0] = condition.getAsBoolean();
            asked.countDown();
        });
        try {
            return asked.await(2, TimeUnit.SECONDS) && answer[0];
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves one of the fight's own private clocks back, between two frames. */
    static void moveBack(String clock, long ms) {
        onPhone(() -> {
            try {
                Field f = BattleScreen.class.getDeclaredField(clock);
                f.setAccessible(true);
                f.setLong(fight(), f.getLong(fight()) - ms);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The colour the player sees at x, y. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static DataInputStream record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** Deletes a record store, closing it first where the game left it open. */
    static void deleteStore(String store) throws Exception {
        try {
            RecordStore.openRecordStore(store, false).closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            return;
        }
        RecordStore.deleteRecordStore(store);
    }

    static BattleScreen fight() {
        return game().fightScene;
    }

    /** Start, New game, then a key past the intro text. */
    static void newFight() {
        key(FIRE);
        key(FIRE);
        untilState("the intro text", 6);
        key(FIRE);
        untilState("the fight", 5);
    }

    /** Save in the pause menu, then the seven steps of its Saving screen. */
    static void saveFromPause() {
        key(FIRE);
        until("saving", () -> game().pauseMenu.savingFrames == 7);
        while (game().pauseMenu.savingFrames > 0) {
            int frames = game().pauseMenu.savingFrames;
            onPhone(() -> game().pauseMenu.savingStart -= 501);
            until("a dot", () -> game().pauseMenu.savingFrames < frames);
        }
    }

    /** Start, Load game: the intro text passes by itself. */
    static void loadGame() {
        key(FIRE);
        key(DOWN);
        key(FIRE);
        untilState("the loaded fight", 5);
    }

    /** Presses a fight key again until what it should do comes of it while the key is held. */
    static void punchUntil(int code, BooleanSupplier landed) {
        for (int i = 0; i < 30; i++) {
            press(code);
            boolean done = within(500, landed);
            release(code);
            if (done) {
                return;
            }
        }
        throw new AssertionError("key " + code + " never landed");
    }

    /** Brings the opponent to the edge and knocks him out with a right jab. */
    static void knockOut() {
        onPhone(() -> fight().opponent.stamina = 1);
        punchUntil(Canvas.KEY_NUM6, () -> fight().finished);
    }

    /** Lets the 9 s after a fight pass. */
    static void afterFight() {
        moveBack("endTime", 9001);
    }

    /** Waits for the fight that follows the given number of wins. */
    static void nextOpponent(int wins) {
        until("the opponent after " + wins + " wins", () -> fight().victories == wins && !fight().finished);
    }

    /** Lets the 50 s of a period and the 3 s of its title pass. */
    static void expirePeriod() {
        onPhone(() -> fight().startTime -= 51000);
        until("the round title", () -> fight().titleVisible);
        moveBack("roundStart", 3001);
        until("the next period", () -> !fight().titleVisible);
    }

    /** Starts a series and knocks out its first three opponents. */
    static void reachTheFourthOpponent() {
        newFight();
        for (int wins = 1; wins < 4; wins++) {
            knockOut();
            afterFight();
            nextOpponent(wins);
        }
    }

    /** Knocks out the four opponents of a series, up to the last one's result screen. */
    static void winSeries() {
        reachTheFourthOpponent();
        knockOut();
    }

    /** Pause menu, End: back to the main menu. */
    static void leaveFight() {
        key(SOFT_RIGHT);
        until("the pause menu", () -> game().paused);
        keys(DOWN, 2);
        key(FIRE);
        untilState("the main menu", 1);
    }
}
