/*
 * Gives a sprite a position and an AnimationPlayer-driven sequence, drawn one tick per render
 * call. attach must precede setPose, selectSequence, render and the event getters, because each of
 * them dereferences the animator. A dirty flag is set by markDirty and cleared by setPose and
 * clearDirty.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 implements Drawable{
	public void onResize(int w,int h){};
	public void onMove(int x,int y){};
	
	private AnimationPlayer animator=null;
	protected int tag;
	protected int animTime;
	protected int lives;
	protected int speed;
	protected int anchor;
	protected int flipMode;
	
	protected int scaleX;
	protected int pivotX;
	protected int pivotY;
	
	protected int rotation;
	protected int alpha;
	protected boolean visible;
	private boolean dirty=false;
	
	protected int zOrder;
	protected int layer;
	protected boolean enabled;
	protected int posX;
	protected int posY;
	protected int elapsed;

	protected int hitW;
	protected int hitH;
	
	public final void attach(AnimationLoader data)
	{
		animator=new SpriteAnimation(data,this);
		animator.setSequence(0);
	}
	
	public final void detach()
	{
		animator=null;
	}
	
	/**
	 * A negative loopFrame stops playback at the last frame and calls the end callback on each
	 * later tick.
	 */
	public final void setPose(int x,int y,int sequenceId,int loopFrame)
	{
		posX=x;
		posY=y;
		animator.setSequence(sequenceId);
		animator.setLoopFrame(loopFrame);
		dirty=false;
		
	}
	public final void selectSequence(int sequenceId)
	{
		// Plays the given sequence looping to frame 0.
		animator.setSequence(sequenceId);
		animator.setLoopFrame(0);
	}
	
	public final void render(Graphics g)
	{
		// Advancing before painting means the drawn frame already includes this tick's step.
		animator.advance();
		animator.paint(g);
	}
	
	public final int getPosX()
	{
		return posX;
	}
	
	public final int getPosY()
	{
		return posY;
	}
	
	


	 public final void clearDirty(boolean markAncestors)
	 {
		 dirty=false;
	 }
	
	 public final boolean isDirty()
	 {
		 return dirty;
	 }
	 
	 public void markDirty()
	 {
		 dirty=true;
	 }
	 
	 

	public final int getEventCount()
	{
		return animator.countEvents();
	}
	public final int[] getEventPoint(int eventId)
	{
		// Returns a shared four-int buffer (mark x, mark y, pivot x, pivot y) that the next call
		// overwrites, or null if the index exceeds the frame's events.
		return animator.findEvent(eventId);
	}
	
	public final AnimationPlayer getAnimator()
	{
		return animator;
	}

	
	public final void reset()
	{
		posX=posY=elapsed=animTime=anchor=0;
		layer=0;
		enabled=visible=false;
	}
	
	
	
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	public final void setEnabled(boolean enable)
	{
		this.enabled=enable;
	}
	
	public final void setLayer(int id)
	{
		layer=id;
	}
}
