/*
 * Runs a whole vertical shooter on one MIDP canvas: a game thread calls run(), which every 70 ms
 * latches the keys, advances the logic for the current value of state and then repaints, and
 * paint() draws that same state. The value of state names the screen: sound prompt, staged
 * loading, intro, main menu and its panels, gameplay, pause menu, result and scrolling story text.
 * Loading is spread over frames, with loadCount picking which block of loadInterface,
 * loadStageResources or releaseLoadedImages runs on a given frame. During play, enemies come from
 * per-type object pools and appear when the stage timeline in timeShow reaches spawnTime. The
 * collision helpers lower hp, and damageEnemy turns hp at or below zero into kills, score and
 * effects.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	private static Image logo0;

	private static Image logo1;

	private boolean quitPrompt = false;// 退出确认是否弹出

	private static Player bgMusic = null;// 播放背景音乐用的

	private int currentMusic = -1;// 当前背景音乐

	private static String[] musicNames;// 音乐文件名

	/**
	 * Filled by loadTimeShow with one row per stage; run() compares entry spawnIndex of the
	 * current stage's row with spawnTime to decide what spawns this tick.
	 */
	private short[][] timeShow = new short[3][];// 每关敌人出现的时间

	/**
	 * Indexed by currentStage - 1, like the two arrays below it. While a mid boss is active and
	 * spawnTime passes the limit, run() sets spawnTime to the reset time and spawnIndex to the
	 * reset index, so one stretch of the timeline replays until the boss falls. On the first
	 * stage, spawnTime 701 goes back to 695 and spawnIndex goes back to 52.
	 */
	private int[] midBossTimeLimit = { 700, 1052, 1255 };// 中boss战时的时间上限

	private int[] midBossTimeReset = { 695, 1040, 1155 };// 超过上限后重置的时间

	private int[] midBossIndexReset = { 52, 55, 86 };// 超过上限后重置的出场索引

	/**
	 * The same replay loop for final bosses, used only when no mid boss is active: on the second
	 * stage, spawnTime 2501 returns to 2410 and spawnIndex returns to 141.
	 */
	private int[] finalBossTimeLimit = { 1610, 2500, 2380 };

	private int[] finalBossTimeReset = { 1600, 2410, 2218 };

	private int[] finalBossIndexReset = { 118, 141, 175 };

	/**
	 * Selects both the update branch in run() and the drawing branch in paint(). Values used: 2
	 * main menu, 3 gameplay, 4 stage result, 6, 7 and 8 main menu panels, 10 loading, 11 intro, 13
	 * pause menu, 14 and 15 pause panels, 16 sound prompt, 17 story, 18 ending text, 19 an enter
	 * or quit screen, 100 the logo splash. The starting value matches no branch, so nothing
	 * updates or draws until initGame sets 16.
	 */
	private int state = 2000;// 当前状态

	/**
	 * State to switch to when a loading run or the result screen finishes; the loaders write it at
	 * loadCount 100.
	 */
	private int nextState = 0;// 下一个状态

	private String[] storyText = null;// 故事文本

	private String[] endSplashText = null;// 故事结尾文本

	private int blinkCounter = 0;// 闪烁计数器

	private int[] keySlots;

	/**
	 * Set to 7 on the first result frame so that resultAnim steps in that same frame; after that
	 * resultAnim steps every third frame.
	 */
	private int resultTicker = 0;

	/**
	 * Counts frames since the last volley; run() fires again only once it exceeds 4 and then sets
	 * it back to 0.
	 */
	private int shotTimer = 0;// 射击计时器

	/**
	 * Set while the player flies off after a stage clear; from then on, blinkCounter also advances
	 * in run().
	 */
	private boolean ascending = false;

	private boolean storyMode = false;// 是否显示对话

	private byte storyLineIndex = 0;// 对话行标记

	private int charIndex = 0;// 对话字符标记

	private boolean storyLineDone = false;// 对话行完成标记

	private boolean reservedFlag = false;

	private boolean flyingOut = false;// 过关后飞出画面

	private int currentStage;// 当前关卡标记,1,2,3

	private int lastStage = 0;// 上一关卡标记

	private int elapsedFrames = 0;// 已用帧数

	/**
	 * Counts frames after the final boss falls. Above 150 the player flies out, and above 175 the
	 * result screen opens.
	 */
	private int clearTimer;// 过关后的计时

	/**
	 * In the main menu this runs from 0 to 5. In the pause menu it runs from 0 to 5, or from 1 to
	 * 5 after game over.
	 */
	private int menuSelection = 0;// 菜单选中项

	/**
	 * Sets the direction of a panel slide: true moves menuOffset toward its shown position, false
	 * moves it out. The state changes only once the slide out ends.
	 */
	private boolean menuTransition = false;

	/**
	 * Only moves forward, one entry per processed timeline entry, except for the boss replay loops
	 * and the jumps made by onEnemyDefeated.
	 */
	private int spawnIndex = 0;// 出场索引

	/**
	 * Timeline clock in frames; run() adds one per gameplay frame. It also serves as a first-frame
	 * marker: it is set to -1 before the result screen, so the +1 at the end of that frame makes
	 * it 0.
	 */
	private int spawnTime = 0;// 出场时间

	private boolean powerUpEffect = false;// 道具效果

	private boolean gameOver = false;

	private boolean bossDefeated = false;

	private boolean hitRecovery = false;// 受到攻击后的无敌标记

	private PlayerPlane player = null;

	private LaserGun laser = null;

	private Enemy[] smallEnemies = null;// 普通敌机

	private ObjectPool smallEnemyPool = null;

	private Bullet[] playerBullets = null;// 玩家子弹

	private ObjectPool playerBulletPool = null;

	private Bullet[] enemyBullets = null;// 敌机子弹

	private ObjectPool enemyBulletPool = null;

	private Bullet[] explosions = null;// 爆炸效果

	private ObjectPool explosionPool = null;

	private Pickup[] pickups = null;// 道具

	private ObjectPool pickupPool = null;

	private Enemy[] midBossArr = new Enemy[1];

	private ObjectPool midBossPool = null;

	private Enemy[] finalBossArr = new Enemy[1];

	private ObjectPool finalBossPool = null;

	private Enemy[] battlePlanes = null;

	private ObjectPool battlePlanePool = null;

	private Enemy[] attackPlanes = null;

	private ObjectPool attackPlanePool = null;

	private Enemy[] towers = null;

	private ObjectPool towerPool = null;

	private Enemy[] batPlanes = null;

	private ObjectPool batPlanePool = null;

	private Enemy[] firePlanes = null;

	private ObjectPool firePlanePool = null;

	/**
	 * Frames since the last counted hit. drawStage hides the player while hitTimer % 8 < 2 and
	 * ends invulnerability once it passes 22, so the window lasts 24 drawn frames, about 1.7 s at
	 * 70 ms per frame.
	 */
	private int hitTimer = 0;

	/**
	 * Counts every timeline entry processed, including entries whose spawn a pool check skipped;
	 * killCount counts kills made in damageEnemy, and the two give the stage accuracy.
	 */
	private int spawnedCount;// 出现的敌人数

	private int killCount;// 击败的敌人数

	/**
	 * Result-screen figures, all set on the first frame of state 4; see the worked example there.
	 */
	private int accuracy;

	private int accuracyScore;

	private int livesScore;

	private int previousScore;// 以前得分

	/**
	 * Global frame counter used for blinking and sprite strips; it wraps to 0 once it passes
	 * 65536.
	 */
	private int frameTicks = 0;

	/**
	 * midBossActive takes precedence over finalBossActive, both for the timeline loop in run() and
	 * for the health bar in drawStage.
	 */
	private boolean midBossActive = false;

	private boolean stageBossActive = false;

	private boolean finalBossActive = false;

	private boolean finalVictory = false;// 最终胜利

	/**
	 * True only on frames where the stage background advanced; dead enemy bullets then move down
	 * one pixel so they travel with the background.
	 */
	private boolean scrolling;

	private int lastSoundId = 0;// 上一个音乐文件

	/**
	 * Index 1 holds the music switch, 1 for on and 0 for off; every call that starts or resumes
	 * music checks it.
	 */
	private byte[] soundSettings = new byte[2];

	/**
	 * Eight scores kept in descending order by insertHighScore and stored as record 1 of the
	 * record store.
	 */
	private int[] highScores = new int[8];

	/**
	 * Step of the result screen reveal; paint caps it at 11, and each step adds one more line.
	 */
	private int resultAnim;

	/**
	 * Pool slot of the last type 47 enemy, so that the next type 48 can be paired with it.
	 */
	private int linkedIndex = 0;

	/**
	 * run() keeps looping while running is true. The inner frame loop stops while paused is set;
	 * hideNotify sets paused and showNotify clears it.
	 */
	private boolean running = false;// 游戏运行

	private boolean paused = false;// 是否暂停

	private boolean exitRequested = false;

	private ResourceLoader loadedResource;

	private AnimatedSprite loadingAnim = null;

	/**
	 * 1 loads the interface, 2 loads a stage, and 3 frees stage data and returns to the menu; it
	 * is 0 after a load finishes.
	 */
	private int nextLoadStep = 1;// 加载资源步骤

	private int loadFrames = 0;

	/**
	 * Frames spent in state 10; the loaders act only at specific values such as 10, 20, 40, 60,
	 * 80, 90 and 100.
	 */
	private int loadCount;// 加载计数

	/**
	 * Set by a loader at loadCount 100; run() then waits until loadTimer passes 10 before
	 * switching to nextState.
	 */
	private boolean loadingTransition = false;

	private int loadTimer = 0;

	private AnimatedSprite charSprite = null;

	private InputStream resourceStream = null;

	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);// 小字体

	private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);// 大字体

	/**
	 * Shared image slots addressed by fixed numbers. The interface loader fills the common ones
	 * and the stage loader fills the stage ones, and several slots hold the same reference as
	 * another slot.
	 */
	private Image[] images;

	private AnimatedSprite explosionAnim;// 玩家爆炸效果

	private Image letterImage;

	private Image[] hudBackgrounds;

	private Image gameUi;

	private Image[] finalBossEffects;// 最终boss效果

	private Image[] rayEffects;// 激光

	private Image[] fireImages;// 火焰

	private Image bossArt;

	private Image midBossBulletImage;

	private Image finalBossBulletImage;

	private AnimatedSprite[] bossEffectAnims;

	private AnimatedSprite waveAnim;

	private Image laserHitImage;

	private Image tintedImage;

	private Image helpImage;// 帮助图片

	private boolean helpVisible;

	private Image[] titleImages;// 标题动画

	private int introOffset;

	private int introPhase;// 0=滑入, 1=闪白, 2=等待按键

	private byte introTimer;

	private Image[] setSoundImages;// 声音设置图片

	private Image levelImage;// 关卡图片

	private AnimatedSprite menuSprite;

	private Image backgroundImage;

	private Image okCancelImage;

	private boolean okActive;

	private boolean cancelActive;

	private Image[] menuFontImages;// 菜单文字图片

	private Image[] arrowImages;// 箭头图片

	/**
	 * Horizontal slide of menu panels: 0 is the shown position for panels, 79 is the shown
	 * position for the pause menu, and 208 is off to the right.
	 */
	private int menuOffset;// 菜单偏移

	/**
	 * First pause menu row to draw; it is 1 after game over, so the first row is not drawn.
	 */
	private int menuStartIndex;

	private int menuTickCount;

	/**
	 * Turns true five frames after the main menu stops sliding; from then on, menuAnimTicks grows
	 * by 3 per frame.
	 */
	private boolean menuSettled;

	private int menuAnimTicks;

	private boolean screenFlash;// 闪烁效果

	private static GameCanvas instance;

	private int storyScroll;// 故事滚动

	private Image spareImage;

	private Thread gameThread;

	private int distanceCounter;

	private Image frameImage;

	/**
	 * Point lists built once in the constructor by ColorRenderer and handed out by getCoordsX and
	 * getCoordsY.
	 */
	private int[] coordsX;

	private int[] coordsY;

	/**
	 * Written by the event thread through setKeyBit, then read and cleared by run() under the same
	 * lock. Bits: 1 comes from key code -6, 2 from -7, 4 from -5, 8 and 16 from -1 and -2, 32 from
	 * -3 and 128 from -4. The values 256 to 8192 come from the number keys 2, 3, 4, 5, 6 and 8.
	 */
	private int pendingKeysDown;

	private int pendingKeysUp;

	private int keysDown;

	private int keysReleased;

	private int keysHeld;

	/**
	 * One byte row per timeline entry of the current stage; run() reads the enemy type from index
	 * 3 and passes the whole row to Enemy.init.
	 */
	public static byte[][] enemyMoves;

	/**
	 * Marks whose move data is in enemyMoves; it is compared at loadCount 100 to skip rereading
	 * the file for the same stage.
	 */
	private byte loadedMoveStage;

	/**
	 * Background offset in pixels; it stays from 0 to 207.
	 */
	private int bgScroll;

	/**
	 * Set when a final boss type is killed, and cleared by the next stage load; onPlayerHit
	 * ignores hits while it is set.
	 */
	private boolean bossDying;

	private DirectGraphics directGraphics;

	/**
	 * Eight translate offsets used in turn while the screen shakes: up 4, rest, right 4, rest,
	 * down 4, rest, left 4, rest.
	 */
	private byte[][] shakeOffsets;

	private byte shakeIndex;

	private int splashFrame;// 闪屏帧数

	private static Image stageBg1;

	private static Image stageBg2;

	private static Image stageBg3;

	private int flickerFrame;

	/**
	 * Boss health scaled so that a full bar is near 120; drawStage clips the bar image to barWidth
	 * * 123 / 120 pixels.
	 */
	private int barWidth;

	/**
	 * Size of the enemy bullet pool for the current stage: 40 on stages 1 and 2, 80 on stage 3.
	 */
	private int enemyBulletCount;

	static {
		String[] soundEffectNames = { "menuEffect", "safeEffect", "laserEffect" };
		// The index into this list is the playMusic argument: 0 for title and menu, 1 for stage
		// music with the stage number appended, 2 when a boss appears, 3 when a final boss dies
		// and 4 when the player dies.
		musicNames = new String[] { "title", "stage", "bossfight", "stage_win", "stage_lose" };
		// The only instance is built here, so the private constructor and its image loading run as
		// soon as the class initializes.
		instance = new GameCanvas();
		enemyMoves = null;
		String[] menuLabels = { "继续", "重新开始", "读取", "说明", "高分榜", "选项", "关于", "退出" };// 菜单文字
		String[] modeLabels = { "EASY MODE", "HARD MODE" };
		String[] stageLabels = { "菜单", "第一关", "第二关", "第三关" };
		String[] soundOnLabels = { "选项", "声音 开" };
		String[] soundOffLabels = { "选项", "声音 关" };
		String[] soundLabels = { "声音 关", "声音 开" };
		stageBg1 = null;
		stageBg2 = null;
		stageBg3 = null;
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	public final void clearStoryMode(boolean flag) {
		storyMode = false;
	}

	public final boolean isStageBossActive() {
		return stageBossActive;
	}

	public final void clearStageBoss(boolean flag) {
		stageBossActive = false;
	}

	public final int[] getCoordsX() {
		return coordsX;
	}

	public final int[] getCoordsY() {
		return coordsY;
	}

	public final ObjectPool getPickupPool() {
		return pickupPool;
	}

	private void drawBackground(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final int getStage() {
		return currentStage;
	}

	public final boolean isBossDefeated() {
		return bossDefeated;
	}

	public final int getSpawnTime() {
		return spawnTime;
	}

	public final ObjectPool getEnemyBulletPool() {
		return enemyBulletPool;
	}

	public final boolean isFinalBossActive() {
		return finalBossActive;
	}

	public final boolean isMidBossActive() {
		return midBossActive;
	}

	public final int getSpawnIndex() {
		return spawnIndex;
	}

	/**
	 * Called from keyPressed and keyReleased on the event thread. Presses and releases accumulate
	 * as bits until run() takes them, so a press made between two frames still reaches the next
	 * frame.
	 */
	private synchronized void setKeyBit(int key, boolean pressed) {
		if (pressed) {
			pendingKeysDown |= key;
		} else {
			pendingKeysUp |= key;
		}
	}

	/**
	 * All bits of key must be set, so passing several bits at once asks whether all of them were
	 * pressed this frame. keysDown and keysReleased hold this frame's edges, and keysHeld holds
	 * the latched state.
	 */
	final boolean isKeyDown(int key) {
		if ((keysDown & key) == key) {
			return true;
		}
		return false;
	}

	final boolean isKeyReleased(int key) {
		if ((keysReleased & key) == key) {
			return true;
		}
		return false;
	}

	final boolean isKeyHeld(int key) {
		if ((keysHeld & key) == key) {
			return true;
		}
		return false;
	}

	// 释放本关资源并进入下一关
	private void nextStage() {
		// Called on the first result frame of stages 1 and 2 only. It frees the finished stage's
		// images and pools and advances currentStage, so that load step 2 can then build the next
		// stage's set.
		images[87] = null;
		switch (currentStage) {
		case 1:
			images[88] = null;
			images[89] = null;
			images[101] = null;
			images[102] = null;
			images[171] = null;
			images[172] = null;
			images[173] = null;
			images[174] = null;
			images[175] = null;
			images[176] = null;
			tintedImage = null;
			battlePlanePool.destroy();
			battlePlanePool = null;
			for (int i = 0; i < 6; i++) {
				battlePlanes[i].dispose();
				battlePlanes[i] = null;
			}
			attackPlanePool.destroy();
			attackPlanePool = null;
			for (int i = 0; i < 6; i++) {
				attackPlanes[i].dispose();
				attackPlanes[i] = null;
			}
			finalBossPool.destroy();
			finalBossPool = null;
			finalBossArr[0].dispose();
			// lastStage keeps the finished stage, so the result screen can still pick that stage's
			// row of levelImage.
			lastStage = currentStage;
			currentStage = 2;
			break;
		case 2:
			for (int i = 0; i < 4; i++) {
				fireImages[i] = null;
			}
			attackPlanePool.destroy();
			attackPlanePool = null;
			for (int i = 0; i < 6; i++) {
				attackPlanes[i].dispose();
				attackPlanes[i] = null;
			}
			towerPool.destroy();
			towerPool = null;
			for (int i = 0; i < 12; i++) {
				towers[i].dispose();
				towers[i] = null;
			}
			firePlanePool.destroy();
			firePlanePool = null;
			for (int i = 0; i < 4; i++) {
				firePlanes[i].dispose();
				firePlanes[i] = null;
			}
			midBossPool.destroy();
			midBossPool = null;
			midBossArr[0].dispose();
			finalBossPool.destroy();
			finalBossPool = null;
			finalBossArr[0].dispose();
			lastStage = currentStage;
			currentStage = 3;
			break;
		default:
			break;
		}
		// Requests a collection after the stage references have been dropped.
		System.gc();
	}

	/**
	 * Load step 3, called once per loading frame. It tears the current stage down over several
	 * frames and ends at loadCount 100 by rebuilding the main menu and asking for state 2. Between
	 * the blocks, the loading animation keeps drawing.
	 */
	private void releaseLoadedImages() {
		switch (loadCount) {
		case 20:
			images[87] = null;
			return;
		case 40:
			switch (currentStage) {
			case 1:
				images[88] = null;
				images[89] = null;
				images[101] = null;
				images[102] = null;
				images[171] = null;
				images[172] = null;
				images[173] = null;
				images[174] = null;
				images[175] = null;
				images[176] = null;
				tintedImage = null;
				return;
			case 2:
				for (int i = 0; i < 4; i++) {
					fireImages[i] = null;
				}
				return;
			case 3:
				bossArt = null;
				images[129] = null;
				images[130] = null;
				images[143] = null;
				images[144] = null;
				images[145] = null;
				images[146] = null;
				break;
			default:
				break;
			}
			return;
		case 60:
			switch (currentStage) {
			case 1:
				battlePlanePool.destroy();
				battlePlanePool = null;
				for (int i = 0; i < 6; i++) {
					battlePlanes[i].dispose();
					battlePlanes[i] = null;
				}
				attackPlanePool.destroy();
				attackPlanePool = null;
				for (int i = 0; i < 6; i++) {
					attackPlanes[i].dispose();
					attackPlanes[i] = null;
				}
				break;
			case 2:
				towerPool.destroy();
				towerPool = null;
				for (int i = 0; i < 12; i++) {
					towers[i].dispose();
					towers[i] = null;
				}
				attackPlanePool.destroy();
				attackPlanePool = null;
				for (int i = 0; i < 6; i++) {
					attackPlanes[i].dispose();
					attackPlanes[i] = null;
				}
				firePlanePool.destroy();
				firePlanePool = null;
				for (int i = 0; i < 4; i++) {
					firePlanes[i].dispose();
					firePlanes[i] = null;
				}
				break;
			case 3:
				batPlanePool.destroy();
				batPlanePool = null;
				for (int i = 0; i < 8; i++) {
					batPlanes[i].dispose();
					batPlanes[i] = null;
				}
				bossEffectAnims[0] = null;
				bossEffectAnims[1] = null;
				waveAnim = null;
				break;
			default:
				break;
			}
			// The shared pools were built once by the interface loader, so they are reset here
			// rather than destroyed.
			smallEnemyPool.reset();
			pickupPool.reset();
			explosionPool.reset();
			playerBulletPool.reset();
			laser.stop();
			return;
		case 80:
			finalBossPool.destroy();
			finalBossPool = null;
			finalBossArr[0].dispose();
			// The intro text is wrapped to 153 px here, ahead of the return to the menu.
			storyText = wrapText(smallFont,
					"塔西亚906年，魔族达到了鼎盛时期，它们不满足身处世界的边缘，生活在阴暗的环境里。终于魔族发起了一场侵略战争，试图占领人类的领土。亚斯特王国派出最优秀的空军上尉杰森独自前往战场，将侵略者击退并赶出亚斯特王国，还人们平静的生活，恢复世界和平！本游戏讲述了空军上尉杰森击退侵略者的故事。",
					153);
			return;
		case 100:
			System.gc();
			loadMenuSprite();
			backgroundImage = ImageLoader.loadImage("/menuBackGround.png");
			menuFontImages[0] = ImageLoader.loadImage("/menuFont.png");
			// The stage counters and the player are reset before the menu, so the next game starts
			// from a fresh timeline.
			resetStageState();
			player.reset();
			menuOffset = 0;
			finalVictory = false;
			loadingTransition = true;
			nextState = 2;
			menuSettled = false;
			menuTickCount = 0;
			menuAnimTicks = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * The sprite sits at 84, 68 with loop frame -1 and speed 4. run() checks isRunning() to block
	 * menu moves while its switch animation plays. A failure is only printed.
	 */
	private void loadMenuSprite() {
		try {
			loadedResource = ResourceLoader.load("/menu.anu", true, ImageLoader.getInstance());
			menuSprite = new AnimatedSprite(loadedResource, 84, 68);
			loadedResource = null;
			menuSprite.setAnimation(0);
			menuSprite.setLoopFrame(-1);
			menuSprite.setSpeed(4);
		} catch (Exception e) {
			System.out.println("loadMainMenuSprite error!");
		}
	}

	/**
	 * Load step 2: builds the stage named by currentStage between loadCount 20 and 100, then asks
	 * for gameplay (state 3) at 100. One catch covers the whole call and only prints, so loading
	 * moves on to the next trigger value.
	 */
	private void loadStageResources() {
		try {
			switch (loadCount) {
			case 20:
				// The menu background is dropped at loadCount 20, before the stage images load at
				// 40.
				backgroundImage = null;
				return;
			case 40:
				images[87] = Image.createImage("/040101.png");
				switch (currentStage) {
				case 1:
					images[88] = Image.createImage("/040201_a.png");
					images[89] = Image.createImage("/040201_b.png");
					images[101] = Image.createImage("/040901.png");
					images[102] = Image.createImage("/040902.png");
					images[171] = Image.createImage("/r11.png");
					images[172] = Image.createImage("/r12.png");
					images[173] = Image.createImage("/r13.png");
					images[174] = Image.createImage("/r14.png");
					images[175] = Image.createImage("/r15.png");
					images[176] = Image.createImage("/r16.png");
					return;
				case 2:
					for (int i = 0; i < 4; i++) {
						fireImages[i] = Image.createImage("/fire0" + (i + 1) + ".png");
					}
					return;
				case 3:
					bossArt = ImageLoader.loadImage("/060401.png");
					images[129] = Image.createImage("/060501.png");
					images[130] = Image.createImage("/060503.png");
					images[143] = Image.createImage("/061001.png");
					images[144] = Image.createImage("/061002.png");
					images[145] = Image.createImage("/061101.png");
					images[146] = Image.createImage("/061102.png");
					return;
				default:
					return;
				}
			case 60:
				switch (currentStage) {
				case 1:
					// A copy of images[88] made by ColorRenderer.tint with 0xFFFFFF; drawEnemies
					// lays it over ground enemies through Enemy.drawTinted.
					tintedImage = ColorRenderer.tint(images[88], 16777215);
					helpImage = ImageLoader.loadImage("/helpInfo.png");
					titleImages[2] = ImageLoader.loadImage("/titleOk.png");
					// helpVisible makes gameplay show the help card and wait for bit 4 before
					// anything moves; only stage 1 sets it.
					helpVisible = true;
					return;
				default:
					return;
				}
			case 80:
				switch (currentStage) {
				case 1:
					// Each pool gets its own Enemy objects, all sharing one loaded animation
					// resource. finalBossArr and midBossArr have a single slot, so at most one
					// boss of each kind exists.
					battlePlanes = new Enemy[6];
					loadedResource = ResourceLoader.load("/battlePlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; i++) {
						battlePlanes[i] = new Enemy();
						battlePlanes[i].setResource(loadedResource);
					}
					battlePlanePool = new ObjectPool(battlePlanes);
					loadedResource = null;
					attackPlanes = new Enemy[6];
					loadedResource = ResourceLoader.load("/attackPlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; i++) {
						attackPlanes[i] = new Enemy();
						attackPlanes[i].setResource(loadedResource);
					}
					attackPlanePool = new ObjectPool(attackPlanes);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/firstFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArr[0] = new Enemy();
					finalBossArr[0].setResource(loadedResource);
					finalBossPool = new ObjectPool(finalBossArr);
					loadedResource = null;
					return;
				case 2:
					towers = new Enemy[12];
					loadedResource = ResourceLoader.load("/tower.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 12; i++) {
						towers[i] = new Enemy();
						towers[i].setResource(loadedResource);
					}
					towerPool = new ObjectPool(towers);
					loadedResource = null;
					attackPlanes = new Enemy[6];
					loadedResource = ResourceLoader.load("/attackPlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; i++) {
						attackPlanes[i] = new Enemy();
						attackPlanes[i].setResource(loadedResource);
					}
					attackPlanePool = new ObjectPool(attackPlanes);
					loadedResource = null;
					firePlanes = new Enemy[4];
					loadedResource = ResourceLoader.load("/firePlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 4; i++) {
						firePlanes[i] = new Enemy();
						firePlanes[i].setResource(loadedResource);
					}
					firePlanePool = new ObjectPool(firePlanes);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/secMidBoss.anu", false, ImageLoader.getInstance());
					midBossArr[0] = new Enemy();
					midBossArr[0].setResource(loadedResource);
					midBossPool = new ObjectPool(midBossArr);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/secFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArr[0] = new Enemy();
					finalBossArr[0].setResource(loadedResource);
					finalBossPool = new ObjectPool(finalBossArr);
					loadedResource = null;
					return;
				case 3:
					batPlanes = new Enemy[8];
					loadedResource = ResourceLoader.load("/batPlane.anu", true, ImageLoader.getInstance());
					for (int i = 0; i < 8; i++) {
						batPlanes[i] = new Enemy();
						batPlanes[i].setResource(loadedResource);
					}
					batPlanePool = new ObjectPool(batPlanes);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/trdMidBoss.anu", true, ImageLoader.getInstance());
					midBossArr[0] = new Enemy();
					midBossArr[0].setResource(loadedResource);
					midBossPool = new ObjectPool(midBossArr);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/bossEffect2.anu", true, ImageLoader.getInstance());
					bossEffectAnims[0] = new AnimatedSprite(loadedResource, 0, 0);
					bossEffectAnims[1] = new AnimatedSprite(loadedResource, 0, 0);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/trdFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArr[0] = new Enemy();
					finalBossArr[0].setResource(loadedResource);
					finalBossPool = new ObjectPool(finalBossArr);
					loadedResource = null;
					loadedResource = ResourceLoader.load("/wave.anu", false, ImageLoader.getInstance());
					waveAnim = new AnimatedSprite(loadedResource, 0, 0);
					waveAnim.setAnimation(0);
					waveAnim.setLoopFrame(0);
					loadedResource = null;
					break;
				default:
					break;
				}
				return;
			case 100:
				// 敌人移动数据只在关卡改变时重新读取
				if ((loadedMoveStage != 1 || currentStage != 1) && (loadedMoveStage != 16 || currentStage != 2)
						&& (loadedMoveStage != 256 || currentStage != 3)) {
					enemyMoves = null;
					// One row per timeline entry. GameConfig.moveRowCounts gives the row count per
					// stage, and the file for stage n is Move(n+3).dat, for example /Move5.dat on
					// stage 2.
					enemyMoves = new byte[GameConfig.moveRowCounts[currentStage - 1]][];
					try {
						loadEnemyMoves("/Move" + (currentStage + 3) + ".dat", enemyMoves,
								GameConfig.moveRowCounts[currentStage - 1]);
					} catch (Exception e) {
						System.out.println("Error setEnemyMove:");
					}
					if (currentStage == 1) {
						loadedMoveStage = 1;
					} else if (currentStage == 2) {
						loadedMoveStage = 16;
					} else if (currentStage == 3) {
						loadedMoveStage = 0;
					}
					System.gc();
				}
				// Stage counters are cleared here, so gameplay always starts the timeline at
				// spawnTime 0 and spawnIndex 0.
				resetStageState();
				pickupPool.reset();
				switch (currentStage) {
				case 1:
				case 2:
					enemyBulletCount = 40;
					break;
				case 3:
					enemyBulletCount = 80;
					break;
				default:
					break;
				}
				// The enemy bullet pool is rebuilt for every stage, with that stage's size.
				enemyBullets = new Bullet[enemyBulletCount];
				for (int i = 0; i < enemyBulletCount; i++) {
					enemyBullets[i] = new Bullet();
				}
				enemyBulletPool = new ObjectPool(enemyBullets);
				loadingTransition = true;
				bossDying = false;
				nextState = 3;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("load...stage..error!!!!!");
		}
	}

	/**
	 * Clears the per-stage timeline, the counters, the boss flags and the player's shield. It
	 * leaves the pools and the player's hp and score alone.
	 */
	private void resetStageState() {
		elapsedFrames = 0;
		spawnIndex = 0;
		spawnTime = 0;
		spawnedCount = 0;
		killCount = 0;
		clearTimer = 0;
		midBossActive = false;
		finalBossActive = false;
		powerUpEffect = false;
		gameOver = false;
		bossDefeated = false;
		hitRecovery = false;
		player.setShielded(false);
	}

	/**
	 * Load step 1, run after the sound prompt. It builds everything the stages share between
	 * loadCount 10 and 90, then asks for the intro (state 11) at 100.
	 */
	private void loadInterface() {
		try {
			switch (loadCount) {
			case 10:
				// timeShowBounds[1] and [2] are the cumulative end indexes of stages 1 and 2, and
				// [0] is the total, so each row gets the size of its own stage's slice.
				timeShow[0] = new short[GameConfig.timeShowBounds[1]];
				timeShow[1] = new short[GameConfig.timeShowBounds[2] - GameConfig.timeShowBounds[1]];
				timeShow[2] = new short[GameConfig.timeShowBounds[0] - GameConfig.timeShowBounds[2]];
				try {
					// Record 1 holds eight ints, and an empty store means all zeros. A read error
					// only returns; the later loading frames still run.
					RecordStore store = RecordStore.openRecordStore("WDZJ", true);
					System.out.println(store.getNumRecords());
					if (store.getNumRecords() > 0) {
						ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
						DataInputStream dis = new DataInputStream(bis);
						System.out.println("loadData");
						for (int i = 0; i < 8; i++) {
							highScores[i] = dis.readInt();
						}
						dis.close();
						bis.close();
					} else {
						for (int i = 0; i < 8; i++) {
							highScores[i] = 0;
						}
					}
					store.closeRecordStore();
					break;
				} catch (Exception e) {
					System.out.println("loadData..error!!!!");
					return;
				}
			case 20:
				loadTimeShow("/TIME_SHOW.dat", timeShow);
				smallEnemies = new Enemy[15];
				for (int i = 0; i < 15; i++) {
					smallEnemies[i] = new Enemy();
				}
				smallEnemyPool = new ObjectPool(smallEnemies);
				return;
			case 40:
				player = PlayerPlane.getInstance();
				loadedResource = ResourceLoader.load("/aircraft.anu", false, ImageLoader.getInstance());
				player.setResource(loadedResource);
				player.idle();
				loadedResource = null;
				try {
					titleImages[0] = ImageLoader.loadImage("/title.png");
					titleImages[1] = ImageLoader.loadImage("/titleEffect.png");
					titleImages[2] = ImageLoader.loadImage("/titleOk.png");
					loadedResource = null;
					break;
				} catch (Exception e) {
					System.out.println("loadTitle..error!!!!!!");
					return;
				}
			case 60:
				images[12] = Image.createImage("/001001.png");
				images[10] = Image.createImage("/001003.png");
				images[13] = Image.createImage("/001103.png");
				images[16] = Image.createImage("/001203.png");
				images[32] = Image.createImage("/002001.png");
				images[33] = Image.createImage("/002002.png");
				images[45] = Image.createImage("/003101.png");
				images[46] = Image.createImage("/003102.png");
				images[47] = Image.createImage("/003103.png");
				images[39] = Image.createImage("/002302.png");
				// These slots take the reference already held by another slot, so different
				// indexes draw with one image.
				images[48] = images[47];
				images[226] = images[225];
				images[49] = images[47];
				images[227] = images[225];
				images[19] = images[20];
				images[38] = images[39];
				images[40] = images[39];
				images[42] = images[41];
				images[44] = images[43];
				laser = LaserGun.getInstance();
				laser.init();
				loadedResource = ResourceLoader.load("/explosion.anu", false, ImageLoader.getInstance());
				explosionAnim = new AnimatedSprite(loadedResource, 0, 0);
				explosionAnim.setAnimation(0);
				loadedResource = null;
				loadedResource = ResourceLoader.load("/emyExplosion.anu", false, ImageLoader.getInstance());
				// Fifteen effects share the enemy explosion animation; spawnExplosion takes one
				// from this pool.
				explosions = new Bullet[15];
				for (int i = 0; i < 15; i++) {
					explosions[i] = new Bullet();
					explosions[i].setResource(loadedResource);
				}
				explosionPool = new ObjectPool(explosions);
				loadedResource = null;
				images[61] = Image.createImage("/006001.png");
				laserHitImage = ImageLoader.loadImage("/laserHit.png");
				images[75] = Image.createImage("/011001.png");
				images[76] = Image.createImage("/011201.png");
				images[66] = Image.createImage("/011801.png");
				finalBossEffects[0] = ImageLoader.loadImage("/finalBossEffect.png");
				finalBossEffects[1] = ImageLoader.loadImage("/finalBossEffect1.png");
				for (int i = 0; i < 4; i++) {
					rayEffects[i] = ImageLoader.loadImage("/bRay" + i + ".png");
				}
				ImageLoader.loadImage("/bossB.png");
				midBossBulletImage = ImageLoader.loadImage("/midBossB.png");
				finalBossBulletImage = ImageLoader.loadImage("/bossM.png");
				return;
			case 80:
				images[51] = ImageLoader.loadImage("/004101.png");
				images[52] = ImageLoader.loadImage("/004102.png");
				levelImage = ImageLoader.loadImage("/level.png");
				for (int i = 0; i < 1; i++) {
					hudBackgrounds[0] = ImageLoader.loadImage("/00430" + 1 + ".png");
				}
				gameUi = ImageLoader.loadImage("/gameUi.png");
				images[57] = ImageLoader.loadImage("/004501.png");
				images[58] = ImageLoader.loadImage("/004502.png");
				menuFontImages[0] = ImageLoader.loadImage("/menuFont.png");
				menuFontImages[1] = ImageLoader.loadImage("/cMenuFont.png");
				menuFontImages[2] = ImageLoader.loadImage("/musicFont.png");
				arrowImages[2] = ImageLoader.loadImage("/menuArr.png");
				arrowImages[5] = ImageLoader.loadImage("/arr.png");
				loadMenuSprite();
				backgroundImage = ImageLoader.loadImage("/menuBackGround.png");
				okCancelImage = ImageLoader.loadImage("/okCancel.png");
				return;
			case 90:
				// 25 player bullets; a power level 3 volley uses three, so about eight such
				// volleys fit in the pool at once.
				playerBullets = new Bullet[25];
				for (int i = 0; i < 25; i++) {
					playerBullets[i] = new Bullet();
				}
				playerBulletPool = new ObjectPool(playerBullets);
				pickups = new Pickup[5];
				for (int i = 0; i < 5; i++) {
					pickups[i] = new Pickup();
				}
				pickupPool = new ObjectPool(pickups);
				return;
			case 100:
				introPhase = 0;
				loadingTransition = true;
				nextState = 11;
				System.out.println("here!!!!!");
				return;
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println("loadMianInterFace..error!!!!!");
		}
	}

	/**
	 * Does nothing while music is off. A new player is created only when the index changes, so
	 * asking again for the playing index just restarts it. Indexes 0 to 2 get setLoopCount(255)
	 * and 3 and 4 play once. Index 1 appends the stage number, so stage 2 plays /stage2.mid. Any
	 * media error is swallowed.
	 */
	private void playMusic(int index) {
		if (soundSettings[1] == 1) {
			try {
				if (currentMusic != index) {
					stopMusic();
					InputStream in;
					if (index == 1) {
						in = getClass().getResourceAsStream("/" + musicNames[index] + currentStage + ".mid");
					} else {
						in = getClass().getResourceAsStream("/" + musicNames[index] + ".mid");
					}
					bgMusic = Manager.createPlayer(in, "audio/midi");
					currentMusic = index;
				}
				if (currentMusic < 3) {
					bgMusic.setLoopCount(255);
				} else {
					bgMusic.setLoopCount(1);
				}
				bgMusic.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops and closes the current player and records its index in lastSoundId; with no music
	 * playing it returns at once. Because currentMusic becomes -1, a later playMusic with the same
	 * index builds a new player.
	 */
	private void stopMusic() {
		try {
			if (currentMusic <= -1 || bgMusic == null) {
				return;
			}
			lastSoundId = currentMusic;
			currentMusic = -1;
			bgMusic.stop();
			bgMusic.close();
			System.out.println("stopped sound::" + lastSoundId + ".mid");
			bgMusic = null;
		} catch (Exception e) {
			System.out.println("error  stopped sound::" + lastSoundId + ".mid");
		}
	}

	/**
	 * Private; the single instance comes from the static initializer. It sizes the image slot
	 * arrays, sets the screen-shake table and loads the glyph sheet, the frame around the
	 * playfield and the loading animation. A failed loading animation is printed; a failed letters
	 * or frame image is swallowed.
	 */
	private GameCanvas() {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		images = new Image[228];
		explosionAnim = null;
		hudBackgrounds = new Image[2];
		gameUi = null;
		finalBossEffects = new Image[2];
		rayEffects = new Image[4];
		fireImages = new Image[4];
		bossArt = null;
		midBossBulletImage = null;
		finalBossBulletImage = null;
		bossEffectAnims = new AnimatedSprite[2];
		waveAnim = null;
		laserHitImage = null;
		tintedImage = null;
		helpImage = null;
		helpVisible = false;
		titleImages = new Image[3];
		introOffset = 0;
		introPhase = 0;
		introTimer = 0;
		setSoundImages = new Image[2];
		levelImage = null;
		menuSprite = null;
		backgroundImage = null;
		okCancelImage = null;
		okActive = false;
		cancelActive = false;
		menuFontImages = new Image[3];
		arrowImages = new Image[6];
		menuOffset = 0;
		menuStartIndex = 0;
		menuTickCount = 0;
		menuSettled = false;
		menuAnimTicks = 0;
		screenFlash = false;
		storyScroll = 0;
		spareImage = null;
		frameImage = null;
		loadedMoveStage = 0;
		bgScroll = 0;
		bossDying = false;
		shakeOffsets = new byte[][] { { 0, -4 }, { 0, 0 }, { 4, 0 }, { 0, 0 }, { 0, 4 }, { 0, 0 }, { -4, 0 },
				{ 0, 0 } };
		shakeIndex = 0;
		splashFrame = 0;
		flickerFrame = 0;
		enemyBulletCount = 0;
		try {
			letterImage = Image.createImage("/letters.png");
			frameImage = Image.createImage("/frm.png");
			// Point lists computed once by ColorRenderer from these four arguments.
			coordsX = ColorRenderer.circlePointsX(450, 20, 18, 6);
			coordsY = ColorRenderer.circlePointsY(450, 20, 18, 6);
			try {
				loadedResource = ResourceLoader.load("/load.anu", true, ImageLoader.getInstance());
				loadingAnim = new AnimatedSprite(loadedResource, 104, 104);
				loadingAnim.setAnimation(0);
				loadingAnim.setLoopFrame(0);
				Image.createImage("/load1.png");
			} catch (Exception e) {
				System.out.println("load loading resource is wrong!!!");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * File layout: for each of rowCount rows, a big-endian int length, then a flag byte and a
	 * value byte per entry. Flag 1 means the value was stored plus 100, so a stored 70 gives -30.
	 * An error stops reading and leaves the later rows unset.
	 */
	private void loadEnemyMoves(String resourcePath, byte[][] moves, short rowCount) {
		resourceStream = getClass().getResourceAsStream(resourcePath);
		DataInputStream in = new DataInputStream(resourceStream);
		try {
			System.out.println("readEnemyMoveData....row====" + rowCount);
			for (int i = 0; i < rowCount; i++) {
				if (i == 154) {
					System.out.println("1111111");
				}
				moves[i] = new byte[in.readInt()];
				for (int j = 0; j < moves[i].length; j++) {
					byte flag = in.readByte();
					if (flag == 1) {
						// 带偏移的负值
						moves[i][j] = (byte) (in.readByte() - 100);
					} else {
						moves[i][j] = in.readByte();
					}
					System.out.println("moveData[" + i + "][" + j + "]===" + moves[i][j]);
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Exception while Loading enemy move data for level " + currentStage);
		}
	}

	/**
	 * Reads timeShowBounds[0] big-endian 16-bit entries and splits them into the three stage rows
	 * at the cumulative bounds; for example, bytes 0x02 0xBC give 700. Errors are swallowed, and
	 * the entries not yet read stay 0.
	 */
	private void loadTimeShow(String resourcePath, short[][] rows) {
		byte[] temp = new byte[2];
		try {
			resourceStream = getClass().getResourceAsStream(resourcePath);
			int m = 0;
			int n = 0;
			for (int i = 0; i < GameConfig.timeShowBounds[0]; i++) {
				resourceStream.read(temp);// 每项两个字节
				short value = (short) ((temp[0] & 0xff) << 8 | temp[1] & 0xff);
				if (i < GameConfig.timeShowBounds[1]) {
					rows[0][i] = value;
					System.out.println("fist line :" + i + "TIME_SHOW===" + rows[0][i]);
				} else if (i < GameConfig.timeShowBounds[2]) {
					rows[1][m++] = value;
					System.out.println("sencond line :" + rows[1][m - 1]);
				} else {
					rows[2][n++] = value;
					System.out.println("third line :" + rows[2][n - 1]);
				}
			}
			resourceStream.close();
			resourceStream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Re-applies a fixed anchor for each listed boss type every gameplay frame; other types keep
	 * theirs.
	 */
	private static void adjustEnemyAnchors(ObjectPool enemyPool) {
		if (enemyPool == null) {
			return;
		}
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active) {
				switch (enemy.getType()) {
				case 34:
					enemy.setAnchor(47, 32);
					break;
				case 35:
					enemy.setAnchor(81, 45);
					break;
				case 41:
					enemy.setAnchor(71, 35);
					break;
				case 42:
					enemy.setAnchor(105, 56);
					break;
				case 49:
					enemy.setAnchor(67, 34);
					break;
				case 50:
					enemy.setAnchor(79, 61);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Tests each active player bullet against every hitbox of each live, unshielded enemy, with
	 * hitbox offsets moved by the enemy position first. The first hit releases the bullet, applies
	 * its damage and leaves the enemy loop, so one bullet damages at most one enemy.
	 */
	private void checkPlayerShots(ObjectPool enemyPool) {
		if (enemyPool == null) {
			return;
		}
		Object[] bulletItems = playerBulletPool.getItems();
		Object[] enemyItems = enemyPool.getItems();
		for (int bi = 0; bi < bulletItems.length; bi++) {
			GameObject bullet;
			if ((bullet = (Bullet) bulletItems[bi]).active) {
				enemies: for (int ei = 0; ei < enemyItems.length; ei++) {
					Enemy enemy;
					if ((enemy = (Enemy) enemyItems[ei]).active && !enemy.dead && player.active
							&& !enemy.isShielded()) {
						int count = enemy.getHitboxCount();
						for (int i = 0; i < count; i++) {
							int[] arr = enemy.getHitbox(i);
							arr[0] += enemy.x;
							arr[1] += enemy.y;
							if (ColorRenderer.intersects(bullet.x, bullet.y, bullet.width, bullet.height, arr[0],
									arr[1], arr[2], arr[3])) {
								playerBulletPool.release(bullet);
								int damage = bullet.damage;
								enemy.setHitFlash(true);
								enemy.hp -= damage;
								damageEnemy(enemyPool, enemy, damage);
								if (!enemy.dead) {
									enemy.setHit(true);
									enemy.setState(1);
									// For a surviving enemy, the spark goes halfway between the
									// enemy's x and the bullet's x (enemy at 100, bullet at 110
									// gives 105), at the bottom of the hit box. Types 15 and 18
									// instead store hitY relative to the enemy's y.
									enemy.hitX = enemy.x + (bullet.x - enemy.x >> 1);
									enemy.hitY = arr[1] + arr[3];
									if (enemy.getType() != 15 && enemy.getType() != 18) {
										break enemies;
									}
									enemy.hitY = bullet.y - enemy.y;
								}
								break enemies;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The same test as checkPlayerShots, but against each enemy's whole width and height instead
	 * of its hitboxes; run() uses it for the small enemy pool.
	 */
	private void checkBulletsAgainst(ObjectPool enemyPool) {
		Object[] bulletItems = playerBulletPool.getItems();
		Object[] enemyItems = enemyPool.getItems();
		for (int bi = 0; bi < bulletItems.length; bi++) {
			GameObject bullet;
			if ((bullet = (Bullet) bulletItems[bi]).active) {
				for (int ei = 0; ei < enemyItems.length; ei++) {
					Enemy enemy;
					if ((enemy = (Enemy) enemyItems[ei]).active && !enemy.dead && player.active
							&& !enemy.isShielded()
							&& ColorRenderer.intersects(bullet.x, bullet.y, bullet.width, bullet.height, enemy.x,
									enemy.y, enemy.width, enemy.height)) {
						playerBulletPool.release(bullet);
						int damage = bullet.damage;
						enemy.setHitFlash(true);
						enemy.hp -= damage;
						damageEnemy(enemyPool, enemy, damage);
						if (!enemy.dead) {
							enemy.setHit(true);
							enemy.hitX = enemy.x;
							enemy.hitY = bullet.y;
							if (enemy.getType() != 15 && enemy.getType() != 18) {
								break;
							}
							enemy.hitY = bullet.y - enemy.y;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Per-type behaviour first, then movement. Types 4 and 10 home in: on every fifth frame up to
	 * frame 55 they re-aim at the player, eleven turns in all. Player shots destroy type 4 on any
	 * hit and type 10 once its hp reaches 0. Type 7 changes its hitbox size over its life and is
	 * released at frame 30, and type 8 shrinks.
	 */
	private void updateEnemyBullets(ObjectPool bulletPool) {
		Object[] items = bulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Bullet bullet;
			if ((bullet = (Bullet) items[i]).active) {
				if (bullet.dead && scrolling) {
					bullet.y++;
				}
				if (bullet.type == 4) {
					if (bullet.dead) {
						continue;
					}
					Object[] shots = playerBulletPool.getItems();
					for (int j = 0; j < shots.length; j++) {
						GameObject playerBullet;
						if ((playerBullet = (Bullet) shots[j]).active && player.active
								&& ColorRenderer.intersects(bullet.x, bullet.y, bullet.width, bullet.height,
										playerBullet.x, playerBullet.y, playerBullet.width + 2,
										playerBullet.height + 2)) {
							bullet.dead = true;
							playerBulletPool.release(playerBullet);
						}
					}
					bullet.frame++;
					if (bullet.frame % 5 == 0 && bullet.frame < 60 && player.active) {
						bullet.aimAt(player.x - bullet.x, player.y - bullet.y);
					}
				} else if (bullet.type == 10) {
					if (bullet.dead) {
						continue;
					}
					Object[] shots = playerBulletPool.getItems();
					for (int j = 0; j < shots.length; j++) {
						GameObject playerBullet;
						if ((playerBullet = (Bullet) shots[j]).active && player.active
								&& ColorRenderer.intersects(bullet.x, bullet.y, bullet.width, bullet.height,
										playerBullet.x, playerBullet.y, playerBullet.width + 2,
										playerBullet.height + 2)) {
							playerBulletPool.release(playerBullet);
							bullet.hp -= playerBullet.damage;
							if (bullet.hp <= 0) {
								bullet.dead = true;
							}
						}
					}
					bullet.frame++;
					if (bullet.frame % 5 == 0 && bullet.frame < 60 && player.active) {
						bullet.aimAt(player.x - bullet.x, player.y - bullet.y);
					}
				} else if (bullet.type == 6) {
					bullet.frame++;
				} else if (bullet.type == 7) {
					if (bullet.frame < 6) {
						bullet.width = 20;
						bullet.height = 30;
						bullet.phase = 0;
					} else if (bullet.frame < 8) {
						bullet.width = 35;
						bullet.height = 25;
						bullet.phase = 1;
					} else if (bullet.frame < 30) {
						bullet.width = 35;
						bullet.height = 50;
						bullet.phase = 2;
					} else {
						bulletPool.release(bullet);
					}
					bullet.frame++;
				} else if (bullet.type == 8) {
					if (bullet.frame > 11) {
						bullet.width = 4;
						bullet.height = 4;
					} else if (bullet.frame > 7) {
						bullet.width = 7;
						bullet.height = 7;
					} else if (bullet.frame > 3) {
						bullet.width = 10;
						bullet.height = 10;
					}
				}
				// Type 11 keeps its position as fixed point with 8 fraction bits (see its drawing
				// in drawStage), so it moves by the raw dx and dy and leaves through isOffScreen.
				// Other types move by speedScale times their step while inside 0 to 208 on both
				// axes.
				if (bullet.type == 11) {
					if (bullet.isOffScreen()) {
						bulletPool.release(bullet);
					} else {
						bullet.x += bullet.dx;
						bullet.y += bullet.dy;
					}
				} else if (bullet.y <= 208 && bullet.x >= 0 && bullet.x <= 208 && bullet.y >= 0) {
					bullet.x += bullet.speedScale * bullet.dx;
					bullet.y += bullet.speedScale * bullet.dy;
				} else {
					bulletPool.release(bullet);
				}
			}
		}
	}

	/**
	 * Takes a free effect from the explosion pool and starts it at x, y; drawStage releases it
	 * once isDone() reports the animation over.
	 */
	public final void spawnExplosion(int x, int y, int delay) {
		Bullet explosion = (Bullet) explosionPool.acquire();
		explosion.spawnAt(x, y, 0, -1);
	}

	/**
	 * Draws the cases that Enemy.paint does not cover: ground types as mirrored halves, and
	 * airborne boss parts. Types 47 and 48 also apply their beam damage here, so that damage
	 * happens during paint.
	 */
	private void drawEnemies(ObjectPool enemyPool, Graphics g) {
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active) {
				if (!enemy.isAirborne()) {
					switch (enemy.getType()) {
					case 21:
					case 22:
					case 30:
					case 31:
						if (!enemy.dead) {
							enemy.turnToward(player.x - enemy.x, player.y - enemy.y);
							// Symmetric ground sprites are stored as a left half. The half is
							// drawn left of x and then mirrored to the right, alternating two
							// frames by frame % 2.
							g.drawImage(images[88 + enemy.frame % 2], enemy.x - images[88].getWidth(), enemy.y - 12,
									Graphics.TOP | Graphics.LEFT);
							g.drawRegion(images[88 + enemy.frame % 2], 0, 0, images[88].getWidth(),
									images[88].getHeight(), Sprite.TRANS_MIRROR, enemy.x, enemy.y - 12,
									Graphics.TOP | Graphics.LEFT);
							// The shot overlay and the tinted layer share the left half's top-left
							// corner; shotIndex 0 to 7 picks one of eight overlay images.
							int shotX = enemy.x - images[88].getWidth();
							int shotY = enemy.y - 12;
							switch (enemy.shotIndex) {
							case 0:
								g.drawImage(images[101], shotX, shotY, 0);
								break;
							case 1:
								g.drawImage(images[102], shotX, shotY, 0);
								break;
							case 2:
								g.drawImage(images[171], shotX, shotY, 0);
								break;
							case 3:
								g.drawImage(images[172], shotX, shotY, 0);
								break;
							case 4:
								g.drawImage(images[173], shotX, shotY, 0);
								break;
							case 5:
								g.drawImage(images[174], shotX, shotY, 0);
								break;
							case 6:
								g.drawImage(images[175], shotX, shotY, 0);
								break;
							case 7:
								g.drawImage(images[176], shotX, shotY, 0);
								break;
							default:
								break;
							}
							enemy.drawTinted(tintedImage, g, enemy.x - tintedImage.getWidth(), enemy.y - 12,
									Graphics.TOP | Graphics.LEFT);
							enemy.drawTinted(tintedImage, g, 0, 0, tintedImage.getWidth(), tintedImage.getHeight(),
									enemy.x, enemy.y - 12, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
						}
						break;
					default:
						break;
					}
				} else {
					switch (enemy.getType()) {
					case 29:
						if (!enemy.dead) {
							g.drawImage(images[87], enemy.x - (images[87].getWidth() >> 1),
									enemy.y - (images[87].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
							enemy.ticks++;
						}
						break;
					case 35:
						if (!enemy.dead) {
							g.drawImage(images[95], enemy.x, enemy.y, Graphics.VCENTER | Graphics.HCENTER);
							directGraphics.drawImage(images[95], enemy.x, enemy.y - (images[95].getHeight() >> 1), 0,
									DirectGraphics.FLIP_HORIZONTAL);
							g.setClip(0, 0, 208, 208);
							break;
						}
						enemy.ticks++;
						finalBossActive = false;
						break;
					case 46:
						if (!enemy.dead) {
							g.drawImage(bossArt, enemy.x - bossArt.getWidth(), enemy.y - (bossArt.getHeight() >> 1),
									Graphics.TOP | Graphics.LEFT);
							g.drawRegion(bossArt, 0, 0, bossArt.getWidth(), bossArt.getHeight(), Sprite.TRANS_MIRROR,
									enemy.x, enemy.y - (bossArt.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
						}
						break;
					case 47:
						if (!enemy.dead) {
							// A paired 47 draws its beam in 8 px segments from 32 px right of
							// itself to 32 px left of its partner. It hits the player for 3 hp
							// when the player lies between the two in x and within player.height +
							// 8 of the beam in y. An unpaired 47 runs its beam to x 210 and hits
							// anything to its right.
							if (enemy.isTargeting()) {
								Object[] linked = smallEnemyPool.getItems();
								Enemy target = (Enemy) linked[enemy.getGroupIndex()];
								for (int lx = enemy.x + 32; lx < target.x - 32; lx += 8) {
									g.drawImage(images[145 + enemy.frame / 4 % 2], lx, enemy.y - 4, 0);
								}
								g.drawImage(images[143 + enemy.frame / 4 % 2], enemy.x + 16, enemy.y - 4, 0);
								drawBossFlash(143 + enemy.frame / 4 % 2, target.x - 32, enemy.y - 4);
								if (!hitRecovery && player.x < target.x && player.x > enemy.x
										&& distance(player.y, enemy.y) < player.height + 8) {
									player.hp -= 3;
									onPlayerHit();
								}
							} else {
								for (int lx = enemy.x + 32; lx < 210; lx += 8) {
									g.drawImage(images[145 + enemy.frame / 4 % 2], lx, enemy.y - 4, 0);
								}
								g.drawImage(images[143 + enemy.frame / 4 % 2], enemy.x + 16, enemy.y - 4, 0);
								if (!hitRecovery && player.x > enemy.x
										&& distance(player.y, enemy.y) < player.height + 8) {
									player.hp -= 3;
									onPlayerHit();
								}
							}
							g.drawImage(images[129 + enemy.frame / 4 % 2], enemy.x - 17, enemy.y,
									Graphics.VCENTER | Graphics.LEFT);
						}
						break;
					case 48:
						if (!enemy.dead) {
							// A 48 draws the left part of the beam only when it is unpaired; a
							// paired 48 draws just its flipped emitter.
							if (!enemy.isTargeting()) {
								for (int lx = 0; lx < enemy.x - 32; lx += 8) {
									g.drawImage(images[145 + enemy.frame / 4 % 2], lx, enemy.y - 4, 0);
								}
								drawBossFlash(143 + enemy.frame / 4 % 2, enemy.x - 32, enemy.y - 4);
								if (!hitRecovery && player.x < enemy.x
										&& distance(player.y, enemy.y) < player.height + 8) {
									player.hp -= 3;
									onPlayerHit();
								}
							}
							drawBossFlash(129 + enemy.frame / 4 % 2, enemy.x - 17, enemy.y);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Paints each active enemy, then its type's overlay: a two-frame 23 px glow for types 35 and
	 * 42, rays for 42, the effect sprites for 49, and for 50 and 55 the effect sprites placed by
	 * groupIndex plus the wave sprite at x - 5.
	 */
	private void drawEnemyGroup(ObjectPool enemyPool, Graphics g) {
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active) {
				enemy.paint(g);
				switch (enemy.getType()) {
				case 35:
					if (enemy.isEffectActive()) {
						g.drawRegion(finalBossEffects[0], enemy.frame % 2 * 23, 0, 23, 23, Sprite.TRANS_NONE, enemy.x,
								enemy.y + enemy.getOffsetY(), Graphics.VCENTER | Graphics.HCENTER);
					}
					break;
				case 42:
					if (enemy.isEffectActive()) {
						g.drawRegion(finalBossEffects[1], enemy.frame % 2 * 23, 0, 23, 23, Sprite.TRANS_NONE, enemy.x,
								enemy.y + enemy.getOffsetY(), Graphics.VCENTER | Graphics.HCENTER);
					}
					if (enemy.hasRays()) {
						enemy.drawRays(g, rayEffects);
					}
					break;
				case 49:
					if (enemy.isPhaseActive()) {
						drawBossEffects(g, enemy, LayoutConfig.midBossEffectX, -21);
					}
					break;
				case 50:
				case 55:
					if (enemy.isPhaseActive()) {
						drawBossEffects(g, enemy, LayoutConfig.finalBossEffectX[enemy.getGroupIndex()],
								LayoutConfig.finalBossEffectY[enemy.getGroupIndex()]);
					}
					waveAnim.setX(enemy.x - 5);
					waveAnim.setY(enemy.y);
					waveAnim.update();
					waveAnim.paint(g);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws a 17 px fire spark or a 19 by 17 laser spark at hitX, hitY, stepping through four
	 * frames of the strip. Once the effect frame passes 7, after eight drawn frames, the hit flags
	 * clear and the count restarts.
	 */
	private void drawHitEffects(ObjectPool enemyPool, Graphics g) {
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active) {
				if (enemy.hasFire()) {
					g.drawRegion(images[61], 17 * (enemy.getEffectFrame() % 4), 0, 17, 17, Sprite.TRANS_NONE,
							enemy.hitX, enemy.hitY, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (enemy.hasLaser()) {
					g.drawRegion(laserHitImage, 19 * (enemy.getEffectFrame() % 4), 0, 19, 17, Sprite.TRANS_NONE,
							enemy.hitX, enemy.hitY, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (enemy.hasLaser() || enemy.hasFire()) {
					enemy.setEffectFrame(enemy.getEffectFrame() + 1);
					if (enemy.getEffectFrame() > 7) {
						enemy.setLaserHit(false);
						enemy.setHitFlash(false);
						enemy.setEffectFrame(0);
					}
				}
			}
		}
	}

	/**
	 * Places both effect sprites at the head offsets and restarts their first animation;
	 * drawBossEffects then moves them with the enemy every frame.
	 */
	public final void spawnBossEffect(Enemy enemy, int[] headOffX, int headOffY) {
		for (int i = 0; i < 2; i++) {
			bossEffectAnims[i].setX(enemy.x + headOffX[i]);
			bossEffectAnims[i].setY(enemy.y + headOffY);
			bossEffectAnims[i].setAnimation(0);
			bossEffectAnims[i].setLoopFrame(0);
		}
	}

	private void drawBossEffects(Graphics g, Enemy head, int[] headOffX, int headOffY) {
		for (int j = 0; j < 2; j++) {
			bossEffectAnims[j].setX(headOffX[j] + head.x);
			bossEffectAnims[j].setY(headOffY + head.y);
			bossEffectAnims[j].update();
			bossEffectAnims[j].paint(g);
		}
	}

	/**
	 * Advances each active enemy: a 16-step frame counter, its own update with the pool, and a
	 * shot when it can shoot and is alive. A null pool, for a type the current stage lacks, is
	 * skipped.
	 */
	private static void animateEnemies(ObjectPool enemyPool) {
		if (enemyPool == null) {
			return;
		}
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active) {
				enemy.frame++;
				if (enemy.frame >= 16) {
					enemy.frame = 0;
				}
				enemy.update(enemyPool);
				if (enemy.canShoot() && !enemy.dead) {
					enemy.fire();
				}
			}
		}
	}

	/**
	 * Releases a player bullet once it is outside y 2 to 228, or more than half its width past
	 * either side of the 208 px field.
	 */
	private static void moveBullets(ObjectPool bulletPool) {
		Object[] items = bulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			GameObject bullet;
			if ((bullet = (Bullet) items[i]).active) {
				if (bullet.y >= 2 && bullet.x >= -(bullet.width >> 1) && bullet.x <= 208 + (bullet.width >> 1)
						&& bullet.y <= 228) {
					bullet.x += bullet.dx;
					bullet.y += bullet.dy;
				} else {
					bulletPool.release(bullet);
				}
			}
		}
	}

	/**
	 * Kind 4, one of the two extra bullets of a power level 3 volley, is drawn mirrored from the
	 * image that kind 3 uses.
	 */
	private void drawPlayerShot(Graphics g, int imgIdx, int mode, int x, int y) {
		if (mode == 4) {
			g.drawRegion(images[imgIdx], 0, 0, images[imgIdx].getWidth(), images[imgIdx].getHeight(),
					Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.drawImage(images[imgIdx], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Absolute difference of two values; used for the beam's vertical reach.
	 */
	private static int distance(int y1, int y2) {
		if (y1 >= y2) {
			return y1 - y2;
		}
		return y2 - y1;
	}

	/**
	 * When the canvas is shown again during gameplay, it opens the pause menu instead of resuming,
	 * with restart selected after game over. In other states it resumes the music. Clearing paused
	 * lets run() enter its frame loop again.
	 */
	protected final void showNotify() {
		try {
			switch (state) {
			case 3:
				if (gameOver) {
					menuSelection = 1;
				} else {
					menuSelection = 0;
				}
				menuStartIndex = menuSelection;
				enterPause();
				break;
			default:
				if (soundSettings[1] == 1 && bgMusic != null) {
					bgMusic.start();
				}
				break;
			}
			paused = false;
		} catch (Exception e) {
			System.out.println("showNotify..error!!");
		}
	}

	/**
	 * Stops the music and sets paused, which ends run()'s inner frame loop until showNotify.
	 */
	protected final void hideNotify() {
		try {
			if (soundSettings[1] == 1 && bgMusic != null) {
				bgMusic.stop();
			}
			paused = true;
		} catch (Exception e) {
			System.out.println("hideNotify exception!!!");
		}
	}

	/**
	 * Switches to full-screen mode, opens the sound prompt (state 16), loads its two images and
	 * starts the thread that drives run().
	 */
	protected final void initGame() {
		setFullScreenMode(true);
		keySlots = new int[5];
		for (int i = 0; i < 5; i++) {
			keySlots[i] = 0;
		}
		keySlots[0] = 3;
		keySlots[1] = 4;
		keySlots[2] = 5;
		for (int i = 3; i < 5; i++) {
			keySlots[i] = 0;
		}
		running = true;
		state = 16;
		setSoundImages[0] = ImageLoader.loadImage("/setSound.png");
		setSoundImages[1] = ImageLoader.loadImage("/selectFont.png");
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Picks the panel clip from LayoutConfig for the pause menu, the high score panel or the other
	 * panels, offset by the current slide.
	 */
	private void drawMenuItem(Graphics g, int width, int height, boolean clipped) {
		if (clipped) {
			clipDraw(g, menuOffset + (-width + (129 - LayoutConfig.pauseMenuClip[0])),
					50 + LayoutConfig.pauseMenuClip[1], width, height);
			return;
		}
		if (state == 8) {
			clipDraw(g, menuOffset + LayoutConfig.scoreClip[0], 50 + LayoutConfig.scoreClip[1], width, height);
			return;
		}
		clipDraw(g, menuOffset + LayoutConfig.menuClip[0], 50 + LayoutConfig.menuClip[1], width, height);
	}

	private static void clipDraw(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		g.setClip(0, 0, 208, 208);
	}

	/**
	 * Bit 2 starts a panel's slide out and hides its cancel label; states 6 to 8 then return to
	 * the main menu, and states 14 and 15 return to the pause menu.
	 */
	private void handleCancel() {
		if (isKeyDown(2)) {
			cancelActive = false;
			menuTransition = false;
		}
	}

	/**
	 * Stops the music and starts the pause menu's slide in from 208; callers set menuSelection and
	 * menuStartIndex first.
	 */
	private void enterPause() {
		menuTransition = true;
		stopMusic();
		menuOffset = 208;
		okActive = true;
		state = 13;
	}

	public final void run() {
		while (running) {
			if (exitRequested) {
				System.out.println("is hear!!!!!!");
				running = false;
				Midlet.quit();
			}
			while (!paused) {
				long currentTime = System.currentTimeMillis();
				// Input is latched once per frame. keysDown takes the bits pressed since the last
				// frame and keysReleased the bits released since then. keysHeld keeps the earlier
				// held bits, adds the new presses and drops the releases. A key pressed and
				// released within one 70 ms frame shows in keysDown and keysReleased but never in
				// keysHeld.
				synchronized (this) {
					keysDown = pendingKeysDown;
					keysReleased = pendingKeysUp;
					keysHeld = (pendingKeysDown | keysHeld) & ~pendingKeysUp;
					pendingKeysDown = 0;
					pendingKeysUp = 0;
				}
				frameTicks++;
				if (frameTicks > 65536) {
					frameTicks = 0;
				}
				// Per-state logic; paint() draws the same state after repaint().
				switch (state) {
				case 2:
					// The main menu slides in 15 px per frame from a negative offset; once it
					// reaches 0, five more frames set menuSettled.
					if (menuOffset < 0) {
						menuOffset += 15;
					} else {
						menuOffset = 0;
						menuTickCount++;
						if (menuTickCount == 5) {
							menuSettled = true;
						}
					}
					if (menuSettled) {
						menuAnimTicks += 3;
					}
					// While the quit prompt shows, bit 2 closes it, and bit 1 or 2048 saves the
					// scores and requests exit, which run() acts on after the inner loop stops.
					if (quitPrompt) {
						if (isKeyDown(2)) {
							quitPrompt = false;
						}
						if (isKeyDown(1) || isKeyDown(2048)) {
							stopMusic();
							saveScores();
							paused = true;
							exitRequested = true;
						}
					}
					// 上键：选择上一项
					if (isKeyDown(8) || isKeyDown(256)) {
						if (!menuSprite.isRunning()) {
							// Wraps around, so up from 0 goes to 5. Moves are ignored while
							// menuSprite still plays the last switch animation.
							menuSelection = --menuSelection < 0 ? 5 : menuSelection;
							menuSprite.setAnimation(1);
							menuSprite.setSpeed(0);
							menuSprite.setLoopFrame(-1);
						}
						break;
					}
					// 下键：选择下一项
					if (isKeyDown(16) || isKeyDown(8192)) {
						if (!menuSprite.isRunning()) {
							menuSelection = ++menuSelection > 5 ? 0 : menuSelection;
							menuSprite.setAnimation(0);
							menuSprite.setSpeed(0);
							menuSprite.setLoopFrame(-1);
						}
						break;
					}
					// 确定键
					if (!isKeyDown(1) && !isKeyDown(4) && !isKeyDown(2048) || menuSprite.isRunning()) {
						break;
					}
					// Entries: 0 story and then stage 1, 1 the help panel, 2 high scores, 3 the
					// music toggle, 4 the about panel, 5 the quit prompt.
					switch (menuSelection) {
					case 0:
						storyText = wrapText(smallFont,
								"塔西亚906年，魔族达到了鼎盛时期，它们不满足身处世界的边缘，生活在阴暗的环境里。终于魔族发起了一场侵略战争，试图占领人类的领土。亚斯特王国派出最优秀的空军上尉杰森独自前往战场，将侵略者击退并赶出亚斯特王国，还人们平静的生活，恢复世界和平！本游戏讲述了空军上尉杰森击退侵略者的故事。",
								153);
						state = 17;
						break;
					case 1:
						menuTransition = true;
						cancelActive = true;
						state = 6;
						break;
					case 2:
						menuTransition = true;
						cancelActive = true;
						state = 8;
						break;
					case 3:
						soundSettings[1] = (byte) (1 - soundSettings[1]);
						if (soundSettings[1] == 0) {
							stopMusic();
							break;
						}
						playMusic(0);
						break;
					case 4:
						menuTransition = true;
						cancelActive = true;
						state = 7;
						break;
					case 5:
						quitPrompt = true;
						break;
					default:
						break;
					}
					break;
				// Gameplay. While the help card is visible, only bit 4 is read; while storyMode is
				// set, only the dialogue advances; otherwise one full game tick runs.
				case 3:
					if (!helpVisible) {
						if (!storyMode) {
							// During a bomb the player's frame counts up, and the bomb state
							// clears once it passes 33.
							if (player.isBombing()) {
								player.setFrame(player.getFrame() + 1);
								if (player.getFrame() > 33) {
									player.setExploded(false);
									player.setBombing(false);
								}
							} else {
								player.setFrame(0);
							}
							// Game over opens the pause menu with restart selected; bit 1 opens it
							// with resume selected, and on that frame the rest of the tick still
							// runs.
							if (gameOver) {
								menuSelection = 1;
								menuStartIndex = menuSelection;
								enterPause();
								break;
							}
							if (isKeyDown(1)) {
								menuSelection = 0;
								menuStartIndex = menuSelection;
								enterPause();
							}
							// After a clear, the player rises 10 px per frame instead of taking
							// input.
							if (flyingOut) {
								ascending = true;
								player.y -= 10;
							} else {
								player.update();
								// A volley fires at most every 5th frame, about every 350 ms. It
								// never fires while 5 is held to charge the laser, while the laser
								// cools or fires, or while bombing. player.powerLevel picks the
								// pattern, and at 3 a volley takes three bullets from the pool.
								if (playerBulletPool.getUsedCount() > playerBulletPool.getCapacity()) {
									System.out.println("makeDBullet..there is no used object!!!!!!!");
								} else if (!isKeyHeld(2048) && !laser.isCooling() && !laser.isFiring()
										&& !player.isBombing() && !player.exploding && shotTimer > 4 && state != 2) {
									shotTimer = 0;
									switch (player.powerLevel) {
									case 0:
										((Bullet) playerBulletPool.acquire()).fire(25, 46, 3, 0);
										break;
									case 1:
										((Bullet) playerBulletPool.acquire()).fire(49, 53, 5, 1);
										break;
									case 2:
										((Bullet) playerBulletPool.acquire()).fire(99, 55, 7, 2);
										break;
									case 3:
										((Bullet) playerBulletPool.acquire()).fire(99, 55, 7, 2);
										((Bullet) playerBulletPool.acquire()).fire(25, 43, 3, 3);
										((Bullet) playerBulletPool.acquire()).fire(25, 43, 3, 4);
										break;
									default:
										break;
									}
								}
							}
							// Stage-specific pools first, then the pools every stage has; pools
							// that a stage lacks are null and are skipped.
							moveBullets(playerBulletPool);
							switch (currentStage) {
							case 1:
								animateEnemies(battlePlanePool);
								animateEnemies(attackPlanePool);
								break;
							case 2:
								animateEnemies(towerPool);
								animateEnemies(attackPlanePool);
								animateEnemies(firePlanePool);
								break;
							case 3:
								animateEnemies(batPlanePool);
								break;
							default:
								break;
							}
							animateEnemies(smallEnemyPool);
							animateEnemies(midBossPool);
							animateEnemies(finalBossPool);
							if (!bossDefeated) {
								// Spawns every timeline entry due at this tick, since several
								// entries can share one time. spawnedCount and spawnIndex advance
								// even when one of the pool checks below skips the spawn.
								while (timeShow[currentStage - 1][spawnIndex] == spawnTime) {
									System.out.println("_time==" + spawnTime);
									System.out.println("TIME_SHOW[" + (currentStage - 1) + "][" + spawnIndex + "]==="
											+ timeShow[currentStage - 1][spawnIndex]);
									spawnedCount++;
									spawn: {
										if (smallEnemyPool.getUsedCount() > smallEnemyPool.getCapacity()) {
											System.out.println("makeEnemy..there is no used object!!!!!!!");
										} else if (battlePlanePool != null
												&& battlePlanePool.getUsedCount() > battlePlanePool.getCapacity()) {
											System.out.println(
													"makeEnemy..there is no used  battlePlane object!!!!!!!!!");
										} else if (towerPool != null
												&& towerPool.getUsedCount() > towerPool.getCapacity()) {
											System.out.println("makeEnemy..there is no used  tower object!!!!!!!!!");
										} else {
											Enemy enemy;
											// The type, read from index 3 of the entry's move row,
											// picks the pool and the Enemy.init values.
											switch (enemyMoves[spawnIndex][3]) {
											case 29:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 16, 8, 4, 1, 4, 4000);
												break spawn;
											case 30:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 24, 25, 2, 9, 0, 4370);
												break spawn;
											case 31:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 24, 25, 2, 12, 0, 4700);
												break spawn;
											case 32:
											case 52:
											case 53:
												// Stage 3 has no battle planes: its bat planes take these types.
												enemy = (Enemy) (battlePlanePool != null ? battlePlanePool : batPlanePool).acquire();
												enemy.init(enemyMoves[spawnIndex], 67, 40, 3, 7, 6, 4930);
												break spawn;
											case 33:
											case 54:
												enemy = (Enemy) attackPlanePool.acquire();
												enemy.init(enemyMoves[spawnIndex], 25, 24, 4, 7, 6, 4240);
												break spawn;
											// A final boss also switches to boss music and sets
											// finalBossActive, which starts the timeline loop and
											// the health bar.
											case 35:
												enemy = (Enemy) finalBossPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 39, 15, 5, 460, 7, 85000);
												playMusic(2);
												enemy.setDying(true);
												enemy.setHittable(true);
												finalBossActive = true;
												enemy.phase = 0;
												break spawn;
											case 37:
											case 59:
												enemy = (Enemy) towerPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 10, 21, 0, 15, 0, 5350);
												enemy.kind = 0;
												enemy.phase = 0;
												break spawn;
											case 38:
												enemy = (Enemy) firePlanePool.acquire();
												enemy.init(enemyMoves[spawnIndex], 11, 16, 3, 15, 0, 5700);
												enemy.phase = 0;
												break spawn;
											case 39:
												enemy = (Enemy) attackPlanePool.acquire();
												enemy.init(enemyMoves[spawnIndex], 25, 25, 4, 15, 6, 5930);
												break spawn;
											case 41:
												enemy = (Enemy) midBossPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 35, 27, 2, 600, 0, 57000);
												enemy.setDying(true);
												enemy.setHittable(true);
												midBossActive = true;
												if (gameOver) {
													break;
												}
												break spawn;
											case 42:
												break;
											case 46:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 10, 10, 4, 10, 6, 6390);
												enemy.phase = 0;
												break spawn;
											case 47:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 11, 11, 2, 10, 3, 6240);
												// Remembers smallEnemyPool.getLastIndex() for the
												// next type 48 to pair with.
												linkedIndex = smallEnemyPool.getLastIndex();
												enemy.setTargeting(true);
												break spawn;
											case 48:
												enemy = (Enemy) smallEnemyPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 11, 11, 2, 10, 3, 6240);
												enemy.setGroupIndex(linkedIndex);
												// 与上一个47号敌人互相关联
												((Enemy) smallEnemyPool.getItems()[linkedIndex])
														.setGroupIndex(smallEnemyPool.getLastIndex());
												enemy.setTargeting(true);
												break spawn;
											case 49:
												enemy = (Enemy) midBossPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 20, 20, 3, 370, 11, 67000);
												enemy.setDying(true);
												enemy.setHittable(true);
												midBossActive = true;
												enemy.moveTimer = 0;
												enemy.kind = 0;
												break spawn;
											case 50:
												// Type 50 reuses the final boss already in its pool
												// through peek and changes its form, instead of
												// acquiring a new one.
												enemy = (Enemy) finalBossPool.peek();
												enemy.changeForm((byte) 50);
												enemy.setSpawnIndex(spawnIndex);
												enemy.setShots(2);
												enemy.setPhaseCount(0);
												finalBossActive = true;
												break spawn;
											case 55:
												enemy = (Enemy) finalBossPool.acquire();
												enemy.init(enemyMoves[spawnIndex], 18, 23, 2, 650, 12, 150000);
												playMusic(2);
												enemy.setDying(true);
												enemy.setHittable(true);
												stageBossActive = true;
												enemy.phase = 0;
												break spawn;
											default:
												break spawn;
											}
											// Cases that leave the switch with a plain break
											// instead of break spawn, such as 42, end here and get
											// a final boss with 720 hp.
											enemy = (Enemy) finalBossPool.acquire();
											enemy.init(enemyMoves[spawnIndex], 39, 24, 4, 720, 10, 100000);
											enemy.setDying(true);
											enemy.setHittable(true);
											playMusic(2);
											enemy.phase = 0;
											finalBossActive = true;
											enemy.setTargeting(false);
											enemy.setAttacking(false);
										}
									}
									spawnIndex++;
								}
							}
							updateEnemyBullets(enemyBulletPool);
							updatePickups(pickupPool);
							// Damage phase, of which only one branch runs per tick. A firing laser
							// hits enemies and clears enemy bullets inside the beam. Otherwise a
							// bomb blast hurts every enemy and clears all enemy bullets. Otherwise
							// ordinary shots are tested.
							if (laser.isFiring()) {
								switch (currentStage) {
								case 1:
									checkLaserHits(battlePlanePool);
									checkLaserHits(attackPlanePool);
									break;
								case 2:
									checkLaserHits(towerPool);
									checkLaserHits(attackPlanePool);
									checkLaserHits(firePlanePool);
									break;
								case 3:
									checkLaserHits(batPlanePool);
									break;
								default:
									break;
								}
								checkMissileHits(smallEnemyPool);
								checkLaserHits(midBossPool);
								checkLaserHits(finalBossPool);
								clearBulletsInBeam(enemyBulletPool);
							} else if (player.getExploded()) {
								switch (currentStage) {
								case 1:
									damageByContact(battlePlanePool);
									damageByContact(attackPlanePool);
									break;
								case 2:
									damageByContact(towerPool);
									damageByContact(attackPlanePool);
									damageByContact(firePlanePool);
									break;
								case 3:
									damageByContact(batPlanePool);
									break;
								default:
									break;
								}
								damageByContact(smallEnemyPool);
								damageByContact(midBossPool);
								damageByContact(finalBossPool);
								clearBullets(enemyBulletPool);
							} else {
								switch (currentStage) {
								case 1:
									checkPlayerShots(battlePlanePool);
									checkPlayerShots(attackPlanePool);
									break;
								case 2:
									checkPlayerShots(towerPool);
									checkPlayerShots(attackPlanePool);
									checkPlayerShots(firePlanePool);
									break;
								case 3:
									checkPlayerShots(batPlanePool);
									break;
								default:
									break;
								}
								checkBulletsAgainst(smallEnemyPool);
								checkPlayerShots(midBossPool);
								checkPlayerShots(finalBossPool);
							}
							adjustEnemyAnchors(midBossPool);
							adjustEnemyAnchors(finalBossPool);
							checkCollisions();
							checkPickupCollision();
							// During a boss, the clock loops inside the boss window. Otherwise it
							// runs and the background scrolls. After a final boss dies, clearTimer
							// drives the fly-out and the result screen.
							scrolling = false;
							if (midBossActive) {
								if (spawnTime > midBossTimeLimit[currentStage - 1]) {
									spawnTime = midBossTimeReset[currentStage - 1];
									spawnIndex = midBossIndexReset[currentStage - 1];
								}
							} else if (finalBossActive) {
								if (spawnTime > finalBossTimeLimit[currentStage - 1]) {
									spawnTime = finalBossTimeReset[currentStage - 1];
									spawnIndex = finalBossIndexReset[currentStage - 1];
								}
							} else if (!bossDefeated) {
								elapsedFrames++;
								distanceCounter--;
								bgScroll++;
								if (bgScroll >= 208) {
									bgScroll = 0;
								}
								scrolling = true;
							} else {
								clearTimer++;
								// Above 150 frames, about 10.5 s, the player starts flying out and
								// the laser stops.
								if (clearTimer > 150) {
									flyingOut = true;
									laser.stop();
								}
								// At 176 frames the result screen opens. spawnTime becomes -1 here
								// and 0 after the increment below, which state 4 takes as its
								// first frame.
								if (clearTimer > 175) {
									flyingOut = false;
									spawnTime = -1;
									resultAnim = 0;
									backgroundImage = ImageLoader.loadImage("/menuBackGround.png");
									state = 4;
									okActive = true;
									stopMusic();
								}
							}
							spawnTime++;
							if (ascending) {
								blinkCounter++;
							}
							shotTimer++;
							break;
						}
						if (!((AnimatedSprite) null).isRunning()) {
							((AnimatedSprite) null).setAnimation(GameConfig.dialogAnimations[currentStage - 1][1]);
							((AnimatedSprite) null).setLoopFrame(0);
							storyLineDone = true;
						}
						if (storyLineDone) {
							// Reveals one more character per frame. A confirm key first completes
							// the line, and a second press moves to the next line. After the last
							// line, story mode ends. dialogAnimations[stage][0] holds the line
							// count, and the entries after it hold the animation for each line.
							int textLength = DialogText.lines[currentStage - 1][storyLineIndex].length();
							charIndex = ++charIndex < textLength ? charIndex : textLength;
							if (!isKeyDown(1) && !isKeyDown(4) && !isKeyDown(2048)) {
								break;
							}
							if (charIndex != textLength) {
								charIndex = textLength;
								break;
							}
							storyLineIndex++;
							if (storyLineIndex < GameConfig.dialogAnimations[currentStage - 1][0]) {
								charIndex = 0;
								((AnimatedSprite) null)
										.setAnimation(GameConfig.dialogAnimations[currentStage - 1][storyLineIndex + 1]);
								((AnimatedSprite) null).setLoopFrame(0);
								break;
							}
							storyLineIndex = 0;
							charIndex = 0;
							storyLineDone = false;
							storyMode = false;
						}
						break;
					}
					// Bit 4 closes the help card and frees its images.
					if (isKeyDown(4)) {
						helpVisible = false;
						helpImage = null;
						titleImages[2] = null;
					}
					break;
				case 4:
					stopMusic();
					// Scores are computed once, on the frame where spawnTime is 0. With 45 kills
					// of 60 spawns on stage 2 and 5 hp left: accuracy is 75, accuracyScore is 75 *
					// 100 * 2 = 15000, livesScore is 6 * 200 * 2 = 2400, and both are added to the
					// score. Stages 1 and 2 free their data at once through nextStage; stage 3
					// records and saves the high score.
					if (spawnTime == 0) {
						accuracy = killCount * 100 / spawnedCount;
						accuracyScore = accuracy * 100 * currentStage;
						livesScore = (player.hp + 1) * 200 * currentStage;
						previousScore = player.score;
						player.score = previousScore + accuracyScore + livesScore;
						if (player.score > 9999999) {
							player.score = 9999999;
						}
						resultTicker = 7;
						if (currentStage != 3) {
							nextStage();
						} else {
							lastStage = currentStage;
							insertHighScore();
							saveScores();
						}
					}
					// After stage 3, bit 1 leads to the ending text and then to load step 3 back
					// to the menu. After other stages it loads the stage whose number nextStage
					// already set.
					if (isKeyDown(1)) {
						resultAnim = 11;
						if (currentStage == 3 && lastStage == 3) {
							finalVictory = true;
						}
						if (finalVictory) {
							if (currentStage == 3) {
								state = 18;
								endSplashText = wrapText(largeFont,
										"空军上尉获得了最终的胜利，将侵略者成功的击退！世界又恢复了往日的和平，人民是永远不可战胜的！",
										181);
								menuSelection = 0;
								nextLoadStep = 3;
								nextState = 18;
							} else {
								menuSelection = 0;
								nextLoadStep = 3;
								nextState = 10;
							}
						} else {
							nextLoadStep = 2;
							nextState = 10;
						}
						okActive = false;
					}
					// Once okActive is false, the state switches at once and the player is
					// restored to 8 hp at 104, 168.
					if (!okActive) {
						state = nextState;
						resetPlayer();
						spawnTime = -1;
					}
					if (resultTicker > 2) {
						resultAnim++;
						resultTicker = 0;
					}
					resultTicker++;
					spawnTime++;
					break;
				// Main menu panels slide in to 0; after cancel they return to the main menu and
				// restart its settle counters.
				case 6:
				case 7:
				case 8:
					if (menuTransition) {
						if (menuOffset < 0) {
							menuOffset += 15;
						} else {
							menuOffset = 0;
						}
					} else if (menuOffset > 0) {
						menuOffset -= 15;
					} else {
						menuOffset = 0;
						state = 2;
						menuSettled = false;
						menuTickCount = 0;
						menuAnimTicks = 0;
					}
					handleCancel();
					break;
				case 10:
					// Loading: one loader call per frame. A finishing loader sets
					// loadingTransition; eleven frames later the state switches, the counters
					// clear and the music for the target state starts.
					loadCount++;
					System.out.println("loadCount==" + loadCount);
					if (loadCount % 7 == 0 && loadCount < 97) {
						loadFrames++;
					}
					if (loadingTransition) {
						loadTimer++;
						if (loadTimer > 10) {
							loadingAnim.setAnimation(0);
							loadingAnim.setLoopFrame(0);
							nextLoadStep = 0;
							loadFrames = 0;
							loadCount = 0;
							state = nextState;
							if (state == 11) {
								playMusic(0);
							}
							if (state == 3) {
								playMusic(1);
							}
							if (state == 2) {
								playMusic(0);
							}
							loadTimer = 0;
							loadingTransition = false;
						}
					}
					System.out.println("frameCount==" + loadFrames);
					switch (nextLoadStep) {
					case 1:
						loadInterface();
						break;
					case 2:
						loadStageResources();
						break;
					case 3:
						releaseLoadedImages();
						break;
					default:
						break;
					}
					break;
				case 11:
					updateIntro();
					break;
				// The pause menu slides in 15 px steps, 208, 193 and so on to 88 and 73, then
				// snaps to 79; input works only at 79. Confirm starts the slide back, and the
				// chosen item acts when the offset reaches 208 again.
				case 13:
					if (menuTransition) {
						if (menuOffset > 79) {
							menuOffset -= 15;
						} else {
							menuOffset = 79;
						}
					} else if (menuOffset < 208) {
						menuOffset += 15;
					} else {
						menuOffset = 208;
						// Items: 0 resumes, 1 restarts the stage with reset pools and a reset
						// player, 2 opens help, 4 opens about, and 5 saves the high score and
						// unloads to the menu. Item 3 toggles music without closing the menu.
						switch (menuSelection) {
						case 0:
							playMusic(1);
							state = 3;
							break;
						case 1:
							resetPlayerFire();
							spawnIndex = 0;
							spawnTime = 0;
							switch (currentStage) {
							case 1:
								battlePlanePool.reset();
								attackPlanePool.reset();
								break;
							case 2:
								towerPool.reset();
								attackPlanePool.reset();
								firePlanePool.reset();
								midBossPool.reset();
								break;
							case 3:
								batPlanePool.reset();
								midBossPool.reset();
								break;
							default:
								break;
							}
							smallEnemyPool.reset();
							finalBossPool.reset();
							playerBulletPool.reset();
							enemyBulletPool.reset();
							pickupPool.reset();
							explosionPool.reset();
							player.reset();
							gameOver = false;
							midBossActive = false;
							finalBossActive = false;
							playMusic(1);
							state = 3;
							break;
						case 2:
							menuOffset = 0;
							menuTransition = true;
							cancelActive = true;
							state = 14;
							break;
						case 4:
							menuOffset = 0;
							menuTransition = true;
							cancelActive = true;
							state = 15;
							break;
						case 5:
							menuSelection = 0;
							resetPlayerFire();
							insertHighScore();
							saveScores();
							nextLoadStep = 3;
							state = 10;
							break;
						default:
							break;
						}
					}
					if (menuOffset == 79) {
						if (isKeyDown(8) || isKeyDown(256)) {
							if (gameOver) {
								// After game over, item 0 is skipped: up from 1 wraps to 5, and
								// down from 5 wraps to 1.
								menuSelection = --menuSelection < 1 ? 5 : menuSelection;
								break;
							}
							menuSelection = --menuSelection < 0 ? 5 : menuSelection;
							break;
						}
						if (isKeyDown(16) || isKeyDown(8192)) {
							if (gameOver) {
								menuSelection = ++menuSelection > 5 ? 1 : menuSelection;
								break;
							}
							menuSelection = ++menuSelection > 5 ? 0 : menuSelection;
							break;
						}
						if (!isKeyDown(1) && !isKeyDown(4) && !isKeyDown(2048)) {
							break;
						}
						if (menuSelection == 3) {
							soundSettings[1] = (byte) (1 - soundSettings[1]);
							if (soundSettings[1] == 0) {
								stopMusic();
							}
							break;
						}
						menuTransition = false;
						okActive = false;
					}
					break;
				// Pause panels slide in to 0; after cancel they slide left until past -200, then
				// the pause menu reopens from 208.
				case 14:
				case 15:
					if (menuTransition) {
						if (menuOffset < 0) {
							menuOffset += 15;
						} else {
							menuOffset = 0;
						}
					} else if (menuOffset > -200) {
						menuOffset -= 15;
					} else {
						menuOffset = 208;
						okActive = true;
						menuTransition = true;
						state = 13;
					}
					handleCancel();
					break;
				// Sound prompt: bit 1 turns music on and bit 2 turns it off, and both start load
				// step 1.
				case 16:
					if (isKeyDown(1)) {
						soundSettings[1] = 1;
						startLoading();
						break;
					}
					if (isKeyDown(2)) {
						soundSettings[1] = 0;
						startLoading();
					}
					break;
				// The story scrolls 1 px per frame. It ends by itself when 280 - scroll + 25 per
				// line reaches 20, or on any confirm key. With 10 lines that is scroll 510, about
				// 36 s.
				case 17:
					storyScroll++;
					if (280 - storyScroll + storyText.length * 25 <= 20) {
						skipStory();
					}
					if (isKeyDown(1) || isKeyDown(4) || isKeyDown(2048)) {
						skipStory();
					}
					break;
				// The ending text scrolls 2 px per frame, then loading runs with the step chosen
				// on the result screen.
				case 18:
					storyScroll += 2;
					if (280 - storyScroll + endSplashText.length * 25 <= 20) {
						endEndingText();
					}
					if (isKeyDown(1) || isKeyDown(4) || isKeyDown(2048)) {
						endEndingText();
					}
					break;
				// Bit 1 hands over to a StartThread; bit 2 quits.
				case 19:
					if (isKeyDown(1)) {
						new StartThread(this).start();
						break;
					}
					if (isKeyDown(2)) {
						Midlet.quit();
					}
					break;
				default:
					break;
				}
				// serviceRepaints makes paint finish inside the measured frame time. The sleep
				// tops each frame up to 70 ms, and a slower frame starts the next one at once.
				repaint();
				serviceRepaints();
				int elapsed = (int) (System.currentTimeMillis() - currentTime);
				try {
					if (elapsed < 70) {
						Thread.sleep(70 - elapsed);
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Laser against the small enemy pool, using each enemy's whole box: 2 damage per tick at the
	 * first beam segment that touches the enemy.
	 */
	private void checkMissileHits(ObjectPool enemyPool) {
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active && !enemy.dead && player.active) {
				// Segment k is the 15 by 14 box at player.x, player.y - 23 - 14k, so with k from 0
				// to getMaxLevel() the segments stack upward; k = 2 spans from player.y - 51 to
				// player.y - 37.
				for (int level = 0; level <= laser.getMaxLevel(); level++) {
					if (ColorRenderer.intersects(player.x, player.y - 23 - level * 14, 15, 14, enemy.x, enemy.y,
							enemy.width, enemy.height)) {
						enemy.hp -= 2;
						enemy.setHit(true);
						enemy.setLaserHit(true);
						enemy.hitX = player.getLaserLength();
						enemy.hitY = enemy.y;
						damageEnemy(enemyPool, enemy, 2);
						break;
					}
				}
			}
		}
	}

	/**
	 * Laser against hitboxes. Within the first segment that touches, each overlapping hitbox costs
	 * 1 hp, so an enemy with two hitboxes in the beam loses 2 per tick.
	 */
	private void checkLaserHits(ObjectPool enemyPool) {
		if (enemyPool == null) {
			return;
		}
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active && !enemy.dead && player.active && !enemy.isShielded()) {
				boolean hit = false;
				for (int level = 0; level <= laser.getMaxLevel(); level++) {
					int count = enemy.getHitboxCount();
					for (int j = 0; j < count; j++) {
						int[] arr = enemy.getHitbox(j);
						arr[0] += enemy.x;
						arr[1] += enemy.y;
						if (ColorRenderer.intersects(player.x, player.y - 23 - level * 14, 15, 14, arr[0], arr[1],
								arr[2], arr[3])) {
							enemy.hp--;
							damageEnemy(enemyPool, enemy, 1);
							if (!enemy.dead) {
								enemy.setHit(true);
								enemy.setLaserHit(true);
								enemy.hitX = player.getLaserLength();
								enemy.hitY = arr[1] + arr[3];
								enemy.setState(1);
							}
							hit = true;
						}
					}
					if (hit) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Releases every enemy bullet that touches any beam segment.
	 */
	private void clearBulletsInBeam(ObjectPool bulletPool) {
		Object[] items = bulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			GameObject bullet;
			if ((bullet = (Bullet) items[i]).active && player.active) {
				for (int level = 0; level <= laser.getMaxLevel(); level++) {
					if (ColorRenderer.intersects(player.x, player.y - 23 - level * 14, 15, 14, bullet.x, bullet.y,
							bullet.width, bullet.height)) {
						bulletPool.release(bullet);
					}
				}
			}
		}
	}

	/**
	 * Bomb damage: 3 hp per tick to every active, live, unshielded enemy in the pool, with no
	 * position test.
	 */
	private void damageByContact(ObjectPool enemyPool) {
		if (enemyPool == null) {
			return;
		}
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active && !enemy.dead && player.active && !enemy.isShielded()) {
				enemy.hp -= 3;
				damageEnemy(enemyPool, enemy, 3);
			}
		}
	}

	/**
	 * Releases every active enemy bullet while the player is active.
	 */
	private void clearBullets(ObjectPool bulletPool) {
		Object[] items = bulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Bullet bullet;
			if ((bullet = (Bullet) items[i]).active && player.active) {
				bulletPool.release(bullet);
			}
		}
	}

	/**
	 * Finishes a boss. A mid boss moves the timeline past its replay loop; type 41 jumps to index
	 * 68 at time 1082, beyond the 1052 limit in the second entry of midBossTimeLimit. A final boss
	 * sets bossDefeated, which starts clearTimer in run().
	 */
	public final void onEnemyDefeated(Enemy enemy) {
		switch (enemy.getType()) {
		case 34:
			spawnIndex = 73;
			spawnTime = 1000;
			midBossActive = false;
			enemy.setDying(false);
			enemy.setHittable(true);
			midBossPool.release(enemy);
			break;
		case 35:
		case 42:
		case 50:
			finalBossActive = false;
			bossDefeated = true;
			enemy.setDying(false);
			enemy.setHittable(true);
			finalBossPool.release(enemy);
			break;
		case 41:
			spawnIndex = 68;
			spawnTime = 1082;
			midBossActive = false;
			enemy.setDying(false);
			enemy.setHittable(true);
			midBossPool.release(enemy);
			break;
		case 49:
			spawnIndex = 102;
			spawnTime = 1200;
			midBossActive = false;
			enemy.setDying(false);
			enemy.setHittable(true);
			midBossPool.release(enemy);
			break;
		default:
			break;
		}
		screenFlash = false;
	}

	/**
	 * Callers have already subtracted the damage from hp; this method handles what follows. Type
	 * 46 in a phase above 0 gets the damage back, and nothing more happens while the player is
	 * exploding. At hp 0 or less: the kill is counted and the score added. Bosses get an explosion
	 * and the screen flash, and final boss types also set bossDying. Type 37 calls spawnAt, and
	 * the others are released with an explosion effect.
	 */
	private void damageEnemy(ObjectPool enemyPool, Enemy enemy, int damage) {
		if (enemy.getType() == 46 && enemy.phase > 0) {
			enemy.hp += damage;
			return;
		}
		if (player.exploding) {
			return;
		}
		if (enemy.hp <= 0) {
			killCount++;
			if (player.active) {
				player.score += enemy.score;
			}
			enemy.dead = true;
			switch (enemy.getType()) {
			case 34:
			case 35:
			case 41:
			case 42:
			case 49:
			case 50:
				if (enemy.getType() == 35 || enemy.getType() == 42 || enemy.getType() == 50) {
					playMusic(3);
				}
				enemy.setExplosion(0);
				screenFlash = true;
				if (enemy.getType() != 35 && enemy.getType() != 42 && enemy.getType() != 50) {
					break;
				}
				bossDying = true;
				break;
			case 37:
				enemy.spawnAt(enemy.x, enemy.y, 4, -1);
				break;
			case 47:
			case 48:
				// Killing one enemy of a linked 47 and 48 pair unpairs the other, then falls
				// through to the normal release.
				if (enemy.isTargeting()) {
					Object[] items = enemyPool.getItems();
					((Enemy) items[enemy.getGroupIndex()]).setTargeting(false);
				}
			default:
				enemyPool.release(enemy);
				spawnExplosion(enemy.x, enemy.y, -1);
				enemy.clearState();
				break;
			}
			// An enemy with a death timer also starts its death sequence.
			if (enemy.getDeathTimer() > 0) {
				enemy.startDeath();
			}
		}
	}

	/**
	 * Pickups drift by dx, dy and vanish once their ticks reach 7 after update().
	 */
	private static void updatePickups(ObjectPool pickupPool) {
		Object[] items = pickupPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Pickup pickup;
			if ((pickup = (Pickup) items[i]).active) {
				pickup.update();
				if (pickup.ticks >= 7) {
					pickup.active = false;
					continue;
				}
				pickup.x += pickup.dx;
				pickup.y += pickup.dy;
			}
		}
	}

	/**
	 * Order: enemy bullets against every player hitbox, boss rays against the first hitbox, stage
	 * planes, then airborne small enemies. A bullet that hits is released even during
	 * invulnerability; only the hp loss waits for hitRecovery to end.
	 */
	private void checkCollisions() {
		Object[] items = enemyBulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			GameObject bullet;
			if ((bullet = (Bullet) items[i]).active && player.active) {
				int count = player.getHitboxCount();
				for (int j = 0; j < count; j++) {
					int[] arr = player.getHitbox(j);
					arr[0] += player.x;
					arr[1] += player.y;
					if (ColorRenderer.intersects(bullet.x, bullet.y, bullet.width, bullet.height, arr[0], arr[1],
							arr[2], arr[3])) {
						if (bullet.type == 4) {
							bullet.dead = true;
						}
						enemyBulletPool.release(bullet);// 消除子弹
						if (!hitRecovery) {
							player.hp -= bullet.damage;
							onPlayerHit();
						}
						break;
					}
				}
			}
		}
		Object[] bossItems = finalBossPool.getItems();
		for (int i = 0; i < bossItems.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) bossItems[i]).active && player.active && enemy.hasRays()) {
				// Ray j is a 10 by 8 box centred on the boss's x and 8j below its y, so the rays
				// stack downward.
				for (int j = 0; j < enemy.getRayCount(); j++) {
					int[] arr = player.getHitbox(0);
					arr[0] += player.x;
					arr[1] += player.y;
					if (ColorRenderer.intersects(enemy.x - 5, enemy.y + (j << 3), 10, 8, arr[0], arr[1], arr[2],
							arr[3])) {
						if (!hitRecovery) {
							player.hp -= enemy.damage;
							onPlayerHit();
						}
						break;
					}
				}
			}
		}
		// On each stage, only these plane pools are tested for ramming.
		switch (currentStage) {
		case 1:
			checkPlaneCollisions(battlePlanePool);
			checkPlaneCollisions(attackPlanePool);
			break;
		case 2:
			checkPlaneCollisions(firePlanePool);
			break;
		case 3:
			checkPlaneCollisions(batPlanePool);
			break;
		default:
			break;
		}
		// Ramming: both sides lose hp, the enemy by player.damage and the player by enemy.damage.
		Object[] smallItems = smallEnemyPool.getItems();
		for (int i = 0; i < smallItems.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) smallItems[i]).active && player.active && !enemy.isShielded()
					&& enemy.isAirborne()) {
				int[] playerHitbox = player.getHitbox(0);
				playerHitbox[0] += player.x;
				playerHitbox[1] += player.y;
				if (ColorRenderer.intersects(enemy.x, enemy.y, enemy.width, enemy.height, playerHitbox[0],
						playerHitbox[1], playerHitbox[2], playerHitbox[3]) && !enemy.dead) {
					int damage = player.damage;
					enemy.hp -= damage;
					damageEnemy(smallEnemyPool, enemy, damage);
					if (!hitRecovery) {
						player.hp -= enemy.damage;
						onPlayerHit();
					}
				}
			}
		}
	}

	/**
	 * Same ramming rule, using the first hitbox of both the enemy and the player.
	 */
	private void checkPlaneCollisions(ObjectPool enemyPool) {
		Object[] items = enemyPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Enemy enemy;
			if ((enemy = (Enemy) items[i]).active && player.active && !enemy.isShielded()
					&& enemy.isAirborne()) {
				int[] playerHitbox = player.getHitbox(0);
				playerHitbox[0] += player.x;
				playerHitbox[1] += player.y;
				int[] enemyHitbox = enemy.getHitbox(0);
				enemyHitbox[0] += enemy.x;
				enemyHitbox[1] += enemy.y;
				if (ColorRenderer.intersects(enemyHitbox[0], enemyHitbox[1], enemyHitbox[2], enemyHitbox[3],
						playerHitbox[0], playerHitbox[1], playerHitbox[2], playerHitbox[3]) && !enemy.dead) {
					int damage = player.damage;
					enemy.hp -= damage;
					damageEnemy(enemyPool, enemy, damage);
					if (!hitRecovery) {
						player.hp -= enemy.damage;
						onPlayerHit();
					}
				}
			}
		}
	}

	/**
	 * Hits are ignored while the player is already exploding or a final boss is dying. Each
	 * counted hit starts the invulnerability window and shifts the sprite state by 3, which
	 * drawStage undoes when the window ends. It also lowers the power level, which picks the shot
	 * pattern, by one.
	 */
	private void onPlayerHit() {
		if (!player.exploding && !bossDying) {
			hitTimer = 0;
			hitRecovery = true;// 进入受伤无敌状态
			player.setState(player.getState() + 3);
			// Death needs hp below 0, so hp 0 still flies, and GameConfig.cheatMode sets hp back
			// to 1 instead. Death plays the lose music, stores and saves the high score, stops the
			// laser and places the explosion on the player; drawStage ends the run 35 frames
			// later.
			if (player.hp < 0) {
				if (GameConfig.cheatMode) {
					player.hp = 1;
					return;
				}
				playMusic(4);
				player.ticks = 0;
				player.exploding = true;
				insertHighScore();
				saveScores();
				laser.stop();
				explosionAnim.setX(player.x);
				explosionAnim.setY(player.y);
				explosionAnim.setLoopFrame(-1);
				explosionAnim.setSpeed(0);
				return;
			}
			if (!GameConfig.cheatMode && player.powerLevel > 0) {
				player.powerLevel--;
			}
		}
	}

	private void checkPickupCollision() {
		if (!player.active) {
			return;
		}
		Object[] items = pickupPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Pickup pickup;
			if ((pickup = (Pickup) items[i]).active) {
				int count = player.getHitboxCount();
				for (int j = 0; j < count; j++) {
					int[] playerHitbox = player.getHitbox(j);
					playerHitbox[0] += player.x;
					playerHitbox[1] += player.y;
					if (ColorRenderer.intersects(pickup.x, pickup.y, pickup.width, pickup.height, playerHitbox[0],
							playerHitbox[1], playerHitbox[2], playerHitbox[3])) {
						pickupPool.release(pickup);
						// Kind 1 raises the power level, which picks the shot pattern, up to 3; at 3
						// it is collected with no effect. Kind 2 restores up to 8 hp. Kinds 3 to 5
						// add a bomb, up to 5.
						if (pickup.getKind() == 1 && player.powerLevel < 3) {
							player.score += 100;
							player.effectTimer = 0;
							player.powerLevel++;
							powerUpEffect = true;
							break;
						}
						if (pickup.getKind() == 2) {
							player.score += 100;
							player.effectTimer = 0;
							if (player.hp >= 8) {
								player.hp = 8;
								break;
							}
							player.hp += 8;
							break;
						}
						if (pickup.getKind() >= 3 && pickup.getKind() <= 5) {
							player.score += 200;
							if (player.getBombs() < 5) {
								player.setBombs((byte) (player.getBombs() + 1));
							}
						}
						break;
					}
				}
			}
		}
	}

	// 保存分数
	private void saveScores() {
		// Writes the eight scores as 32 bytes of big-endian ints, replacing record 1 when any
		// record exists and adding it otherwise. Errors are only printed.
		try {
			RecordStore rs = RecordStore.openRecordStore("WDZJ", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < 8; i++) {
				dos.writeInt(highScores[i]);
			}
			byte[] data = bos.toByteArray();
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			System.out.println("saveData!!!!!!!!!!!!!!");
			bos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveData..error!!!!");
		}
	}

	/**
	 * Inserts into the descending list at the first lower entry and drops the last. Example: 900,
	 * 500, 300 and zeros with a score of 600 give 900, 600, 500, 300. A score equal to an entry
	 * goes below it, and a score above no entry is not stored.
	 */
	private void insertHighScore() {
		for (int i = 0; i < 8; i++) {
			if (highScores[i] < player.score) {
				if (7 != i) {
					System.arraycopy(highScores, i, highScores, i + 1, 7 - i);
				}
				highScores[i] = player.score;
				return;
			}
		}
	}

	/**
	 * Ends bomb and flash effects: clears screenFlash, resets the shake step and clears the
	 * player's exploded flag.
	 */
	private void resetPlayerFire() {
		screenFlash = false;
		shakeIndex = 0;
		player.setExploded(false);
	}

	/**
	 * Draws one gameplay frame: shaken background, enemies, laser, hit sparks, both bullet sets,
	 * explosions, pickups, player, boss bar and HUD. It also advances timers that live in drawing:
	 * blink, invulnerability, the power-up effect and the death count. The pause states call it
	 * too.
	 */
	private void drawStage(Graphics g) {
		// 炸弹或boss爆炸时屏幕震动
		if (!player.getExploded() && !screenFlash) {
			shakeIndex = 0;
			g.translate(0, 0);
		} else {
			g.translate(shakeOffsets[shakeIndex % 8][0], shakeOffsets[shakeIndex % 8][1]);
			// The step wraps to 0 after 8, and the % 8 above maps step 8 to the first entry.
			shakeIndex = ++shakeIndex > 8 ? 0 : shakeIndex;
		}
		switch (currentStage) {
		case 1:
			if (stageBg1 == null) {
				stageBg1 = ImageLoader.loadImage("/l1.png");
			}
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					// The 5 by 5 tile grid slides down by bgScroll, which wraps at 208, so the
					// tile pattern must repeat every 208 pixels for the jump back to stay hidden.
					g.drawImage(stageBg1, 0 + j * stageBg1.getWidth(), 0 + i * stageBg1.getHeight() + bgScroll,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			break;
		case 2:
			if (stageBg2 == null) {
				// The first frame of stage 2 drops the stage 1 tile and loads its own; stage 3
				// does the same with stage 2's tile.
				stageBg1 = null;
				stageBg2 = ImageLoader.loadImage("/l2.png");
			}
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					g.drawImage(stageBg2, 0 + j * stageBg2.getWidth(), 0 + i * stageBg2.getHeight() + bgScroll,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			break;
		case 3:
			if (stageBg3 == null) {
				stageBg2 = null;
				stageBg3 = ImageLoader.loadImage("/l3.png");
			}
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					g.drawImage(stageBg3, 0 + j * stageBg3.getWidth(), 0 + i * stageBg3.getHeight() + bgScroll,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			break;
		default:
			break;
		}
		g.setClip(0, 0, 208, 208);
		switch (currentStage) {
		case 1:
			drawEnemies(smallEnemyPool, g);
			drawEnemyGroup(battlePlanePool, g);
			drawEnemyGroup(attackPlanePool, g);
			drawEnemyGroup(finalBossPool, g);
			break;
		case 2:
			drawEnemyGroup(towerPool, g);
			drawEnemyGroup(firePlanePool, g);
			drawEnemyGroup(attackPlanePool, g);
			drawEnemyGroup(midBossPool, g);
			drawEnemyGroup(finalBossPool, g);
			break;
		case 3:
			drawEnemyGroup(finalBossPool, g);
			drawEnemyGroup(batPlanePool, g);
			drawEnemies(smallEnemyPool, g);
			drawEnemyGroup(midBossPool, g);
			break;
		default:
			break;
		}
		player.paintLaser(g);
		switch (currentStage) {
		case 1:
			drawHitEffects(smallEnemyPool, g);
			drawHitEffects(battlePlanePool, g);
			drawHitEffects(attackPlanePool, g);
			break;
		case 2:
			drawHitEffects(towerPool, g);
			drawHitEffects(firePlanePool, g);
			drawHitEffects(attackPlanePool, g);
			break;
		case 3:
			drawHitEffects(batPlanePool, g);
			drawHitEffects(smallEnemyPool, g);
			break;
		default:
			break;
		}
		drawHitEffects(finalBossPool, g);
		// Player shot kinds 0, 1 and 2 use images 10, 13 and 16, and kinds 3 and 4 both use image
		// 12.
		Object[] items = playerBulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			GameObject bullet;
			if ((bullet = (Bullet) items[i]).active) {
				switch (bullet.kind) {
				case 0:
					drawPlayerShot(g, 10, bullet.kind, bullet.x, bullet.y);
					break;
				case 1:
					drawPlayerShot(g, 13, bullet.kind, bullet.x, bullet.y);
					break;
				case 2:
					drawPlayerShot(g, 16, bullet.kind, bullet.x, bullet.y);
					break;
				case 3:
					drawPlayerShot(g, 12, bullet.kind, bullet.x, bullet.y);
					break;
				case 4:
					drawPlayerShot(g, 12, bullet.kind, bullet.x, bullet.y);
					break;
				default:
					break;
				}
			}
		}
		items = enemyBulletPool.getItems();
		for (int i = 0; i < items.length; i++) {
			GameObject bullet;
			if ((bullet = (Bullet) items[i]).active) {
				switch (bullet.type) {
				case 0:
					g.drawImage(images[75], bullet.x - 8, bullet.y - 8, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawRegion(images[76], 7 * (frameTicks % 4 >> 1), 0, 7, 7, Sprite.TRANS_NONE, bullet.x - 3,
							bullet.y - 3, Graphics.TOP | Graphics.LEFT);
					break;
				// A destroyed homing shot stays active while its burst plays images 38, 39 and 40
				// over ticks 0 to 12, then the slot is freed by clearing active.
				case 4:
				case 10:
					if (bullet.dead) {
						bullet.ticks++;
						if (bullet.ticks >= 0 && bullet.ticks <= 4) {
							g.drawImage(images[38], bullet.x - 8, bullet.y - 8, 0);
						}
						if (4 <= bullet.ticks && bullet.ticks <= 8) {
							g.drawImage(images[39], bullet.x - 8, bullet.y - 8, 0);
						}
						if (8 <= bullet.ticks && bullet.ticks <= 12) {
							g.drawImage(images[40], bullet.x - 8, bullet.y - 8, 0);
						}
						if (bullet.ticks >= 12) {
							bullet.active = false;
						}
					}
					break;
				case 5:
					g.drawImage(fireImages[bullet.frame % 4], bullet.x - 8, bullet.y - 8, 0);
					bullet.frame++;
					break;
				case 8:
					g.drawImage(images[66], bullet.x - images[66].getWidth(), bullet.y, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(images[66], 0, 0, images[66].getWidth(), images[66].getHeight(), Sprite.TRANS_MIRROR,
							bullet.x, bullet.y, Graphics.TOP | Graphics.LEFT);
					break;
				// (x - 1536) >> 8 turns the 8-bit fixed-point position into pixels and shifts it 6
				// px to centre the 13 px frame; x = 25600 draws at 94.
				case 11:
					g.drawRegion(midBossBulletImage, 13 * (frameTicks % 8 >> 1), 0, 13, 13, Sprite.TRANS_NONE,
							bullet.x - 1536 >> 8, bullet.y - 1536 >> 8, Graphics.TOP | Graphics.LEFT);
					break;
				case 12: {
					// Alternates the two 9 px rows of the sheet every frame.
					int offset = frameTicks % 2 * 9;
					g.drawRegion(finalBossBulletImage, 0, offset, 7, 9, Sprite.TRANS_NONE, bullet.x - 3,
							bullet.y - 4 + offset, Graphics.TOP | Graphics.LEFT);
					break;
				}
				default:
					break;
				}
			}
		}
		// Explosions go back to their pool once their animation reports done.
		items = explosionPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Bullet explosion;
			if ((explosion = (Bullet) items[i]).active) {
				explosion.paint(g);
				if (explosion.isDone()) {
					explosion.setShown(false);
					explosionPool.release(explosion);
				}
			}
		}
		if (player.exploding) {
			explosionAnim.update();
			explosionAnim.paint(g);
		} else if (player.isBombing()) {
			player.paintExplosion(g);
		}
		items = pickupPool.getItems();
		for (int i = 0; i < items.length; i++) {
			Pickup pickup;
			if ((pickup = (Pickup) items[i]).active) {
				switch (pickup.getKind()) {
				case 1: {
					// Kind 1 alternates two 19 px frames every 5 frames, kind 2 cycles three, and
					// bomb pickups use two 17 px frames.
					int k = frameTicks % 10 / 5;
					g.drawRegion(images[45], k * 19, 0, 19, 19, Sprite.TRANS_NONE, pickup.x - 9, pickup.y - 9,
							Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 2: {
					int k = frameTicks % 15 / 5;
					g.drawRegion(images[46], k * 19, 0, 19, 18, Sprite.TRANS_NONE, pickup.x - 9, pickup.y - 9,
							Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 3:
				case 4:
				case 5: {
					int k = frameTicks % 10 / 5;
					g.drawRegion(images[47], k * 17, 0, 17, 15, Sprite.TRANS_NONE, pickup.x - 8, pickup.y - 7,
							Graphics.TOP | Graphics.LEFT);
					break;
				}
				default:
					break;
				}
			}
		}
		if (!gameOver) {
			// blinkCounter runs from 0 to 11.
			blinkCounter++;
			if (blinkCounter >= 12) {
				blinkCounter = 0;
			}
			// 受伤无敌时闪烁
			boolean visible = !player.exploding;
			if (hitRecovery && hitTimer % 8 < 2) {
				visible = false;
			}
			if (visible) {
				player.paint(g);
			}
			if (hitRecovery) {
				if (hitTimer > 22) {
					player.setState(player.getState() - 3);
					hitRecovery = false;
					hitTimer = -1;
				}
				hitTimer++;
			}
			// The power-up effect shows image 32 for five frames and image 33 for five frames,
			// then turns the shield off.
			if (powerUpEffect && player.isShielded()) {
				if (player.effectTimer < 10) {
					g.drawImage(images[32 + player.effectTimer / 5], player.x, player.y,
							Graphics.VCENTER | Graphics.HCENTER);
				} else {
					player.setShielded(false);
					powerUpEffect = false;
				}
				player.effectTimer++;
			} else if (player.isShielded()) {
				if (player.effectTimer < 10) {
					g.drawImage(images[32 + player.effectTimer / 5], player.x, player.y,
							Graphics.VCENTER | Graphics.HCENTER);
				} else {
					powerUpEffect = false;
				}
				player.effectTimer++;
			}
			// 35 frames after death starts, the player is deactivated and game over is set; run()
			// then opens the pause menu.
			if (player.exploding) {
				player.ticks++;
				if (player.ticks >= 35) {
					player.active = false;
					gameOver = true;
					stageBossActive = false;
				}
			}
			if (bossDefeated) {
				drawResult(g);
			}
		}
		// boss血条
		if ((midBossActive || finalBossActive) && !gameOver) {
			Enemy target = null;
			if (midBossActive) {
				target = (Enemy) midBossPool.peek();
			} else if (finalBossActive) {
				target = (Enemy) finalBossPool.peek();
			}
			// Scaling example: a boss at 720 hp on stage 2 gives 720 / 6 = 120 and a clip of 120 *
			// 123 / 120 = 123 px, the full bar; at 360 hp it gives 60 and a 61 px clip.
			switch (currentStage) {
			case 1:
				if (midBossActive) {
					barWidth = target.hp / 3;
					break;
				}
				barWidth = (target.hp << 1) / 7;
				break;
			case 2:
				if (midBossActive) {
					barWidth = target.hp / 5;
					break;
				}
				barWidth = target.hp / 6;
				break;
			case 3:
				if (midBossActive) {
					barWidth = target.hp * 12 / 37;
					break;
				}
				barWidth = target.hp * 7 / 37;
				break;
			default:
				barWidth = 0;
				break;
			}
			flickerFrame = (flickerFrame + 1) % 8;
			g.drawImage(images[57], 17, 21, 0);
			g.setClip(21, 24, barWidth * 123 / 120, 3);
			g.drawImage(images[58], 21, 24, 0);
			g.setClip(0, 0, 208, 208);
		}
		// hp is clamped to 0 to 8 for the eight-cell display. Cells 0 to 3 use one cell image and
		// cells 4 to 7 another, with one pixel between cells.
		if (player.hp > 8) {
			player.hp = 8;
		} else if (player.hp < 0) {
			player.hp = 0;
		}
		g.setColor(0);
		g.fillRect(LayoutConfig.hudFillTop[0], LayoutConfig.hudFillTop[1], LayoutConfig.hudFillTop[2],
				LayoutConfig.hudFillTop[3]);
		g.fillRect(LayoutConfig.hudFillBottom[0], LayoutConfig.hudFillBottom[1], LayoutConfig.hudFillBottom[2],
				LayoutConfig.hudFillBottom[3]);
		g.drawRegion(gameUi, LayoutConfig.hudFrame[0], LayoutConfig.hudFrame[1], LayoutConfig.hudFrame[2],
				LayoutConfig.hudFrame[3], Sprite.TRANS_NONE, 0, 2, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(gameUi, LayoutConfig.hpLabel[0], LayoutConfig.hpLabel[1], LayoutConfig.hpLabel[2],
				LayoutConfig.hpLabel[3], Sprite.TRANS_NONE, 7, 3, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < player.hp; i++) {
			if (i < 4) {
				g.drawRegion(gameUi, LayoutConfig.hpCellLow[0], LayoutConfig.hpCellLow[1], LayoutConfig.hpCellLow[2],
						LayoutConfig.hpCellLow[3], Sprite.TRANS_NONE, 16 + i * (1 + LayoutConfig.hpCellLow[2]), 3,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(gameUi, LayoutConfig.hpCellHigh[0], LayoutConfig.hpCellHigh[1], LayoutConfig.hpCellHigh[2],
						LayoutConfig.hpCellHigh[3], Sprite.TRANS_NONE, 16 + i * (1 + LayoutConfig.hpCellHigh[2]), 3,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// Five digits are drawn right to left from x 125. Once the remaining value is 0, the
		// leftover places show the zero glyph, so 340 shows as 00340. The score is capped at 99999
		// to fit.
		if (player.score > 99999) {
			player.score = 99999;
		}
		int score = player.score;
		for (int i = 0; i < 5; i++) {
			if (score == 0) {
				drawClipped(g, 125 - (LayoutConfig.scoreDigit[2] + 1) * i, 4, gameUi, LayoutConfig.scoreDigit[0],
						LayoutConfig.scoreDigit[1], LayoutConfig.scoreDigit[2], LayoutConfig.scoreDigit[3]);
			} else {
				drawClipped(g, 125 - (LayoutConfig.scoreDigit[2] + 1) * i, 4, gameUi,
						LayoutConfig.scoreDigit[0] + score % 10 * LayoutConfig.scoreDigit[2],
						LayoutConfig.scoreDigit[1], LayoutConfig.scoreDigit[2], LayoutConfig.scoreDigit[3]);
				score /= 10;
			}
		}
		g.setClip(0, 15, 182, 3);
		for (int i = 0; i < 5; i++) {
			g.drawRegion(gameUi, LayoutConfig.hudLine[0], LayoutConfig.hudLine[1], LayoutConfig.hudLine[2],
					LayoutConfig.hudLine[3], Sprite.TRANS_NONE, 0 + i * (LayoutConfig.hudLine[2] - 1), 15,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 208, 208);
		g.drawRegion(gameUi, LayoutConfig.hudLineEnd[0], LayoutConfig.hudLineEnd[1], LayoutConfig.hudLineEnd[2],
				LayoutConfig.hudLineEnd[3], Sprite.TRANS_NONE, 182, 15, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 2; i++) {
			g.drawRegion(gameUi, LayoutConfig.hudLine[0], LayoutConfig.hudLine[1], LayoutConfig.hudLine[2],
					LayoutConfig.hudLine[3], Sprite.TRANS_NONE, 189 + i * (LayoutConfig.hudLine[2] - 1), 20,
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawRegion(images[47], 0, 0, 17, 15, Sprite.TRANS_NONE, 136, 0, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(gameUi, LayoutConfig.bombLabel[0], LayoutConfig.bombLabel[1], LayoutConfig.bombLabel[2],
				LayoutConfig.bombLabel[3], Sprite.TRANS_NONE, 154, 1, Graphics.TOP | Graphics.LEFT);
		// The bomb count picks the digit cell at bombs * width along the sheet.
		g.drawRegion(gameUi, LayoutConfig.bombDigit[0] + player.getBombs() * LayoutConfig.bombDigit[2],
				LayoutConfig.bombDigit[1], LayoutConfig.bombDigit[2], LayoutConfig.bombDigit[3], Sprite.TRANS_NONE, 166,
				1, Graphics.TOP | Graphics.LEFT);
		if (helpVisible) {
			g.drawImage(helpImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			g.setFont(smallFont);
			g.setColor(0);
			// The prompt is centred in the space below the card at y = (208 + card height + prompt
			// height + 10) / 2 and blinks every 4 frames.
			if (frameTicks % 8 < 4) {
				g.drawImage(titleImages[2], 104, 208 + helpImage.getHeight() + titleImages[2].getHeight() + 10 >> 1,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		if (gameOver) {
			drawResult(g);
		}
	}

	/**
	 * Three phases. The strips slide 10 px per frame until the offset passes 208, from 0 to 210 in
	 * 21 frames. Then a white flash lasts three frames. Then a blinking prompt waits for bit 4,
	 * which frees the title images and opens the main menu.
	 */
	private void updateIntro() {
		switch (introPhase) {
		case 0:
			if (introOffset < 208) {
				introOffset += 10;
				return;
			}
			introOffset = 0;
			introPhase = 1;
			return;
		case 1:
			introTimer++;
			if (introTimer > 2) {
				introPhase = 2;
				introTimer = 0;
				return;
			}
			break;
		case 2:
			if (isKeyDown(4)) {
				for (int i = 0; i < 3; i++) {
					titleImages[i] = null;
				}
				menuOffset = 0;
				state = 2;
				System.gc();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Frees the sound prompt images and starts load step 1.
	 */
	private void startLoading() {
		setSoundImages[0] = null;
		setSoundImages[1] = null;
		setSoundImages = null;
		state = 10;
		nextLoadStep = 1;
	}

	/**
	 * Draws the frame image and moves the origin to 56, 16, centring the 208 by 208 playfield: 56
	 * + 208 + 56 = 320 and 16 + 208 + 16 = 240, the size that state 19 fills. directGraphics is
	 * taken from each new Graphics, so the flipped drawing in drawEnemies and drawBossFlash uses
	 * this frame's context.
	 */
	public final void paint(Graphics g) {
		directGraphics = null;
		directGraphics = DirectUtils.getDirectGraphics(g);
		if (state != 19) {
			g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.translate(56, 16);
			ColorRenderer.fillScreen(g, 0);
		} else {
			g.setClip(0, 0, 320, 240);
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
		}
		switch (state) {
		case 2: {// 菜单页面
			drawBackground(g);
			menuSprite.update();
			menuSprite.paint(g);
			// The menu label image holds six rows, one per entry; with music on, entry 3 shows its
			// own image.
			int itemHeight = menuFontImages[0].getHeight() / 6;
			if (quitPrompt) {
				g.setColor(0);
				g.fillRect(0, 0, 208, 208);
				g.setColor(16777215);
				g.drawString("是否退出?", 104, 97, Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(okCancelImage, 0, 0, okCancelImage.getWidth(), okCancelImage.getHeight() >> 1,
						Sprite.TRANS_NONE, 5, 203, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(okCancelImage, 0, okCancelImage.getHeight() >> 1, okCancelImage.getWidth(),
						okCancelImage.getHeight() >> 1, Sprite.TRANS_NONE, 203, 203, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
			if (!menuSprite.isRunning()) {
				if (menuSelection == 3 && soundSettings[1] == 1) {
					g.drawImage(menuFontImages[2], 10, 187, Graphics.TOP | Graphics.LEFT);
					break;
				}
				g.drawRegion(menuFontImages[0], 0, menuSelection * itemHeight, menuFontImages[0].getWidth(), itemHeight,
						Sprite.TRANS_NONE, 10, 187, Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 3: {// 游戏页面
			drawStage(g);
			g.drawImage(hudBackgrounds[0], 123, 190, 0);
			// The laser charge bar is 75 px wide from x 128, and the black rectangle covers the
			// uncharged part; at half charge, 37 px stay visible and 38 px are covered.
			if (!laser.isReady()) {
				int charge = laser.getCharge();
				g.setColor(0);
				g.fillRect(128 + charge * 75 / LaserGun.FULL_CHARGE, 193, 75 - charge * 75 / LaserGun.FULL_CHARGE, 2);
			}
			int arrowOffset;
			if (frameTicks % 8 < 4) {
				arrowOffset = -2;
			} else {
				arrowOffset = 0;
			}
			g.drawImage(arrowImages[5], 5, arrowOffset + 208, Graphics.BOTTOM | Graphics.LEFT);
			// The flash colour fills the playfield on every fourth shake step.
			if (screenFlash && shakeIndex % 4 == 0) {
				g.setColor(16711686);
				g.fillRect(0, 0, 208, 208);
			}
			if (storyMode) {
				((AnimatedSprite) null).update();
				((AnimatedSprite) null).paint(g);
				g.setFont(smallFont);
				g.setColor(16777215);
				for (int i = 0; i <= charIndex; i++) {
					ColorRenderer.drawLetters(g, DialogText.lines[currentStage - 1][storyLineIndex].substring(0, i),
							200, LayoutConfig.dialogTextPos[0], LayoutConfig.dialogTextPos[1], 19,
							Graphics.TOP | Graphics.LEFT);
				}
				if (storyLineDone) {
					g.drawString(DialogText.speakers[currentStage - 1][storyLineIndex], LayoutConfig.speakerPos[0],
							LayoutConfig.speakerPos[1], Graphics.TOP | Graphics.HCENTER);
				}
				int blink;
				if (frameTicks % 8 < 4) {
					blink = -2;
				} else {
					blink = 0;
				}
				g.drawImage(arrowImages[5], 193, blink + 203, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;
		}
		case 4: {// 结算页面
			drawBackground(g);
			// The switch falls through, so step n draws its own line plus every line of the
			// smaller steps down to 2; step 7 shows the lives result, the kill label, the accuracy
			// and its score. Step 1 draws only the level title, and steps below 1 draw nothing but
			// the buttons.
			int step = resultAnim;
			if (step > 11) {
				step = 11;
			}
			result: {
				if (step >= 1) {
					g.setFont(smallFont);
					switch (step) {
					case 1:
						break;
					case 11:
						drawNumber(g, 155, 155, player.score);
					case 10:
						drawOutlinedText(g, 15, 155, "总分:", 16719872, 7942929);
					case 9:
						drawNumber(g, 155, 130, previousScore);
					case 8:
						drawOutlinedText(g, 15, 130, "分数:", 7339884, 230144);
					case 7:
						drawText(g, "=", 115, 100);
						drawNumber(g, 155, 100, livesScore);
					case 5:
					case 6:
						drawOutlinedText(g, 15, 82, "生命:", 7339884, 230144);
					case 4:
						drawText(g, "=", 115, 65);
						drawNumber(g, 155, 65, accuracyScore);
					case 3:
						drawNumber(g, 150, 43, accuracy);
						drawText(g, "%", 150, 43);
					case 2:
						drawOutlinedText(g, 15, 37, "杀伤:", 7339884, 230144);
						break;
					default:
						break result;
					}
					// lastStage picks one of the three rows of levelImage, the stage just played.
					g.drawRegion(levelImage, 0, (lastStage - 1) * (levelImage.getHeight() / 3), levelImage.getWidth(),
							levelImage.getHeight() / 3, Sprite.TRANS_NONE, 104, 20,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			drawOkCancel(g);
			break;
		}
		case 6:// 帮助
			drawBackground(g);
			drawMenuItem(g, 170, 191, false);
			drawHelpText(g, menuOffset + LayoutConfig.helpTextPos[0] + 5, 50 + LayoutConfig.helpTextPos[1] - 20);
			drawOkCancel(g);
			break;
		case 7:// 关于
			drawBackground(g);
			drawMenuItem(g, 180, 200, false);
			drawAboutText(g, menuOffset + LayoutConfig.aboutTextPos[0] + 20, 50 + LayoutConfig.aboutTextPos[1]);
			drawOkCancel(g);
			break;
		case 8: {// 高分榜
			drawBackground(g);
			drawMenuItem(g, 162, 191, false);
			int x = menuOffset + LayoutConfig.scorePos[0];
			int y = 50 + LayoutConfig.scorePos[1];
			g.setColor(16777215);
			g.drawString("高分榜", 88, y - 110, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 8; i++) {
				drawNumber(g, x - 30, y - 70 + i * 20, i + 1);
				drawNumber(g, x + 96, y - 70 + i * 20, highScores[i]);
			}
			drawOkCancel(g);
			break;
		}
		case 10:// 加载
			loadingAnim.update();
			loadingAnim.paint(g);
			break;
		case 11:// 开场动画
			g.drawImage(titleImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			switch (introPhase) {
			case 0:
				// Two rows of six 40 px strips move apart by introOffset, one leftward and one
				// rightward.
				for (int i = 0; i < 6; i++) {
					g.drawImage(titleImages[1], i * 40 - introOffset, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(titleImages[1], 168 - i * 40 + introOffset, 1, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 1:
				ColorRenderer.fillScreen(g, 16777215);
				break;
			case 2:
				if (frameTicks % 8 < 4) {
					g.drawImage(titleImages[2], 104, 188, Graphics.VCENTER | Graphics.HCENTER);
				}
				break;
			default:
				break;
			}
			break;
		case 13: {// 暂停菜单
			drawStage(g);
			drawMenuItem(g, 138, 170, true);
			int row = 0;
			// Rows are drawn from menuStartIndex, 25 px apart; each item's label is a 16 px row of
			// the pause font sheet, at item << 4.
			for (int item = menuStartIndex; item < 6; item++) {
				if (item == 3 && soundSettings[1] == 1) {
					g.drawImage(menuFontImages[2], menuOffset - LayoutConfig.pauseFontPos[0] - 15,
							50 + LayoutConfig.pauseFontPos[1] + row * 25, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(menuFontImages[1], 0, item << 4, menuFontImages[1].getWidth(), 16, Sprite.TRANS_NONE,
							menuOffset - LayoutConfig.pauseFontPos[0] - 15,
							50 + LayoutConfig.pauseFontPos[1] + row * 25, Graphics.TOP | Graphics.LEFT);
				}
				if (item == menuSelection) {
					g.drawImage(arrowImages[2], menuOffset - LayoutConfig.pauseArrowPos[0] - 15,
							50 + LayoutConfig.pauseArrowPos[1] + row * 25, Graphics.TOP | Graphics.LEFT);
				}
				row++;
			}
			drawOkCancel(g);
			break;
		}
		case 14:// 暂停中的帮助
			drawStage(g);
			drawMenuItem(g, 170, 191, false);
			drawHelpText(g, menuOffset + LayoutConfig.helpTextPos[0] + 10, 50 + LayoutConfig.helpTextPos[1] - 20);
			drawOkCancel(g);
			break;
		case 15:// 暂停中的关于
			drawStage(g);
			drawMenuItem(g, 180, 200, false);
			drawAboutText(g, menuOffset + LayoutConfig.aboutTextPos[0] + 10, 50 + LayoutConfig.aboutTextPos[1]);
			drawOkCancel(g);
			break;
		case 16:// 声音设置
			g.drawImage(setSoundImages[0], 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			g.drawRegion(setSoundImages[1], 0, 0, 14, 13, Sprite.TRANS_NONE, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			g.drawRegion(setSoundImages[1], 14, 0, 14, 13, Sprite.TRANS_NONE, 208, 208,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 17:// 故事简介
			drawBackground(g);
			drawStoryText(g, storyText);
			break;
		case 18:// 胜利后
			drawBackground(g);
			drawStoryText(g, endSplashText);
			break;
		case 19:
			g.drawImage(null, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(16777215);
			g.drawString("进入", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("退出", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 100:// LOGO
			// The logos load on first use. Paint shows the first logo on white for 30 repaints and
			// the second for 30 more, then starts loading and drops both images.
			if (logo0 == null) {
				try {
					logo0 = Image.createImage("/logo0.png");
					logo1 = Image.createImage("/logo1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			splashFrame++;
			if (splashFrame < 30) {
				g.setColor(16777215);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(logo0, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}
			if (splashFrame < 60) {
				g.drawImage(logo1, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}
			state = 10;
			logo0 = null;
			logo1 = null;
			break;
		default:
			break;
		}
		g.translate(0, 0);
	}

	/**
	 * Leaves the ending text for loading, which runs the step chosen on the result screen.
	 */
	private void endEndingText() {
		storyScroll = 0;
		spawnTime = -1;
		okActive = true;
		state = 10;
	}

	/**
	 * Starts a new game: sets stage 1, frees the menu images and runs load step 2.
	 */
	private void skipStory() {
		storyScroll = 0;
		currentStage = 1;
		backgroundImage = null;
		menuSprite = null;
		menuFontImages[0] = null;
		arrowImages[0] = null;
		arrowImages[3] = null;
		arrowImages[4] = null;
		stopMusic();
		storyText = null;
		nextLoadStep = 2;
		state = 10;
	}

	/**
	 * Line i sits at y = 230 - storyScroll + 25i and is drawn only while 280 - storyScroll + 25i
	 * lies between 20 and 270.
	 */
	private void drawStoryText(Graphics g, String[] text) {
		g.setFont(smallFont);
		for (int i = 0; i < text.length; i++) {
			if (280 - storyScroll + i * 25 > 20 && 280 - storyScroll + i * 25 < 270) {
				g.setColor(16777215);
				g.drawString(text[i], 40, 230 - storyScroll + i * 25, 0);
			}
		}
		drawOutlinedText(g, 0, 188, "跳过", 16777215, 0);
	}

	private void drawAboutText(Graphics g, int x, int y) {
		g.setFont(smallFont);
		g.setColor(16711686);
		ColorRenderer.drawLetters(g, "", 180, x - 20, y - 65, 16, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * OK sits bottom-left and cancel bottom-right. Each label is one half of okCancelImage.
	 */
	private void drawOkCancel(Graphics g) {
		int width = okCancelImage.getWidth();
		int half = okCancelImage.getHeight() >> 1;
		if (okActive) {
			g.drawRegion(okCancelImage, 0, 0, width, half, Sprite.TRANS_NONE, 5, 198, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (cancelActive) {
			g.drawRegion(okCancelImage, 0, half, width, half, Sprite.TRANS_NONE, 203, 198,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private void drawHelpText(Graphics g, int x, int y) {
		g.setFont(smallFont);
		g.setColor(16711686);
		ColorRenderer.drawLetters(g, "基本操作\n移动:方向键,数字键2/4/6/8\n激光:长按中键/数字键5蓄力条满后松开按键发射\n使用炸弹:数字键3\n暂停:左软键", 162, x - 10,
				y - 40, 20, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the text four times in the outline colour, one pixel left, right, below and above,
	 * then once on top in the main colour.
	 */
	private static void drawOutlinedText(Graphics g, int x, int y, String text, int color, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x, y - 1, 0);
		g.setColor(color);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Right-aligned digits from the third row of letterImage, 8 px each, ending at x; for 305, the
	 * 5 goes at x, the 0 at x - 8 and the 3 at x - 16. Zero draws a single 0, and the loop stops
	 * after seven digits.
	 */
	private void drawNumber(Graphics g, int x, int y, int value) {
		int rest = value;
		for (int i = 0; i < 7; i++) {
			if (rest == 0) {
				if (i == 0) {
					drawClipped(g, x - i * 8, y, letterImage, 0, 16, 8, 8);
				}
				return;
			}
			drawClipped(g, x - i * 8, y, letterImage, rest % 10 << 3, 16, 8, 8);
			rest /= 10;
		}
	}

	/**
	 * Draws images 129, 130, 143 or 144 flipped horizontally through DirectGraphics, with 129 and
	 * 130 centred on y; any other index draws nothing.
	 */
	private void drawBossFlash(int imgIdx, int x, int y) {
		if (imgIdx == 129) {
			directGraphics.drawImage(images[129], x, y - (images[129].getHeight() >> 1), 0,
					DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imgIdx == 130) {
			directGraphics.drawImage(images[130], x, y - (images[130].getHeight() >> 1), 0,
					DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imgIdx == 143) {
			directGraphics.drawImage(images[143], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imgIdx == 144) {
			directGraphics.drawImage(images[144], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * Glyph sheet of 8 px cells: letters in two rows of 13 for either case, digits 0 to 9 then
	 * '.', '%' and '=' on the third row, and other marks on the fourth. Letters advance 7 px, so
	 * cells overlap by one. Example: 'P' is letter 15, column 2 of row 1, so the sheet shifts 16
	 * px left and 8 px up under an 8 by 8 clip.
	 */
	private void drawText(Graphics g, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			g.setClip(x + i * 7, y, 8, 8);
			char ch;
			if ((ch = text.charAt(i)) >= 'A' && ch <= 'Z') {
				g.drawImage(letterImage, x + i * 7 - ((ch - 'A') % 13 << 3), y - ((ch - 'A') / 13 << 3), 0);
			} else if (ch >= 'a' && ch <= 'z') {
				g.drawImage(letterImage, x + i * 7 - ((ch - 'a') % 13 << 3), y - ((ch - 'a') / 13 << 3), 0);
			} else if (ch >= '0' && ch <= '9') {
				g.drawImage(letterImage, x + i * 7 - (ch - '0' << 3), y - 16, 0);
			} else if (ch == '.') {
				g.drawImage(letterImage, x + i * 7 - 80, y - 16, 0);
			} else if (ch == '%') {
				g.drawImage(letterImage, x + i * 7 - 88, y - 16, 0);
			} else if (ch == '=') {
				g.drawImage(letterImage, x + i * 7 - 96, y - 16, 0);
			} else if (ch == ',') {
				g.drawImage(letterImage, x + i * 7, y - 24, 0);
			} else if (ch == ':') {
				g.drawImage(letterImage, x + i * 7 - 8, y - 24, 0);
			} else if (ch == '/') {
				g.drawImage(letterImage, x + i * 7 - 16, y - 24, 0);
			} else if (ch == '*') {
				g.drawImage(letterImage, x + i * 7 - 24, y - 24, 0);
			} else if (ch == '#') {
				g.drawImage(letterImage, x + i * 7 - 32, y - 24, 0);
			} else if (ch == '-') {
				g.drawImage(letterImage, x + i * 7 - 40, y - 24, 0);
			} else if (ch == '@') {
				g.drawImage(letterImage, x + i * 7 - 48, y - 24, 0);
			}
		}
		g.setClip(0, 0, 208, 208);
	}

	/**
	 * Shows the victory text during play after a boss falls. After game over it shows the defeat
	 * text, which is hidden while the pause menu is fully in (menuOffset 79).
	 */
	private void drawResult(Graphics g) {
		g.setColor(13057017);
		if (!gameOver) {
			g.drawString("胜利", 104, 104, Graphics.TOP | Graphics.HCENTER);
		}
		if (gameOver && menuOffset != 79) {
			g.drawString("失败", 104, 104, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Shows one cell of a sheet: clips to the target rectangle, draws the whole sheet shifted back
	 * by the cell's source position, then restores the playfield clip.
	 */
	private static void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width,
			int height) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, 208, 208);
	}

	/**
	 * Brings the player back for the next stage: active, 8 hp, not exploding, at 104, 168.
	 */
	private void resetPlayer() {
		player.active = true;
		player.hp = 8;
		player.exploding = false;
		keySlots[0] = 3;
		keySlots[1] = 4;
		keySlots[2] = 5;
		for (int i = 3; i < 5; i++) {
			keySlots[i] = 0;
		}
		player.x = 104;
		player.y = 168;
		finalVictory = false;
	}

	// 按宽度把文本拆成多行，'&' 强制换行，'~' 为可断行标记
	private static String[] wrapText(Font font, String text, int maxWidth) {
		// Scans break by break. offset is the nearer of the next space or '~', and nextOffset is
		// the break after it, cut short by a pending '&'. A line is emitted when '&' forces it or
		// when the text up to nextOffset would exceed maxWidth. If even the part up to offset is
		// too wide, offset steps back one character at a time until the part fits in maxWidth -
		// 10, which is how text without spaces is cut. The first '~' in an emitted line is
		// removed.
		int textLen = text.length();
		int estimatedLines;
		// Starting capacity is three times the number of full widths the text spans, with a
		// minimum of 10; it doubles whenever it fills.
		if ((estimatedLines = font.stringWidth(text) / maxWidth * 3) < 10) {
			estimatedLines = 10;
		}
		String[] lines = new String[estimatedLines];
		int skipNextLine = 0;
		int lineCount = 0;
		int lineStart = 0;
		int offset = 0;
		int nextOffset = 0;
		int nextTagStart = text.indexOf('&');
		if (-1 == nextTagStart) {
			nextTagStart = textLen;
		}
		do {
			int shift = text.indexOf("~", offset + 1);
			offset = text.indexOf(' ', offset + 1);
			if (-1 == offset) {
				offset = textLen;
			}
			if (shift != -1 && shift < offset) {
				offset = shift;
			}
			if (-1 != offset) {
				int nextShift = text.indexOf("~", offset + 1);
				nextOffset = text.indexOf(' ', offset + 1);
				if (-1 == nextOffset) {
					nextOffset = textLen;
				}
				if (nextShift != -1 && nextShift < nextOffset) {
					nextOffset = nextShift;
				}
				int tagMarker;
				if (nextTagStart != textLen && (tagMarker = text.indexOf('&', offset + 1)) < nextOffset) {
					nextOffset = tagMarker;
				}
			}
			if (nextTagStart <= offset) {
				skipNextLine = 1;
				offset = nextTagStart;
				nextTagStart = text.indexOf('&', nextTagStart + 1);
				if (-1 == nextTagStart) {
					nextTagStart = textLen;
				}
			}
			if (skipNextLine != 0 || maxWidth < font.substringWidth(text, lineStart, nextOffset - lineStart)) {
				skipNextLine = 0;
				if (maxWidth < font.substringWidth(text, lineStart, offset - lineStart)) {
					do {
						offset--;
					} while (maxWidth - 10 < font.substringWidth(text, lineStart, offset - lineStart));
					lines[lineCount] = text.substring(lineStart, offset);
					offset--;
				} else {
					lines[lineCount] = text.substring(lineStart, offset);
					int tagMarker;
					if ((tagMarker = lines[lineCount].indexOf('~')) != -1) {
						lines[lineCount] = lines[lineCount].substring(0, tagMarker)
								+ lines[lineCount].substring(tagMarker + 1);
					}
				}
				if (++lineCount >= estimatedLines) {
					String[] tempLines = new String[estimatedLines];
					System.arraycopy(lines, 0, tempLines, 0, estimatedLines);
					lines = new String[estimatedLines <<= 1];
					System.arraycopy(tempLines, 0, lines, 0, tempLines.length);
				}
				offset++;
				lineStart = offset;
			}
		} while (offset < textLen);
		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * Maps key codes to bits for setKeyBit. The 1 key toggles GameConfig.cheatMode at once instead
	 * of setting a bit.
	 */
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			setKeyBit(2, true);
			break;
		case -6:
			setKeyBit(1, true);
			return;
		case -5:
			setKeyBit(4, true);
			return;
		case -4:
			setKeyBit(128, true);
			return;
		case -3:
			setKeyBit(32, true);
			return;
		case -2:
			setKeyBit(16, true);
			return;
		case -1:
			setKeyBit(8, true);
			return;
		case KEY_NUM1:
		case 114:
			GameConfig.cheatMode = !GameConfig.cheatMode;
			return;
		case KEY_NUM2:
		case 116:
			setKeyBit(256, true);
			return;
		case KEY_NUM3:
		case 121:
			setKeyBit(512, true);
			return;
		case KEY_NUM4:
		case 102:
			setKeyBit(1024, true);
			return;
		case KEY_NUM5:
		case 103:
			setKeyBit(2048, true);
			return;
		case KEY_NUM6:
		case 104:
			setKeyBit(4096, true);
			return;
		case KEY_NUM8:
		case 98:
			setKeyBit(8192, true);
			return;
		default:
			break;
		}
	}

	/**
	 * Sets the matching release bits, the mirror of keyPressed; the 1 key has no release handling.
	 */
	protected final void keyReleased(int keyCode) {
		switch (keyCode) {
		case -7:
			setKeyBit(2, false);
			break;
		case -6:
			setKeyBit(1, false);
			return;
		case -5:
			setKeyBit(4, false);
			return;
		case -4:
			setKeyBit(128, false);
			return;
		case -3:
			setKeyBit(32, false);
			return;
		case -2:
			setKeyBit(16, false);
			return;
		case -1:
			setKeyBit(8, false);
			return;
		case KEY_NUM2:
		case 116:
			setKeyBit(256, false);
			return;
		case KEY_NUM3:
		case 121:
			setKeyBit(512, false);
			return;
		case KEY_NUM4:
		case 102:
			setKeyBit(1024, false);
			return;
		case KEY_NUM5:
		case 103:
			setKeyBit(2048, false);
			return;
		case KEY_NUM6:
		case 104:
			setKeyBit(4096, false);
			return;
		case KEY_NUM8:
		case 98:
			setKeyBit(8192, false);
			return;
		default:
			break;
		}
	}

	/**
	 * Repeats are ignored; held keys are read from keysHeld instead.
	 */
	protected final void keyRepeated(int keyCode) {
	}
}
