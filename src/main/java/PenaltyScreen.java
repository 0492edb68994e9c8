/*
 * Runs the screen flow of a game on a MIDP canvas: an integer state selects which enter, paint and
 * exit methods are active. setState runs the old state's exit hook and then the new state's enter
 * hook, which loads that screen's images and resets its cursor. Each frame goes through paint,
 * which dispatches to the current state's paint method; that method both draws and reads input
 * from the keyStates array. Key releases live for one frame only, because paint clears them at its
 * end. The same class also keeps a five-entry score table in a record store, reads the manual text
 * from a resource, and hands the fight itself to a BattleScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One instance holds all screen state. The canvas field must be assigned before initGame, because
 * initGame reads the screen size from it.
 */
public final class PenaltyScreen {

    /**
     * Holds the state of each key, indexed by key code: 1 while pressed, -1 once released, 0
     * otherwise. Its size of 128 allows only codes 0..127. The query methods treat 999 as "any
     * key" before they index the array.
     */
    public int[] keyStates; 


    /**
     * Copied from the canvas in initGame. The paint methods call canvas.getWidth and
     * canvas.getHeight directly instead of reading these fields.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Holds the manual lines filled by loadHelpText. The 54 slots also set the paging limit and
     * the scroll-bar scale in paintManual.
     */
    String[] helpLines = new String[54];

    /**
     * Holds the current screen: 0 intro, 1 main menu, 3 options, 5 game, 6 intro text, 9 scores,
     * 10 manual, 11 credits, 12 name entry, 15 continue menu. The value -1 means no screen has
     * been entered yet.
     */
    int state;

    /**
     * Counts frames on the intro-text screen. On the credits screen it holds the index of the page
     * being shown.
     */
    int frameCount;

    /**
     * setState sets this when it enters a state, and paint clears it at the start of every frame.
     * So setState enters at most one new state between two paints.
     */
    boolean transitioning;

    /**
     * Guards setState while it is running, so that an exit hook that itself calls setState does
     * not run the exit hooks again.
     */
    boolean stateChanging;

    boolean soundOn;

    /**
     * Holds 0, 1 or 2, which paintOptions shows as Easy, Normal and Hard. The constructor starts
     * it at 1.
     */
    int difficulty;

    /**
     * Stays true while the pause menu is open during the game state.
     */
    boolean paused;

    /**
     * Set by the continue menu. When true, paintIntroText skips the text and enterGame restores a
     * saved game.
     */
    boolean loadSaved;

    /**
     * Asks paintGame for a pause toggle on the next frame. paintGame clears it as soon as it acts
     * on it.
     */
    boolean forcePause;

    /**
     * Holds the phase of the intro screen: 0 shows the studio logo and 1 shows the splash with its
     * prompt.
     */
    int stage;

    /**
     * Set at the top of each paint, so the paint methods draw with the Graphics of the current
     * frame only.
     */
    protected Graphics graphics;

    protected Font font;

    /**
     * Supplies the screen size and the midlet that the End menu entry destroys.
     */
    protected GameCanvas canvas;

    /**
     * Holds the time in milliseconds when the current timed phase began: the intro stages, the
     * score screen's second phase, or the current credits page.
     */
    long timestamp;

    /**
     * Enter hooks load these images and exit hooks set them to null, so the previous screen's
     * graphics can be collected. No code here sets titleImage or artistsImage back to null.
     * iconImage is set to null only when the continue menu starts a game.
     */
    Image splashImage;

    Image scrollImage;

    Image iconImage;

    Image creditsImage;

    Image preImage;

    Image studioLogoImage;

    Image titleImage;

    Image artistsImage;

    Image backgroundImage;

    Image logoImage;

    /**
     * Holds the highlighted row in the menus. It is the phase (0 or 1) on the score screen, and
     * the first visible help line in the manual.
     */
    int menuIndex;

    /**
     * Opened by loadScores and saveScores. It is closed again by loadScores or by writeRecord.
     */
    private RecordStore recordStore;

    /**
     * Read by paintScores. When it is true, confirming the table leads to a timed second phase
     * instead of straight back to the menu.
     */
    boolean newHighScore;

    PauseMenu pauseMenu;

    BattleScreen fightScene;

    MusicPlayer soundManager;

    /**
     * scoreValues and playerNames are parallel arrays of five entries. sortScores swaps both
     * arrays together, so each name stays with its score.
     */
    int[] scoreValues;

    String[] playerNames;

    /**
     * Holds the table row being edited on the name-entry screen. enterNameEntry always sets it to
     * 4.
     */
    int nameRow;

    /**
     * Holds the name-entry cursor: 0..7 are letter slots, 8 is Clear and 9 is End.
     */
    int letterIndex;

    Vector wrappedLines;

    /**
     * Sets the vertical spacing of the manual lines. The menus derive their row height from it: 17
     * on the main and continue menus, 19 on the options menu.
     */
    int lineHeight;

    /**
     * Shared prompt and back-label texts, set in the static initializer.
     */
    static String pressAnyKeyText;

    static String backText;

   
    /**
     * Sets the defaults used until options and scores are loaded. These are Normal difficulty,
     * sound on, and a default table whose scores run from 1000 down to 200.
     */
    public PenaltyScreen() {
        difficulty = 1;
        titleImage = null;
        artistsImage = null;
        backgroundImage = null;
        logoImage = null;
        lineHeight = 17;
        scoreValues = new int[] {
            1000, 800, 600, 400, 200
        };
        playerNames = new String[] {
            "Mary", "Hans", "Maxima", "Max", "Wakul"
        };
        keyStates = new int[128];
        soundOn = true;
        wrappedLines = new Vector();
    }

//pulisce lo stato tutti tasti
    public final void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = 0;
        }
    }

    /**
     * key must be in 0..127, or the array write throws. Every paint clears released states, but
     * pressed states stay until clearKeys runs or releaseKey overwrites them.
     */
    public final void pressKey(int key) {
        keyStates[key] = 1;
    }

    public final void releaseKey(int key) {
        keyStates[key] = -1;
    }

    /**
     * With 999 it checks every key and returns true as soon as any key is pressed. Any other code
     * is looked up directly.
     */
    public final boolean isPressed(int key) {
        if (key == 999) {
            for (int i = 0; i < keyStates.length; i++) {
                if (isPressed(i)) {
                    return true;
                }
            }

            return false;
        }
        if (keyStates[key] == 1) {
            return true;
        }
        return false;
    }

    /**
     * A release is visible only during the paint that follows it, because paint calls
     * clearReleased at its end. isReleased(999) is therefore true when any key was released since
     * the last frame.
     */
    public final boolean isReleased(int key) {
        if (key == 999) {
            for (int i = 0; i < keyStates.length; i++) {
                if (isReleased(i)) {
                    return true;
                }
            }

            return false;
        }
        if (keyStates[key] == -1) {
            return true;
        }
        return false;
    }

//inizializzazione 
    public final void initGame() {
        // Starting at -1 means the first setState runs no exit hook.
        state = -1;
        stateChanging = false;
        transitioning = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The pause menu is created and loads its stored options before any screen is entered, so
        // the sound and difficulty settings apply from the intro on.
        pauseMenu = new PauseMenu(this);
        pauseMenu.setRecordName("DSFBOXING");
        pauseMenu.loadOptions();
        // Scores are sorted right after loading, so the table is ordered before the score screen
        // first shows it.
        loadScores();
        sortScores();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        startIntro();
    }

    public final void startIntro() {
        
        setState(0);
    }

    /**
     * Turns the one-frame released marks back to idle and leaves pressed keys untouched. It always
     * returns 1.
     */
    final int clearReleased() {
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i] == -1) {
                keyStates[i] = 0;
            }
        }

        return 1;
    }   


    /**
     * Changes screens in two steps: first the exit hook of the current state, then the enter hook
     * of the new one. If a state was already entered since the last paint, only the exit hook
     * runs. In that case stateChanging stays true until a later call completes an entry.
     */
    public final void setState(int s) {
        // For the initial -1 state there is nothing to leave, so the exit hooks are skipped.
        if (state != -1) {
            if (!stateChanging) {
                stateChanging = true;
                switch (state) {
                    case 0: {
                        exitIntro();
                    }
                    break;
                    case 1: {
                        exitMainMenu();
                    }
                    break;
                    case 3: {
                        exitOptions();
                    }
                    break;
                    case 5: {
                        exitGame();
                    }
                    break;
                    case 6: {
                        exitIntroText();
                    }
                    break;
                    case 9: {
                        exitScores();
                    }
                    break;
                    case 10: {
                        exitManual();
                    }
                    break;
                    case 11: {
                        exitCredits();
                    }
                    break;
                    case 12: {
                        exitNameEntry();
                    }
                    break;
                    case 15: {
                       exitContinueMenu();
                    }
                    break;
                  
                    default: {
                    }
                    break;
                }
            }
        }
        // The new state is assigned before its enter hook runs, so the hook and anything it calls
        // see the new value.
        if (!transitioning) {
            state = s;
            transitioning = true;
            switch (s) {
                case 0: {
                    enterIntro();
                }
                break;
                case 1: {
                    enterMainMenu();
                }
                break;
                case 3: {
                    enterOptions();
                }
                break;
                case 5: {
                    enterGame();
                }
                break;
                case 6: {
                    enterIntroText();
                }
                break;
                case 9: {
                    enterScores();
                }
                break;
                case 10: {
                    enterManual();
                }
                break;
                case 11: {
                    enterCredits();
                }
                break;
                case 12: {
                    enterNameEntry();
                }
                break;
                case 15: {
                    enterContinueMenu();
                }
                break;                

                default: {
                }
                break;
            }
            stateChanging = false;
        }
    }

    /**
     * Called once per frame. It stores the Graphics and runs the paint method of the current
     * state, which draws the screen and reacts to input in the same call. States without a paint
     * method draw nothing.
     */
    public final void paint(Graphics g) {
        graphics = g;
        long l = System.currentTimeMillis();
        // Clearing this here allows exactly one new state entry during this frame.
        transitioning = false;
        switch (state) {
            case 0: {
                paintIntro();
            }
            break;
            case 1: {
                paintMainMenu();
            }
            break;
           
            case 3: {
                paintOptions();
            }
            break;
            case 5: {
                paintGame();
            }
            break;
            case 6: {
                paintIntroText();
            }
            break;
            
            case 9: {
                paintScores();
            }
            break;
            case 10: {
                paintManual();
            }
            break;
            case 11: {
                paintCredits();
            }
            break;
            case 12: {
                paintNameEntry();
            }
            break;
            case 15: {
                paintContinueMenu();
            }
            break;        
            
    
            default: {
            }
        }
        // Runs after the screen has handled input, so each key release is acted on in one frame
        // only.
        clearReleased();
    }
  
    /**
     * Starts the intro in stage 0. If an image fails to load, the exception is ignored and that
     * field keeps its previous value.
     */
    public final void enterIntro() {
        clearKeys();
        stage = 0;
        try {
            studioLogoImage = Image.createImage("/graphics/maxies.png");
            preImage = Image.createImage("/graphics/maxpre.png");
        } catch (IOException ioexception) {
        }
        // Marks the start of the 5-second logo stage.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Stage 0 shows the studio logo until 5000 ms pass or any key is released. It then loads the
     * splash and, if sound is on, plays sound 1. Stage 1 shows the splash and a prompt until any
     * key is released, then opens the main menu.
     */
    public final void paintIntro() {
        if (stage == 0) {
            graphics.setColor(191, 174, 217);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            // Anchor 33 is HCENTER|BOTTOM, so the bottom centre of the logo sits at the middle of
            // the screen. Anchor 17 is TOP|HCENTER.
            graphics.drawImage(studioLogoImage, canvas.getWidth() / 2, canvas.getHeight() / 2, 33);
            graphics.drawImage(preImage, canvas.getWidth() / 2, (canvas.getHeight() - preImage.getHeight()) - 20, 17);
        } else {
            graphics.drawImage(splashImage, 0, 0, 20);
            graphics.setFont(font);
            graphics.setColor(0, 0, 0);
            // Drawing the prompt four times in black, offset by one pixel diagonally, gives the
            // coloured text drawn afterwards a dark outline.
            graphics.drawString(pressAnyKeyText, canvas.getWidth() / 2 - 1, 180 - font.getHeight() / 2 - 1, 17);
            graphics.drawString(pressAnyKeyText, canvas.getWidth() / 2 - 1, 180 - font.getHeight() / 2 + 1, 17);
            graphics.drawString(pressAnyKeyText, canvas.getWidth() / 2 + 1, 180 - font.getHeight() / 2 - 1, 17);
            graphics.drawString(pressAnyKeyText, canvas.getWidth() / 2 + 1, 180 - font.getHeight() / 2 + 1, 17);
            // Uses the same value for red, green and blue, taken from the clock modulo 255. The
            // prompt therefore cycles through greys from 0 to 254.
            graphics.setColor((int) (System.currentTimeMillis() % 255L), (int) (System.currentTimeMillis() % 255L), (int) (System.currentTimeMillis() % 255L));
            graphics.drawString(pressAnyKeyText, canvas.getWidth() / 2, 180 - font.getHeight() / 2, 17);
        }
        // This check comes before the stage-0 switch, so the release that ends the logo stage does
        // not also leave the splash in the same frame.
        if (stage == 1 && isReleased(999)) {
            setState(1);
            return;
        }
        if (stage == 0 && (System.currentTimeMillis() - timestamp > 5000L || isReleased(999))) {
            try {
                // The logo images are dropped and the collector is asked to run before the splash
                // loads, so the two sets of images are not held together.
                preImage = null;
                studioLogoImage = null;
                System.gc();
                splashImage = Image.createImage("/graphics/splash.png");
                if (soundOn) {
                    soundManager.play(1);
                }
            } catch (IOException ioexception) {
            }
            timestamp = System.currentTimeMillis();
            stage = 1;
        }
    }

    /**
     * Stops the splash sound and drops the splash image. The sound is stopped only when sound is
     * enabled, which matches how it was started.
     */
    public final void exitIntro() {
        if (soundOn) {
            soundManager.stop(1);
        }
        splashImage = null;
    }

    /**
     * Loads each image only while its field is null, so every menu screen after the first reuses
     * the shared title and artists images.
     */
    public final void loadTitleImages() {
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/graphics/title.png");
            }
            if (artistsImage == null) {
                artistsImage = Image.createImage("/graphics/maxartists.png");
            }
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
    }

    /**
     * The options and continue menus load the same background and logo pair. menuIndex starts on
     * the first row.
     */
    public final void enterOptions() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/options.png");
            logoImage = Image.createImage("/graphics/logothinking.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        menuIndex = 0;
    }

    /**
     * Draws six rows 19 pixels apart, starting at y=70. Row 3, for example, sits at 70+3*19=127.
     * The chosen sound and difficulty values are drawn bright (240) and the others dim (120). Down
     * and up move the cursor with wrap-around, confirm applies the row, and the last row or key
     * 120 returns to the main menu.
     */
    public final void paintOptions() {
        graphics.setFont(font);
        int cellHeight = lineHeight + 2;
        int logoOffset = 0;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), logoOffset, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        // The icon sits 4 pixels left of the text column at x=40. It is centred vertically on the
        // font height of the highlighted row.
        graphics.drawImage(iconImage, 40 - iconImage.getWidth() - 4, 70 + ((font.getHeight() - iconImage.getHeight()) / 2) + (menuIndex * cellHeight), 20);
        if (soundOn) {
            PauseMenu.drawText(this, graphics, "Sound: On", 40, 70 + (0 * cellHeight), 240, 240, 240, 20, true);
            PauseMenu.drawText(this, graphics, "Sound: Off", 40, 70 + (1 * cellHeight), 120, 120, 120, 20, true);
        } else {
            PauseMenu.drawText(this, graphics, "Sound: On", 40, 70 + (0 * cellHeight), 120, 120, 120, 20, true);
            PauseMenu.drawText(this, graphics, "Sound: Off", 40, 70 + (1 * cellHeight), 240, 240, 240, 20, true);
        }
        switch (difficulty) {
            case 0: {
                PauseMenu.drawText(this, graphics, "Difficulty: Easy", 40, 70 + (2 * cellHeight), 240, 240, 240, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Normal", 40, 70 + (3 * cellHeight), 120, 120, 120, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Hard", 40, 70 + (4 * cellHeight), 120, 120, 120, 20, true);
            }
            break;
            case 1: {
                PauseMenu.drawText(this, graphics, "Difficulty: Easy", 40, 70 + (2 * cellHeight), 120, 120, 120, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Normal", 40, 70 + (3 * cellHeight), 240, 240, 240, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Hard", 40, 70 + (4 * cellHeight), 120, 120, 120, 20, true);
            }
            break;

            case 2: {
                PauseMenu.drawText(this, graphics, "Difficulty: Easy", 40, 70 + (2 * cellHeight), 120, 120, 120, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Normal", 40, 70 + (3 * cellHeight), 120, 120, 120, 20, true);
                PauseMenu.drawText(this, graphics, "Difficulty: Hard", 40, 70 + (4 * cellHeight), 240, 240, 240, 20, true);
            }
            break;

            default:
                break;
        }
        PauseMenu.drawText(this, graphics, backText, 40, 70 + (5 * cellHeight), 240, 240, 240, 20, true);
        // Moving down from row 5 wraps to row 0, and moving up from row 0 wraps to row 5.
        if (isReleased(6) || isReleased(56)) {
            menuIndex++;
            if (menuIndex > 5) {
                menuIndex = 0;
            }
        }
        if (isReleased(1) || isReleased(50)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 5;
            }
        }
        // Rows 0..4 only change a setting and keep the menu open. Only row 5 leaves.
        if (isReleased(53) || isReleased(8)) {
            if (menuIndex == 0) {
                soundOn = true;
            } else if (menuIndex == 1) {
                soundOn = false;
            } else if (menuIndex == 2) {
                difficulty = 0;
            } else if (menuIndex == 3) {
                difficulty = 1;
            } else if (menuIndex == 4) {
                difficulty = 2;
            } else {
                setState(1);
            }
        }
        if (isReleased(120)) {
            setState(1);
        }
    }

    /**
     * Options are saved through the pause menu each time this screen is left, whichever key closed
     * it.
     */
    public final void exitOptions() {
        pauseMenu.saveOptions();
        backgroundImage = null;
        logoImage = null;
    }
 
    public final void enterContinueMenu() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/options.png");
            logoImage = Image.createImage("/graphics/logothinking.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        menuIndex = 0;
    }

    /**
     * Draws three rows lineHeight apart, with the text and icon one third across the screen. Both
     * start choices go to the intro-text screen and differ only in loadSaved. Back returns to the
     * main menu.
     */
    public final void paintContinueMenu() {
        graphics.setFont(font);
        int cellHeight = lineHeight;
        int logoOffset = 0;
        int iconOffset = canvas.getWidth() / 3;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), logoOffset, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        // The icon x is computed from a text column at one third of the screen width. On a
        // 176-pixel screen the text starts at 58 and the icon ends 4 pixels before that.
        graphics.drawImage(iconImage, iconOffset - iconImage.getWidth() - 4, 70 + ((font.getHeight() - iconImage.getHeight()) / 2) + (menuIndex * cellHeight), 20);

        String[] continueOptions = {
            "New game",
            "Load game", backText
        };
        for (int i = 0; i < continueOptions.length; i++) {
            PauseMenu.drawText(this, graphics, continueOptions[i], iconOffset, 70 + (i * cellHeight), 240, 240, 240, 20, true);
        }
        // The cursor wraps within the three rows 0..2.
        if (isReleased(6) || isReleased(56)) {
            menuIndex++;
            if (menuIndex > 2) {
                menuIndex = 0;
            }
        }
        if (isReleased(1) || isReleased(50)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 2;
            }
        }
        if (isReleased(53) || isReleased(8)) {
            switch (menuIndex) {
                case 0: {
                    // Dropping the selection icon here makes enterMainMenu load it again when the
                    // player later returns to the menu.
                    iconImage = null;

                    // loadSaved decides whether enterGame loads a saved game after starting the
                    // round.
                    loadSaved = false;
                    setState(6);
                }
                return;
                case 1: {
                    iconImage = null;
                    loadSaved = true;

                    setState(6);
                }
                return;
                case 2: {
                    setState(1);
                }
                break;
                default:
                break;
            }
        }
    }

    public final void exitContinueMenu() {
        backgroundImage = null;
        logoImage = null;
    }

    /**
     * Loads this screen's own background and logo, and loads the selection icon again if an
     * earlier screen dropped it. It also calls soundManager.stop(99) each time the menu opens.
     */
    public final void enterMainMenu() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/main.png");
            logoImage = Image.createImage("/graphics/logoarcade.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        } 
        try {
            if (iconImage == null) {
                iconImage = Image.createImage("/graphics/selecticon.png");
            }
        } catch (IOException ioexception) {
        }
        menuIndex = 0;

        soundManager.stop(99);
    }

    /**
     * Draws six entries lineHeight apart from y=70, with the icon beside the highlighted one. On
     * confirm, each row goes to its own state: Start to the continue menu, then options, manual,
     * scores and credits. End calls destroyApp.
     */
    public final void paintMainMenu() {
        graphics.setFont(font);
        int cellHeight = lineHeight;
        int logoOffset = 0;
        int iconOffset = canvas.getWidth() / 3;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), logoOffset, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        graphics.drawImage(iconImage, iconOffset - iconImage.getWidth() - 4, 70 + ((font.getHeight() - iconImage.getHeight()) / 2) + (menuIndex * cellHeight), 20);

        graphics.setColor(0, 0, 0);

        String[] mainOptions = {
            "Start", "Options", "Manual", "Hi-Score", "Credits", "End"
        };
        for (int i = 0; i < mainOptions.length; i++) {
            PauseMenu.drawText(this, graphics, mainOptions[i], iconOffset, 70 + (i * cellHeight), 240, 240, 240, 20, true);
        }
        if (isReleased(6) || isReleased(56)) {
            menuIndex++;
            if (menuIndex > 5) {
                menuIndex = 0;
            }
        }
        if (isReleased(1) || isReleased(50)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 5;
            }
        }
        if (isReleased(53) || isReleased(8)) {
            // The returns right after setState stop this paint from handling any more input once
            // the state has changed.
            switch (menuIndex) {
                case 0: {
                    // Clearing paused makes the game start with the pause menu closed.
                    paused = false;

                    setState(15);
                }
                return;
                case 1: {
                    setState(3);
                }
                return;
                case 2: {
                    setState(10);
                }
                return;
                case 3: {
                    setState(9);
                }
                return;
                case 4: {
                    setState(11);
                }
                return;   
                case 5: {
                    canvas.midlet.destroyApp(false);
                }
                break;
                default: 
                break;
            }
        }
    }

    public final void exitMainMenu() {
        backgroundImage = null;
        logoImage = null;
    }

    /**
     * Loads the loading, title and background images, then splits the intro sentence into lines no
     * wider than 150 pixels in the current font.
     */
    public final void enterIntroText()
    {
        clearKeys();
        frameCount = 0;
        try {
            splashImage = Image.createImage("/graphics/loading.png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/options.png");
            logoImage = Image.createImage("/graphics/logothinking.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }

        wrappedLines = wrapText("Das Weltmeisterschaft Elfmeterschiessen. Ein Ball, ein Spieler und der Erfolg Ihres Landes liegt auf Ihren F\u00fcssen. Viel Gl\u00fcck!", 150, font);

    }

    /**
     * Draws the menu backdrop. Without loadSaved it shows the wrapped text, centred, until any key
     * is released. With loadSaved it shows no text and starts the game on the fourth frame, when
     * frameCount reaches 3.
     */
    public final void paintIntroText()
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), 0, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);

        // Centres the text block vertically. For example, a screen 208 pixels high with 4 lines of
        // 15 pixels gives (208-60)/2 = 74.
        int startY = (canvas.getHeight() - wrappedLines.size() * font.getHeight()) / 2;

        if (!loadSaved) {


            for (int i = 0; i < wrappedLines.size(); i++) {
                // x is the screen centre and anchor 17 is TOP|HCENTER, so each line is centred
                // horizontally.
                PauseMenu.drawText(this, graphics, (String) wrappedLines.elementAt(i), (canvas.getWidth()) / 2, startY + i * font.getHeight(), 240, 240, 240, 17, true);

            }
            if (isReleased(999)) {
                setState(5);
            }

        } else if (frameCount == 3) {

            setState(5);

        }
        frameCount++;

    }

    /**
     * Empties wrappedLines in place, so the same Vector is reused the next time the text is
     * wrapped.
     */
    public final void exitIntroText()
    {
        splashImage = null;
        backgroundImage = null;
        logoImage = null;

        wrappedLines.removeAllElements();
        System.gc();
    }

    /**
     * Creates the BattleScreen on the first game only and reuses it later. Each entry starts a
     * round with startRound(true).
     */
    public final void enterGame() {
        clearKeys();
        if (fightScene == null) {
            fightScene = new BattleScreen(this);
        }
        fightScene.startRound(true);
        // The saved game is loaded through the pause menu after startRound, so the loaded data is
        // applied to the round that was just started.
        if (loadSaved) {
            pauseMenu.loadGame();
        }
    }

    /**
     * paused is true while the pause menu is open over the fight. Key 120 or forcePause toggles
     * it, but not after the fight has finished.
     */
    public final void paintGame() {
        if ((isReleased(120) || forcePause) && !fightScene.finished) {
            forcePause = false;
            paused = !paused;
            if (paused) {
                // The pause menu's record name is set again each time the pause opens, before the
                // menu is drawn.
                pauseMenu.setRecordName("DSFBOXING");
            }
            fightScene.setPaused(paused);
        }
        // Fight input and updates run only while unpaused. Rendering runs every frame, so the
        // fight stays visible under the pause menu.
        if (!paused) {
            fightScene.handleInput();
            fightScene.update();
        }
        fightScene.render(graphics);
        if (paused) {
            int result;
            // A drawMenu result of 1 closes the menu and resumes the fight, and 2 returns to the
            // main menu. Any other value keeps the pause open.
            if ((result = pauseMenu.drawMenu(graphics)) == 1) {
                paused = !paused;
                fightScene.setPaused(paused);
            }
            if (result == 2) {
                setState(1);
            }
            return;
        }
    }

    /**
     * Asks the fight scene to release its background, then requests a collection. The fight scene
     * object itself is kept for the next game.
     */
    public final void exitGame() {
        fightScene.releaseBackground();
        System.gc();
    }

    /**
     * Starts in phase 0, the table view.
     */
    public final void enterScores() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/scores.png");
            logoImage = Image.createImage("/graphics/logohappy.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        menuIndex = 0;
    }

    /**
     * Phase 0 lists the five entries in array order, names on the left and scores on the right, 18
     * pixels apart. A key release either returns to the menu or, after a new high score, clears
     * the flag and starts phase 1. Phase 1 shows only the backdrop and returns to the menu after
     * 3000 ms or on any key release.
     */
    public final void paintScores() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), 0, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        if (menuIndex == 0) {
            graphics.setFont(font);
            graphics.setColor(0, 0, 0);

            for (int i = 0; i < 5; i++) {
                PauseMenu.drawText(this, graphics, playerNames[i], 10, 70 + (i * 18), 240, 240, 240, 20, true);
                // Anchor 24 is TOP|RIGHT, so the right edge of each score lines up 10 pixels from
                // the right side of the screen.
                PauseMenu.drawText(this, graphics, "" + scoreValues[i], canvas.getWidth() - 10, 70 + (i * 18), 240, 240, 240, 24, true);
            }
            PauseMenu.drawText(this, graphics, pressAnyKeyText, canvas.getWidth() / 2, canvas.getHeight() - artistsImage.getHeight() - 15, 240, 240, 240, 17, true);
            if (isReleased(999)) {
                if (!newHighScore) {
                    setState(1);
                    return;
                } else {
                    menuIndex = 1;
                    newHighScore = false;
                    timestamp = System.currentTimeMillis();
                    return;
                }
            }
        } else {
            if (isReleased(999) || System.currentTimeMillis() - timestamp > 3000L) {
                setState(1);
            }
        }
    }

    public final void exitScores() {
        backgroundImage = null;
        logoImage = null;
    }

    /**
     * Replaces row 4's name with eight spaces, one for each letter slot, and puts the cursor on
     * the first slot.
     */
    public final void enterNameEntry() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/scores.png");
            logoImage = Image.createImage("/graphics/logohappy.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        playerNames[4] = "        ";
        nameRow = 4;
        letterIndex = 0;
    }

    /**
     * Draws the prompt, eight underlined letter slots, the Clear and End labels, and arrow marks
     * above and below the current slot. Up and down cycle the letter in that slot. Right and left
     * move the cursor through slots 0..7, Clear (8) and End (9) with wrap-around. Confirm then
     * acts on Clear or End.
     */
    public final void paintNameEntry() {
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), 0, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        graphics.setColor(0, 0, 0);
        PauseMenu.drawText(this, graphics, "You have Hi-score", 10, canvas.getHeight() / 2 - font.getHeight() * 2 - 5, 240, 240, 240, 20, true);
        PauseMenu.drawText(this, graphics, "Enter your name:", 10, canvas.getHeight() / 2 - font.getHeight() * 1, 240, 240, 240, 20, true);
        // Clear and End are drawn as one string right-aligned 20 pixels from the edge.
        // optionsWidth lets the frames in the next lines be placed around each word.
        int optionsWidth = font.stringWidth("Clear    End");
        PauseMenu.drawText(this, graphics, "Clear    End", (canvas.getWidth() - 20) - optionsWidth, canvas.getHeight() / 2 + font.getHeight() * 4, 240, 240, 240, 20, true);
        graphics.setColor(0, 0, 0);
        // The frame starts 3 pixels before the label and is 4 pixels wider and taller than the
        // word, so it surrounds it with a small margin.
        if (letterIndex == 8) {
            graphics.drawRect(canvas.getWidth() - 23 - optionsWidth, canvas.getHeight() / 2 + font.getHeight() * 4 - 4, font.stringWidth("Clear") + 4, font.getHeight() + 4);
        } else if (letterIndex == 9) {
            graphics.drawRect((canvas.getWidth() - 23 - optionsWidth) + font.stringWidth("Clear    "), canvas.getHeight() / 2 + font.getHeight() * 4 - 4, font.stringWidth("End") + 4, font.getHeight() + 4);
        }
        // Each slot is W-wide plus an I-wide gap, and the eight slots are centred on the screen.
        // With W=11 and I=3 the pitch is 14, and on a 176-pixel screen slot 0 starts at 88-56=32.
        int maxCharWidth = font.charWidth('W');
        int minCharWidth = font.charWidth('I');
        for (int i = 0; i < 8; i++) {
            int xpos = canvas.getWidth() / 2 - ((maxCharWidth + minCharWidth) * 4) + i * (maxCharWidth + minCharWidth);
            graphics.drawLine(xpos, canvas.getHeight() / 2 + font.getHeight() * 2 + 3, xpos + maxCharWidth, canvas.getHeight() / 2 + font.getHeight() * 2 + 3);
            graphics.drawLine(xpos, canvas.getHeight() / 2 + font.getHeight() * 2 + 4, xpos + maxCharWidth, canvas.getHeight() / 2 + font.getHeight() * 2 + 4);
        }

        for (int i = 0; i < playerNames[nameRow].length(); i++) {
            int startX = canvas.getWidth() / 2 - ((maxCharWidth + minCharWidth) * 4) + i * (maxCharWidth + minCharWidth);
            // Centres a narrow letter within its slot. With W=11 and 'I'=3, (3-11)/2-1 gives -5,
            // so the 'I' is drawn 5 pixels right of the slot start.
            int startys = startX - ((font.charWidth(playerNames[nameRow].charAt(i)) - maxCharWidth) / 2 - 1);
            graphics.drawString("" + playerNames[nameRow].charAt(i), startys, canvas.getHeight() / 2 + font.getHeight() + 3, 20);
            // Two triangles are drawn over the current slot, one pointing up above the letter and
            // one pointing down below the underline.
            if (i == letterIndex) {
                int arrowX = canvas.getWidth() / 2 - ((maxCharWidth + minCharWidth) * 4) + i * (maxCharWidth + minCharWidth) + maxCharWidth / 2;
                int arrowLeftX = canvas.getWidth() / 2 - ((maxCharWidth + minCharWidth) * 4) + i * (maxCharWidth + minCharWidth);
                int arrowRightX = canvas.getWidth() / 2 - ((maxCharWidth + minCharWidth) * 4) + i * (maxCharWidth + minCharWidth) + maxCharWidth;
                graphics.drawLine(arrowLeftX, canvas.getHeight() / 2 + 5 + 9, arrowX, canvas.getHeight() / 2 - 2 + 9);
                graphics.drawLine(arrowX, canvas.getHeight() / 2 - 2 + 9, arrowRightX, canvas.getHeight() / 2 + 5 + 9);
                graphics.drawLine(arrowLeftX, canvas.getHeight() / 2 + 5 + 9, arrowRightX, canvas.getHeight() / 2 + 5 + 9);
                graphics.drawLine(arrowLeftX, canvas.getHeight() / 2 + font.getHeight() * 2 + 6, arrowX, canvas.getHeight() / 2 + font.getHeight() * 2 + 13);
                graphics.drawLine(arrowX, canvas.getHeight() / 2 + font.getHeight() * 2 + 13, arrowRightX, canvas.getHeight() / 2 + font.getHeight() * 2 + 6);
                graphics.drawLine(arrowLeftX, canvas.getHeight() / 2 + font.getHeight() * 2 + 6, arrowRightX, canvas.getHeight() / 2 + font.getHeight() * 2 + 6);
            }
        }
        // Up changes the letter only on slots 0..7, so it has no effect while the cursor is on
        // Clear or End. clearKeys afterwards discards all key states, so one release makes exactly
        // one change.
        if (isReleased(1) || isReleased(50)) {
            if (letterIndex < 8) {
                char c[] = playerNames[nameRow].toCharArray();
                // Up steps the letter forward; past 'Z' (90), or when starting from a space, it
                // becomes 'A' (65).
                c[letterIndex]++;
                if (c[letterIndex] > 90 || c[letterIndex] - 1 == 32) {
                    c[letterIndex] = 65;
                }
                playerNames[nameRow] = String.valueOf(c);
            }
            clearKeys();
        }
        // Down steps the letter back. From 'A', or from a space, it wraps to 'Z' (90).
        if (isReleased(6) || isReleased(56)) {
            if (letterIndex < 8) {
                char c[] = playerNames[nameRow].toCharArray();
                c[letterIndex]--;
                if (c[letterIndex] < 65 || c[letterIndex] == 32) {
                    c[letterIndex] = 90;
                }
                playerNames[nameRow] = String.valueOf(c);
            }
            clearKeys();
        }
        // Right walks the ten cursor positions 0..9, wrapping from End back to the first slot.
        if (isReleased(5) || isReleased(54)) {
            letterIndex++;
            if (letterIndex > 9) {
                letterIndex = 0;
            }
            clearKeys();
        }
        if (isReleased(2) || isReleased(52)) {
            letterIndex--;
            if (letterIndex < 0) {
                letterIndex = 9;
            }
            clearKeys();
        }
        // Confirm does nothing on a letter slot. It acts only on Clear or End.
        if (isReleased(8) || isReleased(53)) {
            if (letterIndex == 8) {
                char c[] = playerNames[nameRow].toCharArray();
                // Clear blanks the rightmost letter that is not a space, whatever slot the cursor
                // is on. Repeated presses erase the name from the end.
                for (int i = c.length - 1; i >= 0; i--) {
                    if (c[i] != ' ') {
                        c[i] = ' ';
                        break;
                    }
                }

                playerNames[nameRow] = String.valueOf(c);
                clearKeys();
                return;
            }
            // End sorts the table so the new entry takes its place, stores it, and shows the score
            // screen.
            if (letterIndex == 9) {
                sortScores();
                saveScores();
                setState(9);
            }
        }
    }

    public final void exitNameEntry() {
        backgroundImage = null;
        logoImage = null;
    }

    /**
     * Loads the backdrop and the scroll-bar sprite, starts at the first help line, and reads the
     * help text again on every entry.
     */
    public final void enterManual() {
        clearKeys();
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/manual.png");
            logoImage = Image.createImage("/graphics/logothinking.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        try {
            scrollImage = Image.createImage("/graphics/scrollgfx.png");
        } catch (IOException ioexception) {
        }
        menuIndex = 0;
        loadHelpText();
    }

    /**
     * Shows six help lines starting at menuIndex, with a scroll bar on the right. Down and up page
     * by six lines, and key 120 returns to the main menu.
     */
    public final void paintManual() {
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), 0, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        // Draws six lines, menuIndex to menuIndex+5, at x=6, starting just below the top of the
        // list area at y=70.
        drawHelpLines(menuIndex, 6, 70 + 8);
        // scroll bar: up arrow, down arrow, then the thumb positioned by the current line
        graphics.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), 70, 11, 8);
        // scrollImage holds several 11x8 pieces stacked vertically. The clip shows one piece at a
        // time, and here it shows the top piece at y=70.
        graphics.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), 70, 20);
        graphics.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), 153, 11, 8);
        // Drawn 8 pixels above the clip, so the clip at y=153 shows the image rows 8..15.
        graphics.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), 145, 20);
        // Maps the first visible line to a thumb offset of 0..79. For example, menuIndex 48 gives
        // 48*80/54 = 71, which puts the thumb at y=148.
        int i = menuIndex * 80 / helpLines.length;
        graphics.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), 77 + i, 11, 8);
        // Drawn 17 pixels above the clip, so the thumb shows the image rows 17..24.
        graphics.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), (77 + i) - 17, 20);
        // The clip is reset to the full screen so the Back label and the next frame are not
        // confined to the thumb area.
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        if (isReleased(6) || isReleased(56)) {
            // Moves forward only when the next page starts inside the array. From 48, 48+6=54 is
            // not below 54, so the view stays on the last page.
            if (menuIndex + 5 + 1 < helpLines.length) {
                menuIndex += 5 + 1;
            }
        } else if (isReleased(1) || isReleased(50)) {
            menuIndex -= 5 + 1;
            if (menuIndex < 0) {
                menuIndex = 0;
            }
        }
        // Anchor 24 is TOP|RIGHT, which places the Back label 10 pixels from the right edge.
        PauseMenu.drawText(this, graphics, backText, canvas.getWidth() - 10, 163, 240, 240, 240, 24, true);
        if (isReleased(120)) {
            setState(1);
        }
    }

    public final void exitManual() {
        scrollImage = null;
        backgroundImage = null;
        logoImage = null;
        System.gc();
    }

    /**
     * Starts on the first credits page, with the page timer starting now.
     */
    public final void enterCredits() {
        clearKeys();
        try {
            creditsImage = Image.createImage("/graphics/creditscreen.png");
        } catch (IOException ioexception) {
        }
        loadTitleImages();
        try {
            backgroundImage = Image.createImage("/graphics/credits.png");
            logoImage = Image.createImage("/graphics/logothinking.png");
        } catch (IOException e) {
            System.out.println("Can't load img");
        }
        menuIndex = 0;
        frameCount = 0;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Shows one credits page at a time inside the framed image, moving on every 2000 ms and
     * wrapping after the last page. Any key release returns to the main menu.
     */
    public final void paintCredits() {
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 0, backgroundImage.getHeight(), 20);
        graphics.drawImage(logoImage, canvas.getWidth() - logoImage.getWidth(), 0, 20);
        graphics.drawImage(artistsImage, (canvas.getWidth() >> 1) - (artistsImage.getWidth() >> 1), canvas.getHeight() - artistsImage.getHeight(), 20);
        graphics.drawImage(creditsImage, canvas.getWidth() / 2 - creditsImage.getWidth() / 2, canvas.getHeight() / 2 - creditsImage.getHeight() / 2 + 10, 20);
        // Each inner array is one page: a heading followed by its names. Pages can have different
        // lengths.
        String creditLines[][] = {
            {
                "Created by", "Sample Studio"
            }, {
                "Game Design", "Alex Brown", "Chris Green"
            }, {
                "Production", "Dana White"
            }, {
                "Graphics by", "Evan Black"
            }, {
                "Coding by", "Frank Gray", "Gina Blue"
            }, {
                "Sounds and", "Music by", "Henry Stone"
            }, {
                "Quality", "Assurance by", "Ivy Lane", "Jamie Fox"
            }
        };
        if (System.currentTimeMillis() - timestamp > 2000L) {
            frameCount++;
            // After the last of the seven pages, the index returns to the first one.
            if (frameCount > creditLines.length - 1) {
                frameCount = 0;
            }
            timestamp = System.currentTimeMillis();
        }

        // Spreads the lines of a page evenly over the frame height. A 100-pixel frame with 3 lines
        // gives 100/4-2 = 23, so the lines sit at offsets 29, 52 and 75 from the frame top.
        int lineDist = creditsImage.getHeight() / (creditLines[frameCount].length + 1) - 2;
        for (int i = 0; i < creditLines[frameCount].length; i++) {
            graphics.drawString(creditLines[frameCount][i], canvas.getWidth() / 2, canvas.getHeight() / 2 - creditsImage.getHeight() / 2 + 6 + (i + 1) * lineDist, 17);
        }
        graphics.setColor(0, 0, 0);
        PauseMenu.drawText(this, graphics, pressAnyKeyText, canvas.getWidth() / 2, (canvas.getHeight() - artistsImage.getHeight()) - 15, 240, 240, 240, 17, true);
        if (isReleased(999)) {
            setState(1);
        }
    }

    public final void exitCredits() {
        creditsImage = null;
        backgroundImage = null;
        logoImage = null;
        System.gc();
    }

    /**
     * Opens the score store, creating it if it is missing, and serialises the table in array
     * order. writeRecord then stores the bytes and closes the store. Exceptions during opening or
     * writing are swallowed.
     */
    public final void saveScores() {
        try {
            recordStore = RecordStore.openRecordStore("scores", true);
        } catch (RecordStoreException recordstoreexception) {
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Record layout: five pairs of an int score followed by a UTF name. loadScores reads
            // exactly this order.
            for (int i = 0; i < 5; i++) {
                dataOutputStream.writeInt(scoreValues[i]);
                dataOutputStream.writeUTF(playerNames[i]);
            }

        } catch (Exception exception) {
        }
        writeRecord(byteArrayOutputStream);
    }

    /**
     * Greedy word wrap that breaks only at spaces. For each space, if the text from offset up to
     * that space is too wide, the text up to the previous space becomes a line. Trace with "aa bb
     * cc", where only "aa bb" fits: both spaces pass the loop, the remainder check then emits "aa
     * bb", and the last line is "cc".
     */
    public final Vector wrapText(String str, int maxWidth, Font font) {
        Vector vector = new Vector();

        // Holds the index of every space, in order; only the first numSpaces entries are used.
        int spaces[] = new int[str.length()];
        int numSpaces = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                spaces[numSpaces++] = i;
            }
        }
        int offset = 0;
        // Each space is checked once, so a single line ends before the first space at which its
        // text no longer fits.
        for (int j = 0; j < numSpaces; j++) {
            if (font.stringWidth(str.substring(offset, spaces[j])) > maxWidth) {
                vector.addElement(str.substring(offset, spaces[j - 1]));
                offset = spaces[j - 1] + 1;
            }
        }

        // The text after the last break can still be too wide once the final word is included. In
        // that case it is split once more at the last space.
        if (font.stringWidth(str.substring(offset)) > maxWidth) {
            vector.addElement(str.substring(offset, spaces[numSpaces - 1]));
            offset = spaces[numSpaces - 1] + 1;
        }


        vector.addElement(str.substring(offset));
        return vector;
    }

    /**
     * Restores the table from record 1 of the score store. If the store or the record cannot be
     * read, the exception is swallowed and the constructor's default table stays in place.
     */
    private void loadScores() {
        try {
            recordStore = RecordStore.openRecordStore("scores", true);
        } catch (RecordStoreException recordstoreexception) {
        }
        try {
            byte[] byteArray = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // A next record ID of 1 means no record was ever added, so nothing is read.
                if (recordStore.getNextRecordID() != 1) {
                    for (int i = 0; i < 5; i++) {
                        scoreValues[i] = dataInputStream.readInt();
                        playerNames[i] = dataInputStream.readUTF();
                    }

                }
            } catch (Exception exception) {
            }
        } catch (Exception exception1) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException recordstoreexception1) {
        }
    }

    // bubble sort of the score table, lowest score first
    final void sortScores() {
        // Each pass compares neighbours from the pair (3,4) down to (0,1) and swaps any pair whose
        // lower index holds the higher score. Passes repeat until one makes no swap. For example,
        // 1000,800,600,400,200 ends as 200,400,600,800,1000, with the names moved along with their
        // scores.
        boolean swapped;
        do {
            swapped = false;
            int i = 4;
            do {
                i--;
                if (scoreValues[i + 1] >= scoreValues[i]) {
                    continue;
                }
                int k = scoreValues[i];
                String s = playerNames[i];
                scoreValues[i] = scoreValues[i + 1];
                playerNames[i] = playerNames[i + 1];
                scoreValues[i + 1] = k;
                playerNames[i + 1] = s;
                swapped = true;
            } while (i != 0);
        } while (swapped != false);
    }

    /**
     * Game saving and loading pass the stream straight to the fight scene. IOExceptions go to the
     * caller.
     */
    public final void saveGame(DataOutputStream dataoutputstream) throws IOException {
        fightScene.save(dataoutputstream);
    }

    public final void loadGame(DataInputStream datainputstream) throws IOException {
        fightScene.load(datainputstream);
    }

    /**
     * Stores the serialised table in the already-open store and then closes it. Record errors are
     * swallowed, so a failed write leaves the previous data.
     */
    private void writeRecord(ByteArrayOutputStream byteArrayOutputStream) {
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            // A next ID of 2 means record 1 exists, so it is overwritten. Otherwise the bytes are
            // added as a new record.
            if (recordStore.getNextRecordID() == 2) {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            } else {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
        } catch (RecordStoreException recordstoreexception) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException recordstoreexception1) {
        }
    }

    /**
     * Reads the help resource one byte at a time, collecting characters until a newline byte and
     * storing each finished line in the next slot of helpLines. A final line without a newline is
     * kept when a slot is free.
     */
    public final void loadHelpText() {
        InputStream inputstream = getClass().getResourceAsStream("/graphics/Help.txt");
        String s = "";
        byte abyte0[] = new byte[1];
        int i = 0;
        try {
            while (inputstream.read(abyte0) != -1) {
                String s1;
                // Each byte becomes its own String, so text is decoded byte by byte with the
                // platform's default encoding.
                if (!(s1 = new String(abyte0)).endsWith(String.valueOf('\n'))) {
                    s = s.concat(s1);
                } else {
                    // Drops the last character collected before the newline. For text with CR LF
                    // line ends, this removes the carriage return.
                    String s2 = s.substring(0, s.length() - 1);
                    helpLines[i++] = s2;
                    s = "";
                }
            }
            if (i < helpLines.length) {
                helpLines[i] = s;
            }
            inputstream.close();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Draws up to six lines from firstLine, lineHeight apart, stopping early at the end of
     * helpLines. Because it is a do-while, the line at firstLine is always drawn, so firstLine
     * must be a valid index.
     */
    public final void drawHelpLines(int firstLine, int xpos, int ypos)
    {
        int l = firstLine;
        int k = 0;
        do {
            PauseMenu.drawText(this, graphics, helpLines[l], xpos, ypos + k * lineHeight, 240, 240, 240, 20, true);
            l++;
            k++;
        } while (k <= 5 && l < helpLines.length);
    }

    static {
        pressAnyKeyText = "Press any key";
        backText = "Back";
    }
}
