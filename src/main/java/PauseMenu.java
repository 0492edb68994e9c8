/*
 * Draws the pause overlay with its Save, Resume and End entries, and keeps game state and options
 * in RMS record stores named after recordName. drawMenu() is called once per frame and returns -1
 * until an entry is chosen. Choosing Save makes the next call write the game through saveGame()
 * and then show a Saving message with dots for about 3.5 seconds before the menu returns. Each
 * store keeps its data in record 1: a next record id of 2 means exactly one record has been added,
 * and it is overwritten; otherwise a new record is added. The load and save methods return 0 on
 * success and 2 on failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {
    public Image overlayImage;
    public PenaltyScreen game;
    public int selected = 0;
    public boolean saveChosen = false;
    public String recordName;
    public int savingFrames = 0;
    public long savingStart = 0L;

    /**
     * Gives text a one-pixel black outline by drawing it at four diagonal offsets, then draws it
     * in the requested colour on top. The anchor 17 used by callers is HCENTER | TOP, and 20 is
     * TOP | LEFT; bold marks the highlighted entry.
     */
    public static final void drawText(PenaltyScreen top, Graphics g, String text, int x, int y, int r, int gr, int b, int anchor, boolean bold) {
        Font f = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(f);
        g.setColor(0, 0, 0);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(r, gr, b);
        g.drawString(text, x, y, anchor);
    }

    public PauseMenu(PenaltyScreen g) {
        game = g;
        try {
            overlayImage = Image.createImage("/graphics/overlay.png");
        } catch (Exception e) {}
    }

    /**
     * Also clears the selection and any pending save, so a new name never inherits a Save chosen
     * under the old one.
     */
    public final void setRecordName(String aName) {
        selected = 0;
        saveChosen = false;
        recordName = aName;
    }

    /**
     * Tiles overlayImage every 24 px across a 176 by 204 area, with each tile anchored at its
     * top-left corner.
     */
    public final void drawBackdrop(Graphics g) {
        int y = 0;
        while (y < 204) {
            int x = 0;
            while (x < 176) {
                g.drawImage(overlayImage, x, y, 20);
                x += 24;
            }
            y += 24;
        }
    }

    /**
     * The save runs at the start of the call after Save is chosen, before anything is drawn, so
     * the frame that returned 0 still showed the menu. savingStart is taken after the save, so the
     * time spent saving does not eat into the first 500 ms step.
     */
    public final int drawMenu(Graphics g) {
        if (saveChosen) {
            saveGame();
            saveChosen = false;
            savingFrames = 7;
            savingStart = System.currentTimeMillis();
        } 
        g.setClip(0, 0, game.canvas.getWidth(), game.canvas.getHeight());
        drawBackdrop(g);
        g.setClip(0, 0, game.canvas.getWidth(), game.canvas.getHeight());
        // A negative savingFrames shows only the backdrop and counts up by one per call until the
        // menu reappears at 0.
        if (savingFrames < 0) {
            savingFrames++;
        } else if (savingFrames == 0) {
            drawText(game, g, "PAUSED", game.canvas.getWidth() / 2, game.canvas.getHeight() / 2 - 22, 255, 255, 255, 17, true);
            int textY = game.canvas.getHeight() / 2 - 5;
            drawText(game, g, "Save", game.canvas.getWidth() / 2, textY, 255, 255, 255, 17, selected == 0);
            textY += 19;
            drawText(game, g, "Resume", game.canvas.getWidth() / 2, textY, 255, 255, 255, 17, selected == 1);
            textY += 19;
            drawText(game, g, "End", game.canvas.getWidth() / 2, textY, 255, 255, 255, 17, selected == 2);
            drawText(game, g, ">", 20, game.canvas.getHeight() / 2 - 5 + 19 * selected, 255, 255, 255, 20, false);
            // Only one navigation key is handled per call, and each acts on release. Up is game
            // action 1 or key 2 (code 50), down is action 6 or key 8 (56), and select is action 8
            // or key 5 (53). Moving past the first or last entry wraps to the other end.
            if (!game.isReleased(1) && !game.isReleased(50)) {
                if (!game.isReleased(6) && !game.isReleased(56)) {
                    if (game.isReleased(8) || game.isReleased(53)) {
                        switch (selected) {
                            case 0:
                                saveChosen = true;
                                return 0;
                            case 1:
                                selected = 0;
                                return 1;
                            case 2:
                                selected = 0;
                                return 2;
                        } 
                    } 
                } else {
                    selected++;
                    if (selected > 2) {
                        selected = 0;
                    } 
                } 
            } else {
                selected--;
                if (selected < 0) {
                    selected = 2;
                } 
            } 
        } else {
            drawText(game, g, "Saving", game.canvas.getWidth() / 2, game.canvas.getHeight() / 2 - 5, 255, 255, 255, 17, true);
            int startX = game.canvas.getWidth() / 2 - 20;
            // The dots grow from none to six as savingFrames falls from 7 to 1, one step each time
            // more than 500 ms have passed.
            for (int i = 0; i < 7 - savingFrames; i++) {
                drawText(game, g, ".", startX + i * 7, game.canvas.getHeight() / 2, 255, 255, 255, 20, true);
            }
            if (System.currentTimeMillis() - savingStart > 500L) {
                savingFrames--;
                savingStart = System.currentTimeMillis();
            } 
        } 
        return -1;
    }

    /**
     * Opening with create set to true means a first load makes an empty store and then returns 2,
     * because it finds no record.
     */
    public final int loadGame() {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(recordName, true);
        } catch (RecordStoreException e) {
            return 2;
        } 
        try {
            if (store.getNextRecordID() == 2) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                DataInputStream reader = new DataInputStream(buffer);
                try {
                    game.loadGame(reader);
                } catch (IOException e) {
                    store.closeRecordStore();
                    return 2;
                } 
            } else {
                store.closeRecordStore();
                return 2;
            } 
        } catch (RecordStoreException e) {
            return 2;
        } 
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return 2;
        } 
        return 0;
    }

    /**
     * The state is serialized into memory first, so if game.saveGame throws, the record already
     * stored is left unchanged.
     */
    public final int saveGame() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
        } catch (RecordStoreException e) {
            return 2;
        } 
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(buffer);
        try {
            game.saveGame(writer);
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignored) {}
            return 2;
        } 
        byte[] data = buffer.toByteArray();
        try {
            if (store.getNextRecordID() == 2) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            } 
        } catch (RecordStoreException e) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignored) {}
            return 2;
        } 
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return 2;
        } 
        return 0;
    }

    /**
     * Options go to their own store, named recordName followed by OPTIONS, as soundOn then
     * difficulty; loadOptions reads them back in the same order.
     */
    public final int saveOptions() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName + "OPTIONS", true);
        } catch (RecordStoreException e) {
            return 2;
        } 
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(buffer);
        try {
            writer.writeBoolean(game.soundOn);
            writer.writeInt(game.difficulty);
        } catch (Exception e) {
            return 2;
        } 
        byte[] data = buffer.toByteArray();
        try {
            if (store.getNextRecordID() == 2) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            } 
        } catch (RecordStoreException e) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignored) {}
            return 2;
        } 
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return 2;
        } 
        return 0;
    }

    public final int loadOptions() {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(recordName + "OPTIONS", true);
        } catch (RecordStoreException e) {
            return 2;
        } 
        try {
            if (store.getNextRecordID() == 2) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                DataInputStream reader = new DataInputStream(buffer);
                try {
                    game.soundOn = reader.readBoolean();
                    game.difficulty = reader.readInt();
                } catch (IOException ignored) {}
            } else {
                // With no stored options, sound is on and difficulty is 1.
                game.soundOn = true;
                game.difficulty = 1;
            } 
        } catch (RecordStoreException e) {
            return 2;
        } 
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return 2;
        } 
        return 0;
    }
}
