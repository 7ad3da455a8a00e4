/*
 * Walks level flow by forcing each part's fights to end. defeatFighters damages every enabled
 * actor of state 14 or less. The methods then wait for canvas state 0 with a loadMode matching the
 * next step: 2 or 5 for an event part, 3 for the next level and 0 for the title. Then they wait
 * for play again. The methods run in name order on one game: b resumes a's boss fight, c leaves
 * the menu for d's level 6, and d's win turns on the special mode that e switches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A level's parts, its closing dialogue, the next level, the game won and special mode.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest extends GameHarness
{
    @BeforeClass
    public static void startGame() {
        start();
        startNewGame();
    }
    
    @Test
    public void a_clearingTheFirstPartLoadsTheBossFight() {
        // stageStarted is false in level 1's first part and true once the event part has loaded.
        assertFalse(canvas.stage.stageStarted);
        defeatFighters();
        // After the first part, loadMode 2 brings the event part, with one actor of state 6 and
        // variant 1, a small dialog, and images 11 and 12 loaded.
        waitFor("the event part's load", () -> canvas.state == 0 && canvas.loadMode == 2);
        waitForPlay();
        assertEquals(1, MapScene.actors.length);
        assertEquals(6, MapScene.actors[0].state);
        assertEquals(1, MapScene.actors[0].variant);
        assertTrue(canvas.stage.stageStarted);
        assertFalse(canvas.stage.dialogLarge);
        assertNotNull(CharacterSprite.images[11]);
        assertNotNull(CharacterSprite.images[12]);
    }
    
    @Test
    public void b_resumingTheEventPartRestoresItsImages() {
        // Leaving for the menu drops image 11. Resuming with FIRE reloads images 11 and 12 and
        // keeps the same boss object in the actors array.
        final Enemy boss = MapScene.actors[0];
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
        assertNull(CharacterSprite.images[11]);
        pressUntil(FIRE, "loading", () -> canvas.state == 0);
        waitForPlay();
        assertSame(boss, MapScene.actors[0]);
        assertNotNull(CharacterSprite.images[11]);
        assertNotNull(CharacterSprite.images[12]);
    }
    
    @Test
    public void c_closingDialogueLeadsToTheNextLevelAndKeepsALaterUnlock() throws Exception {
        defeatFighters();
        waitFor("the closing dialogue", () -> MapScene.dialogWaiting);
        // DOWN turns one line and leaves dialogWaiting true; the FIRE that follows ends the
        // dialogue.
        canvas.keyPressed(DOWN);
        canvas.keyReleased(DOWN);
        assertTrue("one line of two turned", MapScene.dialogWaiting);
        canvas.keyPressed(FIRE);
        canvas.keyReleased(FIRE);
        assertFalse(MapScene.dialogWaiting);
        // loadMode 3 loads level 2, whose first actor has state 2, and raises savedLevel to 2.
        waitFor("the next level's load", () -> canvas.state == 0 && canvas.loadMode == 3);
        waitForPlay();
        assertEquals(2, canvas.currentLevel);
        assertEquals(2, MapScene.actors[0].state);
        assertEquals(2, canvas.savedLevel);
        // Lowering the field and reloading the records brings back 2, showing it was also written
        // to the record store.
        canvas.savedLevel = 1;
        canvas.loadRecords();
        assertEquals("saved in the record store", 2, canvas.savedLevel);
        // With savedLevel raised to 4, clearing level 2 must not lower it to 3; the level select
        // still offers 4 before the right soft key backs out.
        canvas.savedLevel = 4;
        defeatFighters();
        waitFor("level 2's closing dialogue", () -> MapScene.dialogWaiting);
        pressUntil(FIRE, "level 3", () -> canvas.currentLevel == 3);
        waitForPlay();
        assertEquals("a replayed level keeps the later unlock", 4, canvas.savedLevel);
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
        choose(1, 7);
        pressUntil(RIGHT, "level 4 offered", () -> canvas.levelNumber == 4);
        pressUntil(RIGHT_SOFT, "the menu", GameHarness::onMenu);
    }
    
    @Test
    public void d_levelSixHasTwoBossFightsAndWinningUnlocksSpecialMode() {
        // Level 6 has two event parts: loadMode 2, then loadMode 5. The second boss is state 6,
        // variant 2, with a large dialog and images 2 and 28 loaded.
        canvas.savedLevel = 6;
        selectLevel(6);
        defeatFighters();
        waitFor("event 1", () -> canvas.state == 0 && canvas.loadMode == 2);
        waitForPlay();
        defeatFighters();
        waitFor("event 2", () -> canvas.state == 0 && canvas.loadMode == 5);
        waitForPlay();
        assertEquals(6, MapScene.actors[0].state);
        assertEquals(2, MapScene.actors[0].variant);
        assertTrue(canvas.stage.dialogLarge);
        assertNotNull(CharacterSprite.images[2]);
        assertNotNull(CharacterSprite.images[28]);
        defeatFighters();
        waitFor("the closing dialogue", () -> MapScene.dialogWaiting);
        // After the last dialogue levelCleared is set, and loadMode 0 leads back to the menu.
        // hiddenMenuRows at 0 lets UP wrap to index 5, and the reloaded records carry the special
        // mode and the row count 0.
        pressUntil(FIRE, "the congratulations", () -> canvas.levelCleared);
        waitFor("the title loader", () -> canvas.state == 0 && canvas.loadMode == 0);
        waitForMenu();
        assertEquals(0, GameCanvas.hiddenMenuRows);
        pressUntil(UP, "the sixth entry", () -> canvas.selectedIndex == 5);
        canvas.loadRecords();
        assertTrue(GameCanvas.savedSpecialMode);
        assertEquals(0, GameCanvas.savedHiddenMenuRows);
    }
    
    @Test
    public void e_specialModeSetsThePowerTypeAndItsVolleys() {
        // Entry 5 opens screen 12, where levelNumber 0 is on and 1 is off. FIRE with off leaves
        // power type 0 and player state 1; FIRE with on gives power type 5.
        choose(5, 12);
        assertEquals("on after the win", 0, canvas.levelNumber);
        pressUntil(LEFT, "off", () -> canvas.levelNumber == 1);
        pressUntil(FIRE, "the menu", GameHarness::onMenu);
        assertFalse(GameCanvas.specialMode);
        assertEquals(0, player().powerType);
        assertEquals(1, player().state);
        choose(5, 12);
        pressUntil(RIGHT, "on", () -> canvas.levelNumber == 0);
        pressUntil(FIRE, "the menu", GameHarness::onMenu);
        assertTrue(GameCanvas.specialMode);
        assertEquals(5, player().powerType);
        pressUntil(UP, "the first entry", () -> canvas.selectedIndex == 0);
        // A new game keeps power type 5. The enemies are frozen so nothing interrupts the idle
        // state 5.
        startNewGame();
        assertEquals(5, player().powerType);
        freezeEnemies();
        waitFor("idle", () -> player().state == 5);
        canvas.keyPressed(FIRE);
        // State 20 is asserted straight after the press, with no wait.
        assertEquals("the volley", 20, player().state);
        waitFor("its shots", () -> overlayOfState(54) != null && overlayOfState(53) != null);
        // FIRE stays held until overlays of states 54 and 53 have both appeared.
        canvas.keyReleased(FIRE);
    }
}
