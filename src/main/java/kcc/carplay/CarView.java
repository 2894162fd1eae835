/*
 * Runs a scrolling car-dodging game on a SurfaceView. An inner render thread loops: it locks the
 * surface canvas and draws the screen for the current state (start menu, race, high scores,
 * instructions, game over), while onTouch on the UI thread turns taps into flags and position
 * changes. Nearly all game state lives in CarView's fields and is shared by both threads, and each
 * frame and each touch run under the view's own lock. Screen changes go through wipe animations in
 * the thread, which end by calling setGameState to reset that screen's state. surfaceCreated must
 * set the thread running before starting it, and surfaceDestroyed stops it, joins it and frees the
 * sounds.
 */
package kcc.carplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.util.Random;

/**
 * Implements the surface callbacks itself (registered in the constructor) and is its own touch
 * listener, so one object owns both the thread lifecycle and the input handling.
 */
public class CarView extends SurfaceView implements View.OnTouchListener,
		SurfaceHolder.Callback 
{
	/**
	 * Holder of this view's surface; the thread receives the same object and uses it both to lock
	 * the canvas and as the lock for state changes.
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Render thread; replaced by a new one in surfaceCreated once the old one has terminated, and
	 * null when the view is built in edit mode.
	 */
	private CarViewThread thread;

	/**
	 * Minimum gap in milliseconds between road scroll steps in the race.
	 */
	private long mTaskIntervalInMillis = 10;

	/**
	 * Timer pair that paces drawGameOver's explosion steps; the start is set at round start and
	 * the current value is read each race frame.
	 */
	private long mGameGiftTime = 0;
	private long mCurrentGiftTime = 0;

	/**
	 * One Paint per spark circle of drawDrops, rebuilt empty each time a burst ends.
	 */
	private Paint[] mCirclePaint;

	/**
	 * Scaled pixels scrolled since the last gift spawned; a gift spawns once this reaches 1920
	 * scaled pixels.
	 */
	private int nGiftDistance;
	/**
	 * Vertical bounds of the two road images: nTop..nBottom for the lower copy, nNTop..nNBottom
	 * for the copy stacked above it.
	 */
	private int nTop, nNTop, nBottom, nNBottom;
	/**
	 * Centre of the player-crash explosion, captured at the moment of collision.
	 */
	private int nTempOverX;
	private int nTempOverY;
	/**
	 * Road and gift speed in scaled pixels per scroll step; zero while the race is frozen.
	 */
	private int nVelocity;
	/**
	 * Distance scrolled since the speed was last restored; once it exceeds 1920 scaled pixels the
	 * base speed returns.
	 */
	private int nSVelocity;
	/**
	 * Speed of ordinary other cars, base speed plus 8 scaled; type-3 cars use nCar3Velocity, base
	 * plus 15.
	 */
	private int nCarVelocity;
	private int nCar3Velocity;
	/**
	 * Pause toggle counter: it starts at 1 each round, each press on the pause button adds one,
	 * and an odd value means running.
	 */
	private int nOENum;
	/**
	 * Spark origin for drawDrops, taken from the last side touch, armored hit or fire hit.
	 */
	private int nTempCarTop;
	private int nTempCarLeft;
	/**
	 * Launch point of the fire shot: the player car's horizontal centre and top edge at the moment
	 * of pickup.
	 */
	private int nFireCenterX;
	private int nFireCenterY;
	/**
	 * Number of gifts spawned this round, which is also the next free slot in the gift arrays.
	 */
	private int nCurrentGiftIn;
	/**
	 * Number of other cars spawned, which is the next free slot in the car arrays; the bomb resets
	 * it to 0.
	 */
	private int nCurrentCarIn;
	/**
	 * First car slot still drawn and tested; every car loop skips the slots below it.
	 */
	private int nStartNote;
	/**
	 * First gift slot still drawn and tested.
	 */
	private int nGiftNote;
	/**
	 * Number of spark circles placed so far in the current burst.
	 */
	private int nCircleIndex;
	/**
	 * Step of the five-frame bomb sequence, 0..4.
	 */
	private int nBombScreen;
	/**
	 * Offset and frame counter of the vertical-strip wipe (drawHEffect); nHY is also the offset of
	 * the full-screen slide (drawHHEfect).
	 */
	private int nHY, nHYY;
	/**
	 * Offset and frame counter of the horizontal-strip wipe (drawVEfect).
	 */
	private int nVX, nVXX;
	/**
	 * True while a spark burst is playing.
	 */
	private boolean bDropsFlag;
	/**
	 * True while the race is frozen by pause, crash or bomb; it blocks scrolling, spawning and
	 * steering.
	 */
	private boolean bStopFlag;
	/**
	 * True while the crash explosion plays.
	 */
	private boolean bGameOver;
	/**
	 * Set by a button release; each one makes the start screen run its wipe to the matching screen
	 * instead of drawing the menu.
	 */
	private boolean bStartToPlay;
	private boolean bStartToInstructions;
	private boolean bStartToHighScore;
	/**
	 * Set by the back button; these make the high score or instructions screen run its wipe back
	 * to the start screen.
	 */
	private boolean bHighToStart;
	private boolean bInstToStart;
	/**
	 * True while the armored car is active: a collision destroys the other car instead of ending
	 * the round, for up to three hits.
	 */
	private boolean bIronCarFlag;
	/**
	 * True while the bomb sequence plays.
	 */
	private boolean bMultiBomb;
	/**
	 * Set when the crash explosion finishes; it starts the wipe from the race to the game over
	 * screen.
	 */
	private boolean bReturn;
	/**
	 * Vertical offset of the fire shot from its launch point; it grows more negative as the shot
	 * rises.
	 */
	private int nFireVelocity;
	/**
	 * Capacity of the spark circle arrays.
	 */
	private int nCircleNum = 10;
	/**
	 * Running vertical offset applied to each new spark circle; it drops by 2 scaled pixels for
	 * every circle copy drawn.
	 */
	private float rCircleStep;
	/**
	 * Capacity of every per-round car and gift array; slot indices must stay below it.
	 */
	private int nLimit = 5000;
	/**
	 * Number of car drawables: index 0 is the player, 1..10 are the other car types.
	 */
	private int nCarNum = 11;
	/**
	 * Per-frame step of the wipe effects; it grows while a screen is shown, so the wipes speed up.
	 */
	private int nStep;
	/**
	 * Player car's horizontal offset in unscaled units; each steering tap changes it by 8.
	 */
	private int nPlayStep;

	/**
	 * Positions of spawned gifts by slot, in scaled pixels.
	 */
	private int nGiftY[];
	private int nGiftX[];

	/**
	 * Centre and radius of each spark circle.
	 */
	private float rCx[];
	private float rCy[];
	private float rRadius[];

	/**
	 * Hit box of each spawned gift, rebuilt each frame from nGiftX and nGiftY.
	 */
	private Rect rectGift[];
	private Rect rectLongCar;
	private Rect rectFire;
	private Rect rectBomb;
	/**
	 * Hit box of each spawned car, rebuilt each race frame; drawFire and drawMultiBomb read the
	 * boxes from the latest frame.
	 */
	Rect rectCurrentCar[];

	/**
	 * Counts scroll steps after which nDist is a multiple of 30 scaled pixels; static, and shown
	 * as the score.
	 */
	public static int nTime;
	/**
	 * Set when the crash explosion ends; while set, every touch release in the race shows dialog
	 * 0.
	 */
	private boolean bDial;
	/**
	 * Looping race music and the crash sound, both created at round start and freed by
	 * releaseSounds.
	 */
	private MediaPlayer mMp;
	private MediaPlayer mBlast;

	/**
	 * Seven-entry score table, static so it outlives a thread; the high score screen overwrites
	 * the last entry with nTime.
	 */
	public static Score[] mScore;
	/**
	 * Size of the score table.
	 */
	public static final int mPersNum = 7;

	public static String strTempS;

	/**
	 * Other car positions and drawable indexes, by slot.
	 */
	private int nOtherCarX[];
	private int nOtherCarY[];
	private int nCarIndex[];

	// ButtonViewDrawble
	private int nButtonNum = 3;
	/**
	 * Highest button index drawn on the start screen, so all three buttons are drawn.
	 */
	private int nButtonIndex = nButtonNum - 1;
	/**
	 * Button images, swapped for the pressed image on touch down and back on release.
	 */
	private Drawable[] mButtonDrawable;
	/**
	 * Button hit boxes, shared by drawing and touch testing.
	 */
	private Rect[] mButtonRect;
	private Button mButton;
	// SplashInterfaceDrawable
	private int nSINum = 7;
	/**
	 * The two road images, stacked vertically and scrolled together.
	 */
	private Drawable m_startDraw;
	private Drawable m_startNextDraw;
	/**
	 * Start screen images: 0 is the full background, 1..3 are the vertical thirds used by
	 * drawHEffect, and 4..6 are the horizontal thirds used by drawVEfect.
	 */
	private Drawable[] mStartInterface;
	private Rect[] rectStartInterface;
	// PlayInterfaceDrawable
	private int nPINum = 7;
	/**
	 * Race screen pieces with the same layout: 0 full, 1..3 vertical thirds, 4..6 horizontal
	 * thirds.
	 */
	private Drawable[] mPlayInterface;
	private Rect[] rectPlayInterface;
	// HighScoreInterfaceDrawable
	private int nHINum = 4;
	/**
	 * High score screen: 0 is the full background, 1..3 the horizontal thirds for the wipe back.
	 */
	private Drawable[] mHighSInterface;
	private Rect[] rectHighSInterface;
	// InstructionsInterfaceDrawable
	private int nIINum = 4;
	/**
	 * Instructions screen: 0 is the full background, 1..3 the horizontal thirds for the wipe back.
	 */
	private Drawable[] mInstructInterface;
	private Rect[] rectInstructInterface;

	/**
	 * Fill drawn into the gaps the strip wipes open: mBlack_h for drawHEffect, mBlack_v for
	 * drawVEfect.
	 */
	private Drawable mBlack_h;
	private Drawable mBlack_v;

	/**
	 * Back button image; its box sits in the top left corner.
	 */
	private Drawable mBack;
	private Rect rectBack;

	private Drawable[] mCar;
	private Rect[] rectCar;

	/**
	 * Game over screen: 0 is the full background, 1..3 the horizontal thirds the race wipes into.
	 */
	private Drawable[] mGameOver;
	private Rect[] rectGameOver;
	private Drawable mTextGameOver;

	private Drawable mLongCar;
	private Drawable[] mGift;
	/**
	 * Pause button image; it is switched to the replay image while paused.
	 */
	private Drawable mPauseAndReplay;
	private Drawable mFire;
	private Drawable mBomb;

	/**
	 * Pause button box at the top right, 40 unscaled units wide and 35 tall.
	 */
	private Rect rectPauseAndReplay;

	/**
	 * Set by the speed gift; a resume then restores speed 18 rather than 14.
	 */
	private boolean bVFlag;

	/**
	 * Shared text painter for the race header and the high score table.
	 */
	private TextPrint txtPrint;

	/**
	 * Rebuilt each race frame; a spawn copies the new car's position into it.
	 */
	public Car m_car;

	public static CarView mCarViewInstance;

	/**
	 * Render thread holding the screen state machine; its state and the outer flags are written by
	 * both this thread and onTouch.
	 */
	class CarViewThread extends Thread 
	{
		/**
		 * Current screen, one of the STATE_ constants; onTouch reads it directly.
		 */
		public int mState;

		public static final int STATE_START = -1;
		public static final int STATE_PLAY = 0;
		public static final int STATE_HIGHSCORE = 1;
		public static final int STATE_INSTRUCTION = 2;
		public static final int STATE_GAMEOVER = -2;

		/**
		 * Loop flag for run; surfaceDestroyed clears it to end the loop.
		 */
		private boolean mRun = false;
		/**
		 * Each timer pair below holds the last tick time and the current frame time; a step runs
		 * when their difference reaches that timer's interval.
		 */
		private long mGameStartTime = 0;
		private long mCurrentTime = 0;

		private long mGameStartStartTime = 0;
		private long mCurrentStartTime = 0;

		private long mGameStartHighTime = 0;
		private long mCurrentHighTime = 0;

		private long mGameStartInstTime = 0;
		private long mCurrentInstTime = 0;

		/**
		 * Set when a fire gift is picked up; cleared when the shot leaves the top edge or when the
		 * bomb ends.
		 */
		private boolean bFireFlag;
		/**
		 * Kind of the most recently spawned gift: each spawn sets exactly one of these, and
		 * pickups act on these flags.
		 */
		private boolean bGift1;
		private boolean bGift2;
		private boolean bGift3;
		private boolean bGift4;

		/**
		 * Source for spawn columns, car types, gift kinds, spawn delays and spark colours.
		 */
		private Random mRandom = new Random();
		private Context mContext;
		Resources mRes;

		private long mGameRandomTime = 0;
		private long mCurrentRandomTime = 0;

		private long mGameCircleTime = 0;
		private long mCurrentCircleTime = 0;

		private long mGameFireTime = 0;
		private long mCurrentFireTime = 0;

		/**
		 * Scaled pixels travelled this round; shown as Km after division by 480 scaled pixels.
		 */
		private int nDist;
		/**
		 * Armored-car hits taken; the third hit ends the armor.
		 */
		private int nHit;
		/**
		 * Box that centres the score header near the top of the screen.
		 */
		private Rect rectDistance;

		private SurfaceHolder mSurfaceHolder;

		/**
		 * Switches screen without a message, holding the holder lock like the two-argument form.
		 */
		public void setGameState(int state) 
		{
			synchronized (mSurfaceHolder) 
			{
				setGameState(state, null);
			}
		}
		/**
		 * Reads the state under the holder lock.
		 */
		public int getGameState() 
		{
			synchronized (mSurfaceHolder)
			{
				return mState;
			}
		}
		/**
		 * Every call re-runs the setup for the target state, even when mState already equals it.
		 * Re-entering STATE_PLAY therefore resets the round and creates new MediaPlayer instances,
		 * releasing the last ones.
		 */
		public void setGameState(int state, CharSequence message) 
		{
			synchronized (mSurfaceHolder)
			{
				if (mState != state)
				{
					mState = state;
				}

				// Start screen: full background bounds, no wipe pending, and a fresh start timer
				// for nStep growth.
				if (mState == STATE_START)
				{
					mStartInterface[0].setBounds(rectStartInterface[0]);

					bStartToHighScore = false;
					bStartToInstructions = false;
					bStartToPlay = false;
					
					mGameStartStartTime = System.currentTimeMillis();
				}
				else if (mState == STATE_PLAY)
				{
					// Round reset: an odd nOENum means running, and the road copies start stacked
					// at 0..H and -H..0.
					nOENum = 1;
					nGiftDistance = 0;
                    nTop = 0;
					nNTop = -(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY);
					nBottom = (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY);
					nNBottom = 0;

					// Fresh per-round arrays sized nLimit, so slots from the last round are
					// dropped.
					nOtherCarX = new int[nLimit];
					nOtherCarY = new int[nLimit];
					nCarIndex = new int[nLimit];

					// Base speeds at scale 1: road and gifts 14, ordinary cars 22, type-3 cars 29.
					nVelocity = (int) (14 * Global.g_rScaleY);
					nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
					nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
					nFireVelocity = 0;

					nGiftX = new int[nLimit];
					nGiftY = new int[nLimit];

					nGiftNote = 0;
					nCurrentGiftIn = 0;

					bStopFlag = false;

                    rectCurrentCar = new Rect[nLimit];

                    rectGift = new Rect[nLimit];

                    // All race timers start now, so the first steps wait a full interval.
                    mGameStartTime = System.currentTimeMillis();
					mGameRandomTime = System.currentTimeMillis();
					mGameGiftTime = System.currentTimeMillis();
					mGameCircleTime = System.currentTimeMillis();
					mGameFireTime = System.currentTimeMillis();

					// Road copies laid out as described at their fields.
					m_startDraw.setBounds(0, 0,
							(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
							(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
					m_startNextDraw.setBounds(0,
							-(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY),
							(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 0);

					// Player car centred, 16 wide and 30 tall, with its top at two thirds of the
					// height.
					nPlayStep = 0;

					rectCar[0] = new Rect(
							(int) ((Const.WINDOWS_WIDTH / 2 - 8 + nPlayStep) * Global.g_rScaleX),
							(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
							(int) ((Const.WINDOWS_WIDTH / 2 + 8 + nPlayStep) * Global.g_rScaleX),
							(int) ((Const.WINDOWS_HEIGHT / 3 * 2 + 30) * Global.g_rScaleY));
					
					// Slot 0 gets a gift image before any gift spawns.
					mGift[0] = mContext.getResources().getDrawable(
							R.drawable.gift_1);
					
					rectPauseAndReplay = new Rect(
							(int) ((Const.WINDOWS_WIDTH - 40) * Global.g_rScaleX),
							(int) (5 * Global.g_rScaleY),
							(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
							(int) (40 * Global.g_rScaleY));

					// Spark arrays reset, so no burst carries over from the last round.
					rCx = new float[nCircleNum];
					rCy = new float[nCircleNum];
					rRadius = new float[nCircleNum];
					mCirclePaint = new Paint[nCircleNum];

					nCircleIndex = 0;
					bDropsFlag = false;
					rCircleStep = 0.0f;
					nTempCarTop = 0;
					nTempCarLeft = 0;
					
			        // Reloads every car image, replacing the transparent or explosion images the
			        // last round left in mCar.
			        mCar[0] = mContext.getResources().getDrawable(R.drawable.car);
					mCar[1] = mContext.getResources().getDrawable(R.drawable.car_1);
					mCar[2] = mContext.getResources().getDrawable(R.drawable.car_2);
					mCar[3] = mContext.getResources().getDrawable(R.drawable.car_3);
					mCar[4] = mContext.getResources().getDrawable(R.drawable.car_4);
					mCar[5] = mContext.getResources().getDrawable(R.drawable.car_5);
					mCar[6] = mContext.getResources().getDrawable(R.drawable.car_6);
					mCar[7] = mContext.getResources().getDrawable(R.drawable.car_7);
					mCar[8] = mContext.getResources().getDrawable(R.drawable.car_8);
					mCar[9] = mContext.getResources().getDrawable(R.drawable.car_9);
					mCar[10] = mContext.getResources().getDrawable(R.drawable.car_10);

					mFire = mContext.getResources().getDrawable(R.drawable.fire);

					bFireFlag = false;
					bVFlag = false;

					nSVelocity = 0;
					nCurrentCarIn = 0;
					nStartNote = 0;

					// Bomb, armor, crash and explosion counters restart.
					nBombScreen = 0;

					bIronCarFlag = false;
					nHit = 0;

					bGameOver = false;
					nTempOverX = 0;
					nTempOverY = 0;
					nBlastStep = 0;

					// Header box about 120 unscaled units wide, centred horizontally, 10..20 from
					// the top.
					rectDistance = new Rect(
							(int) ((Const.WINDOWS_WIDTH / 2 - 60) * Global.g_rScaleX),
							(int) (10 * Global.g_rScaleY),
							(int) (Const.WINDOWS_WIDTH / 2 * Global.g_rScaleX)
									+ (int) (60 * Global.g_rScaleX),
							(int) (20 * Global.g_rScaleY));
					nDist = 0;

					// Score resets and the dialog gate closes.
					nTime = 0;
					bDial = false;
					// Frees the last round's players before making new ones, so only one music
					// player and one blast player are held at a time.
					releaseSounds();
					// The music starts at once and loops; the blast is only created here and is
					// started on a crash.
					mMp = MediaPlayer.create(mContext, R.raw.song);
					mMp.start();
					mMp.setLooping(true);
					mBlast = MediaPlayer.create(mContext, R.raw.blast);
				}
				else if (mState == STATE_HIGHSCORE)
				{
					// High score screen: no wipe back pending, background and back button placed,
					// timer reset for nStep growth.
					bHighToStart = false;
					
					mHighSInterface[0].setBounds(rectHighSInterface[0]);
					mBack.setBounds(rectBack);
					
					mGameStartHighTime = System.currentTimeMillis();
				}
				else if (mState == STATE_INSTRUCTION)
				{
					// Instructions screen: no wipe back pending, background and back button
					// placed, timer reset for nStep growth.
					bInstToStart = false;
					
					mInstructInterface[0].setBounds(rectInstructInterface[0]);
					mBack.setBounds(rectBack);
					
					mGameStartInstTime = System.currentTimeMillis();
				}
				else if (mState == STATE_GAMEOVER)
				{
					// Game over screen: background, back button, and the text image in a band 80
					// unscaled units tall around the vertical middle.
					mGameOver[0].setBounds(rectGameOver[0]);

					mBack.setBounds(rectBack);
					mTextGameOver.setBounds(
							(int) (20 * Global.g_rScaleX),
							(int) ((Const.WINDOWS_HEIGHT / 2 - 40) * Global.g_rScaleY),
							(int) ((Const.WINDOWS_WIDTH - 20) * Global.g_rScaleX),
							(int) ((Const.WINDOWS_HEIGHT / 2 + 40) * Global.g_rScaleY));
				}
			}
		}

		/**
		 * Loads every image and builds the layout boxes once; every coordinate is an unscaled
		 * value times Global.g_rScaleX or Global.g_rScaleY.
		 */
		public CarViewThread(SurfaceHolder surfaceHolder, Context context, Handler handler)
		{
			mSurfaceHolder = surfaceHolder;
			mContext = context;

			mRes = context.getResources();

			// The first screen is the start menu; surfaceCreated sets it again before starting the
			// thread.
			mState = STATE_START;
            
			nButtonNum = 3;
			
			// Wipe counters start at rest.
			nHY = 0;
			nHYY = 0;
			nStep = 0;
			nVX = 0;
			nVXX = 0;

			// Both road copies use the same picture, so the seam between them repeats it.
			m_startDraw = context.getResources().getDrawable(R.drawable.road_1);
			m_startNextDraw = context.getResources().getDrawable(R.drawable.road_1);
			mButtonDrawable = new Drawable[nButtonNum];

			mButtonDrawable[0] = context.getResources().getDrawable(R.drawable.play);
			mButtonDrawable[1] = context.getResources().getDrawable(R.drawable.highscore);
			mButtonDrawable[2] = context.getResources().getDrawable(R.drawable.instructions);
			
			mButtonRect = new Rect[nButtonNum];
            // Buttons stack downwards, 150 unscaled units wide and centred; button i's top is H/2
            // - 90 + i × (BUTTON_INTERVAL + BUTTON_HEIGHT), so each sits BUTTON_INTERVAL below the
            // previous one.
            for(int i = 0; i < nButtonNum; i++)
			{
				mButtonRect[i] = new Rect((int) ((Const.WINDOWS_WIDTH / 2 - 75) * Global.g_rScaleX),
						(int) ((Const.WINDOWS_HEIGHT / 2 - 90 + Const.BUTTON_INTERVAL * i + Const.BUTTON_HEIGHT * i) * Global.g_rScaleY),
						(int) ((Const.WINDOWS_WIDTH / 2 + 75) * Global.g_rScaleX),
						(int) ((Const.WINDOWS_HEIGHT / 2 - 90 + Const.BUTTON_HEIGHT
							    + Const.BUTTON_INTERVAL * i + Const.BUTTON_HEIGHT * i) * Global.g_rScaleY));
			}
			mStartInterface = new Drawable[nSINum];
			mStartInterface[0] = context.getResources().getDrawable(R.drawable.defaultbackground);
			mStartInterface[1] = context.getResources().getDrawable(R.drawable.h1);
			mStartInterface[2] = context.getResources().getDrawable(R.drawable.h2);
			mStartInterface[3] = context.getResources().getDrawable(R.drawable.h3);
			mStartInterface[4] = context.getResources().getDrawable(R.drawable.v1);
			mStartInterface[5] = context.getResources().getDrawable(R.drawable.v2);
			mStartInterface[6] = context.getResources().getDrawable(R.drawable.v3);

			// Piece boxes follow the image order: full screen, then three columns of width W/3,
			// then three rows of height H/3.
			rectStartInterface = new Rect[nSINum];
			rectStartInterface[0] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectStartInterface[1] = new Rect(
					0,
					0,
					(int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectStartInterface[2] = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), 0, 
					(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectStartInterface[3] = new Rect( 
					(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), 
					0, (int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			 
			rectStartInterface[4] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
			rectStartInterface[5] = new Rect(0,
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
			rectStartInterface[6] = new Rect(0, 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			
			mPlayInterface = new Drawable[nPINum];
			mPlayInterface[0] = context.getResources().getDrawable(R.drawable.road_1);
			mPlayInterface[1] = context.getResources().getDrawable(R.drawable.play_h1);
			mPlayInterface[2] = context.getResources().getDrawable(R.drawable.play_h2);
			mPlayInterface[3] = context.getResources().getDrawable(R.drawable.play_h3);
			mPlayInterface[4] = context.getResources().getDrawable(R.drawable.play_v1);
			mPlayInterface[5] = context.getResources().getDrawable(R.drawable.play_v2);
			mPlayInterface[6] = context.getResources().getDrawable(R.drawable.play_v3);

			rectPlayInterface = new Rect[nPINum];
			rectPlayInterface[0] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectPlayInterface[1] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectPlayInterface[2] = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), 0,
					(int)(Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectPlayInterface[3] = new Rect((int)(Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), 0, 
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			
			rectPlayInterface[4] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY / 3));
			rectPlayInterface[5] = new Rect(0,
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
			rectPlayInterface[6] = new Rect(0,
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

			mHighSInterface = new Drawable[nHINum];
			mHighSInterface[0] = context.getResources().getDrawable(R.drawable.highscore_backgk);
			mHighSInterface[1] = context.getResources().getDrawable(R.drawable.high_v1);
			mHighSInterface[2] = context.getResources().getDrawable(R.drawable.high_v2);
			mHighSInterface[3] = context.getResources().getDrawable(R.drawable.high_v3);

			rectHighSInterface = new Rect[nHINum];
			rectHighSInterface[0] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectHighSInterface[1] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
			rectHighSInterface[2] = new Rect(0,
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
			rectHighSInterface[3] = new Rect(0, 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

			mInstructInterface = new Drawable[nIINum];
			mInstructInterface[0] = context.getResources().getDrawable(R.drawable.instrument_background);
			mInstructInterface[1] = context.getResources().getDrawable(R.drawable.inst_v1);
			mInstructInterface[2] = context.getResources().getDrawable(R.drawable.inst_v2);
			mInstructInterface[3] = context.getResources().getDrawable(R.drawable.inst_v3);

			rectInstructInterface = new Rect[nIINum];
			rectInstructInterface[0] = new Rect(0, 0, 
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectInstructInterface[1] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
			rectInstructInterface[2] = new Rect(0, 
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
			rectInstructInterface[3] = new Rect(0, 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

			mBlack_h = context.getResources().getDrawable(R.drawable.back_h);
			mBlack_v = context.getResources().getDrawable(R.drawable.back_v);

			mBack = context.getResources().getDrawable(R.drawable.instrumentbackbutton);
			rectBack = new Rect((int) (2 * Global.g_rScaleX), (int) (2 * Global.g_rScaleY),
					(int) (50 * Global.g_rScaleX), (int) (50 * Global.g_rScaleY));
			
			// Car images are filled in by the race setup; only the arrays are sized here.
			mCar = new Drawable[nCarNum];
			rectCar = new Rect[nCarNum];
			
			// Gift images are indexed by gift slot, so the array is sized nLimit; rectGift is
			// resized to nLimit when a race starts.
			mGift = new Drawable[nLimit];
			rectGift = new Rect[6];
			
			mPauseAndReplay = context.getResources().getDrawable(R.drawable.pause);
			// Text painter starts empty; each screen sets position, size, colour and text before
			// printing.
			txtPrint = new TextPrint(0, 0, "", 10, Color.CYAN);
			
			mGameOver = new Drawable[4];
            mGameOver[0] = context.getResources().getDrawable(R.drawable.pp);
			mGameOver[1] = context.getResources().getDrawable(R.drawable.ppv1);
			mGameOver[2] = context.getResources().getDrawable(R.drawable.ppv2);
			mGameOver[3] = context.getResources().getDrawable(R.drawable.ppv3);
			
			rectGameOver = new Rect[4];
			rectGameOver[0] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			rectGameOver[1] = new Rect(0, 0,
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
			rectGameOver[2] = new Rect(0,
					(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
			rectGameOver[3] = new Rect(0, 
					(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
					(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), 
					(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
			
			mTextGameOver = context.getResources().getDrawable(R.drawable.gameover);

			mLongCar = context.getResources().getDrawable(R.drawable.car_3);

            
			// Seeds the score table with seven fixed entries whose nT values descend from 100 to
			// 20; mOrder starts equal to the index.
			mScore = new Score[mPersNum];

			mScore[0] = new Score();
			mScore[0].mName = String.format("Jone");
			mScore[0].mOrder = 0;
			mScore[0].nT = 100;

			mScore[1] = new Score();
			mScore[1].mName = String.format("young");
			mScore[1].mOrder = 1;
			mScore[1].nT = 80;

			mScore[2] = new Score();
			mScore[2].mName = String.format("man");
			mScore[2].mOrder = 2;
			mScore[2].nT = 60;

			mScore[3] = new Score();
			mScore[3].mName = String.format("woman");
			mScore[3].mOrder = 3;
			mScore[3].nT = 50;

			mScore[4] = new Score();
			mScore[4].mName = String.format("Miss");
			mScore[4].mOrder = 4;
			mScore[4].nT = 40;

			mScore[5] = new Score();
			mScore[5].mName = String.format("girl");
			mScore[5].mOrder = 5;
			mScore[5].nT = 30;

			mScore[6] = new Score();
			mScore[6].mName = String.format("Boy");
			mScore[6].mOrder = 6;
			mScore[6].nT = 20;

			strTempS = null;
			
		}

		/**
		 * Draws one frame of the current screen and advances its timers; run calls it under the
		 * view lock, and it may switch state partway through a frame.
		 */
		private void doDraw(Canvas canvas) 
		{
            ///////////////////////////////Start Screen////////////////////////////////////////
			if (mState == STATE_START)
			{
				// A pending wipe replaces the menu: to the race by vertical strips, to the other
				// screens by a full slide.
				if ( bStartToPlay == true )
				{	
					drawHEffect(canvas, mStartInterface[1], mStartInterface[2], mStartInterface[3], 
							mPlayInterface[1], mPlayInterface[2], mPlayInterface[3]);
					// nHYY counts frames of the strip wipe; drawHEffect reverses direction after
					// five.
					nHYY++; 
				}
				else if ( bStartToHighScore == true )
				{
					drawHHEfect(canvas, mStartInterface[0], mHighSInterface[0]);
				}
				else if ( bStartToInstructions == true )
				{
					drawHHEfect(canvas, mStartInterface[0], mInstructInterface[0]);
				}
				else
				{
					// Idle menu: the background plus the three buttons.
					mStartInterface[0].draw(canvas);
					for (int i = 0; i <= nButtonIndex; i++)
					{
						mButtonDrawable[i].setBounds(mButtonRect[i]);
						mButtonDrawable[i].draw(canvas);
					}
				}

                // Every 10 ms or more, nStep grows by 8 scaled pixels, so each wipe frame moves
                // further than the last; at scale 1, after three ticks the step is 24.
                mCurrentStartTime = System.currentTimeMillis();
                
                if (mCurrentStartTime - mGameStartStartTime >= 10)
                {	
        			nStep += (int) (8 * Global.g_rScaleY);
        			mGameStartStartTime = mCurrentStartTime;
                } 
			}
			/////////////////////////////Play Screen///////////////////////////////////////////
			if (mState == STATE_PLAY)
			{
			    // This block is entered by a plain if rather than else-if, so when the start wipe
			    // switches to the race in this same call, the first race frame is drawn in the
			    // same pass.
			    m_car = new Car();
				// Every timer reads the clock once for this frame; each step below compares
				// against its own start time.
				mCurrentTime = System.currentTimeMillis();
				mCurrentRandomTime = System.currentTimeMillis();
				mCurrentGiftTime = System.currentTimeMillis();
				mCurrentCircleTime = System.currentTimeMillis();
				mCurrentFireTime = System.currentTimeMillis();
				
				// Gift spawn after 1920 scaled pixels of scrolling, while slots remain and the
				// race runs; at scale 1 and speed 14 that is every 138 scroll steps, since 137 ×
				// 14 = 1918.
				if ((nGiftDistance >= (int) (1920 * Global.g_rScaleY)) 
						&& (nCurrentGiftIn < nLimit) && (bStopFlag == false) )
				{
					// Only the newest gift's kind stays flagged.
					bGift1 = false;
					bGift2 = false;
					bGift3 = false;
					bGift4 = false;

					int nGiftKind = mRandom.nextInt(4);

					if (nGiftKind == 0)
					{
						mGift[nCurrentGiftIn] = mContext.getResources().getDrawable(R.drawable.gift_1);
					    bGift1 = true;
					}
					else if (nGiftKind == 1)
					{
						mGift[nCurrentGiftIn] = mContext.getResources().getDrawable(R.drawable.gift_3);
						bGift2 = true;
					}
					else if (nGiftKind == 2)
					{
						mGift[nCurrentGiftIn] = mContext.getResources().getDrawable(R.drawable.gift_5);
						bGift3 = true;
					}
					else if (nGiftKind == 3)
					{
						mGift[nCurrentGiftIn] = mContext.getResources().getDrawable(R.drawable.gift_6);
						bGift4 = true;
					}

					int nGiftColumn = mRandom.nextInt(8);
					// Eight columns, 40 + 30*nGiftColumn, giving 40..250 unscaled. Each gift is 30 wide and
					// 50 tall and starts 100 above the top edge.
					nGiftX[nCurrentGiftIn] = (int) ((nGiftColumn * 30 + 40) * Global.g_rScaleX);
					nGiftY[nCurrentGiftIn] = -(int) (100 * Global.g_rScaleY);
					nGiftDistance = 0;

					nCurrentGiftIn++;
				}

				// Road copies are drawn first at their current offsets, so cars, gifts and effects
				// lie on top.
				m_startDraw.setBounds(0, nTop, (int)(Const.WINDOWS_WIDTH * Global.g_rScaleX), nBottom);
				m_startNextDraw.setBounds(0, nNTop, (int)(Const.WINDOWS_WIDTH * Global.g_rScaleX), nNBottom);
				
				m_startDraw.draw(canvas);
				m_startNextDraw.draw(canvas);

				// Player box is rebuilt from nPlayStep each frame, which is where steering taps
				// take effect.
				rectCar[0] = new Rect(
						(int) ((Const.WINDOWS_WIDTH / 2 - 8 + nPlayStep) * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
						(int) ((Const.WINDOWS_WIDTH / 2 + 8 + nPlayStep) * Global.g_rScaleX),
						(int) ((Const.WINDOWS_HEIGHT / 3 * 2 + 30) * Global.g_rScaleY));
				mCar[0].setBounds(rectCar[0]);
				mCar[0].draw(canvas);

				if (bDropsFlag == true)
				{
					drawDrops(canvas);
				}

				mPauseAndReplay.setBounds(rectPauseAndReplay);
				mPauseAndReplay.draw(canvas);

				// A random delay of 0..999 ms is drawn each frame; a car spawns only when that
				// draw is at least 300 and that much time has passed since the last spawn, so
				// spawns are at least 300 ms apart.
				int	nSpawnDelay = mRandom.nextInt(1000);
				if ((mCurrentRandomTime - mGameRandomTime >= nSpawnDelay) && (nSpawnDelay >= 300)
						&& (nCurrentCarIn < nLimit) && (bStopFlag == false)) 
				{
					// Column 0..14 gives x = 40 + 16 × column, 40..264 unscaled; type 0 becomes 1,
					// so types run 1..9 and type 1 comes up twice as often as each other type.
					int nCarColumn = mRandom.nextInt(15);
					int nCarType = mRandom.nextInt(10);

					nCarIndex[nCurrentCarIn] = nCarType;
					if (nCarIndex[nCurrentCarIn] == 0)
					{
						nCarIndex[nCurrentCarIn] = 1;
					}

					// Images are shared per type, so a car destroyed earlier turned its whole type
					// transparent until this reload restores it.
					mCar[1] = (mContext.getResources().getDrawable(R.drawable.car_1));
					mCar[2] = (mContext.getResources().getDrawable(R.drawable.car_2));
					mCar[3] = (mContext.getResources().getDrawable(R.drawable.car_3));
					mCar[4] = (mContext.getResources().getDrawable(R.drawable.car_4));
					mCar[5] = (mContext.getResources().getDrawable(R.drawable.car_5));
					mCar[6] = (mContext.getResources().getDrawable(R.drawable.car_6));
					mCar[7] = (mContext.getResources().getDrawable(R.drawable.car_7));
					mCar[8] = (mContext.getResources().getDrawable(R.drawable.car_8));
					mCar[9] = (mContext.getResources().getDrawable(R.drawable.car_9));
					mCar[10] = (mContext.getResources().getDrawable(R.drawable.car_10));

					// The new car starts 80 scaled pixels above the screen, so it slides in.
					nOtherCarX[nCurrentCarIn] = (int) ((nCarColumn * 16 + 40) * Global.g_rScaleX);
					nOtherCarY[nCurrentCarIn] = -(int) (80 * Global.g_rScaleY);
					
					m_car.m_nCarPosX = nOtherCarX[nCurrentCarIn];
					m_car.m_nCarPosY = nOtherCarY[nCurrentCarIn];
					
					nCurrentCarIn++;
					mGameRandomTime = mCurrentRandomTime;
				}

				// For each live car: rebuild its box, test it against the player, move it down,
				// draw it.
				for (int i = nStartNote; i < nCurrentCarIn; i++)
				{ 
					// Cars are 16 wide and 30 tall, the same size as the player.
					rectCurrentCar[i] = new Rect(
							nOtherCarX[i],
							nOtherCarY[i],
							nOtherCarX[i] + (int) (16 * Global.g_rScaleX),
							nOtherCarY[i] + (int) (30 * Global.g_rScaleY));

					// Exact edge contact beside the player (touching, not overlapping), with the
					// player's top inside the car's height, starts sparks at that edge.
					if (rectCar[0].left == rectCurrentCar[i].right)
					{
						if (rectCar[0].top >= rectCurrentCar[i].top
								&& rectCar[0].top <= rectCurrentCar[i].bottom)
						{
							bDropsFlag = true;
							nTempCarTop = rectCar[0].top;
							nTempCarLeft = rectCar[0].left;
						}
					}
					else if (rectCar[0].right == rectCurrentCar[i].left)
					{
						if (rectCar[0].top >= rectCurrentCar[i].top
								&& rectCar[0].top <= rectCurrentCar[i].bottom)
						{
						    bDropsFlag = true;
							nTempCarTop = rectCar[0].top;
							nTempCarLeft = rectCar[0].right;
						}
					}

					// Overlap test: the player's left or right edge strictly inside the car's
					// span, or identical spans, and the player's top within the car's top..bottom;
					// with armor the car is destroyed instead of the round ending.
					if (bIronCarFlag == true)
					{
						if ((((rectCar[0].left > rectCurrentCar[i].left) && (rectCar[0].left < rectCurrentCar[i].right))
								|| ((rectCar[0].right > rectCurrentCar[i].left) && (rectCar[0].right < rectCurrentCar[i].right))
								|| ((rectCar[0].left == rectCurrentCar[i].left) && (rectCar[0].right == rectCurrentCar[i].right)))
								&& ((rectCar[0].top >= rectCurrentCar[i].top) && (rectCar[0].top <= rectCurrentCar[i].bottom)))
						{
							bDropsFlag = true;
							bGameOver = false;
							nTempCarTop = rectCurrentCar[i].top;
							nTempCarLeft = rectCurrentCar[i].right;

							// Hides the car by making its type's image transparent.
							mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.transparent);
                            
							nHit++;
							// Moves the live range past this car, so this slot and all earlier
							// ones are no longer drawn or tested.
							nStartNote = i + 1;
							
							// Third armored hit: the normal player image returns and the armor
							// ends.
							if (nHit == 3)
							{
								mCar[0] = mContext.getResources().getDrawable(R.drawable.car);
								nHit = 0;
								bIronCarFlag = false;
							}
						}
					}
					else if ((bIronCarFlag == false))
					{
						if ((((rectCar[0].left > rectCurrentCar[i].left) && (rectCar[0].left < rectCurrentCar[i].right))
							 || ((rectCar[0].right > rectCurrentCar[i].left) && (rectCar[0].right < rectCurrentCar[i].right))
							 || ((rectCar[0].left == rectCurrentCar[i].left) && (rectCar[0].right == rectCurrentCar[i].right)))
							 && ((rectCar[0].top >= rectCurrentCar[i].top) && (rectCar[0].top <= rectCurrentCar[i].bottom)))
						{	
							// Crash: the explosion is centred 8 right and 8 down from the player's
							// top left, both cars are hidden, all speeds are zeroed and the race
							// freezes; the music stops and the blast plays.
							bGameOver = true;
							nTempOverX = rectCar[0].left + (int) (8 * Global.g_rScaleX);
							nTempOverY = rectCar[0].top + (int) (8 * Global.g_rScaleY);
							mCar[0] = mContext.getResources().getDrawable(R.drawable.transparent);
							mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.transparent);
							
							nVelocity = 0;
							nCarVelocity = 0;
							nCar3Velocity = 0;
							bStopFlag = true;
							nVX = 0;
							nVXX = 0;
							nStartNote = i + 1;
							mMp.stop();
							mBlast.start();
						}
					}
					
					// Type-3 cars move at base plus 15, others at base plus 8; both are zero while
					// frozen.
					if (nCarIndex[i] == 3)
					{
						nOtherCarY[i] = nOtherCarY[i] + nCar3Velocity;
					}
					else
					{
						nOtherCarY[i] = nOtherCarY[i] + nCarVelocity; 
					}
					
					mCar[nCarIndex[i]].setBounds(rectCurrentCar[i]);
					mCar[nCarIndex[i]].draw(canvas);
					
					if (nCurrentCarIn == nLimit)
					{
						nCurrentCarIn = 0;
					}
				}
				
				// For each live gift: rebuild its box, test pickup, draw it, move it down at road
				// speed.
				for (int j = nGiftNote; j < nCurrentGiftIn; j++)
				{
					rectGift[j] = new Rect(
							nGiftX[j],
							nGiftY[j],
							nGiftX[j] + (int) (30 * Global.g_rScaleX),
							nGiftY[j] + (int) (50 * Global.g_rScaleY));

					// Pickup when the player's top lies within the gift's height and either side
					// edge of the player lies within the gift's span, bounds included.
					if (((rectCar[0].right >= rectGift[j].left)
							&& (rectCar[0].right <= rectGift[j].right) && (rectCar[0].top <= rectGift[j].bottom)
							&& (rectCar[0].top >= rectGift[j].top))
						|| ((rectCar[0].left >= rectGift[j].left)
							&& (rectCar[0].left <= rectGift[j].right) && (rectCar[0].top <= rectGift[j].bottom) 
							&& (rectCar[0].top >= rectGift[j].top)))
					{
						// The picked gift turns transparent, then the flagged kind of the newest
						// gift applies.
						mGift[j] = mContext.getResources().getDrawable(R.drawable.transparent);

						// Fire: launches the shot from the player's centre and top edge.
						if (bGift1 == true)
						{
							bFireFlag = true;
						    nFireCenterX = rectCar[0].left + (int) (8 * Global.g_rScaleX);
							nFireCenterY = rectCar[0].top;

							nGiftNote = j + 1;
						}

						// Speed gift: base speed 18, so ordinary cars 26 and type-3 cars 33 at
						// scale 1; it reverts to 14 once nSVelocity passes 1920 scaled pixels.
						if (bGift2 == true)
						{
							bVFlag = true;
							nVelocity = (int) (18 * Global.g_rScaleY);
							nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
							nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
							nFireVelocity = 0;

							nGiftNote = j + 1;
						}

						// Bomb: freezes the race and starts the five-frame bomb; nGiftNote stays
						// at j, so this gift slot stays in the loop.
						if (bGift3 == true)
						{
							bMultiBomb = true;
							nVelocity = 0;
							nCarVelocity = 0;
							nCar3Velocity = 0;
							bStopFlag = true;

							nGiftNote = j;
						}

						// Armor: armored player image and a fresh hit count.
						if (bGift4 == true)
						{
							mCar[0] = mContext.getResources().getDrawable(R.drawable.armored);
					
							bIronCarFlag = true;
							nHit = 0;

							nGiftNote = j + 1;
						}
					}

					mGift[j].setBounds(rectGift[j]);
					mGift[j].draw(canvas);
					
					// Gifts move at road speed, so they stop while the race is frozen.
					nGiftY[j] = nGiftY[j] + nVelocity;
				
				}

				// Effects are drawn after cars and gifts, so they appear on top.
				if (bFireFlag == true)
				{
					drawFire(canvas, nFireCenterX, nFireCenterY);
				}
				
				if (bMultiBomb == true)
				{
					drawMultiBomb(canvas);
				}
				
				if (bGameOver == true)
				{
					drawGameOver(canvas, nTempOverX, nTempOverY);
				}
				
				// After the crash explosion, the race wipes into the game over screen; here nStep
				// grows by 3 scaled pixels per frame.
				if (bReturn == true)
				{	
					nStep += (int) (3 * Global.g_rScaleX);
					drawVEfect(canvas, mPlayInterface[4], mPlayInterface[5], mPlayInterface[6], 
							mGameOver[1], mGameOver[2], mGameOver[3]);
					nVXX++;
					
					// The counter jumps from 5 straight to 6.
					if (nVXX == 5)
					{	
						nVXX = 6;
					}
				}
                
				// At most one scroll step per mTaskIntervalInMillis, skipped while frozen.
				if (mCurrentTime - mGameStartTime >= mTaskIntervalInMillis
						&& (bStopFlag == false))
				{
	            
					// Each road bound wraps back by one screen height before moving, so the two
					// copies keep cycling.
					if (nTop >= (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY))
					{
						nTop = 0;
					}
					if (nBottom >= (int) (Const.WINDOWS_HEIGHT * 2 * Global.g_rScaleY))
					{
						nBottom = (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY);
					}
		            
					if (nNTop >= 0)
					{
						nNTop = -(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY);
					}
					if (nNBottom >= (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY))
					{
						nNBottom = 0;
					}

					// Road, gift spawn distance, speed-reset distance and travelled distance all
					// advance by the same amount.
					nTop += nVelocity;
					nBottom += nVelocity;
					nNTop += nVelocity;
					nNBottom += nVelocity;

					nGiftDistance += nVelocity;
					nSVelocity += nVelocity;
		            
					nDist += nVelocity;
					// Score tick when nDist is a multiple of 30 scaled pixels; at scale 1 and a
					// steady 14 from zero that is every 15 steps (14 × 15 = 210 = 30 × 7), at a
					// steady 18 every 5 steps (18 × 5 = 90).
					if ((nDist % (int)(30 * Global.g_rScaleY)) == 0)
					{
					    nTime++;
					}

					// Restores base speeds once enough distance has accumulated, which ends a
					// speed gift.
					if (nSVelocity > (int) (1920 * Global.g_rScaleY))
					{
						nVelocity = (int) (14 * Global.g_rScaleY);
						nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
						nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
						
						nSVelocity = 0;
					}
					
					mGameStartTime = mCurrentTime;
				}

				// Header with score and Km, centred on rectDistance; at scale 1, nDist 4800 shows
				// 10 Km.
				txtPrint.nColor = Color.CYAN;
				txtPrint.mFontSize = 15;
				txtPrint.mTextPos.x = rectDistance.left + rectDistance.width() / 2;
				txtPrint.mTextPos.y = rectDistance.top + rectDistance.height() / 2;
				txtPrint.mText = String.format("Score:  %d          %d   Km", nTime, nDist / (int)(480 * Global.g_rScaleY));
				txtPrint.printText(canvas);
			} 
			////////////////////////////HighScore Screen////////////////////////////////////////////
			else if (mState == STATE_HIGHSCORE)
			{
				if ( bHighToStart == false )
				{		
					mHighSInterface[0].draw(canvas);
					mBack.draw(canvas);
					
					txtPrint.mFontSize = 20;
					txtPrint.nColor = Color.WHITE;
					txtPrint.mText = String.format("STATE");

					int n = 0;

					int[] array = new int[mPersNum];
					int[] idx = new int[mPersNum];

					// The last table entry is overwritten with the current nTime on every frame.
					mScore[mPersNum - 1].nT = nTime;
					
					// array holds the nT values and idx their entry numbers; the loop below swaps
					// both together, so idx keeps pointing at its value.
					for (int i = 0; i < mPersNum; i++)
					{
						array[i] = mScore[i].nT;
						idx[i] = i;
					}

					// For each pair i < j, swaps positions i and j in array and idx when
					// mScore[j].nT is larger than array[i].
					for (int i = 0; i < mPersNum; i++) 
					{
						for (int j = i + 1; j < mPersNum; j++)
						{
							if (mScore[j].nT > array[i])
							{
								int temp = array[i];
								array[i] = array[j];
								array[j] = temp;
								int tempIdx = idx[i];
								idx[i] = idx[j];
								idx[j] = tempIdx;
							}
						}
					}

					// Each row prints a name and its value 30 scaled pixels below the last,
					// starting 130 above the centre, and records the row number in mOrder.
					for (int m = 0; m < mPersNum; m++)
					{
						mScore[idx[m]].mOrder = m;
						txtPrint.mTextPos.x = (int) ((Const.WINDOWS_WIDTH / 2 - 40) * Global.g_rScaleX);
						txtPrint.mTextPos.y = (int) ((Const.WINDOWS_HEIGHT / 2 - 130 + n) * Global.g_rScaleY);
						txtPrint.mText = String.format("%s", mScore[idx[m]].mName);
						txtPrint.printText(canvas);
						txtPrint.mTextPos.x = (int) ((Const.WINDOWS_WIDTH / 2 + 50) * Global.g_rScaleX);
						txtPrint.mText = String.format("%d", mScore[idx[m]].nT);
						txtPrint.printText(canvas);

						n += (int)(30 * Global.g_rScaleY);
					}				
				}
				else
				{
					// Back pressed: wipe from this screen's horizontal thirds to the start
					// screen's.
					drawVEfect(canvas, mHighSInterface[1], mHighSInterface[2], mHighSInterface[3], 
							mStartInterface[4], mStartInterface[5], mStartInterface[6]);
					nVXX++;
				}
				
				// nStep grows here as on the start screen, feeding the wipe back.
				mCurrentHighTime = System.currentTimeMillis();
                
				if (mCurrentHighTime - mGameStartHighTime >= 10)
                {	
					nStep += (int) (8 * Global.g_rScaleX);
					mGameStartHighTime = mCurrentHighTime;
                }
			}
			//////////////////////////////Instruction Screen/////////////////////////////////////////
			else if (mState == STATE_INSTRUCTION)
			{
				if ( bInstToStart == true )
				{	
					drawVEfect(canvas, mInstructInterface[1], mInstructInterface[2], mInstructInterface[3], 
							mStartInterface[4], mStartInterface[5], mStartInterface[6]);
					nVXX++;
				}
				else
				{	
					mInstructInterface[0].draw(canvas);
					mBack.draw(canvas);
				}
				
				mCurrentInstTime = System.currentTimeMillis();
                
				if (mCurrentInstTime - mGameStartInstTime >= 10)
                {	
					nStep += (int) (8 * Global.g_rScaleX);
					mGameStartInstTime = mCurrentInstTime;
                }
			}
			///////////////////////////////GameOver Screen//////////////////////////////////////////
			else if (mState == STATE_GAMEOVER)
			{
				// Static game over screen; its back button is handled in onTouch.
				mGameOver[0].draw(canvas);
				mBack.draw(canvas);
				mTextGameOver.draw(canvas);
			}
		}

		/**
		 * Cleared from the UI thread; run checks it once per frame, so the loop ends after the
		 * current frame.
		 */
		public void setRunning(boolean b) 
		{
			mRun = b;
		}

		@Override
		public void run() 
		{
			// The loop has no sleep; timer-driven steps follow wall-clock time, while wipe offsets
			// advance once per frame.
			while (mRun) 
			{
				Canvas c = null;
				try 
				{
					c = mSurfaceHolder.lockCanvas(null);
					// Touches change the game on the UI thread, so a frame is drawn under their lock.
					synchronized (CarView.this)
					{
						doDraw(c);
					}
				} 
				finally 
				{
					// Posting in finally releases the surface even when doDraw throws; a null
					// canvas is never unlocked.
					if (c != null) 
					{
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
        /////////////////////////////////////////////////////////////////////////////////////////////////
		public void drawHEffect(Canvas canvas, Drawable draw1, Drawable draw2, Drawable draw3,
				Drawable destDraw1, Drawable destDraw2, Drawable destDraw3)
		{
			// For five frames the left and right thirds slide down and the middle slides up by
			// nHY, with mBlack_h filling the uncovered area; from frame six the destination thirds
			// are drawn, nHY shrinks, and below -70 the race starts.
			if (nHYY <= 5)
			{
				Rect rec1 = new Rect(0, nHY, (int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY);
				Rect rec2 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), -nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) - nHY);
				Rect rec3 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), nHY,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY);

				Rect rec11 = new Rect(0, -(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), nHY);
				Rect rec22 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) - nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * 2 * Global.g_rScaleY) - nHY);
				Rect rec33 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						-(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), nHY);
				
				draw1.setBounds(rec1);
				draw2.setBounds(rec2);
				draw3.setBounds(rec3);

				mBlack_h.setBounds(rec11);
				mBlack_h.draw(canvas);
				mBlack_h.setBounds(rec33);
				mBlack_h.draw(canvas);
				mBlack_h.setBounds(rec22);
				mBlack_h.draw(canvas);

				draw1.draw(canvas);
				draw3.draw(canvas);
				draw2.draw(canvas);

				// nStep keeps growing in doDraw, so the strips speed up frame by frame.
				nHY = nHY + nStep;
				
				// At the fifth frame nStep drops to 0, so the return phase starts slowly and
				// speeds up again as doDraw grows nStep.
				if (nHYY == 5)
				{	
					nStep = 0;
				}
			}

			if (nHYY > 5)
			{
				Rect rect1 = new Rect(0, nHY, (int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY);
				Rect rect2 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), -nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) - nHY);
				Rect rect3 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX), nHY,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY);

				Rect rec11 = new Rect(0, -(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX), nHY);
				Rect rec22 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) - nHY,
						(int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * 2 * Global.g_rScaleY) - nHY);
				Rect rec33 = new Rect((int) (Const.WINDOWS_WIDTH / 3 * 2 * Global.g_rScaleX),
						-(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), nHY);
				
				destDraw1.setBounds(rect1);
				destDraw2.setBounds(rect2);
				destDraw3.setBounds(rect3);

				mBlack_h.setBounds(rec11);
				mBlack_h.draw(canvas);
				mBlack_h.setBounds(rec33);
				mBlack_h.draw(canvas);
				mBlack_h.setBounds(rec22);
				mBlack_h.draw(canvas);

				destDraw1.draw(canvas);
				destDraw3.draw(canvas);
				destDraw2.draw(canvas);

				nHY = nHY - nStep;
				
				// Hands over to the race, whose setup resets the round.
				if (nHY < -70)
				{
					CarView.this.thread.setGameState(STATE_PLAY);
					bStartToPlay = false;
				}
			}
		}
		
		/**
		 * The whole screen slides down by nHY while the target is drawn above it. Once nHY passes
		 * the height, the state switches to the high score or instructions screen.
		 */
		public void drawHHEfect(Canvas canvas, Drawable draw1, Drawable draw2)
		{
			// While nHY is within one screen height, each call draws both images and then grows
			// nHY by nStep.
			if (nHY <= (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY))
			{
				Rect rec1 = new Rect(0, nHY, (int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY);
				Rect rec2 = new Rect(0, -(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY) + nHY,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX), nHY);
				
				draw1.setBounds(rec1);
				draw2.setBounds(rec2);

				draw1.draw(canvas);
				draw2.draw(canvas);

				nHY += nStep;
			}

			// Clearing the flag after the switch keeps a later return to the start screen from
			// re-running this slide; setGameState(STATE_START) also clears these flags.
			if (nHY > (int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY))
			{
				if (bStartToHighScore == true)
				{
				    CarView.this.thread.setGameState(STATE_HIGHSCORE);
					bStartToHighScore = false;
				}

				if (bStartToInstructions == true)
				{
					CarView.this.thread.setGameState(STATE_INSTRUCTION);
					bStartToInstructions = false;
				}
			}
		}
	
		public void drawVEfect(Canvas canvas, Drawable draw1, Drawable draw2, Drawable draw3,
				Drawable destDraw1, Drawable destDraw2, Drawable destDraw3) 
		{
			// Top and bottom thirds slide left and the middle slides right by nVX, with mBlack_v
			// filling the gap; after five frames the destination thirds come back as nVX shrinks.
			if (nVXX <= 5)
			{
				Rect rec1 = new Rect(-nVX, 0, (int) (Const.WINDOWS_WIDTH * Global.g_rScaleX)
						- nVX, (int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
				Rect rec2 = new Rect(nVX, (int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) + nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
				Rect rec3 = new Rect(-nVX, (int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

				Rect rec11 = new Rect((int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX, 0,
						(int) (Const.WINDOWS_WIDTH * 2 * Global.g_rScaleX) - nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
				Rect rec22 = new Rect(-(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) + nVX, 
						(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY), nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
				Rect rec33 = new Rect((int)(Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
						(int) (Const.WINDOWS_WIDTH * 2 * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY)); 
  
				draw1.setBounds(rec1);
				draw2.setBounds(rec2);
				draw3.setBounds(rec3);

				mBlack_v.setBounds(rec11);
				mBlack_v.draw(canvas);
				mBlack_v.setBounds(rec33);
				mBlack_v.draw(canvas);
				mBlack_v.setBounds(rec22);
				mBlack_v.draw(canvas);

				draw1.draw(canvas);
				draw3.draw(canvas);
				draw2.draw(canvas);

				nVX = nVX + nStep;
				
				if (nVXX == 5)
				{
					nStep = 0;
				}
			}

			if (nVXX > 5) 
			{
				Rect rect1 = new Rect(-nVX, 0, (int) (Const.WINDOWS_WIDTH * Global.g_rScaleX)
						- nVX, (int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
				Rect rect2 = new Rect(nVX, (int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY),
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) + nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
				Rect rect3 = new Rect(-nVX, (int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY),
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

				Rect rect11 = new Rect((int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX, 0, 
						(int) (Const.WINDOWS_WIDTH * 2 * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY));
				Rect rect22 = new Rect(-(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) + nVX, 
						(int) (Const.WINDOWS_HEIGHT / 3 * Global.g_rScaleY), nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY));
				Rect rect33 = new Rect((int) (Const.WINDOWS_WIDTH * Global.g_rScaleX) - nVX,
						(int) (Const.WINDOWS_HEIGHT / 3 * 2 * Global.g_rScaleY), 
						(int) (Const.WINDOWS_WIDTH * 2 * Global.g_rScaleX) - nVX, 
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

				destDraw1.setBounds(rect1);
				destDraw2.setBounds(rect2);
				destDraw3.setBounds(rect3);

				mBlack_v.setBounds(rect11);
				mBlack_v.draw(canvas);
				mBlack_v.setBounds(rect33);
				mBlack_v.draw(canvas);
				mBlack_v.setBounds(rect22);
				mBlack_v.draw(canvas);

				destDraw1.draw(canvas);
				destDraw3.draw(canvas);
				destDraw2.draw(canvas);

				nVX = nVX - nStep;
				
				// Once nVX passes -48 scaled pixels the wipe ends: from the race (bReturn) to the
				// game over screen, otherwise to the start screen.
				if (nVX < -(int) (48 * Global.g_rScaleX))
				{
					if (bReturn == true)
					{
						CarView.this.thread.setGameState(STATE_GAMEOVER);
						bReturn = false;
					}
					else
					{
						CarView.this.thread.setGameState(STATE_START);
					}

					if (bHighToStart == true)
					{
						bHighToStart = false;
					}
				}
			}
		}
		
		/**
		 * Adds one circle per frame (timer gap of at least 1 ms), up to the capacity, at the
		 * stored origin shifted by rCircleStep, then draws circle i as i + 1 copies with random
		 * colours.
		 */
		public void drawDrops(Canvas canvas)
		{
			if ((mCurrentCircleTime - mGameCircleTime >= 1) && (nCircleIndex < nCircleNum))
			{
				rCx[nCircleIndex] = nTempCarLeft;
				rCy[nCircleIndex] = nTempCarTop + rCircleStep;
				rRadius[nCircleIndex] = 1.5f;
				mCirclePaint[nCircleIndex] = new Paint(Paint.ANTI_ALIAS_FLAG);
				mCirclePaint[nCircleIndex].setAntiAlias(true);
				mCirclePaint[nCircleIndex].setStyle(Paint.Style.STROKE);
				mCirclePaint[nCircleIndex].setStrokeWidth(1);

				nCircleIndex++;
				mGameCircleTime = mCurrentCircleTime;
			}
			
			int n = 1;
			float rStepRadius = 0.0f;

			for (int i = 0; i < nCircleIndex; i++) 
			{
				// Copy j of circle i sits (4i - 8j) scaled pixels right of the origin and 3j above
				// or below it, alternating with n; the radius grows 0.05 scaled per copy drawn in
				// this call.
				for (int j = 0; j <= i; j++) 
				{
					int nCircleRandom = mRandom.nextInt(6);

					if (nCircleRandom == 0)
					{
						mCirclePaint[i].setColor(Color.RED);
					}
					else if (nCircleRandom == 1)
					{
						mCirclePaint[i].setColor(Color.BLUE);
					}
					else if (nCircleRandom == 2)
					{
						mCirclePaint[i].setColor(Color.CYAN);
					}
					else if (nCircleRandom == 3)
					{
						mCirclePaint[i].setColor(Color.GREEN);
					}
					else if (nCircleRandom == 4)
					{
						mCirclePaint[i].setColor(Color.YELLOW);
					}
					else if (nCircleRandom == 5)
					{
						mCirclePaint[i].setColor(Color.RED);
					}
					else if (nCircleRandom == 6)
					{
						mCirclePaint[i].setColor(Color.YELLOW);
					}

					canvas.drawCircle(rCx[i] + (i * 4 - j * 8) * Global.g_rScaleX, 
							rCy[i] - 3 * j * (float) Math.pow(-1, n),
							rRadius[i] + rStepRadius, mCirclePaint[i]);

					// rCircleStep falls with every copy drawn, so each new circle starts further
					// up than the last.
					rCircleStep -= 2 * Global.g_rScaleY;
					n++;
					rStepRadius += 0.05 * Global.g_rScaleY;
				}
			}
			
			// Ends the burst once nCircleIndex reaches 9 and clears its arrays for the next burst.
			if (nCircleIndex == nCircleNum - 1)
			{
				bDropsFlag = false;

				rCx = new float[nCircleNum];
				rCy = new float[nCircleNum];
				rRadius = new float[nCircleNum];

				mCirclePaint = new Paint[nCircleNum];

				nCircleIndex = 0;
				bDropsFlag = false;
					
				rCircleStep = 0.0f;
				nTempCarTop = 0;
				nTempCarLeft = 0;
			}
		}

		/**
		 * Moves the shot up by the road speed every 30 ms or more; its 16 × 16 scaled box sits
		 * just above the launch point, shifted by nFireVelocity, and any car it overlaps is hidden
		 * with sparks at the shot.
		 */
		public void drawFire(Canvas canvas, int nCenterX, int nCenterY) 
		{	
			if (mCurrentFireTime - mGameFireTime >= 30)
			{
				// Example at scale 1 and speed 14: after 3 steps nFireVelocity is -42, so the box
				// spans from y - 58 to y - 42; while frozen the speed is 0 and the shot stays put.
				nFireVelocity = nFireVelocity - nVelocity;
				mGameFireTime = mCurrentFireTime;
			}
			
			rectFire = new Rect(nCenterX - (int) (8 * Global.g_rScaleX),
					nCenterY - (int) (16 * Global.g_rScaleY) + nFireVelocity,
					(int) (8 * Global.g_rScaleX) + nCenterX, nFireVelocity + nCenterY);

			for (int i = nStartNote; i < nCurrentCarIn; i++)
			{
				// Same overlap rule as the player collision, using the shot's top edge.
				if ((((rectFire.left > rectCurrentCar[i].left) && (rectFire.left < rectCurrentCar[i].right))
					 || ((rectFire.right > rectCurrentCar[i].left) && (rectFire.right < rectCurrentCar[i].right))
					 || ((rectFire.left == rectCurrentCar[i].left) && (rectFire.right == rectCurrentCar[i].right))) 
					 && ((rectFire.top >= rectCurrentCar[i].top) && (rectFire.top <= rectCurrentCar[i].bottom)))
				{
					bDropsFlag = true;
					nTempCarTop = rectFire.bottom;
					nTempCarLeft = rectFire.left;
							
					mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.transparent);
							
					nStartNote = i + 1;
				}
			}

			mFire.setBounds(rectFire);
			mFire.draw(canvas);

			// The shot is done once it lies fully above the screen.
			if (rectFire.bottom <= 0)
			{
				bFireFlag = false;
				nFireVelocity = 0;

				nFireCenterX = 0;
				nFireCenterY = 0;
			}
		}

		/**
		 * Plays the bomb over every live car, highest slot first, one explosion image per frame
		 * for four frames; the fifth frame clears all cars.
		 */
		public void drawMultiBomb(Canvas canvas)
		{
			// One step a frame, so the four explosion images follow each other, and the reset at
			// step 4 takes nBombScreen back to 0 for the next bomb.
			if (nBombScreen <= 4){

				if (nBombScreen == 0){

					for (int i = nCurrentCarIn - 1; i >= nStartNote; i--){

						mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.asteroid_explode1);
						mCar[nCarIndex[i]].setBounds(rectCurrentCar[i]);
						mCar[nCarIndex[i]].draw(canvas);
					}
				}
				else if (nBombScreen == 1){

					for (int i = nCurrentCarIn - 1; i >= nStartNote; i--){

						mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.asteroid_explode2);
						mCar[nCarIndex[i]].setBounds(rectCurrentCar[i]);
						mCar[nCarIndex[i]].draw(canvas);
					}
				}
				else if (nBombScreen == 2)
				{
					for (int i = nCurrentCarIn - 1; i >= nStartNote; i--)
					{
						mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.asteroid_explode3);
						mCar[nCarIndex[i]].setBounds(rectCurrentCar[i]);
                        mCar[nCarIndex[i]].draw(canvas);
					}
				}
				else if (nBombScreen == 3)
				{
					for (int i = nCurrentCarIn - 1; i >= nStartNote; i--)
					{
						mCar[nCarIndex[i]] = mContext.getResources().getDrawable(R.drawable.asteroid_explode4);
						mCar[nCarIndex[i]].setBounds(rectCurrentCar[i]);
						mCar[nCarIndex[i]].draw(canvas);
					}
				}
				else if (nBombScreen == 4)
				{
					// Drops every car: nCurrentCarIn and nStartNote go back to 0, so the next
					// spawn reuses slot 0. The explosion images left in mCar are replaced at the
					// next spawn. A pause pressed during the bomb (even nOENum) keeps the race
					// stopped until the resume press sets the speeds back.
					if ((nOENum % 2) == 1)
					{
						nVelocity = (int) (14 * Global.g_rScaleY);
						nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
						nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
						bStopFlag = false;
					}
					nFireVelocity = 0;

					nCurrentCarIn = 0;
					nStartNote = 0;

					bMultiBomb = false;
					bFireFlag = false;

					bGift1 = false;
					bGift2 = false;
					bGift3 = false;
					bGift4 = false;
				}

				nBombScreen = (nBombScreen + 1) % 5;
			}
		}

		/**
		 * Grows the crash explosion at the captured centre and, when it is done, hands off to the
		 * wipe; the race frame calls it while bGameOver is set.
		 */
		public void drawGameOver(Canvas canvas, int nOverX, int nOverY)
		{
			// nBlastStep advances on the gift timers, once per 10 ms or more. After 30 steps the explosion
			// ends, the wipe back starts, and the dialog is enabled for the next touch.
			if (mCurrentGiftTime - mGameGiftTime >= 10)
			{
				nBlastStep = nBlastStep + 1;

				if (nBlastStep >= 30)
				{
					nBlastStep = 0;
					bGameOver = false;
					bReturn = true;
					bDial = true;
				}

				mGameGiftTime = mCurrentGiftTime;
			}

			// Image by nBlastStep: 0..6 frame 1, 7..12 frame 2, 13..18 frame 3, 19..29 frame 4.
			if (nBlastStep <= 6)
			{
				mBomb = mContext.getResources().getDrawable(R.drawable.asteroid_explode1);
			}
			if ((nBlastStep > 6) && (nBlastStep <= 12))
			{
				mBomb = mContext.getResources().getDrawable(R.drawable.asteroid_explode2);
			}
			if ((nBlastStep > 12) && (nBlastStep <= 18))
			{
				mBomb = mContext.getResources().getDrawable(R.drawable.asteroid_explode3);
			}
			if ((nBlastStep > 18) && (nBlastStep <= 24))
			{
				mBomb = mContext.getResources().getDrawable(R.drawable.asteroid_explode4);
			}
			if ((nBlastStep > 24) && (nBlastStep <= 29))
			{
				mBomb = mContext.getResources().getDrawable(R.drawable.asteroid_explode4);
			}

			// The box grows one pixel per side per step. At scale 1 with nBlastStep = 10, it is 30 pixels
			// wide. The vertical size also uses g_rScaleX.
			rectBomb = new Rect(
					nOverX - nBlastStep - (int) (5 * Global.g_rScaleX),
					nOverY - (int) (5 * Global.g_rScaleX) - nBlastStep,
					nBlastStep + nOverX + (int) (5 * Global.g_rScaleX),
					(int) (5 * Global.g_rScaleX) + nOverY + nBlastStep);

			mBomb.setBounds(rectBomb);
			mBomb.draw(canvas);
		}		
	}

	/**
	 * Registers the surface callbacks and the touch listener; the render thread is built here but
	 * only started in surfaceCreated.
	 */
	public CarView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mSurfaceHolder = holder;
		
		// Design tools build the view in edit mode; no thread is made there, so thread stays null.
		if (!isInEditMode()) 
		{
			thread = new CarViewThread(mSurfaceHolder, context,
					new Handler() 
			        {
				        // Shows mButton when a message carries a STATE_LOSE string; SetButtonView
				        // must have set mButton first.
				        @Override
				        public void handleMessage(Message m) 
				        {
					        if (m.getData().getString("STATE_LOSE") != null) 
					        {
						         mButton.setVisibility(View.VISIBLE);
					         }
				        }
			        });
		}

		// Focus in touch mode lets the view take focus while it is used by touch.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		setOnTouchListener(this);
	}

	/**
	 * Returns the current render thread, which changes when surfaceCreated replaces a terminated
	 * one.
	 */
	public CarViewThread getThread() 
	{
		return thread;
	}
	
	/**
	 * Stores the button that the handler shows.
	 */
	public void SetButtonView(Button _buttonRetry)
	{
		mButton = _buttonRetry;
	}

	/**
	 * Size changes need nothing here: layout uses the scale factors, not the surface size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A thread starts only once: coming back after surfaceDestroyed takes a new one, which keeps
		// the score table.
		if (thread.getState() == Thread.State.TERMINATED)
		{
			Score[] score = mScore;
			thread = new CarViewThread(mSurfaceHolder, getContext(), null);
			mScore = score;
		}
		// Running is set before start so the loop's first check passes; the start state also
		// resets the menu flags.
		thread.setRunning(true);
		thread.setGameState(CarViewThread.STATE_START);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		boolean retry = true;
		// Stops the loop; join waits for the current frame to finish, retrying on interruption, so
		// the surface is not drawn after this returns.
		thread.setRunning(false);
		
		while (retry) 
		{
			try 
			{
				thread.join();
				retry = false;
			} 
			catch (InterruptedException e) 
			{
			}
		}
		// The music and the blast go with the surface; coming back shows the start screen.
		releaseSounds();
	}

	/** Releases the last race's music and blast, if a race has made them. */
	private void releaseSounds()
	{
		// mBlast is created together with mMp in the race setup, so one null check covers both;
		// only mMp is set to null.
		if (mMp != null)
		{
			mMp.release();
			mBlast.release();
			mMp = null;
		}
	}

	/**
	 * Explosion step counter of drawGameOver, 0..29; reset at round start.
	 */
	int nBlastStep = 0;

	/**
	 * Synchronized on the view, the same lock run holds while drawing, so a touch never lands
	 * mid-frame; presses highlight buttons and count pause presses, releases act.
	 */
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (thread.mState == CarViewThread.STATE_START)
			{
				for (int i = 0; i < nButtonNum; i++)
				{
					// Only the first button containing the point is highlighted.
					if (mButtonRect[i].contains((int) event.getX(), (int) event.getY()))
					{
						if (i == 0)
						{
							mButtonDrawable[i] = thread.mContext.getResources().
								        getDrawable( R.drawable.play1);
                            break;
						}
						else if ( i == 1 )
						{
							mButtonDrawable[i] = thread.mContext.getResources().getDrawable(
									R.drawable.highscore1);
							break;
						}
						else if ( i == 2 )
                        {
                            mButtonDrawable[i] = thread.mContext.getResources().getDrawable(
                            		    R.drawable.instructions1);
                            break;
                        }
						break;
					}
				}
			}

			if (thread.mState == CarViewThread.STATE_PLAY)
			{
				// odd count means running, even count means paused
				if (rectPauseAndReplay.contains((int) event.getX(), (int) event.getY()))
				{
					nOENum++;
				}
			}
			
			if (thread.mState == CarViewThread.STATE_HIGHSCORE)
			{
				if (rectBack.contains((int) event.getX(), (int) event.getY()))
				{
				}
			}
			
			if (thread.mState == CarViewThread.STATE_INSTRUCTION)
			{
				if (rectBack.contains((int) event.getX(), (int) event.getY()))
				{
				}
			}
		}
		
		// Releases act: menu buttons start wipes, race taps steer and pause, back buttons start
		// returns.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (thread.mState == CarViewThread.STATE_START)
			{
				for (int i = 0; i < nButtonNum; i++)
				{
					if ( mButtonRect[i].contains((int) event.getX(), (int) event.getY()) )
					{
						// Restores the normal image and resets the wipe counters so the effect
						// starts from rest.
						if ( i == 0 )
						{
							mButtonDrawable[i] = thread.mContext.getResources().
								getDrawable(R.drawable.play);
							bStartToPlay = true;
							nHY = 0;
					        nHYY = 0;
					        nStep = 0;
							break;
						}
						else if (i == 1)
						{
							mButtonDrawable[i] = thread.mContext.getResources().
								getDrawable(R.drawable.highscore);
							bStartToHighScore = true;
							nHY = 0;
					        nHYY = 0;
					        nStep = 0;
							break;
						}
						else if (i == 2)
						{
							mButtonDrawable[i] = thread.mContext.getResources().
								getDrawable(R.drawable.instructions);
							bStartToInstructions = true;
							nHY = 0;
					        nHYY = 0;
					        nStep = 0;
							break;
						}
						break;
					}
				}
			}

			if (thread.mState == CarViewThread.STATE_PLAY) 
			{
				// A release in the left or right half moves the car 8 unscaled units, unless that
				// would bring its edge within 45 unscaled units of the screen side, and never
				// while frozen.
				Rect rectLRegion = new Rect(0, 0,
						(int) (Const.WINDOWS_WIDTH / 2 * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));
				Rect rectRRegion = new Rect(
						(int) (Const.WINDOWS_WIDTH / 2 * Global.g_rScaleX), 0,
						(int) (Const.WINDOWS_WIDTH * Global.g_rScaleX),
						(int) (Const.WINDOWS_HEIGHT * Global.g_rScaleY));

				if ((rectLRegion.contains((int) event.getX(), (int) event.getY())) && (bStopFlag == false) )
				{
					if (rectCar[0].left - (int) (8 * Global.g_rScaleX) >= (int) (45 * Global.g_rScaleX))
					{	
						nPlayStep -= 8;
					}
				}
				
				if ((rectRRegion.contains((int) event.getX(), (int) event.getY())) && (bStopFlag == false) )
				{
					if (rectCar[0].right + (int) (8 * Global.g_rScaleX) <= (int)((Const.WINDOWS_WIDTH - 45) * Global.g_rScaleX))
					{
					    nPlayStep += 8;
					}
				}

				// Read after ACTION_DOWN has bumped nOENum: a round starts at 1, the first press
				// makes it 2 and pauses, the second makes it 3 and resumes.
				if (rectPauseAndReplay.contains((int) event.getX(), (int) event.getY()))
				{
					if ((nOENum % 2) == 0)
					{
						nVelocity = 0;
						nCarVelocity = 0;
					    nCar3Velocity = 0;
					    bStopFlag = true;
					    // The pause button lies in the right half, so the steering check above may
					    // already have moved the car 8 right on this tap; this moves it 8 back. On
					    // resume bStopFlag was still set, so no steering happened.
					    nPlayStep -= 8;
						mPauseAndReplay = thread.mContext.getResources().getDrawable(R.drawable.replay);
					}
					else if ((nOENum % 2) == 1)
					{
						// Resume restores the boosted speed if a speed gift was taken this round,
						// otherwise the base speed.
						if (bVFlag == true)
						{
							nVelocity = (int) (18 * Global.g_rScaleY);
						    nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
						    nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
						}
						else if (bVFlag == false)
						{
							nVelocity = (int) (14 * Global.g_rScaleY);
							nCarVelocity = nVelocity + (int) (8 * Global.g_rScaleY);
							nCar3Velocity = nVelocity + (int) (15 * Global.g_rScaleY);
					    }

						bStopFlag = false;
						mPauseAndReplay = thread.mContext.getResources().getDrawable(R.drawable.pause);
					}
				}
				
				// After the crash explosion, any release in the race shows dialog 0 through
				// Carmain.mCarmain.
				if (bDial == true)
				{
					Carmain.mCarmain.showDialog(0);
				}
			}

			if (thread.mState == CarViewThread.STATE_HIGHSCORE)
			{
				if (rectBack.contains((int) event.getX(), (int) event.getY())) 
				{
					// Starts the wipe back to the start screen from rest.
					bHighToStart = true;
					bGameOver = false;
					
					nVX = 0;
					nVXX = 0;
					nStep = 0;
					nStartNote = 0;
				}
			}
			
			if (thread.mState == CarViewThread.STATE_INSTRUCTION) 
			{
				if (rectBack.contains((int) event.getX(), (int) event.getY())) 
				{
					bInstToStart = true;
					
					nVX = 0;
					nVXX = 0;
					nStep = 0;
				}
			}
			
			if (thread.mState == CarViewThread.STATE_GAMEOVER) 
			{
				// Back from game over: switches to the high score screen and shows dialog 0.
				if (rectBack.contains((int) event.getX(), (int) event.getY())) 
				{	
					nVX = 0;
					nVXX = 0;
					nStep = 0;
					
					thread.setGameState(CarViewThread.STATE_HIGHSCORE);
					Carmain.mCarmain.showDialog(0);
				}
			}
		} 

		return true;
	}
}
