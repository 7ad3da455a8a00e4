/*
 * Checks the title sequence and each menu screen on one running MIDlet, in name order. Each method
 * starts and ends on the menu so that the next can choose from it. choose moves the cursor to an
 * entry and waits for that screen's state. The right soft key backs out without applying, and FIRE
 * confirms. The z_ prefix keeps the exit last, since it ends the game thread that the others need.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title sequence and the menu's screens, each entered and left with the keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness
{
    @BeforeClass
    public static void startGame() {
        start();
    }
    
    @Test
    public void a_titleSequenceEndsOnTheMenu() {
        // start has already waited for the menu, state 3, so the title sequence has run through
        // without stopping the game thread.
        assertEquals(3, canvas.state);
        assertTrue("the loop runs on", canvas.gameThread.isAlive());
        // the intro's wave buffers are dropped when state -1 ends
        assertNull(canvas.offscreenImage);
        assertEquals(0, canvas.selectedIndex);
    }
    
    @Test
    public void b_cursorWrapsOverFiveEntries() {
        // From index 0, UP wraps to 4 and DOWN from 4 wraps to 0, showing entries 0 to 4.
        pressUntil(UP, "wrap to the last entry", () -> canvas.selectedIndex == 4);
        pressUntil(DOWN, "wrap to the first entry", () -> canvas.selectedIndex == 0);
        pressUntil(DOWN, "the second entry", () -> canvas.selectedIndex == 1);
    }
    
    @Test
    public void c_helpPagesAndGoesBack() {
        // Help is entry 2, screen 8. lineCount above visibleLines means there is more to scroll,
        // and DOWN must bring scrollLine to 8 before UP returns it to 0.
        choose(2, 8);
        assertTrue("the help text fills more than a page", canvas.lineCount > canvas.visibleLines);
        pressUntil(DOWN, "the next page", () -> canvas.scrollLine == 8);
        pressUntil(UP, "the first page", () -> canvas.scrollLine == 0);
        pressUntil(RIGHT_SOFT, "the menu", GameHarness::onMenu);
    }
    
    @Test
    public void d_soundSettingsApplyOnlyOnConfirm() {
        // Sound is entry 3, screen 10, where levelNumber 1 shows off and 0 on. A choice dropped
        // with the right soft key leaves soundOn false; only FIRE applies it.
        choose(3, 10);
        assertEquals("off is shown", 1, canvas.levelNumber);
        pressUntil(LEFT, "on", () -> canvas.levelNumber == 0);
        pressUntil(RIGHT_SOFT, "the menu", GameHarness::onMenu);
        assertFalse(MusicPlayer.soundOn);
        choose(3, 10);
        pressUntil(RIGHT, "on", () -> canvas.levelNumber == 0);
        pressUntil(FIRE, "the menu", GameHarness::onMenu);
        assertTrue(MusicPlayer.soundOn);
    }
    
    @Test
    public void e_levelSelectStaysWithinTheSavedLevel() {
        // savedLevel 3 caps the select. LEFT at level 1 only sets scrollDirection to 1. RIGHT at
        // level 3 only sets it to 2 with animStep 0. levelNumber stays put each time.
        canvas.savedLevel = 3;
        choose(1, 7);
        assertEquals(1, canvas.levelNumber);
        pressUntil(LEFT, "a press below level 1", () -> canvas.scrollDirection == 1);
        assertEquals(1, canvas.levelNumber);
        pressUntil(RIGHT, "level 3", () -> canvas.levelNumber == 3);
        pressUntil(RIGHT, "a press past the saved level", () -> canvas.scrollDirection == 2 && canvas.animStep == 0);
        assertEquals(3, canvas.levelNumber);
        pressUntil(RIGHT_SOFT, "the menu", GameHarness::onMenu);
        // Put back to 1 so later methods start from the lowest cap.
        canvas.savedLevel = 1;
    }
    
    @Test
    public void f_recordsKeepOneRecordOfLevelUnlocksAndSpecialMode() throws Exception {
        // Saving twice, then overwriting the three fields and loading, shows that all three come
        // back from the store and that the store still holds a single record.
        canvas.savedLevel = 4;
        GameCanvas.savedHiddenMenuRows = 0;
        GameCanvas.savedSpecialMode = true;
        canvas.saveRecords();
        canvas.saveRecords();
        canvas.savedLevel = 1;
        GameCanvas.savedHiddenMenuRows = 1;
        GameCanvas.savedSpecialMode = false;
        canvas.loadRecords();
        assertEquals(4, canvas.savedLevel);
        assertEquals(0, GameCanvas.savedHiddenMenuRows);
        assertTrue(GameCanvas.savedSpecialMode);
        // With false, openRecordStore throws instead of creating a store, so this also shows the
        // canvas wrote a store by this name.
        final RecordStore store = RecordStore.openRecordStore("ShangHaiTanV600", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        canvas.savedLevel = 1;
    }
    
    @Test
    public void g_musicPlaysDuringPlayWithSoundOn() {
        // With sound forced on, music.state[0] reads 1 in play and 0 once the right soft key
        // pauses. The left soft key then returns to the menu for the exit.
        MusicPlayer.soundOn = true;
        startNewGame();
        waitFor("the music", () -> canvas.gameThread.music.state[0] == 1);
        pressUntil(RIGHT_SOFT, "pause", () -> canvas.paused);
        waitFor("the music to stop", () -> canvas.gameThread.music.state[0] == 0);
        pressUntil(RIGHT_SOFT, "resume", () -> !canvas.paused);
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
    }
    
    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        // Exit is entry 4, screen 99. Joining the game thread for up to 10 seconds and finding it
        // dead shows the loop has ended.
        choose(4, 99);
        canvas.gameThread.join(10000);
        assertFalse(canvas.gameThread.isAlive());
    }
}
