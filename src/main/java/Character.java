/*
 * Runs the player character as a numeric state machine stored in the inherited state and timer
 * fields. handleInput turns held keys from core into a new state, updateTimers settles states that
 * last a single step and stamps the times used by double-tap and combo windows, and paint draws
 * the current state, advances its timer, moves the character and chooses the next state. The three
 * methods share per-instance counters and several public static flags such as isActive,
 * pendingAction, the knockback flags and the combo flags. paint also copies the position into the
 * saved fields that respawn later restores, and it calls respawn while the character is disabled
 * and lives remain. Every step of movement goes through moveBy, which keeps the box inside the
 * camera view and tests obstacle and actor collisions before calling moveX or moveY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited x, y, width, height, facing, state and timer fields carry the per-character data
 * that every method here reads. Facing 1 mirrors drawing and horizontal movement to the left, and
 * facing 2 to the right, as handleInput, drawFrame and moveBy show.
 */
public final class Character extends Sprite {

   /**
    * Numeric state codes for the inherited state field. handleInput, updateTimers and paint
    * compare state against the literal values 1 to 20, so a change to any value here must be
    * matched in those literal checks.
    */
   public static final byte STATE_IDLE = 0x1;
   public static final byte STATE_PREPARE = 0x2;
   public static final byte STATE_RUN = 0x3;
   public static final byte STATE_JUMP = 0x4;
   public static final byte STATE_FALL = 0x5;
   public static final byte STATE_HIT = 0x6;
   public static final byte STATE_DEAD2 = 0x7;
   public static final byte STATE_SHOOT = 0x8;
   public static final byte STATE_GUARD = 0x9;
   public static final byte STATE_DODGE = 0xa;
   public static final byte STATE_SWING = 0xb;
   public static final byte STATE_CHARGE = 0xc;
   public static final byte STATE_THROW = 0xd;
   public static final byte STATE_RETREAT = 0xe;
   public static final byte STATE_TAUNT = 0xf;
   public static final byte STATE_STUNNED = 0x10;
   public static final byte STATE_RECOVER = 0x11;
   public static final byte STATE_VICTORY = 0x12;
   public static final byte STATE_CROUCH = 0x13;
   public static final byte STATE_SPECIAL = 0x14;

   public int frameIndex = 0;

   /**
    * Set by a fire press while in state 18; paint then plays the two-step flash of state 18 and
    * clears this flag when the timer cycles back to 0.
    */
   public static boolean flashActive = false;

   /**
    * Refreshed at the top of every paint call, before the enabled check, so respawn puts the
    * character and camera back where they were when last painted.
    */
   private int savedCameraX;
   private int savedX;
   private int savedY;
   private int savedFacing;

   /**
    * Health from 0 to 800. addEnergy caps it at 800, and takeDamage or the checkDeath call in
    * paint move the character to state 4 once it is 0 or lower.
    */
   public int energy;

   public static boolean isPaused = false;

   public static boolean hitFlash = false;

   /**
    * Shared sprite sheets filled by loadImages and cleared by releaseImages; paint passes them to
    * drawFrame and GfxUtil, so loadImages has to run before the first paint.
    */
   private static Image imgIdle;
   private static Image imgPrepare;
   private static Image imgAttack;
   private static Image imgMove;
   private static Image imgHurt;
   private static Image imgDead;
   private static Image imgSpecial;
   /**
    * Set by fire, key 1 or key 3 in handleInput and cleared by updateTimers in states 13 and 14.
    * While it is set, a finished state 13 cycle does not fall back to idle.
    */
   boolean firePressed = false;
   /**
    * Read only in state 3 to draw the extra overlay beside the character, and cleared whenever
    * state 3 ends or turns into state 4.
    */
   boolean isRunning = false;
   /**
    * One-shot knockback requests read in state 3: far pushes 12 pixels and near pushes 8 pixels
    * against the facing through moveBy(-n, 0), and each flag is cleared once it is used.
    */
   public static boolean nearKnockBack = false;
   public static boolean farKnockBack = false;
   public static boolean isDucking = false;
   /**
    * Selects the weapon. 0 is plain; on fire, 1 and 2 lead to state 12, 3 to state 8, 4 to state 9
    * and 5 to state 20, and any other value to state 13. Each mode reverts to the reset default
    * after its own shot count.
    */
   public int powerType = 0;
   /**
    * Facing before the latest left or right press. A double tap counts only when it equals the new
    * facing, so turning around within 400 ms gives a normal step.
    */
   int prevFacing = 0;
   /**
    * Public static request read in state 3: it spawns a scene effect 10 pixels ahead of x and is
    * then cleared.
    */
   public static boolean isAttacking = false;
   boolean isBlocking = false;
   public int comboCount;
   /**
    * A single counter of shots or cycles shared by every power mode. States 8, 9, 12 and 20
    * compare it with their own limits, and key 0 clears it when it steps to the next type, but not
    * when it wraps from 5 to 0.
    */
   int hitCount = 0;
   /**
    * Public static request read in state 3. Values 1 and 22 add to hitStreak; 19 makes the recoil
    * step 3 pixels instead of 2; and 19, 11, 5 or 6 make state 3 end in state 4 instead of state
    * 1.
    */
   public static int pendingAction;
   /**
    * Counts qualifying hits in state 3. lastHitTime is stamped when the first hit of a streak
    * arrives, and the streak always resets to 0 at its second or third hit.
    */
   public static int hitStreak;
   public static long lastHitTime;
   /**
    * Incremented once for each fire press handled in state 18.
    */
   public static int totalHits = 0;
   /**
    * Stamped by updateTimers when a step state (2 or 6) settles; handleInput treats a new
    * direction press within 400 ms of it as a double tap.
    */
   long lastStateTime;
   /**
    * Stamped by updateTimers on every call while the state is 13, so the 150 ms combo window
    * counts from the most recent such call, not from the start of the attack.
    */
   private static long lastComboTime;
   boolean canBeHit = false;
   /**
    * Consecutive paint calls with fire held while isActive is set. It is not cleared when it
    * reaches 10, so a further held frame latches the finisher again at once.
    */
   private int holdFrames = 0;
   /**
    * Passes of state 16 already played while finisherTwice is latched; it goes from 0 to 1 and
    * back to 0.
    */
   private int finisherPasses = 0;
   private static boolean finisherTwice;
   public static boolean isGameOver = false;
   public int kills;
   /**
    * Alternates between 0 and 1 on each drawSpark call, so the bolt frame flips on every call.
    */
   int sparkFrame = 0;
   /**
    * Combo requests. comboFollowUp leads from state 13 to state 14. comboFinisher leads from state
    * 13 to state 16. dashFinisher leads from state 15 to state 16. All three are static, so they
    * persist across instances and respawns until a state clears them.
    */
   private static boolean comboFollowUp = false;
   private static boolean comboFinisher = false;
   private static boolean dashFinisher = false;
   /**
    * Currency capped at 660 by addCoins. Outside a new game, a purchase through key 7 costs 220.
    * resetState leaves it alone, so coins survive a respawn.
    */
   public int coins;
   public int lastRowIndex;
   public int lastColIndex;
   /**
    * Static flag that opens the combo windows, the fire-hold finisher and the longer state 13
    * cycle. States 1 and 5 clear it whenever they are painted.
    */
   public static boolean isActive = false;

   /**
    * Set to 50 by resetState, 40 on death through takeDamage and 20 after a knockdown, and
    * decremented toward 0 at the end of every paint call.
    */
   public int stateTimer;

   /**
    * Stores the scene in the static Sprite.camera, so all code that reads camera uses the scene of
    * the most recently constructed Character. Coins are zeroed only here.
    */
   public Character(MapScene scene) {
      Sprite.camera = scene;
      this.coins = 0;
   }

   /**
    * Loads the seven sheets used by paint into the static fields; call it before drawing and again
    * after releaseImages.
    */
   public static void loadImages() {
      imgIdle = GfxUtil.loadImage("/r001.png");
      imgPrepare = GfxUtil.loadImage("/r002.png");
      imgAttack = GfxUtil.loadImage("/r003.png");
      imgMove = GfxUtil.loadImage("/r004.png");
      imgHurt = GfxUtil.loadImage("/r005.png");
      imgDead = GfxUtil.loadImage("/r006.png");
      imgSpecial = GfxUtil.loadImage("/r007.png");
   }

   /**
    * Drops the static references so the images can be collected; paint must not run again until
    * loadImages has been called.
    */
   public static void releaseImages() {
      imgIdle = null;
      imgPrepare = null;
      imgAttack = null;
      imgMove = null;
      imgHurt = null;
      imgDead = null;
      imgSpecial = null;
   }

   public final int getSpriteWidth() {
      return this.width;
   }

   public final int getSpriteHeight() {
      return this.height;
   }

   /**
    * Restores the start-of-life values: 800 energy, a 30x30 box, facing 2 and enabled. The power
    * type becomes 5 when specialMode is set, otherwise 0. Coins, the saved position and the static
    * combo flags are not reset here.
    */
   public final void resetState() {
      this.stateTimer = 50;
      // In state 1 the character stands idle. When powerType is nonzero, paint turns state 1 into
      // state 5 before drawing.
      this.state = 1;
      this.resetTimer();
      if (GameCanvas.specialMode) {
         this.powerType = 5;
      } else {
         this.powerType = 0;
      }

      this.energy = 800;
      this.width = 30;
      this.height = 30;
      this.setFacing(2);
      this.prevFacing = 2;
      this.setEnabled(true);
      this.kills = 0;
      // These fields are static, so resetting any instance also clears the hit streak and pending
      // action that the other code shares.
      pendingAction = 0;
      hitStreak = 0;
      lastHitTime = 0L;
      this.finisherPasses = 0;
   }

   /**
    * Restarts the character through state 17, which plays a seven-step appear animation and then
    * returns to state 1. Because paint copies x, y, facing and cameraX into the saved fields on
    * the very call that invokes respawn, the character comes back at the spot where it went down.
    */
   public final void respawn() {
      this.resetState();
      this.state = 17;
      this.x = this.savedX;
      this.y = this.savedY;
      this.facing = this.savedFacing;
      camera.cameraX = this.savedCameraX;
      if (GameCanvas.specialMode) {
         GameCanvas.hiddenMenuRows = 0;
      }

   }

   /**
    * Starts a fresh life by running the same reset as resetState, without touching the position or
    * the coins.
    */
   public final void initialize() {
      this.resetState();
   }

   /**
    * Zeroes the live and saved coordinates and faces right. savedFacing and savedCameraX stay as
    * they are until the next paint call copies over them.
    */
   public final void clearSavedPosition() {
      this.x = 0;
      this.y = 0;
      this.facing = 2;
      this.savedX = 0;
      this.savedY = 0;
   }

   /**
    * Clamps only the upper bound. For example, 790 + 30 gives 800. A negative amount can push
    * energy to 0 or below here, and the checkDeath call in paint then catches it.
    */
   public void addEnergy(int amount) {
      this.energy += amount;
      if (this.energy >= 800) {
         this.energy = 800;
      }

   }

   /**
    * Clamps at 660, which pays for exactly three key 7 purchases. For example, 650 + 20 gives 660.
    */
   public void addCoins(int amount) {
      this.coins += amount;
      if (this.coins >= 660) {
         this.coins = 660;
      }

   }

   /**
    * Only disables the character. On later paint calls the disabled branch calls respawn while
    * core.livesLeft is at least 0.
    */
   public final void onHit() {
      this.setEnabled(false);
   }

   /**
    * Ignored while the character is disabled. For example, energy 3 and damage 5 give -2, so the
    * state becomes 4 with stateTimer 40. The timer is not reset, so state 4 starts from whatever
    * timer value was current.
    */
   public void takeDamage(int damage) {
      if (this.isEnabled()) {
         this.energy -= damage;
         if (this.energy <= 0) {
            this.state = 4;
            this.stateTimer = 40;
         }
      }

   }

   /**
    * Runs on each enabled paint, so energy lowered by any path forces state 4. While energy stays
    * at 0 or below it keeps the state pinned at 4, including during state 19.
    */
   private final void checkDeath() {
      if (this.energy <= 0) {
         this.state = 4;
      }

   }

   public void setPowerType(int type) {
      this.powerType = type;
   }

   public int getPowerType() {
      return this.powerType;
   }

   /**
    * Only the first matching key in each chain acts, so the priority is up, down, left, right, key
    * 7, fire and then key 0. Which keys count depends on the current state: the movement states
    * accept the full set, state 13 accepts combo keys, and states 18 and 10 accept only their own
    * keys.
    */
   public final void handleInput() {
      if (this.isEnabled()) {
         // This runs before the dialogWaiting return, so down or fire can advance a waiting
         // dialogue even while every other input is blocked.
         if (core.downHeld == 1 || core.fireHeld == 1) {
            camera.advanceDialogue();
         }

         if (MapScene.dialogWaiting) {
            return;
         }

         if (MapScene.shakeTimer > 0) {
            return;
         }

         if (Enemy.gameOver) {
            return;
         }

         if (MapScene.inputLocked) {
            return;
         }

         // These are the states in which a fresh move or attack may start. Because 3 and 16 are
         // included, a new press can cut short a recoil or a finisher.
         if (this.state == 7 || this.state == 1 || this.state == 5 || this.state == 3 || this.state == 16) {
            // Example: a step stamps lastStateTime at 1000 ms through updateTimers, and the next
            // press arrives at 1300 ms. Since 300 < 400, the state becomes 7, the faster 6-pixel
            // move. A press at 1500 ms gives step state 2, or state 6 when a weapon is held.
            if (core.upHeld == 1) {
               this.movingDown = false;
               this.movingUp = true;
               // isWithin is true while less than 400 ms has passed, so this condition detects a
               // quick second press.
               if (this.isWithin(this.lastStateTime, 400L)) {
                  this.state = 7;
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.downHeld == 1) {
               this.movingUp = false;
               this.movingDown = true;
               if (this.isWithin(this.lastStateTime, 400L)) {
                  this.state = 7;
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.leftHeld == 1) {
               // prevFacing must be captured before setFacing so the double-tap test can tell a
               // repeated direction from a turn.
               this.prevFacing = this.facing;
               this.reset();
               this.setFacing(1);
               if (this.isWithin(this.lastStateTime, 400L) && this.prevFacing == this.facing) {
                  this.state = 7;
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.rightHeld == 1) {
               this.prevFacing = this.facing;
               this.reset();
               this.setFacing(2);
               if (this.isWithin(this.lastStateTime, 400L) && this.prevFacing == this.facing) {
                  this.state = 7;
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.key7Held == 1) {
               // Switches to state 17 only with at least 220 coins. For example, 300 coins become
               // 80, and in a new game nothing is charged.
               if (this.coins >= 220) {
                  this.state = 17;
                  this.resetTimer();
                  if (!GameCanvas.newGame) {
                     this.coins -= 220;
                     if (this.coins < 0) {
                        this.coins = 0;
                     }
                  }
               }
            } else if (core.fireHeld == 1) {
               // Fire during the fast move (state 7) becomes the forward lunge, state 15.
               // Otherwise the power type picks the attack state and firePressed is set, so the
               // basic attack (13) keeps cycling until updateTimers clears the flag.
               if (this.state == 7) {
                  this.reset();
                  this.state = 15;
               } else {
                  this.firePressed = true;
                  if (this.powerType == 3) {
                     this.state = 8;
                  } else if (this.powerType == 4) {
                     this.state = 9;
                  } else if (this.powerType == 5) {
                     this.state = 20;
                  } else if (this.powerType == 1) {
                     this.state = 12;
                  } else if (this.powerType == 2) {
                     this.state = 12;
                  } else {
                     this.state = 13;
                  }
               }

               this.resetTimer();
            } else if (core.key0Held == 1) {
               // Cycles the weapon 0, 1, 2, 3, 4, 5 and back to 0, but only in a new game.
               if (GameCanvas.newGame) {
                  if (this.powerType >= 5) {
                     this.powerType = 0;
                  } else {
                     ++this.powerType;
                     this.hitCount = 0;
                  }
               }
            } else if (this.state == 7) {
               this.state = 1;
               this.resetTimer();
            }
         } else if (this.state == 13) {
            if (core.fireHeld == 1) {
               comboFollowUp = this.both(isActive, this.isWithin(lastComboTime, 150L));
               this.firePressed = true;
            } else if (core.key1Held == 1) {
               this.reset();
               this.setFacing(1);
               comboFinisher = this.both(isActive, this.isWithin(lastComboTime, 150L));
               this.firePressed = true;
            } else if (core.key3Held == 1) {
               this.reset();
               this.setFacing(2);
               comboFinisher = this.both(isActive, this.isWithin(lastComboTime, 150L));
               this.firePressed = true;
            } else if (core.upHeld == 1) {
               this.movingDown = false;
               this.movingUp = true;
               if (this.isWithin(this.lastStateTime, 400L)) {
                  if (this.powerType != 0) {
                     this.state = 2;
                  } else {
                     this.state = 7;
                  }
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.downHeld == 1) {
               this.movingUp = false;
               this.movingDown = true;
               if (this.isWithin(this.lastStateTime, 400L)) {
                  if (this.powerType != 0) {
                     this.state = 2;
                  } else {
                     this.state = 7;
                  }
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.leftHeld == 1) {
               this.prevFacing = this.facing;
               this.reset();
               this.setFacing(1);
               if (this.isWithin(this.lastStateTime, 400L) && this.prevFacing == this.facing) {
                  if (this.powerType != 0) {
                     this.state = 2;
                  } else {
                     this.state = 7;
                  }
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.rightHeld == 1) {
               this.prevFacing = this.facing;
               this.reset();
               this.setFacing(2);
               if (this.isWithin(this.lastStateTime, 400L) && this.prevFacing == this.facing) {
                  if (this.powerType != 0) {
                     this.state = 2;
                  } else {
                     this.state = 7;
                  }
               } else if (this.powerType != 0) {
                  this.state = 6;
               } else {
                  this.state = 2;
               }

               this.resetTimer();
            } else if (core.key7Held == 1 && this.coins >= 220) {
               this.state = 17;
               this.resetTimer();
               if (!GameCanvas.newGame) {
                  this.coins -= 220;
                  if (this.coins < 0) {
                     this.coins = 0;
                  }
               }
            }
         } else if (this.state == 18) {
            if (core.fireHeld == 1) {
               flashActive = true;
               ++totalHits;
               this.resetTimer();
            } else if (core.key7Held == 1 && this.coins >= 220) {
               this.state = 17;
               this.resetTimer();
               if (!GameCanvas.newGame) {
                  this.coins -= 220;
                  if (this.coins < 0) {
                     this.coins = 0;
                  }
               }
            }
         } else if (this.state == 10 && core.key7Held == 1 && this.coins >= 220) {
            this.state = 17;
            this.resetTimer();
            if (!GameCanvas.newGame) {
               this.coins -= 220;
               if (this.coins < 0) {
                  this.coins = 0;
               }
            }
         }
      }

   }

   /**
    * Settles states that last a single step. States 2 and 6 record the time of the move, which the
    * 400 ms double-tap test in handleInput uses, and then fall back to 5 or 1. State 13 stamps
    * lastComboTime, which the 150 ms combo window uses.
    */
   public final void updateTimers() {
      if (this.isEnabled()) {
         switch(this.state) {
         case 2:
         case 6:
            this.lastStateTime = System.currentTimeMillis();
            if (this.powerType != 0) {
               this.state = 5;
               this.resetTimer();
            } else {
               this.state = 1;
               this.resetTimer();
            }
            break;
         case 3:
         case 4:
         case 5:
         case 7:
         case 8:
         case 10:
         case 11:
         case 12:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         default:
            break;
         // While powerType is 5, state 9 ends here at once and goes to state 5. With any other
         // power type it runs on in paint.
         case 9:
            if (this.powerType == 5) {
               if (this.powerType != 0) {
                  this.state = 5;
               } else {
                  this.state = 1;
               }
            }
            break;
         case 13:
            lastComboTime = System.currentTimeMillis();
            this.firePressed = false;
            break;
         case 14:
            this.firePressed = false;
            break;
         // State 20 lasts only until the next call here returns it to state 5. paint also sends it
         // to 5 after 10 cycles.
         case 20:
            this.state = 5;
         }
      }

   }

   /**
    * Order matters: the saved position is copied first, then an enabled character runs the death
    * check, the fire-hold latch, the contact box, the weapon idle conversion and the per-state
    * drawing, movement and transitions. A disabled character respawns instead, and stateTimer
    * counts down in both cases.
    */
   public final void paint(Graphics graphics) {
      int screenX = camera.toScreenX(this.x);
      int screenY = camera.toScreenY(this.y);
      // These copies are made before the enabled check, so a disabled character's saved spot stays
      // at its last position and respawn restores exactly that.
      this.savedX = this.x;
      this.savedY = this.y;
      this.savedFacing = this.facing;
      this.savedCameraX = camera.cameraX;
      if (this.isEnabled()) {
         this.checkDeath();
         // count the frames fire stays held while the combo is active
         if (core.fireHeld == 1 && isActive) {
            ++this.holdFrames;
            // Example: with isActive set, fire held for 10 consecutive paints latches
            // comboFinisher and finisherTwice. Clearing core.fireHeld stops the same hold from
            // also being read as a fresh fire press.
            if (this.holdFrames >= 10) {
               comboFinisher = true;
               finisherTwice = true;
               this.firePressed = true;
               core.fireHeld = 0;
            }
         } else {
            this.holdFrames = 0;
         }

         // The box fields and side icon depend on state and facing. States 2 and 7 use an 8-pixel
         // offset and a width of 15. Every other state except 4 and 19 uses a width of 23, with a
         // 1- or 5-pixel offset depending on facing.
         if (this.state == 2 || this.state == 7) {
            // contactY uses width (30) + 2 to reach the feet, which lines up with the icon at
            // screenY + 32. For example, x 100 and y 50 facing right give the box 101, 82, 23 by
            // 5.
            this.contactX = this.x + 8;
            this.contactY = this.y + this.width + 2;
            this.contactWidth = 15;
            this.contactHeight = 5;
            camera.drawSideIcon(graphics, 2, screenX + 8, screenY + 32);
         } else if (this.state != 4 && this.state != 19) {
            if (this.facing == 2) {
               this.contactX = this.x + 1;
               this.contactY = this.y + this.width + 2;
               this.contactWidth = 23;
               this.contactHeight = 5;
               camera.drawSideIcon(graphics, 1, screenX + 1, screenY + 32);
            } else {
               this.contactX = this.x + 5;
               this.contactY = this.y + this.width + 2;
               this.contactWidth = 23;
               this.contactHeight = 5;
               camera.drawSideIcon(graphics, 1, screenX + 5, screenY + 32);
            }
         }

         // With a weapon, idle and step states are swapped for 5 and 6 before the switch, so the
         // weapon pose is drawn on this very frame.
         if (this.powerType != 0) {
            if (this.state == 1) {
               this.state = 5;
            } else if (this.state == 2) {
               this.state = 6;
            }
         }

         switch(this.state) {
         // Plain idle clears isActive, which closes the combo windows until other code sets the
         // flag again.
         case 1:
            isActive = false;
            this.drawFrame(graphics, imgPrepare, screenX, screenY, 1, 30, 4, 30, 2, 4, 4, 4, 4);
            this.cycleTimer(4);
            break;
         // A normal step of 4 pixels, taken horizontally or vertically according to movingUp and
         // movingDown.
         case 2:
            this.drawFrame(graphics, imgIdle, screenX, screenY, 1, 0, 6, 0, 1, 2, 3, 4, 4);
            this.cycleTimer(4);
            this.moveBy(4, 4);
            break;
         // Recoil state: it draws the hurt pose and pushes the character back. It also counts hit
         // streaks that can knock the character down, and it ends after one timer cycle.
         case 3:
            this.drawFrame(graphics, imgMove, screenX, screenY, 4, 30, 1, 30, 2, 2, 2, 2, 2);
            if (this.isRunning) {
               if (this.facing == 2) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[24], 1, screenX, screenY, 1, 3, 0, 16, 25, this.timer, 0, 1, 2, 0, 0);
               } else {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[24], 2, screenX + 10, screenY, 1, 3, 0, 16, 25, this.timer, 0, 1, 2, 0, 0);
               }
            }

            this.reset();
            // Only one push applies per frame, in this priority: far knockback, near knockback,
            // the isAttacking effect, the pendingAction 19 recoil of 3 pixels, and the default
            // 2-pixel drift backward.
            if (farKnockBack) {
               this.moveBy(-12, 0);
               farKnockBack = false;
            } else if (nearKnockBack) {
               this.moveBy(-8, 0);
               nearKnockBack = false;
            } else if (isAttacking) {
               switch(this.facing) {
               case 1:
                  camera.spawnEffect(1, this.x + 10, this.y);
                  break;
               case 2:
                  camera.spawnEffect(1, this.x + 10, this.y);
               }

               isAttacking = false;
            } else if (pendingAction == 19) {
               this.moveBy(-3, 0);
            } else {
               this.moveBy(-2, 0);
            }

            // Example: hits at 0, 600 and 1200 ms. The first stamps lastHitTime. The second knocks
            // the character down only when the random draw gives 1. The third, at 1200 < 1500,
            // sets state 4. If the third came at 1800 ms, the streak would reset without a
            // knockdown.
            if (pendingAction == 1 || pendingAction == 22) {
               if (hitStreak == 0) {
                  lastHitTime = System.currentTimeMillis();
               }

               ++hitStreak;
               pendingAction = 0;
               if (hitStreak == 2 && Math.abs(GfxUtil.randomInt(1, 3)) == 1) {
                  if (System.currentTimeMillis() - lastHitTime < 1500L) {
                     this.state = 4;
                     this.isRunning = false;
                     this.resetTimer();
                  }

                  hitStreak = 0;
               } else if (hitStreak == 3) {
                  if (System.currentTimeMillis() - lastHitTime < 1500L) {
                     this.state = 4;
                     this.isRunning = false;
                     this.resetTimer();
                  }

                  hitStreak = 0;
               }
            }

            // When the cycle ends, pending actions 19, 11, 5 and 6 turn the recoil into a
            // knockdown and are consumed. Any other value leaves pendingAction unchanged.
            this.cycleTimer(1);
            if (this.timer == 0) {
               if (pendingAction != 19 && pendingAction != 11 && pendingAction != 5 && pendingAction != 6) {
                  this.state = 1;
               } else {
                  this.state = 4;
                  pendingAction = 0;
               }

               this.isRunning = false;
               this.resetTimer();
            }
            break;
         // With energy left, state 4 is an eight-step knockdown: five 10-pixel pushes backward,
         // vertical hops of -6, +4, -6 and +8 that cancel out, and a return to state 1 with
         // stateTimer 20. With no energy left, it blinks and then takes a life.
         case 4:
            if (this.energy > 0) {
               if (this.facing == 2) {
                  // The two facings differ only in the icon x offset (1 or 5) and where the
                  // landing effect spawns (x + 20 or x - 3). moveY bypasses the collision checks
                  // of moveBy.
                  if (this.timer <= 2) {
                     if (this.timer <= 0) {
                        camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                        camera.spawnEffect(1, this.x + 20, this.y);
                     } else if (this.timer <= 1) {
                        camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                        // If movingUp or movingDown is still set, moveBy(-10, 0) turns into a
                        // vertical step of 0, so only the moveY hops move the character.
                        this.moveBy(-10, 0);
                     } else if (this.timer <= 2) {
                        camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                        this.moveBy(-10, 0);
                     }

                     GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 4, 1, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
                  } else if (this.timer <= 8) {
                     if (this.timer <= 3) {
                        this.moveBy(-10, 0);
                        this.moveY(-6);
                     } else if (this.timer <= 4) {
                        camera.spawnEffect(3, this.x - 14, this.y + 25);
                        this.moveBy(-10, 0);
                        this.moveY(4);
                     } else if (this.timer <= 5) {
                        this.moveBy(-10, 0);
                        this.moveY(-6);
                     } else if (this.timer <= 6) {
                        this.moveY(8);
                     }

                     GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 3, 2, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
                  }
               } else if (this.timer <= 2) {
                  if (this.timer <= 0) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                     camera.spawnEffect(1, this.x - 3, this.y);
                  } else if (this.timer <= 1) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                     this.moveBy(-10, 0);
                  } else if (this.timer <= 2) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                     this.moveBy(-10, 0);
                  }

                  GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 4, 1, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
               } else if (this.timer <= 8) {
                  if (this.timer <= 3) {
                     this.moveBy(-10, 0);
                     this.moveY(-6);
                  } else if (this.timer <= 4) {
                     camera.spawnEffect(3, this.x + 6, this.y + 25);
                     this.moveBy(-10, 0);
                     this.moveY(4);
                  } else if (this.timer <= 5) {
                     this.moveBy(-10, 0);
                     this.moveY(-6);
                  } else if (this.timer <= 6) {
                     this.moveY(8);
                  }

                  GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 3, 2, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
               }

               this.cycleTimer(8);
               if (this.timer == 0) {
                  this.state = 1;
                  this.stateTimer = 20;
               }
               break;
            } else {
               // timer % 3 is 0 at timers 0, 3, 6 and 9, so the sprite is skipped on those frames
               // and appears to blink.
               if (this.timer % 3 > 0) {
                  this.drawFrame(graphics, imgMove, screenX, screenY, 3, 30, 2, 30, 10, 0, 0, 0, 0);
               }

               this.cycleTimer(10);
               // After the blink cycle, livesLeft is decremented and the character is disabled.
               // While livesLeft stays at or above 0, the disabled branch at the end of paint
               // respawns it on the next frame.
               if (this.timer == 0 && this.energy <= 0) {
                  --core.livesLeft;
                  this.onHit();
               }
            }
            break;
         // Weapon idle: isActive is cleared again, and each power type draws its standing weapon
         // at offsets chosen per facing.
         case 5:
            isActive = false;
            this.drawFrame(graphics, imgPrepare, screenX, screenY, 3, 0, 2, 0, 2, 4, 4, 4, 4);
            if (this.powerType == 1) {
               if (this.facing == 2) {
                  CharacterSprite.drawWeaponOneStanding(this, graphics, screenX + 10, screenY + 11);
               } else if (this.facing == 1) {
                  CharacterSprite.drawWeaponOneStanding(this, graphics, screenX - 2, screenY + 11);
               }
            } else if (this.powerType == 2) {
               if (this.facing == 2) {
                  CharacterSprite.drawWeaponTwoStanding(this, graphics, screenX + 9, screenY + 17);
               } else if (this.facing == 1) {
                  CharacterSprite.drawWeaponTwoStanding(this, graphics, screenX + 9, screenY + 17);
               }
            } else if (this.powerType == 3) {
               if (this.facing == 2) {
                  CharacterSprite.drawWeaponThreeStanding(this, graphics, screenX + 11, screenY + 18);
               } else if (this.facing == 1) {
                  CharacterSprite.drawWeaponThreeStanding(this, graphics, screenX + 12, screenY + 17);
               }
            } else if (this.powerType == 4) {
               if (this.facing == 2) {
                  CharacterSprite.drawWeaponFourStanding(this, graphics, screenX + 10, screenY + 5);
               } else if (this.facing == 1) {
                  CharacterSprite.drawWeaponFourStanding(this, graphics, screenX + 16, screenY + 5);
               }
            } else if (this.powerType == 5) {
               if (this.facing == 2) {
                  CharacterSprite.drawWeaponFiveStanding(this, graphics, screenX + 10, screenY + 6);
               } else if (this.facing == 1) {
                  CharacterSprite.drawWeaponFiveStanding(this, graphics, screenX + 11, screenY + 6);
               }
            }

            this.cycleTimer(4);
            break;
         // Weapon step: the body uses the move sheet, the weapon bobs through the animateWeapon
         // helper for the current power type, and the character moves 4 pixels like state 2.
         case 6:
            this.drawFrame(graphics, imgMove, screenX, screenY, 1, 0, 4, 0, 1, 2, 3, 4, 4);
            if (this.powerType == 1) {
               this.animateWeaponOne(graphics, screenX, screenY);
            } else if (this.powerType == 2) {
               this.animateWeaponTwo(graphics, screenX, screenY);
            } else if (this.powerType == 3) {
               this.animateWeaponThree(graphics, screenX, screenY);
            } else if (this.powerType == 4) {
               this.animateWeaponFour(graphics, screenX, screenY);
            } else if (this.powerType == 5) {
               this.animateWeaponFive(graphics, screenX, screenY);
            }

            this.cycleTimer(4);
            this.moveBy(4, 4);
            break;
         // Fast move of 6 pixels, entered by a double tap and left as soon as no direction is
         // held.
         case 7:
            this.drawFrame(graphics, imgHurt, screenX, screenY, 1, 0, 3, 0, 0, 1, 2, 3, 3);
            this.cycleTimer(3);
            this.moveBy(6, 4);
            break;
         // Weapon 3 fires on timer 0 of each cycle, spawning two overlay sprites (types 3 and 53)
         // ahead of the facing. When the cycle ends, the state goes back to weapon idle or plain
         // idle.
         case 8:
            this.drawFrame(graphics, imgMove, screenX, screenY, 1, 30, 4, 30, 0, 2, 2, 2, 2);
            if (this.powerType == 3) {
               switch(this.facing) {
               case 1:
                  if (this.timer <= 0) {
                     spawnEffect(this, 3, this.facing, 0, this.x - 8, this.y);
                     spawnEffect(this, 53, this.facing, -10, this.x - 1, this.y);
                     ++this.hitCount;
                  } else if (this.timer <= 2) {
                  }
                  break;
               case 2:
                  if (this.timer <= 0) {
                     spawnEffect(this, 3, this.facing, 0, this.x + 34, this.y);
                     spawnEffect(this, 53, this.facing, 10, this.x + 20, this.y);
                     ++this.hitCount;
                  } else if (this.timer <= 2) {
                  }
               }
            }

            this.cycleTimer(2);
            if (this.timer == 0) {
               // Each shot in state 8 adds to hitCount. After 6 shots the power type reverts to
               // its reset default: 5 when specialMode is set, otherwise 0.
               if (this.hitCount >= 6) {
                  this.hitCount = 0;
                  if (GameCanvas.specialMode) {
                     this.powerType = 5;
                  } else {
                     this.powerType = 0;
                  }
               }

               if (this.powerType != 0) {
                  this.state = 5;
               } else {
                  this.state = 1;
               }

               this.resetTimer();
            }
            break;
         // Weapon 4 draws its barrel during timers 0 to 4 and fires two overlays at timer 0. After
         // 2 shots the power type reverts. Unlike state 8, the exit does not call resetTimer.
         case 9:
            this.drawFrame(graphics, imgAttack, screenX, screenY, 3, 30, 3, 30, 2, 4, 4, 4, 4);
            switch(this.facing) {
            case 1:
               if (this.timer <= 2) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[20], this.facing, screenX - 9, screenY + 12, 1, 1, 0, 27, 8, 0, 0, 0, 0, 0, 0);
                  if (this.timer == 0) {
                     spawnEffect(this, 3, this.facing, 0, this.x - 16, this.y + 7);
                     spawnEffect(this, 53, this.facing, -15, this.x - 24, this.y + 8);
                     ++this.hitCount;
                  }
               } else if (this.timer <= 4) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[20], this.facing, screenX - 10, screenY + 12, 1, 1, 0, 27, 8, 0, 0, 0, 0, 0, 0);
               }
               break;
            case 2:
               if (this.timer <= 2) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[20], this.facing, screenX + 9, screenY + 12, 1, 1, 0, 27, 8, 0, 0, 0, 0, 0, 0);
                  if (this.timer == 0) {
                     spawnEffect(this, 3, this.facing, 0, this.x + 37, this.y + 7);
                     spawnEffect(this, 53, this.facing, 15, this.x + 46, this.y + 8);
                     ++this.hitCount;
                  }
               } else if (this.timer <= 4) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[20], this.facing, screenX + 10, screenY + 12, 1, 1, 0, 27, 8, 0, 0, 0, 0, 0, 0);
               }
            }

            this.cycleTimer(4);
            if (this.timer == 0) {
               if (this.hitCount >= 2) {
                  this.hitCount = 0;
                  if (GameCanvas.specialMode) {
                     this.powerType = 5;
                  } else {
                     this.powerType = 0;
                  }
               }

               if (this.powerType != 0) {
                  this.state = 5;
               } else {
                  this.state = 1;
               }
            }
            break;
         // Drains 5 energy per frame through takeDamage, which sends the character to state 4 if
         // energy runs out, then moves on to state 18 when the one-step cycle ends.
         case 10:
            GfxUtil.drawAnimated(graphics, imgSpecial, this.facing, screenX, screenY, 1, 3, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
            this.takeDamage(5);
            this.cycleTimer(1);
            if (this.timer == 0) {
               this.state = 18;
            }
            break;
         case 11:
         default:
            break;
         // drawBlast (weapon 1) and drawSplash (weapon 2 and any other value) each advance the
         // timer and choose the exit state themselves, so this case does neither.
         case 12:
            this.drawFrame(graphics, imgAttack, screenX, screenY, 1, 30, 5, 30, 1, 4, 4, 4, 4);
            if (this.powerType == 1) {
               this.drawBlast(graphics, screenX, screenY);
            } else if (this.powerType == 2) {
               this.drawSplash(graphics, screenX, screenY);
            } else {
               this.drawSplash(graphics, screenX, screenY);
            }
            break;
         // The basic attack runs a 10-step cycle with extra frames while isActive is set, and a
         // 6-step cycle otherwise. The forward nudge at timer 8 can only happen in the 10-step
         // cycle.
         case 13:
            if (isActive) {
               this.drawFrame(graphics, imgIdle, screenX, screenY, 1, 30, 6, 30, 2, 3, 6, 7, 10);
               this.cycleTimer(10);
            } else {
               this.drawFrame(graphics, imgIdle, screenX, screenY, 1, 30, 6, 30, 2, 3, 6, 6, 6);
               this.cycleTimer(6);
            }

            if ((this.timer == 4 || this.timer == 8) && isActive) {
               this.moveBy(4, 0);
            }

            // Ending the state 13 cycle requires all three combo flags to be clear. A set flag
            // picks the follow-up instead: comboFollowUp leads to state 14, and comboFinisher
            // otherwise leads to state 16. If neither applies while firePressed is set, the cycle
            // simply repeats.
            if (this.timer == 0 && !this.firePressed && !comboFollowUp && !comboFinisher) {
               if (this.powerType != 0) {
                  this.state = 5;
                  this.resetTimer();
               } else {
                  this.state = 1;
                  this.resetTimer();
               }
            } else if (this.timer == 0) {
               if (comboFollowUp) {
                  this.state = 14;
                  this.resetTimer();
               } else if (comboFinisher) {
                  this.state = 16;
                  this.resetTimer();
               }
            }
            break;
         // Combo follow-up: drawFrame moves the character 16 pixels at timer 0 and draws it 16
         // pixels higher. Clearing comboFollowUp at the end keeps the request from repeating.
         case 14:
            this.drawFrame(graphics, imgPrepare, screenX, screenY, 1, 0, 4, 0, 1, 5, 5, 5, 5);
            this.cycleTimer(5);
            if (this.timer == 0) {
               if (this.powerType != 0) {
                  this.state = 5;
                  this.resetTimer();
               } else {
                  this.state = 1;
                  this.resetTimer();
               }

               comboFollowUp = false;
            }
            break;
         // Forward lunge that moves 6 pixels every frame, entered by fire during the fast move.
         case 15:
            this.drawFrame(graphics, imgIdle, screenX, screenY, 4, 0, 3, 0, 0, 4, 5, 5, 5);
            this.cycleTimer(5);
            this.moveBy(6, 0);
            if (this.timer == 0) {
               // When dashFinisher is set, the state changes to 16 without a timer reset.
               if (dashFinisher) {
                  this.state = 16;
               } else if (this.powerType != 0) {
                  this.state = 5;
                  this.resetTimer();
               } else {
                  this.state = 1;
                  this.resetTimer();
               }
            }
            break;
         // Finisher push per frame: 4 pixels for timers 1 to 3, 2 pixels for timers 0, 4 and 5, 4
         // pixels at timer 6, and none at 7.
         case 16:
            this.drawFrame(graphics, imgAttack, screenX, screenY, 1, 0, 5, 0, 0, 3, 4, 5, 7);
            this.cycleTimer(7);
            if (this.timer > 0 && this.timer <= 3) {
               this.moveBy(4, 0);
            } else if (this.timer <= 4) {
               this.moveBy(2, 0);
            } else if (this.timer <= 5) {
               this.moveBy(2, 0);
            } else if (this.timer <= 6) {
               this.moveBy(4, 0);
            }

            if (this.timer == 0) {
               // When finisherTwice is latched, state 16 plays twice. The first pass increments
               // finisherPasses and restarts. The second pass clears all the combo flags and returns
               // to idle.
               if (finisherTwice) {
                  if (this.finisherPasses >= 1) {
                     if (this.powerType != 0) {
                        this.state = 5;
                        this.resetTimer();
                     } else {
                        this.state = 1;
                        this.resetTimer();
                     }

                     this.finisherPasses = 0;
                     comboFinisher = false;
                     dashFinisher = false;
                     finisherTwice = false;
                  } else {
                     ++this.finisherPasses;
                     this.state = 16;
                     this.resetTimer();
                  }
               } else {
                  if (this.powerType != 0) {
                     this.state = 5;
                     this.resetTimer();
                  } else {
                     this.state = 1;
                     this.resetTimer();
                  }

                  comboFinisher = false;
                  dashFinisher = false;
               }
            }
            break;
         // Appear animation used after a purchase and by respawn: frames 0 to 4 come from the
         // first strip and frames 5 to 7 from the second, then the state returns to idle.
         case 17:
            if (this.timer <= 4) {
               GfxUtil.drawAnimated(graphics, imgDead, this.facing, screenX, screenY, 1, 8, 0, this.width, this.height, this.timer, 0, 1, 2, 3, 4);
            } else if (this.timer <= 7) {
               GfxUtil.drawAnimated(graphics, imgDead, this.facing, screenX, screenY, 6, 3, 0, this.width, this.height, this.timer, 5, 6, 7, 0, 0);
            }

            this.cycleTimer(7);
            if (this.timer == 0) {
               this.state = 1;
            }
            break;
         // Draws the flash while flashActive is set and the ordinary alternating frames otherwise,
         // and drains 5 energy on every frame. In this class, state 18 ends only through the key 7
         // purchase or when energy reaches 0.
         case 18:
            if (flashActive) {
               if (this.timer <= 1) {
                  GfxUtil.drawAnimated(graphics, imgSpecial, this.facing, screenX, screenY, 2, 2, 0, this.width, this.height, this.timer, 0, 1, 0, 0, 0);
               } else if (this.timer <= 2) {
                  GfxUtil.drawAnimated(graphics, imgSpecial, this.facing, screenX, screenY, 2, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
               }

               this.cycleTimer(2);
               if (this.timer == 0) {
                  flashActive = false;
               }
            } else {
               if (this.timer <= 1) {
                  GfxUtil.drawAnimated(graphics, imgSpecial, this.facing, screenX, screenY, 2, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
               } else if (this.timer <= 3) {
                  GfxUtil.drawAnimated(graphics, imgMove, this.facing, screenX, screenY, 4, 1, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
               }

               this.cycleTimer(3);
            }

            this.takeDamage(5);
            break;
         // Same eight-step knockdown as the energy-left path of state 4. It ends in idle, or in
         // state 4 if energy ran out during it.
         case 19:
            if (this.facing == 2) {
               if (this.timer <= 2) {
                  if (this.timer <= 0) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                     camera.spawnEffect(1, this.x + 20, this.y);
                  } else if (this.timer <= 1) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                     this.moveBy(-10, 0);
                  } else if (this.timer <= 2) {
                     camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 1, camera.toScreenY(this.y) + 32);
                     this.moveBy(-10, 0);
                  }

                  GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 4, 1, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
               } else if (this.timer <= 8) {
                  if (this.timer <= 3) {
                     this.moveBy(-10, 0);
                     this.moveY(-6);
                  } else if (this.timer <= 4) {
                     camera.spawnEffect(3, this.x - 14, this.y + 25);
                     this.moveBy(-10, 0);
                     this.moveY(4);
                  } else if (this.timer <= 5) {
                     this.moveBy(-10, 0);
                     this.moveY(-6);
                  } else if (this.timer <= 6) {
                     this.moveY(8);
                  }

                  GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 3, 2, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
               }
            } else if (this.timer <= 2) {
               if (this.timer <= 0) {
                  camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                  camera.spawnEffect(1, this.x - 3, this.y);
               } else if (this.timer <= 1) {
                  camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                  this.moveBy(-10, 0);
               } else if (this.timer <= 2) {
                  camera.drawSideIcon(graphics, 1, camera.toScreenX(this.x) + 5, camera.toScreenY(this.y) + 32);
                  this.moveBy(-10, 0);
               }

               GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 4, 1, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
            } else if (this.timer <= 8) {
               if (this.timer <= 3) {
                  this.moveBy(-10, 0);
                  this.moveY(-6);
               } else if (this.timer <= 4) {
                  camera.spawnEffect(3, this.x + 6, this.y + 25);
                  this.moveBy(-10, 0);
                  this.moveY(4);
               } else if (this.timer <= 5) {
                  this.moveBy(-10, 0);
                  this.moveY(-6);
               } else if (this.timer <= 6) {
                  this.moveY(8);
               }

               GfxUtil.drawAnimated(graphics, imgMove, this.facing, camera.toScreenX(this.x), camera.toScreenY(this.y), 3, 2, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
            }

            this.cycleTimer(8);
            if (this.timer == 0) {
               this.state = 1;
               if (this.energy <= 0) {
                  this.state = 4;
               }
            }
            break;
         // Weapon 5 rapid fire: every frame spawns at least one bolt. Timers 0 and 2 add
         // speedJitter to the speed, and timer 0 also fires an extra type-54 shot. After 10 cycles
         // the state returns to 5 and powerType stays 5.
         case 20:
            this.drawFrame(graphics, imgAttack, screenX, screenY, 3, 30, 3, 30, 2, 3, 3, 3, 3);
            // random spread for the spawned shots
            int offsetY = GfxUtil.randomInt(0, 4);
            int speedJitter = GfxUtil.randomInt(0, 2);
            switch(this.facing) {
            case 1:
               if (this.timer <= 0) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX - 8, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX - 27, screenY + 8);
                  spawnEffect(this, 54, this.facing, -(10 + speedJitter), this.x - 17, this.y + 8 + offsetY);
                  spawnEffect(this, 53, this.facing, -(10 + speedJitter), this.x - 16, this.y + 8 + offsetY);
               } else if (this.timer <= 1) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX - 8, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX - 27, screenY + 9);
                  spawnEffect(this, 53, this.facing, -10, this.x - 16, this.y + 8 + offsetY);
               } else if (this.timer <= 2) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX - 8, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX - 27, screenY + 8);
                  spawnEffect(this, 53, this.facing, -(10 + speedJitter), this.x - 16, this.y + 8 + offsetY);
               } else if (this.timer <= 3) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX - 8, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX - 27, screenY + 8);
                  spawnEffect(this, 53, this.facing, -10, this.x - 16, this.y + 8 + offsetY);
               }
               break;
            case 2:
               if (this.timer <= 0) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX + 7, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX + 35, screenY + 8);
                  spawnEffect(this, 54, this.facing, 10 + speedJitter, this.x + 37, this.y + 8 + offsetY);
                  spawnEffect(this, 53, this.facing, 10 + speedJitter, this.x + 36, this.y + 8 + offsetY);
               } else if (this.timer <= 1) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX + 7, screenY + 11, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX + 35, screenY + 9);
                  spawnEffect(this, 53, this.facing, 10, this.x + 36, this.y + 8 + offsetY);
               } else if (this.timer <= 2) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX + 7, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX + 35, screenY + 8);
                  spawnEffect(this, 53, this.facing, 10 + speedJitter, this.x + 36, this.y + 8 + offsetY);
               } else if (this.timer <= 3) {
                  GfxUtil.drawAnimated(graphics, CharacterSprite.images[22], this.facing, screenX + 7, screenY + 10, 1, 1, 0, 27, 9, 0, 0, 0, 0, 0, 0);
                  this.drawSpark(graphics, screenX + 35, screenY + 9);
                  spawnEffect(this, 53, this.facing, 10, this.x + 36, this.y + 8 + offsetY);
               }
            }

            this.cycleTimer(3);
            if (this.timer == 0) {
               ++this.hitCount;
               if (this.hitCount >= 10) {
                  this.hitCount = 0;
                  this.state = 5;
               }
            }
         }
      } else if (core.livesLeft >= 0) {
         this.respawn();
      }

      // This runs for disabled characters too, and it stops at 0.
      if (this.stateTimer > 0) {
         --this.stateTimer;
      }

   }

   /**
    * Draws one bolt frame from the shared Enemy.boltImage and flips sparkFrame between 0 and 1 on
    * every call.
    */
   private final void drawSpark(Graphics graphics, int x, int y) {
      GfxUtil.drawAnimated(graphics, Enemy.boltImage, this.facing, x, y, 1, 2, 0, 19, 11, this.sparkFrame, 0, 1, 1, 1, 1);
      if (this.sparkFrame < 1) {
         ++this.sparkFrame;
      } else {
         this.sparkFrame = 0;
      }

   }

   /**
    * Weapon 1 attack. With hitCount at 3 or less, it plays a 4-step cycle. Above 3, it plays a
    * 2-step cycle that also spawns a type-51 overlay at timer 1. In both cycles, timer 2 fires a
    * type-50 shot and counts it.
    */
   private final void drawBlast(Graphics graphics, int screenX, int screenY) {
      if (this.hitCount <= 3) {
         switch(this.facing) {
         case 1:
            if (this.timer <= 1) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[13], this.facing, screenX + 16, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
            } else if (this.timer <= 4) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[14], this.facing, screenX - 14, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
            }
            break;
         case 2:
            if (this.timer <= 1) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[13], this.facing, screenX + 4, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
            } else if (this.timer <= 4) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[14], this.facing, screenX + 21, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
            }
         }

         this.cycleTimer(4);
      } else {
         switch(this.facing) {
         case 1:
            if (this.timer <= 0) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[13], this.facing, screenX + 16, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
            } else if (this.timer <= 1) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[14], this.facing, screenX - 14, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
               spawnEffect(this, 51, this.facing, 0, this.x - 14, this.y + 12);
            }
            break;
         case 2:
            if (this.timer <= 0) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[13], this.facing, screenX + 4, screenY - 10, 1, 1, 0, 11, 22, 0, 0, 0, 0, 0, 0);
            } else if (this.timer <= 1) {
               GfxUtil.drawAnimated(graphics, CharacterSprite.images[14], this.facing, screenX + 21, screenY + 12, 1, 1, 0, 22, 11, 0, 0, 0, 0, 0, 0);
               spawnEffect(this, 51, this.facing, 0, this.x + 21, this.y + 12);
            }
         }

         this.cycleTimer(2);
      }

      if (this.timer == 2) {
         if (this.facing == 2) {
            spawnEffect(this, 50, this.facing, 0, this.x + 15, this.y + 10);
            ++this.hitCount;
         } else if (this.facing == 1) {
            spawnEffect(this, 50, this.facing, 0, this.x - 15, this.y + 10);
            ++this.hitCount;
         }
      }

      // Example: the fourth counted shot brings hitCount to 4, and at the next timer 0, 4 > 3
      // resets the counter and reverts the weapon before choosing the idle state.
      if (this.timer == 0) {
         if (this.hitCount > 3) {
            this.hitCount = 0;
            if (GameCanvas.specialMode) {
               this.powerType = 5;
            } else {
               this.powerType = 0;
            }
         }

         if (this.powerType != 0) {
            this.state = 5;
         } else {
            this.state = 1;
         }

         this.resetTimer();
      }

   }

   /**
    * Weapon 2 attack: it draws the muzzle during timers 0 and 1, and at timer 2 it fires one
    * type-52 shot at speed 10 in the facing direction. Since the limit is 1, the first completed
    * shot reverts the power type.
    */
   private final void drawSplash(Graphics graphics, int screenX, int screenY) {
      switch(this.facing) {
      case 1:
         if (this.timer <= 1) {
            GfxUtil.drawAnimated(graphics, CharacterSprite.images[16], this.facing, screenX + 14, screenY - 3, 1, 1, 0, 6, 12, 0, 0, 0, 0, 0, 0);
         } else if (this.timer == 2) {
            spawnEffect(this, 52, this.facing, -10, this.x - 3, this.y - 5);
            ++this.hitCount;
         }
         break;
      case 2:
         if (this.timer <= 1) {
            GfxUtil.drawAnimated(graphics, CharacterSprite.images[16], this.facing, screenX + 8, screenY - 3, 1, 1, 0, 6, 12, 0, 0, 0, 0, 0, 0);
         } else if (this.timer == 2) {
            spawnEffect(this, 52, this.facing, 10, this.x + 25, this.y - 5);
            ++this.hitCount;
         }
      }

      this.cycleTimer(2);
      if (this.timer == 0) {
         if (this.hitCount >= 1) {
            this.hitCount = 0;
            if (GameCanvas.specialMode) {
               this.powerType = 5;
            } else {
               this.powerType = 0;
            }
         }

         if (this.powerType != 0) {
            this.state = 5;
         } else {
            this.state = 1;
         }

         this.resetTimer();
      }

   }

   /**
    * Bobs the weapon through four positions that follow the step timer, with a separate offset set
    * for each facing. The x values alternate so the weapon sways by a pixel or two.
    */
   private final void animateWeaponOne(Graphics graphics, int screenX, int screenY) {
      if (this.facing == 2) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 12, screenY - 5);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 13, screenY - 7);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 10, screenY - 5);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 13, screenY - 7);
         }
      } else if (this.facing == 1) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 5, screenY - 5);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 6, screenY - 7);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 3, screenY - 5);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponOneWalking(this, graphics, screenX + 6, screenY - 7);
         }
      }

   }

   /**
    * Same four-position bob as weapon 1, with offsets placing the weapon lower on the body.
    */
   private final void animateWeaponTwo(Graphics graphics, int screenX, int screenY) {
      if (this.facing == 2) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 17, screenY + 5);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 18, screenY + 3);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 15, screenY + 5);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 18, screenY + 3);
         }
      } else if (this.facing == 1) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 5, screenY + 5);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 6, screenY + 3);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 3, screenY + 5);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponTwoWalking(this, graphics, screenX + 6, screenY + 3);
         }
      }

   }

   /**
    * Four-position bob for weapon 3. When facing left, the x offsets swap between 5 and 3.
    */
   private final void animateWeaponThree(Graphics graphics, int screenX, int screenY) {
      if (this.facing == 2) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 17, screenY + 11);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 18, screenY + 10);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 15, screenY + 11);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 18, screenY + 10);
         }
      } else if (this.facing == 1) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 5, screenY + 11);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 3, screenY + 10);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 5, screenY + 11);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponThreeWalking(this, graphics, screenX + 3, screenY + 10);
         }
      }

   }

   /**
    * Four-position bob for weapon 4. Facing left draws it to the left of screenX, as negative
    * offsets.
    */
   private final void animateWeaponFour(Graphics graphics, int screenX, int screenY) {
      if (this.facing == 2) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX + 10, screenY + 11);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX + 11, screenY + 10);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX + 9, screenY + 11);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX + 11, screenY + 10);
         }
      } else if (this.facing == 1) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX - 8, screenY + 11);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX - 9, screenY + 10);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX - 7, screenY + 11);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponFourWalking(this, graphics, screenX - 9, screenY + 10);
         }
      }

   }

   /**
    * Four-position bob for weapon 5, with small offsets close to the body.
    */
   private final void animateWeaponFive(Graphics graphics, int screenX, int screenY) {
      if (this.facing == 2) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX + 6, screenY + 13);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX + 7, screenY + 12);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX + 5, screenY + 13);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX + 7, screenY + 12);
         }
      } else if (this.facing == 1) {
         if (this.timer <= 1) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX - 1, screenY + 13);
         } else if (this.timer <= 2) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX - 2, screenY + 12);
         } else if (this.timer <= 3) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX - 0, screenY + 13);
         } else if (this.timer <= 4) {
            CharacterSprite.drawWeaponFiveWalking(this, graphics, screenX - 2, screenY + 12);
         }
      }

   }

   /**
    * Creates a new CharacterSprite linked to its owner and hands it to the scene's overlay list.
    * This is separate from camera.spawnEffect, which the scene handles by itself.
    */
   private final void spawnEffect(Character owner, int type, int facing, int speed, int x, int y) {
      CharacterSprite effect = new CharacterSprite(owner, type, facing, speed, x, y);
      camera.addOverlay(effect);
   }

   /**
    * Emits plain-attack hit effects at fixed timer values: 0, 4 and 8 in state 13; 0 and 2 in
    * state 14; 1 and 6 in state 16; and 2 in state 15. Effects land 10 pixels left of x when
    * facing left and 24 or 25 pixels right when facing right. Nothing happens while a weapon is
    * held.
    */
   public final void spawnComboHits() {
      if (this.powerType == 0) {
         if (this.state == 13) {
            switch(this.facing) {
            case 1:
               if (this.timer == 0) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               } else if (this.timer == 4) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               } else if (this.timer == 8) {
                  camera.spawnEffect(1, this.x - 10, this.y - 2);
               }
               break;
            case 2:
               if (this.timer == 0) {
                  camera.spawnEffect(1, this.x + 24, this.y);
               } else if (this.timer == 4) {
                  camera.spawnEffect(1, this.x + 24, this.y);
               } else if (this.timer == 8) {
                  camera.spawnEffect(1, this.x + 24, this.y - 2);
               }
            }
         } else if (this.state == 14) {
            switch(this.facing) {
            case 1:
               if (this.timer == 0) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               } else if (this.timer == 2) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               }
               break;
            case 2:
               if (this.timer == 0) {
                  camera.spawnEffect(1, this.x + 24, this.y);
               } else if (this.timer == 2) {
                  camera.spawnEffect(1, this.x + 24, this.y);
               }
            }
         } else if (this.state == 16) {
            switch(this.facing) {
            case 1:
               if (this.timer == 1) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               } else if (this.timer == 6) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               }
               break;
            case 2:
               if (this.timer == 1) {
                  camera.spawnEffect(1, this.x + 25, this.y);
               } else if (this.timer == 6) {
                  camera.spawnEffect(1, this.x + 25, this.y);
               }
            }
         } else if (this.state == 15) {
            switch(this.facing) {
            case 1:
               if (this.timer == 2) {
                  camera.spawnEffect(1, this.x - 10, this.y);
               }
               break;
            case 2:
               if (this.timer == 2) {
                  camera.spawnEffect(1, this.x + 25, this.y);
               }
            }
         }
      }

   }

   /**
    * Combines the isActive check with the timing window in one call for the combo tests in
    * handleInput.
    */
   private final boolean both(boolean first, boolean second) {
      return first && second;
   }

   // true while less than the given duration has passed since the given time
   private boolean isWithin(long since, long duration) {
      // Example: since 1000, with the current time 1399, elapsed is 399, which is under 400, so
      // the result is true.
      long elapsed = System.currentTimeMillis() - since;
      return elapsed < duration;
   }

   /**
    * The comparisons are inclusive, so touching edges count as overlap. For example, boxes at x 0
    * with width 10 and at x 10 with width 5 overlap because 10 <= 0 + 10.
    */
   public final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
   }

   /**
    * Picks a frame column from the band the timer falls in and draws a width-by-height region. The
    * x origin of the region is width times the column. Facing right counts columns up from
    * rightColumn - 1, and facing left counts down from leftColumn - 1 with a mirrored draw.
    * Example: state 1 facing right (rightColumn 1, bands ending at 2 and 4) draws the region at x
    * 0 for timers 0 to 2 and at x 30 for timers 3 and 4.
    */
   private final void drawFrame(Graphics graphics, Image image, int x, int y, int rightColumn, int rightSrcY, int leftColumn, int leftSrcY, int firstEnd, int secondEnd, int thirdEnd, int fourthEnd, int fifthEnd) {
      switch(this.facing) {
      case 1:
         if (this.timer <= firstEnd) {
            switch(this.state) {
            // State 14 moves the character 16 pixels from inside this draw helper at timer 0 and
            // is drawn 16 pixels higher. States 14 and 15 also lift later frames.
            case 14:
               if (this.timer == 0) {
                  this.moveBy(16, 4);
               }

               GfxUtil.drawRegionReversed(graphics, image, x, y - 16, this.width * (leftColumn - 1), leftSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 1), leftSrcY, this.width, this.height);
            }
         } else if (this.timer <= secondEnd) {
            switch(this.state) {
            case 14:
               GfxUtil.drawRegionReversed(graphics, image, x, y - 16, this.width * (leftColumn - 2), leftSrcY, this.width, this.height);
               break;
            case 15:
               GfxUtil.drawRegionReversed(graphics, image, x, y - 6, this.width * (leftColumn - 2), leftSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 2), leftSrcY, this.width, this.height);
            }
         } else if (this.timer <= thirdEnd) {
            switch(this.state) {
            default:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 3), leftSrcY, this.width, this.height);
            }
         } else if (this.timer <= fourthEnd) {
            // The step and fast-move states reuse the second column in the fourth band, which
            // gives a walk cycle of columns 0, 1, 2, 1 when facing right.
            switch(this.state) {
            case 2:
            case 6:
            case 7:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 2), leftSrcY, this.width, this.height);
               break;
            case 13:
               GfxUtil.drawRegionReversed(graphics, image, x, y - 6, this.width * (leftColumn - 4), leftSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 4), leftSrcY, this.width, this.height);
            }
         } else if (this.timer <= fifthEnd) {
            switch(this.state) {
            case 13:
               GfxUtil.drawRegionReversed(graphics, image, x, y - 10, this.width * (leftColumn - 5), leftSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegionReversed(graphics, image, x, y, this.width * (leftColumn - 5), leftSrcY, this.width, this.height);
            }
         }
         break;
      case 2:
         if (this.timer <= firstEnd) {
            switch(this.state) {
            case 14:
               if (this.timer == 0) {
                  this.moveBy(16, 4);
               }

               GfxUtil.drawRegion(graphics, image, x, y - 16, this.width * (rightColumn - 1), rightSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * (rightColumn - 1), rightSrcY, this.width, this.height);
            }
         } else if (this.timer <= secondEnd) {
            switch(this.state) {
            case 14:
               GfxUtil.drawRegion(graphics, image, x, y - 16, this.width * rightColumn, rightSrcY, this.width, this.height);
               break;
            case 15:
               GfxUtil.drawRegion(graphics, image, x, y - 6, this.width * rightColumn, rightSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * rightColumn, rightSrcY, this.width, this.height);
            }
         } else if (this.timer <= thirdEnd) {
            switch(this.state) {
            default:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * (rightColumn + 1), rightSrcY, this.width, this.height);
            }
         } else if (this.timer <= fourthEnd) {
            switch(this.state) {
            case 2:
            case 6:
            case 7:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * rightColumn, rightSrcY, this.width, this.height);
               break;
            case 13:
               GfxUtil.drawRegion(graphics, image, x, y - 6, this.width * (rightColumn + 2), rightSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * (rightColumn + 2), rightSrcY, this.width, this.height);
            }
         } else if (this.timer <= fifthEnd) {
            switch(this.state) {
            case 13:
               GfxUtil.drawRegion(graphics, image, x, y - 10, this.width * (rightColumn + 3), rightSrcY, this.width, this.height);
               break;
            default:
               GfxUtil.drawRegion(graphics, image, x, y, this.width * (rightColumn + 3), rightSrcY, this.width, this.height);
            }
         }
      }

   }

   /**
    * Moves one step along a single axis. `movingUp` takes precedence and moves up by dy,
    * `movingDown` moves down by dy, and otherwise the character moves horizontally by dx in the
    * facing direction. A facing other than 1 or 2 with neither flag set produces no step.
    */
   public void moveBy(int dx, int dy) {
      int stepX = 0;
      int stepY = 0;
      if (this.movingUp) {
         stepY = -dy;
      } else if (this.movingDown) {
         stepY = dy;
      } else if (this.facing == 2) {
         stepX = dx;
      } else if (this.facing == 1) {
         stepX = -dx;
      }

      // A horizontal step must keep the whole box between viewX and viewEndX; vertical steps skip
      // that test. Example: viewEndX 240, x 210, width 30 and a step of 4 give 244 > 240, so
      // nothing moves.
      if (this.movingUp || this.movingDown || this.x + stepX >= camera.viewX && this.x + this.width + stepX <= camera.viewEndX) {
         if (this.movingDown) {
            // A downward step keeps a 6-pixel margin above the bottom of the screen. Example:
            // cameraY 0, screen height 208, y 170, height 30 and a step of 4 give 210 >= 208, so
            // the step is refused.
            if (this.y + this.height + stepY + 6 >= camera.cameraY + core.screenHeight) {
               return;
            }
         } else if (this.movingUp && this.y + stepY < camera.viewMinY) {
            return;
         }

         // Obstacles are tested before actors. Only a step clear of both moves the character by
         // the computed amount.
         if (!camera.collidesWithObstacle(this, this.x, this.y, this.width, this.height, stepX, stepY)) {
            if (!camera.collidesWithActor(this, this.x, this.y, this.width, this.height, stepX, stepY)) {
               if (!this.movingUp && !this.movingDown) {
                  if (this.facing == 2 || this.facing == 1) {
                     this.moveX(stepX);
                  }
               } else {
                  this.moveY(stepY);
               }
            } else if (!this.movingUp && !this.movingDown) {
               if (this.y + this.height + 48 < camera.viewMaxY) {
                  this.moveY(4);
               } else {
                  this.moveY(-4);
               }
            } else {
               // When a vertical step is blocked by an actor, the character sidesteps 4 pixels in
               // its facing direction instead, but only if the sidestep stays within the
               // horizontal view bounds.
               stepX = this.facing == 2 ? 4 : -4;
               if (this.x + stepX < camera.viewX || this.x + this.width + stepX > camera.viewEndX) {
                  return;
               }

               if (this.facing == 2) {
                  this.moveX(4);
               } else if (this.facing == 1) {
                  this.moveX(-4);
               }
            }
         } else if (this.state == 3 || this.state == 4) {
            if (this.facing == 2) {
               this.moveX(6);
            } else if (this.facing == 1) {
               this.moveX(-6);
            }
         }

      }
   }

}
