import static org.junit.Assert.fail;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and drives its canvas with the device's
 * key codes, waiting (with a time limit) for the fields that the game loop changes.
 */
class GameHarness
{
    /**
     * The device's codes for the arrows, fire and the soft keys are negative; KEY_7 is the
     * character '7', 55.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_7 = 55;
    
    interface Condition
    {
        boolean met();
    }
    
    static Game game;
    static GameCanvas canvas;
    
    static void start() {
        // Headless.main does not return while the emulator runs, so it gets a daemon thread that
        // will not hold the JVM open. The records live in memory.
        final Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Game" });
            }
        };
        host.setDaemon(true);
        host.start();
        // The canvas is set after the MIDlet exists, so both are awaited before use.
        waitFor("the MIDlet", () -> {
            final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            return midlet instanceof Game && ((Game)midlet).canvas != null;
        });
        game = (Game)MIDletBridge.getCurrentMIDlet();
        canvas = game.canvas;
        waitForMenu();
    }
    
    static void waitForMenu() {
        waitFor("the menu", GameHarness::onMenu);
    }
    
    static boolean onMenu() {
        // State 3 is the menu; overlayMode 0 means no screen wipe is running.
        return canvas.state == 3 && canvas.overlayMode == 0;
    }
    
    static void waitForPlay() {
        waitFor("play", () -> canvas.state == 1 && canvas.overlayMode == 0);
    }
    
    static void waitFor(final String what, final Condition condition) {
        // Polls every 20 ms for up to 40 s before failing.
        final long end = System.currentTimeMillis() + 40000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }
    
    /**
     * Presses the key again until the condition holds: the loop drops a press that lands during a
     * screen wipe.
     */
    static void pressUntil(final int key, final String what, final Condition condition) {
        // Each press is held 30 ms and then given up to 25 × 20 = 500 ms to take effect before the
        // next press; after 30 s the test fails.
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out pressing for " + what);
            }
            canvas.keyPressed(key);
            sleep(30);
            canvas.keyReleased(key);
            // Stops early once the condition is met, so a single successful press is never
            // followed by another.
            for (int i = 0; i < 25 && !condition.met(); ++i) {
                sleep(20);
            }
        }
    }
    
    static void hold(final int key, final long millis) {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
    }
    
    /** Moves the menu cursor to the entry and confirms it. */
    static void choose(final int entry, final int nextState) {
        pressUntil(DOWN, "menu entry " + entry, () -> canvas.selectedIndex == entry);
        // Requiring overlayMode 0 waits out the wipe into the new state.
        pressUntil(FIRE, "state " + nextState, () -> canvas.state == nextState && canvas.overlayMode == 0);
    }
    
    /** Menu entry 1 through the story screen to level 1 in play. */
    static void startNewGame() {
        // Entry 0 opens the story screen, state 111.
        choose(0, 111);
        // FIRE is sent only after the story has run 10 frames.
        waitFor("the story's first 10 frames", () -> canvas.animStep > 10);
        pressUntil(FIRE, "loading", () -> canvas.state != 111);
        waitForPlay();
    }
    
    /** Level select up to the given level, which savedLevel must allow, and into play. */
    static void selectLevel(final int level) {
        choose(1, 7);
        pressUntil(RIGHT, "level " + level, () -> canvas.levelNumber == level);
        pressUntil(FIRE, "loading", () -> canvas.state != 7);
        waitForPlay();
    }
    
    /** Every fighter of the part down by the enemy's own damage rule. */
    static void defeatFighters() {
        final Enemy[] actors = MapScene.actors;
        for (int i = 0; i < actors.length; ++i) {
            // Kinds up to 14 are fighters; props (50 and above) are left standing.
            if (actors[i].isEnabled() && actors[i].state <= 14) {
                // 100000 is far above any energy here (kind 1 starts with 300).
                actors[i].takeDamage(100000);
            }
        }
    }
    
    /** Keeps the enemies where they stand: the AI and attacks run only in modes 0 to 18. */
    static void freezeEnemies() {
        for (int i = 0; i < MapScene.actors.length; ++i) {
            MapScene.actors[i].state2 = 10;
        }
    }
    
    static Character player() {
        return canvas.stage.player;
    }
    
    static CharacterSprite overlayOfState(final int state) {
        // toArray takes a copy, so the game thread may change overlays while this loop runs.
        final Object[] overlays = canvas.stage.overlays.toArray();
        for (int i = 0; i < overlays.length; ++i) {
            if (((CharacterSprite)overlays[i]).state == state) {
                return (CharacterSprite)overlays[i];
            }
        }
        return null;
    }
    
    static void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }
}
