/*
 * Full-screen MIDP canvas that runs a menu-driven game. `paint` picks one drawing routine from the
 * `state` field, then draws the transition wipe and the pause overlay on top. Key events set
 * one-shot trigger flags, which stay set until `clearKeyStates`, and held flags, which release
 * clears. In the game state each key event also goes to the stage's player. The constructor reads
 * the persisted level and menu settings, builds a sine table and an offscreen buffer for the
 * waving intro, loads the intro images and only then starts the `GameLoop` thread. Per-screen
 * image sets are loaded on demand and released to null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas  {
	
	//屏幕尺寸
	int screenWidth=240;
	int screenHeight=320;
	
	//游戏状态常量定义
	public static final int STATE_LOGO=-4;
	public static final int STATE_SPLASH=-3;
	public static final int STATE_MBOX=-2;
	public static final int STATE_INTRO=-1;
	public static final int STATE_LOADING=0;
	public static final int STATE_GAME=1;
	public static final int STATE_MENU=3;
	public static final int STATE_WIPE_SELECT=6;
	public static final int STATE_LEVEL_SELECT=7;//游戏关卡选择
	public static final int STATE_HELP=8;
	public static final int STATE_HELP_ALT=9;
	public static final int STATE_SOUND_SETTINGS=10;
	public static final int STATE_SELECT_EXTRA=11;
	public static final int STATE_SPECIAL_MODE=12;
	
	public static final int STATE_END=99;
	public static final int STATE_NONE=-99;//未定义状态
	
	/**
	 * Selects which routine `paint` draws; states with no branch in `paint` get only the white
	 * clear and the overlays.
	 */
	protected int state=STATE_SPLASH;	 //当前状态	 
	protected int nextState=STATE_NONE;  //下一个状态
	/**
	 * 0 means no transition. 1 draws the shrinking wipe; 2 and 3 draw the growing wipe, and 3 also
	 * skips the white clear in `paint`.
	 */
	protected int overlayMode=0;   		 //界面切换动画过渡
	/**
	 * Bar width, in pixels, used by `drawWipe` inside each 8-pixel column.
	 */
	protected int wipeOffset=0;			 //界面切换动画偏移量
	protected int wipeStyle=0;   //界面切换动画样式
	
	Game game;
	GameLoop gameThread;
	Display  display;
	public static boolean newGame=false;
	String[] storyLines;
	
	//菜单项
	int selectedIndex = 0;
	/**
	 * Six entries; `drawMenu` shows the first 6 minus `hiddenMenuRows`, so the last entry appears
	 * only when no rows are hidden.
	 */
	String[] menuItems = {
		"开始游戏",
		"关卡选择",
		"游戏帮助",
		"声音设置",
		"退出游戏",
		"特殊模式"
	};
	
	/**
	 * Indexed by `currentLevel - 1` in `drawLoading`, so `currentLevel` must stay in 1..6 when
	 * `loadMode` is 1 or 3.
	 */
	String[] levelNames = {
			"第一关：误入陷阱",
			"第二关：独闯龙穴",
			"第三关：步步危机",
			"第四关：城外遇袭",
			"第五关：血战金殿",
			"第六关：反贼吴三桂"
	};
	/**
	 * -1 makes the loading screen show the sound prompt; 1 or 3 show the level title instead of
	 * the generic loading text.
	 */
	public int loadMode = -1;
	int menuChoice = 0;
	int scrollDirection = 0;
	/**
	 * On the level-select screen this holds the shown level number; the settings screens reuse it
	 * as the cursor index and wrap it to 0 or 1.
	 */
	int levelNumber = 0;
	boolean soundPrompted = false;
	
	/**
	 * Wrapped text buffer filled by `wrapText`; only the first `lineCount` entries are meaningful
	 * and `scrollLine` is the first one shown.
	 */
	String[] textLines = new String[100];
	String currentLine = null;
	int lineCount = 0;
	int scrollLine = 0;
	/**
	 * Lines per page; scrolling moves by this many lines at a time.
	 */
	int visibleLines = 8;
	Image monterImage, mboxImage, flashImage, xinreliImage, simlifeImage, logoBackImage, mainImage, flagImage,
			backTileImage, buttonBackImage, font1Image, font2Image, soundButtonImage, back3Image, spareImage,
			logoImage, frameImage, arrowImage, updownImage, unusedImageM, unusedImageK, numberImage, extraImage, pauseImage, pauseOverlayImage;
	DataInputStream dataInput;
	byte[][] dataBlocks;
	byte unusedByteA, unusedByteB;
	
	String helpText = "      话说韦小宝帮助康熙于御书房内设计擒住逆臣鳌败，成了康熙身边第一红人。紧接着宫里居然闹出了假皇后事件，整个京城传得沸沸扬扬，都说神龙教厉害，今天可以假扮太后，明天就可以假扮皇帝了。话传到康熙耳朵里自然引得龙颜大怒，立马要韦小宝到云南去调查这个神龙教。韦小宝哪敢怠慢，立即上路，几经打探后发现神龙教有心造反，于是向平西王吴三桂借了一队人马去铲除神龙教。可是行至半路……\n游戏按键：\n数字键2、4、6、8或方向键控制主角四向移动\n数字键5 攻击\n快速双击数字键4或左键为左冲攻击\n快速双击数字键6或右键为右冲攻击\n捡取的道具按数字键5进行攻击\n左功能键：返回系统菜单\n右功能键：游戏暂停。\n\n服务电话：\n0000-0000000\n00000000000\n服务邮箱：\nservice@games.example";
	/**
	 * Set by any key press and cleared by `clearKeyStates`.
	 */
	int anyKeyPressed=0;	//键盘键唯一键是否被按下过
	int leftHeld=0,
	rightHeld=0,
	upHeld=0,
	downHeld=0,
	fireHeld=0, unusedIntL=0,unusedFlag=0,key0Held=0,key7Held=0,key9Held=0,key1Held=0,key3Held=0;//按键按住状态
	
	/**
	 * One-shot flags set on press and cleared only by `clearKeyStates`, never on release, so a
	 * press is seen once even if the key is already up.
	 */
	int upTrigger=0,		//	上方向键
	downTrigger=0,		//	下方向键
	leftTrigger=0,		//	左方向键
	rightTrigger=0,		//	右方向键
	leftSoftTrigger=0,	//	左功能键
	fireTrigger=0,		//	射击
	rightSoftTrigger=0,	//	右功能键
	starTrigger=0,		//	*
	hashTrigger=0,		//	#
	key0Trigger=0,		//	0
	key7Trigger=0,		//	7
	key9Trigger=0,		//	9
	key1Trigger=0,		//	1
	key3Trigger=0;		//	3
	/**
	 * `loadRecords` resets all seven slots to a zero value and a placeholder label.
	 */
	String[] slotLabels=new String[7];
	int[]  slotValues=new int[7];
	/**
	 * Nonzero makes `drawMenu` draw the first item from the alternate source row; each
	 * level-loading method sets it back to 0.
	 */
	int highlightFlag=0;
	int unusedCountB=0;
	
	//游戏关卡数
	int currentLevel=1,//默认和新游戏第一次打开，第一关开始
	 savedLevel=1;
		int unusedCounter=0;
		int frameCounter=0;
		int animStep=0;
		int unusedIndex=0;
	protected boolean levelCleared=false;//通过游戏
	protected boolean askContinue=false;//是否继续
	protected boolean levelPassed=false;//过关，进入下一关
	protected boolean unusedBoolA=false;
	protected boolean unusedBoolB=false;
	protected boolean running=true;	// 游戏线程运行中
	protected boolean paused=false;		// 游戏暂停
	protected boolean gameInProgress=false;
		/* 字体定义 */
		Font font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
		int fontHeight=font.getHeight();
	ResourceLoader archive;
	public int promptStateUnused;
	public MapScene stage;
	public int livesLeft;
	/**
	 * Counts down once per game-screen paint; while positive, even counts flash the play area red.
	 */
	public   int flashFrames;
	/**
	 * Static and copied from `savedHiddenMenuRows` at construction, so the value survives new
	 * canvas instances within the same run.
	 */
	public static int hiddenMenuRows=1;
	public static boolean specialMode=false, savedSpecialMode;
	public static int savedHiddenMenuRows=1;
	public static boolean unusedStatic=false;
        /**
         * 360 entries of sine scaled by 1024, built by `initSineTable` and read through `sin`.
         */
        short[] sineTable;
        int angleMask = 0;
        int fullCircle = 360;
        int halfCircle = 0;
        int quarterCircle = 0;
        int eighthCircle = 0;
		//离屏缓存
		Image offscreenImage = null; // 缓存图像
		Graphics offscreenGraphics = null; //虚拟画笔
		
		
		/**
		 * Order matters: records load before the saved static settings are copied, and images and
		 * `archive` exist before the thread starts, because the thread can call back into this
		 * canvas at once.
		 */
		public GameCanvas(Game g,Display d){
			
			/* 将Canvas对象设置为全屏模式 */
			setFullScreenMode(true);
			
			game=g;
			display=d;
			Sprite.setup(this, stage);    //当前画笔的引用

			//新增游戏主场景对象
			stage=new MapScene(this);
			// Records are read before the static specialMode and hiddenMenuRows are copied from the
			// saved values below; reversing these steps would copy defaults.
			loadRecords(); //游戏数据的读取
			initSineTable();//初始化正弦算法表
			specialMode=savedSpecialMode; //特殊模式
			hiddenMenuRows=savedHiddenMenuRows; //隐藏的菜单项数
			archive=new ResourceLoader();
			loadImages(); //初始化图片加载
			gameThread=new GameLoop(this, g); //初始化游戏处理线程
			gameThread.start(); //开始运行线程
		}
	    /**
	     * 重置生命数
	     */
		public final void resetLives(){
			// Two lives are left besides the one in play.
			livesLeft=2;
		}
		
		public void show(){
			display.setCurrent(this);
		}
		
		/**
		 * Loads the start-up images plus the pause pair, so a pause that happens during the intro
		 * can draw.
		 */
		public void loadImages (){
			pauseImage=GfxUtil.loadImage("/pause.png");
			pauseOverlayImage=GfxUtil.loadImage("/pause2.png");
			monterImage=GfxUtil.loadImage("/monternet.png");
			
			mboxImage=GfxUtil.loadImage("/mbox.png");
			flashImage=GfxUtil.loadImage("/flash.png");
			xinreliImage=GfxUtil.loadImage("/xinreli.png");
			simlifeImage=GfxUtil.loadImage("/simlife.png");
			logoBackImage=GfxUtil.loadImage("/logoBack.png");
			logoImage=GfxUtil.loadImage("/logo.png");
		}
		/**
		 * Drops the start-up images once the intro is over; `loadStateImages(22)` reloads the logo
		 * pair if a later screen needs them.
		 */
		public void releaseCoreImages(){
			logoBackImage = logoImage =  monterImage = mboxImage= flashImage= xinreliImage= simlifeImage= null;
			
		}
		

		/**
		 * Loads one named group of images: 8 is the menu set, 16 the frame and arrows, 22 the
		 * buttons and backgrounds, 29 the digits, tiles and sound button. Each field loads only
		 * while null, so repeat calls cost nothing, and any other value loads nothing.
		 */
		public void loadStateImages (int imageSet){
			if(imageSet==8){
				if(pauseImage==null)
					pauseImage=GfxUtil.loadImage("/pause.png");
				if(pauseOverlayImage==null)
					pauseOverlayImage=GfxUtil.loadImage("/pause2.png");
				if(mainImage==null)
					mainImage=GfxUtil.loadImage("/main.png");
				if(flagImage==null)
					flagImage=GfxUtil.loadImage("/flag.png");
				if(font2Image==null)
					font2Image=GfxUtil.loadImage("/font2.png");
				
			}else if(imageSet==16){
				if(frameImage==null)
					frameImage=GfxUtil.loadImage("/kuang.png");
				
				if(arrowImage==null)
					arrowImage=GfxUtil.loadImage("/arrow.png");
				
				if(updownImage==null)
					updownImage=GfxUtil.loadImage("/updown.png");
			} else if(imageSet==22){
				if(buttonBackImage==null)
					buttonBackImage=GfxUtil.loadImage("/buttonBack.png");
				if(back3Image==null)
					back3Image=GfxUtil.loadImage("/back3.png");
				if(logoBackImage==null)
					logoBackImage=GfxUtil.loadImage("/logoBack.png");
				if(logoImage==null)
					logoImage=GfxUtil.loadImage("/logo.png");
			}else if(imageSet==29){
				if(numberImage==null)
					numberImage=GfxUtil.loadImage("/number.png");
				
				if(backTileImage==null){
					backTileImage=GfxUtil.loadImage("/back2.png");
				}
				if(font1Image==null){
					font1Image=GfxUtil.loadImage("/font1.png");
				}
				if(soundButtonImage==null){
					soundButtonImage=GfxUtil.loadImage("/soundButton.png");
				}
			}
		}
		

		/**
		 * Nulls every image `loadStateImages` can load; the pause pair is kept.
		 */
		public void releaseStateImages (){
			mainImage = flagImage=font2Image=frameImage= arrowImage= updownImage= 
			buttonBackImage= back3Image= logoBackImage= logoImage= numberImage= 
			backTileImage= font1Image= soundButtonImage=null;
		}
		
		/**
		 * Passes the step to the stage; steps above 45 also enter the stage, and the menu
		 * highlight is cleared.
		 */
		public void loadLevel(int step){
			stage.loadNewLevel(step);
			
			// Steps above 45 also enter the stage after the step is passed to it.
			if (step > 45){
				stage.enterStage();
			}
			highlightFlag = 0;
			
		}
		
		public void resetStage(){
			stage.releaseImages();
		}
		
		/**
		 * Step 5 also loads mode-0 images and steps above 45 enter the stage before the stage
		 * images for the step load with argument 0.
		 */
		public void loadNextLevel(int step ){
			if (step == 5){
				stage.loadImagesForMode(0);
			}
			if (step > 45){
				stage.enterStage();
			}
			stage.loadImagesForStage(step, 0);
			highlightFlag = 0;
			
		}
		
		/**
		 * Step 4 also loads mode -1 images, steps below 20 start the stage with the event, then
		 * the stage images load with argument -1.
		 */
		public void loadEventPart(int step, int event){
			if (step == 4){
				stage.loadImagesForMode(-1);
			}
			if (step < 20){
				stage.startStage(step, event);
			}
			stage.loadImagesForStage(step, -1);
			highlightFlag = 0;
			
		}
		/**
		 * Same as `loadEventPart`, except it always enters a sub-stage rather than starting the
		 * stage.
		 */
		public void loadSecondEventPart(int step, int event){
			if (step == 4){
				stage.loadImagesForMode(-1);
			}
			stage.enterSubStage(step, event);
			stage.loadImagesForStage(step, -1);
			highlightFlag = 0;
			
		}
		

		/**
		 * Pages back by one screen only when a full page exists above; with `scrollLine` at 0 it
		 * returns false and leaves the position alone.
		 */
		public boolean scrollUp(){
			if (canScrollUp()){			
				scrollLine -= visibleLines;
				return true;	
			} else {
				return false;
			}
			
		}
		
		/**
		 * Pages forward while lines remain past the current page. For example, with 20 lines the
		 * pages start at 0, 8 and 16, and from 16 it returns false.
		 */
		public boolean scrollDown(){
			if (canScrollDown()){
				scrollLine += visibleLines;
				return true;
			} else {
				return false;
			}
			
		}
		
		public boolean canScrollUp(){
			if (scrollLine - visibleLines >= 0){
				return true;	
			} else {
				return false;
			}
		}
		
		public boolean canScrollDown(){
			if (scrollLine + visibleLines < lineCount){
				return true;	
			} else {
				return false;
			}
		}
		
		/**
		 * Draws lines `scrollLine` up to `scrollLine + visibleLines`, capped at `lineCount`, each
		 * `fontHeight + 2` below the last, starting at (x, y).
		 */
		public void drawTextLines(Graphics g, int x, int y){
			
			int first = scrollLine;
			int last = (scrollLine + visibleLines >= lineCount) ? lineCount : (scrollLine + visibleLines)	;
			g.setClip(0, 0, screenWidth, screenHeight);
			for (int i = first; i < last; i++){				
				currentLine = textLines[i];
				g.drawString(currentLine, x, y + (i - first) * (fontHeight + 2), (Graphics.TOP | Graphics.LEFT));				
			}
		}
		
		/**
		 * Splits `str` into `textLines` by character. A newline starts a new line, and so does a
		 * line already wider than `width - 10` before the next character is appended. The lines
		 * must be reset to empty strings first, because concatenating onto null would add the text
		 * "null".
		 */
		public void wrapText(String str, int width){
			clearTextLines();
			int j = 0;
			for (int i = 0; i < str.length(); i++){
				if (str.charAt(i) == '\n'){
					j++;
				} else {
					if (font.stringWidth(textLines[j]) > width - 10){
						j++;
					}
					textLines[j] = textLines[j] + str.charAt(i);
				}				
			}
			// The page goes back to the top; `lineCount` counts the last line even when it is
			// empty.
			scrollLine = 0;
			lineCount = j + 1;
		}
		
		/**
		 * Sets every entry to an empty string so that `wrapText` can append to any of them.
		 */
		public void clearTextLines(){			
			int length = textLines.length;
			currentLine = "";
			for (int i = 0; i < length; i++){
				textLines[i] = currentLine;
			}		
			
		}
		
		/**
		 * Fills a square centred on (x, y) whose half-side grows with the level. Level 0 gives an
		 * 8x8 square, and any level of 3 or more gives 32x32. Negative levels draw nothing.
		 */
		public void drawPulse(Graphics graphics,int x,int y,int level){
			if (level>=0){
				if (level>3){
					level=3;
				}
				level=(level+1)*4;
				graphics.fillRect(x-level,y-level,level*2,level*2);
			}
		}
		
		/**
		 * An x of 999 centres the text horizontally. The outline comes from four copies shifted by
		 * one pixel in each direction, with the text colour drawn last on top.
		 */
		public void drawOutlinedText(Graphics g, String str, int x, int y, int outlineColor, int textColor){
			if (x == 999){
				x = (screenWidth - font.stringWidth(str)) / 2;
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(outlineColor);
			g.drawString(str, x - 1, y, (Graphics.TOP | Graphics.LEFT));
			g.drawString(str, x + 1, y, (Graphics.TOP | Graphics.LEFT));
			g.drawString(str, x, y - 1, (Graphics.TOP | Graphics.LEFT));
			g.drawString(str, x, y + 1, (Graphics.TOP | Graphics.LEFT));
			g.setColor(textColor);
			g.drawString(str, x, y, (Graphics.TOP | Graphics.LEFT));			
		}
		
		public void drawText(Graphics g, String str, int x, int y){
			drawOutlinedText(g, str, x, y, 0, 0xffffff);
		}
		
		/**
		 * Only wipe style 0 draws anything; the colour is set to black before `drawWipe` fills its
		 * bars.
		 */
		public void drawOverlay(Graphics g){
			g.setClip( 0,0,screenWidth,screenHeight);
			g.setColor(0x000000);
			if (overlayMode == 3 || overlayMode == 2) {	
				if (wipeStyle == 0) {
					drawWipe(g, 0);
				}
			} else if (overlayMode == 1){
				if (wipeStyle == 0) {
					drawWipe(g, 1);
				}			
			}
		}
		
		/**
		 * Fills a bar at the left of each of the 30 8-pixel columns. In mode 0 the bar is
		 * `wipeOffset` wide, so at 8 the screen is fully black. Mode 1 uses `8 - wipeOffset`, so
		 * the same counter uncovers the screen.
		 */
		public void drawWipe(Graphics g, int mode){
			if (mode == 0){
				for (int i = 0; i < screenWidth / 8; i++){
					g.fillRect( 8 * i, 0,wipeOffset,screenHeight);
				}
			} else if (mode == 1){
				for (int i = 0; i < screenWidth / 8; i++){
					g.fillRect(8 * i ,  0, (8 - wipeOffset), screenHeight);
				}			
			}
		}
		
		/**
		 * Clears the end-of-level and pause flags and the counter before a level runs.
		 */
		public void resetLevelFlags(){
			askContinue = false;
			levelPassed = false;
			paused = false;
			levelCleared = false;			
			unusedCountB = 0;
		}
		/**
		 * The first clip shows the top 55 rows of the image only after step 10. The second clip
		 * reveals a 40-row band below them, growing 10 pixels wider per step; step 5, for example,
		 * shows 50 pixels.
		 */
		protected void drawSplash(  Graphics g ){
			g.setClip( 0,(screenHeight-monterImage.getHeight())/2,screenWidth,55);
			
			if(animStep>10){
				g.drawImage(monterImage,
						(screenWidth-monterImage.getWidth())/2,
						(screenHeight-monterImage.getHeight())/2,
						Graphics.LEFT|Graphics.TOP);
			}
			g.setClip((screenWidth-monterImage.getWidth())/2,(screenHeight-monterImage.getHeight())/2+55,animStep*10,40);
			g.drawImage(monterImage,
					(screenWidth-monterImage.getWidth())/2,
					(screenHeight-monterImage.getHeight())/2,
					Graphics.LEFT|Graphics.TOP);
			
		}

		protected void drawMbox(  Graphics g ){
			g.drawImage(mboxImage,
					(screenWidth-mboxImage.getWidth())/2,
					(screenHeight-mboxImage.getHeight())/2,
					Graphics.LEFT|Graphics.TOP);
		}
		/**
		 * 播放Logo界面
		 * @param g
		 */
		protected void drawIntro(  Graphics g ){
			// Up to step 10 both images are drawn on white. At exactly step 10 they are also
			// copied into the offscreen buffer, placed relative to the top-left of `xinreliImage`,
			// which is why 28 is subtracted from the y position.
			if(animStep<=10) {
			
			g.setColor(0x00ffffff);
			g.setClip( 0,0,screenWidth,screenHeight);
			g.fillRect(0,0,screenWidth,screenHeight);
			
			g.drawImage(simlifeImage,
					(screenWidth-simlifeImage.getWidth())/2,
					(screenHeight-13-simlifeImage.getHeight()),
					Graphics.LEFT|Graphics.TOP);
			g.drawImage(xinreliImage,
					(screenWidth-xinreliImage.getWidth())/2,
					28,
					Graphics.LEFT|Graphics.TOP);
			//缓存
			if(animStep==10){
				offscreenGraphics.drawImage(simlifeImage,
						(xinreliImage.getWidth()-simlifeImage.getWidth())/2,
						(screenHeight-13-simlifeImage.getHeight())-28,
						Graphics.LEFT|Graphics.TOP);
				
				offscreenGraphics.drawImage(xinreliImage,
						0,0,
						Graphics.LEFT|Graphics.TOP);
			}
			}else {
				
				// The counter is 40 minus the step over a period of 30. At step 11 the counter is
				// 29, so the strip nearly fills the image and the amplitude is 1 pixel. At step 40
				// the strip is zero wide and the amplitude reaches 34.
				drawWavingImage(g,
						40-animStep ,//开场主题时间
						30,              //开场主题总时间周期
						0, //垂直（或）水平
						offscreenImage,
						(screenWidth-xinreliImage.getWidth())/2,
						28,
						3);
			
			}
		}

	    /**
	     * 播放游戏Logo
	     * @param g
	     */
		protected void drawLogo(  Graphics g ){
			//画背景
			g.drawImage(logoBackImage,0,0,Graphics.LEFT|Graphics.TOP);
			//画主标题
			g.drawImage(logoImage,3,27,Graphics.LEFT|Graphics.TOP);
		}
	    /**
	     * 绘制模拟载入界面
	     */
		protected void drawLoading( Graphics g ){
			// The screen is cleared to black first because the loading screen is drawn over the
			// white fill from `paint`.
			g.setColor(0x00000000);
			g.fillRect(0,0,screenWidth,screenHeight);
			int textX=0, textY=0;
			String loadingText = "";
			if(loadMode==1||loadMode==3){
				loadingText = levelNames[currentLevel - 1];
				textX = ((screenWidth - font.stringWidth(loadingText)) / 2);
				textY =  (((screenHeight - 15) / 2)) ;
				drawOutlinedText(g, loadingText, textX, textY, 0xb98613, 0xe7e7e7);
			}else {				
				loadingText = "载入中...";
				textX = ((screenWidth - font.stringWidth(loadingText)) / 2);
				textY =  (((screenHeight - 15) / 2)) ;
				drawOutlinedText(g, loadingText, textX, textY, 0xb98613, 0xe7e7e7);
				
			}
			//进度条
			int progressWidth = 90;
			// On the 240-wide screen this is 75 + 24 = 99, and the bar's x becomes 99 - 23 = 76.
			// The bar sits 40 pixels below the text row, at y 192.
			int progressX = ((screenWidth - progressWidth) / 2) + 12 + 12;
			int progressY = textY;
			// The bar fills over 48 steps. At step 24, 24*100/48 = 50 percent, so it is 90*50/100
			// = 45 pixels wide. After step 48 it stays full at 90.
			if (animStep <= 48){			
				int barWidth =  progressWidth * ((animStep * 100 / 48) ) / 100;
				Rect bar = new Rect( progressX - 23, progressY + 40, barWidth, 2);
				g.setColor(0xe7fbbd);
				// Nested rounded rectangles, each one pixel smaller with its own colour, give the
				// frame a bevelled look; the innermost white bar is 2 pixels high.
				g.drawRoundRect(bar.x - 6, bar.y - 7, progressWidth + 12, 16, 8, 8);
				g.setColor(0x4f3f19);
				g.fillRoundRect(bar.x - 4, bar.y - 5, bar.width + 8, bar.height + 10, 8, 8);
				g.setColor(0x786028);
				g.fillRoundRect(bar.x - 3, bar.y - 4, bar.width + 6, bar.height + 8, 8, 8);
				g.setColor(0xcda14c);
				g.fillRoundRect(bar.x - 2, bar.y - 3, bar.width + 4, bar.height + 6, 8, 8);
				g.setColor(0xf7c360);
				g.fillRect(bar.x - 1, bar.y - 2, bar.width + 2, bar.height + 4);
				g.setColor(0xffffff);
				g.fillRect(bar.x, bar.y,bar.width, bar.height);
			} else {
				Rect bar = new Rect( progressX - 23, progressY + 40, progressWidth, 2);
				g.setColor(0xe7fbbd);
				g.drawRoundRect(bar.x - 6, bar.y - 7, progressWidth + 12, 16, 8, 8);
				g.setColor(0x4f3f19);
				g.fillRoundRect(bar.x - 4, bar.y - 5, bar.width + 8, bar.height + 10, 8, 8);
				g.setColor(0x786028);
				g.fillRoundRect(bar.x - 3, bar.y - 4, bar.width + 6, bar.height + 8, 8, 8);
				g.setColor(0xcda14c);
				g.fillRoundRect(bar.x - 2, bar.y - 3, bar.width + 4, bar.height + 6, 8, 8);
				g.setColor(0xf7c360);
				g.fillRect(bar.x - 1, bar.y - 2, bar.width + 2, bar.height + 4);
				g.setColor(0xffffff);
				g.fillRect(bar.x, bar.y,bar.width, bar.height);
			}
			
			// The sound question is shown only on the first loading pass, and only until
			// `soundPrompted` is set.
			if (loadMode == -1){
				int boxWidth = 128;
				int boxHeight = 35;
				int boxX = (screenWidth - boxWidth) / 2;
				int boxY = (screenHeight - boxHeight) / 2;
				if (!soundPrompted){ //用户选择是否需要声音
					g.setColor(0x634dce);
					g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 8, 8);
					g.setColor(0xe7d7bd);
					g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 8, 8);
					g.setColor(0xffffff);
					g.drawString("是否需要声音?", boxX + 23, boxY + 10, (Graphics.TOP | Graphics.LEFT));

					// The yes and no buttons are 20x20 boxes in the bottom-left and bottom-right
					// corners, matching the soft key sides.
					Rect yesButton = new Rect(0, screenHeight - 20, 20, 20);
					g.setColor(0x634dce);
					g.fillRoundRect(yesButton.x, yesButton.y, yesButton.width, yesButton.height, 8, 8);
					g.setColor(0xe7d7bd);
					g.drawRoundRect(yesButton.x, yesButton.y, yesButton.width, yesButton.height, 8, 8);
					g.setColor(0xffffff);
					g.drawString("是", yesButton.x + 4, yesButton.y + 6, (Graphics.TOP | Graphics.LEFT));
					Rect rightButton = new Rect(screenWidth - 20, screenHeight - 20, 20, 20);
					g.setColor(0x634dce);
					g.fillRoundRect(rightButton.x, rightButton.y, rightButton.width, rightButton.height, 8, 8);
					g.setColor(0xe7d7bd);
					g.drawRoundRect(rightButton.x, rightButton.y, rightButton.width, rightButton.height, 8, 8);
					g.setColor(0xffffff);
					g.drawString("否", rightButton.x + 4, rightButton.y + 6, (Graphics.TOP | Graphics.LEFT));
				}
			}		
		
		}
	    /**
	     * 画菜单选项
	     * @param g
	     */
		protected void drawMenu( Graphics g ){
			final int itemWidth=66;
			final int itemHeight=22;
			
			//初始屏幕背景
			drawBackground(g);
			
			int menuX = 0, menuY = 0;
			// With one hidden row the items sit 25 pixels apart from y 33+40 = 73; otherwise they
			// are 22 pixels apart, starting at 62.
			if (hiddenMenuRows == 1){
				menuX = 33;
				menuY = 25;
				
			} else {
				menuX = 22;
				menuY = 22;	
			}		
			int clickY = 50;
			int clickX = -40;   
		
			// Shows 6-hiddenMenuRows menu rows; the hidden row is the last one, special mode.
			for (int i = 0; i < 6 - hiddenMenuRows; i++){
				if (highlightFlag != 0 && i == 0){
					GfxUtil.drawClipped(g, mainImage, 177 - clickY, menuX - clickX + menuY * i, 0, 132, itemWidth, itemHeight);
				} else {
					GfxUtil.drawClipped(g, mainImage, 177 - clickY, menuX - clickX + menuY * i, 0, itemHeight * i, itemWidth, itemHeight);
				}		
			}
			// The flag marker sits 18 pixels left of the selected item. The selected item is then
			// drawn again from the second 66-pixel column, its highlighted version.
			g.drawImage(flagImage, 159 - clickY, menuX - clickX - 1+ selectedIndex * menuY, (Graphics.TOP | Graphics.LEFT));		
			if (highlightFlag != 0 && selectedIndex == 0){
				GfxUtil.drawClipped(g, mainImage, 177 - clickY, menuX - clickX + selectedIndex * menuY, itemWidth, 132, itemWidth, itemHeight);		
			} else {
				GfxUtil.drawClipped(g, mainImage, 177 - clickY, menuX - clickX + selectedIndex * menuY, itemWidth, itemHeight * selectedIndex, itemWidth, itemHeight);
			}		
		}

	    /**
	     * 带标题的滚动文字画面
	     * @param g
	     */
		protected void drawHelpScreen( Graphics g ){
			//绘制顶部背景片
			drawTopTiles(g);
			//前景图（剧情）主窗口
			drawBoardTiles(g);
			//标题
			final int width=66;
			final int height=22;
			
			// The title is taken from the third 22-pixel row of the second column of `mainImage`.
			GfxUtil.drawClipped(g,mainImage,86,11,width,height*2, width,height);
			//重写文字颜色
			g.setColor(0xffffff);
			//绘制文字
			drawTextLines(g, 47, 59);
			//绘制右下按钮
			drawBottomRightButton(g);
			
			// Both scroll arrows blink by drawing only on even frames. Each is clipped to a 7x6
			// cell; the bottom one is drawn 5 pixels higher inside its clip, so it shows a
			// different part of `updownImage`.
			if (canScrollUp() && frameCounter % 2 == 0){
				g.setClip(117, 44, 7, 6);
				g.drawImage(updownImage,117, 44, (Graphics.TOP | Graphics.LEFT));
			}	
			if (canScrollDown() && frameCounter % 2 == 0){
				g.setClip(117, 261, 7, 6);
				g.drawImage(updownImage,117, 256, (Graphics.TOP | Graphics.LEFT));
			}
			
			
		}
    
	    /**
	     * 无标题的滚动文字画面
	     * @param g
	     */
		protected void drawStoryScreen( Graphics g ){
			//绘制顶部背景片
			drawTopTiles(g);
			//前景图（剧情）主窗口
			drawBoardTiles(g);
			//按键
			drawBottomLeftButton(g);
			//重写文字颜色
			g.setColor(0xffffff);
			//绘制文字
			drawTextLines(g, 47, 59);
		
			if (canScrollUp() && frameCounter % 2 == 0){
				g.setClip(117, 44, 7, 6);
				g.drawImage(updownImage,117, 44, (Graphics.TOP | Graphics.LEFT));
			}	
			if (canScrollDown() && frameCounter % 2 == 0){
				g.setClip(117, 261, 7, 6);
				g.drawImage(updownImage,117, 256, (Graphics.TOP | Graphics.LEFT));
			}
		}

		public void initStoryLines(){
			 storyLines = new String[]{
				"    话说韦小宝帮助康熙于御书房内设计擒住逆臣鳌败，成了康熙身边第一红人。紧接着宫里居然闹出了假皇后事件，整个京城传得沸沸扬扬，都说神龙教厉害，今天可以假扮太后，明天就可以假扮皇帝了。话传到康熙耳朵里自然引得龙颜大怒，立马要韦小宝到云南去调查这个神龙教。韦小宝哪敢怠慢，立即上路，几经打探后发现神龙教有心造反，于是向平西王吴三桂借了一队人马去铲除神龙教。可是行至半路……"
			};
		}
        /**
         * 关卡选择画面
         * @param g
         */
		protected void drawLevelSelect( Graphics g ){
			//绘制顶部背景片
			drawTopTiles(g);
			//前景图（剧情）主窗口
			drawBoardTiles(g);
	
			//提示选择游戏关卡
			final int width=66;
			final int height=22;

			GfxUtil.drawClipped(g,mainImage,86,11,width,height, width,height);
		
			// The label box is vertically centred; 999 centres it horizontally.
			int boxY = (screenHeight - fontHeight - 8) / 2;
			drawLabelBox(g, 999, boxY, "第 " + levelNumber + " 关", 0, 0);
			
			boxY += 3;
			// The arrows are 120 pixels apart: left at x 60, right at 163 on a 240 screen.
			int leftArrowX = (screenWidth - 120) / 2;
			int rightArrowX = screenWidth - leftArrowX - 17;
			// The arrow on the side being scrolled moves outward by 0, 1, 2, 3, 2, 1 pixels as
			// `animStep` goes from 0 to 5.
			if (scrollDirection == 1){
				leftArrowX -= animStep < 4 ? animStep : 6 - animStep;
			} else if (scrollDirection == 2){
				rightArrowX += animStep < 4 ? animStep : 6 -  animStep;
			}		
			g.setClip(leftArrowX, boxY, 17, 15);
			g.drawImage(arrowImage,leftArrowX ,boxY,(Graphics.TOP | Graphics.LEFT));
			// The right arrow is drawn 17 pixels left of its clip, so the second 17-pixel frame of
			// `arrowImage` shows.
			g.setClip(rightArrowX, boxY, 17, 15);
			g.drawImage(arrowImage, rightArrowX-17, boxY, (Graphics.TOP | Graphics.LEFT));
			
			drawBottomRightButton(g);
			drawBottomLeftButton(g);
			
		}

		protected void drawSoundSettings( Graphics g ){
			//标题
			final int width=66;
			final int height=22;
		
			drawTopTiles(g );
			GfxUtil.drawClipped(g,mainImage,86,11,width,height*3, width,height);
			
			//闪动光标
			int[] cursorPositions = {72, 111, 108, 175};
			// Wraps levelNumber to 0 or 1, since cursorPositions holds two x,y pairs.
			levelNumber = levelNumber % (cursorPositions.length / 2);
			//主窗口里面点动
			animStep = frameCounter % 6;
			int cx = cursorPositions[levelNumber * 2] - (animStep < 4 ? animStep : 6 - animStep);
			int cy = cursorPositions[levelNumber * 2 + 1];
			// The cursor uses the second arrow frame and sits 20 pixels left of the chosen
			// position.
			GfxUtil.drawClipped(g, arrowImage, cx - 20, cy, 17, 0, 17, 15);
			//第一个选项
			GfxUtil.drawClipped(g, soundButtonImage, 78, 96, 0, 0, 44, 46);
			// The chosen option's label comes from the second 30-pixel column of `font2Image`. The
			// first option uses row 0 and the second row 41.
			GfxUtil.drawClipped(g, font2Image ,84, 100, 30 * (levelNumber == 0 ? 1 : 0), 0, 30,41);
			//第二个选项
			GfxUtil.drawClipped(g, soundButtonImage, 114, 159, 0, 0, 44, 46);
			GfxUtil.drawClipped(g, font2Image ,120, 162, 30 * (levelNumber == 1 ? 1 : 0), 41, 30,41);
			//Button
			drawBottomRightButton(g);
			drawBottomLeftButton(g);
		}

		protected void drawSpecialModeSettings( Graphics g ){
			//标题
			final int width=66;
			final int height=22;		
			drawTopTiles(g);
			// The same layout as the sound screen, with a different title row (the sixth) from
			// `mainImage`.
			GfxUtil.drawClipped(g,mainImage,86,11,width,height*5, width,height);
			//闪动光标
			int[] cursorPositions = {72, 111, 108, 175};
			levelNumber = levelNumber % (cursorPositions.length / 2);
			//主窗口里面点动
			animStep = frameCounter % 6;
			int cx = cursorPositions[levelNumber * 2] - (animStep < 4 ? animStep : 6 - animStep);
			int cy = cursorPositions[levelNumber * 2 + 1];
			GfxUtil.drawClipped(g, arrowImage, cx - 20, cy, 17, 0, 17, 15);
			//第一个选项
			GfxUtil.drawClipped(g, soundButtonImage, 78, 96, 0, 0, 44, 46);
			GfxUtil.drawClipped(g, font2Image ,84, 100, 30 * (levelNumber == 0 ? 1 : 0), 0, 30,41);
			//第二个选项
			GfxUtil.drawClipped(g, soundButtonImage, 114, 159, 0, 0, 44, 46);
			GfxUtil.drawClipped(g, font2Image ,120, 162, 30 * (levelNumber == 1 ? 1 : 0), 41, 30,41);
			//Button
			drawBottomRightButton(g);
			drawBottomLeftButton(g);
		
		}

        /**
         * 游戏界面处理
         * @param g
         */
		protected void drawGameScreen( Graphics g ){
			// While a dialog is waiting, the stage background is drawn first so the scene covers
			// it. Otherwise it is drawn last, after the translation is undone.
			if (( MapScene.dialogWaiting)) {			
				stage.drawBackground(g);
			}		
			final int startY=56;		
			// Everything up to the matching negative translate is drawn 56 pixels down, inside the
			// 208-pixel play area set by `paint`.
			g.translate(0,startY);
			clearScreen(g);
			stage.updateAndDrawScene(g);
			
			// Counts the flash down by one per paint and never lets it go below zero.
			if(flashFrames > 0){
				flashFrames--;
			}else{
				flashFrames=0;
			}
	/* 闪烁计数器为偶数时绘制红色闪屏 */
		if (flashFrames > 0 && flashFrames % 2 ==0){
				g.setColor(0x00ff0000);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
		// The continue prompt takes priority over the level-cleared message. That message shows
		// only when the level is cleared without `levelPassed`.
		if (askContinue){
				g.setColor(0x00000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				drawOutlinedText(g,"是否继续?",
						(screenWidth - font.stringWidth("是否继续?")) / 2, 
						(screenHeight - font.getHeight()) / 2, 0x96ff,0xe7e7e7);
				drawOutlinedText(g,"是",0,
						screenHeight - font.getHeight() - 4, 0x96ff,0xe7e7e7);
				drawOutlinedText(g,"否",
						screenWidth - font.stringWidth("否"), 
						screenHeight - font.getHeight() - 4, 0x96ff,0xe7e7e7) ;
				
			} else if (!levelPassed && levelCleared){
				g.setColor(0x00000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				drawOutlinedText(g,"恭 喜 通 关", 
						(screenWidth - font.stringWidth("恭 喜 通 关")) / 2, 
						(screenHeight - font.getHeight()) / 2, 0x96ff,0xe7e7e7);
				
				
			}
			g.translate(0,-startY);
			g.setClip(0, 0, screenWidth, 320);
			if (!(MapScene.dialogWaiting)) {			
				stage.drawBackground(g);
			}	
		}
		
		public void paint(Graphics g) {
			// Reset on every paint because the game branch temporarily changes it to 208.
			screenHeight = 320;
			g.setFont(font);
			// The white clear is skipped only in overlay mode 3.
			if(overlayMode!=3){
				g.setClip( 0,0,screenWidth,screenHeight);
				g.setColor(0x00ffffff);
				g.fillRect( 0,0,screenWidth,screenHeight);
			}
			if (state == STATE_SPLASH){
				drawSplash(g);
			} else if (state == STATE_MBOX){
				drawMbox(g);
			} else if (state == STATE_INTRO){
				drawIntro(g);
			}else if(state==STATE_LOGO){
				drawLogo(g);
			}else if (state == STATE_LOADING){
				drawLoading(g);
			}else if (state == STATE_MENU){ 
				drawMenu(g);
			}else if (state == STATE_HELP || state == STATE_HELP_ALT){
				drawHelpScreen(g);
			} else if(state ==111 ){
				drawStoryScreen(g);		
			}else if ( state == STATE_LEVEL_SELECT){
				 drawLevelSelect(g);
			}else if (state == STATE_SOUND_SETTINGS){
				 drawSoundSettings(g);
			}else if(state == STATE_SPECIAL_MODE){
				 drawSpecialModeSettings(g);
			}else if (state == STATE_GAME){
				screenHeight = 208;
				drawGameScreen(g);
				screenHeight = 320;
			}
		
		if (overlayMode != 0){//过度动画显示。
				drawOverlay(g);
			}
		//游戏暂停
		if (paused){
				g.setClip( 0,0,screenWidth,screenHeight);
				
				for (int i = 0; i < 9; i++){
					for (int j = 0; j < 11; j++){
						g.drawImage(pauseOverlayImage,
								i*32,
								j*32 ,
								Graphics.LEFT | Graphics.TOP);
					}	
				}		
				g.drawImage(pauseImage,
						screenWidth / 2 - pauseImage.getWidth() / 2, 
					screenHeight / 2 - pauseImage.getHeight() / 2, 
						Graphics.LEFT | Graphics.TOP);		
			}
			
		}
		
		public void keyPressed(int keyCode) {
			anyKeyPressed=1;
		// Codes -6, -5 and -7 are checked before game actions, so these keys never reach the
		// game-action switch. The centre key counts as fire.
		if (keyCode==-6){	//左功能键
					leftSoftTrigger=1;
			}else if (keyCode==-5){ //中心键
				fireTrigger=1;
				fireHeld=1;
			}else if (keyCode==-7){	//右功能键
					rightSoftTrigger=1;
			}else {
		switch (this.getGameAction(keyCode)){	//活动键
				case UP:
					upHeld=1;
					upTrigger=1;
					break;
				case DOWN:
					downHeld=1;
					downTrigger=1;
					break;
				case LEFT:
					leftHeld=1;
					leftTrigger=1;
					break;
				case RIGHT:
					rightHeld=1;
					rightTrigger=1;
					break;
				case FIRE:
					fireHeld=1;
					fireTrigger=1;
					break;
			}	
		// Positive codes are character keys. The digit keys that are also game actions set both
		// their direction flags and, for 0, 1, 3, 7 and 9, their own flags.
		if (keyCode>0){	//标准键
			switch (keyCode){
			case KEY_NUM0:
					key0Trigger=1;
					key0Held=1;
					break;
			case KEY_NUM7:
					key7Trigger=1;
					key7Held=1;
					break;
			case KEY_NUM9:
					key9Trigger=1;
					key9Held=1;
					break;
			case KEY_NUM1:
					key1Trigger=1;
					key1Held=1;
					break;
			case KEY_NUM3:
					key3Trigger=1;
					key3Held=1;
					break;
			case KEY_STAR:
					starTrigger=1;
					break;
			case KEY_POUND:
					hashTrigger=1;
					break;
			}
		}
			}
		// During play each press also goes straight to the player, besides setting the flags.
		if (state==STATE_GAME && !paused){
			stage.player.handleInput() ;
			}
		}
		
		public void keyReleased(int keyCode){
		// Only the fire-held flag is cleared for the centre key. Other codes go through the
		// game-action mapping, and positive codes also clear their digit flags.
		if (keyCode==-5) {
					fireHeld=0;
			}else { 
		switch (this.getGameAction(keyCode)){//活动键
			case UP:
				upHeld=0;
				break;
			case DOWN:
				downHeld=0;
				break;
			case LEFT:
				leftHeld=0;
				break;
			case RIGHT:
				rightHeld=0;
				break;
			case FIRE:
				fireHeld=0;
				break;
				}
			}
			if (keyCode>0){
			switch (keyCode){
			case KEY_NUM0:
					key0Held=0;
					break;
			case KEY_NUM7:
					key7Held=0;
					break;
			case KEY_NUM9:
					key9Held=0;
					break;
			case KEY_NUM1:
					key1Held=0;
					break;
			case KEY_NUM3:
					key3Held=0;
					break;
			}
			}
			// The player updates its timers on every release during unpaused play.
			if (state==STATE_GAME && !paused){
				stage.player.updateTimers();
				}
		} 
		
		/**
		 * Resets only the one-shot triggers and `anyKeyPressed`; held flags are left for key
		 * release or `pauseGame`.
		 */
		public void clearKeyStates()
		{	
			anyKeyPressed=0;
			upTrigger=0;
			downTrigger=0;
			leftTrigger=0;
			rightTrigger=0;
			leftSoftTrigger=0;
			fireTrigger=0;
			rightSoftTrigger=0;
			key1Trigger=0;
			key3Trigger=0;
			key0Trigger=0;
			key7Trigger=0;
			key9Trigger=0;
			starTrigger=0;
			hashTrigger=0;
	
		}
		
		public void showNotify(){
		}
	  
		/**
		 * When the canvas is hidden the thread is kept running, pending presses are dropped and
		 * the game pauses, so the player returns to a paused game.
		 */
		public void hideNotify(){
			running=true;	//线程保持运行	
			clearKeyStates();  //清空存储键盘
			pauseGame();       //进入暂停
		}
	/**
	 * Pauses the music, drops every held key so no movement continues during the pause, and lets
	 * the player update its timers. The trigger flags are left as they are.
	 */
	public void pauseGame(){
			paused=true;
			gameThread.music.onPause();
			upHeld=0;			
			downHeld=0;
			leftHeld=0;
			rightHeld=0;
			fireHeld=0;
			key1Held=0;
			key3Held=0;
			
			 key0Held=0;
			key7Held=0;
			key9Held=0;
			
			stage.player.updateTimers();
		} 
		
		/**
		 * Any exception is printed and swallowed. The saved fields then keep their earlier values,
		 * which are 1, 1 and false at first start.
		 */
		public void loadRecords(){
			// The seven slots are reset before reading, even though the record holds only three
			// values.
			for (int i = 0; i < slotValues.length; i++){
				slotValues[i]=0;
				slotLabels[i] = "----";
			}		
			try {				
				RecordStore rs = RecordStore.openRecordStore("ShangHaiTanV600", true);
				// Reads only the first record, the one saveRecords keeps; MicroEmulator's
				// enumeration has no previous element before a first step forward.
				RecordEnumeration re = rs.enumerateRecords(null, null, true);			
				if (re.hasNextElement()){
					int id = re.nextRecordId();					
					ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(id));
					DataInputStream din =  new DataInputStream(bin);					
					// Field order must match saveRecords exactly: level int, hidden-rows int,
					// special-mode boolean.
					savedLevel = din.readInt();
					savedHiddenMenuRows = din.readInt();
					savedSpecialMode = din.readBoolean();					
				}					
				re.destroy();
				rs.closeRecordStore();			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("error in loadRmsData--" +e.toString());
			}
		}
		
		/**
		 * Keeps a single record: it overwrites the first existing one, or adds one when the store
		 * is empty. Failures are printed and ignored.
		 */
		public void saveRecords(){		
			try {				
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bout);			
				// Order must stay level, hidden rows, special mode to match loadRecords.
				dout.writeInt(savedLevel);
				dout.writeInt(savedHiddenMenuRows);
				dout.writeBoolean(savedSpecialMode);			
				byte[] data = bout.toByteArray();
				RecordStore rs = RecordStore.openRecordStore("ShangHaiTanV600", true);
				RecordEnumeration re = rs.enumerateRecords(null, null, true);
				re.reset();						
				if (re.hasNextElement()) {
				    rs.setRecord(re.nextRecordId(), data, 0, data.length);
				} else {
				    rs.addRecord(data, 0, data.length);		
				}				
				re.destroy();
				rs.closeRecordStore();			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("error in storeData--" + e.toString());
			}
		
		}

	    /**
	     * 画对话框
	     * @param g
	     * @param left
	     * @param top
	     * @param width
	     * @param height
	     * @param style
	     */
		private void drawDialogBox(Graphics g, int left, int top, int width, int height, int style){
			// A left of 999 centres the box. The box is a black rectangle with a one-pixel border,
			// an inner fill and a drawn line, plus four 8x8 corners.
			if (left == 999){
				left = (screenWidth - width) / 2;
			}					
			//外框
			g.setClip( 0,0,screenWidth,screenHeight);
			g.setColor(0x0);
			g.fillRect( left, top, width, height);
			//内框
			g.setColor(0xffd37e);
			if (style == 1){
				g.setColor(0xffd37e);
			}
			g.fillRect( left + 1, top + 1, width - 2, height - 2);
			//画线
			g.setColor(0x90a4b1);
			g.drawRect( left + 1 , top + 1, width - 3, height - 3);
			//左上角
			g.setClip( left, top, 8, 8);
			// `frameImage` is treated as a 2x2 grid of 8-pixel corner tiles. Right corners shift
			// the image 8 pixels left, and bottom corners shift it 8 pixels up, so each clip shows
			// its own tile.
			g.drawImage(frameImage, left, top, (Graphics.TOP | Graphics.LEFT));
			//右上角
			g.setClip( left + width - 8, top, 8, 8);
			g.drawImage(frameImage, left + width - 8 - 8, top, (Graphics.TOP | Graphics.LEFT));
			//左下角
			g.setClip( left, top + height - 8, 8, 8);
			g.drawImage(frameImage,  left, top + height - 8 - 8, (Graphics.TOP | Graphics.LEFT));
			//右下角
			g.setClip( left + width - 8, top + height - 8, 8, 8);
			g.drawImage(frameImage, left + width - 8 - 8, top + height - 8 - 8, (Graphics.TOP | Graphics.LEFT));
		}
		
	
		/**
		 * The box is the text width plus 20 and the font height plus 8. Anchor 1 moves `left`
		 * before the 999 check, so centring takes effect only with anchor 0.
		 */
		private void drawLabelBox(Graphics g, int left, int top, String str, int anchor, int style){
			g.setClip( 0,0,screenWidth,screenHeight);
			int boxWidth = font.stringWidth(str) + 20;
			int boxHeight = fontHeight + 8;
			
			if (anchor == 1){
				left -= boxWidth;
			}		
			if (left == 999){
				left = (screenWidth - boxWidth) / 2;
			}		
			drawDialogBox(g, left, top, boxWidth, boxHeight, style); 		
			drawText(g, str, left + 10, top + 6);
			
		}
		private void clearScreen(Graphics g){
			g.setColor(0x0);
			g.fillRect(0,0,screenWidth,screenHeight);
		}
		
		private void drawBackground(Graphics g){
			g.drawImage(logoBackImage,
					0,
					0, (0));
			
		}
	
		private void drawTopTiles(Graphics g){
			// 15 tiles, each 16 pixels wide, span the 240-pixel top edge.
			for (int i = 0; i < 15; i++ ){
				g.drawImage(backTileImage,16*i,0,0);
			}	
		}
		
		private void drawBoardTiles(Graphics g){
			// 5x7 tiles of 32 pixels cover 160x224. The clip cuts the tiles to the 160x208 board
			// at (42, 51).
			g.setClip( 42,51,160,208);
			for (int i = 0; i < 5; i++){
				for (int j = 0; j < 7; j++){
					g.drawImage(back3Image,42+32*i,51+32*j,0);
				}
			}
		}

		private void drawBottomRightButton(Graphics g){
			// The right button uses the first 41-pixel half of `buttonBackImage` and the second
			// 31-pixel label in `font1Image`; the left button uses the other halves.
			GfxUtil.drawClipped(g ,buttonBackImage, screenWidth - 41, screenHeight -buttonBackImage.getHeight()- 5, 0, 0, 41, 22);		
			GfxUtil.drawClipped(g,font1Image,screenWidth-34,screenHeight-20-3,31,0,31,16);
		}
		private void drawBottomLeftButton(Graphics g){
			GfxUtil.drawClipped(g ,buttonBackImage, 0, screenHeight -buttonBackImage.getHeight()- 5, 41, 0, 41, 22);
			GfxUtil.drawClipped(g,font1Image,3,screenHeight-20-3,0,0,31,16);
		}
		private void initSineTable(){
			// With 360 steps per circle the quarter points are 180, 90 and 45, and the mask is
			// 359.
			halfCircle = fullCircle >> 1;
			quarterCircle = halfCircle >> 1;
			eighthCircle = quarterCircle >> 1;
			angleMask = fullCircle - 1;
			sineTable = new short[fullCircle];
			// Integer maths gives 3600000/2/31415 = 57, about 180/pi, so each step is one degree.
			// The running sum with the shrinking `origin` term is a difference recurrence that
			// approximates 1024*sin of the index.
			int val = fullCircle * 10000 / 2 / 31415;
			int origin = 1024*val;
			int result = 0;
			for (int i = 0; i < fullCircle; i ++){
				final int calc = result / val;
				sineTable[i] = (short)calc;
				origin -= calc;
				result += origin / val;
			}	
			// The recurrence drifts, so the entries at 180 and 270 degrees are forced to exact 0
			// and -1024.
			sineTable[halfCircle] = 0;
			sineTable[halfCircle + quarterCircle] = -1024;
		
			try {
				// The 138x292 offscreen image is filled by drawIntro on its tenth step and then
				// fed to drawWavingImage; if creation throws, offscreenGraphics stays null and
				// that intro step cannot draw.
				offscreenImage = Image.createImage(138, 292); //屏幕
				offscreenGraphics = offscreenImage.getGraphics();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Wraps the angle into 0..359 for non-negative input and returns sine scaled by 1024.
		 */
		public short sin(int i){
			int index = i % 360;
			return sineTable[index];
		}
		
		/**
		 * Draws the image one line at a time, each line shifted by a sine offset and clipped to a
		 * centred strip. With `vector` 0 the lines are rows; otherwise they are columns, with
		 * width and height swapped.
		 */
		private void drawWavingImage (Graphics g, int counter, int animPeriod, int vector, Image img, int x, int y, int waves){
			int width, height;			
			if (vector != 0){//水平
				width = img.getHeight();
				height = img.getWidth();		
			} else {//垂直
				width = img.getWidth();
				height = img.getHeight();			
			}
			// The strip width grows with `counter` (`width * counter / animPeriod`), and the wave
			// amplitude shrinks as `counter` nears the period, reaching zero at it.
			int axisVal = width / 2;
			int strip = width * counter / animPeriod;
			int axisDelta = (width * (animPeriod - counter)) / (animPeriod * 4);
			int num = 360 * counter / animPeriod;
			// factor sets how many degrees the wave advances per line; waves 3 over a 292-line
			// image gives 360*3/292 = 3 degrees per line, about three full waves down the image.
			int factor = 360 * waves / height;
			for (int i = 0; i < height ; i++ ){
				// Shifting right by 10 undoes the 1024 scale of the table, so the offset stays
				// within plus or minus `axisDelta`.
				int offset = (axisDelta  * sin(num)) >> 10;
				if (vector != 0) {
					g.setClip( x + i, (y + axisVal ) - strip / 2 + offset, 1, strip);
					g.drawImage(img, x, y + offset, 0);
					num += factor;
				} else {
					g.setClip( (x + axisVal ) -strip / 2 + offset , y + i, strip, 1);
					g.drawImage(img, x + offset, y, 0);
					num += factor;
				}
			}
		}
	}
