/**
 * The sprites in use, linked through Sprite.next; getUsedHead and getNext walk them.
 */
public class SpritePool
{
    private Sprite usedHead;
    
    Sprite getUsedHead() {
        return this.usedHead;
    }
    
    /**
     * New sprites go in front, so a walk from the head meets the newest one first.
     */
    void add(final Sprite s) {
        s.next = this.usedHead;
        this.usedHead = s;
    }
    
    /**
     * The removed sprite keeps its link, so a walk standing on it goes on to the rest.
     */
    void remove(final Sprite s) {
        if (this.usedHead == s) {
            this.usedHead = s.next;
            return;
        }
        // Walks from the head. A sprite that is not in the pool leaves every link unchanged.
        for (Sprite p = this.usedHead; p != null; p = p.next) {
            if (p.next == s) {
                p.next = s.next;
                return;
            }
        }
    }
    
    void clear() {
        this.usedHead = null;
    }
}
