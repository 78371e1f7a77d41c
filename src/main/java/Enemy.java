import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scheduled enemy. Its enemyMoves row gives its start, the pickup it drops (kind), its type and
 * its moves as (dx, dy, frames) triples; after the last triple it keeps that velocity. Bosses
 * (x, y at their centre) stop at the end of their moves and, once destroyed, explode for a while
 * before GameCanvas.onEnemyDefeated.
 */
public final class Enemy extends GameObject {
	private static final int DEATH_TIME = 40;
	private static final int MARGIN = 40;
	private static final int MAX_RAYS = 16;
	private static final Random random = new Random();

	public int hitX;
	public int hitY;
	public int shotIndex;
	public int moveTimer;

	private byte[] moves;
	private int moveIndex;
	private boolean entered;
	private int shot;
	private int shots;
	private int shotTimer;
	private int phaseCount;
	private boolean hittable;
	private boolean hit;
	private boolean hitFlash;
	private boolean laserHit;
	private int effectFrame;
	private int state;
	private int deathTimer;
	private boolean deathStarted;
	private int explosionTicks;
	private boolean targeting;
	private int groupIndex;
	private boolean attacking;
	private int rayCount;
	private int anchorX;
	private int anchorY;

	public final void init(byte[] row, int width, int height, int damage, int hp, int shot, int score) {
		x = row[0] * 2;
		y = row[1] * 2;
		kind = row[2];
		type = row[3];
		this.width = width;
		this.height = height;
		this.damage = damage;
		this.hp = hp;
		this.shot = shot;
		this.score = score;
		dead = false;
		hittable = true;
		deathTimer = 0;
		deathStarted = false;
		targeting = false;
		attacking = false;
		groupIndex = 0;
		shots = 1;
		ticks = 0;
		phase = 0;
		setSpawnIndex(-1);
		moves = row;
		clearHitState();
		if (sprite != null) {
			sprite.setAnimation(0);
			sprite.setLoopFrame(0);
		}
	}

	/**
	 * Moves on one frame; a dying boss counts its death down instead.
	 */
	public final void update(ObjectPool pool) {
		if (sprite != null) {
			sprite.update();
			if (state == 1 && !sprite.isRunning()) {
				setState(0);
			}
		}
		if (effectTimer > 0) {
			effectTimer--;
		}
		if (dead && deathStarted) {
			explosionTicks++;
			if (explosionTicks % 4 == 0) {
				GameCanvas.getInstance().spawnExplosion(x + spread(anchorX), y + spread(anchorY), -1);
			}
			if (--deathTimer <= 0) {
				deathStarted = false;
				GameCanvas.getInstance().onEnemyDefeated(this);
			}
			return;
		}
		if (moveIndex + 2 < moves.length) {
			dx = moves[moveIndex];
			dy = moves[moveIndex + 1];
			if (++moveTimer >= moves[moveIndex + 2] && moveIndex + 5 < moves.length) {
				moveIndex += 3;
				moveTimer = 0;
			}
		}
		x += dx;
		y += dy;
		boolean onScreen = x > -MARGIN && x < 208 + MARGIN && y > -MARGIN && y < 208 + MARGIN;
		if (onScreen) {
			entered = true;
		} else if (entered) {
			pool.release(this);
			return;
		}
		if (!dead) {
			updatePhases();
		}
	}

	private static int spread(int half) {
		return half == 0 ? 0 : random.nextInt(half << 1) - half;
	}

	/**
	 * 46 turns immune every other 30 frames; the bosses alternate their attacks.
	 */
	private void updatePhases() {
		phaseCount++;
		switch (type) {
		case 46:
			phase = phaseCount / 30 % 2;
			break;
		case 42:
			// 120 frames of missiles, then 80 of rays that grow and shrink again.
			int cycle = phaseCount % 200;
			attacking = cycle >= 120;
			if (attacking) {
				rayCount = cycle < 160 ? Math.min(MAX_RAYS, rayCount + 1) : Math.max(0, rayCount - 1);
			} else {
				rayCount = 0;
			}
			break;
		case 49:
		case 50:
		case 55:
			// The effect glows for the 12 frames before each volley.
			if (phaseCount % 40 == 28) {
				int[] offsetX = type == 49 ? LayoutConfig.midBossEffectX : LayoutConfig.finalBossEffectX[groupIndex];
				int offsetY = type == 49 ? -21 : LayoutConfig.finalBossEffectY[groupIndex];
				GameCanvas.getInstance().spawnBossEffect(this, offsetX, offsetY);
			}
			break;
		default:
			break;
		}
	}

	public final boolean canShoot() {
		if (shot == 3 || y < 0 || y > 170 || attacking) {
			return false;
		}
		if (type == 49 || type == 50 || type == 55) {
			return phaseCount % 40 == 0;
		}
		return ++shotTimer % (isBoss() ? 25 : 40) == 12;
	}

	/**
	 * Fires at the player from GameCanvas.getEnemyBulletPool(): bullets of the type given as shot
	 * to init; 11 is a ring from the canvas's ring tables.
	 */
	public final void fire() {
		ObjectPool pool = GameCanvas.getInstance().getEnemyBulletPool();
		PlayerPlane player = PlayerPlane.getInstance();
		int fromY = y + anchorY;
		if (shot == 11) {
			int[] ringX = GameCanvas.getInstance().getCoordsX();
			int[] ringY = GameCanvas.getInstance().getCoordsY();
			for (int i = 0; i < ringX.length; i++) {
				Bullet bullet = newBullet(pool, x << 8, fromY << 8);
				bullet.dx = ringX[i] << 6;
				bullet.dy = ringY[i] << 6;
			}
			return;
		}
		effectTimer = 6;
		for (int i = 0; i < shots; i++) {
			Bullet bullet = newBullet(pool, x, fromY);
			switch (shot) {
			case 7:
				bullet.dx = 0;
				bullet.dy = 1;
				bullet.x -= 17;
				break;
			case 10:
				bullet.hp = 6;
				bullet.width = 10;
				bullet.height = 10;
				// fall through: aimed like the others
			default:
				bullet.aimAt(player.x - x + (i - (shots >> 1)) * 24, player.y - fromY);
				break;
			}
		}
	}

	private Bullet newBullet(ObjectPool pool, int x, int y) {
		Bullet bullet = (Bullet) pool.acquire();
		bullet.type = shot;
		bullet.x = x;
		bullet.y = y;
		bullet.width = 6;
		bullet.height = 6;
		bullet.speedScale = isBoss() ? 2 : 1;
		bullet.dead = false;
		bullet.frame = 0;
		bullet.ticks = 0;
		bullet.phase = 0;
		bullet.hp = 1;
		// What a hit on the plane costs (GameCanvas.checkCollisions): the shooter's damage.
		bullet.damage = damage;
		return bullet;
	}

	private boolean isBoss() {
		return anchorX != 0;
	}

	public final boolean isAirborne() {
		return type != 21 && type != 22 && type != 30 && type != 31;
	}

	/**
	 * Points a ground turret's barrel (shotIndex 0 to 7, clockwise from straight down) at the
	 * offset.
	 */
	public final void turnToward(int dx, int dy) {
		double angle = Math.atan2(-dx, dy);
		shotIndex = ((int) Math.floor(angle / (Math.PI / 4) + 0.5) + 8) % 8;
	}

	public final void drawTinted(Image image, Graphics g, int x, int y, int anchor) {
		if (hitFlash) {
			g.drawImage(image, x, y, anchor);
		}
	}

	public final void drawTinted(Image image, Graphics g, int srcX, int srcY, int width, int height, int x, int y,
			int transform, int anchor) {
		if (hitFlash) {
			g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
		}
	}

	public final void setHit(boolean hit) {
		this.hit = hit;
	}

	public final void setHitFlash(boolean hitFlash) {
		this.hitFlash = hitFlash;
	}

	public final void setLaserHit(boolean laserHit) {
		this.laserHit = laserHit;
	}

	public final boolean hasFire() {
		return hitFlash;
	}

	public final boolean hasLaser() {
		return laserHit;
	}

	public final int getEffectFrame() {
		return effectFrame;
	}

	public final void setEffectFrame(int effectFrame) {
		this.effectFrame = effectFrame;
	}

	/**
	 * 1 plays the sprite's hit sequence once, after which it goes back to 0.
	 */
	public final void setState(int state) {
		this.state = state;
		if (sprite != null && sprite.getSequence() != state) {
			sprite.setAnimation(state);
			sprite.setLoopFrame(state == 0 ? 0 : -1);
		}
	}

	public final boolean isShielded() {
		return !hittable;
	}

	public final void setHittable(boolean hittable) {
		this.hittable = hittable;
	}

	/**
	 * A boss set dying explodes for a while once destroyed, before it is defeated.
	 */
	public final void setDying(boolean dying) {
		deathTimer = dying ? DEATH_TIME : 0;
	}

	public final void setExplosion(int ticks) {
		explosionTicks = ticks;
	}

	public final int getDeathTimer() {
		return deathTimer;
	}

	public final void startDeath() {
		deathStarted = true;
	}

	public final boolean isTargeting() {
		return targeting;
	}

	public final void setTargeting(boolean targeting) {
		this.targeting = targeting;
	}

	public final int getGroupIndex() {
		return groupIndex;
	}

	public final void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	/**
	 * The muzzle flash of 35 and 42, for a few frames after each shot.
	 */
	public final boolean isEffectActive() {
		return effectTimer > 0;
	}

	/**
	 * The muzzle's distance below the centre.
	 */
	public final int getOffsetY() {
		return anchorY;
	}

	public final boolean hasRays() {
		return attacking && rayCount > 0;
	}

	public final int getRayCount() {
		return rayCount;
	}

	/**
	 * 42's rays: a column of 10 by 8 segments below the boss.
	 */
	public final void drawRays(Graphics g, Image[] rays) {
		for (int j = 0; j < rayCount; j++) {
			g.drawImage(rays[(j + frame) % rays.length], x - 5, y + (j << 3), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final boolean isPhaseActive() {
		return phaseCount % 40 >= 28;
	}

	/**
	 * Takes over this boss slot as a new form of the given type, where the boss stands.
	 */
	public final void changeForm(byte type) {
		this.type = type;
		active = true;
		dead = false;
		hp = 650;
		hittable = true;
		deathStarted = false;
		setDying(true);
		groupIndex = 1;
		clearHitState();
	}

	/**
	 * Follows the moves of enemyMoves row index from here (-1 for none).
	 */
	public final void setSpawnIndex(int index) {
		moves = index < 0 ? new byte[0] : GameCanvas.enemyMoves[index];
		moveIndex = 4;
		moveTimer = 0;
		entered = false;
	}

	public final void setShots(int shots) {
		this.shots = shots;
	}

	public final void setPhaseCount(int phaseCount) {
		this.phaseCount = phaseCount;
	}

	public final void setAttacking(boolean attacking) {
		this.attacking = attacking;
	}

	public final void setAnchor(int anchorX, int anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/**
	 * On destruction: drops the enemy's pickup and clears its hit state.
	 */
	public final void clearState() {
		if (kind != 0) {
			Pickup pickup = (Pickup) GameCanvas.getInstance().getPickupPool().acquire();
			pickup.kind = kind;
			pickup.x = x;
			pickup.y = y;
			pickup.dx = random.nextInt(2) == 0 ? -2 : 2;
			pickup.dy = 2;
			pickup.ticks = 0;
		}
		clearHitState();
	}

	private void clearHitState() {
		hit = false;
		hitFlash = false;
		laserHit = false;
		effectFrame = 0;
		effectTimer = 0;
		explosionTicks = 0;
		phaseCount = 0;
		shotTimer = 0;
		rayCount = 0;
		state = 0;
	}

	public final void dispose() {
		sprite = null;
		moves = null;
	}
}
