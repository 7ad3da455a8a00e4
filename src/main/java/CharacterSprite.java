/*
 * Renders, moves and times effect sprites and applies their hits to characters, enemies and
 * pickups; each instance's state number picks its box size in the constructor, its frames, motion
 * and end in draw, and its effect in interact, collidesWithMonster and collidesWithPickup. The
 * images live in one static table that loadSharedImages and loadTypeImages fill and clearImages
 * empties, so every slot a state draws must be loaded before that state's first draw. Each draw
 * call both renders and steps the sprite, and the end of a run is marked by calling clearFlipped.
 * Hits change the target's facing, state, timer and health and may set static Character flags, and
 * interactAll and pickUpAll walk a SpritePool's used list until the first hit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Short-lived effect sprite. The state picks its size in the constructor, its drawing and timing
 * in draw, and its hit rules in interact and collidesWithMonster. Facing 1 and 2 are left and
 * right, and speed is the step passed to moveX on frames that move.
 */
public class CharacterSprite extends Sprite {
    /**
     * State numbers that the switches below handle; each constant's value is the state it names,
     * and there are none for 15, 16 or 25 to 49.
     */
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    public static final byte KIND_SEVEN = 7;
    public static final byte KIND_EIGHT = 8;
    public static final byte KIND_NINE = 9;
    public static final byte KIND_TEN = 10;
    public static final byte KIND_ELEVEN = 11;
    public static final byte KIND_TWELVE = 12;
    public static final byte KIND_THIRTEEN = 13;
    public static final byte KIND_FOURTEEN = 14;
    public static final byte KIND_SEVENTEEN = 17;
    public static final byte KIND_EIGHTEEN = 18;
    public static final byte KIND_NINETEEN = 19;
    public static final byte KIND_TWENTY = 20;
    public static final byte KIND_TWENTY_ONE = 21;
    public static final byte KIND_TWENTY_TWO = 22;
    public static final byte KIND_TWENTY_THREE = 23;
    public static final byte KIND_TWENTY_FOUR = 24;
    public static final byte KIND_FIFTY = 50;
    public static final byte KIND_FIFTY_ONE = 51;
    public static final byte KIND_FIFTY_TWO = 52;
    public static final byte KIND_FIFTY_THREE = 53;
    public static final byte KIND_FIFTY_FOUR = 54;

    /**
     * Shared by every instance and filled lazily; slot i is loaded from the resource numbered 1101
     * plus i, e.g. slot 23 from /1124.png. A null slot is handed straight to the draw helpers, so
     * a state's slot must be loaded before that state is drawn.
     */
    public static Image[] images = new Image[29];
    /**
     * Step passed to moveX on frames that move; draw does not flip it by facing, so the caller
     * chooses its sign. State 12 ignores it and uses fixed steps.
     */
    public int speed;
    /**
     * Character hits a state-14 sprite has dealt; the fifth hit calls clearFlipped instead of
     * counting.
     */
    int hitCount = 0;
    /**
     * Sprite this one was created for; interact reads its state to choose the state-1 damage.
     */
    Sprite owner;
    private int cycleLength = 0;
    /**
     * Zero-timer frames counted by advanceTick for states 4, 52 and 7.
     */
    private int tickCount = 0;
    int unusedIndex = 0;

    /**
     * Only the state given here chooses the box size. When interact or collidesWithMonster later
     * switch a sprite to state 2, width and height keep the values set for its first state, e.g.
     * 16 by 10 for state 1 instead of the 12 by 10 a sprite made directly in state 2 gets.
     */
    public CharacterSprite(Sprite spriteObject, int animationState, int facingDirection, int speed, int initialX, int initialY) {
        this.setFlipped();
        this.owner = spriteObject;
        this.x = initialX;
        this.y = initialY;
        this.state = animationState;
        this.facing = facingDirection;
        this.speed = speed;
        this.hitCount = 0;
        this.resetTimer();
        // States 50 and 51, and any value without a case, keep whatever width and height the
        // inherited fields already hold; state 50 sets its own size later in draw.
        switch (this.state) {
            case 1:
            case 24:
            case 53:
                this.width = 16;
                this.height = 10;
                break;
            case 2:
                this.width = 12;
                this.height = 10;
                break;
            case 3:
                this.width = 16;
                this.height = 10;
                break;
            case 4:
            case 52:
                this.width = 16;
                this.height = 16;
                break;
            case 5:
                this.width = 91;
                this.height = 93;
                break;
            case 6:
                this.width = 30;
                this.height = 33;
                break;
            case 7:
                this.width = 19;
                this.height = 19;
                break;
            case 8:
                this.width = 40;
                this.height = 35;
                break;
            case 9:
            case 10:
                this.width = 24;
                this.height = 24;
                break;
            case 11:
                this.width = 124;
                this.height = 39;
                break;
            case 12:
                this.width = 32;
                this.height = 51;
                break;
            case 13:
                this.width = 31;
                this.height = 26;
                break;
            case 14:
                this.width = 28;
                this.height = 20;
                break;
            case 17:
                this.width = 20;
                this.height = 14;
                break;
            case 18:
                this.width = 8;
                this.height = 11;
                break;
            case 19:
                this.width = 24;
                this.height = 24;
                break;
            case 20:
                this.width = 114;
                this.height = 37;
                break;
            case 21:
                this.width = 30;
                this.height = 12;
                break;
            case 22:
                // A zero-wide, 2-tall box; interact tests it through overlaps with an offset of
                // 12.
                this.width = 0;
                this.height = 2;
                break;
            case 23:
                this.width = 40;
                this.height = 20;
                break;
            case 54:
                this.width = 19;
                this.height = 11;
                break;
        }
    }

    /**
     * Only state 12 uses cycleLength, as its cycleTimer limit. Sprites
     * made with the six-argument constructor keep 0 there.
     */
    public CharacterSprite(Sprite spriteObject, int animationState, int facingDirection, int speed, int initialX, int initialY, int cycleLength) {
        this(spriteObject, animationState, facingDirection, speed, initialX, initialY);
        this.cycleLength = cycleLength;
    }

    /**
     * Can change after construction, since state 50 sets 22 by 11 during draw.
     */
    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    // loads the images shared by all character kinds, skipping those already loaded
    public static void loadSharedImages(int filterType) {
        // Any value other than -1 also loads the ten slots inside this block; -1 loads only slots
        // 1, 8, 21, 22 and 24.
        if (filterType != -1) {
            // Because of the null checks, a slot already filled by either loader is not loaded
            // again, so repeated calls cost only the checks.
            if (CharacterSprite.images[0] == null) {
                CharacterSprite.images[0] = GfxUtil.loadImage("/1101.png");
            }
            if (CharacterSprite.images[13] == null) {
                CharacterSprite.images[13] = GfxUtil.loadImage("/1114.png");
            }
            if (CharacterSprite.images[14] == null) {
                CharacterSprite.images[14] = GfxUtil.loadImage("/1115.png");
            }
            if (CharacterSprite.images[15] == null) {
                CharacterSprite.images[15] = GfxUtil.loadImage("/1116.png");
            }
            if (CharacterSprite.images[16] == null) {
                CharacterSprite.images[16] = GfxUtil.loadImage("/1117.png");
            }
            if (CharacterSprite.images[17] == null) {
                CharacterSprite.images[17] = GfxUtil.loadImage("/1118.png");
            }
            if (CharacterSprite.images[18] == null) {
                CharacterSprite.images[18] = GfxUtil.loadImage("/1119.png");
            }
            if (CharacterSprite.images[19] == null) {
                CharacterSprite.images[19] = GfxUtil.loadImage("/1120.png");
            }
            if (CharacterSprite.images[20] == null) {
                CharacterSprite.images[20] = GfxUtil.loadImage("/1121.png");
            }
            if (CharacterSprite.images[23] == null) {
                CharacterSprite.images[23] = GfxUtil.loadImage("/1124.png");
            }
        }
        // These five load whatever filterType is; slot 1 holds the frames of states 1, 2, 3, 24
        // and 53, and slot 8 those of states 9, 10 and 19.
        if (CharacterSprite.images[1] == null) {
            CharacterSprite.images[1] = GfxUtil.loadImage("/1102.png");
        }
        if (CharacterSprite.images[8] == null) {
            CharacterSprite.images[8] = GfxUtil.loadImage("/1109.png");
        }
        if (CharacterSprite.images[21] == null) {
            CharacterSprite.images[21] = GfxUtil.loadImage("/1122.png");
        }
        if (CharacterSprite.images[22] == null) {
            CharacterSprite.images[22] = GfxUtil.loadImage("/1123.png");
        }
        if (CharacterSprite.images[24] == null) {
            CharacterSprite.images[24] = GfxUtil.loadImage("/1125.png");
        }
    }
    // clear static image array
    public static void clearImages() {
        // Empties all 29 slots, the shared ones included, so the next loader calls read every
        // image again; no state may be drawn while its slot is null.
        for (int i = 0; i < CharacterSprite.images.length; i++) {
            CharacterSprite.images[i] = null;
        }
    }
    // load images for the given character type and variant, skipping those already loaded
    public static void loadTypeImages(int typeId, int variant) {
        // typeId 1 or 2 fills slots 6 and 7, drawn by states 7 and 8; typeId 3 fills 9 and 10,
        // drawn by states 11 and 12.
        if (typeId == 1 || typeId == 2) {
            if (CharacterSprite.images[6] == null) {
                CharacterSprite.images[6] = GfxUtil.loadImage("/1107.png");
            }
            if (CharacterSprite.images[7] == null) {
                CharacterSprite.images[7] = GfxUtil.loadImage("/1108.png");
            }
        } else if (typeId == 3) {
            if (CharacterSprite.images[9] == null) {
                CharacterSprite.images[9] = GfxUtil.loadImage("/1110.png");
            }
            if (CharacterSprite.images[10] == null) {
                CharacterSprite.images[10] = GfxUtil.loadImage("/1111.png");
            }
        } else if (typeId == 4 || typeId == 5) {
            // typeId 4 or 5 fills slot 0, drawn by states 4 and 52, and slot 6; loadSharedImages
            // also fills slot 0 unless its filterType is -1.
            if (CharacterSprite.images[0] == null) {
                CharacterSprite.images[0] = GfxUtil.loadImage("/1101.png");
            }
            if (CharacterSprite.images[6] == null) {
                CharacterSprite.images[6] = GfxUtil.loadImage("/1107.png");
            }
        } else if (typeId == 6) {
            // typeId 6 chooses by variant: 1 fills slots 11 and 12 for states 13 and 14, 2 fills
            // slots 2 to 5 and 25 to 28 for states 5 and 6. Any other variant, and any typeId not
            // matched above, loads nothing.
            if (variant == 1) {
                if (CharacterSprite.images[11] == null) {
                    CharacterSprite.images[11] = GfxUtil.loadImage("/1112.png");
                }
                if (CharacterSprite.images[12] == null) {
                    CharacterSprite.images[12] = GfxUtil.loadImage("/1113.png");
                }
            } else if (variant == 2) {
                if (CharacterSprite.images[2] == null) {
                    CharacterSprite.images[2] = GfxUtil.loadImage("/1103.png");
                }
                if (CharacterSprite.images[3] == null) {
                    CharacterSprite.images[3] = GfxUtil.loadImage("/1104.png");
                }
                if (CharacterSprite.images[4] == null) {
                    CharacterSprite.images[4] = GfxUtil.loadImage("/1105.png");
                }
                if (CharacterSprite.images[25] == null) {
                    CharacterSprite.images[25] = GfxUtil.loadImage("/1126.png");
                }
                if (CharacterSprite.images[26] == null) {
                    CharacterSprite.images[26] = GfxUtil.loadImage("/1127.png");
                }
                if (CharacterSprite.images[27] == null) {
                    CharacterSprite.images[27] = GfxUtil.loadImage("/1128.png");
                }
                if (CharacterSprite.images[28] == null) {
                    CharacterSprite.images[28] = GfxUtil.loadImage("/1129.png");
                }
                if (CharacterSprite.images[5] == null) {
                    CharacterSprite.images[5] = GfxUtil.loadImage("/1106.png");
                }
            }
        }
    }

    /**
     * Each call renders one frame and steps the sprite. moveX, moveY, direct changes to x and
     * cycleTimer all run here, so a sprite whose draw is not called neither moves nor runs out its
     * timer. The screen position is taken before the switch, so a move made in this call shows on
     * the next one. States without a case draw nothing and never reach clearFlipped here.
     */
    public final void draw(Graphics gfx) {
        int renderX = Sprite.camera.toScreenX(this.x);
        int renderY = Sprite.camera.toScreenY(this.y);
        switch (this.state) {
            case 1:
            case 24:
            case 53:
                // Facing 1 draws the first 16-wide frame of slot 1 as stored and facing 2 draws it
                // flipped; any other facing draws nothing but still moves.
                switch (this.facing) {
                    case 1:
                        GfxUtil.drawClipped(gfx, CharacterSprite.images[1], renderX, renderY, 0, 0, this.width, this.height);
                        break;
                    case 2:
                        GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[1], renderX, renderY, 0, 0, this.width, this.height);
                        break;
                }
                // Calls clearFlipped once the box, padded by 20 px on each side, lies wholly off
                // screen. Example: with width 16 the test is whether x + 36 maps left of screen x
                // 0, or x - 20 maps past screenWidth. This branch uses no timer, so apart from
                // this test it stops only when a hit switches the state to 2.
                if (Sprite.camera.toScreenX(this.x + this.width + 20) < 0 || Sprite.camera.toScreenX(this.x - 20) > Sprite.core.screenWidth) {
                    this.clearFlipped();
                }
                // Moves after the test, so the off-screen check uses the position drawn this
                // frame.
                this.moveX(this.speed);
                break;
            case 2:
                // One frame of slot 1 chosen by facing, at source x 18 for facing 1 and 6 for
                // facing 2, with the size this sprite already has.
                switch (this.facing) {
                    case 1:
                        GfxUtil.drawClipped(gfx, CharacterSprite.images[1], renderX, renderY, 18, 0, this.width, this.height);
                        break;
                    case 2:
                        GfxUtil.drawClipped(gfx, CharacterSprite.images[1], renderX, renderY, 6, 0, this.width, this.height);
                        break;
                }
                // No cycleTimer call here, so state 2 calls clearFlipped on the first draw that
                // finds timer at 0; this branch never changes timer itself.
                if (this.timer == 0) {
                    this.clearFlipped();
                }
                break;
            case 3:
                // The source frame steps right by one box width per timer value: width 16 gives
                // source x 30, 46 and 62 for timers 0, 1 and 2.
                GfxUtil.drawClipped(gfx, CharacterSprite.images[1], renderX, renderY, 30 + this.width * this.timer, 0, this.width, this.height);
                this.cycleTimer(2);
                if (this.timer == 0) {
                    this.clearFlipped();
                }
                break;
            case 4:
            case 52:
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[0], this.facing, renderX, renderY, 1, 3, 0, this.width, this.height, this.timer, 0, 1, 2, 0, 0);
                this.cycleTimer(2);
                // clearFlipped is not tied to the timer reaching 0 here; advanceTick(10) decides
                // when it runs.
                this.advanceTick(10);
                this.moveX(this.speed);
                break;
            case 5:
                // Phases by timer: 0 to 3 move and draw slot 2, 4 draws slot 3, 5 and 6 draw slots
                // 4 and 25 the same way for either facing, and 7 to 9 draw slots 26 to 28 with a
                // mirrored copy placed 40, 46 and 46 px to the right. With a facing other than 1
                // or 2, timers 0 to 4 draw nothing.
                if (this.timer <= 3) {
                    if (this.facing == 2) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                        gfx.drawImage(CharacterSprite.images[2], renderX, renderY, 20);
                    } else if (this.facing == 1) {
                        GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[2], renderX, renderY, 0, 0, 39, 93);
                    }
                    this.moveX(this.speed);
                } else if (this.timer <= 4) {
                    if (this.facing == 2) {
                        gfx.drawImage(CharacterSprite.images[3], renderX, renderY, 20);
                    } else if (this.facing == 1) {
                        GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[3], renderX, renderY, 0, 0, 48, 82);
                    }
                } else if (this.timer <= 5) {
                    gfx.drawImage(CharacterSprite.images[4], renderX, renderY, 20);
                } else if (this.timer <= 6) {
                    gfx.drawImage(CharacterSprite.images[25], renderX, renderY, 20);
                } else if (this.timer <= 7) {
                    gfx.drawImage(CharacterSprite.images[26], renderX, renderY, 20);
                    GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[26], renderX + 40, renderY, 0, 0, 40, 93);
                } else if (this.timer <= 8) {
                    gfx.drawImage(CharacterSprite.images[27], renderX, renderY, 20);
                    GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[27], renderX + 46, renderY, 0, 0, 46, 93);
                } else if (this.timer <= 9) {
                    gfx.drawImage(CharacterSprite.images[28], renderX, renderY, 20);
                    GfxUtil.drawRegionFlipped(gfx, CharacterSprite.images[28], renderX + 46, renderY, 0, 0, 46, 93);
                }
                // clearFlipped runs on the draw where timer reads 0 after cycleTimer(9); most
                // states below end the same way with their own limit.
                this.cycleTimer(9);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 6:
                // Facing 1 walks the 30-wide frames of slot 5 from source x 120 down to 0 and
                // draws them reversed; facing 2 walks them from 0 up to 120. Timers 0 and 2 share
                // the first frame and timer 1 shows the second, and only these three move. Timers
                // 3, 4 and 5 draw the next three frames in place.
                switch (this.facing) {
                    case 1:
                        if (this.timer % 2 == 0 && this.timer <= 2) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[5], renderX, renderY, 120, 0, 30, 33);
                            this.moveX(this.speed);
                            break;
                        }
                        if (this.timer % 2 == 1 && this.timer <= 2) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[5], renderX, renderY, 90, 0, 30, 33);
                            this.moveX(this.speed);
                            break;
                        }
                        if (this.timer <= 3) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[5], renderX, renderY, 60, 0, 30, 33);
                            break;
                        }
                        if (this.timer <= 4) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[5], renderX, renderY, 30, 0, 30, 33);
                            break;
                        }
                        if (this.timer <= 5) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[5], renderX, renderY, 0, 0, 30, 33);
                            break;
                        }
                        break;
                    case 2:
                        if (this.timer % 2 == 0 && this.timer <= 2) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[5], renderX, renderY, 0, 0, 30, 33);
                            this.moveX(this.speed);
                            break;
                        }
                        if (this.timer % 2 == 1 && this.timer <= 2) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[5], renderX, renderY, 30, 0, 30, 33);
                            this.moveX(this.speed);
                            break;
                        }
                        if (this.timer <= 3) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[5], renderX, renderY, 60, 0, 30, 33);
                            break;
                        }
                        if (this.timer <= 4) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[5], renderX, renderY, 90, 0, 30, 33);
                            break;
                        }
                        if (this.timer <= 5) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[5], renderX, renderY, 120, 0, 30, 33);
                            break;
                        }
                        break;
                }
                this.cycleTimer(5);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 7:
                // Draws like state 4 but from slot 6, and ends the same way through
                // advanceTick(10).
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[6], this.facing, renderX, renderY, 1, 3, 0, this.width, this.height, this.timer, 0, 1, 2, 0, 0);
                this.cycleTimer(2);
                this.advanceTick(10);
                this.moveX(this.speed);
                break;
            case 8:
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[7], this.facing, renderX, renderY, 1, 2, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 9:
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[8], this.facing, renderX, renderY, 1, 2, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 10:
                // Differs from state 9 only in the seventh drawAnimated argument, 24 instead of 0.
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[8], this.facing, renderX, renderY, 1, 2, 24, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 11:
                // Slot 9 stacks its frames vertically: source y is 39 times timer, e.g. 78 at
                // timer 2, each frame taking the full 124 width.
                GfxUtil.drawRegion(gfx, CharacterSprite.images[9], renderX, renderY, 0, this.height * this.timer, this.width, this.height);
                this.cycleTimer(3);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 12:
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[10], this.facing, renderX, renderY, 1, 5, 0, this.width, this.height, this.timer, 0, 1, 2, 3, 9);
                // Timers 4 to 7 follow a fixed path mirrored by facing and ignore speed. The x
                // steps are 8, 8, 4 and 4 and the y steps are -4, +4, -2 and +2, so after the four
                // frames the sprite has moved 24 px in its facing direction and is back at its
                // starting y.
                switch (this.facing) {
                    case 1:
                        if (this.timer == 4) {
                            this.moveX(-8);
                            this.moveY(-4);
                            break;
                        }
                        if (this.timer == 5) {
                            this.moveX(-8);
                            this.moveY(4);
                            break;
                        }
                        if (this.timer == 6) {
                            this.moveX(-4);
                            this.moveY(-2);
                            break;
                        }
                        if (this.timer != 7) break;
                        this.moveX(-4);
                        this.moveY(2);
                        break;
                    case 2:
                        if (this.timer == 4) {
                            this.moveX(8);
                            this.moveY(-4);
                            break;
                        }
                        if (this.timer == 5) {
                            this.moveX(8);
                            this.moveY(4);
                            break;
                        }
                        if (this.timer == 6) {
                            this.moveX(4);
                            this.moveY(-2);
                            break;
                        }
                        if (this.timer != 7) break;
                        this.moveX(4);
                        this.moveY(2);
                        break;
                }
                this.cycleTimer(this.cycleLength);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 13:
                switch (this.facing) {
                    case 1:
                        // Only timer 0 moves the sprite, by 25 px left for facing 1 or 30 px right
                        // for facing 2, changing x directly after drawing. Timers 1 and 2 draw 10
                        // px higher and timers 3 and 4 draw 5 px lower, in place. The two facings
                        // take the outer frames in opposite order: source x 64 then 0, or 0 then
                        // 64.
                        if (this.timer <= 0) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[11], renderX, renderY, 64, 0, this.width, this.height);
                            this.x -= 25;
                            break;
                        }
                        if (this.timer <= 2) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[11], renderX, renderY - 10, 32, 0, this.width, this.height);
                            break;
                        }
                        if (this.timer <= 4) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[11], renderX, renderY + 5, 0, 0, this.width, this.height);
                            break;
                        }
                        break;
                    case 2:
                        if (this.timer <= 0) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[11], renderX, renderY, 0, 0, this.width, this.height);
                            this.x += 30;
                            break;
                        }
                        if (this.timer <= 2) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[11], renderX, renderY - 10, 32, 0, this.width, this.height);
                            break;
                        }
                        if (this.timer <= 4) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[11], renderX, renderY + 5, 64, 0, this.width, this.height);
                            break;
                        }
                        break;
                }
                this.cycleTimer(4);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 14:
                switch (this.facing) {
                    case 1:
                        // Even timers draw the top row of slot 12 and odd ones the row one box
                        // height (20 px) lower, so the rows alternate every frame while moveX runs
                        // on all of them.
                        if (this.timer % 2 == 0) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[12], renderX, renderY, 0, 0, this.width, this.height);
                            break;
                        }
                        if (this.timer % 2 == 1) {
                            GfxUtil.drawRegionReversed(gfx, CharacterSprite.images[12], renderX, renderY, 0, this.height, this.width, this.height);
                            break;
                        }
                        break;
                    case 2:
                        if (this.timer % 2 == 0) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[12], renderX, renderY, 0, 0, this.width, this.height);
                            break;
                        }
                        if (this.timer % 2 == 1) {
                            GfxUtil.drawRegion(gfx, CharacterSprite.images[12], renderX, renderY, 0, this.height, this.width, this.height);
                            break;
                        }
                        break;
                }
                this.moveX(this.speed);
                this.cycleTimer(20);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 17:
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[23], this.facing, renderX, renderY, 1, 2, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            // States 18, 20, 21, 22, 23 and 54 draw nothing and only run out their timer. Their
            // effect is their hit box.
            case 18:
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 19:
                // Draws exactly as state 9 does; the two states differ only in interact.
                GfxUtil.drawAnimated(gfx, CharacterSprite.images[8], this.facing, renderX, renderY, 1, 2, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 20:
            case 21:
                this.cycleTimer(2);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 22:
                this.cycleTimer(2);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 23:
                this.cycleTimer(1);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 50:
                // State 50 draws nothing. On timers 1 to 4 it sets a 22 by 11 box, the same for
                // facing 1 and 2, while any other facing keeps the box it had. Before timer 1 the
                // box holds whatever the inherited fields held, because the constructor has no
                // case for 50.
                switch (this.facing) {
                    case 1:
                        if (this.timer < 1 || this.timer > 4) break;
                        this.width = 22;
                        this.height = 11;
                        break;
                    case 2:
                        if (this.timer < 1 || this.timer > 4) break;
                        this.width = 22;
                        this.height = 11;
                        break;
                }
                this.cycleTimer(4);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 51:
                switch (this.facing) {
                    case 1:
                        // Draws the 22 by 11 image in slot 14, the image drawWeaponOneStanding
                        // uses, moving out from the anchor by 15, 28 and 35 px and down by 4, 5
                        // and 6 px on timers 0, 1 and 2: to the left for facing 1, to the right
                        // for facing 2. It then stays at 35 px and is drawn only on timers 4 and
                        // 6, so it blinks before cycleTimer(6) reaches 0.
                        if (this.timer <= 0) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX - 15, renderY + 4, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer <= 1) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX - 28, renderY + 5, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer <= 2) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX - 35, renderY + 6, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer > 6 || this.timer % 2 != 0) break;
                        GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX - 35, renderY + 6, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                        break;
                    case 2:
                        if (this.timer <= 0) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX + 15, renderY + 4, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer <= 1) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX + 28, renderY + 5, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer <= 2) {
                            GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX + 35, renderY + 6, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                            break;
                        }
                        if (this.timer > 6 || this.timer % 2 != 0) break;
                        GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], this.facing, renderX + 35, renderY + 6, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
                        break;
                }
                this.cycleTimer(6);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
            case 54:
                this.cycleTimer(4);
                if (this.timer != 0) break;
                this.clearFlipped();
                break;
        }
    }

    /**
     * Each weapon method draws one frame at the given screen point using the character's facing.
     * Walking and standing use different slots, and for each weapon the standing and walking sizes
     * are the same two numbers swapped: weapon one walks at 11 by 22 from slot 13 and stands at 22
     * by 11 from slot 14.
     */
    public static void drawWeaponOneWalking(Character ch, Graphics gfx, int px, int py) {
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[13], ch.facing, px, py, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponOneStanding(Character ch, Graphics gfx, int px, int py) {
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[14], ch.facing, px, py, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponTwoStanding(Character ch, Graphics gfx, int px, int py) {
        // Weapon two stands at 12 by 7 from slot 15 and walks at 7 by 12 from slot 16.
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[15], ch.facing, px, py, 1, 1, 0, 12, 7, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponTwoWalking(Character ch, Graphics gfx, int px, int py) {
        // Offset 3 px down, unlike the other weapons.
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[16], ch.facing, px, py + 3, 1, 1, 0, 7, 12, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponThreeStanding(Character ch, Graphics gfx, int px, int py) {
    }

    public static void drawWeaponThreeWalking(Character ch, Graphics gfx, int px, int py) {
    }

    public static void drawWeaponFourStanding(Character ch, Graphics gfx, int px, int py) {
        // Weapon four stands at 8 by 27 from slot 19 and walks at 27 by 8 from slot 20; weapon
        // five swaps 11 and 27 the same way with slots 21 and 22.
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[19], ch.facing, px, py, 1, 1, 0, 8, 27, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponFourWalking(Character ch, Graphics gfx, int px, int py) {
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[20], ch.facing, px, py, 1, 1, 0, 27, 8, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponFiveStanding(Character ch, Graphics gfx, int px, int py) {
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[21], ch.facing, px, py, 1, 1, 0, 11, 27, 0, 0, 0, 0, 0, 0);
    }

    public static void drawWeaponFiveWalking(Character ch, Graphics gfx, int px, int py) {
        GfxUtil.drawAnimated(gfx, CharacterSprite.images[22], ch.facing, px, py, 1, 1, 0, 27, 11, 0, 0, 0, 0, 0, 0);
    }

    // counts the frames on which the timer is at zero and calls clearFlipped once the count reaches the limit
    private void advanceTick(int i) {
        // Frames with a nonzero timer are not counted. With limit 10, the first ten zero-timer
        // frames raise tickCount from 0 to 10; the eleventh finds it equal, calls clearFlipped and
        // resets the count, and the increment that follows leaves it at 1.
        if (this.timer == 0) {
            if (this.tickCount == i) {
                this.clearFlipped();
                this.tickCount = 0;
            }
            ++this.tickCount;
        }
    }

    /**
     * Applies this sprite's hit to one character for the current frame. Each case tests its own
     * box; on a hit it turns the character, puts it in state 3 with a reset timer, deals damage
     * and may set static Character flags. States 2, 3, 50 to 54 and any state without a case do
     * nothing here.
     */
    public final void interact(Character ch) {
        // A character in state 4 or 17 is skipped by every sprite state.
        if (ch.state == 4 || ch.state == 17) {
            return;
        }
        switch (this.state) {
            case 1:
                // Facing 2 widens the box 5 px to the left (x - 5 with width + 5), and facing 1
                // widens it 5 px to the right (width + 5 from x); any other facing tests nothing.
                // The character is tested as a 10 by 30 strip that starts 10 px inside it.
                if (this.facing == 2) {
                    if (this.intersects(this.x - 5, this.y, this.width + 5, this.height, ch.x + 10, ch.y, 10, 30)) {
                        // The hit switches this sprite to state 2 with a new timer, so draw stops
                        // moving it and shows the impact frame, still at its 16 by 10 size.
                        this.state = 2;
                        this.resetTimer();
                        // The hits of states 1 and 24 set canBeHit false; those of states 4, 7 to
                        // 13 and 17 to 21 set it true; states 5, 6, 14, 22 and 23 leave it as it
                        // is.
                        ch.canBeHit = false;
                        if (this.facing == 2) {
                            // Turns the character to face opposite this sprite's facing. The facing
                            // only changes when it matches; any other value is left as it is. The
                            // same pattern repeats in every branch below.
                            ch.facing = ch.facing == 2 ? 1 : ch.facing;
                        } else {
                            ch.facing = ch.facing == 1 ? 2 : ch.facing;
                        }
                        ch.setState(3);
                        ch.resetTimer();
                        // pendingAction is static, so it is shared by every character, and each
                        // hit overwrites whatever value was there.
                        Character.pendingAction = 1;
                        // The damage depends on the owner's state: 20 when the owner is in state
                        // 8, and 60 otherwise. owner must be non-null here.
                        if (this.owner.state == 8) {
                            ch.takeDamage(20);
                        } else {
                            ch.takeDamage(60);
                        }
                    }
                } else if (this.facing == 1 && this.intersects(this.x, this.y, this.width + 5, this.height, ch.x + 10, ch.y, 10, 30)) {
                    this.state = 2;
                    this.resetTimer();
                    ch.canBeHit = false;
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.pendingAction = 1;
                    if (this.owner.state == 8) {
                        ch.takeDamage(20);
                    } else {
                        ch.takeDamage(60);
                    }
                }
                return;
            case 4:
                // Reached only for state 4; state 52 has no case here and hits enemies through
                // collidesWithMonster.
                if (this.overlaps(ch, -15, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    if (this.state == 4) {
                        ch.takeDamage(40);
                    } else {
                        ch.takeDamage(60);
                    }
                    this.clearFlipped();
                }
                return;
            case 5:
                // Unlike states 4, 6 and 7, this case calls no clearFlipped after a hit.
                if (this.overlaps(ch, -10, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.farKnockBack = true;
                    // The timer chooses the extra effect: 0 to 3 and 7 set isAttacking, 8 sets
                    // pendingAction 5, and 4, 5, 6 and 9 set neither. Timers 0 to 3 also push the
                    // character 20 px toward smaller x whatever the facing. farKnockBack is set on
                    // every hit.
                    if (this.timer > 3 && this.timer != 7) {
                        if (this.timer == 8) {
                            Character.pendingAction = 5;
                        }
                    } else {
                        Character.isAttacking = true;
                    }
                    if (this.timer <= 3) {
                        ch.moveBy(-20, 0);
                    }
                    ch.takeDamage(40);
                }
                return;
            case 6:
                if (this.overlaps(ch, 0, -4)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.farKnockBack = true;
                    Character.isAttacking = true;
                    // Hits on timers 0 to 3 push the character 25 px toward smaller x, whatever
                    // the facing, and timer 3 also sets pendingAction 6.
                    if (this.timer <= 3) {
                        ch.moveBy(-25, 0);
                    }
                    if (this.timer == 3) {
                        Character.pendingAction = 6;
                    }
                    ch.takeDamage(50);
                    this.clearFlipped();
                }
                return;
            case 7:
                // The character is tested as a 10 by 10 square at the top of the strip that states
                // 1 and 24 use.
                if (this.intersects(this.x, this.y, this.width, this.height, ch.x + 10, ch.y, 10, 10)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    if (this.state == 4) {
                        ch.takeDamage(40);
                    } else {
                        ch.takeDamage(60);
                    }
                    this.clearFlipped();
                }
                return;
            case 8: case 9: case 10: case 17: case 18:
            case 20: case 21:
                // One branch serves all seven states; the damage below is 60 for states 8, 9, 10,
                // 20 and 21 and 50 for states 17 and 18.
                if (this.overlaps(ch, 0, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    if (this.state == 8 || this.state == 9 || this.state == 10
                            || this.state == 20 || this.state == 21) {
                        ch.takeDamage(60);
                    } else if (this.state == 19) {
                        ch.takeDamage(50);
                        Character.pendingAction = 19;
                    } else if (this.state == 17 || this.state == 18) {
                        ch.takeDamage(50);
                    }
                    this.clearFlipped();
                }
                return;
            case 11: {
                // the hit area grows with the animation frame
                int areaX = 0;
                int areaY = 0;
                int areaWidth = 0;
                int areaHeight = 0;
                // Example with x = 100: timer 0 covers x 140 to 180, timer 1 covers 123 to 201,
                // and timers 2 and 3 cover 100 to 224, each 40 tall from y and the same whatever
                // the facing. Timer 3 also sets pendingAction 11 whether or not the test below
                // hits. Any other timer leaves a zero-size area at 0,0.
                if (this.timer == 0) {
                    areaX = this.x + 40;
                    areaY = this.y;
                    areaWidth = 40;
                    areaHeight = 40;
                } else if (this.timer == 1) {
                    areaX = this.x + 23;
                    areaY = this.y;
                    areaWidth = 78;
                    areaHeight = 40;
                } else if (this.timer == 2) {
                    areaX = this.x;
                    areaY = this.y;
                    areaWidth = 124;
                    areaHeight = 40;
                } else if (this.timer == 3) {
                    areaX = this.x;
                    areaY = this.y;
                    areaWidth = 124;
                    areaHeight = 40;
                    Character.pendingAction = 11;
                }
                // Centre-distance overlap test: the boxes match when, on each axis, their centres
                // are no farther apart than the sum of their half sizes. The halves use integer
                // division, so odd sizes round down, and equality counts, so touching edges match.
                // Example at timer 0: the centre is x + 60, and a 20-wide character matches when
                // |x + 60 - ch.x - 10| <= 30.
                if (Math.abs(areaX + areaWidth / 2 - ch.x - ch.width / 2) <= areaWidth / 2 + ch.width / 2 && Math.abs(areaY + areaHeight / 2 - ch.y - ch.height / 2) <= areaHeight / 2 + ch.height / 2) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    ch.takeDamage(30);
                }
                return;
            }
            case 12:
                // Hits only on timer 3, before the hop that draw makes on timers 4 to 7.
                if (this.overlaps(ch, 0, 0) && this.timer == 3) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    ch.takeDamage(30);
                    this.clearFlipped();
                }
                return;
            case 13:
                if (this.overlaps(ch, -6, -20)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    Character.farKnockBack = true;
                    ch.takeDamage(20);
                }
                return;
            case 14:
                if (this.overlaps(ch, 0, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.farKnockBack = true;
                    // State 14 deals the only hit that sets nearKnockBack, and it also sets
                    // farKnockBack.
                    Character.nearKnockBack = true;
                    ch.takeDamage(25);
                    // hitCount rises 0, 1, 2, 3, 4 over the first four hits; the fifth finds 4,
                    // still deals its 25 damage and then calls clearFlipped.
                    if (this.hitCount < 4) {
                        ++this.hitCount;
                    } else {
                        this.clearFlipped();
                    }
                }
                return;
            case 19:
                if (this.overlaps(ch, -4, -8)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.canBeHit = true;
                    ch.takeDamage(50);
                    Character.pendingAction = 19;
                    this.clearFlipped();
                }
                return;
            case 22:
                // Tested with the zero-wide, 2-tall box the constructor gives state 22; this is
                // the only hit that sets hitFlash.
                if (this.overlaps(ch, 12, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.farKnockBack = true;
                    Character.hitFlash = true;
                    Character.pendingAction = 22;
                    ch.takeDamage(30);
                    this.clearFlipped();
                }
                return;
            case 23:
                if (this.overlaps(ch, -5, 0)) {
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    Character.isAttacking = true;
                    ch.takeDamage(10);
                    // Deals the damage first, then pushes the character 8 px toward smaller x
                    // whatever the facing.
                    ch.moveBy(-8, 0);
                    this.clearFlipped();
                }
                return;
            case 24:
                // Unlike state 1, the box is neither widened nor chosen by facing. The hit still
                // switches this sprite to state 2, but it deals a fixed 15 and leaves
                // pendingAction alone.
                if (this.intersects(this.x, this.y, this.width, this.height, ch.x + 10, ch.y, 10, 30)) {
                    this.state = 2;
                    this.resetTimer();
                    ch.canBeHit = false;
                    if (this.facing == 2) {
                        ch.facing = ch.facing == 2 ? 1 : ch.facing;
                    } else {
                        ch.facing = ch.facing == 1 ? 2 : ch.facing;
                    }
                    ch.setState(3);
                    ch.resetTimer();
                    ch.takeDamage(15);
                }
                return;
            default:
        }
    }

    /**
     * Tests this sprite against one enemy and applies the hit, returning true on every path that
     * changes the enemy, which is what stops interactAll's loop. Enemies with state2 10 are
     * rejected, and any state other than 3, 50, 52, 53 and 54 returns false.
     */
    private final boolean collidesWithMonster(Enemy enemy) {
        if (enemy.state2 == 10) {
            return false;
        }
        switch (this.state) {
            case 3: case 53:
                // First test: a narrow 10 by 20 box, 10 px right of and 2 px below the enemy's
                // corner. Enemies in states 1 to 14 take damage, and any other enemy state only
                // gets state2 set to 1. Both outcomes return true, so an enemy in state 50 or
                // above whose narrow box matches never reaches the second test.
                if (this.intersects(this.x, this.y, this.width, this.height, enemy.x + 10, enemy.y + 2, 10, 20)) {
                    if (enemy.state >= 1 && enemy.state <= 14) {
                        this.state = 2;
                        this.resetTimer();
                        // Sets the enemy's facing outright, opposite to this sprite's, whereas the
                        // other branches only flip a facing that matches; with this sprite facing
                        // neither 1 nor 2, the enemy's facing is left unchanged.
                        if (this.facing == 2) {
                            enemy.facing = 1;
                        } else if (this.facing == 1) {
                            enemy.facing = 2;
                        }
                        enemy.setState2(5);
                        enemy.hasBeenHit = true;
                        enemy.burning = false;
                        // Damage depends on the player's powerType: 20 for type 5, 260 for type 4,
                        // and 100 for any other value. Sprite.camera.player must be non-null here.
                        if (Sprite.camera.player.powerType == 5) {
                            enemy.takeDamage(20);
                        } else if (Sprite.camera.player.powerType == 4) {
                            enemy.takeDamage(260);
                        } else {
                            enemy.takeDamage(100);
                        }
                        enemy.casting = true;
                    } else {
                        // wakeUpPending is raised only when state2 moves from 0 to 1; an enemy
                        // already past 0 keeps its flag as it is.
                        if (enemy.state2 == 0) {
                            enemy.wakeUpPending = true;
                        }
                        enemy.state2 = 1;
                    }
                    return true;
                }
                // Second test, only for enemies in state 50 or above, uses the full enemy box and
                // only wakes the enemy, with no damage.
                if (this.intersects(this.x, this.y, this.width, this.height, enemy.x, enemy.y, enemy.width, enemy.height) && enemy.state >= 50) {
                    if (enemy.state2 == 0) {
                        enemy.wakeUpPending = true;
                    }
                    enemy.state2 = 1;
                    return true;
                }
                break;
            case 50:
                // This guard reads enemy.state; an enemy whose state2 is 10 was already rejected
                // at the top.
                if (enemy.state != 10) {
                    // The branch follows the player's facing, not this sprite's. Both branches
                    // test only the top 5 px of this sprite, against an enemy box whose height is
                    // width - 15; facing 2 keeps the enemy's full width, and otherwise the box is
                    // 10 px narrower. Example: a 30-wide enemy is tested as 30 by 15 or as 20 by
                    // 15.
                    if (Sprite.camera.player.facing == 2) {
                        if (this.intersects(this.x, this.y, this.width, 5, enemy.x, enemy.y, enemy.width, enemy.width - 15)) {
                            if (enemy.state >= 1 && enemy.state <= 14) {
                                if (this.facing == 2) {
                                    enemy.facing = enemy.facing == 2 ? 1 : enemy.facing;
                                } else {
                                    enemy.facing = enemy.facing == 1 ? 2 : enemy.facing;
                                }
                                enemy.takeDamage(40);
                                // Deals a flat 40 and sets state2 18; this sprite is neither
                                // switched to state 2 nor cleared, unlike states 3, 53 and 52.
                                enemy.setState2(18);
                                enemy.hasBeenHit = true;
                            } else {
                                if (enemy.state2 == 0) {
                                    enemy.wakeUpPending = true;
                                }
                                enemy.state2 = 1;
                            }
                            return true;
                        }
                        // The wake-up test uses this sprite's box moved 15 px down.
                        if (this.intersects(this.x, this.y + 15, this.width, this.height, enemy.x, enemy.y, enemy.width, enemy.height) && enemy.state >= 50) {
                            if (enemy.state2 == 0) {
                                enemy.wakeUpPending = true;
                            }
                            enemy.state2 = 1;
                            return true;
                        }
                    } else {
                        if (this.intersects(this.x, this.y, this.width, 5, enemy.x, enemy.y, enemy.width - 10, enemy.width - 15)) {
                            if (enemy.state >= 1 && enemy.state <= 14) {
                                if (this.facing == 2) {
                                    enemy.facing = enemy.facing == 2 ? 1 : enemy.facing;
                                } else {
                                    enemy.facing = enemy.facing == 1 ? 2 : enemy.facing;
                                }
                                enemy.takeDamage(40);
                                enemy.setState2(18);
                                enemy.hasBeenHit = true;
                            } else {
                                if (enemy.state2 == 0) {
                                    enemy.wakeUpPending = true;
                                }
                                enemy.state2 = 1;
                            }
                            return true;
                        }
                        if (this.intersects(this.x, this.y + 15, this.width, this.height, enemy.x, enemy.y, enemy.width, enemy.height) && enemy.state >= 50) {
                            if (enemy.state2 == 0) {
                                enemy.wakeUpPending = true;
                            }
                            enemy.state2 = 1;
                            return true;
                        }
                    }
                }
                break;
            case 52:
                // Damage is a flat 80 and sets burning, where states 3, 53 and 54 clear it; both
                // of the branches below call clearFlipped before returning true.
                if (this.overlaps(enemy, -15, 0)) {
                    if (enemy.state >= 1 && enemy.state <= 14) {
                        if (this.facing == 2) {
                            enemy.facing = enemy.facing == 2 ? 1 : enemy.facing;
                        } else {
                            enemy.facing = enemy.facing == 1 ? 2 : enemy.facing;
                        }
                        enemy.setState2(5);
                        enemy.hasBeenHit = true;
                        enemy.burning = true;
                        enemy.takeDamage(80);
                    } else {
                        if (enemy.state2 == 0) {
                            enemy.wakeUpPending = true;
                        }
                        enemy.state2 = 1;
                    }
                    this.clearFlipped();
                    return true;
                }
                if (this.intersects(this.x, this.y, this.width, this.height, enemy.x, enemy.y, enemy.width, enemy.height) && enemy.state >= 50) {
                    if (enemy.state2 == 0) {
                        enemy.wakeUpPending = true;
                    }
                    enemy.state2 = 1;
                    this.clearFlipped();
                    return true;
                }
                break;
            case 54:
                // The same narrow-box hit as states 3 and 53, but with no second test, so enemies
                // in state 50 or above wake only when the narrow box matches.
                if (this.intersects(this.x, this.y, this.width, this.height, enemy.x + 10, enemy.y + 2, 10, 20)) {
                    if (enemy.state >= 1 && enemy.state <= 14) {
                        this.state = 2;
                        this.resetTimer();
                        if (this.facing == 2) {
                            enemy.facing = 1;
                        } else if (this.facing == 1) {
                            enemy.facing = 2;
                        }
                        enemy.setState2(5);
                        enemy.hasBeenHit = true;
                        enemy.burning = false;
                        if (Sprite.camera.player.powerType == 5) {
                            enemy.takeDamage(20);
                        } else if (Sprite.camera.player.powerType == 4) {
                            enemy.takeDamage(260);
                        } else {
                            enemy.takeDamage(100);
                        }
                        enemy.casting = true;
                    } else {
                        if (enemy.state2 == 0) {
                            enemy.wakeUpPending = true;
                        }
                        enemy.state2 = 1;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public final void interactAll(SpritePool pool) {
        // Walks the used list from getUsedHead through getNext and casts each entry to Enemy, so
        // the pool must hold only Enemy objects. The loop stops at the first enemy
        // collidesWithMonster reports, so one call affects at most one enemy.
        for (Enemy enemy = (Enemy)pool.getUsedHead(); enemy != null; enemy = (Enemy)enemy.getNext()) {
            if (enemy.state2 == 10) continue;
            if (this.collidesWithMonster(enemy)) {
                break;
            }
        }
    }

    private final boolean collidesWithPickup(Item item) {
        // Only states 50, 52 and 53 collect pickups, testing the full sprite box against the full
        // item box; a match calls item.onHit and returns true.
        if (this.state == 53 || this.state == 52 || this.state == 50) {
            if (this.intersects(this.x, this.y, this.width, this.height, item.x, item.y, item.width, item.height)) {
                item.onHit();
                return true;
            }
        }
        return false;
    }

    public final void pickUpAll(SpritePool pool) {
        for (Item item = (Item)pool.getUsedHead(); item != null; item = (Item)item.getNext()) {
            // Only items in states 50 to 53 are tested, and each used entry is cast to Item. The
            // loop stops after the first item collected, so one call collects at most one.
            if ((item.state == 50 || item.state == 51 || item.state == 52 || item.state == 53) && this.collidesWithPickup(item)) {
                break;
            }
        }
    }
}
