/**
 * Base of every thing on the play area: position, box, state, facing (1 left, 2 right) and
 * a timer. core and camera are shared by all sprites.
 */
public class Sprite
{
    static GameCanvas core;
    static MapScene camera;
    
    int x;
    int y;
    int width;
    int height;
    int state;
    int facing;
    int timer;
    boolean movingUp;
    boolean movingDown;
    // Character keeps its contact box here: left, top, width, height.
    int contactX;
    int contactY;
    int contactWidth;
    int contactHeight;
    boolean enabled;
    boolean flipped;
    Sprite next;
    
    static void setup(final GameCanvas canvas, final MapScene scene) {
        // Every sprite reads these same two references.
        core = canvas;
        camera = scene;
    }
    
    void resetTimer() {
        this.timer = 0;
    }
    
    /**
     * The timer runs 0..n and wraps to 0, so cycleTimer(2) reads 0, 1, 2.
     */
    void cycleTimer(final int n) {
        ++this.timer;
        if (this.timer > n) {
            this.timer = 0;
        }
    }
    
    void setFacing(final int f) {
        this.facing = f;
    }
    
    void setState(final int s) {
        this.state = s;
    }
    
    void setEnabled(final boolean b) {
        this.enabled = b;
    }
    
    boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Clears the vertical step flags, so the next moveBy steps sideways.
     */
    void reset() {
        this.movingUp = false;
        this.movingDown = false;
    }
    
    void moveX(final int dx) {
        this.x += dx;
    }
    
    void moveY(final int dy) {
        this.y += dy;
    }
    
    void setFlipped() {
        this.flipped = true;
    }
    
    void clearFlipped() {
        this.flipped = false;
    }
    
    Sprite getNext() {
        return this.next;
    }
    
    /**
     * Edges are inclusive: boxes that only touch overlap.
     */
    static boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Touching counts, so x 0 width 10 meets x 10. A box covers x to x + width inclusive.
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }
    
    /**
     * This box, widened by dw and heightened by dh, against the other's box.
     */
    boolean overlaps(final Sprite other, final int dw, final int dh) {
        // dw and dh grow the box right and down only, since x and y stay put.
        return intersects(this.x, this.y, this.width + dw, this.height + dh, other.x, other.y, other.width, other.height);
    }
}
