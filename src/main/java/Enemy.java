import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An actor of the play area. state is the kind: 1..14 fighters (6 is the boss, whose variant is
 * its event part), 50..53 props that break into the item of their state. state2 is the mode:
 * 0 idle, 1 active, 5 hurt, 18 knocked down, 10 down for good.
 */
public class Enemy extends Sprite
{
    static boolean gameOver = false;
    static Image boltImage;
    /** One sheet per fighter kind (index kind - 1) and the props' sheet last. */
    static Image[] sheets = new Image[15];
    
    /** The two attack states of kinds 1 to 14; the boss's second variant uses 5 and 6. */
    private static final int[][] ATTACKS = { { 7, 8 }, { 8, 7 }, { 11, 12 }, { 4, 7 }, { 7, 4 }, { 13, 14 }, { 9, 10 }, { 1, 1 }, { 17, 18 }, { 19, 20 }, { 21, 22 }, { 23, 24 }, { 1, 9 }, { 24, 19 } };
    private static final int[] BOSS_ATTACKS = { 5, 6 };
    private static final int SPEED = 3;
    /** How far the contact box reaches past the body on each side. */
    private static final int REACH = 16;
    /** Frames between two attacks. */
    private static final int ATTACK_PERIOD = 12;
    
    int state2;
    int variant;
    int energy;
    boolean hasBeenHit;
    boolean burning;
    boolean casting;
    boolean wakeUpPending;
    private int attackCount;
    private int attackTimer;
    
    Enemy(final int kind, final int variant, final int x, final int y) {
        this.state = kind;
        this.variant = variant;
        this.x = x;
        this.y = y;
        // Props are 24 pixels square and fighters 30. Throughout the class, a kind of 50 or more
        // means a prop.
        if (kind >= 50) {
            this.width = 24;
            this.height = 24;
        }
        else {
            this.width = 30;
            this.height = 30;
        }
        // The boss starts with four times the energy of the others, 1200 against 300.
        this.energy = kind == 6 ? 1200 : 300;
        this.facing = 1;
        this.setEnabled(true);
    }
    
    static void loadImages(final int kind) {
        // Kinds 1 to 14 use slots 0 to 13, and all props share slot 14. Each sheet loads at most
        // once until releaseImages clears it.
        final int i = kind >= 50 ? 14 : kind - 1;
        if (Enemy.sheets[i] == null) {
            Enemy.sheets[i] = GfxUtil.loadImage(kind >= 50 ? "/prop.png" : "/e" + kind + ".png");
        }
    }
    
    static void releaseImages() {
        for (int i = 0; i < Enemy.sheets.length; ++i) {
            Enemy.sheets[i] = null;
        }
        Enemy.boltImage = null;
    }
    
    void setState2(final int s) {
        this.state2 = s;
        // Restarting the timer makes every mode count its frames from 0.
        this.resetTimer();
    }
    
    /**
     * At 0 energy or below the enemy goes down for good, leaves the pool and counts as a kill.
     */
    void takeDamage(final int n) {
        this.energy -= n;
        if (this.energy <= 0) {
            this.state2 = 10;
            this.setEnabled(false);
            camera.enemyPool.remove(this);
            ++camera.player.kills;
        }
    }
    
    void updateAi() {
        // Props never move or attack. They only break open once struck.
        if (this.state >= 50) {
            if (this.wakeUpPending) {
                this.breakOpen();
            }
            return;
        }
        // The timer goes up before the mode checks, so the first frame after setState2 reads 1.
        ++this.timer;
        if (this.attackTimer > 0) {
            --this.attackTimer;
        }
        if (this.state2 == 0) {
            // Wakes when struck, or when any part of the box lies in the visible span. For
            // example, x 290 with width 30 is inside a view of 100 to 340.
            if (this.hasBeenHit || (this.x + this.width >= camera.viewX && this.x <= camera.viewEndX)) {
                this.setState2(1);
            }
        }
        else if (this.state2 == 1) {
            this.walkToward(camera.player);
        }
        else if (this.state2 == 5) {
            // Hurt: pushed 4 pixels on frames 1 and 2 (8 in all), then fighting again on frame 3.
            if (this.timer <= 2) {
                this.knockBack(4);
            }
            else {
                this.recover();
            }
        }
        else if (this.state2 == 18) {
            // Knocked down: pushed 6 pixels on frames 1 to 4 (24 in all), still on frames 5 to 10,
            // and up again on frame 11.
            if (this.timer <= 4) {
                this.knockBack(6);
            }
            else if (this.timer > 10) {
                this.recover();
            }
        }
    }
    
    /**
     * Attacks when the player's contact box (contactX, contactY, contactWidth, contactHeight) meets this enemy's
     * and the last attack is long enough ago. The attack is centred on the front edge (state 13
     * leaps 25 or 30 pixels before it hits) and level with the top (state 7 hits only the
     * player's top 10 pixels).
     */
    void checkPlayerContact(final Character player) {
        if (this.state >= 50 || this.state2 != 1 || this.attackTimer > 0) {
            return;
        }
        // The strip runs REACH past each side and from 4 above the feet to 6 below them. A 30-wide
        // body gives a 62-wide strip.
        if (!Sprite.intersects(player.contactX, player.contactY, player.contactWidth, player.contactHeight, this.x - REACH, this.y + this.height - 4, this.width + 2 * REACH, 10)) {
            return;
        }
        // ATTACKS is indexed by kind - 1, so only kinds 1 to 14 may reach here.
        final int[] attacks = (this.state == 6 && this.variant == 2) ? BOSS_ATTACKS : ATTACKS[this.state - 1];
        // attackCount alternates the kind's two attacks, using the first on even counts.
        final CharacterSprite attack = new CharacterSprite(this, attacks[this.attackCount % 2], this.facing, this.facing == 2 ? 6 : -6, 0, 0, 7);
        attack.x = (this.facing == 2 ? this.x + this.width : this.x) - attack.width / 2;
        attack.y = this.y;
        camera.addOverlay(attack);
        ++this.attackCount;
        // updateAi takes one off per call, so the next attack comes no sooner than 12 calls later.
        this.attackTimer = ATTACK_PERIOD;
    }
    
    void draw(final Graphics g) {
        final int screenX = camera.toScreenX(this.x);
        final int screenY = camera.toScreenY(this.y);
        if (this.state >= 50) {
            // A prop's cell column is its state, so state 52 reads from x 48.
            GfxUtil.drawClipped(g, Enemy.sheets[14], screenX, screenY, (this.state - 50) * this.width, 0, this.width, this.height);
        }
        else {
            // the second row holds the burning frames
            GfxUtil.drawAnimated(g, Enemy.sheets[this.state - 1], this.facing, screenX, screenY, 1, 2, this.burning ? this.height : 0, this.width, this.height, this.timer % 2, 0, 1, 1, 1, 1);
        }
    }
    
    /**
     * Faces the player and walks to stand against him on his row, where his combo reaches.
     */
    private void walkToward(final Character player) {
        this.facing = player.x < this.x ? 1 : 2;
        // The target is the spot just beside the player on the side this enemy comes from, with
        // the feet level.
        final int targetX = player.x < this.x ? player.x + player.width : player.x - this.width;
        final int targetY = player.y + player.height - this.height;
        // Each axis moves at most SPEED per call, and on its own, so a block on one axis still
        // lets the other move. A gap of 10 closes in steps of 3, 3, 3 and 1.
        this.step(Math.max(-SPEED, Math.min(SPEED, targetX - this.x)), 0);
        this.step(0, Math.max(-SPEED, Math.min(SPEED, targetY - this.y)));
    }
    
    /**
     * Pushed away from the attacker, whom it faces.
     */
    private void knockBack(final int distance) {
        // Facing 1 means the attacker is to the left, so the push goes right.
        this.step(this.facing == 1 ? distance : -distance, 0);
    }
    
    private void recover() {
        this.burning = false;
        this.setState2(1);
    }
    
    /**
     * Moves unless the step leaves the map, meets an obstacle or goes into the player. A player
     * that it already overlaps does not block, so the two can step apart.
     */
    private void step(final int dx, final int dy) {
        final Character player = camera.player;
        if (this.x + dx < 0 || this.x + this.width + dx > camera.mapWidth) {
            return;
        }
        if (camera.collidesWithObstacle(this, this.x, this.y, this.width, this.height, dx, dy)) {
            return;
        }
        // standing against the player is allowed, stepping into him is not
        if (player.isEnabled() && Sprite.intersects(this.x + dx + 1, this.y + dy + 1, this.width - 2, this.height - 2, player.x, player.y, player.width, player.height)
                && !Sprite.intersects(this.x + 1, this.y + 1, this.width - 2, this.height - 2, player.x, player.y, player.width, player.height)) {
            return;
        }
        this.moveX(dx);
        this.moveY(dy);
    }
    
    /**
     * A struck prop drops the item of its own state and is gone.
     */
    private void breakOpen() {
        this.wakeUpPending = false;
        // (24 - 16) / 2 = 4 centres the 16-pixel item across the 24-pixel prop, and 8 sets their
        // bottoms level.
        camera.itemPool.add(new Item(this.state, this.x + 4, this.y + 8));
        this.setEnabled(false);
        camera.enemyPool.remove(this);
    }
}
