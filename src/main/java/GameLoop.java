/**
 * Drives the game on its own thread: every pass bumps a frame counter, sleeps to pace the frame,
 * then either advances a screen transition or runs the logic of the current screen, and finally
 * clears input triggers and repaints. Nearly all shared state lives on the canvas, chiefly state,
 * nextState, overlayMode, animStep and loadMode. Screen logic moves to another screen by setting
 * nextState with overlayMode 3, after which updateTransition wipes out, switches state and wipes
 * back in. The loading screen calls one loader per pass with animStep 1 to 52, then opens on its
 * target screen with overlayMode 1. The loop stops when the end state is reached or running is
 * cleared.
 */
public class GameLoop
extends Thread
{
    /**
     * Holds nearly all state the loop reads and writes: screen state, transition fields, the
     * animation counter and the per-pass input triggers.
     */
    GameCanvas canvas = null;
    /**
     * Used only to call quit once the end state is reached.
     */
    Game game = null;
    /**
     * End time of the previous throttled sleep; it starts at 0, so the first throttled pass sees
     * more than a period elapsed and sleeps the 16 ms floor.
     */
    long lastFrameTime;
    /**
     * Start time of the current throttleFrame call; only that method reads it.
     */
    long frameStartTime;
    /**
     * Owned by this loop; loading screens and quitting stop it, and the game screen restarts
     * playback when it is idle.
     */
    MusicPlayer music;
    /**
     * Target length of a pass in milliseconds; the splash, mbox and intro screens sleep this full
     * amount through pause instead of throttling.
     */
    public static final int FRAME_PERIOD_MS = 120;
    
    /**
     * Creates a fresh MusicPlayer for this loop; run begins only when the caller starts this
     * thread.
     */
    public GameLoop(GameCanvas canvas, Game game) {
        this.canvas = canvas;
        this.game = game;
        this.music = new MusicPlayer();
    }
    
    /**
     * Sleeps a fixed time with no allowance for the work done during the pass; an interrupt is
     * printed and the pass carries on.
     */
    public void pause(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sleeps out the rest of the frame measured from the previous sleep's end. With 120 ms and 70
     * ms elapsed it sleeps 50 ms; at 110 ms elapsed the 10 ms is raised to 16; past 120 ms it
     * still sleeps 16.
     */
    public void throttleFrame() {
        this.frameStartTime = System.currentTimeMillis();
        int timeLeft;
        if (this.frameStartTime - this.lastFrameTime > GameLoop.FRAME_PERIOD_MS) {
            timeLeft = 1;
        }
        else {
            // The elapsed time is at most 120 here, so the cast to int cannot overflow.
            timeLeft = GameLoop.FRAME_PERIOD_MS - (int)(this.frameStartTime - this.lastFrameTime);
        }
        // The floor keeps every pass sleeping, so this thread gives up the processor for a while
        // even when the frame ran late.
        if (timeLeft < 16) {
            timeLeft = 16;
        }
        try {
            Thread.sleep(timeLeft);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The time after sleeping is kept, so only the work done after the sleep counts against
        // the next frame and passes stay a period apart.
        this.lastFrameTime = System.currentTimeMillis();
    }
    
    /**
     * Advances the screen transition. overlayMode counts down 3 to 0: 3 grows wipeOffset until it
     * passes the wipe length, 2 switches to nextState in a single frame, 1 grows it again and then
     * clears it. Both tables are indexed by wipeStyle, which must therefore stay within 0..7.
     */
    public void updateTransition() {
        // wipe length and wipe step, indexed by transition style
        final int[] wipeLengths = { 8, 5, 33, 16, 8, 16, 32, 32 };
        final int[] wipeSteps = { 1, 1, 4, 1, 1, 1, 1, 1 };
        // Mode 3 is the closing wipe that screen logic requests; no state changes until it
        // finishes.
        if (this.canvas.overlayMode == 3) {
            this.canvas.wipeOffset += wipeSteps[this.canvas.wipeStyle];
            // Worked example, style 2: wipeOffset grows 4, 8, up to 36, exceeding 33 on the ninth
            // frame; style 0 grows by 1 and exceeds 8 on the ninth frame as well.
            if (this.canvas.wipeOffset > wipeLengths[this.canvas.wipeStyle]) {
                --this.canvas.overlayMode;
            }
        }
        else if (this.canvas.overlayMode == 2) {
            // Dropping to mode 1 before the setup means the opening wipe follows the switch; only
            // the loading state overrides this below.
            --this.canvas.overlayMode;
            if (this.canvas.nextState == GameCanvas.STATE_LOADING) {
                // State 0 is the loading state; it is entered with no closing wipe, since its own
                // loader raises mode 1 when done. loadMode picks what to release before
                // loading.
                this.canvas.overlayMode = 0;
                if (this.canvas.loadMode == 0) {
                    this.canvas.resetStage();
                    this.canvas.releaseCoreImages();
                }
                else if (this.canvas.loadMode == 1) {
                    this.canvas.releaseStateImages();
                }
                else if (this.canvas.loadMode == 2) {
                    this.canvas.resetStage();
                }
                else if (this.canvas.loadMode == 3) {
                    this.canvas.resetStage();
                }
                else if (this.canvas.loadMode == 4) {
                    this.canvas.releaseStateImages();
                }
                else if (this.canvas.loadMode == 5) {
                    this.canvas.resetStage();
                }
            }
            else if (this.canvas.nextState == GameCanvas.STATE_GAME) {
                // Level flags are reset only when starting fresh, so returning to a game in
                // progress keeps them.
                if (!this.canvas.gameInProgress) {
                    this.canvas.resetLevelFlags();
                    this.canvas.gameInProgress = true;
                }
                // With menuChoice back at 0, confirming menu entry 0 while a game is in progress
                // takes the branch that restarts at level 1 with fresh lives.
                this.canvas.menuChoice = 0;
            }
            else if (this.canvas.nextState == GameCanvas.STATE_MENU) {
                // The menu opens with its cursor on entry 0 and no scroll animation running.
                this.canvas.scrollDirection = 0;
                this.canvas.selectedIndex = 0;
            }
            else if (this.canvas.nextState == GameCanvas.STATE_WIPE_SELECT) {
                // levelNumber is the cursor of the selection screens; here it starts on the wipe
                // style in use, and confirming copies it back to wipeStyle.
                this.canvas.levelNumber = this.canvas.wipeStyle;
            }
            else if (this.canvas.nextState == GameCanvas.STATE_LEVEL_SELECT) {
                // The level picker opens on the current level; its cursor is later held between 1
                // and savedLevel.
                this.canvas.levelNumber = this.canvas.currentLevel;
            }
            else if (this.canvas.nextState == GameCanvas.STATE_HELP) {
                // The help text is wrapped to width 146 on entry, before this pass ends with a
                // repaint of the new screen.
                this.canvas.wrapText(this.canvas.helpText, 146);
            }
            else if (this.canvas.nextState != GameCanvas.STATE_HELP_ALT) {
                // State 111 wraps the first of storyLines, which the menu fills through
                // initStoryLines before requesting this state.
                if (this.canvas.nextState == 111) {
                    this.canvas.wrapText(this.canvas.storyLines[0], 146);
                }
                else if (this.canvas.nextState == GameCanvas.STATE_SOUND_SETTINGS) {
                    // The toggle cursor uses 0 for on and 1 for off, the same coding the settings
                    // screen applies on confirm.
                    if (MusicPlayer.soundOn) {
                        this.canvas.levelNumber = 0;
                    }
                    else {
                        this.canvas.levelNumber = 1;
                    }
                }
                else if (this.canvas.nextState == GameCanvas.STATE_SPECIAL_MODE) {
                    // Same 0-on, 1-off cursor coding as the sound setting, seeded from the static
                    // specialMode flag.
                    if (GameCanvas.specialMode) {
                        this.canvas.levelNumber = 0;
                    }
                    else {
                        this.canvas.levelNumber = 1;
                    }
                }
            }
            // The switch comes after the setup above, and wipeOffset restarts from 0 so the
            // opening wipe in mode 1 grows from the start.
            this.canvas.state = this.canvas.nextState;
            this.canvas.nextState = GameCanvas.STATE_NONE;
            this.canvas.wipeOffset = 0;
        }
        else if (this.canvas.overlayMode == 1) {
            // Mode 1 is the opening wipe; once it overruns the length, offset and mode both reach
            // 0 and run resumes the per-state logic on the next pass.
            this.canvas.wipeOffset += wipeSteps[this.canvas.wipeStyle];
            if (this.canvas.wipeOffset > wipeLengths[this.canvas.wipeStyle]) {
                this.canvas.wipeOffset = 0;
                --this.canvas.overlayMode;
            }
        }
    }
    
    public void run() {
        // running is checked once per pass, so clearing it elsewhere ends the loop only after the
        // current pass has finished its repaint.
        while (this.canvas.running) {
            // frameCounter cycles through 0 to 9999: on reaching 10000 it is set back to 0.
            this.canvas.frameCounter = this.canvas.frameCounter + 1;
            if (this.canvas.frameCounter > 9999) {
                this.canvas.frameCounter = 0;
            }
            // The three opening screens use a flat sleep, so their frame counts map straight to
            // time: the splash's 21 passes take at least 21 × 120 ms.
            if (this.canvas.state == GameCanvas.STATE_SPLASH || this.canvas.state == GameCanvas.STATE_MBOX || this.canvas.state == GameCanvas.STATE_INTRO) {
                this.pause(GameLoop.FRAME_PERIOD_MS);
            }
            else {
                this.throttleFrame();
            }
            // While a transition runs no screen logic executes, so key presses in those frames are
            // cleared at the end of the pass unused.
            if (this.canvas.overlayMode != 0) {
                this.updateTransition();
            }
            else {
                // State 99 ends the loop: clearing running stops further passes, and the
                // method returns before the repaint.
                if (this.canvas.state == GameCanvas.STATE_END) {
                    this.canvas.running = false;
                    this.music.stop();
                    this.game.quit();
                    return;
                }
                // Pause is checked before the state, so while paused no screen logic runs and only
                // the right soft key resumes; playback is stopped whenever the first entry of
                // music.state reads 1.
                if (this.canvas.paused) {
                    this.music.updateState();
                    if (this.music.state[0] == 1) {
                        this.music.stop();
                    }
                    if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.paused = false;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_SPLASH) {
                    // The splash lasts 21 passes: animStep 1 to 20 wait, and at 21 it moves on
                    // with the counter reset; the mbox screen below lasts 11 the same way.
                    ++this.canvas.animStep;
                    if (this.canvas.animStep > 20) {
                        this.canvas.state = GameCanvas.STATE_MBOX;
                        this.canvas.animStep = 0;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_MBOX) {
                    ++this.canvas.animStep;
                    if (this.canvas.animStep > 10) {
                        this.canvas.state = GameCanvas.STATE_INTRO;
                        this.canvas.animStep = 0;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_INTRO) {
                    // Slow start, then faster: up to 10 the counter steps by 1, beyond that by 3.
                    if (this.canvas.animStep <= 10) {
                        ++this.canvas.animStep;
                    }
                    else {
                        this.canvas.animStep += 3;
                    }
                    // Trace: 10 becomes 11, then 14, 17, up to 38 and 41; 41 is pulled back to 40
                    // so the screen holds one more pass, and the next step to 43 ends the intro.
                    if (this.canvas.animStep == 41) {
                        this.canvas.animStep = 40;
                    }
                    if (this.canvas.animStep > 40) {
                        this.canvas.state = GameCanvas.STATE_LOGO;
                        this.canvas.animStep = 0;
                        // The offscreen image, its graphics and sineTable are dropped and a
                        // collection requested before the logo screen, freeing their memory ahead
                        // of the first load.
                        this.canvas.offscreenImage = null;
                        this.canvas.offscreenGraphics = null;
                        this.canvas.sineTable = null;
                        System.gc();
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_LOGO) {
                    // Waits 16 frames, then opens the first load with loadMode 0, which goes to
                    // the menu.
                    ++this.canvas.animStep;
                    if (this.canvas.animStep > 15) {
                        this.canvas.nextState = GameCanvas.STATE_LOADING;
                        this.canvas.animStep = 0;
                        this.canvas.overlayMode = 3;
                        this.canvas.loadMode = 0;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_LOADING) {
                    // animStep is raised before the loader call, so every loader sees steps 1 to
                    // 52, one per pass, and the screen switches on step 52.
                    ++this.canvas.animStep;
                    // The target state is set directly rather than through nextState, and
                    // overlayMode 1 plays only the opening wipe, since the closing wipe ran before
                    // loading began.
                    switch (this.canvas.loadMode) {
                        // Mode 0 loads the state images and ends on the menu.
                        case 0: {
                            this.canvas.loadStateImages(this.canvas.animStep);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_MENU;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        // Modes 1 to 5 stop the music on every step and end on the game screen;
                        // they differ mainly in the canvas or stage loader they call.
                        case 1: {
                            this.music.stop();
                            this.canvas.loadLevel(this.canvas.animStep);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_GAME;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.music.stop();
                            this.canvas.loadEventPart(this.canvas.animStep, 1);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_GAME;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            this.music.stop();
                            this.canvas.menuChoice = 0;
                            this.canvas.loadNextLevel(this.canvas.animStep);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_GAME;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        // A started stage passes -1 and also reloads event images with 2 or 1
                        // depending on dialogLarge, an unstarted one passes 0;
                        // loadImagesForMode(0) runs on every step.
                        case 4: {
                            this.music.stop();
                            if (this.canvas.stage.stageStarted) {
                                this.canvas.stage.loadImagesForStage(this.canvas.animStep, -1);
                                if (this.canvas.stage.dialogLarge) {
                                    this.canvas.stage.reloadEventImages(this.canvas.animStep, 2);
                                }
                                else {
                                    this.canvas.stage.reloadEventImages(this.canvas.animStep, 1);
                                }
                            }
                            else {
                                this.canvas.stage.loadImagesForStage(this.canvas.animStep, 0);
                            }
                            this.canvas.stage.loadImagesForMode(0);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_GAME;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                this.canvas.menuChoice = 0;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            this.music.stop();
                            this.canvas.loadSecondEventPart(this.canvas.animStep, 2);
                            if (this.canvas.animStep >= 52) {
                                this.canvas.state = GameCanvas.STATE_GAME;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (this.canvas.state == 111) {
                    // Up and down scroll the text; animStep counts passes spent here, and a
                    // confirm is taken only once it passes 10.
                    if (this.canvas.upTrigger == 1) {
                        this.canvas.scrollUp();
                    }
                    else if (this.canvas.downTrigger == 1) {
                        this.canvas.scrollDown();
                    }
                    ++this.canvas.animStep;
                    if (this.canvas.animStep > 10 && (this.canvas.leftSoftTrigger == 1 || this.canvas.fireTrigger == 1)) {
                        // menuChoice picks how play starts: 1 goes straight to the game screen, 2
                        // drops storyLines and reloads the stage through loading mode 4, anything
                        // else starts level 1 with fresh lives through mode 1.
                        if (this.canvas.menuChoice == 1) {
                            this.music.stop();
                            this.canvas.nextState = GameCanvas.STATE_GAME;
                            this.canvas.overlayMode = 3;
                            this.canvas.loadMode = 3;
                        }
                        else if (this.canvas.menuChoice == 2) {
                            this.canvas.storyLines = null;
                            this.music.stop();
                            this.canvas.nextState = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 3;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 4;
                        }
                        else {
                            this.canvas.nextState = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 3;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 1;
                            this.canvas.currentLevel = 1;
                            this.canvas.resetLives();
                        }
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_MENU) {
                    // scrollDirection 1 or 2 marks a cursor move in progress; animStep counts its
                    // frames, and on the seventh the animation ends.
                    if (this.canvas.scrollDirection > 0) {
                        ++this.canvas.animStep;
                    }
                    // Music is kept updated only while sound is on; otherwise it is stopped on
                    // every pass.
                    if (MusicPlayer.soundOn) {
                        this.music.updateState();
                    }
                    else {
                        this.music.stop();
                    }
                    if (this.canvas.animStep > 6) {
                        this.canvas.animStep = 0;
                        this.canvas.scrollDirection = 0;
                    }
                    // Up and down wrap around: with 6 menuItems and hiddenMenuRows 1 the range is
                    // 0 to 4, so up from 0 lands on 4 and down from 4 lands on 0.
                    if (this.canvas.upTrigger == 1) {
                        --this.canvas.selectedIndex;
                        this.canvas.scrollDirection = 1;
                        this.canvas.animStep = 0;
                        if (this.canvas.selectedIndex < 0) {
                            // Wraps to the last selectable entry; hiddenMenuRows entries at the
                            // end of menuItems are left out of the range.
                            this.canvas.selectedIndex = this.canvas.menuItems.length - 1 - GameCanvas.hiddenMenuRows;
                        }
                    }
                    else if (this.canvas.downTrigger == 1) {
                        ++this.canvas.selectedIndex;
                        this.canvas.scrollDirection = 2;
                        this.canvas.animStep = 0;
                        if (this.canvas.selectedIndex > this.canvas.menuItems.length - 1 - GameCanvas.hiddenMenuRows) {
                            this.canvas.selectedIndex = 0;
                        }
                    }
                    else if (this.canvas.leftSoftTrigger != 1 && this.canvas.fireTrigger != 1) {
                        if (this.canvas.gameInProgress && this.canvas.rightSoftTrigger == 1) {
                            this.music.stop();
                            this.canvas.nextState = GameCanvas.STATE_LOADING;
                            this.canvas.animStep = 0;
                            this.canvas.overlayMode = 3;
                            this.canvas.loadMode = 4;
                        }
                    }
                    else if (this.canvas.selectedIndex == 0) {
                        if (!this.canvas.gameInProgress) {
                            this.canvas.nextState = 111;
                            this.canvas.overlayMode = 3;
                            this.canvas.initStoryLines();
                        }
                        else if (this.canvas.menuChoice == 1) {
                            this.music.stop();
                            this.canvas.nextState = GameCanvas.STATE_GAME;
                            this.canvas.overlayMode = 3;
                            this.canvas.loadMode = 3;
                        }
                        else if (this.canvas.menuChoice == 2) {
                            this.music.stop();
                            this.canvas.nextState = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 3;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 4;
                        }
                        else {
                            this.canvas.nextState = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 3;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 1;
                            this.canvas.currentLevel = 1;
                            this.canvas.resetLives();
                        }
                    }
                    else if (this.canvas.selectedIndex == 1) {
                        this.canvas.nextState = GameCanvas.STATE_LEVEL_SELECT;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.selectedIndex == 2) {
                        this.canvas.nextState = GameCanvas.STATE_HELP;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.selectedIndex == 3) {
                        this.canvas.nextState = GameCanvas.STATE_SOUND_SETTINGS;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.selectedIndex == 4) {
                        this.canvas.nextState = GameCanvas.STATE_END;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.selectedIndex == 5) {
                        this.canvas.nextState = GameCanvas.STATE_SPECIAL_MODE;
                        this.canvas.overlayMode = 3;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_HELP || this.canvas.state == GameCanvas.STATE_HELP_ALT) {
                    // Up and down take priority; the right soft key returns to the menu only on a
                    // pass with neither pressed.
                    if (this.canvas.upTrigger == 1) {
                        this.canvas.scrollUp();
                    }
                    else if (this.canvas.downTrigger == 1) {
                        this.canvas.scrollDown();
                    }
                    else if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_SOUND_SETTINGS) {
                    // Any direction flips the cursor between 0 and 1, as (1 + 1) % 2 = 0; moving
                    // to 0 unpauses the player at once, while soundOn changes only on confirm.
                    if (this.canvas.leftTrigger == 1 || this.canvas.rightTrigger == 1 || this.canvas.upTrigger == 1 || this.canvas.downTrigger == 1) {
                        this.canvas.levelNumber = (this.canvas.levelNumber + 1) % 2;
                        if (this.canvas.levelNumber == 0) {
                            this.music.paused = false;
                        }
                    }
                    // The right soft key leaves without applying the choice; confirm writes
                    // soundOn, and choosing off also stops the music.
                    if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.leftSoftTrigger == 1 || this.canvas.fireTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                        if (this.canvas.levelNumber == 0) {
                            MusicPlayer.soundOn = true;
                        }
                        else {
                            MusicPlayer.soundOn = false;
                            this.music.stop();
                        }
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_SPECIAL_MODE) {
                    // Same flip as the sound screen; the right soft key leaves unchanged, and the
                    // choice is applied only on confirm.
                    if (this.canvas.leftTrigger == 1 || this.canvas.rightTrigger == 1 || this.canvas.upTrigger == 1 || this.canvas.downTrigger == 1) {
                        this.canvas.levelNumber = (this.canvas.levelNumber + 1) % 2;
                    }
                    if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.leftSoftTrigger == 1 || this.canvas.fireTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                        if (this.canvas.levelNumber == 0) {
                            GameCanvas.specialMode = true;
                            // Also sets the player's powerType to match; the off choice puts the
                            // player back to state 1.
                            this.canvas.stage.player.powerType = 5;
                        }
                        else {
                            GameCanvas.specialMode = false;
                            this.canvas.stage.player.powerType = 0;
                            this.canvas.stage.player.state = 1;
                        }
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_WIPE_SELECT) {
                    if (this.canvas.scrollDirection > 0) {
                        ++this.canvas.animStep;
                    }
                    if (this.canvas.animStep > 6) {
                        this.canvas.animStep = 0;
                        this.canvas.scrollDirection = 0;
                    }
                    // The cursor is held between 0 and 7, the index range of the two 8-entry wipe
                    // tables in updateTransition, so a style stored here indexes them.
                    if (this.canvas.leftTrigger == 1) {
                        --this.canvas.levelNumber;
                        this.canvas.levelNumber = Math.max(this.canvas.levelNumber, 0);
                        this.canvas.scrollDirection = 1;
                    }
                    else if (this.canvas.rightTrigger == 1) {
                        ++this.canvas.levelNumber;
                        this.canvas.levelNumber = Math.min(this.canvas.levelNumber, 7);
                        this.canvas.scrollDirection = 2;
                    }
                    else if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.leftSoftTrigger == 1 || this.canvas.fireTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                        this.canvas.wipeStyle = this.canvas.levelNumber;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_LEVEL_SELECT) {
                    if (this.canvas.scrollDirection > 0) {
                        ++this.canvas.animStep;
                    }
                    if (this.canvas.animStep > 6) {
                        this.canvas.animStep = 0;
                        this.canvas.scrollDirection = 0;
                    }
                    // The cursor stays between 1 and savedLevel, so only levels already reached
                    // can be picked; with savedLevel 3, pressing right at 3 stays at 3.
                    if (this.canvas.leftTrigger == 1) {
                        --this.canvas.levelNumber;
                        this.canvas.levelNumber = Math.max(this.canvas.levelNumber, 1);
                        this.canvas.scrollDirection = 1;
                    }
                    else if (this.canvas.rightTrigger == 1) {
                        ++this.canvas.levelNumber;
                        this.canvas.levelNumber = Math.min(this.canvas.levelNumber, this.canvas.savedLevel);
                        this.canvas.scrollDirection = 2;
                    }
                    else if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                    else if (this.canvas.leftSoftTrigger == 1 || this.canvas.fireTrigger == 1) {
                        // Confirm starts the chosen level as a fresh game: flags and lives are
                        // reset and gameInProgress cleared before loading mode 1.
                        this.canvas.currentLevel = this.canvas.levelNumber;
                        this.canvas.menuChoice = 0;
                        this.canvas.resetLevelFlags();
                        this.canvas.gameInProgress = false;
                        this.canvas.nextState = GameCanvas.STATE_LOADING;
                        this.canvas.overlayMode = 3;
                        this.canvas.animStep = 0;
                        this.canvas.loadMode = 1;
                        this.canvas.resetLives();
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_SELECT_EXTRA) {
                    // The trigger is cleared here as well as at the end of the pass.
                    if (this.canvas.rightSoftTrigger == 1) {
                        this.canvas.rightSoftTrigger = 0;
                        this.canvas.nextState = GameCanvas.STATE_MENU;
                        this.canvas.overlayMode = 3;
                    }
                }
                else if (this.canvas.state == GameCanvas.STATE_GAME) {
                    // While the continue question is up only the soft keys act: right quits to the
                    // menu through loading mode 0, left retries the level through mode 1 with
                    // lives reset; both enter loading directly with overlayMode 0, so no wipe
                    // plays first.
                    if (this.canvas.askContinue) {
                        if (this.canvas.rightSoftTrigger == 1) {
                            this.music.stop();
                            this.canvas.state = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 0;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 0;
                            this.canvas.menuChoice = 0;
                            this.canvas.selectedIndex = 0;
                            this.canvas.gameInProgress = false;
                            this.canvas.askContinue = false;
                        }
                        else if (this.canvas.leftSoftTrigger == 1) {
                            this.music.stop();
                            this.canvas.state = GameCanvas.STATE_LOADING;
                            this.canvas.overlayMode = 0;
                            this.canvas.animStep = 0;
                            this.canvas.loadMode = 1;
                            this.canvas.resetLives();
                            this.canvas.askContinue = false;
                        }
                    }
                    else if (this.canvas.rightSoftTrigger == 1 && !this.canvas.paused && !this.canvas.askContinue) {
                        this.music.stop();
                        this.canvas.paused = true;
                    }
                    else if (this.canvas.levelPassed) {
                        this.canvas.nextState = GameCanvas.STATE_LOADING;
                        this.canvas.overlayMode = 3;
                        this.canvas.animStep = 0;
                        this.canvas.loadMode = 3;
                        // Levels advance up to 6; at 6 currentLevel stays and mode 3 loads again.
                        // Example: at 4 the map scroll is set to 100, 50, the level becomes 5, and
                        // savedLevel becomes the larger of itself and 5.
                        if (this.canvas.currentLevel < 6) {
                            if (this.canvas.currentLevel == 4) {
                                MapScene.scrollX = 100;
                                MapScene.scrollY = 50;
                            }
                            ++this.canvas.currentLevel;
                            if (this.canvas.savedLevel < 6) {
                                this.canvas.savedLevel = Math.max(this.canvas.savedLevel, this.canvas.currentLevel);
                            }
                            else {
                                this.canvas.savedLevel = 6;
                            }
                        }
                        // Progress is saved before the flags are reset and the pass flag cleared.
                        this.canvas.saveRecords();
                        this.canvas.resetLevelFlags();
                        this.canvas.gameInProgress = true;
                        this.canvas.levelPassed = false;
                    }
                    else if (this.canvas.leftSoftTrigger == 1) {
                        this.music.stop();
                        this.canvas.nextState = GameCanvas.STATE_LOADING;
                        this.canvas.animStep = 0;
                        this.canvas.overlayMode = 3;
                        this.canvas.loadMode = 0;
                        this.canvas.menuChoice = 2;
                        this.canvas.gameInProgress = true;
                        GameCanvas.hiddenMenuRows = 1;
                    }
                    else if (this.canvas.hashTrigger == 1) {
                        if (GameCanvas.newGame) {
                            MapScene.eventPartPending = true;
                            MapScene.partCleared = true;
                        }
                    }
                    else if (this.canvas.starTrigger == 1) {
                        // Star at level 6 or above sets levelCleared, leading to the ending
                        // countdown below; under 6 it readies the dialog so the pass countdown
                        // sets levelPassed.
                        if (GameCanvas.newGame) {
                            if (this.canvas.currentLevel >= 6) {
                                this.canvas.levelCleared = true;
                                this.canvas.animStep = 0;
                                MapScene.dialogReady = true;
                            }
                            else {
                                this.canvas.animStep = 0;
                                MapScene.dialogWaiting = false;
                                MapScene.dialogPaused = true;
                                MapScene.dialogReady = true;
                                this.canvas.levelCleared = false;
                            }
                        }
                    }
                    else {
                        // Playback restarts only while not paused and all four entries of
                        // music.state read 0.
                        this.music.updateState();
                        if (!this.canvas.paused && this.music.state[0] == 0 && this.music.state[1] == 0 && this.music.state[2] == 0 && this.music.state[3] == 0) {
                            this.music.play();
                        }
                        // Actors update and check contact with the player only while no dialog is
                        // waiting; disabled actors are skipped.
                        if (!MapScene.dialogWaiting || this.canvas.paused) {
                            for (int i = 0; i < MapScene.actors.length; ++i) {
                                if (MapScene.actors[i].isEnabled()) {
                                    MapScene.actors[i].updateAi();
                                    MapScene.actors[i].checkPlayerContact(this.canvas.stage.player);
                                }
                            }
                        }
                        // Negative livesLeft raises the continue question, handled at the head of
                        // this screen from the next pass.
                        if (this.canvas.livesLeft < 0) {
                            this.canvas.askContinue = true;
                            this.canvas.animStep = 0;
                        }
                        // The three countdowns share animStep and are checked in this order, so a
                        // pending event part wins over the dialog and level-clear countdowns.
                        if (MapScene.eventPartPending) {
                            ++this.canvas.animStep;
                            // Five passes after the event part becomes pending, loading mode 2
                            // takes over and the flag is cleared so it fires once.
                            if (this.canvas.animStep >= 5) {
                                this.music.stop();
                                this.canvas.nextState = GameCanvas.STATE_LOADING;
                                this.canvas.overlayMode = 3;
                                this.canvas.animStep = 0;
                                this.canvas.loadMode = 2;
                                MapScene.eventPartPending = false;
                            }
                        }
                        else if (!MapScene.dialogWaiting && MapScene.dialogReady && !this.canvas.levelCleared) {
                            ++this.canvas.animStep;
                            // After 5 passes levelPassed is set; the levelPassed branch above
                            // handles it on the next pass.
                            if (this.canvas.animStep >= 5) {
                                this.canvas.levelPassed = true;
                                this.canvas.animStep = 0;
                            }
                        }
                        else if (this.canvas.levelCleared) {
                            // If savedSpecialMode is set, specialMode turns on and hiddenMenuRows
                            // 0 restores every menu row; this runs on each pass of the countdown.
                            if (GameCanvas.savedSpecialMode) {
                                GameCanvas.specialMode = true;
                                GameCanvas.hiddenMenuRows = 0;
                            }
                            ++this.canvas.animStep;
                            // After 12 passes progress is saved and the game ends, returning to
                            // the menu through loading mode 0 with no closing wipe.
                            if (this.canvas.animStep >= 12) {
                                this.canvas.saveRecords();
                                this.music.stop();
                                this.canvas.state = GameCanvas.STATE_LOADING;
                                this.canvas.animStep = 0;
                                this.canvas.overlayMode = 0;
                                this.canvas.loadMode = 0;
                                this.canvas.levelCleared = false;
                                this.canvas.gameInProgress = false;
                            }
                        }
                    }
                }
            }
            // Triggers are cleared after the logic so each press acts on one pass only;
            // serviceRepaints then makes the pending paint finish before the next pass starts
            // changing state.
            this.canvas.clearKeyStates();
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }
}
