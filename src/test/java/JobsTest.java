/*
 * Plays the game end to end through the Phone helpers. Each test reaches the main menu with
 * menu(), which starts a new MIDlet when the last test ended at the launcher or past the menu. It
 * then drives screens with key presses that each wait for a frame to see the release. Results are
 * read from game fields on the event thread and from emulator pixels. Timed waits are cut short by
 * moving the game's own clocks back with onPhone or moveBack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** One test for each job of the game, driven through the keys. */
public class JobsTest extends Phone {
    static final int LOGO = 0xbfaed9, VICTORY = 0x287828, GAMEOVER = 0x781414, SCROLL = 0xc8c8c8, BAR = 0x250a13,
            DIGITS = 0xfafafa, ENDGAME = 0xc8a028, ICON = 0xffc800, WHITE = 0xffffff;

    @Test
    public void startShowsLogoThenSplashWithTitleMusicThenMenu() {
        // start() waits for a GameMIDlet other than the one current before, not an earlier test's.
        start();
        assertEquals(0, game().state);
        assertEquals(0, game().stage);
        until("the logo", () -> pixel(2, 2) == LOGO);
        // Moving the timestamp back 5001 ms on the event thread ends the logo's timed wait without
        // sleeping.
        onPhone(() -> game().timestamp -= 5001);
        until("the splash", () -> game().stage == 1);
        assertEquals(Player.STARTED, game().soundManager.titleMusic.getState());
        key(Canvas.KEY_NUM0);
        untilState("the main menu", 1);
    }

    @Test
    public void mainMenuWrapsAndOpensEachScreen() {
        menu();
        // Six DOWN presses from item 0 return to 0 and UP from 0 gives 5, so six items wrap.
        keys(DOWN, 6);
        assertEquals(0, game().menuIndex);
        key(UP);
        assertEquals(5, game().menuIndex);
        key(DOWN);
        // States opened by items 1 to 4: options, manual, score table, credits.
        int[] screens = {3, 10, 9, 11};
        for (int i = 0; i < screens.length; i++) {
            // KEY_NUM8 moves like DOWN and KEY_NUM5 selects like FIRE; i + 1 presses need the menu
            // to come back at item 0.
            keys(Canvas.KEY_NUM8, i + 1);
            key(Canvas.KEY_NUM5);
            untilState("item " + (i + 1), screens[i]);
            key(SOFT_RIGHT);
            untilState("the main menu", 1);
        }
    }

    @Test
    public void optionsAreAppliedStoredAndReadAtTheNextStart() throws Exception {
        menu();
        key(DOWN);
        key(FIRE);
        untilState("the options", 3);
        // Options open at row 0; rows 1 and then 4 leave sound off and difficulty 2, applied at
        // once.
        key(DOWN);
        key(FIRE);
        keys(DOWN, 3);
        key(FIRE);
        assertFalse(game().soundOn);
        assertEquals(2, game().difficulty);
        // Row 5 leaves the options and writes the record read below: a boolean sound flag, then an
        // int difficulty.
        key(DOWN);
        key(FIRE);
        untilState("the main menu", 1);
        DataInputStream stored = record("DSFBOXINGOPTIONS");
        assertFalse(stored.readBoolean());
        assertEquals(2, stored.readInt());

        // UP wraps to item 5, End; menu() then starts a new MIDlet, which must read the stored
        // options.
        key(UP);
        key(FIRE);
        until("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        menu();
        assertFalse(game().soundOn);
        assertEquals(2, game().difficulty);

        // Rows 0 and 3 bring sound on and difficulty 1, kept when SOFT_RIGHT leaves.
        key(DOWN);
        key(FIRE);
        key(FIRE);
        keys(DOWN, 3);
        key(FIRE);
        key(SOFT_RIGHT);
        untilState("the main menu", 1);
        assertTrue(game().soundOn);
        assertEquals(1, game().difficulty);
    }

    @Test
    public void manualPagesBySixWithTheThumbFollowing() {
        menu();
        keys(DOWN, 2);
        key(FIRE);
        untilState("the manual", 10);
        assertEquals("BOXING", game().helpLines[0]);
        assertEquals(54, game().helpLines.length);
        assertTrue(game().helpLines[53] != null);
        // The scroll thumb in column 165 sits near y 80 on the first page and near y 150 on the
        // last.
        until("the thumb at the top", () -> pixel(165, 80) == SCROLL && pixel(165, 150) != SCROLL);
        // DOWN moves the first shown line by six; eight more would give 54, but it stops at 48,
        // the last page.
        key(DOWN);
        assertEquals(6, game().menuIndex);
        keys(DOWN, 8);
        assertEquals(48, game().menuIndex);
        until("the thumb at the bottom", () -> pixel(165, 150) == SCROLL && pixel(165, 80) != SCROLL);
        // UP steps back six to 42; eight more would give -6, so it stops at 0.
        key(UP);
        assertEquals(42, game().menuIndex);
        keys(UP, 8);
        assertEquals(0, game().menuIndex);
        key(SOFT_RIGHT);
        untilState("the main menu", 1);
    }

    @Test
    public void hiScoreTableShowsFiveTimesLowestFirst() {
        menu();
        keys(DOWN, 3);
        key(FIRE);
        untilState("the table", 9);
        for (int i = 0; i < 4; i++) {
            assertTrue(game().scoreValues[i] <= game().scoreValues[i + 1]);
        }
        key(Canvas.KEY_NUM0);
        untilState("the main menu", 1);
    }

    @Test
    public void creditsShowSevenGroupsInTurn() {
        menu();
        keys(DOWN, 4);
        key(FIRE);
        untilState("the credits", 11);
        assertEquals(0, game().frameCount);
        for (int i = 1; i <= 7; i++) {
            int group = i % 7;
            // Each 2001 ms shift shows the next group; the seventh gives 7 % 7 = 0, the first
            // again.
            onPhone(() -> game().timestamp -= 2001);
            until("credit group " + group, () -> game().frameCount == group);
        }
        key(Canvas.KEY_NUM0);
        untilState("the main menu", 1);
    }

    @Test
    public void endDestroysTheMidlet() {
        menu();
        key(UP);
        key(FIRE);
        until("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void continueMenuWrapsAndBackReturns() {
        menu();
        key(FIRE);
        untilState("the continue menu", 15);
        // Three DOWN presses return to 0 and UP gives 2; FIRE on row 2 goes back.
        keys(DOWN, 3);
        assertEquals(0, game().menuIndex);
        key(UP);
        assertEquals(2, game().menuIndex);
        key(FIRE);
        untilState("the main menu", 1);
    }

    @Test
    public void newGameShowsTheIntroTextUntilAKey() {
        menu();
        key(FIRE);
        // The icon pixel turns white once the intro text replaces the continue menu.
        until("the continue menu's icon", () -> pixel(49, 80) == ICON);
        key(FIRE);
        untilState("the intro text", 6);
        until("the intro text on white", () -> pixel(49, 80) == WHITE);
        assertTrue(game().wrappedLines.size() > 1);
        // 200 ms later the intro is still up: it waits for a key, unlike after Load game.
        sleep(200);
        assertEquals(6, game().state);
        key(Canvas.KEY_NUM0);
        untilState("the fight", 5);
        leaveFight();
    }

    @Test
    public void fightKeysPunchAndAKnockOutBringsTheNextOpponent() {
        menu();
        newFight();
        // Half of a fresh opponent's 1000 stamina: the bar covers x 100 but not x 20, beside the
        // clock's digits.
        onPhone(() -> fight().opponent.stamina = 500);
        until("half a bar and the clock", () -> pixel(100, 200) == BAR && pixel(20, 200) != BAR && pixel(136, 202) == DIGITS);
        // Keys 4, 6, 7, 9, 8 and 5 give punch states 1 to 6; punchUntil presses again until taken.
        int[] keys = {Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM8, Canvas.KEY_NUM5};
        for (int i = 0; i < keys.length; i++) {
            int punch = i + 1;
            punchUntil(keys[i], () -> fight().player.state == punch);
        }
        until("a punch lands", () -> fight().opponent.stamina < 500);
        until("the opponent hits back", () -> fight().player.health < 1000);
        int[] health = new int[1];
        // Waits, on the event thread, for an attack whose body animation is on its last frame.
        until("an attack lands", () -> {
            OpponentBoxer opponent = fight().opponent;
            if (!attacking() || opponent.bodyAnimator.currentFrame != opponent.bodyAnimator.frameCount) {
                return false;
            }
            // The roll after it takes the same attack again.
            opponent.nextState = opponent.state;
            health[0] = fight().player.health;
            return true;
        });
        // 100 ms on, health still equals the value at that frame: the repeated attack has not
        // dealt its hit.
        sleep(100);
        assertEquals("the attack plays again before it lands", health[0], fight().player.health);

        knockOut();
        until("the victory screen", () -> pixel(88, 100) == VICTORY);
        assertEquals(Player.STARTED, game().soundManager.victoryMusic.getState());
        afterFight();
        nextOpponent(1);
        assertEquals(1, fight().opponent.variant);
        assertEquals(1000, fight().opponent.stamina);
        leaveFight();
    }

    @Test
    public void pauseStopsTheClockAndSaves() throws Exception {
        // With the old save deleted, any record found below was written by this pause.
        deleteStore("DSFBOXING");
        menu();
        newFight();
        key(SOFT_RIGHT);
        until("the pause menu", () -> game().paused);
        long startTime = fight().startTime;
        saveFromPause();
        assertTrue(record("DSFBOXING").available() > 0);
        // A second spent paused must push startTime forward as much, so the clock skips the pause;
        // row 1 resumes.
        sleep(1000);
        key(DOWN);
        key(FIRE);
        until("the fight again", () -> !game().paused);
        assertTrue(fight().startTime - startTime >= 1000);

        // Showing another screen and then the game again, as an incoming call would, must pause
        // the fight by itself.
        midlet().display.setCurrent(new Form("Call"));
        midlet().display.setCurrent(midlet().screen);
        until("the pause menu", () -> game().paused);
        keys(DOWN, 2);
        key(FIRE);
        untilState("the main menu", 1);
    }

    @Test
    public void loadGameBringsBackTheSavedFight() {
        menu();
        newFight();
        knockOut();
        afterFight();
        nextOpponent(1);
        onPhone(() -> fight().player.health = 500);
        punchUntil(Canvas.KEY_NUM4, () -> fight().opponent.stamina < 1000);
        // Retries until the pause menu opens while the opponent still attacks, so the save holds
        // an attack under way.
        while (true) {
            until("an attack", JobsTest::attacking);
            key(SOFT_RIGHT);
            until("the pause menu", () -> game().paused);
            if (holds(JobsTest::attacking)) {
                break;
            }
            key(SOFT_RIGHT);
            until("the fight again", () -> !game().paused);
        }
        int health = fight().player.health;
        int stamina = fight().opponent.stamina;
        long elapsed = System.currentTimeMillis() - fight().startTime;
        saveFromPause();
        keys(DOWN, 2);
        key(FIRE);
        untilState("the main menu", 1);

        loadGame();
        // The loaded opponent animates from a sheet other than its idle one, so the saved attack
        // comes back.
        assertNotSame(fight().opponent.sheetIdle, fight().opponent.bodyAnimator.sprites);
        assertEquals(1, fight().victories);
        assertEquals(1, fight().opponent.variant);
        assertEquals(stamina, fight().opponent.stamina);
        // Health may be up to 59 below the saved value, room for the restored attack to land.
        assertTrue(fight().player.health <= health && fight().player.health > health - 60);
        assertEquals(elapsed, System.currentTimeMillis() - fight().startTime, 1000);
        leaveFight();
    }

    /** The opponent plays one of the attacks, states 1 to 5, that strike the player. */
    static boolean attacking() {
        return fight().opponent.state >= 1 && fight().opponent.state <= 5;
    }

    @Test
    public void winningTheSeriesEntersTheNameIntoTheTable() throws Exception {
        menu();
        winSeries();
        until("the endgame screen", () -> pixel(88, 100) == ENDGAME);
        afterFight();
        untilState("the name entry", 12);
        int time = fight().totalTime;
        // Names are eight characters padded with spaces; UP makes the first letter A, and LEFT
        // from letter 0 wraps to the slot where FIRE finishes.
        key(UP);
        assertEquals("A       ", game().playerNames[4]);
        key(LEFT);
        key(FIRE);
        untilState("the table", 9);
        // Five pairs of an int time and a UTF name, in the table's order, one being the new entry.
        DataInputStream stored = record("scores");
        boolean found = false;
        for (int i = 0; i < 5; i++) {
            int score = stored.readInt();
            String name = stored.readUTF();
            found |= score == time && name.equals("A       ");
            assertEquals(game().scoreValues[i], score);
        }
        assertTrue(found);
        // From the name entry a key does not leave the table: it sets menuIndex to 1, and the
        // state changes once the timestamp moves back 3001 ms.
        key(Canvas.KEY_NUM0);
        assertEquals(1, game().menuIndex);
        assertEquals(9, game().state);
        onPhone(() -> game().timestamp -= 3001);
        untilState("the main menu", 1);
    }

    @Test
    public void musicFollowsTheFightAndTheSoundOption() {
        menu();
        newFight();
        onPhone(() -> fight().player.health = 1);
        until("the knock-down", () -> fight().finished);
        until("the game over screen", () -> pixel(88, 100) == GAMEOVER);
        assertEquals(Player.STARTED, game().soundManager.defeatMusic.getState());
        afterFight();
        untilState("the main menu", 1);
        assertNotEquals(Player.STARTED, game().soundManager.defeatMusic.getState());

        // Options row 1 turns sound off, so the victory music must not start.
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(SOFT_RIGHT);
        untilState("the main menu", 1);
        newFight();
        knockOut();
        sleep(100);
        assertNotEquals(Player.STARTED, game().soundManager.victoryMusic.getState());
        afterFight();
        nextOpponent(1);
        leaveFight();
        key(DOWN);
        key(FIRE);
        key(FIRE);
        key(SOFT_RIGHT);
        untilState("the main menu", 1);
        assertTrue(game().soundOn);
    }
}
