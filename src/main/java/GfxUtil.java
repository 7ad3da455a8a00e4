import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading, drawing of sheet cells and random numbers. Every draw leaves the clip as it
 * found it.
 */
public class GfxUtil
{
    private static final Random random = new Random();
    
    public static Image loadImage(final String path) {
        try {
            // On failure the slot gets null, which drawCell skips, so that image draws nothing.
            return Image.createImage(path);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("error in loadImage--" + path);
            return null;
        }
    }
    
    /**
     * Draws the w x h cell at srcX, srcY of img at x, y.
     */
    public static void drawClipped(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
        drawCell(g, img, x, y, srcX, srcY, w, h, false);
    }
    
    public static void drawRegion(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
        drawCell(g, img, x, y, srcX, srcY, w, h, false);
    }
    
    /**
     * Draws the same cell as drawRegion, mirrored.
     */
    public static void drawRegionFlipped(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
        if (img != null) {
            // The cell's x is given in the unmirrored sheet and turned into the mirrored one. In a
            // 120-wide sheet, a 30-wide cell at 30 becomes 60.
            drawCell(g, img, x, y, img.getWidth() - srcX - w, srcY, w, h, true);
        }
    }
    
    /**
     * Draws the cell at srcX, srcY of the whole sheet mirrored, so cells count from the right.
     */
    public static void drawRegionReversed(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
        drawCell(g, img, x, y, srcX, srcY, w, h, true);
    }
    
    /**
     * Draws one cell picked by the timer's band: the first end that the timer does not pass. Facing
     * 2 counts cells up from rightColumn, facing 1 counts the mirrored sheet's cells down from
     * leftColumn (columns are 1-based).
     */
    public static void drawAnimated(final Graphics g, final Image img, final int facing, final int x, final int y, final int rightColumn, final int leftColumn, final int srcY, final int w, final int h, final int timer, final int end0, final int end1, final int end2, final int end3, final int end4) {
        final int[] ends = { end0, end1, end2, end3, end4 };
        int band;
        // band is the first end at or above the timer. With ends 0, 1, 1, 1, 1, timer 1 gives band
        // 1. A timer past every end draws nothing.
        for (band = 0; band < ends.length && timer > ends[band]; ++band) {}
        if (band >= ends.length) {
            return;
        }
        // Facings other than 1 and 2 draw nothing.
        if (facing == 2) {
            drawRegion(g, img, x, y, w * (rightColumn - 1 + band), srcY, w, h);
        }
        else if (facing == 1) {
            drawRegionReversed(g, img, x, y, w * (leftColumn - 1 - band), srcY, w, h);
        }
    }
    
    public static int randomInt(final int min, final int max) {
        // Both bounds are inclusive. max must be at least min, or nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
    
    /**
     * A slot that failed to load, or was released, draws nothing.
     */
    private static void drawCell(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h, final boolean mirrored) {
        if (img == null) {
            return;
        }
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        // setClip replaces the clip rather than narrowing it. The whole sheet is drawn shifted,
        // and only the cell shows.
        g.setClip(x, y, w, h);
        if (mirrored) {
            // 2 is javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
        // Restoring the caller's clip leaves later drawing unaffected.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
