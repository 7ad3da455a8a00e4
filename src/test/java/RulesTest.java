/*
 * Calls game methods directly on the canvas's stage after stopping the loop, so no frame runs
 * between the steps. The static stage is shared by every method. loadLevelOne reloads level 1
 * before each one, so the actors, player and pools start the same whatever order JUnit picks.
 * Several checks build their own Enemy and CharacterSprite objects and step draw, interact,
 * updateAi or updateAndDrawScene by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules that the jobs rest on, called directly with the game loop stopped so that nothing else
 * changes the shared statics.
 */
public class RulesTest extends GameHarness
{
    static MapScene stage;
    
    @BeforeClass
    public static void startAndStopTheLoop() throws Exception {
        start();
        // Clearing running and joining for up to 5 seconds ends the loop before any method touches
        // the shared statics.
        canvas.running = false;
        canvas.gameThread.join(5000);
        stage = canvas.stage;
    }
    
    @Before
    public void loadLevelOne() {
        // Runs loading steps 1 to 52 in order for level 1, rebuilding MapScene.actors and the
        // player before each method.
        canvas.currentLevel = 1;
        for (int step = 1; step <= 52; ++step) {
            canvas.loadLevel(step);
        }
    }
    
    @Test
    public void levelArchiveReadsEntriesInAnyOrder() throws Exception {
        // Reads l1, then l3 from the same archive, then l1 again. The bytes must match, and the
        // map's first short must be 480.
        final ResourceLoader loader = new ResourceLoader();
        final byte[] first = readAll(loader.loadMapStream("l1", "/levels"));
        assertTrue(loader.loadImage("l3", "/levels").getWidth() > 0);
        // l1.map lies before the read position now: the archive is opened again
        assertArrayEquals(first, readAll(loader.loadMapStream("l1", "/levels")));
        assertEquals(480, new DataInputStream(new java.io.ByteArrayInputStream(first)).readShort());
    }
    
    @Test
    public void startCameraAfterLevelFourIsUsedOnce() {
        // After loadNextLevel from level 5, enterStage takes the preset scroll values as the
        // camera and keeps them when called again. After the next loadNextLevel, the camera is
        // 0,0, so the values serve one level only.
        MapScene.scrollX = 100;
        MapScene.scrollY = 50;
        canvas.currentLevel = 5;
        canvas.loadNextLevel(10);
        stage.enterStage();
        stage.enterStage();
        assertEquals(100, stage.cameraX);
        assertEquals(50, stage.cameraY);
        canvas.loadNextLevel(10);
        stage.enterStage();
        assertEquals(0, stage.cameraX);
        assertEquals(0, stage.cameraY);
    }
    
    @Test
    public void knifeDamageDependsOnTheThrowerAndSparesAFallenPlayer() {
        // A knife from an Enemy of state 13 leaves the player at 740 and in state 3. With the
        // player in state 4, a kind 8 knife changes nothing, though it cost 20 in EnemyTest.
        final Character player = stage.player;
        player.x = 100;
        player.y = 100;
        new CharacterSprite(new Enemy(13, 0, 150, 100), 1, 1, -6, 105, 110).interact(player);
        assertEquals(740, player.energy);
        assertEquals(3, player.state);
        player.state = 4;
        new CharacterSprite(new Enemy(8, 0, 150, 100), 1, 1, -6, 105, 110).interact(player);
        assertEquals(740, player.energy);
    }
    
    @Test
    public void sparksPassDownEnemiesAndWakeAPropOnce() {
        // Two enemies stand on one spot. The spark passes the one with state2 10, whose energy
        // stays 300, and takes the live one to 200 with state2 5.
        final SpritePool pool = new SpritePool();
        final Enemy live = new Enemy(1, 0, 200, 100);
        final Enemy down = new Enemy(1, 0, 200, 100);
        down.state2 = 10;
        pool.add(live);
        pool.add(down);
        new CharacterSprite(stage.player, 3, 2, 0, 205, 105).interactAll(pool);
        assertEquals(300, down.energy);
        assertEquals(200, live.energy);
        assertEquals(5, live.state2);
        // The first spark sets wakeUpPending on a state-52 prop. After the flag is cleared, a
        // second spark must not set it again.
        final Enemy prop = new Enemy(52, 0, 300, 100);
        pool.add(prop);
        new CharacterSprite(stage.player, 3, 2, 0, 305, 105).interactAll(pool);
        assertTrue(prop.wakeUpPending);
        prop.wakeUpPending = false;
        new CharacterSprite(stage.player, 3, 2, 0, 305, 105).interactAll(pool);
        assertFalse("woken only from idle", prop.wakeUpPending);
    }
    
    @Test
    public void everyKindsTwoAttacksHurtThePlayerFromEitherSide() {
        final Graphics g = Image.createImage(240, 208).getGraphics();
        final Character player = stage.player;
        // Covers kinds 1 to 15 with four attacks each. Odd attack numbers call checkPlayerContact
        // once before the AI runs. Attacks 0 and 1 put the enemy at x 130, right of the player at
        // 100; attacks 2 and 3 put it at x 70, on his left.
        for (int kind = 1; kind <= 15; ++kind) {
            for (int attack = 0; attack < 4; ++attack) {
                // 15 stands for the boss's second variant; attacks 2 and 3 come from the left
                final int x = attack < 2 ? 130 : 70;
                player.initialize();
                player.x = 100;
                player.y = 100;
                // Painting sets the player's contact box, which checkPlayerContact reads.
                player.paint(g);
                final Enemy enemy = kind == 15 ? new Enemy(6, 2, x, 100) : new Enemy(kind, 1, x, 100);
                enemy.state2 = 1;
                // Loads the sprite images for the enemy's state and variant before its AI runs.
                CharacterSprite.loadTypeImages(enemy.state, enemy.variant);
                for (int i = 0; i < attack % 2; ++i) {
                    enemy.checkPlayerContact(player);
                }
                stage.overlays.removeAllElements();
                // Up to 20 AI steps, until the first overlay appears. That effect is then drawn
                // and checked against the player for up to 30 frames, while it stays flipped and
                // his energy is still 800.
                for (int i = 0; i < 20 && stage.overlays.isEmpty(); ++i) {
                    enemy.updateAi();
                    enemy.checkPlayerContact(player);
                }
                final CharacterSprite effect = (CharacterSprite)stage.overlays.elementAt(0);
                for (int frame = 0; frame < 30 && player.energy == 800 && effect.flipped; ++frame) {
                    effect.draw(g);
                    effect.interact(player);
                }
                assertTrue("kind " + kind + " attack state " + effect.state + " from " + x, player.energy < 800);
            }
        }
    }
    
    @Test
    public void anAttackThatMissesRunsOutItsTimer() {
        final Graphics g = Image.createImage(240, 208).getGraphics();
        // A kind 11 attack sprite of state 21 with nothing to hit must clear flipped within 30
        // draws, ending on its timer alone.
        final CharacterSprite attack = new CharacterSprite(new Enemy(11, 1, 100, 100), 21, 2, 6, 0, 0, 7);
        for (int frame = 0; frame < 30 && attack.flipped; ++frame) {
            attack.draw(g);
        }
        assertFalse("kind 11's state 21", attack.flipped);
    }
    
    @Test
    public void framesStayAPeriodApart() {
        // Five throttled frames must take at least 490 ms. At 16 for the first and 120 for each of
        // the other four, that is 16 + 480 = 496.
        final long start = System.currentTimeMillis();
        for (int frame = 0; frame < 5; ++frame) {
            canvas.gameThread.throttleFrame();
        }
        assertTrue("the first sleeps 16 ms, the others 120", System.currentTimeMillis() - start >= 490);
    }
    
    @Test
    public void everyPowerTypesFireHitsTheEnemyInFront() {
        final Graphics g = Image.createImage(240, 208).getGraphics();
        final Character player = stage.player;
        final Enemy enemy = MapScene.actors[0];
        // For each power type 0 to 5, the player stands flush against the first actor's left side.
        // One frame runs before fire is held for a single handleInput call, and within 30 frames
        // the enemy's energy must fall below 300.
        for (int type = 0; type <= 5; ++type) {
            enemy.energy = 300;
            player.initialize();
            player.setPowerType(type);
            player.x = enemy.x - player.width;
            player.y = enemy.y;
            stage.updateAndDrawScene(g);
            canvas.fireHeld = 1;
            player.handleInput();
            canvas.fireHeld = 0;
            for (int frame = 0; frame < 30 && enemy.energy == 300; ++frame) {
                stage.updateAndDrawScene(g);
            }
            assertTrue("power type " + type, enemy.energy < 300);
        }
    }
    
    /**
     * Reads byte by byte until read returns -1, so the comparison covers the whole entry.
     */
    private static byte[] readAll(final DataInputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
