/*
 * Plays level 1 with the keys on one running MIDlet, in name order, with each method picking up
 * the player where the previous one left him. Input goes through the canvas's keyPressed and
 * keyReleased. Results are read from the player, the stage's camera and view fields, the overlays
 * and the canvas state. The last methods leave play for the menu and come back, lose lives, and
 * answer the continue prompt both ways, ending on the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 played with the keys: moving, attacking, pausing, the menu and back, lives.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness
{
    @BeforeClass
    public static void startGame() {
        start();
    }
    
    @Test
    public void a_newGameLeadsThroughTheStoryToLevelOne() {
        // A new game starts level 1 with 2 lives left and the player at 30,120 among four actors.
        startNewGame();
        assertEquals(1, canvas.currentLevel);
        assertEquals(2, canvas.livesLeft);
        assertTrue(player().isEnabled());
        assertEquals(30, player().x);
        assertEquals(120, player().y);
        assertEquals(4, MapScene.actors.length);
        // the contact box under the feet is set by the player's paint, beside his shadow
        waitFor("the contact box", () -> player().contactY == player().y + 32);
        // Freezing the enemies stops them from hitting or moving the player while the later
        // methods measure him.
        freezeEnemies();
    }
    
    @Test
    public void b_arrowStepsUntilReleased() {
        final int x = player().x;
        // Held RIGHT walks in state 2 for more than 8 pixels. Release gives state 1 at once, and x
        // then stays fixed for 400 ms.
        canvas.keyPressed(RIGHT);
        waitFor("a step", () -> player().state == 2 && player().x > x + 8);
        canvas.keyReleased(RIGHT);
        assertEquals(1, player().state);
        final int stopped = player().x;
        sleep(400);
        assertEquals(stopped, player().x);
    }
    
    @Test
    public void c_secondPressWithin400msDashes() {
        // The second LEFT press comes about 150 ms after the first; it must give state 7.
        hold(LEFT, 150);
        canvas.keyPressed(LEFT);
        waitFor("the dash", () -> player().state == 7);
        canvas.keyReleased(LEFT);
    }
    
    @Test
    public void d_playerStaysInTheViewAndOnTheFloor() {
        // Each arrow is held long enough to reach its limit. y stops within 4 of viewMinY and x
        // within 4 of viewX. The bottom edge plus 6 ends between cameraY + 204 and cameraY + 207.
        hold(UP, 2500);
        assertTrue(player().y >= canvas.stage.viewMinY);
        assertTrue(player().y < canvas.stage.viewMinY + 4);
        hold(LEFT, 2000);
        assertTrue(player().x >= canvas.stage.viewX);
        assertTrue(player().x < canvas.stage.viewX + 4);
        hold(DOWN, 3000);
        assertTrue(player().y + player().height + 6 < canvas.stage.cameraY + 208);
        assertTrue(player().y + player().height + 6 + 4 >= canvas.stage.cameraY + 208);
    }
    
    @Test
    public void e_obstacleStopsThePlayerAndTheCameraFollows() {
        // At y 110, walking right stops the right edge at or before x 200. Moving below y 140
        // clears that, and walking on to x 330 must scroll the camera, leaving the player 150
        // pixels into the view, give or take 8.
        player().y = 110;
        canvas.keyPressed(RIGHT);
        waitFor("the obstacle", () -> player().x + player().width + 4 >= 200);
        sleep(500);
        canvas.keyReleased(RIGHT);
        assertTrue("stopped before the obstacle", player().x + player().width <= 200);
        canvas.keyPressed(DOWN);
        waitFor("below the obstacle", () -> player().y > 140);
        canvas.keyReleased(DOWN);
        canvas.keyPressed(RIGHT);
        waitFor("past the obstacle", () -> player().x >= 330);
        canvas.keyReleased(RIGHT);
        assertTrue("the camera scrolled", canvas.stage.cameraX > 0);
        assertEquals(150, player().x - canvas.stage.cameraX, 8);
    }
    
    @Test
    public void f_fireStartsTheComboWithSparks() {
        // FIRE must start state 13 and add an overlay of state 3, and the player must return to
        // state 1 afterwards.
        pressUntil(FIRE, "the combo", () -> player().state == 13);
        waitFor("a spark", () -> overlayOfState(3) != null);
        waitFor("the combo's end", () -> player().state == 1);
    }
    
    @Test
    public void g_gunShotsMoveAndEnd() {
        // Power type 3 fires in state 8 and adds a shot of state 53. The shot's x must change, and
        // the shot must then leave the overlays.
        player().setPowerType(3);
        pressUntil(FIRE, "the gun", () -> player().state == 8);
        waitFor("a shot", () -> overlayOfState(53) != null);
        final CharacterSprite shot = overlayOfState(53);
        final int x = shot.x;
        waitFor("the shot to fly", () -> shot.x != x);
        waitFor("the shot to end", () -> !canvas.stage.overlays.contains(shot));
    }
    
    @Test
    public void h_key7SpendsCoinsOnTheSpecialAttack() {
        waitFor("idle", () -> player().state == 1 || player().state == 5);
        // 300 coins pay for state 17 and leave 80, so it costs 220. Holding KEY_7 with 80 then
        // neither enters state 17 nor takes coins.
        player().coins = 300;
        pressUntil(KEY_7, "state 17", () -> player().state == 17);
        assertEquals(80, player().coins);
        waitFor("idle", () -> player().state == 1 || player().state == 5);
        hold(KEY_7, 300);
        assertFalse("80 coins are not enough", player().state == 17);
        assertEquals(80, player().coins);
    }
    
    @Test
    public void i_rightSoftKeyAndHidingPause() {
        // Pausing must fill pauseImage. hideNotify, which MIDP calls when the canvas is hidden,
        // pauses directly, and the right soft key resumes either way.
        pressUntil(RIGHT_SOFT, "pause", () -> canvas.paused);
        assertNotNull(canvas.pauseImage);
        pressUntil(RIGHT_SOFT, "resume", () -> !canvas.paused);
        canvas.hideNotify();
        assertTrue(canvas.paused);
        pressUntil(RIGHT_SOFT, "resume", () -> !canvas.paused);
    }
    
    @Test
    public void j_menuEntryOneResumesTheLevel() {
        final int x = player().x;
        final int y = player().y;
        final Enemy[] actors = MapScene.actors;
        // The menu reached from play has menuChoice 2. FIRE then loads in loadMode 4, which must
        // keep the player's position and the same actors array and reload image 1.
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
        assertEquals(2, canvas.menuChoice);
        pressUntil(FIRE, "loading", () -> canvas.state == 0);
        assertEquals(4, canvas.loadMode);
        waitForPlay();
        assertEquals(x, player().x);
        assertEquals(y, player().y);
        assertSame(actors, MapScene.actors);
        assertNotNull(CharacterSprite.images[1]);
    }
    
    @Test
    public void k_livesRunOutIntoTheContinuePrompt() {
        final int x = player().x;
        // Energy 0 with lives left costs one life, then the player respawns with 800 energy at the
        // same x.
        player().energy = 0;
        waitFor("a life lost", () -> canvas.livesLeft == 1);
        waitFor("the respawn", () -> player().isEnabled() && player().energy == 800);
        assertEquals(x, player().x);
        // With no lives left, the canvas asks to continue.
        canvas.livesLeft = 0;
        player().energy = 0;
        waitFor("the continue prompt", () -> canvas.askContinue);
        // Yes restarts level 1 with 2 lives and the player at x 30; the later No leaves play for
        // the menu.
        pressUntil(LEFT_SOFT, "yes", () -> canvas.state == 0);
        waitForPlay();
        assertEquals(2, canvas.livesLeft);
        assertEquals(30, player().x);
        assertEquals(1, canvas.currentLevel);
        canvas.livesLeft = 0;
        player().energy = 0;
        waitFor("the continue prompt", () -> canvas.askContinue);
        pressUntil(RIGHT_SOFT, "no", () -> canvas.state != 1);
        waitForMenu();
    }
}
