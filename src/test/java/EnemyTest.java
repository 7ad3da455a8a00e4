/*
 * Exercises level 1's fighters and props against the player, then the first fighters of levels 2,
 * 4 and 6, all on one running game. The methods run in name order and each starts from the state
 * the previous one left. startGame boots the MIDlet, starts a new game and keeps the first two
 * actors in statics. Each method moves the player or writes enemy fields directly, then waits
 * through the harness until the loop produces the expected energy, position, pool or overlay
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1's fighters (kind 1 at 300,110 and kind 8 at 420,150) and props (50 at 100,170 and 51
 * at 140,170) against the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest extends GameHarness
{
    /**
     * The first actor of level 1. Methods a and b pass the fight between it and kind8 by writing
     * their state2 fields.
     */
    static Enemy kind1;
    static Enemy kind8;
    
    @BeforeClass
    public static void startGame() {
        // One MIDlet, started here, serves every method, so a failure in this setup fails the
        // whole class.
        start();
        startNewGame();
        // Actors are taken by index, so this depends on level 1's map listing the kind 1 fighter
        // first and the kind 8 fighter second; startNewGame has already waited for play.
        kind1 = MapScene.actors[0];
        kind8 = MapScene.actors[1];
        assertEquals(1, kind1.state);
        assertEquals(8, kind8.state);
    }
    
    @Test
    public void a_enemyWakesWalksUpAndThrowsTheWeakKnife() {
        assertEquals("idle out of view", 0, kind8.state2);
        // Setting state2 to 10, the value freezeEnemies writes, keeps kind 1 out of this method,
        // so only kind 8 reacts to the player placed at 330,150.
        kind1.state2 = 10;
        player().x = 330;
        player().y = 150;
        waitFor("kind 8 awake", () -> kind8.state2 == 1);
        // Done means kind 8 has closed to within two pixels of the player's right edge.
        waitFor("kind 8 beside the player", () -> kind8.x <= player().x + player().width + 2);
        assertEquals("facing the player", 1, kind8.facing);
        // The wait ends at the first drop below 800, so asserting 780 pins that first drop at 20
        // points.
        waitFor("the knife", () -> player().energy < 800);
        assertEquals("the weak knife", 780, player().energy);
        // Swapping the two state2 values freezes kind 8 and gives kind 1 the 1 that kind 8 had, so
        // method b faces kind 1 alone.
        kind8.state2 = 10;
        kind1.state2 = 1;
    }
    
    @Test
    public void b_sparksHurtKnockBackAndKill() {
        // Exact equality needs kind 1 flush against the player's left side with their bottom edges
        // level.
        waitFor("kind 1 against the player", () -> kind1.x + kind1.width == player().x && kind1.y + kind1.height == player().y + player().height);
        waitFor("the player free", () -> player().state == 1);
        canvas.keyPressed(LEFT);
        canvas.keyReleased(LEFT);
        // The x saved before the hit lets the knock-back be checked as a move left of it.
        final int x = kind1.x;
        pressUntil(FIRE, "a hit", () -> kind1.energy < 300);
        assertTrue(kind1.hasBeenHit);
        waitFor("the knock-back", () -> kind1.x < x);
        // Two type-1 effects spawned 5 pixels inside kind 1's box supply the rest of the damage.
        // Below, kind 1 must end disabled with state2 at 10, and the player's kill count must be
        // 1.
        canvas.stage.spawnEffect(1, kind1.x + 5, kind1.y + 5);
        canvas.stage.spawnEffect(1, kind1.x + 5, kind1.y + 5);
        waitFor("kind 1 down", () -> !kind1.isEnabled());
        assertEquals(10, kind1.state2);
        assertEquals(1, player().kills);
        // Walks the same links that SpritePool.remove rewires, checking that the fallen fighter
        // was unlinked.
        for (Sprite s = canvas.stage.enemyPool.getUsedHead(); s != null; s = s.getNext()) {
            assertFalse("out of the pool", s == kind1);
        }
    }
    
    @Test
    public void c_propBreaksOnceIntoItsItemThatRewardsOnWalkingOver() {
        final Enemy prop = MapScene.actors[2];
        assertEquals(50, prop.state);
        // The player goes to 40,120, away from the prop at 100,170. An effect spawned inside the
        // prop then breaks it.
        player().x = 40;
        player().y = 120;
        canvas.stage.spawnEffect(1, prop.x + 5, prop.y + 5);
        waitFor("the prop broken", () -> !prop.isEnabled());
        // The break must leave one item at the head of the item pool, carrying the prop's state
        // 50.
        final Item item = (Item)canvas.stage.itemPool.getUsedHead();
        assertEquals(50, item.state);
        // A second effect on the disabled prop, plus half a second of loop time, must add no
        // further item.
        canvas.stage.spawnEffect(1, prop.x + 5, prop.y + 5);
        sleep(500);
        assertNull("one item only", item.getNext());
        // Energy set to 500 makes the pick-up show as a jump to 700, a reward of 200. The player
        // stands 10 pixels above the item so that the loop's own contact check collects it.
        player().energy = 500;
        player().x = item.x;
        player().y = item.y - 10;
        waitFor("the pick-up", () -> player().energy == 700);
        // A collected item leaves the pool, so the head is null again.
        assertNull(canvas.stage.itemPool.getUsedHead());
    }
    
    @Test
    public void d_gunShotCollectsCoins() {
        final Enemy prop = MapScene.actors[3];
        assertEquals(51, prop.state);
        canvas.stage.spawnEffect(1, prop.x + 5, prop.y + 5);
        // A non-null head shows that breaking the state-51 prop spawned its coins.
        waitFor("the coins", () -> canvas.stage.itemPool.getUsedHead() != null);
        // From 60,172, left of the coins, with zero coins and power type 3: RIGHT is pressed until
        // facing is 2, then state 5 is awaited before the gun is fired.
        player().x = 60;
        player().y = 172;
        player().coins = 0;
        player().setPowerType(3);
        pressUntil(RIGHT, "facing the item", () -> player().facing == 2);
        waitFor("idle", () -> player().state == 5);
        pressUntil(FIRE, "the gun", () -> player().state == 8);
        // The shot alone must collect all 110 coins, with no walking over them, and empty the
        // pool.
        waitFor("the coins collected", () -> player().coins == 110);
        assertNull(canvas.stage.itemPool.getUsedHead());
    }
    
    @Test
    public void e_weaponItemsArmTheFire() {
        waitFor("idle", () -> player().state == 1 || player().state == 5);
        // Power type 0 first, so the change to 1 or 2 can only come from the state-52 item dropped
        // 4 pixels inside the player's box.
        player().setPowerType(0);
        canvas.stage.itemPool.add(new Item(52, player().x + 4, player().y + 4));
        waitFor("a hand weapon", () -> player().powerType == 1 || player().powerType == 2);
        // The expected effect follows the type picked up. For example, type 2 means the fire in
        // state 12 must add an overlay whose state is 52.
        final int effect = player().powerType == 1 ? 50 : 52;
        pressUntil(FIRE, "the weapon", () -> player().state == 12);
        waitFor("its effect", () -> overlayOfState(effect) != null);
        waitFor("idle", () -> player().state == 1 || player().state == 5);
        // Item 53 works the same way for guns: type 3 or 4, fire in state 8 or 9, and a shot
        // overlay of state 53.
        canvas.stage.itemPool.add(new Item(53, player().x + 4, player().y + 4));
        waitFor("a gun", () -> player().powerType == 3 || player().powerType == 4);
        pressUntil(FIRE, "the gun", () -> player().state == 8 || player().state == 9);
        waitFor("its shot", () -> overlayOfState(53) != null);
    }
    
    @Test
    public void f_fighterAndPlayerOverlappingWalkApartAndFightAgain() {
        // savedLevel 2 lets selectLevel reach level 2; the left soft key leaves play for the menu
        // first.
        canvas.savedLevel = 2;
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
        selectLevel(2);
        final Enemy fighter = MapScene.actors[0];
        assertEquals(2, fighter.state);
        // Every actor but the first is disabled, so only the state-2 fighter takes part.
        for (int i = 1; i < MapScene.actors.length; ++i) {
            MapScene.actors[i].setEnabled(false);
        }
        waitFor("idle", () -> player().state == 1 || player().state == 5);
        // The fighter at 304,154 and the player at 290,132 overlap with the -2 margins both ways;
        // the fighter's state2 is set through setState2, not the field.
        fighter.x = 304;
        fighter.y = 154;
        fighter.setState2(1);
        player().x = 290;
        player().y = 132;
        assertTrue("overlapping", fighter.overlaps(player(), -2, -2) && player().overlaps(fighter, -2, -2));
        final int energy = player().energy;
        // The player walks left until his right edge clears the fighter. The fighter must then
        // come up flush and land a hit, so the overlap cannot leave them stuck.
        pressUntil(LEFT, "the player out", () -> player().x + player().width < fighter.x);
        waitFor("the fighter against him", () -> fighter.x == player().x + player().width);
        waitFor("his hit", () -> player().energy < energy);
    }
    
    @Test
    public void g_firstFightersOfLevelsFourAndSixLeaveTheirStart() {
        // One savedLevel of 6 unlocks both levels; the helper runs them in order, the second
        // starting from play of the first.
        canvas.savedLevel = 6;
        firstFighterWalksTowardThePlayer(4);
        firstFighterWalksTowardThePlayer(6);
    }
    
    /**
     * Records the fighter's start and puts the player at 240,150. The fighter must set state2 to
     * 1, then decrease x and increase y, which holds only where it starts right of and above that
     * point.
     */
    private static void firstFighterWalksTowardThePlayer(final int level) {
        pressUntil(LEFT_SOFT, "the menu", GameHarness::onMenu);
        selectLevel(level);
        final Enemy fighter = MapScene.actors[0];
        final int x = fighter.x;
        final int y = fighter.y;
        player().x = 240;
        player().y = 150;
        waitFor("level " + level + "'s fighter awake", () -> fighter.state2 == 1);
        waitFor("level " + level + "'s fighter toward the player", () -> fighter.x < x && fighter.y > y);
    }
}
