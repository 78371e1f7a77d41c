/*
 * Maps an animation file name and an index to a PNG resource, loads it, and returns a three-slot
 * array holding that image and, on request, flipped copies. loadImages uses the whole picture,
 * while loadRegionImages cuts one rectangle out of it before flipping. The two methods keep
 * separate name tables that overlap only partly, so a name known to one can give nothing in the
 * other. Both go through the static loadImage, which turns any load failure into a null. A single
 * shared loader comes from getInstance, but nothing in the class keeps state beyond that instance.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader implements ImageSource
{
	/**
	 * Holds the one shared loader; it stays null until getInstance is first called.
	 */
	private static ImageLoader	instance								= null;
	private ImageLoader()
	{ // disable external instantiation
	}

	/**
	 * Creates the loader on the first call and returns that same object on every later call.
	 */
	public static ImageLoader getInstance()
	{
		if ( instance == null )
			instance = new ImageLoader();
		return instance;
	}

	//加载多帧动画
	public final Image[] loadImages(String filename, int index, int flipMask)
	{
		//原图一帧，另外两个槽位存放镜像
		Image[] images = new Image[3];
		// The resource is chosen first by an exact, case-sensitive match on filename, then by
		// index. A name or index that matches nothing leaves slot 0 null. For example,
		// ("/aircraft.anu", 1, 0) loads /aircraftEffect.png into slot 0 and returns slots 1 and 2
		// as null. Names that only loadRegionImages knows, such as "/menu.anu", also fall through
		// here.
		if ( filename.equals("/explosion.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/explosion.png");
					break;
				}
			}
		}
		else if( filename.equals("/emyExplosion.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/emyExplosion.png");
					break;
				}
			}
		}
		else if( filename.equals("/dialogue.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/diaoFrm.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/nFrm.png");
					break;
				}
				case 2:
				{
					images[0] = loadImage("/mActIcon.png");
					break;
				}
			}
		}
		else if( filename.equals("/firstFinalBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/firstFinalBoss.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/firstFinalBossEffect.png");
					break;
				}
				case 2:
				{
					//影子
					images[0] = loadImage("/firFinalBossShadow.png");
					break;
				}
				case 3:
				{
					images[0] = loadImage("/firFinalBossA.png");
					break;
				}
			}
		}
		else if( filename.equals("/aircraft.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/aircraft.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/aircraftEffect.png");
					break;
				}
			}
		}
		else if( filename.equals("/attackPlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/attackPlane.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/attackPlaneEffect.png");
					break;
				}
				case 2:
				{
					images[0] = loadImage("/attackShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/laser.anu"))
		{
			// Laser, lrsoft and wave have no switch, so every index, including negative ones,
			// loads the same picture.
			images[0] = loadImage("/laser.png");
		}
		else if( filename.equals("/lrsoft.anu"))
		{
			images[0] = loadImage("/lrsoft.png");
		}
		else if( filename.equals("/tower.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/tower.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/towerHit.png");
					break;
				}
			}
		}
		else if( filename.equals("/firePlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/firePlane.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/firePlaneEffect.png");
					break;
				}
				case 2:
				{
					images[0] = loadImage("/firePlaneShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/secMidBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/secMidBoss.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/secMidBossEffect.png");
					break;
				}
				case 2:
				{
					images[0] = loadImage("/secMidBossShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/titleSprite.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/titleSprite.png");
					break;
				}
				case 1:
				{
					// The resource name does not follow the key here: titleSprite index 1 reads
					// /is.png.
					images[0] = loadImage("/is.png");
					break;
				}
			}
		}
		else if( filename.equals("/battlePlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/battlePlane.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/bpEffect.png");
					break;
				}
				case 2:
				{
					//影子
					images[0] = loadImage("/battlePlaneShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/secFinalBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/secFinalBoss.png");
					break;
				}
				// In this entry index 1 is the shadow and index 2 the effect, which is the reverse
				// of most other entries, where index 1 is the effect.
				case 1:
				{
					//影子
					images[0] = loadImage("/SecFinalBossShadow.png");
					break;
				}
				case 2:
				{
					images[0] = loadImage("/secFinalBossEffect.png");
					break;
				}
			}
		}
		else if( filename.equals("/wave.anu"))
		{
			images[0] = loadImage("/wave.png");
		}
		else if( filename.equals("/trdFinalBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					images[0] = loadImage("/trdFinalBoss.png");
					break;
				}
				case 1:
				{
					images[0] = loadImage("/trdFinalBossEffect.png");
					break;
				}
				case 2:
				{
					// Index 2 of trdFinalBoss reads /wave1.png rather than a shadow image, and
					// loadRegionImages uses the same mapping.
					images[0] = loadImage("/wave1.png");
					break;
				}
			}
		}
		
		//各种镜像翻转
		if ( flipMask == 1 || flipMask == 3 ){ // load all animations mirrored separately
			// Slot 1 is filled when flipMask is 1 or 3, and slot 2 when it is 2 or 3. Otherwise
			// those slots stay null. With flipMask 1-3, a null slot 0 makes getWidth throw
			// NullPointerException. With flipMask 0 the null is simply returned.
			images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR);
		}
		// TRANS_MIRROR_ROT180 amounts to flipping top to bottom. Slot 1 is the left-right mirror,
		// and slot 2 is the upside-down copy of the same source.
		if ( flipMask == 2 || flipMask == 3 ){
			images[2] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
		}
		// No cache is kept, so every call decodes the resource again and makes new Image objects.
		return images;
	}

	//加载单帧
	public final Image[] loadRegionImages(String filename, int index, int x, int y, int width, int height, int flipMask)
	{
		//原图一帧，另外两个槽位存放镜像
		Image image = null;
		// This table differs from the one in loadImages. It adds menu, firstMiddleBoss,
		// trdMidBoss, batPlane, bossEffect2, result, load and ui, and it lacks explosion,
		// emyExplosion, dialogue, firstFinalBoss and aircraft.
		if ( filename.equals("/battlePlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/battlePlane.png");
					break;
				}
				case 1:
				{
					image = loadImage("/bpEffect.png");
					break;
				}
				case 2:
				{
					//影子
					image = loadImage("/battlePlaneShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/menu.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/menu.png");
					break;
				}
			}
		}
		else if( filename.equals("/firstMiddleBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/firstMiddleBoss.png");
					break;
				}
				case 1:
				{
					image = loadImage("/firstMiddleBossEffect.png");
					break;
				}
				case 2:
				{
					//影子
					image = loadImage("/firMidBossShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/secFinalBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/secFinalBoss.png");
					break;
				}
				case 1:
				{
					//影子
					image = loadImage("/SecFinalBossShadow.png");
					break;
				}
				case 2:
				{
					image = loadImage("/secFinalBossEffect.png");
					break;
				}
			}
		}
		else if( filename.equals("/trdMidBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/trdMidBoss.png");
					break;
				}
				case 1:
				{
					image = loadImage("/trdMidBossEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/trdMidBossShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/trdFinalBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/trdFinalBoss.png");
					break;
				}
				case 1:
				{
					image = loadImage("/trdFinalBossEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/wave1.png");
					break;
				}
			}
		}
		else if( filename.equals("/wave.anu"))
		{
			// As in loadImages, wave, bossEffect2, lrsoft and laser ignore index.
			image = loadImage("/wave.png");
		}
		else if( filename.equals("/batPlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/batPlane.png");
					break;
				}
				case 1:
				{
					image = loadImage("/batPlaneEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/batShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/bossEffect2.anu"))
		{
			image = loadImage("/bossEffect2.png");
		}
		else if( filename.equals("/result.anu"))
		{
			// Result is the only table here with five indexes, 0 to 4. Any other index leaves
			// image null.
			switch(index)
			{
				case 0:
				{
					image = loadImage("/resLine.png");
					break;
				}
				case 1:
				{
					image = loadImage("/loss.png");
					break;
				}
				case 2:
				{
					image = loadImage("/lossEff.png");
					break;
				}
				case 3:
				{
					image = loadImage("/win.png");
					break;
				}
				case 4:
				{
					image = loadImage("/winEff.png");
					break;
				}
			}
		}
		else if( filename.equals("/secMidBoss.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/secMidBoss.png");
					break;
				}
				case 1:
				{
					image = loadImage("/secMidBossEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/secMidBossShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/firePlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/firePlane.png");
					break;
				}
				case 1:
				{
					image = loadImage("/firePlaneEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/firePlaneShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/tower.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/tower.png");
					break;
				}
				case 1:
				{
					image = loadImage("/towerHit.png");
					break;
				}
			}
		}
		else if( filename.equals("/lrsoft.anu"))
		{
			image = loadImage("/lrsoft.png");
		}
		else if( filename.equals("/laser.anu"))
		{
			image = loadImage("/laser.png");
		}
		else if( filename.equals("/attackPlane.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/attackPlane.png");
					break;
				}
				case 1:
				{
					image = loadImage("/attackPlaneEffect.png");
					break;
				}
				case 2:
				{
					image = loadImage("/attackShadow.png");
					break;
				}
			}
		}
		else if( filename.equals("/load.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/load.png");
					break;
				}
			}
		}
		else if( filename.equals("/ui.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/ui.png");
					break;
				}
			}
		}
		else if( filename.equals("/titleSprite.anu"))
		{
			switch(index)
			{
				case 0:
				{
					image = loadImage("/titleSprite.png");
					break;
				}
				case 1:
				{
					image = loadImage("/is.png");
					break;
				}
			}
		}
		// Each slot is the rectangle (x, y, width, height) cut from the source. The rectangle must
		// lie inside the image or Image.createImage throws IllegalArgumentException. If no mapping
		// matched or the file failed to load, image is null here and createImage throws
		// NullPointerException whatever flipMask is.
		Image[] images = new Image[3];
		
		//获取图片区域
		images[0] = Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
		
		//各种镜像翻转
		if ( flipMask == 1 || flipMask == 3 ) // load all animations mirrored separately
			images[1] = Image.createImage(image, x, y, width, height, Sprite.TRANS_MIRROR);
		// The flip is applied to the cut rectangle, not to the whole sheet. With x=16, y=0,
		// width=16 and height=16 on a 64-wide sheet, slot 2 is only that second 16x16 cell turned
		// upside down.
		if ( flipMask == 2 || flipMask == 3 )
			images[2] = Image.createImage(image, x, y, width, height, Sprite.TRANS_MIRROR_ROT180);
		// Slots 1 and 2 stay null when flipMask is 0 or outside 1 to 3, so callers must check
		// flipMask before reading them.
		return images;
	}
	
	/**
	 * Static so that other classes, such as PlayerPlane, can call it without the singleton. Any
	 * exception from Image.createImage, such as a missing resource, is caught, reported on
	 * standard output and turned into a null result, which each caller has to allow for.
	 */
	public static Image loadImage(String filename)
	{
		try
		{
			return Image.createImage(filename);
		}
		catch ( Exception ex )
		{
			System.out.println("Error loading Image " + filename);
			return null;
		}
	}
}
