import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pick-up dropped by a prop; its state 50..53 is its reward: energy, coins, a hand weapon or a
 * gun.
 */
public class Item extends Sprite
{
    static Image image;
    
    Item(final int state, final int x, final int y) {
        this.state = state;
        this.x = x;
        this.y = y;
        this.width = 16;
        this.height = 16;
        this.setEnabled(true);
    }
    
    /**
     * Gives the reward to the player and leaves the pool.
     */
    void onHit() {
        final Character player = camera.player;
        if (this.state == 50) {
            player.addEnergy(200);
        }
        else if (this.state == 51) {
            player.addCoins(110);
        }
        else if (this.state == 52) {
            // A hand weapon is power type 1 or 2 at random, and a gun is 3 or 4.
            player.setPowerType(GfxUtil.randomInt(1, 2));
        }
        else if (this.state == 53) {
            player.setPowerType(GfxUtil.randomInt(3, 4));
        }
        // An item is removed after one pick-up, even with a state outside 50 to 53.
        this.setEnabled(false);
        camera.itemPool.remove(this);
    }
    
    void draw(final Graphics g) {
        // The cell column is the state, so state 51 reads from x 16.
        GfxUtil.drawClipped(g, Item.image, camera.toScreenX(this.x), camera.toScreenY(this.y), (this.state - 50) * this.width, 0, this.width, this.height);
    }
}
