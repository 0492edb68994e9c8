/*
 * Checks single rules of the game: damage and blocking, glove layer order, recovery caps, period
 * ends and decisions, total time, score storage, text wrapping, name entry and menu wrap-around.
 * Some tests build PlayerBoxer or OpponentBoxer objects against the running game and call their
 * methods directly from the test thread. The rest play through the keypad with the Phone helpers,
 * moving the fight's clocks back to skip timed waits. Record stores are deleted or written first
 * where a test needs known stored content.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends Phone {

    @Test
    public void blockTakesTheBlockedDamageAndAnOpenGuardTheFullOne() {
        menu();
        PlayerBoxer player = new PlayerBoxer(game());
        player.start();
        // State 6 guards: a hit of 5 costs 3, 1000 to 997, without a stun.
        player.state = 6;
        player.takeHit(5);
        assertEquals(997, player.health);
        assertFalse(player.stunned);
        // An open guard takes 50 for the same hit, 997 to 947, stuns and clears pendingState.
        player.state = 0;
        player.pendingState = 3;
        player.takeHit(5);
        assertEquals(947, player.health);
        assertTrue(player.stunned);
        assertEquals(0, player.pendingState);
        // A hit worth more than the 10 left stops health at 0.
        player.health = 10;
        player.takeHit(3);
        assertEquals(0, player.health);

        OpponentBoxer opponent = new OpponentBoxer(game());
        // From 1000 stamina a blocked hit of 3 costs 2 with no reaction queued; an open one costs
        // 40 and queues state 7.
        opponent.setVariant(0);
        opponent.state = 6;
        opponent.takeHit(3);
        assertEquals(998, opponent.stamina);
        assertEquals(0, opponent.nextState);
        opponent.state = 0;
        opponent.takeHit(3);
        assertEquals(958, opponent.stamina);
        assertEquals(7, opponent.nextState);
    }

    @Test
    public void theGloveLayerWithTheHigherFrameIsDrawnOnTop() {
        menu();
        PlayerBoxer player = new PlayerBoxer(game());
        player.start();
        player.pendingState = 3;
        player.stunned = true;
        player.update();
        // A mutable image starts white, so this sheet of 53-pixel cells draws a white left glove,
        // set to frame 2 below.
        SpriteSheet white = new SpriteSheet();
        white.setGrid(Image.createImage(212, 212), 53, 53);
        player.leftGloveAnimator.setSprites(white);
        player.leftGloveAnimator.currentFrame = 2;
        Image screen = Image.createImage(176, 220);
        player.render(screen.getGraphics());
        // One point keeps 0xc81e1e while the other is covered white by the left glove, drawn on
        // top for its higher frame.
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 1, 130, 140, 1, 1);
        screen.getRGB(rgb, 1, 1, 95, 170, 1, 1);
        assertEquals(0xc81e1e, rgb[0] & 0xffffff);
        assertEquals(0xffffff, rgb[1] & 0xffffff);
    }

    @Test
    public void recoveryStopsAtTheCapOfTheHealthBand() {
        menu();
        PlayerBoxer player = new PlayerBoxer(game());
        // Each pair is a starting health and the cap that 400 recovery steps stop at; the
        // opponent's stamina stops at 500.
        int[][] bands = {{100, 250}, {300, 500}, {600, 850}, {800, 1000}};
        for (int[] band : bands) {
            player.endRecovery();
            player.health = band[0];
            for (int i = 0; i < 400; i++) {
                player.recover();
            }
            assertEquals(band[1], player.health);
        }
        OpponentBoxer opponent = new OpponentBoxer(game());
        opponent.stamina = 300;
        for (int i = 0; i < 400; i++) {
            opponent.recover();
        }
        assertEquals(500, opponent.stamina);
    }

    @Test
    public void aPeriodEndsInARecoveringTitleAndTheTenthInADecisionThatATieLosesAndAWinCanEndTheSeries()
            throws Exception {
        menu();
        newFight();
        onPhone(() -> {
            // Moving startTime back 51 s ends the 50 s period; health set to 300 must rise while
            // the title shows.
            fight().player.health = 300;
            fight().startTime -= 51000;
        });
        until("the round title", () -> fight().titleVisible && pixel(88, 12) == 0xf0c828);
        until("the recovery", () -> fight().player.health > 300);
        // Moving roundStart back 3001 ms ends the 3 s title; periods 2 to 9 then expire, leaving
        // the tenth.
        moveBack("roundStart", 3001);
        until("the second period", () -> !fight().titleVisible);
        for (int stage = 2; stage < 10; stage++) {
            expirePeriod();
        }
        // Equal stamina and health, 500 each, is a loss and returns to the main menu.
        assertFalse(decisionAtTheTenthPeriod(500, 500));
        untilState("the main menu", 1);

        newFight();
        for (int stage = 1; stage < 10; stage++) {
            expirePeriod();
        }
        assertTrue(decisionAtTheTenthPeriod(499, 500));
        nextOpponent(1);
        leaveFight();

        // After a restart with no stored scores, a decision win over the fourth opponent must
        // reach the name entry.
        deleteStore("scores");
        start();
        menu();
        reachTheFourthOpponent();
        for (int stage = 1; stage < 10; stage++) {
            expirePeriod();
        }
        assertTrue(decisionAtTheTenthPeriod(499, 500));
        untilState("the name entry", 12);
    }

    /** Ends the tenth period with the opponent's stamina and the player's health; true for a win. */
    private static boolean decisionAtTheTenthPeriod(int stamina, int health) {
        onPhone(() -> {
            fight().opponent.stamina = stamina;
            fight().player.health = health;
            fight().startTime -= 51000;
        });
        until("the decision", () -> fight().finished);
        boolean won = fight().won;
        afterFight();
        return won;
    }

    @Test
    public void totalTimeCountsEachFightOnce() {
        menu();
        newFight();
        // The moved clock adds about 51 s and the knockouts little more, so 50 to 52 s shows each
        // fight counted once.
        expirePeriod();
        knockOut();
        afterFight();
        nextOpponent(1);
        knockOut();
        afterFight();
        nextOpponent(2);
        assertTrue("total " + fight().totalTime, fight().totalTime >= 50 && fight().totalTime <= 52);
        leaveFight();
    }

    @Test
    public void loadGameWithNothingSavedStartsAFreshFight() throws Exception {
        deleteStore("DSFBOXING");
        menu();
        loadGame();
        // With no save, Load game starts the first fight: opponent at full stamina, player near
        // full health.
        assertEquals(0, fight().victories);
        assertEquals(1000, fight().opponent.stamina);
        assertTrue(fight().player.health >= 950);
        leaveFight();
    }

    @Test
    public void scoresAreReadFromTheirStoreAndSorted() throws Exception {
        menu();
        deleteStore("scores");
        // The game's score layout, an int time then a UTF name for each of five entries, as record
        // 1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] times = {900, 30, 500, 30, 10};
        for (int i = 0; i < 5; i++) {
            out.writeInt(times[i]);
            out.writeUTF("P" + i);
        }
        RecordStore store = RecordStore.openRecordStore("scores", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        key(UP);
        key(FIRE);
        until("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        menu();
        // Read back in ascending time, the two 30s keep their stored order, P1 before P3.
        assertArrayEquals(new int[] {10, 30, 30, 500, 900}, game().scoreValues);
        assertArrayEquals(new String[] {"P4", "P1", "P3", "P2", "P0"}, game().playerNames);
    }

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidth() {
        menu();
        String text = "a few short words and then averyveryverylongwordthatcannotfit at all";
        Vector lines = game().wrapText(text, 60, game().font);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Every line fits 60 pixels unless it is a single unbreakable word.
            assertTrue(line, game().font.stringWidth(line) <= 60 || line.indexOf(' ') < 0);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        // Joining with single spaces gives the text back, so no word is lost and breaks fall only
        // at spaces.
        assertEquals(text, joined.toString());
        assertTrue(lines.contains("averyveryverylongwordthatcannotfit"));
        assertEquals(1, game().wrapText("short", 60, game().font).size());
    }

    @Test
    public void nameEntryLettersWrapAndClearBlanksFromTheEnd() {
        menu();
        winSeries();
        afterFight();
        untilState("the name entry", 12);
        // DOWN on the first letter gives Z and UP from Z gives A; KEY_NUM2 steps like UP, to B,
        // and RIGHT then UP adds A.
        key(DOWN);
        assertEquals('Z', game().playerNames[4].charAt(0));
        key(UP);
        assertEquals('A', game().playerNames[4].charAt(0));
        key(Canvas.KEY_NUM2);
        key(RIGHT);
        key(UP);
        assertEquals("BA      ", game().playerNames[4]);
        // Three LEFT presses from letter 1 pass 0 and the finish slot to reach 8, where each FIRE
        // clears the last non-blank letter.
        keys(LEFT, 3);
        assertEquals(8, game().letterIndex);
        key(FIRE);
        assertEquals("B       ", game().playerNames[4]);
        key(FIRE);
        assertEquals("        ", game().playerNames[4]);
        // RIGHT from 8 returns to the finish slot, where FIRE stores the blank name.
        key(RIGHT);
        key(FIRE);
        untilState("the table", 9);
        keys(Canvas.KEY_NUM0, 2);
        untilState("the main menu", 1);
    }

    @Test
    public void optionsAndPauseMenusWrap() {
        menu();
        key(DOWN);
        key(FIRE);
        untilState("the options", 3);
        key(UP);
        assertEquals(5, game().menuIndex);
        key(DOWN);
        assertEquals(0, game().menuIndex);
        key(SOFT_RIGHT);
        untilState("the main menu", 1);
        newFight();
        key(SOFT_RIGHT);
        until("the pause menu", () -> game().paused);
        // The pause menu wraps over three rows, as the options did over six; SOFT_RIGHT then
        // resumes.
        key(UP);
        assertEquals(2, game().pauseMenu.selected);
        key(DOWN);
        assertEquals(0, game().pauseMenu.selected);
        key(SOFT_RIGHT);
        until("the fight again", () -> !game().paused);
        leaveFight();
    }
}
