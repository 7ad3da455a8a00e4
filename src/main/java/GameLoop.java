import javax.microedition.lcdui.Canvas;

/**
 * Runs the game's main loop on its own thread: each pass advances one frame of the state machine
 * in GameCanvas, then repaints and waits for the paint before the next pass.
 */
public class GameLoop
extends Thread
{
    GameCanvas state = null;
    Game game = null;
    long lastFrameTime;
    long frameStartTime;
    MusicPlayer input;
    /**
     * Target frame length; throttleFrame sleeps to keep passes about this far apart, but never
     * less than 16 ms.
     */
    public static final int FRAME_PERIOD_MS = 120;
    
    public GameLoop(GameCanvas state, Game game) {
        super();
        this.state = null;
        this.game = null;
        this.state = state;
        this.game = game;
        this.input = new MusicPlayer();
    }
    
    /**
     * Sleeps for the given time; an interrupt is printed and the loop goes on.
     */
    public void pause(final long millis) {
        try {
            Thread.currentThread();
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
        final long frameStartTime = this.frameStartTime;
        final long lastFrameTime = this.lastFrameTime;
        int n;
        // A gap larger than the period, including the first call when lastFrameTime is still 0,
        // skips the subtraction; the int cast in the other branch is then only applied to gaps of
        // at most 120.
        if (frameStartTime - lastFrameTime > GameLoop.FRAME_PERIOD_MS) {
            n = 1;
        }
        else {
            n = GameLoop.FRAME_PERIOD_MS - (int)(frameStartTime - lastFrameTime);
        }
        int timeLeft = n;
        if (timeLeft < 16) {
            timeLeft = 16;
        }
        try {
            Thread.currentThread();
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
     * clears it. Both tables are indexed by overlayDone, which must therefore stay within 0..7.
     */
    public void updateTransition() {
        // wipe length and wipe step, indexed by transition style
        final int[] array = { 8, 5, 33, 16, 8, 16, 32, 32 };
        final int[] array2 = { 1, 1, 4, 1, 1, 1, 1, 1 };
        if (this.state.overlayMode == 3) {
            final GameCanvas state = this.state;
            // Style 2 steps by 4 up to 33, so its wipe ends after 9 frames; style 0 steps by 1 and
            // ends after 9 frames as well.
            state.wipeOffset += array2[this.state.overlayDone];
            if (this.state.wipeOffset > array[this.state.overlayDone]) {
                --this.state.overlayMode;
            }
        }
        else if (this.state.overlayMode == 2) {
            // Drops to mode 1 so the second half of the wipe runs after the switch, unless the
            // target is 0 below.
            --this.state.overlayMode;
            if (this.state.nextState == 0) {
                // State 0 is the loading state; it is entered with no closing wipe, since its own
                // loader raises mode 1 when done. promptState picks what to release before
                // loading.
                this.state.overlayMode = 0;
                if (this.state.promptState == 0) {
                    this.state.resetStage();
                    this.state.releaseCoreImages();
                }
                else if (this.state.promptState == 1) {
                    this.state.releaseStateImages();
                }
                else if (this.state.promptState == 2) {
                    this.state.resetStage();
                }
                else if (this.state.promptState == 3) {
                    this.state.resetStage();
                }
                else if (this.state.promptState == 4) {
                    this.state.releaseStateImages();
                }
                else if (this.state.promptState == 5) {
                    this.state.resetStage();
                }
            }
            else if (this.state.nextState == 1) {
                // The flag keeps the level flags from being reset a second time when entering
                // state 1 again with it already set.
                if (!this.state.unusedBoolC) {
                    this.state.resetLevelFlags();
                    this.state.unusedBoolC = true;
                }
                this.state.menuChoice = 0;
            }
            else if (this.state.nextState == 3) {
                this.state.scrollDirection = 0;
                this.state.selectedIndex = 0;
            }
            else if (this.state.nextState == 6) {
                this.state.levelNumber = this.state.overlayDone;
            }
            else if (this.state.nextState == 7) {
                this.state.levelNumber = this.state.currentLevel;
            }
            else if (this.state.nextState == 8) {
                this.state.wrapText(this.state.helpText, 146);
            }
            else if (this.state.nextState != 9) {
                if (this.state.nextState == 111) {
                    this.state.wrapText(this.state.storyLines[0], 146);
                }
                else if (this.state.nextState == 10) {
                    // Options screens reuse levelNumber as the on/off cursor: 0 shows on, 1 shows
                    // off.
                    if (MusicPlayer.soundOn) {
                        this.state.levelNumber = 0;
                    }
                    else {
                        this.state.levelNumber = 1;
                    }
                }
                else if (this.state.nextState == 12) {
                    if (GameCanvas.soundOn) {
                        this.state.levelNumber = 0;
                    }
                    else {
                        this.state.levelNumber = 1;
                    }
                }
            }
            // The switch happens only here; nextState -99 marks no pending target.
            this.state.state = this.state.nextState;
            this.state.nextState = -99;
            this.state.wipeOffset = 0;
        }
        else if (this.state.overlayMode == 1) {
            final GameCanvas state2 = this.state;
            state2.wipeOffset += array2[this.state.overlayDone];
            if (this.state.wipeOffset > array[this.state.overlayDone]) {
                this.state.wipeOffset = 0;
                --this.state.overlayMode;
            }
        }
    }
    
    public void run() {
        while (this.state.needsRestore) {
            this.state.frameCounter = this.state.frameCounter + 1;
            if (this.state.frameCounter > 9999) {
                this.state.frameCounter = 0;
            }
            // The intro states -3 to -1 use a fixed sleep instead of the frame throttle.
            if (this.state.state == -3 || this.state.state == -2 || this.state.state == -1) {
                this.pause((long)GameLoop.FRAME_PERIOD_MS);
            }
            else {
                this.throttleFrame();
            }
            // While a transition runs, no state logic or input handling is done, so keys pressed
            // during a wipe are cleared unread.
            if (this.state.overlayMode != 0) {
                this.updateTransition();
            }
            else {
                // State 99 ends the loop: clearing needsRestore stops further passes, and the
                // method returns before the repaint.
                if (this.state.state == 99) {
                    this.state.needsRestore = false;
                    this.input.stop();
                    this.game.quit();
                    return;
                }
                // While paused only the right soft key resumes; the rest of the state logic is
                // skipped.
                if (this.state.paused) {
                    this.input.updateState();
                    if (this.input.state[0] == 1) {
                        this.input.stop();
                    }
                    if (this.state.rightSoftTrigger == 1) {
                        this.state.paused = false;
                    }
                }
                else if (this.state.state == -3) {
                    final GameCanvas state = this.state;
                    ++state.animStep;
                    if (this.state.animStep > 20) {
                        this.state.state = -2;
                        this.state.animStep = 0;
                    }
                }
                else if (this.state.state == -2) {
                    final GameCanvas state2 = this.state;
                    ++state2.animStep;
                    if (this.state.animStep > 10) {
                        this.state.state = -1;
                        this.state.animStep = 0;
                    }
                }
                else if (this.state.state == -1) {
                    // Counts by 1 up to 11, then by 3: 11, 14 ... 38, 41. The 41 is pulled back to
                    // 40 so the end frame is shown once before the next step passes 40.
                    if (this.state.animStep <= 10) {
                        final GameCanvas state3 = this.state;
                        ++state3.animStep;
                    }
                    else {
                        final GameCanvas state4 = this.state;
                        state4.animStep += 3;
                    }
                    if (this.state.animStep == 41) {
                        this.state.animStep = 40;
                    }
                    if (this.state.animStep == 2) {}
                    if (this.state.animStep > 40) {
                        this.state.state = -4;
                        this.state.animStep = 0;
                        // These buffers are used only by the intro and are dropped before the game
                        // starts.
                        this.state.offscreenImage = null;
                        this.state.offscreenGraphics = null;
                        this.state.sineTable = null;
                        System.gc();
                    }
                }
                else if (this.state.state == -4) {
                    // Waits 16 frames, then opens the first load with promptState 0, which goes to
                    // the menu.
                    final GameCanvas state5 = this.state;
                    ++state5.animStep;
                    if (this.state.animStep > 15) {
                        this.state.nextState = 0;
                        this.state.animStep = 0;
                        this.state.overlayMode = 3;
                        this.state.promptState = 0;
                    }
                }
                else if (this.state.state == 0) {
                    final GameCanvas state6 = this.state;
                    ++state6.animStep;
                    switch (this.state.promptState) {
                        case 0: {
                            this.state.loadStateImages(this.state.animStep);
                            if (this.state.animStep >= 52) {
                                this.state.state = 3;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            this.input.stop();
                            this.state.handleKey(this.state.animStep);
                            if (this.state.animStep >= 52) {
                                this.state.state = 1;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.input.stop();
                            this.state.handleGameKey(this.state.animStep, 1);
                            if (this.state.animStep >= 52) {
                                this.state.state = 1;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            this.input.stop();
                            this.state.menuChoice = 0;
                            this.state.handleKeyDown(this.state.animStep);
                            if (this.state.animStep >= 52) {
                                this.state.state = 1;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            this.input.stop();
                            // A stage already under way gets its images restored with an event
                            // tied to the dialog size; a fresh stage loads with mode 0.
                            if (this.state.stage.stageStarted) {
                                this.state.stage.loadImagesForStage(this.state.animStep, -1);
                                if (this.state.stage.dialogLarge) {
                                    this.state.stage.onEventA(this.state.animStep, 2);
                                }
                                else {
                                    this.state.stage.onEventA(this.state.animStep, 1);
                                }
                            }
                            else {
                                this.state.stage.loadImagesForStage(this.state.animStep, 0);
                            }
                            this.state.stage.loadImagesForMode(0);
                            if (this.state.animStep >= 52) {
                                this.state.state = 1;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                this.state.menuChoice = 0;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            this.input.stop();
                            this.state.handleAction(this.state.animStep, 2);
                            if (this.state.animStep >= 52) {
                                this.state.state = 1;
                                this.state.animStep = 0;
                                this.state.overlayMode = 1;
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (this.state.state == 111) {
                    if (this.state.upTrigger == 1) {
                        this.state.scrollUp();
                    }
                    else if (this.state.downTrigger == 1) {
                        this.state.scrollDown();
                    }
                    final GameCanvas state7 = this.state;
                    ++state7.animStep;
                    // The first 10 frames ignore confirm, so a press that opened this screen does
                    // not also close it.
                    if (this.state.animStep > 10 && (this.state.leftSoftTrigger == 1 || this.state.fireTrigger == 1)) {
                        // menuChoice selects the way the game continues: 1 resumes, 2 goes back to
                        // the map, otherwise level 1 starts fresh.
                        if (this.state.menuChoice == 1) {
                            this.input.stop();
                            this.state.nextState = 1;
                            this.state.overlayMode = 3;
                            this.state.promptState = 3;
                        }
                        else if (this.state.menuChoice == 2) {
                            this.state.storyLines = null;
                            this.input.stop();
                            this.state.nextState = 0;
                            this.state.overlayMode = 3;
                            this.state.animStep = 0;
                            this.state.promptState = 4;
                        }
                        else {
                            this.state.nextState = 0;
                            this.state.overlayMode = 3;
                            this.state.animStep = 0;
                            this.state.promptState = 1;
                            this.state.currentLevel = 1;
                            this.state.requestReset();
                        }
                    }
                }
                else if (this.state.state == 3) {
                    // scrollDirection above 0 means a cursor slide is running; it ends after 7
                    // frames.
                    if (this.state.scrollDirection > 0) {
                        final GameCanvas state8 = this.state;
                        ++state8.animStep;
                    }
                    if (MusicPlayer.soundOn) {
                        this.input.updateState();
                        if (this.input.state[0] == 0 && this.input.state[1] == 0 && this.input.state[2] == 0 && this.input.state[3] == 0) {}
                    }
                    else {
                        this.input.stop();
                    }
                    if (this.state.animStep > 6) {
                        this.state.animStep = 0;
                        this.state.scrollDirection = 0;
                    }
                    if (this.state.upTrigger == 1) {
                        final GameCanvas state9 = this.state;
                        --state9.selectedIndex;
                        this.state.scrollDirection = 1;
                        this.state.animStep = 0;
                        if (this.state.unusedBoolC) {}
                        if (this.state.selectedIndex < 0) {
                            // Wraps to the last selectable entry; unlockedLevels entries at the
                            // end of menuItems are left out of the range.
                            this.state.selectedIndex = this.state.menuItems.length - 1 - GameCanvas.unlockedLevels;
                        }
                    }
                    else if (this.state.downTrigger == 1) {
                        final GameCanvas state10 = this.state;
                        ++state10.selectedIndex;
                        this.state.scrollDirection = 2;
                        this.state.animStep = 0;
                        if (this.state.unusedBoolC) {}
                        if (this.state.selectedIndex > this.state.menuItems.length - 1 - GameCanvas.unlockedLevels) {
                            this.state.selectedIndex = 0;
                        }
                    }
                    else if (this.state.leftSoftTrigger != 1 && this.state.fireTrigger != 1) {
                        if (this.state.unusedBoolC && this.state.rightSoftTrigger == 1) {
                            this.input.stop();
                            this.state.nextState = 0;
                            this.state.animStep = 0;
                            this.state.overlayMode = 3;
                            this.state.promptState = 4;
                        }
                    }
                    else if (this.state.selectedIndex == 0) {
                        // Without the flag the first entry starts a new game through the story
                        // screen; with it the entry resumes using menuChoice.
                        if (!this.state.unusedBoolC) {
                            this.state.nextState = 111;
                            this.state.overlayMode = 3;
                            this.state.initStoryLines();
                        }
                        else if (this.state.menuChoice == 1) {
                            this.input.stop();
                            this.state.nextState = 1;
                            this.state.overlayMode = 3;
                            this.state.promptState = 3;
                        }
                        else if (this.state.menuChoice == 2) {
                            this.input.stop();
                            this.state.nextState = 0;
                            this.state.overlayMode = 3;
                            this.state.animStep = 0;
                            this.state.promptState = 4;
                        }
                        else {
                            this.state.nextState = 0;
                            this.state.overlayMode = 3;
                            this.state.animStep = 0;
                            this.state.promptState = 1;
                            this.state.currentLevel = 1;
                            this.state.requestReset();
                        }
                    }
                    else if (this.state.selectedIndex == 1) {
                        this.state.nextState = 7;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.selectedIndex == 2) {
                        this.state.nextState = 8;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.selectedIndex == 3) {
                        this.state.nextState = 10;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.selectedIndex == 4) {
                        this.state.nextState = 99;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.selectedIndex == 5) {
                        this.state.nextState = 12;
                        this.state.overlayMode = 3;
                    }
                }
                else if (this.state.state == 8 || this.state.state == 9) {
                    if (this.state.upTrigger == 1) {
                        this.state.scrollUp();
                    }
                    else if (this.state.downTrigger == 1) {
                        this.state.scrollDown();
                    }
                    else if (this.state.rightSoftTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                }
                else if (this.state.state == 10) {
                    // Any direction toggles between 0 (on) and 1 (off); the value is applied only
                    // on confirm, and the right soft key leaves the setting as it was.
                    if (this.state.leftTrigger == 1 || this.state.rightTrigger == 1 || this.state.upTrigger == 1 || this.state.downTrigger == 1) {
                        final GameCanvas state11 = this.state;
                        state11.levelNumber = (state11.levelNumber + 1) % 2;
                        if (this.state.levelNumber == 0) {
                            this.input.paused = true;
                            this.input.paused = false;
                        }
                    }
                    if (this.state.rightSoftTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.leftSoftTrigger == 1 || this.state.fireTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                        if (this.state.levelNumber == 0) {
                            MusicPlayer.soundOn = true;
                        }
                        else {
                            MusicPlayer.soundOn = false;
                            this.input.stop();
                        }
                    }
                }
                else if (this.state.state == 12) {
                    if (this.state.leftTrigger == 1 || this.state.rightTrigger == 1 || this.state.upTrigger == 1 || this.state.downTrigger == 1) {
                        final GameCanvas state12 = this.state;
                        state12.levelNumber = (state12.levelNumber + 1) % 2;
                        if (this.state.levelNumber == 0) {}
                    }
                    if (this.state.rightSoftTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.leftSoftTrigger == 1 || this.state.fireTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                        if (this.state.levelNumber == 0) {
                            GameCanvas.soundOn = true;
                            // Also sets the player's powerType to match; the off choice puts the
                            // player back to state 1.
                            final Character player3 = this.state.stage.player;
                            player3.powerType = 5;
                        }
                        else {
                            GameCanvas.soundOn = false;
                            final Character player4 = this.state.stage.player;
                            player4.powerType = 0;
                            final Character player5 = this.state.stage.player;
                            player5.state = 1;
                        }
                    }
                }
                else if (this.state.state == 6) {
                    if (this.state.scrollDirection > 0) {
                        final GameCanvas state13 = this.state;
                        ++state13.animStep;
                    }
                    if (this.state.animStep > 6) {
                        this.state.animStep = 0;
                        this.state.scrollDirection = 0;
                    }
                    if (this.state.leftTrigger == 1) {
                        final GameCanvas state14 = this.state;
                        --state14.levelNumber;
                        this.state.levelNumber = Math.max(this.state.levelNumber, 0);
                        this.state.scrollDirection = 1;
                    }
                    else if (this.state.rightTrigger == 1) {
                        final GameCanvas state15 = this.state;
                        ++state15.levelNumber;
                        this.state.levelNumber = Math.min(this.state.levelNumber, 7);
                        this.state.scrollDirection = 2;
                    }
                    else if (this.state.rightSoftTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.leftSoftTrigger == 1 || this.state.fireTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                        this.state.overlayDone = this.state.levelNumber;
                    }
                }
                else if (this.state.state == 7) {
                    if (this.state.scrollDirection > 0) {
                        final GameCanvas state16 = this.state;
                        ++state16.animStep;
                    }
                    if (this.state.animStep > 6) {
                        this.state.animStep = 0;
                        this.state.scrollDirection = 0;
                    }
                    if (this.state.leftTrigger == 1) {
                        final GameCanvas state17 = this.state;
                        --state17.levelNumber;
                        this.state.levelNumber = Math.max(this.state.levelNumber, 1);
                        this.state.scrollDirection = 1;
                    }
                    else if (this.state.rightTrigger == 1) {
                        final GameCanvas state18 = this.state;
                        ++state18.levelNumber;
                        this.state.levelNumber = Math.min(this.state.levelNumber, this.state.savedLevel);
                        this.state.scrollDirection = 2;
                    }
                    else if (this.state.rightSoftTrigger == 1) {
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                    else if (this.state.leftSoftTrigger == 1 || this.state.fireTrigger == 1) {
                        this.state.currentLevel = this.state.levelNumber;
                        this.state.menuChoice = 0;
                        this.state.resetLevelFlags();
                        this.state.unusedBoolC = false;
                        this.state.nextState = 0;
                        this.state.overlayMode = 3;
                        this.state.animStep = 0;
                        this.state.promptState = 1;
                        this.state.requestReset();
                    }
                }
                else if (this.state.state == 11) {
                    if (this.state.rightSoftTrigger == 1) {
                        // Cleared by hand so the same press is not read again before
                        // clearKeyStates.
                        this.state.rightSoftTrigger = 0;
                        this.state.nextState = 3;
                        this.state.overlayMode = 3;
                    }
                }
                else if (this.state.state == 1) {
                    // The continue prompt: right soft goes back to the title loader, left soft
                    // reloads the level.
                    if (this.state.askContinue) {
                        if (this.state.rightSoftTrigger == 1) {
                            this.input.stop();
                            this.state.state = 0;
                            this.state.overlayMode = 0;
                            this.state.animStep = 0;
                            this.state.promptState = 0;
                            this.state.menuChoice = 0;
                            this.state.selectedIndex = 0;
                            this.state.unusedBoolC = false;
                            this.state.askContinue = false;
                        }
                        else if (this.state.leftSoftTrigger == 1) {
                            this.input.stop();
                            this.state.state = 0;
                            this.state.overlayMode = 0;
                            this.state.animStep = 0;
                            this.state.promptState = 1;
                            this.state.requestReset();
                            this.state.askContinue = false;
                        }
                    }
                    else if (this.state.rightSoftTrigger == 1 && !this.state.paused && !this.state.askContinue) {
                        this.input.stop();
                        this.state.paused = true;
                    }
                    else if (this.state.failed) {
                        this.state.nextState = 0;
                        this.state.overlayMode = 3;
                        this.state.animStep = 0;
                        this.state.promptState = 3;
                        if (this.state.currentLevel < 6) {
                            if (this.state.currentLevel == 4) {
                                // Leaving level 4 sets the map's start scroll for the next level.
                                MapScene.scrollX = 100;
                                MapScene.scrollY = 50;
                            }
                            final GameCanvas state19 = this.state;
                            ++state19.currentLevel;
                            if (this.state.savedLevel < 6) {
                                this.state.savedLevel = Math.max(this.state.savedLevel, this.state.currentLevel);
                            }
                            else {
                                this.state.savedLevel = 6;
                            }
                        }
                        this.state.saveRecords();
                        this.state.resetLevelFlags();
                        this.state.unusedBoolC = true;
                        this.state.failed = false;
                    }
                    else if (this.state.leftSoftTrigger == 1) {
                        this.input.stop();
                        this.state.nextState = 0;
                        this.state.animStep = 0;
                        this.state.overlayMode = 3;
                        this.state.promptState = 0;
                        this.state.menuChoice = 2;
                        this.state.unusedBoolC = true;
                        GameCanvas.unlockedLevels = 1;
                    }
                    else if (this.state.hashTrigger == 1) {
                        if (GameCanvas.newGame) {
                            MapScene.pendingDialog = true;
                            MapScene.stageDone = true;
                        }
                    }
                    else if (this.state.starTrigger == 1) {
                        if (GameCanvas.newGame) {
                            if (this.state.currentLevel >= 6) {
                                this.state.levelCleared = true;
                                this.state.animStep = 0;
                                MapScene.dialogReady = true;
                            }
                            else {
                                this.state.animStep = 0;
                                MapScene.dialogWaiting = false;
                                MapScene.dialogPaused = true;
                                MapScene.dialogReady = true;
                                this.state.levelCleared = false;
                            }
                        }
                    }
                    else {
                        this.input.updateState();
                        // Restarts the music only when all four player states are 0, that is when
                        // nothing is playing.
                        if (!this.state.paused && this.input.state[0] == 0 && this.input.state[1] == 0 && this.input.state[2] == 0 && this.input.state[3] == 0) {
                            this.input.play();
                        }
                        // Actors stand still while a dialog waits, unless paused.
                        if (!MapScene.dialogWaiting || this.state.paused) {
                            for (int i = 0; i < MapScene.actors.length; ++i) {
                                if (MapScene.actors[i].isEnabled()) {
                                    MapScene.actors[i].updateAi();
                                    MapScene.actors[i].checkPlayerContact(this.state.stage.player);
                                }
                            }
                        }
                        if (this.state.resetRequest < 0) {
                            this.state.askContinue = true;
                            this.state.animStep = 0;
                        }
                        if (MapScene.pendingDialog) {
                            final GameCanvas state20 = this.state;
                            ++state20.animStep;
                            // Waits 5 frames before leaving, so the end screen shows briefly.
                            if (this.state.animStep >= 5) {
                                this.input.stop();
                                this.state.nextState = 0;
                                this.state.overlayMode = 3;
                                this.state.animStep = 0;
                                this.state.promptState = 2;
                                MapScene.pendingDialog = false;
                            }
                        }
                        else if (!MapScene.dialogWaiting && MapScene.dialogReady && !this.state.levelCleared) {
                            final GameCanvas state21 = this.state;
                            ++state21.animStep;
                            if (this.state.animStep >= 5) {
                                this.state.failed = true;
                                this.state.animStep = 0;
                            }
                        }
                        else if (this.state.levelCleared) {
                            if (GameCanvas.savedSoundOn) {
                                GameCanvas.soundOn = true;
                                GameCanvas.unlockedLevels = 0;
                            }
                            final GameCanvas state22 = this.state;
                            ++state22.animStep;
                            // After 12 frames of the clear screen it saves and goes back to the
                            // title loader.
                            if (this.state.animStep >= 12) {
                                this.state.saveRecords();
                                this.input.stop();
                                this.state.state = 0;
                                this.state.animStep = 0;
                                this.state.overlayMode = 0;
                                this.state.promptState = 0;
                                this.state.levelCleared = false;
                                this.state.unusedBoolC = false;
                            }
                        }
                    }
                }
            }
            // Keys are cleared every pass, so each trigger is seen by one frame only.
            this.state.clearKeyStates();
            ((Canvas) this.state).repaint();
            ((Canvas) this.state).serviceRepaints();
        }
    }
}
