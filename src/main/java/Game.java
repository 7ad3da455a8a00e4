import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas on the first start and shows it.
 */
public class Game extends MIDlet
{
    GameCanvas canvas;
    
    protected void startApp() {
        // startApp runs again after every pause. The canvas is made only once, so a resume keeps
        // the running game.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this, Display.getDisplay(this));
            this.canvas.show();
        }
    }
    
    protected void pauseApp() {
    }
    
    protected void destroyApp(final boolean unconditional) {
    }
    
    public void quit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
