/*
 * Runs the player's ship as a single shared object. update() reads key state from GameCanvas,
 * moves the ship within fixed bounds, switches among six states that also select the sprite
 * animation, starts bombs and drives LaserGun charging and release. It also places the laser on
 * the ship each tick. paint draws a stage-dependent shadow under the inherited sprite.
 * paintExplosion draws a full-screen blast effect keyed on the frame counter, which update sets
 * back to 0 when a bomb starts but which this class never advances. The bombing, frame and
 * exploded fields are shared with outside code through their setters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Single player ship. States come in two groups of three, 0-1-2 and 3-4-5, each meaning level,
 * turning right and turning left. Each state is also the animation index of the sprite.
 */
public final class PlayerPlane
	extends GameObject
{
	/**
	 * Set at the end of the constructor, after reset(), and read by update, endTurn and paint.
	 */
	private GameCanvas	input		= null;
	private int state = 0;
	private LaserGun laser = null;
	private static PlayerPlane instance = null;
	/**
	 * paint draws index 1 in stage 3 and index 0 in every other stage.
	 */
	private Image[] shadows							= new Image[2];
	//是否有护盾
	private boolean	shielded							= false;
	//炸弹数
	private byte	bombs								= 0;
	//是否在扔炸弹
	private boolean bombing								= false;
	//是否爆炸完毕
	private boolean	exploded							= false;
	/**
	 * The blast step that paintExplosion draws. Only steps 0 to 33 draw anything.
	 */
	private int frame;
	//存放动画帧
	private Image[]									explosionFrames					= new Image[13];

	public final boolean getExploded()
	{
		return exploded;
	}

	public final void setExploded(boolean exploded)
	{
		this.exploded = exploded;
	}

	public final int getFrame()
	{
		return frame;
	}

	public final void setFrame(int frame)
	{
		this.frame = frame;
	}
	
	public final boolean isBombing()
	{
		return bombing;
	}

	public final void setBombing(boolean bombing)
	{
		this.bombing = bombing;
	}

	public final byte getBombs()
	{
		return bombs;
	}

	public final void setBombs(byte bombs)
	{
		this.bombs = bombs;
	}
	
	public final boolean isShielded()
	{
		return shielded;
	}

	public final void setShielded(boolean shielded)
	{
		this.shielded = shielded;
	}
	
	public static PlayerPlane getInstance()
	{
		if ( instance == null )
			instance = new PlayerPlane();
		return instance;
	}

	/**
	 * An exception while loading shadows skips reset(). Input and the explosion frames are still
	 * set up afterwards. The plane's sprite is made later, in GameCanvas's load step 40.
	 */
	private PlayerPlane()
	{
		// The laser must be fetched before reset(), because reset() calls laser.reset().
		try
		{
			laser = LaserGun.getInstance();
			//主角影子
			for ( int i = 0; i < 2; i++ )
			{
				shadows[i] = Image.createImage("/mainShadow" + i + ".png");
			}
			reset();
		}
		catch ( Exception ex )
		{
			System.out.println("load..exception!!!!!!!!!!!");
		}
		//创建输入对象
		input = GameCanvas.getInstance();
		//创建爆炸帧
		loadExplosionFrames();
	}
	
	/**
	 * Restores the start values: position (104,168), hp 8, power 1, damage 2 and three bombs. It
	 * leaves state, frame, bombing, exploded and shielded untouched.
	 */
	public final void reset()
	{
		active = true;
		powerLevel = 1;
		hp = 8;			
		exploding = false;			
		score = 0;
		width = 8;
		height = 8;
		damage = 2;
		paused = false;
		x = 104;
		y = 168;
		laser.reset();
		bombs = 3;
	}

	public final void update()
	{
		// 轮询按键
		if ( active && !paused )
		{		
			//按下炸弹键且bombs!=0时开始扔炸弹
			if(input.isKeyDown(512))
			{
				// A press while a bomb is already running, or with none left, does nothing, so
				// bombs never goes below 0. bombing is not cleared anywhere in this class.
				if ( bombs != 0 && !bombing)
				{
					bombs -- ;
					frame = 0;
					exploded = false;
					bombing = true;
				}
			}
			
			// At most one movement key acts per update, because each branch breaks. Up beats down,
			// and vertical beats horizontal.
			switch ( state )
			{
				case 3 :
				case 0 :
				{
					// handle vertical movement
					if ( input.isKeyHeld(256) ||
							input.isKeyHeld(8) )
					{
						// The bound is checked before the 6-pixel step, so the ship can pass it by
						// up to 5 pixels. From the start y of 168, moving up stops at 54 and
						// moving down stops at 204.
						if ( y > 58 )
							move(0, -6);
						break;
					}
					if ( input.isKeyHeld(8192) ||
							input.isKeyHeld(16) )
					{
						if ( y < 200 )
							move(0, 6);
						break;
					}
					// handle horizontal movement 
					if ( input.isKeyHeld(4096) ||
							input.isKeyHeld(128) )
					{
						// From the start x of 104, moving right stops at exactly 200 and moving
						// left stops at 8. A turn keeps the same group of states, so 0 goes to 1
						// and 3 goes to 4.
						if ( x < 200 )
							move(6, 0);
						if ( state == 3 )
							setState(4);
						else
							setState(1);
						break;
					}
					if ( input.isKeyHeld(1024) ||
							input.isKeyHeld(32) )
					{
						if ( x > 8 )
							move(-6, 0);
						if ( state == 3 )
							setState(5);
						else
							setState(2);
						break;
					}
				}
				break;
				case 1 :
				case 4 :
				{
					if ( input.isKeyHeld(4096) ||
							input.isKeyHeld(128) )
					{
						// move right
						if ( x < 200 )
							move(6, 0);
						break;
					}
					// While turning, only the matching horizontal key is read, so vertical keys
					// are ignored. When that key is no longer held, the ship goes back to the
					// level state of its group.
					if ( state == 4 )
						setState(3);
					else
						setState(0);
				}
				break;
				case 2 :
				case 5 :
				{
					if ( input.isKeyHeld(1024) ||
							input.isKeyHeld(32) )
					{
						// move left
						if ( x > 8 )
							move(-6, 0);
						break;
					}
					if ( state == 5 )
						setState(3);
					else
						setState(0);
				}
				break;
	    	}

			// handle firing
			if ( input.isKeyReleased(2048) ||
					input.isKeyReleased(4) )
			{
				// A release while the laser is active shuts it off and resets its phase and lock.
				// This runs before the hold check below, in the same update.
				if ( laser.isFiring() )
				{
					laser.deactivate();
					laser.setPhase(0);
					laser.setLocked(false);
				}
				else if ( !laser.isCooling() && laser.isEngaged() )
				{
					// A release leaves the laser on when the bullet type is 1.
					if ( laser.getBullet().getType() != 1 )
					{
						laser.setOn(false);
						laser.setPhase(0);
					}
				}
			}
			// handle laser attack
			if ( (input.isKeyHeld(2048) || input.isKeyHeld(4)) && !laser.isEngaged() && !laser.isCooling() )
			{
				// start charging the laser
				System.out.println("call..laserOn()!!!!!!!!!");
				laser.startCharging();
				laser.setOn(true);
				laser.setPhase(0);
			}
			
			// The laser is placed at the ship's x and 33 pixels above its y after this tick's
			// movement, so it follows the ship without a frame of delay.
			laser.setPosX(x);
			laser.setPosY(y - 33);
			laser.update();//更新激光，保持与对象同步
			sprite.update();
		}
	}

	/**
	 * The shadow is drawn 16 pixels below the ship before super.paint, so the ship covers it.
	 */
	public final void paint(Graphics g)
	{
		//当前关卡是关卡三，那么绘制第二张阴影。
		if ( input.getStage() == 3 )
			g.drawImage(shadows[1], x, y +16, Graphics.VCENTER | Graphics.HCENTER);
		else	
			g.drawImage(shadows[0], x, y +16, Graphics.VCENTER | Graphics.HCENTER);
		super.paint(g);
	}
	
	public final void paintLaser(Graphics g)
	{
		laser.paint(g);
	}
	
	public final int getLaserLength()
	{
		return laser.getLength();
	}

	/**
	 * Only states 1 and 2 react; a horizontal key release drops them back to state 0.
	 */
	public final void endTurn()
	{
		// a horizontal key release while turning returns to the normal state
		switch ( state )
		{
			case 2 :
			case 1 :
			{
				// A release of either horizontal direction's keys counts, whichever way the ship
				// is turning.
				if ( input.isKeyReleased(4096) ||
						input.isKeyReleased(1024) ||
						input.isKeyReleased(32) ||
						input.isKeyReleased(128) )
				{
					setState(0);
				}
			}
			break;
        }
	}
	
	public final void move(int dx, int dy)
	{
		x += dx;
		y += dy;
	}
	
	/**
	 * The state number is also the animation index. A value outside 0 to 5 is still stored without
	 * changing the sprite, and update's switch then matches no case, so the ship stops moving.
	 */
	public final void setState(int state)
	{
		switch(state)
		{
			case 0:
			{
				//main
				sprite.setAnimation(0);
				sprite.setFrame(0);
				break;
			}
			case 1:
			{
				sprite.setAnimation(1);
				sprite.setFrame(0);
				break;
			}
			case 2:
			{
				sprite.setAnimation(2);
				sprite.setFrame(0);
				break;
			}
			case 3:
			{
				sprite.setAnimation(3);
				sprite.setFrame(0);
				break;
			}
			case 4:
			{
				sprite.setAnimation(4);
				sprite.setFrame(0);
				break;
			}
			case 5:
			{
				sprite.setAnimation(5);
				sprite.setFrame(0);
				break;
			}
		}
		this.state = state;
	}
	
	public final int getState()
	{
		return state;
	}
	
	/**
	 * loadImage returns null instead of throwing, so a missing file leaves a null slot and the
	 * loop carries on.
	 */
	private void loadExplosionFrames()
	{
		int i;
		try
		{
			for ( i = 0; i < 13; i++ )
			{
				explosionFrames[i] = ImageLoader.loadImage("/safety" + ( i + 1 ) + ".png");
			}
		}
		catch ( Exception ex )
		{
			System.out.println();
		}
	}
	
	/**
	 * Each picture is shown for two steps. The index (frame % 20) >> 1 gives 0 for steps 0 and 1,
	 * 1 for steps 2 and 3, and 2 for steps 4 and 5. Everything is centred on (104,104), whatever
	 * the ship's position.
	 */
	public final void paintExplosion(Graphics g)
	{
		Image img;
		int w, h;
		//以(104,104)为中心
		switch ( frame )
		{
			case 0:
			case 1:
			{	
				img = explosionFrames[(frame % 20) >> 1];
				//中心
				g.drawImage(img, 104, 104, Graphics.VCENTER|Graphics.HCENTER);
				break;
			}
			case 2:
			case 3:
			{
				img = explosionFrames[(frame % 20) >> 1];
				//中心
				g.drawImage(img, 104, 104, Graphics.VCENTER|Graphics.HCENTER);
				break;
			}
			//4,5,左边原图，右边旋转180度
			case 4:
			case 5:
			{
				// The right-aligned original and a copy rotated 180 degrees, left-aligned at the
				// same point, meet at the centre as a symmetric pair.
				w = explosionFrames[(frame % 20) >> 1].getWidth();
				h = explosionFrames[(frame % 20) >> 1].getHeight();
				//左
				g.drawImage(explosionFrames[(frame % 20) >> 1], 104, 104, Graphics.VCENTER|Graphics.RIGHT);
				//右
				g.drawRegion(explosionFrames[(frame % 20) >> 1], 0 , 0, w, h, Sprite.TRANS_ROT180, 
						104, 104, Graphics.VCENTER|Graphics.LEFT);
				
				break;
			}
			//6,7,左边上下翻转，右边左右镜像
			case 6:
			case 7:
			{
				img = explosionFrames[2];
				//左
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR_ROT180, 104, 104, Graphics.VCENTER|Graphics.RIGHT);
				//右	
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, 104, 104, Graphics.VCENTER|Graphics.LEFT);
				break;
			}
			//8,9,不旋转
			case 8:
			case 9:
			{
				img = explosionFrames[3];
				//中心
				g.drawImage(img, 104, 104, Graphics.VCENTER|Graphics.HCENTER);
				break;
			}
			//10,11,顺时针旋转90度
			case 10:
			case 11:
			{
				img = explosionFrames[3];
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, 104, 104, Graphics.VCENTER|Graphics.HCENTER);
				break;
			}
			case 12:
			case 13:
			{
				//中心位置
				img = explosionFrames[4];
				g.drawImage(img, 104, 104, Graphics.VCENTER|Graphics.HCENTER);
				break;
			}
			case 14:
			case 15:
			{
				img = explosionFrames[5];
				w = img.getWidth();
				h = img.getHeight();
				//上
				g.drawImage(img, 104, 104, Graphics.BOTTOM|Graphics.HCENTER);
				//下，上下翻转
				g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180, 104, 104, Graphics.TOP|Graphics.HCENTER);
				// exploded turns true at steps 14 and 15, while drawing goes on through step 33.
				exploded = true;
				break;
			}	
				
			case 16:
			case 17:
			{
				img = explosionFrames[6];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 18:
			case 19:
			case 22:
			case 23:
			{
				//打印变白
				ColorRenderer.fillScreen(g, 0xffffff);
				break;
			}
			case 20:
			case 21:
			{
				img = explosionFrames[7];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 24:
			case 25:
			{
				img = explosionFrames[8];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 26:
			case 27:
			{
				img = explosionFrames[9];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 28:
			case 29:
			{
				img = explosionFrames[10];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 30:
			case 31:
			{
				img = explosionFrames[11];
				paintFrame(g, img, 104, 104);
				break;
			}
			case 32:
			case 33:
			{
				img = explosionFrames[12];
				paintFrame(g, img, 104, 104);
				break;
			}
		}
	}
	
	//以(104,104)为中心，用镜像和旋转拼出四个角
	private static void paintFrame(Graphics g, Image img, int x, int y)
	{
		// Each of the four copies touches (104,104) with one corner, so together they form a
		// symmetric picture twice the image's width and height.
		int w = img.getWidth();
		int h = img.getHeight();
		//左上
		g.drawImage(img, 104, 104, Graphics.BOTTOM|Graphics.RIGHT);
		//右上
		g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_MIRROR, 104, 104, Graphics.BOTTOM|Graphics.LEFT);
		//右下
		g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_ROT180, 104, 104, Graphics.TOP|Graphics.LEFT);
		//左下
		g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180, 104, 104, Graphics.TOP|Graphics.RIGHT);
	}
	
	public final void idle()
	{
		// Always goes to state 0, even when the ship was in the 3-4-5 group.
		setState(0);
	}
}
