import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play area of a level: its map, camera, actors, items, effects and closing dialogue. A
 * level is read from the archive /levels.bin (entries l1.map, l1.png ... l6.map, l6.png); a level
 * has a first part and up to two event parts, the boss fights.
 */
public class MapScene
{
    static boolean dialogWaiting = false;
    static boolean dialogReady = false;
    static boolean dialogPaused = false;
    static boolean eventPartPending = false;
    static boolean partCleared = false;
    static boolean inputLocked = false;
    static int shakeTimer = 0;
    /**
     * This is static, so it outlives a scene. buildPart replaces it with each part's actors.
     */
    static Enemy[] actors = new Enemy[0];
    /** The next level's start camera, used once. */
    static int scrollX = 0;
    static int scrollY = 0;
    
    GameCanvas canvas;
    Character player;
    SpritePool enemyPool = new SpritePool();
    SpritePool itemPool = new SpritePool();
    Vector overlays = new Vector();
    int cameraX;
    int cameraY;
    int viewX;
    int viewEndX;
    int viewMinY;
    int viewMaxY;
    boolean stageStarted = false;
    boolean dialogLarge = false;
    
    // the level's map
    int mapWidth;
    int mapHeight;
    private int startX;
    private int startY;
    private int startCameraX;
    private int startCameraY;
    private Rect[] obstacles = new Rect[0];
    /** Per part: kind, variant, x, y of each actor. */
    private int[][] parts = new int[0][];
    private String[] lines = new String[0];
    private int event;
    private int dialogLine;
    private Image background;
    private Image shadowImage;
    
    public MapScene(final GameCanvas canvas) {
        this.canvas = canvas;
        this.player = new Character(this);
    }
    
    /**
     * One step of loading a new game or a level chosen in level select.
     */
    public void loadNewLevel(final int step) {
        // Steps 1 and 5 are handled here, and every step is passed on. loadImagesForStage acts
        // only on 10, 20 and 30. The map (step 10) must load before step 30 reads its parts.
        if (step == 1) {
            this.player.initialize();
        }
        if (step == 5) {
            this.loadImagesForMode(0);
        }
        this.loadImagesForStage(step, 0);
    }
    
    /**
     * Builds the level's first part and puts the player and camera at the map's start.
     */
    public void enterStage() {
        // Needs the map from loadMap, since the part's actors come from it.
        this.buildPart(0);
        this.player.x = this.startX;
        this.player.y = this.startY;
        this.cameraX = this.startCameraX;
        this.cameraY = this.startCameraY;
    }
    
    /**
     * Loads the player's and the shared effect images; mode -1 leaves out the first group.
     */
    public void loadImagesForMode(final int mode) {
        // A null bolt image also marks the player's images as unloaded. Enemy.releaseImages clears
        // it, so both reload together.
        if (Enemy.boltImage == null) {
            Character.loadImages();
            Enemy.boltImage = GfxUtil.loadImage("/bolt.png");
        }
        CharacterSprite.loadSharedImages(mode);
    }
    
    /**
     * Variant 0 loads for the first part, any other for the current event part.
     */
    public void loadImagesForStage(final int step, final int variant) {
        if (step == 10) {
            this.loadMap();
        }
        else if (step == 20) {
            this.background = this.canvas.archive.loadImage("l" + this.canvas.currentLevel, "/levels");
            this.shadowImage = GfxUtil.loadImage("/shadow.png");
            Item.image = GfxUtil.loadImage("/item.png");
        }
        else if (step == 30) {
            // Each actor takes four ints with the kind first, so the loop steps by 4.
            final int[] part = this.parts[variant == 0 ? 0 : this.event];
            for (int i = 0; i < part.length; i += 4) {
                Enemy.loadImages(part[i]);
                CharacterSprite.loadTypeImages(part[i], variant);
            }
        }
    }
    
    public void startStage(final int step, final int event) {
        if (step == 1) {
            this.buildPart(event);
        }
        CharacterSprite.loadTypeImages(6, event);
    }
    
    public void enterSubStage(final int step, final int event) {
        this.startStage(step, event);
    }
    
    /**
     * Resuming an event part from the menu: its boss images only.
     */
    public void reloadEventImages(final int step, final int event) {
        CharacterSprite.loadTypeImages(6, event);
    }
    
    /**
     * Drops every image of the stage; the map and the actors stay.
     */
    public void releaseImages() {
        Character.releaseImages();
        CharacterSprite.clearImages();
        Enemy.releaseImages();
        Item.image = null;
        this.background = null;
        this.shadowImage = null;
    }
    
    public int toScreenX(final int x) {
        return x - this.cameraX;
    }
    
    public int toScreenY(final int y) {
        return y - this.cameraY;
    }
    
    /**
     * One frame of play, drawn inside the play area.
     */
    public void updateAndDrawScene(final Graphics g) {
        this.followPlayer();
        // The background cell at the camera fills the screen from its top-left.
        GfxUtil.drawClipped(g, this.background, 0, 0, this.cameraX, this.cameraY, this.canvas.screenWidth, this.canvas.screenHeight);
        g.setColor(0x5a3c1e);
        for (int i = 0; i < this.obstacles.length; ++i) {
            final Rect r = this.obstacles[i];
            g.fillRect(this.toScreenX(r.x), this.toScreenY(r.y), r.width, r.height);
        }
        for (Item item = (Item)this.itemPool.getUsedHead(); item != null; item = (Item)item.getNext()) {
            item.draw(g);
        }
        // Later actors draw over earlier ones.
        for (int i = 0; i < MapScene.actors.length; ++i) {
            if (MapScene.actors[i].isEnabled()) {
                MapScene.actors[i].draw(g);
            }
        }
        this.player.paint(g);
        // Combo hits are spawned before the effects run, so they strike this frame. The clear
        // check comes last, so this frame's kills count.
        this.player.spawnComboHits();
        this.drawOverlays(g);
        this.pickUpItems();
        if (MapScene.dialogWaiting) {
            this.drawDialogue(g);
        }
        this.checkPartCleared();
    }
    
    /**
     * The frame around the play area: energy, lives left, coins and the level.
     */
    public void drawBackground(final Graphics g) {
        final int width = this.canvas.screenWidth;
        // The bars fill 0 to 56 and 264 to 320 of a 320-high screen, and the play area lies
        // between them.
        g.setClip(0, 0, width, 320);
        g.setColor(0x2b2b40);
        g.fillRect(0, 0, width, 56);
        g.fillRect(0, 264, width, 56);
        g.setColor(0xffffff);
        g.drawRect(8, 20, 161, 9);
        g.setColor(0xd02020);
        // The bar is 160 pixels at 800 energy, so 400 gives 80. Below 0 it draws nothing.
        g.fillRect(9, 21, Math.max(0, this.player.energy) * 160 / 800, 8);
        g.setColor(0xffffff);
        g.drawString("第" + this.canvas.currentLevel + "关", 180, 18, Graphics.TOP | Graphics.LEFT);
        g.drawString("命 " + Math.max(0, this.canvas.livesLeft), 8, 284, Graphics.TOP | Graphics.LEFT);
        g.drawString("金 " + this.player.coins, 120, 284, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * The shadow under the feet: kind 1 standing, 2 moving.
     */
    public void drawSideIcon(final Graphics g, final int kind, final int sx, final int sy) {
        // Kind 1 reads from x 0 and kind 2 from x 24. The shadow is drawn 4 pixels above sy.
        GfxUtil.drawClipped(g, this.shadowImage, sx, sy - 4, (kind - 1) * 24, 0, 24, 6);
    }
    
    /**
     * Kind 1 is the player's hit spark, kind 3 the dust puff.
     */
    public void spawnEffect(final int kind, final int x, final int y) {
        // Any kind other than 1 gives state 2, the dust puff.
        this.addOverlay(new CharacterSprite(this.player, kind == 1 ? 3 : 2, this.player.facing, 0, x, y));
    }
    
    public void addOverlay(final CharacterSprite effect) {
        this.overlays.addElement(effect);
    }
    
    /**
     * Turns the closing dialogue's page; after its last line the level is done.
     */
    public void advanceDialogue() {
        if (!MapScene.dialogWaiting) {
            return;
        }
        // Each call shows the next line, and the level ends only after the last one.
        ++this.dialogLine;
        if (this.dialogLine < this.lines.length) {
            return;
        }
        MapScene.dialogWaiting = false;
        // Levels 1 to 5 set dialogReady. The sixth sets savedSpecialMode and levelCleared instead.
        if (this.canvas.currentLevel < 6) {
            MapScene.dialogReady = true;
        }
        else {
            GameCanvas.savedSpecialMode = true;
            GameCanvas.savedHiddenMenuRows = 0;
            this.canvas.levelCleared = true;
        }
    }
    
    /**
     * The box moved by dx, dy against the map's obstacles.
     */
    public boolean collidesWithObstacle(final Sprite sprite, final int x, final int y, final int w, final int h, final int dx, final int dy) {
        for (int i = 0; i < this.obstacles.length; ++i) {
            final Rect r = this.obstacles[i];
            // The box is tested at its moved position, and touching an obstacle's edge counts as a
            // hit.
            if (Sprite.intersects(x + dx, y + dy, w, h, r.x, r.y, r.width, r.height)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The box moved by dx, dy against every enabled actor but the sprite itself. An actor that the
     * box already overlaps does not block, so the two can step apart.
     */
    public boolean collidesWithActor(final Sprite sprite, final int x, final int y, final int w, final int h, final int dx, final int dy) {
        for (int i = 0; i < MapScene.actors.length; ++i) {
            final Enemy a = MapScene.actors[i];
            if (a != sprite && a.isEnabled() && Sprite.intersects(x + dx, y + dy, w, h, a.x, a.y, a.width, a.height)
                    && !Sprite.intersects(x + 1, y + 1, w - 2, h - 2, a.x, a.y, a.width, a.height)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Map record: mapWidth, mapHeight, floor top, floor bottom, startX, startY (shorts); obstacle
     * count (byte) and x, y, w, h (shorts) each; part count (byte), then per part its actor count
     * (byte) and kind, variant (bytes), x, y (shorts) each; line count (byte) and the lines (UTF).
     */
    private void loadMap() {
        try {
            final DataInputStream in = this.canvas.archive.loadMapStream("l" + this.canvas.currentLevel, "/levels");
            // DataInputStream reads big-endian, signed shorts and bytes. A count byte above 127
            // reads negative, so its array cannot be made and loading stops there.
            this.mapWidth = in.readShort();
            this.mapHeight = in.readShort();
            this.viewMinY = in.readShort();
            this.viewMaxY = in.readShort();
            this.startX = in.readShort();
            this.startY = in.readShort();
            this.obstacles = new Rect[in.readByte()];
            for (int i = 0; i < this.obstacles.length; ++i) {
                this.obstacles[i] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            }
            this.parts = new int[in.readByte()][];
            for (int p = 0; p < this.parts.length; ++p) {
                this.parts[p] = new int[in.readByte() * 4];
                for (int i = 0; i < this.parts[p].length; i += 4) {
                    this.parts[p][i] = in.readByte();
                    this.parts[p][i + 1] = in.readByte();
                    this.parts[p][i + 2] = in.readShort();
                    this.parts[p][i + 3] = in.readShort();
                }
            }
            this.lines = new String[in.readByte()];
            for (int i = 0; i < this.lines.length; ++i) {
                this.lines[i] = in.readUTF();
            }
        }
        catch (Exception ex) {
            // After a read error, fields read so far keep their new values and the rest keep the
            // previous level's.
            ex.printStackTrace();
            System.out.println("error in loadMap--" + ex.toString());
        }
        // The preset start camera is used once and then reset, so later loads start at 0, 0 unless
        // it is set again.
        this.startCameraX = MapScene.scrollX;
        this.startCameraY = MapScene.scrollY;
        MapScene.scrollX = 0;
        MapScene.scrollY = 0;
    }
    
    /**
     * Part 0 is the level's first part, 1 and 2 its event parts.
     */
    private void buildPart(final int part) {
        this.event = part;
        // Event parts count as a started stage, and only part 2 gets the tall dialogue box.
        this.stageStarted = part > 0;
        this.dialogLarge = part == 2;
        // Every part flag starts clear, so a cleared part's state cannot carry into the next.
        MapScene.partCleared = false;
        MapScene.eventPartPending = false;
        MapScene.dialogWaiting = false;
        MapScene.dialogReady = false;
        this.dialogLine = 0;
        this.overlays.removeAllElements();
        this.enemyPool.clear();
        this.itemPool.clear();
        final int[] data = this.parts[part];
        // The old actors go with the cleared pools, and only this part's actors remain.
        MapScene.actors = new Enemy[data.length / 4];
        for (int i = 0; i < MapScene.actors.length; ++i) {
            MapScene.actors[i] = new Enemy(data[i * 4], data[i * 4 + 1], data[i * 4 + 2], data[i * 4 + 3]);
            this.enemyPool.add(MapScene.actors[i]);
        }
    }
    
    /**
     * Scrolls when the player leaves the middle of the view, within the map.
     */
    private void followPlayer() {
        final int width = this.canvas.screenWidth;
        final int height = this.canvas.screenHeight;
        // The player may move 60 to 150 across and 40 to 120 down the view before it scrolls. At x
        // 400 with camera 200, the camera moves to 250.
        if (this.player.x - this.cameraX > 150) {
            this.cameraX = this.player.x - 150;
        }
        else if (this.player.x - this.cameraX < 60) {
            this.cameraX = this.player.x - 60;
        }
        if (this.player.y - this.cameraY > 120) {
            this.cameraY = this.player.y - 120;
        }
        else if (this.player.y - this.cameraY < 40) {
            this.cameraY = this.player.y - 40;
        }
        // The clamp comes after following, so at the map's edges the player leaves that zone. A
        // map narrower than the screen pins the camera at 0.
        this.cameraX = Math.max(0, Math.min(this.cameraX, this.mapWidth - width));
        this.cameraY = Math.max(0, Math.min(this.cameraY, this.mapHeight - height));
        // Enemy.updateAi wakes idle enemies inside viewX to viewEndX.
        this.viewX = this.cameraX;
        this.viewEndX = this.cameraX + width;
    }
    
    /**
     * Draws and runs every effect: the player's hit enemies and collect items, the enemies' hit
     * the player. An effect whose live marker is cleared is dropped.
     */
    private void drawOverlays(final Graphics g) {
        int i = 0;
        // size() is read on each pass because removal shortens the vector. The index only moves
        // past an effect that stays.
        while (i < this.overlays.size()) {
            final CharacterSprite effect = (CharacterSprite)this.overlays.elementAt(i);
            effect.draw(g);
            // The player's effects hit every enemy and item, while the others only hit the player.
            if (effect.owner == this.player) {
                effect.interactAll(this.enemyPool);
                effect.pickUpAll(this.itemPool);
            }
            else {
                effect.interact(this.player);
            }
            if (effect.flipped) {
                ++i;
            }
            else {
                this.overlays.removeElementAt(i);
            }
        }
    }
    
    private void pickUpItems() {
        for (Item item = (Item)this.itemPool.getUsedHead(); item != null; item = (Item)item.getNext()) {
            if (this.player.isEnabled() && this.player.overlaps(item, 0, 0)) {
                item.onHit();
                // At most one item is picked up per frame. onHit takes it out of the pool being
                // walked, so the loop stops there.
                break;
            }
        }
    }
    
    private void drawDialogue(final Graphics g) {
        final int top = this.canvas.screenHeight - 64;
        final int height = this.dialogLarge ? 100 : 60;
        g.setColor(0x000000);
        g.fillRect(8, top, this.canvas.screenWidth - 16, height);
        g.setColor(0xffd37e);
        // drawRect covers width + 1 by height + 1 pixels, so one less lines the outline up with
        // the fill.
        g.drawRect(8, top, this.canvas.screenWidth - 17, height - 1);
        this.canvas.drawText(g, this.lines[this.dialogLine], 16, top + 10);
    }
    
    /**
     * When the last fighter of the part is down: on to the next event part, or the closing
     * dialogue.
     */
    private void checkPartCleared() {
        if (MapScene.partCleared) {
            return;
        }
        for (int i = 0; i < MapScene.actors.length; ++i) {
            // Only fighters (state 14 or below) hold a part open, so props left standing do not.
            if (MapScene.actors[i].isEnabled() && MapScene.actors[i].state <= 14) {
                return;
            }
        }
        MapScene.partCleared = true;
        // The last part opens the closing dialogue. The first part waits for its event part, and
        // event part 1 loads the next one through the loading state.
        if (this.event + 1 >= this.parts.length) {
            MapScene.dialogWaiting = true;
        }
        else if (this.event == 0) {
            MapScene.eventPartPending = true;
        }
        else {
            this.canvas.nextState = GameCanvas.STATE_LOADING;
            this.canvas.overlayMode = 3;
            this.canvas.animStep = 0;
            this.canvas.loadMode = 5;
        }
    }
}
