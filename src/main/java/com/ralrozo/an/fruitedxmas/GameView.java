/*
 * Runs the game's drawing surface and its touch input. onDraw drives each frame: it builds the
 * Renderer and timing state once, then, by the static screenState, either draws the splash screen
 * and starts resource loading, or draws a menu screen chosen by GameState's state number, or
 * updates and draws the board through GameLogic. On menu and game frames it enables only the
 * buttons that screen shows. onTouchEvent turns raw events into button down and up dispatches,
 * board cell touches and scroll changes, and the two listener methods turn presses into state
 * changes, saved settings and messages to the hosting GameActivity's handler. Much of the state is
 * static and shared with GameState, GameLogic and GameActivity, and touch handling and onDraw take
 * turns through the isDrawing and isUpdating flags.
 */
package com.ralrozo.an.fruitedxmas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.adlibrary2.IGT_Ad_IntsDataHelper.IGT_IntsAdListener;

/**
 * Registered as the surface callback, as listener for every push button and toggle created in
 * createButtons, and as the interstitial ad listener, so all of those callbacks arrive at this one
 * object.
 */
@SuppressLint("ClickableViewAccessibility")
public final class GameView extends SurfaceView implements SurfaceHolder.Callback, IGT_IntsAdListener, ButtonListener, ToggleListener {
	
	/**
	 * Static, so onDraw, the touch handlers and the button callbacks all read and write it; the
	 * constructor sets it to 2 so the first frames show the splash.
	 */
	static int screenState;		//0	-	Home Screen, Loader, Settings
										//1	- 	Game Screen
										//2	-	Splash Screen
	
	static boolean gameInitialized = false;
	/**
	 * isDrawing and isUpdating form the handshake between the touch thread and onDraw; see
	 * updateGameArea. They are volatile so that each thread sees the other's flag at once.
	 */
	public static volatile boolean isDrawing = false, isUpdating = false, showIntro = true, touchConsumed = false, intsAdShowing = false;
	/**
	 * Loaded once per constructed view from a font asset; it stays null until a GameView has been
	 * built.
	 */
	public static Typeface gameFont;
	
	/**
	 * The constructor registers this view as the holder's callback, so surfaceCreated and
	 * surfaceDestroyed start and stop the render thread.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Created in the constructor but started only from the second splash frame in onDraw; a Thread
	 * cannot be started twice, which splashDone guards against.
	 */
	private ResourceLoader loaderThread;
	/**
	 * Instance whose draw renders the menu screens; its helpBitmap and pulse fields are also set
	 * from this class.
	 */
	private GameState gameState;
	/**
	 * Canvas of the latest onDraw call; menu and game buttons draw on it, and createButtons passes
	 * it to TouchManager.init.
	 */
	Canvas currentCanvas;
	
	/**
	 * Size that createButtons scales all button bounds to; both stay 0 until setViewSize is
	 * called.
	 */
	int screenWidth, screenHeight;
	private boolean sizeSet;
	
	/**
	 * Shared button instances, all built in createButtons. dispatchButtonEvent and the menu and
	 * game branches of onDraw call methods on each one without a null check, so createButtons has
	 * to run before either path is reached.
	 */
	public static Button plainModeToggle, 
	gameSoundToggle, 
	onlineUpdateToggle, 
	rateItButton,
	tapToShareButton,
	leaderboardButton,
	achievementsButton,
	localHighscoreButton,
	leaderboardMenuButton,
	achievementsMenuButton,
	newGameButton, 
	retryButton,
	highscoreButton,
	settingsButton, 
	moreGamesButton,
	backButton,
	classicButton, 
	scorePanicButton, 
	timeAttackButton, 
	continuousButton,
	fiveMinButton,
	tenMinButton,
	thirtyMinButton,
	helpButton, 
	aboutButton,
	gameModeButton,
	gamePlayButton,
	resumeButton,
	mainMenuButton,
	settingsMenuButton,
	nextButton, 
	selectScreenButton,
	pauseButton,
	hintButton,
	myPhoneTabButton,
	onlineTabButton,
	specialSoundToggle;
	/**
	 * Submit and score share the same rectangle on the game-over screen; onDraw makes at most one
	 * of them active per frame.
	 */
	private static Button submitButton, scoreButton;
	
	/**
	 * Replaced on every surfaceCreated, since a finished Thread cannot be restarted.
	 */
	public RenderThread renderThread;
	/**
	 * Built lazily on the first onDraw; getRenderer returns null until then.
	 */
	private static Renderer renderer;
	
	/**
	 * Shared decode options: RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha,
	 * and inScaled false keeps decoded bitmaps at their stored pixel size instead of
	 * density-scaling them.
	 */
	static BitmapFactory.Options bitmapOptions;
	private Context context;
	/**
	 * One Bundle reused for every message sent to the activity handler; keys put for an earlier
	 * message, such as alert or ads, stay in it for later ones.
	 */
	Bundle messageData;
	private static Message pendingMessage;
	
	SplashScreen splashScreen;
	/**
	 * splashShown turns true after the first splash frame and splashDone after loading has been
	 * started, so loading begins on the second splash frame and only once.
	 */
	private boolean splashShown;
	private boolean splashDone;
	
	/**
	 * Created in loadSounds with room for one stream; playSound dereferences it, so loadSounds
	 * must run before any sound is played.
	 */
	private static SoundPool soundPool;
	private static int startSoundId;
	private static int successSoundId;
	private static int button21SoundId;
    private static int monkSoundId;
    private static int sqr2SoundId;
    private static int beepSoundId;
    private static int lifeOutSoundId;
    private static int superbSoundId;
    private static int goodSoundId;
    private static int fantasticSoundId;
    private static int excellentSoundId;
    private static int incredibleSoundId;
    private static int toneSoundId;
    
    /**
     * Y of the previous down or move event on menu screens; move events compare against it to
     * choose scroll direction, and outside the menus it is reset to 0.
     */
    int lastTouchY =0;
    /**
     * Help-page scroll step per move event, -5 for an upward drag and 5 for a downward one; reset
     * to 1 on each down.
     */
    float touchSpeed;
    /**
     * Both are set to the current frame time on a touch down that no button consumed.
     */
    public static double touchDownTime, touchUpTime;
    /**
     * Decides what the mode buttons do on the highscore mode list: true opens the online
     * leaderboard for the mode, false opens the in-app table.
     */
    public static boolean leaderboardMode;
    
    /**
     * GameLogic's state, read at the start of the game-screen button block.
     */
    private int menuSubState;
    
  //Timing vars
    private static long fpsStartTime;
    /**
     * Frames counted since fpsStartTime; reset whenever the FPS value is recomputed.
     */
    private static int	frameCount = 0; //frame counter
    /**
     * Start times in milliseconds of the current and previous onDraw; lastFrameTime only moves at
     * the very end of onDraw, so code running during a frame sees the previous frame's time.
     */
    static long frameTimeNow, lastFrameTime;
    /**
     * Frames per second over the last window of just over one second, cut to two decimals;
     * fpsDisplay holds its integer part.
     */
    private static double fpsValue = 0;
    private static int fpsDisplay = 0;
    /**
     * Direction of the last help-page drag, used on lift to choose the fling direction.
     */
    private boolean scrollingUp= false;
    
    /**
     * firstFrame stays true until the first menu frame has told the activity that loading is done;
     * onTouchEvent ignores every touch while it is true.
     */
    boolean firstFrame = true, loadRequested = false;
    /**
     * Static, so the constructor clears it and each new view builds its own Renderer on its first
     * frame.
     */
    private static boolean rendererReady = false;
    /**
     * Tabs of the online score table; monthlyMode records which one is selected and picks the list
     * that the retry button reloads.
     */
    private Button weeklyTabButton, monthlyTabButton;
    private boolean monthlyMode =false;
    
    static int getScreenState(){
		return screenState;
	}

	/**
	 * Stores the value unchecked; onDraw draws nothing for any value other than 0, 1 or 2.
	 */
	public static void setScreenState(int screen){
		screenState = screen;
	}

	
	/**
	 * Hands a board touch to GameLogic.onCellTouched once onDraw is out of its update section. It
	 * raises isDrawing first and then polls isUpdating every 3 ms, so a frame already under way
	 * finishes before the cell changes, while onDraw waits as long as isDrawing is up. The flag is
	 * lowered only after onCellTouched returns; if that call throws, isDrawing stays raised and
	 * onDraw keeps waiting.
	 */
	private static void updateGameArea(int row, int col) {
    	isDrawing = true;
    	while(isUpdating){
    		try {
				Thread.sleep(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
    	GameLogic.onCellTouched(row, col);
    	isDrawing = false;
	}
	
    /**
     * Feeds one touch to every button, passing 4 for a down and 3 for an up, under the same
     * handshake as updateGameArea but polling every 10 ms. The listeners set in createButtons are
     * this view, so any press or toggle the buttons report reaches onButtonPressed or
     * onToggleChanged on this thread. A type other than 0 or 1 touches no button but still takes
     * and releases the flag.
     */
    private void dispatchButtonEvent(int x, int y, int type){
    	isDrawing =true;
    	while(isUpdating){
    		try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}}
    	
		switch (type){
		case 0: // Touch down
			tapToShareButton.handleTouch(x, y, 4);
			leaderboardButton.handleTouch(x, y, 4);
			achievementsButton.handleTouch(x, y, 4);
			localHighscoreButton.handleTouch(x, y, 4);
			submitButton.handleTouch(x, y, 4);
			scoreButton.handleTouch(x, y, 4);
			newGameButton.handleTouch(x, y, 4);
			moreGamesButton.handleTouch(x, y, 4);
			highscoreButton.handleTouch(x, y, 4);
			settingsButton.handleTouch(x, y, 4);
			backButton.handleTouch(x, y, 4);
			classicButton.handleTouch(x, y, 4);
			scorePanicButton.handleTouch(x, y, 4);
			timeAttackButton.handleTouch(x, y, 4);
			continuousButton.handleTouch(x, y, 4);
			fiveMinButton.handleTouch(x, y, 4);
			tenMinButton.handleTouch(x, y, 4);
			thirtyMinButton.handleTouch(x, y, 4);
			helpButton.handleTouch(x, y, 4);
			aboutButton.handleTouch(x, y, 4);
			achievementsMenuButton.handleTouch(x, y, 4);
			leaderboardMenuButton.handleTouch(x, y, 4);
			gameModeButton.handleTouch(x, y, 4);
			gamePlayButton.handleTouch(x, y, 4);
			resumeButton.handleTouch(x, y, 4);
			mainMenuButton.handleTouch(x, y, 4);
			settingsMenuButton.handleTouch(x, y, 4);
			nextButton.handleTouch(x, y, 4);
			selectScreenButton.handleTouch(x, y, 4);
			pauseButton.handleTouch(x, y, 4);
			hintButton.handleTouch(x, y, 4);
			myPhoneTabButton.handleTouch(x, y, 4);
			onlineTabButton.handleTouch(x, y, 4);
			weeklyTabButton.handleTouch(x, y, 4);
			monthlyTabButton.handleTouch(x, y, 4);
			gameSoundToggle.handleTouch(x, y, 4);
			plainModeToggle.handleTouch(x, y, 4);
			onlineUpdateToggle.handleTouch(x, y, 4);
			specialSoundToggle.handleTouch(x, y, 4);
			retryButton.handleTouch(x, y, 4);
			rateItButton.handleTouch(x, y, 4);
			break;
		case 1: // Touch up
			tapToShareButton.handleTouch(x, y, 3);
			leaderboardButton.handleTouch(x, y, 3);
			achievementsButton.handleTouch(x, y, 3);
			localHighscoreButton.handleTouch(x, y, 3);
			submitButton.handleTouch(x, y, 3);
			scoreButton.handleTouch(x, y, 3);
			newGameButton.handleTouch(x, y, 3);
			moreGamesButton.handleTouch(x, y, 3);
			highscoreButton.handleTouch(x, y, 3);
			settingsButton.handleTouch(x, y, 3);
			backButton.handleTouch(x, y, 3);
			classicButton.handleTouch(x, y, 3);			
			scorePanicButton.handleTouch(x, y, 3);
			timeAttackButton.handleTouch(x, y, 3);
			continuousButton.handleTouch(x, y, 3);
			fiveMinButton.handleTouch(x, y, 3);
			tenMinButton.handleTouch(x, y, 3);
			thirtyMinButton.handleTouch(x, y, 3);
			helpButton.handleTouch(x, y, 3);
			aboutButton.handleTouch(x, y, 3);
			achievementsMenuButton.handleTouch(x, y, 3);
			leaderboardMenuButton.handleTouch(x, y, 3);	
			gameModeButton.handleTouch(x, y, 3);
			gamePlayButton.handleTouch(x, y, 3);
			resumeButton.handleTouch(x, y, 3);
			mainMenuButton.handleTouch(x, y, 3);
			settingsMenuButton.handleTouch(x, y, 3);
			nextButton.handleTouch(x, y, 3);
			selectScreenButton.handleTouch(x, y, 3);
			pauseButton.handleTouch(x, y, 3);
			hintButton.handleTouch(x, y, 3);
			myPhoneTabButton.handleTouch(x, y, 3);
			onlineTabButton.handleTouch(x, y, 3);
			weeklyTabButton.handleTouch(x, y, 3);
			monthlyTabButton.handleTouch(x, y, 3);
			gameSoundToggle.handleTouch(x, y, 3);
			plainModeToggle.handleTouch(x, y, 3);
			onlineUpdateToggle.handleTouch(x, y, 3);
			specialSoundToggle.handleTouch(x, y, 3);
			retryButton.handleTouch(x, y, 3);
			rateItButton.handleTouch(x, y, 3);
			break;
		default:
			break;
		}
		isDrawing = false;
	}

    /**
     * Maps an x or a width from the 320-wide design layout to this screen, rounding to nearest:
     * scaleWidth(80, 720) is 80 * 720 / 320 + 0.5 = 180.5, which gives 180. The product x * width
     * is formed in int arithmetic before the float division.
     */
    private static int scaleWidth(int x, int width) {
		return (int) (x * width / 320f + 0.5f);
	}

	/**
	 * Same mapping for the 480-high design layout: scaleHeight(145, 1280) is 145 * 1280 / 480 +
	 * 0.5, about 387.17, which gives 387.
	 */
	private static int scaleHeight(int y, int height) {
		return (int) (y * height / 480f + 0.5f);
	}
	
	/**
	 * Plays one of the loaded clips by type number, 0 to 12, at full volume except the beep at
	 * 0.75, with no loop and normal rate; other numbers are ignored. The callers in this class
	 * check GameActivity.gameSoundEnabled first; this method does not.
	 */
	public static void playSound(int type) {
		switch (type) {
		case 0:
			soundPool.play(successSoundId, 1, 1, 1, 0, 1);
			break;
		case 1:
			soundPool.play(startSoundId, 1, 1, 1, 0, 1);
			break;
		case 2:
			soundPool.play(monkSoundId, 1, 1, 1, 0, 1);
			break;
		case 3:
			soundPool.play(beepSoundId, 0.75f, 0.75f, 1, 0, 1);
			break;
		case 4:
			soundPool.play(sqr2SoundId, 1, 1, 1, 0, 1);
			break;
		case 5:
			soundPool.play(lifeOutSoundId, 1, 1, 1, 0, 1);
			break;
		case 6:
			soundPool.play(superbSoundId, 1, 1, 1, 0, 1);
			break;
		case 7:
			soundPool.play(goodSoundId, 1, 1, 1, 0, 1);
			break;
		case 8:
			soundPool.play(incredibleSoundId, 1, 1, 1, 0, 1);
			break;
		case 9:
			soundPool.play(fantasticSoundId, 1, 1, 1, 0, 1);
			break;
		case 10:
			soundPool.play(excellentSoundId, 1, 1, 1, 0, 1);
			break;
		case 11:
			soundPool.play(toneSoundId, 1, 1, 1, 0, 1);
			break;
		case 12:
			soundPool.play(button21SoundId, 1, 1, 1, 0, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Milliseconds between the current and the previous frame. Any gap over 150 ms is replaced by
	 * 30 so that time-based motion does not jump after a stall: 16 stays 16, 400 becomes 30. The
	 * value only holds during onDraw, before lastFrameTime is advanced.
	 */
	public static float getFrameDeltaTime() {

		long frameTimeDelta = frameTimeNow - lastFrameTime;

		if (frameTimeDelta > 150)
			frameTimeDelta = 30;
		
		return frameTimeDelta;
	}
	
    /**
     * Level picked on the level-select grid, 0 to 8 in row order; a tap between cells leaves the
     * previous value.
     */
    private static int selectedLevel;
    
    public static int getSelectedLevel(){
    	return selectedLevel;
    }
    
    /**
     * Freezes the running game and moves GameLogic to state 2, which onDraw draws as the pause
     * menu. The three time lines leave remainingTime as it was and set displayedTime equal to it:
     * with totalTime 60000 and remainingTime 45000, elapsedTime becomes 15000 and the other two
     * 45000.
     */
    public static void pauseGame(){
    	GameLogic.elapsedTime = GameLogic.totalTime-GameLogic.remainingTime;
    	GameLogic.remainingTime = GameLogic.totalTime-GameLogic.elapsedTime;
    	GameLogic.displayedTime = GameLogic.totalTime-GameLogic.elapsedTime;
    	GameLogic.isPaused = true;
    	GameLogic.nextLevelAnimationFinished = true;
		GameLogic.setState(2);
	}
    
    public static Renderer getRenderer(){
    	return renderer;
    }
    
	/**
	 * Registers the surface callback, creates the loader thread without starting it, puts the view
	 * on the splash screen and resets static flags that an earlier view may have left set. The
	 * font is loaded here, so a missing font asset makes construction fail.
	 */
	public GameView(Context c) {
		super(c);
		context = c;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		loaderThread = new ResourceLoader(c,this);
		
		screenState = 2;
		
		gameState = new GameState();
		messageData = new Bundle();
		rendererReady = false;
		gameInitialized = false;
		leaderboardMode = false;
		
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inSampleSize = 1;
		bitmapOptions.inScaled=false;
		bitmapOptions.inDensity = 0;
		bitmapOptions.inDither=false;
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		splashScreen = new SplashScreen(c);
		
		
		//get a typeface
	    gameFont = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
	    
	    splashShown = false;
	    splashDone = false;
	}
		
	/**
	 * Records the size that createButtons scales to and that onDraw passes to the Renderer on its
	 * first frame; it must be called before createButtons for the bounds to come out right.
	 */
	public void setViewSize(int screenWidth, int screenHeight,boolean sizeWasSet){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.sizeSet = sizeWasSet;
	}
	
	/**
	 * Creates a SoundPool that plays at most one stream at a time on the music stream and queues
	 * every clip for loading. load returns an id at once while decoding goes on in the background,
	 * so playing a clip that has not finished loading may produce no sound.
	 */
	public void loadSounds() {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		button21SoundId = soundPool.load(context, R.raw.button_21, 1);
		startSoundId = soundPool.load(context, R.raw.start, 1);
		monkSoundId = soundPool.load(context, R.raw.monk_exited_edit, 1);
		sqr2SoundId = soundPool.load(context, R.raw.sqr2, 1);
		beepSoundId = soundPool.load(context, R.raw.beep2, 1);
		lifeOutSoundId = soundPool.load(context, R.raw.lifeout, 1);
		superbSoundId = soundPool.load(context, R.raw.superb, 1);
		goodSoundId = soundPool.load(context, R.raw.good, 1);
		fantasticSoundId = soundPool.load(context, R.raw.fantastic, 1);
		excellentSoundId = soundPool.load(context, R.raw.excellent, 1);
		incredibleSoundId = soundPool.load(context, R.raw.incredible, 1);
		toneSoundId = soundPool.load(context, R.raw.tone, 1);
		successSoundId = soundPool.load(context, R.raw.success, 1);
	}
	    
    /**
     * Builds every button and toggle, sets this view as their listener and places each at a
     * 320x480 design rectangle scaled to screenWidth and screenHeight. The four toggles read their
     * saved values and copy them into the GameActivity flags, so after this runs those flags hold
     * the saved settings.
     */
    public void createButtons(){
    	
    	 // Button type 0: push button, type 1: toggle
    	 newGameButton = new Button(context, R.drawable.fr2newgame, 0);
    	 newGameButton.setButtonListener(this);
    	 settingsButton = new Button(context, R.drawable.fr2settings, 0);
    	 settingsButton.setButtonListener(this);
    	 highscoreButton = new Button(context, R.drawable.fr2highscores, 0);
    	 highscoreButton.setButtonListener(this);
    	 moreGamesButton = new Button(context, R.drawable.fr2moregames, 0);
    	 moreGamesButton.setButtonListener(this);
    	 helpButton = new Button(context, R.drawable.fr2_help, 0);
    	 helpButton.setButtonListener(this);
    	 aboutButton = new Button(context, R.drawable.fr2_about, 0);
    	 aboutButton.setButtonListener(this);
    	 achievementsMenuButton = new Button(context, R.drawable.mm_achievements, 0);
    	 achievementsMenuButton.setButtonListener(this);
    	 leaderboardMenuButton = new Button(context, R.drawable.mm_leaderboard, 0);
    	 leaderboardMenuButton.setButtonListener(this);
    	 backButton = new Button(context, R.drawable.backbtn, 0);
    	 backButton.setButtonListener(this);
    	 tapToShareButton = new Button(context, R.drawable.btn_taptoshare, 0);
    	 // These bounds are set again, to the same rectangle, along with the main-menu positions
    	 // further down.
    	 tapToShareButton.setBounds(scaleWidth(274,screenWidth), scaleHeight(114,screenHeight), scaleWidth(40,screenWidth), scaleHeight(70,screenHeight));
    	 tapToShareButton.setButtonListener(this);
    	 leaderboardButton = new Button(context, R.drawable.hs_leaderboard, 0);
    	 leaderboardButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(145,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 leaderboardButton.setButtonListener(this);
    	 achievementsButton = new Button(context, R.drawable.hs_achievements, 0);
    	 achievementsButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(95,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 achievementsButton.setButtonListener(this);
    	 localHighscoreButton = new Button(context, R.drawable.sw_localhighscore, 0);
    	 localHighscoreButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(195,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 localHighscoreButton.setButtonListener(this);
    	 // The mode buttons stack at design y 95, 145, 195 and 245. Achievements, leaderboard and
    	 // local highscore reuse the first three slots, and the minute buttons and level select
    	 // share them too, but onDraw never switches on overlapping sets in the same state.
    	 classicButton = new Button(context, R.drawable.fr2classic_130x80, 0);
    	 classicButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(95,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 classicButton.setButtonListener(this);
    	 scorePanicButton = new Button(context, R.drawable.fr2scorepanic_135x85, 0);
    	 scorePanicButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(145,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 scorePanicButton.setButtonListener(this);
    	 timeAttackButton = new Button(context, R.drawable.fr2timeattack_120x95, 0);
    	 timeAttackButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(195,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 timeAttackButton.setButtonListener(this);
    	 continuousButton = new Button(context, R.drawable.fr2continuous_130x85, 0);
    	 continuousButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(245,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 continuousButton.setButtonListener(this);
    	 fiveMinButton = new Button(context, R.drawable.fivemin_btn, 0);
    	 fiveMinButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(95,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 fiveMinButton.setButtonListener(this);
    	 tenMinButton = new Button(context, R.drawable.tenmin_btn, 0);
    	 tenMinButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(145,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 tenMinButton.setButtonListener(this);
    	 thirtyMinButton = new Button(context, R.drawable.thirtymin_btn, 0);
    	 thirtyMinButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(195,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 thirtyMinButton.setButtonListener(this);
    	 selectScreenButton = new Button(context, R.drawable.selectscreen_btn, 0);
    	 selectScreenButton.setBounds(scaleWidth(80,screenWidth), scaleHeight(245,screenHeight), scaleWidth(166,screenWidth), scaleHeight(54,screenHeight));
    	 selectScreenButton.setButtonListener(this);
    	 
    	 // Pause-menu column: resume at 179, settings at 241 and main menu at 302 design pixels.
    	 // The main menu bounds move on the game-over screen and are restored when a new game is
    	 // chosen.
    	 resumeButton = new Button(context, R.drawable.resume_btn, 0);
    	 resumeButton.setBounds(scaleWidth(100,screenWidth), scaleHeight(179,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
    	 resumeButton.setButtonListener(this);
    	 mainMenuButton = new Button(context, R.drawable.mainmenu_btn, 0);
    	 mainMenuButton.setBounds(scaleWidth(100,screenWidth), scaleHeight(302,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
    	 mainMenuButton.setButtonListener(this);
    	 settingsMenuButton = new Button(context, R.drawable.setting_btn, 0);
    	 settingsMenuButton.setBounds(scaleWidth(100,screenWidth), scaleHeight(241,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
    	 settingsMenuButton.setButtonListener(this);
    	 
    	 // Pause and hint sit in the bottom bar at design y 404, on the left and the right.
    	 pauseButton = new Button(context, R.drawable.pause1_btn, 0);
    	 pauseButton.setBounds(scaleWidth(2,screenWidth), scaleHeight(404,screenHeight), scaleWidth(80,screenWidth), scaleHeight(30,screenHeight));
    	 pauseButton.setButtonListener(this);
    	 hintButton = new Button(context, R.drawable.hint1_btn, 0);
    	 hintButton.setBounds(scaleWidth(238,screenWidth), scaleHeight(404,screenHeight), scaleWidth(80,screenWidth), scaleHeight(30,screenHeight));
    	 hintButton.setButtonListener(this);
    	 gameModeButton = new Button(context, R.drawable.fr2_gamemode, 0);
    	 gameModeButton.setBounds(scaleWidth(83,screenWidth), scaleHeight(150,screenHeight), scaleWidth(130,screenWidth), scaleHeight(85,screenHeight));
    	 gameModeButton.setButtonListener(this);
    	 gamePlayButton = new Button(context, R.drawable.fr2_gameplay, 0);
    	 gamePlayButton.setBounds(scaleWidth(166,screenWidth), scaleHeight(248,screenHeight), scaleWidth(130,screenWidth), scaleHeight(85,screenHeight));
    	 gamePlayButton.setButtonListener(this);
    	 nextButton = new Button(context, R.drawable.fr2_next_btn, 0);
    	 nextButton.setButtonListener(this);
    	 
    	 // Bounds for next, submit and score are set near the end of this method.
    	 submitButton = new Button(context, R.drawable.submit_fr2, 0);
    	 submitButton.setButtonListener(this);
    	 scoreButton = new Button(context, R.drawable.score_fr2, 0);
    	 scoreButton.setButtonListener(this);
    	 
    	
    	 myPhoneTabButton = new Button(context, R.drawable.myphone_tab_fr2, 0);
    	 myPhoneTabButton.setBounds(scaleWidth(25,screenWidth), scaleHeight(120,screenHeight), scaleWidth(136,screenWidth), scaleHeight(30,screenHeight));
    	 myPhoneTabButton.setButtonListener(this);
    	 onlineTabButton = new Button(context, R.drawable.onlinetab_fr2, 0);
    	 onlineTabButton.setBounds(scaleWidth(161,screenWidth), scaleHeight(120,screenHeight), scaleWidth(136,screenWidth), scaleHeight(30,screenHeight));
    	 onlineTabButton.setButtonListener(this);
    	 
    	 
    	 weeklyTabButton = new Button(context, R.drawable.weeklygl, 0);
    	 weeklyTabButton.setBounds(scaleWidth(22,screenWidth), scaleHeight(145,screenHeight), scaleWidth(145,screenWidth), scaleHeight(30,screenHeight));
    	 weeklyTabButton.setButtonListener(this);
    	 monthlyTabButton = new Button(context, R.drawable.monthlydk, 0);
    	 monthlyTabButton.setBounds(scaleWidth(155,screenWidth), scaleHeight(145,screenHeight), scaleWidth(145,screenWidth), scaleHeight(30,screenHeight));
    	 monthlyTabButton.setButtonListener(this);
    	 
    	 retryButton = new Button(context, R.drawable.retry_btn, 0);
    	 retryButton.setBounds(scaleWidth(115,screenWidth), scaleHeight(340,screenHeight), scaleWidth(100,screenWidth), scaleHeight(35,screenHeight));
    	 retryButton.setButtonListener(this);
    	 rateItButton = new Button(context, R.drawable.rateit_btn, 0);
    	 rateItButton.setBounds(scaleWidth(123,screenWidth), scaleHeight(395,screenHeight), scaleWidth(82,screenWidth), scaleHeight(37,screenHeight));
    	 rateItButton.setButtonListener(this);
    	 
    	 
    	 // For toggles the second argument is the toggle number that onToggleChanged switches on,
    	 // 0 to 3; the image is set from the saved value just below.
    	 gameSoundToggle = new Button(context, 0, 1);
    	 gameSoundToggle.setBounds(scaleWidth(65,screenWidth), scaleHeight(138,screenHeight), scaleWidth(195,screenWidth), scaleHeight(50,screenHeight));
    	 gameSoundToggle.setToggleListener(this);
    	 
    	// The settings0 to settings2 keys count as on when never saved; the plain mode key counts
    	// as off.
    	if(GameActivity.settings.getBoolean("fruited2v1.0.0_settings0", true)){
    		gameSoundToggle.setChecked(true);
    		GameActivity.gameSoundEnabled = true;
    		gameSoundToggle.setImage(R.drawable.gamesound_on);
    	}else{
    		gameSoundToggle.setChecked(false);
    		GameActivity.gameSoundEnabled = false;  
    		gameSoundToggle.setImage(R.drawable.gamesound_off);
    	}
    	 
    	 specialSoundToggle = new Button(context, 1, 1);
    	 specialSoundToggle.setBounds(scaleWidth(65,screenWidth), scaleHeight(188,screenHeight), scaleWidth(195,screenWidth), scaleHeight(50,screenHeight));
    	 specialSoundToggle.setToggleListener(this);
    	 
    	 if(GameActivity.settings.getBoolean("fruited2v1.0.0_settings1", true)){
    		 specialSoundToggle.setChecked(true);
    		 GameActivity.specialSoundEnabled = true;
    		 specialSoundToggle.setImage(R.drawable.specialsound_on);
     	}else{
     		specialSoundToggle.setChecked(false);
     		GameActivity.specialSoundEnabled = false;  
     		specialSoundToggle.setImage(R.drawable.specialsound_off);
     	}
    	 onlineUpdateToggle = new Button(context, 2, 1);
    	 onlineUpdateToggle.setBounds(scaleWidth(65,screenWidth), scaleHeight(238,screenHeight), scaleWidth(195,screenWidth), scaleHeight(50,screenHeight));
    	 onlineUpdateToggle.setToggleListener(this);
    	 
    	 if(GameActivity.settings.getBoolean("fruited2v1.0.0_settings2", true)){
    		 onlineUpdateToggle.setChecked(true);
    		 GameActivity.onlineUpdateEnabled = true;
    		 onlineUpdateToggle.setImage(R.drawable.olsupdate_on);
     	}else{
     		onlineUpdateToggle.setChecked(false);
     		GameActivity.onlineUpdateEnabled = false;  
     		onlineUpdateToggle.setImage(R.drawable.olsupdate_off);
     	}
    	 plainModeToggle = new Button(context, 3, 1);
    	 plainModeToggle.setBounds(scaleWidth(65,screenWidth), scaleHeight(288,screenHeight), scaleWidth(195,screenWidth), scaleHeight(50,screenHeight));
    	 plainModeToggle.setToggleListener(this);
    	 
    	 if(GameActivity.settings.getBoolean("fruited2v1.0.0_settings3", false)){
    		 plainModeToggle.setChecked(true);
    		 GameActivity.plainModeEnabled = true;
    		 plainModeToggle.setImage(R.drawable.plainmode_on);
     	}else{
     		plainModeToggle.setChecked(false);
     		GameActivity.plainModeEnabled = false;  
     		plainModeToggle.setImage(R.drawable.plainmode_off);
     	}
    	 
    	 
    	 // Main-menu positions, running diagonally from top left to bottom right, with the two
    	 // round icons at the bottom left.
    	 newGameButton.setBounds(scaleWidth(3,screenWidth), scaleHeight(75,screenHeight), scaleWidth(128,screenWidth), scaleHeight(83,screenHeight));
    	 settingsButton.setBounds(scaleWidth(105,screenWidth), scaleHeight(128,screenHeight), scaleWidth(122,screenWidth), scaleHeight(80,screenHeight));
    	 highscoreButton.setBounds(scaleWidth(171,screenWidth), scaleHeight(196,screenHeight), scaleWidth(114,screenWidth), scaleHeight(75,screenHeight));
    	 moreGamesButton.setBounds(scaleWidth(205,screenWidth), scaleHeight(270,screenHeight), scaleWidth(100,screenWidth), scaleHeight(63,screenHeight));
    	 helpButton.setBounds(scaleWidth(225,screenWidth), scaleHeight(332,screenHeight), scaleWidth(75,screenWidth), scaleHeight(50,screenHeight));
    	 aboutButton.setBounds(scaleWidth(223,screenWidth), scaleHeight(387,screenHeight), scaleWidth(71,screenWidth), scaleHeight(44,screenHeight));
    	 achievementsMenuButton.setBounds(scaleWidth(13,screenWidth), scaleHeight(366,screenHeight), scaleWidth(50,screenWidth), scaleHeight(50,screenHeight));
    	 leaderboardMenuButton.setBounds(scaleWidth(73,screenWidth), scaleHeight(366,screenHeight), scaleWidth(50,screenWidth), scaleHeight(50,screenHeight));
    	 
    	 tapToShareButton.setBounds(scaleWidth(274,screenWidth), scaleHeight(114,screenHeight), scaleWidth(40,screenWidth), scaleHeight(70,screenHeight));
    	 
    	 backButton.setBounds(scaleWidth(3,screenWidth), scaleHeight(395,screenHeight), scaleWidth(42,screenWidth), scaleHeight(36,screenHeight));
    	 nextButton.setBounds(scaleWidth(112,screenWidth), scaleHeight(346,screenHeight), scaleWidth(96,screenWidth), scaleHeight(83,screenHeight));
    	 submitButton.setBounds(scaleWidth(95,screenWidth), scaleHeight(344,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
    	 scoreButton.setBounds(scaleWidth(95,screenWidth), scaleHeight(344,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
    	 


		// TouchManager receives the same size plus whatever canvas and renderer onDraw has set so
		// far.
		TouchManager.init(currentCanvas, context, screenWidth, screenHeight,
				renderer);

    }
    

    
	/**
	 * Handles a toggle flip: for the toggle number it swaps the image, sets the matching
	 * GameActivity flag and saves it with commit, which writes synchronously. The click plays
	 * after the flag has changed, so switching game sound on clicks and switching it off stays
	 * silent. A toggle number outside 0 to 3 only reaches the click.
	 */
	@Override
	public void onToggleChanged(Button toggle, boolean value){
		switch(toggle.getButtonId()){
		case 0: // Game sound
			if(value){
				gameSoundToggle.setImage(R.drawable.gamesound_on);
				GameActivity.gameSoundEnabled = true;
			
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings0", true).commit();
			}else{
				GameActivity.gameSoundEnabled = false;
				gameSoundToggle.setImage(R.drawable.gamesound_off);
				
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings0", false).commit();
			}
		break;
		case 1: // Special sound
			if(value){
				specialSoundToggle.setImage(R.drawable.specialsound_on);
				GameActivity.specialSoundEnabled = true;
			
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings1", true).commit();
			}else{
				GameActivity.specialSoundEnabled = false;
				specialSoundToggle.setImage(R.drawable.specialsound_off);
				
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings1", false).commit();
			}
		break;
		case 2: // Online update
			if(value){
				onlineUpdateToggle.setImage(R.drawable.olsupdate_on);
				GameActivity.onlineUpdateEnabled = true;
			
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings2", true).commit();
			}else{
				onlineUpdateToggle.setImage(R.drawable.olsupdate_off);
				GameActivity.onlineUpdateEnabled = false;
				
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings2", false).commit();
			}
		break;
		case 3: // Plain mode
			if(value){
				plainModeToggle.setImage(R.drawable.plainmode_on);
				GameActivity.plainModeEnabled = true;
			
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings3", true).commit();
			}else{
				GameActivity.plainModeEnabled = false;
				plainModeToggle.setImage(R.drawable.plainmode_off);
				
				GameActivity.settingsEditor.putBoolean
				("fruited2v1.0.0_settings3", false).commit();
			}
		break;
		default:
		break;
			
		}
		if(GameActivity.gameSoundEnabled) playSound(12);
	}
		
	/**
	 * Acts on a push-button press by switching on the button's drawable id. It first marks the
	 * touch as consumed, so that for a press reported during the down dispatch onTouchEvent skips
	 * board and scroll handling, then forces a collection and plays the click if game sound is on.
	 * Most cases only change GameState or GameLogic state numbers, which onDraw reads on the next
	 * frame to choose what to draw and which buttons to enable.
	 */
	@Override
	public void onButtonPressed(Button whichButton){
		int decide = 0;
		touchConsumed = true;
		System.gc();
		
		if(GameActivity.gameSoundEnabled) playSound(12);
			
		switch(whichButton.getButtonId()){
			case R.drawable.pause1_btn:
				
				// Pausing is refused while any swap, match, drop, refill, shuffle, bonus, hint,
				// level-up, game-over or dialog step is running.
				if(!GameLogic.swapInProgress && !GameLogic.matchInProgress && !GameLogic.dropInProgress && !GameLogic.refillInProgress && !GameLogic.shuffleInProgress && !GameLogic.bonusInProgress && !GameLogic.levelUpShowing &&!GameLogic.gameOverShowing && !GameLogic.dialogShowing && !GameLogic.hintInProgress){
				GameLogic.pauseTimer();
				pauseGame();
				}
				
			break;
			
			case R.drawable.rateit_btn:
				// Opens the store page through an ACTION_VIEW intent; if no installed app handles
				// the market scheme, startActivity throws ActivityNotFoundException.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.ralrozo.an.fruitedxmas"));
				context.startActivity(marketIntent);
			break;
			
			case R.drawable.retry_btn:
				// Reloads page 0 of whichever online list is selected and disables the retry
				// button.
				GameActivity.highscorePage = 0;
				
				if(!monthlyMode) 
					GameActivity.loadWeeklyScores();
				else 
					GameActivity.loadMonthlyScores();
				
				retryButton.setActive(false);
			break;
			
			case R.drawable.hint1_btn:
				GameLogic.showHint();
			break;
			
		case R.drawable.myphone_tab_fr2:
			// Local tab: shows the on-device scores and clears the retry flag. The online tab
			// always starts on the weekly list and resets both tab images to match.
			GameState.showLocalScores = true;
			GameState.showRetry = false;
			GameActivity.loadLocalScores();
		break;
		case R.drawable.onlinetab_fr2:
			GameState.showLocalScores = false;
			monthlyMode = false;
			GameActivity.highscorePage = 0;
			weeklyTabButton.setImage(R.drawable.weeklygl);
			monthlyTabButton.setImage(R.drawable.monthlydk);
			GameActivity.loadWeeklyScores();
		break;
		// The weekly and monthly tabs swap which image is highlighted and reload page 0 of their
		// own list.
		case R.drawable.weeklygl:
			monthlyMode = false;
			GameActivity.highscorePage = 0;
			weeklyTabButton.setImage(R.drawable.weeklygl);
			monthlyTabButton.setImage(R.drawable.monthlydk);
			GameActivity.loadWeeklyScores();
		break;
		case R.drawable.monthlydk:
			monthlyMode = true;
			GameActivity.highscorePage = 0;
			weeklyTabButton.setImage(R.drawable.weeklydk);
			monthlyTabButton.setImage(R.drawable.monthlygl);
			GameActivity.loadMonthlyScores();
		break;
			// Opens level select, state 101, where onTouchEvent turns taps into selectedLevel.
			case R.drawable.selectscreen_btn:
				GameState.setState(101);
			break;
			case R.drawable.setting_btn:
				// Only raises the flag; while the game is paused onDraw then shows the sound
				// toggles and the back button instead of the pause menu.
				GameActivity.gameSettingsOpen = true;
			break;
			case R.drawable.resume_btn:
				// The mode is read before GameLogic.setState(1) and written back after it, so
				// resuming keeps the same mode whatever setState does. Score, time left and level
				// are then taken from the activity's saved values.
				int modeHolder = GameLogic.getGameMode();
				GameLogic.setState(1);
				GameLogic.setGameMode(modeHolder);
				
				GameLogic.nextLevelAnimationFinished = false;
				GameLogic.isPaused = false;
				GameLogic.score = GameActivity.getSavedScore();
				GameLogic.timeLeft = GameActivity.getSavedTime();
				GameLogic.level = GameActivity.getSavedLevel();
	    	break;
	    	case R.drawable.mainmenu_btn:
	    		// Leaves the game for the main menu: clears the submitted flag, resets both state
	    		// machines, and clears submitInProgress when submitResult is 2. Background and
	    		// overlay bitmaps are recycled and nulled so their memory is released and no later
	    		// draw reaches a recycled bitmap. The activity is then sent a game message and an
	    		// interstitial is requested.
	    		GameActivity.scoreSubmitted = false;
	    		
	    		GameLogic.dialogShowing = false;
				screenState = 0;
				GameState.setState(0);
				GameLogic.setState(1);
				
				if(GameLogic.submitResult == 2){
					GameLogic.submitInProgress = false;
				}
				
				if(GameLogic.backgroundBitmap!=null){
					GameLogic.backgroundBitmap.recycle();
					GameLogic.backgroundBitmap=null;
				}
				
				if(GameLogic.overlayBitmap!=null){
					GameLogic.overlayBitmap.recycle();
					GameLogic.overlayBitmap=null;
				}
				
				pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
				messageData.putString("decide", "game");
				pendingMessage.setData(messageData);
				((GameActivity) context).messageHandler.sendMessage(pendingMessage);
				
				Ad_Handler.ad_ints_displayAd();
				com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/MAINMENU");
			break;
	    	
	    	// From the game-over screen, opens the highscore mode list, state 3, on the menu
	    	// screen.
	    	case R.drawable.score_fr2:
	    		GameActivity.scoreSubmitted = false;	
	    		screenState = 0;
				GameState.setState(3);
				GameLogic.setState(1);
				if(GameLogic.submitResult == 2){
					GameLogic.submitInProgress = false;
				}
	    	break;
	    	
	    	case R.drawable.submit_fr2:
	    		// The submitted flag is set before the message and the submit call, so onDraw's
	    		// game-over branch stops enabling the submit button.
	    		GameActivity.scoreSubmitted = true;
	    		
	    		Message submitMessage =
					((GameActivity)context).messageHandler.obtainMessage();
				messageData.putString("decide", "game");
				submitMessage.setData(messageData);
				((GameActivity)context).messageHandler.sendMessage(submitMessage);
				
				GameLogic.submitScore();
	    	break;
	    	
	    	// From the 503 hub both buttons open the mode list in state 3; leaderboardMode then
	    	// decides what a mode button there opens.
	    	case R.drawable.hs_leaderboard:
	    		GameState.setState(3);
	    		leaderboardMode = true;
	    	break;
	    	case R.drawable.sw_localhighscore:
	    		GameState.setState(3);
	    		leaderboardMode = false;
	    	break;
			case R.drawable.mm_achievements:
				GameActivity.getGameHelper().showAchievements();
			break;
			case R.drawable.mm_leaderboard:
				GameActivity.getGameHelper().showLeaderboards();
			break;
			case R.drawable.hs_achievements:
				GameActivity.getGameHelper().showAchievements();
			break;
	    	// Puts the main menu button back at its pause-menu position, since the game-over
	    	// screen moves it, then opens mode selection.
	    	case R.drawable.fr2newgame:
	    		mainMenuButton.setBounds(scaleWidth(100,screenWidth), scaleHeight(302,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
				GameState.setState(1);
				GameActivity.fromHighscores = false;
	    	break;
	    	case R.drawable.fr2highscores:
	    		GameState.setState(503);
	    		com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/HIGHSCORE");
	    	break;
	    	// Opens settings, state 2, and sends the activity a menu message.
	    	case R.drawable.fr2settings:
	    		GameState.setState(2);
	    		
	    		pendingMessage =
	    			((GameActivity)context).messageHandler.obtainMessage();
					messageData.putString("decide", "menu");
					pendingMessage.setData(messageData);
					((GameActivity)context).messageHandler.sendMessage(pendingMessage);
			break;
	    	case R.drawable.fr2moregames:
	    		 com.ralrozo.an.commonlibrary.MoreGamesManager.showMoreGames();
			break;
			case R.drawable.fr2_help:
				GameState.setState(50);
			break;
			case R.drawable.fr2_about:
				// The about image is decoded on demand and recycled by the back button; the scroll
				// starts at 308, the top value that onTouchEvent allows.
				gameState.helpBitmap = BitmapFactory.decodeResource
						(getResources(), R.drawable.fruitedxmas_about, 
								bitmapOptions);
				 
				GameState.scrollPaused = false;
				GameState.aboutScrollY = 308;
				GameState.setState(51);
			break;
			// Each help page decodes its own image into helpBitmap and starts at scroll 0; the
			// back button recycles it.
			case R.drawable.fr2_gamemode:
				
				gameState.helpBitmap = BitmapFactory.decodeResource
						(getResources(), R.drawable.fr2_help_2, 
								bitmapOptions);
				 
				GameState.helpScrollY = 0;
				GameState.setState(501);		
			break;
			case R.drawable.fr2_gameplay:
				
				gameState.helpBitmap = BitmapFactory.decodeResource
				(getResources(), R.drawable.fr2_help_1, 
						bitmapOptions);
				
				GameState.helpScrollY = 0;
				GameState.setState(502);
			break;
			// From the level-complete state, returns to the game screen and starts the next level.
			case R.drawable.fr2_next_btn:
				screenState = 1;
				GameLogic.setState(1);
				GameLogic.startNextLevel();
			break;
	    	// Mode buttons act on the current menu state. In state 1, mode selection, a nonzero
	    	// saved state for the mode makes the activity show an alert numbered for the mode, 10
	    	// for classic; otherwise a new game starts in mode 10 on the game screen.
	    	case R.drawable.fr2classic_130x80:
	    		decide = GameState.getState();
	    		
	    		if(decide == 1){
	    			GameActivity.savedGameState = GameActivity.savedGames.getInt("fruited2v1.0.0_cl_gamestate", 0);

	    			if(GameActivity.savedGameState != 0){
		    			screenState = 0;
		    			pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
		        		messageData.putString("decide", "alert");
		        		messageData.putInt("alert", 10);
		        		pendingMessage.setData(messageData);
		              ((GameActivity) context).messageHandler.sendMessage(pendingMessage);
	    			}else{
	    				
	    				GameLogic.setGameMode(10);
	    				GameLogic.setNewGame(true);
	    				screenState = 1;
	    				GameLogic.setState(1);
	    			}
	    		}
	    		if(decide == 3){
	    			// With leaderboardMode false, the in-app table opens (state 30, category
	    			// 0). With it true, the online leaderboard for the mode is shown.
	    			if(!leaderboardMode){
	    				screenState = 0;
	    		GameState.setState(30);
	    		GameActivity.highscoreCategory = 0;
	    			}else{
	    				GameActivity.getGameHelper().showLeaderboard(context.getString(R.string.lead_Classic));
	    			}
	    		}
			break;
	    	// Same flow for score panic with mode 11 and alert 11; this alert message also puts
	    	// ads false into the shared bundle.
	    	case R.drawable.fr2scorepanic_135x85:
	    		decide = GameState.getState();
	    		
	    		if(decide == 1){
	    			GameActivity.savedGameState = GameActivity.savedGames.getInt("fruited2v1.0.0_sp_gamestate", 0);
	    			
	    			if(GameActivity.savedGameState != 0){
		    			screenState = 0;
		    			pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
		        		messageData.putString("decide", "alert");
		        		messageData.putBoolean("ads", false);
		        		messageData.putInt("alert", 11);
		        		pendingMessage.setData(messageData);
		              ((GameActivity) context).messageHandler.sendMessage(pendingMessage);
	    			}else{

	    				GameLogic.setGameMode(11);
	    				GameLogic.setNewGame(true);
	    				screenState = 1;
	    				GameLogic.setState(1);
	    			}
	    		}
	    		if(decide == 3){
	    			if(!leaderboardMode){
	    				screenState = 0;
	    		     GameState.setState(31);
	    		     GameActivity.highscoreCategory = 1;
	    			}else{
	    				GameActivity.getGameHelper().showLeaderboard(context.getString(R.string.lead_Score_Panic));
	    			}
	    		}
			break;
	    	
	    	// Time attack with no saved game goes to the minute picker, state 10, instead of
	    	// starting; mode 12 is set there by the minute buttons. From the highscore mode list
	    	// it opens the minute picker in state 32 without checking leaderboardMode.
	    	case R.drawable.fr2timeattack_120x95:
	    		decide = GameState.getState();
	    		
	    		if(decide == 1){
	    			GameActivity.savedGameState = GameActivity.savedGames.getInt("fruited2v1.0.0_tm_gamestate", 0);
	    			
	    			if(GameActivity.savedGameState != 0){
		    			screenState = 0;
		    			pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
		        		messageData.putString("decide", "alert");
		        		messageData.putInt("alert", 12);
		        		pendingMessage.setData(messageData);
		              ((GameActivity) context).messageHandler.sendMessage(pendingMessage);
	    			}else{
	    				screenState = 0;
	    				GameState.setState(10);
	    			}
	    		}
	    		if(decide == 3){
	    			screenState = 0;
	    			GameState.setState(32);
	    		}
			break;
	    	// Continuous uses mode 13 and alert 13 and has no highscore action; in state 3 it is
	    	// neither enabled nor handled.
	    	case R.drawable.fr2continuous_130x85:
	    		decide = GameState.getState();
	    		
	    		if(decide == 1){
	    			GameActivity.savedGameState = GameActivity.savedGames.getInt("fruited2v1.0.0_cn_gamestate", 0);
	    			
	    			if(GameActivity.savedGameState != 0){
		    			screenState = 0;
		    			pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
		        		messageData.putString("decide", "alert");
		        		messageData.putInt("alert", 13);
		        		pendingMessage.setData(messageData);
		              ((GameActivity) context).messageHandler.sendMessage(pendingMessage);
	    			}else{

	    				GameLogic.setGameMode(13);
	    				GameLogic.setNewGame(true);
	    				screenState = 1;
	    				GameLogic.setState(1);
	    			}
	    		}
			break;
	    	// Each minute button stores its duration first, in any state. In state 10 it starts a
	    	// time attack game in mode 12; in state 32 it opens that duration's table, states 320,
	    	// 321 and 323 with categories 2, 3 and 4, or the online leaderboard.
	    	case R.drawable.fivemin_btn:
	    		decide = GameState.getState();
	    		GameActivity.timeAttackMinutes = 5;
	    		
	    		if(decide == 10){
	    			GameLogic.setGameMode(12);
	    			GameLogic.setNewGame(true);
	    			screenState = 1;
	    			GameLogic.setState(1);
	    		}
	    		if(decide == 32){
	    			if(!leaderboardMode){
	    				screenState = 0;
	    				GameState.setState(320);
	    				GameActivity.highscoreCategory = 2;
	    			}else{
	    				GameActivity.getGameHelper().showLeaderboard(context.getString(R.string.lead_Time_Min5));
	    			}
	    		}
	    	break;
	    	case R.drawable.tenmin_btn:
	    		decide = GameState.getState();
	    		GameActivity.timeAttackMinutes = 10;
	    		
	    		if(decide == 10){
	    			GameLogic.setGameMode(12);
	    			GameLogic.setNewGame(true);
	    			screenState = 1;
	    			GameLogic.setState(1);
	    		}
	    		if(decide == 32){
	    			if(!leaderboardMode){
	    				screenState = 0;
	    				GameState.setState(321);
	    				GameActivity.highscoreCategory = 3;
	    			}else{
	    				GameActivity.getGameHelper().showLeaderboard(context.getString(R.string.lead_Time_Min10));
	    			}
	    		}
	    	break;
	    	case R.drawable.thirtymin_btn:
	    		decide = GameState.getState();
	    		GameActivity.timeAttackMinutes = 30;
	    		
	    		if(decide == 10){
	    			GameLogic.setGameMode(12);
	    			GameLogic.setNewGame(true);
	    			screenState = 1;
	    			GameLogic.setState(1);
	    		}
	    		if(decide == 32){
	    			if(!leaderboardMode){
	    				screenState = 0;
	    				GameState.setState(323);
	    				GameActivity.highscoreCategory = 4;
	    			}else{
	    				GameActivity.getGameHelper().showLeaderboard(context.getString(R.string.lead_Time_Min30));
	    			}
	    		}
	    	break;
	    	case R.drawable.fr2i:
	    		GameState.setState(5);
	    	break;
	
	// Sharing goes through the activity's game helper only when one exists.
	case R.drawable.btn_taptoshare:
		if(GameActivity.getGameHelper() != null){
		  GameActivity.getGameHelper().share("Playing Fruited XMAS android free game, interesting and very addictive, I highly recommend it.", (Activity)context);
		}
	break;
	// Back moves one level up the menu tree: help pages 501 and 502 return to help 50, help and
	// about return to the main menu, the minute picker 10 returns to mode selection 1, score
	// tables 30, 31 and 32 return to the mode list 3, the minute tables return to 32, level select
	// 101 returns to 10, and every other state goes to the main menu. Leaving a help or about page
	// recycles its bitmap. Outside the menus the button only closes the in-game settings overlay.
	case R.drawable.backbtn:
		decide = GameState.getState();
		
		if(screenState == 0){
		if(decide == 50){
			GameState.setState(0);
			
			Ad_Handler.ad_ints_displayAd();
			com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/MAINMENU");
		}else
		if(decide == 501){
			GameState.setState(50);
			
			if(gameState.helpBitmap !=null){
				gameState.helpBitmap.recycle();
				gameState.helpBitmap = null;
			}
			
			Ad_Handler.ad_ints_displayAd();
		}else if(decide == 502){
			GameState.setState(50);
			
			if(gameState.helpBitmap !=null){
				gameState.helpBitmap.recycle();
				gameState.helpBitmap = null;
			}
			
			Ad_Handler.ad_ints_displayAd();
		}else if(decide == 51){
			GameState.setState(0);
			GameState.scrollPaused = false;
			
			if(gameState.helpBitmap !=null){
				gameState.helpBitmap.recycle();
				gameState.helpBitmap = null;
			}
			
			Ad_Handler.ad_ints_displayAd();
			com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/MAINMENU");
		}else{
			if(decide == 10){
				GameState.setState(1);
				
			}else{
				if(decide == 32 || decide == 30 || decide == 31){
					GameActivity.highscorePage = 0;
					GameState.showLocalScores = true;
					
					GameState.showRetry = false;
					
					GameState.setState(3);
					Ad_Handler.ad_ints_displayAd();
				}else
					if(decide == 320 || decide == 321 || decide == 323){
					GameActivity.highscorePage = 0;
					GameState.showLocalScores = true;
					
					GameState.showRetry = false;
					GameState.setState(32);
				}else{
					if(decide == 101){
						GameState.setState(10);
						
				}else{
				if(decide == 2){
					GameState.setState(0);
					Ad_Handler.ad_ints_displayAd();
					com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/MAINMENU");
				}else{
					
					GameState.setState(0);
					Ad_Handler.ad_ints_displayAd();
					com.ralrozo.an.analytics.AnalyticsTracker.trackPage(context, "/MAINMENU");
				}
				}
			}
			}
		}
		}else{
			if(GameActivity.gameSettingsOpen) GameActivity.gameSettingsOpen = false;
		}
	break;
	default:
	break;
			}
	
	}

	/**
	 * Size changes are ignored; the layout comes from setViewSize.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	/**
	 * Starts a new render thread for each new surface, with its running flag set and its destroyed
	 * flag cleared.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

			renderThread = new RenderThread(holder, this);
			
			renderThread.setDestroyed(false);
			renderThread.setRunning(true);
			renderThread.start();
	}
	

	/**
	 * Clears the running flag and marks the thread destroyed; it returns without waiting for the
	 * thread to end.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		renderThread.setDestroyed(true);
		renderThread.setRunning(false);
	}

	/**
	 * Draws one frame. After the one-time renderer set-up it records the frame time, waits while a
	 * touch handler holds isDrawing, then draws the screen for screenState. On menu and game
	 * frames the buttons are switched off first and the ones shown switched back on, so a button
	 * from an earlier screen does not stay active. The frame ends with the loaded message, FPS
	 * bookkeeping and lastFrameTime.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		currentCanvas = canvas;

		// First frame only: timing starts from now, so the first frame gap is 0, and the Renderer
		// is created for this canvas and the stored size.
		if (!rendererReady) {
			frameTimeNow = System.currentTimeMillis();
			lastFrameTime = frameTimeNow;

			fpsStartTime = frameTimeNow;
			frameCount = 0;
			fpsValue = 0;

			renderer = new Renderer(this);

			renderer.setCanvas(canvas);
			renderer.setViewSize(screenWidth, screenHeight, sizeSet);
			rendererReady = true;
		}

		frameTimeNow = System.currentTimeMillis();

		// Other half of the handshake: raise isUpdating first, then, while the touch thread holds
		// isDrawing, lower it and wait. Each side raises its own flag before it reads the other's,
		// so the two never both go on. isUpdating is cleared again before the FPS code below.
		isUpdating = true;
		while (isDrawing) {
			isUpdating = false;
			try {
				Thread.sleep(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isUpdating = true;
		}

		switch (screenState) {
		case 0: // Loader

			// Menu states other than the main menu, about and the help pages sleep 50 ms per
			// frame, which holds those screens to at most 20 frames a second.
			if (GameState.getState() != 501 && GameState.getState() != 502 &&
					GameState.getState() != 0 && GameState.getState() != 51) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// GameState draws the screen content before the buttons, so the buttons appear on top.
			gameState.draw(canvas);
			int decide = GameState.getState();
			
			rateItButton.setActive(false);
			resumeButton.setActive(false);
			settingsMenuButton.setActive(false);
			mainMenuButton.setActive(false);
			
			pauseButton.setActive(false);
			hintButton.setActive(false);
			
			selectScreenButton.setActive(false);
			tapToShareButton.setActive(false);
			leaderboardButton.setActive(false);
			achievementsButton.setActive(false);
			localHighscoreButton.setActive(false);
			backButton.setActive(false);
			newGameButton.setActive(false);
			moreGamesButton.setActive(false);
			highscoreButton.setActive(false);
			settingsButton.setActive(false);
			classicButton.setActive(false);
			scorePanicButton.setActive(false);
			timeAttackButton.setActive(false);
			continuousButton.setActive(false);
			helpButton.setActive(false);
			aboutButton.setActive(false);
			achievementsMenuButton.setActive(false);
			leaderboardMenuButton.setActive(false);
			gameModeButton.setActive(false);
			gamePlayButton.setActive(false);
			fiveMinButton.setActive(false);
			tenMinButton.setActive(false);
			thirtyMinButton.setActive(false);
			scoreButton.setActive(false);
			submitButton.setActive(false);
			myPhoneTabButton.setActive(false);
			onlineTabButton.setActive(false);
			weeklyTabButton.setActive(false);
			monthlyTabButton.setActive(false);
			gameSoundToggle.setActive(false);
			specialSoundToggle.setActive(false);
			onlineUpdateToggle.setActive(false);
			plainModeToggle.setActive(false);
			nextButton.setActive(false);
			retryButton.setActive(false);
			
			
			if (screenState == 0) {
				if (decide == 0) {

					newGameButton.setActive(true);
					highscoreButton.setActive(true);
					settingsButton.setActive(true);
					helpButton.setActive(true);
					aboutButton.setActive(true);
					achievementsMenuButton.setActive(true);
					leaderboardMenuButton.setActive(true);
					moreGamesButton.setActive(true);
					tapToShareButton.setActive(true);

					newGameButton.draw(currentCanvas);
					moreGamesButton.draw(currentCanvas);
					highscoreButton.draw(currentCanvas);
					settingsButton.draw(currentCanvas);
					helpButton.draw(currentCanvas);
					aboutButton.draw(currentCanvas);
					achievementsMenuButton.draw(currentCanvas);
					leaderboardMenuButton.draw(currentCanvas);
				}
				if (decide == 1) {

					backButton.setActive(true);
					classicButton.setActive(true);
					scorePanicButton.setActive(true);
					timeAttackButton.setActive(true);
					continuousButton.setActive(true);
					rateItButton.setActive(true);

					backButton.draw(currentCanvas);
					classicButton.draw(currentCanvas);
					scorePanicButton.draw(currentCanvas);
					timeAttackButton.draw(currentCanvas);
					continuousButton.draw(currentCanvas);
					rateItButton.draw(currentCanvas);
				}
				if(decide == 10){

					backButton.setActive(true);
					fiveMinButton.setActive(true);
					tenMinButton.setActive(true);
					thirtyMinButton.setActive(true);
					selectScreenButton.setActive(true);

					backButton.draw(currentCanvas);
					fiveMinButton.draw(currentCanvas);
					tenMinButton.draw(currentCanvas);
					thirtyMinButton.draw(currentCanvas);
					selectScreenButton.draw(currentCanvas);
				}
				
				if(decide == 101){
					backButton.setActive(true);					
					backButton.draw(currentCanvas);
				}
				
				if (decide == 3) {

					classicButton.setActive(true);
					scorePanicButton.setActive(true);
					timeAttackButton.setActive(true);
					backButton.setActive(true);

					backButton.draw(currentCanvas);
					classicButton.draw(currentCanvas);
					scorePanicButton.draw(currentCanvas);
					timeAttackButton.draw(currentCanvas);
				}
				if(decide == 503){
					leaderboardButton.setActive(true);
					achievementsButton.setActive(true);
					localHighscoreButton.setActive(true);

					leaderboardButton.draw(currentCanvas);
					achievementsButton.draw(currentCanvas);
					localHighscoreButton.draw(currentCanvas);

					backButton.setActive(true);
					backButton.draw(currentCanvas);
				}

				// On score tables back and both source tabs are enabled; the weekly and monthly
				// tabs only for the online list, and retry only while GameState.showRetry is set.
				if (decide == 30 || decide == 31 || decide == 320 || decide == 321 || decide == 323) {

					backButton.setActive(true);
					backButton.draw(currentCanvas);
					if (!GameState.showLocalScores) {
						weeklyTabButton.setActive(true);
						monthlyTabButton.setActive(true);
						weeklyTabButton.draw(currentCanvas);
						monthlyTabButton.draw(currentCanvas);
					}
					myPhoneTabButton.setActive(true);
					onlineTabButton.setActive(true);
					if (GameState.showRetry) { 
								retryButton.setActive(true);
								retryButton.draw(currentCanvas);
					}
				}
				if (decide == 2) {
					backButton.setActive(true);
					gameSoundToggle.setActive(true);
					specialSoundToggle.setActive(true);
					onlineUpdateToggle.setActive(true);
					plainModeToggle.setActive(true);

					backButton.draw(currentCanvas);
					gameSoundToggle.draw(currentCanvas);
					specialSoundToggle.draw(currentCanvas);
					plainModeToggle.draw(currentCanvas);
					onlineUpdateToggle.draw(currentCanvas);

				}
				if(decide == 32){
					backButton.setActive(true);
					fiveMinButton.setActive(true);
					tenMinButton.setActive(true);
					thirtyMinButton.setActive(true);
					
					backButton.draw(currentCanvas);
					fiveMinButton.draw(currentCanvas);
					tenMinButton.draw(currentCanvas);
					thirtyMinButton.draw(currentCanvas);
				}
				if(decide == 50){
					backButton.setActive(true);
					
					gameModeButton.setActive(true);
					gamePlayButton.setActive(true);
					
					backButton.draw(currentCanvas);
					
					gameModeButton.draw(currentCanvas);
					gamePlayButton.draw(currentCanvas);
					
					
				}
				
				if(decide == 501 || decide == 502){
					backButton.setActive(true);
					
					backButton.draw(currentCanvas);
				}
				
				if(decide == 51){
					backButton.setActive(true);
					backButton.draw(currentCanvas);
				}
			}
			// TouchManager draws its layer for the current state after the buttons.
			TouchManager.draw(GameState.getState(), canvas, renderer);

			if (showIntro && GameState.getState() == 0) {
				// Pulse the "new" badge between 44 and 64 pixels
				float step = (frameTimeNow - lastFrameTime) * 0.008F;
				// pulseShrinking flips at each end, with the size clamped to 64 and 44, so it runs
				// up and down without stopping.
				if (gameState.pulseSize < 64.0F && !gameState.pulseShrinking) {
					gameState.pulseSize += 3.0F * step;
					if (gameState.pulseSize >= 64.0F) {
						gameState.pulseSize = 64.0F;
					}
				} else {
					gameState.pulseShrinking = true;
				}
				if (gameState.pulseSize > 44.0F && gameState.pulseShrinking) {
					gameState.pulseSize -= step * 3.0F;
					if (gameState.pulseSize <= 44.0F) {
						gameState.pulseSize = 44.0F;
					}
				} else {
					gameState.pulseShrinking = false;
				}
				// The badge stays centred at x 192 and y 282, that is 250 plus 32, whatever its
				// size.
				GameState.imageRenderer.drawImage(R.drawable.new_but_hd, 192.0F - gameState.pulseSize / 2.0F,
						250.0F - gameState.pulseSize / 2.0F + 32.0F, gameState.pulseSize, gameState.pulseSize);
			}
			break;
		case 1: // Game
			// Board logic advances using this and the previous frame time before the board is
			// drawn.
			GameLogic.update(frameTimeNow, lastFrameTime);
			GameLogic.draw(canvas);

			// Menu, pause and game-over buttons are cleared on each game frame, and those for the
			// current GameLogic state are enabled below.
			classicButton.setActive(false);
			scorePanicButton.setActive(false);
			timeAttackButton.setActive(false);
			continuousButton.setActive(false);
			backButton.setActive(false);
			fiveMinButton.setActive(false);
			tenMinButton.setActive(false);
			thirtyMinButton.setActive(false);
			selectScreenButton.setActive(false);
			settingsMenuButton.setActive(false);
			mainMenuButton.setActive(false);
			resumeButton.setActive(false);
			pauseButton.setActive(false);
			hintButton.setActive(false);
			nextButton.setActive(false);
			tapToShareButton.setActive(false);
			leaderboardButton.setActive(false);
			achievementsButton.setActive(false);
			localHighscoreButton.setActive(false);
			scoreButton.setActive(false);
			submitButton.setActive(false);
			gameSoundToggle.setActive(false);
			specialSoundToggle.setActive(false);
			onlineUpdateToggle.setActive(false);
			rateItButton.setActive(false);
			
			menuSubState = GameLogic.getState();
			if (screenState == 1) {
				switch (menuSubState) {
				case 1: // Playing
					// Pause and hint are drawn only while GameLogic shows controls; hint is drawn
					// in every mode but enabled only in mode 10.
					if (GameLogic.controlsVisible) {
						pauseButton.setActive(true);
						if (GameLogic.getGameMode() == 10) {
							hintButton.setActive(true);
						}
						pauseButton.draw(currentCanvas);
						hintButton.draw(currentCanvas);
					}
					break;
				case 2: // Paused
					// With the in-game settings open, the pause menu is replaced by three toggles
					// and back; plain mode is not offered here.
					if (GameActivity.gameSettingsOpen) {
						gameSoundToggle.setActive(true);
						specialSoundToggle.setActive(true);
						onlineUpdateToggle.setActive(true);
						backButton.setActive(true);
						backButton.draw(currentCanvas);
						gameSoundToggle.draw(currentCanvas);
						specialSoundToggle.draw(currentCanvas);
						onlineUpdateToggle.draw(currentCanvas);
						break;
					}
					settingsMenuButton.setActive(true);
					mainMenuButton.setActive(true);
					resumeButton.setActive(true);
					settingsMenuButton.draw(currentCanvas);
					mainMenuButton.draw(currentCanvas);
					resumeButton.draw(currentCanvas);
					break;
				case 3: // Level complete
					nextButton.setActive(true);
					nextButton.draw(currentCanvas);
					break;
				case 4: // Game over
					mainMenuButton.setActive(true);
					mainMenuButton.draw(currentCanvas);
					// Before submission the submit button is enabled and drawn; after it, the
					// score button once the submit has finished, while during the submit the
					// submit button is drawn but left disabled.
					if (!GameActivity.scoreSubmitted) {
						submitButton.setActive(true);
						submitButton.draw(currentCanvas);
					} else if (!GameLogic.submitInProgress) {
						scoreButton.setActive(true);
						scoreButton.draw(currentCanvas);
					} else {
						submitButton.draw(currentCanvas);
					}
					// The main menu button moves beside the submit button on this screen; the
					// new-game button restores its pause-menu bounds.
					mainMenuButton.setBounds(scaleWidth(200,screenWidth), scaleHeight(388,screenHeight), scaleWidth(125,screenWidth), scaleHeight(45,screenHeight));
					break;
				default:
					break;
				}
			}
			break;
		case 2: // Splash Screen
			splashScreen.draw(canvas);
			
			
			// The first splash frame only sets splashShown, so the splash is on screen before
			// loading starts; the second sends message 5 to the startup handler, prepares
			// ResourceLoader and starts the loader thread, and splashDone keeps this from
			// repeating.
			if(splashShown && !splashDone){
				GameActivity.startupHandler.sendEmptyMessage(5);
				ResourceLoader.prepare();
				loaderThread.start();
				
				splashDone = true;
			}
			
			splashShown = true;

			break;
		default:
			break;
		}

		// First menu frame only: tells the activity that loading has finished, which also lets
		// onTouchEvent start accepting touches.
		if (screenState == 0 && firstFrame) {
			pendingMessage = ((GameActivity) context).messageHandler.obtainMessage();
			messageData.putString("decide", "loaded");
			pendingMessage.setData(messageData);
			((GameActivity) context).messageHandler.sendMessage(pendingMessage);

			firstFrame = false;
		}

		// isUpdating drops before the FPS code, so touch handlers waiting in their loops can go on
		// while the bookkeeping below runs.
		isUpdating = false;

		// Code to get FPS.
		if (frameTimeNow - fpsStartTime > 1000) {
			// frames per second, rounded to 2 decimal places
			fpsValue = (double) (frameCount * 1000) / (frameTimeNow - fpsStartTime);
			frameCount = 0;
			fpsStartTime = frameTimeNow;
			// Cuts rather than rounds: 62 frames over 1020 ms give 60.784..., then 6078
			// hundredths, stored as 60.78.
			fpsValue = ((int) (fpsValue * 100)) / 100.0;
		}

		frameCount += 1;

		fpsDisplay = (int) fpsValue;

		// This must be the last code
		lastFrameTime = frameTimeNow;
	}

	/**
	 * Handles every touch and always returns true, so the view keeps receiving the rest of each
	 * gesture. Touches are dropped until the first menu frame and while the more-games dialog is
	 * showing. TouchManager sees each remaining event; this view's own handling runs only when no
	 * popup or dialog is flagged, or the popup is closed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (firstFrame || com.ralrozo.an.commonlibrary.MoreGamesManager.isDialogShowing()) return true;

		boolean allowEvent = true;

		int X = (int) event.getX();
		int Y = (int) event.getY();

		if ((!TouchManager.popupShown && !TouchManager.dialogShown) || !TouchManager.popup.isOpen()) 
				allowEvent = true;
		else 
				allowEvent = false;

		TouchManager.handleTouch(event);

		if (allowEvent) {
			int decide = GameState.getState();
			// Events for a second finger carry other action values and match none of these.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
 				// A down stops any help-page fling by setting the velocity to -1 and resets
 				// touchSpeed before the buttons see the touch; if a button consumed it, nothing
 				// else handles this down.
 				GameState.scrollVelocity = -1.0F;
				touchSpeed = 1.0F;
				touchConsumed = false;
				dispatchButtonEvent(X, Y, 0);
				
				if (touchConsumed) {
					return true;
				}
				

				touchUpTime = touchDownTime = frameTimeNow;
				if (screenState == 1) {
					// Converts the point to a board cell: the column is X over the scaled cell
					// width, and the row is Y minus the scaled top margin over the scaled cell
					// height. Java integer division truncates toward zero, so a point less than
					// one cell above the board still gives row 0; GameLogic receives whatever row
					// and column come out.
					int x = X / scaleWidth(GameLogic.CELL, getWidth());
					int y = (Y - scaleHeight(GameLogic.TOP, getHeight())) / scaleHeight(GameLogic.CELL, getHeight());
					updateGameArea(y, x);
				}
				
				if (screenState == 0) {
					
					// Level select is a 3 by 3 grid where level = row * 3 + column: a tap in the
					// middle column, second band gives 4. The first column's bottom band ends at
					// design y 385 and the other two at 460; taps in the gaps between bands keep
					// selectedLevel as it was.
					if(decide == 101){
						if(X >= scaleWidth(9,getWidth()) && X <= scaleWidth(105,getWidth())){
							if(Y >= scaleHeight(90,getHeight()) && Y <= scaleHeight(200,getHeight())){
								selectedLevel = 0;
							}
							if(Y >= scaleHeight(220,getHeight()) && Y <= scaleHeight(300,getHeight())){
								selectedLevel = 3;
							}
							if(Y >= scaleHeight(320,getHeight()) && Y <= scaleHeight(385,getHeight())){
								selectedLevel = 6;
							}
						}else
						if(X >= scaleWidth(120,getWidth()) && X <= scaleWidth(205,getWidth())){
							if(Y >= scaleHeight(90,getHeight()) && Y <= scaleHeight(200,getHeight())){
								selectedLevel = 1;
							}
							if(Y >= scaleHeight(220,getHeight()) && Y <= scaleHeight(300,getHeight())){
								selectedLevel = 4;
							}
							if(Y >= scaleHeight(320,getHeight()) && Y <= scaleHeight(460,getHeight())){
								selectedLevel = 7;
							}
						}else
						if(X >= scaleWidth(220,getWidth()) && X <= scaleWidth(305,getWidth())){
							if(Y >= scaleHeight(90,getHeight()) && Y <= scaleHeight(200,getHeight())){
								selectedLevel = 2;
							}
							if(Y >= scaleHeight(220,getHeight()) && Y <= scaleHeight(300,getHeight())){
								selectedLevel = 5;
							}
							if(Y >= scaleHeight(320,getHeight()) && Y <= scaleHeight(460,getHeight())){
								selectedLevel = 8;
							}
						}
						
				}
					
				// A touch holds the about page's auto-scroll until lift; on help pages it records
				// the start Y for drag direction.
				if(decide == 51){
					GameState.scrollPaused = true;
					}
				
				if(decide == 501 || decide == 502){
					lastTouchY = (int) event.getY();
					
				}
				
					
				}
			}
			
			// A move drags across the board, sending each cell it reaches to updateGameArea, and
			// scrolls the about and help pages on the menus.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (screenState == 1) {
					int new_X = X / scaleWidth(GameLogic.CELL, getWidth());
					int new_Y = (Y - scaleHeight(GameLogic.TOP, getHeight()))
							/ scaleHeight(GameLogic.CELL, getHeight());
					updateGameArea(new_Y, new_X);
				}
				
				int currentY;
				if (screenState == 0) {
					currentY = (int) event.getY();
					int difference =  0;
					
					if(lastTouchY >= currentY){
						difference = lastTouchY - currentY;
					}else{
						difference = currentY - lastTouchY;
					}
					
					// Moves of 2 pixels or less since the last event only pause scrolling.
					if(difference <= 2){
						GameState.scrollPaused = true;
					}else{
						// The about page moves 4 units per move event, down in value for an upward
						// drag, and any position outside -420 to 308 is reset to 308.
						if(decide == 51){
							if(lastTouchY > currentY){ 
								GameState.aboutScrollY -= 4f;
							}else{
								GameState.aboutScrollY += 4f;
							}
							
							if(GameState.aboutScrollY < -420 || GameState.aboutScrollY > 308){
								GameState.aboutScrollY = 308;
							}
						}
						
						// Help pages step helpScrollY by touchSpeed, -5 or 5 per move event, and
						// remember the direction for the fling on lift.
						if(decide == 501 || decide == 502){
							GameState.scrollPaused = false;
							if(lastTouchY > currentY){ 
								scrollingUp = true;
								touchSpeed = -5.0f;
							}else{
								scrollingUp = false;
								touchSpeed = 5.0f;
							}
							
							GameState.helpScrollY += touchSpeed;
						}
					}
				}else{
					currentY = 0;
				}
				
				lastTouchY = currentY;
			}

			// A lift completes button presses through the up dispatch, resumes the about
			// auto-scroll, and on help pages starts a fling at 7.5 per step in the direction of
			// the last drag.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				dispatchButtonEvent(X, Y, 1);
				
				if (screenState == 0) {
				
				if(decide == 51){
				GameState.scrollPaused = false;
				}
				
				if(decide == 501 || decide == 502){
					if(scrollingUp){
						GameState.scrollDirection = 0;			//UP
						GameState.scrollVelocity = -7.5f;
					}else{ 
						GameState.scrollDirection = 1;			//DOWN
						GameState.scrollVelocity = 7.5f;
					}
				}
			   } 
				
				
			}
		}
		return true;
	    }
	/**
	 * Closing the interstitial background screen only clears intsAdShowing.
	 */
	@Override
	public void IntsBgScrClose() {
		intsAdShowing = false;
	}

	@Override
	public void IntsBgScrStart() {
		
	}

	/**
	 * Skipped and closed interstitials clear the showing flag and bring back the banner, and show
	 * the menu ad view only while the main menu is on screen.
	 */
	@Override
	public void IntsStartUpAdSkiped() {
		intsAdShowing = false;
		
		if(screenState == 0 && GameState.getState() == 0){
			if(GameActivity.menuAdView != null) GameActivity.menuAdView.show();
		}
		
		Ad_Handler.ad_ban_showAdView();
		
	}
	@Override
	public void IntsAdClosed() {
		intsAdShowing = false;
		
		if(screenState == 0 && GameState.getState() == 0){
			if(GameActivity.menuAdView != null) GameActivity.menuAdView.show();
		}
		
		Ad_Handler.ad_ban_showAdView();
		
	}
	/**
	 * While an interstitial is shown, the menu ad view on the main menu and the banner are hidden;
	 * intsAdShowing is not set here.
	 */
	@Override
	public void IntsAdDisplayed() {
		if(screenState == 0 && GameState.getState() == 0){
			if(GameActivity.menuAdView != null) GameActivity.menuAdView.hide();
		}
		Ad_Handler.ad_ban_hideAdView();
	}
}
