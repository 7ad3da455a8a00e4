import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game music: one looping player on the music resource, started only while soundOn is set.
 * state holds the players' states, 1 while that player is started.
 */
public class MusicPlayer
{
    static boolean soundOn = false;
    int[] state = new int[4];
    boolean paused = false;
    private Player player;
    
    public void play() {
        // Nothing starts while sound is off.
        if (!MusicPlayer.soundOn) {
            return;
        }
        try {
            if (this.player == null) {
                // Created once and looped forever (-1). Later calls only start it again.
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
                this.player.setLoopCount(-1);
            }
            this.player.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("error in playMusic--" + ex.toString());
        }
    }
    
    public void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void onPause() {
        this.stop();
    }
    
    public void updateState() {
        // Only slot 0 is set, for this one player.
        this.state[0] = (this.player != null && this.player.getState() == Player.STARTED) ? 1 : 0;
    }
}
