import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimationPlayer {
	private int[] resultBuf= new int[4]; //used by findEvent, don't allocate it all the time.
	protected abstract void onSequenceStart();
	protected abstract void onSequenceEnd();
	protected abstract void moveBy(int dx,int dy);
	protected abstract int getOffsetX();
	protected abstract int getOffsetY();
	protected abstract byte getFlip();
	
	private ResourceLoader data; //reference to loader
	private int sequence; //current sequence id
	private int frame; //current frame id (frame 0,1,2...),not entry id in data table.
	private int frameCount; //frame count for current sequence
	private int loopFrame; //frame to loop back to at sequence end, negative to stop
	private int subTick; //used for calculating delay on each frame(each animation frame may keep staying there for a certain tick count.)
	private int entry; //current entry id
	public AnimationPlayer(ResourceLoader data)
	{
		this.data=data;
	}
	public final void setSequence(int id)
	{
		sequence=id;
		int sequenceIdx=sequence<<1;
		// Ranges are stored as start/end pairs with an inclusive end, so a sequence spanning rows
		// 4..7 gives frameCount 4.
		frameCount=data.sequenceRanges[sequenceIdx+1]-data.sequenceRanges[sequenceIdx]+1;
		setFrame(0); //start from first frame.
		onSequenceStart();
	}
	public final int getSequence()
	{
		return sequence;
	}
	public final int getFrame()
	{
		return frame;
	}
	public final void setFrame(int frame)
	{
		this.frame=frame;
		// Frame rows are four shorts wide: command entry, delay ticks, key-frame dx, key-frame dy.
		subTick=0; //delay tick count, will auto accumulate
		
		int tableIdx=data.sequenceRanges[sequence<<1]+frame;
		//first value of a frame row is its command entry
		entry=data.frameTable[tableIdx<<2];
	}
	public final void setLoopFrame(int loopFrame)
	{
		this.loopFrame=loopFrame;
	}
	public final int countEvents()
	{
		int count=0;
		// Each command is four shorts, so this loop steps four at a time and only the fourth value
		// (the id) is tested.
		int part=data.commandRanges[entry<<1];
		int partEnd=data.commandRanges[(entry<<1)+1];
		while(part<partEnd)
		{
			part+=3;
			byte cmd=(byte) data.commandData[part++];
			if(cmd==15)count++; //15: event command
		}
		return count;
		
	}
	/**
	 * Returns a shared buffer that the next call overwrites: {markX, markY, pivotX, pivotY},
	 * mirrored by the current flip; null when fewer than idx+1 events exist.
	 */
	public final int[] findEvent(int idx) //Not used by player, use it after calling advance / setFrame and not changing sequence for extracting event pivot point on nextframe
	{
		int count=-1;
		int part=data.commandRanges[entry<<1];
		int partEnd=data.commandRanges[(entry<<1)+1];
		while(part<partEnd)
		{
			// For events the fields mean pivot index, mark x, mark y rather than the image meaning
			// used in paint.
			short cX=data.commandData[part++];short cY=data.commandData[part++]; short cRef=data.commandData[part++];
			byte cId=(byte) data.commandData[part++];
			if(cId==15){count++;} //15: event command
			if(cId==15 && count==idx)
			{
				int pivotOffset=cX<<1;
				int pivotX=data.pivots[pivotOffset];
				int pivotY=data.pivots[pivotOffset+1];
				int markX=cY;int markY=cRef;
				
				{
					byte flip;
					if(( flip= getFlip())!=0)
					{
						if(flip==1) //horizontal flip
						{
							markX=-markX-pivotX;
						}
						else if(flip==2) //vertical flip
						{
							markY=-markY-pivotY;
						}
					}
					resultBuf[0]=markX;
					resultBuf[1]=markY;
					resultBuf[2]=pivotX;
					resultBuf[3]=pivotY;
					return resultBuf;
				}
			}
		}
		return null;
	}
	public final void advance()
	{

		int tableIdx=data.sequenceRanges[sequence<<1]+frame;
		// A frame with delay d is shown for d+1 calls before moving on, because subTick counts
		// from 0 up to d.
		if(subTick<data.frameTable[(tableIdx<<2)+1])
		{
			subTick++;
			return;
		}
		else if(frame>=frameCount-1)
		{
			if(loopFrame<0)//not looping
			{
				onSequenceEnd();
				return;
			}
			else
				frame=loopFrame-1;
		}
		setFrame(frame+1);
		tableIdx=data.sequenceRanges[sequence<<1]+frame;
		short keyFrameX= data.frameTable[(tableIdx<<2)+2];
		short keyFrameY= data.frameTable[(tableIdx<<2)+3];
		// Key-frame motion is mirrored on the flipped axis so flipped sprites move the opposite
		// way.
		moveBy(getFlip()==1?-keyFrameX:keyFrameX,
				getFlip()==2?-keyFrameY:keyFrameY);

	}

	public final void paint(Graphics g)
	{
		int commandPointer=data.commandRanges[entry<<1];
		int commandPointerEnd=data.commandRanges[(entry<<1)+1];
		// The clip is saved once and restored after every command, since image parts narrow it
		// with clipRect.
		int oldClipX=g.getClipX();
		int oldClipY=g.getClipY();
		int oldClipWidth=g.getClipWidth();
		int oldClipHeight=g.getClipHeight();

		while(commandPointer<commandPointerEnd)
		{
			
			//each command: reference id, x, y, command id
			short cRef=data.commandData[commandPointer++];int cX=data.commandData[commandPointer++]; int cY=data.commandData[commandPointer++];
			byte cId=(byte) data.commandData[commandPointer++];
			// Odd ids are shapes or events; even ids are image parts carrying image set in bits
			// 3-7 and part flip in bits 1-2.
			if((cId&0x1)==0) //image part
			{

				int p=cRef<<2;
				byte imageSet=(byte) ((cId&0xf8)>>3);
				byte flip=(byte) ((cId&7)>>1);
				int partX=data.partRegions[p++];
				int partY=data.partRegions[p++];
				short partW=data.partRegions[p++];
				short partH=data.partRegions[p];
				
				byte flipNow=getFlip();
				// Combining a part's own flip with the sprite's: equal flips cancel, one flip
				// alone passes through, and H with V is skipped.
				if(flip==flipNow)
				{
					flip=0;
				}
				else if(flip==0||flipNow==0)
				{
					flip+=flipNow;
				}
				else
				{
					System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
					continue;
				}
				
				if(flipNow==1)
					cX=-cX-partW;
				else if(flipNow==2)
					cY=-cY-partH;
				
				if(data.gridMode)
				{
					g.drawImage(((Image[][]) data.imageSets.elementAt(imageSet))
							[cRef-data.gridOffsets[imageSet]][flip],cX+getOffsetX(),cY+getOffsetY(),Graphics.TOP|Graphics.LEFT);
				}
				else{
					Image[] imgs=(Image[]) data.imageSets.elementAt(imageSet);
					if(flip==1)
						partX=imgs[0].getWidth()-partW-partX;
					else if(flip==2)
						partY=imgs[0].getHeight()-partH-partY;
					cX+=getOffsetX();cY+=getOffsetY();
					g.clipRect(cX, cY, partW, partH);
					// The sheet is shifted so only the clipped part shows.
					g.drawImage(imgs[flip],cX-partX,cY-partY,Graphics.TOP|Graphics.LEFT);
				}
			}
			else
			{
				switch(cId)
				{
					case 3: //filled arc
					case 1: //arc
						{
							int p=cRef*5;
							int width=data.arcData[p++];
							int height=data.arcData[p++];
							int from=data.arcData[p++];
							int to=data.arcData[p++];
							int color=data.arcData[p++];
							boolean fill=cId==3;
							byte flip=getFlip();
							if(flip==1)
							{
								cX=-cX-width;
							}
							else if(flip==2)
							{
								cY=-cY-height;
							}
							cX+=getOffsetX();cY+=getOffsetY();
							g.setColor(color);
							if(fill)	g.fillArc(cX,cY,width,height,from,to);
							else 	g.drawArc(cX,cY,width,height,from,to);
						}
						break;
					case 9: //filled rect
					case 7: //rect
						{
							int p=cRef*3;
							int width=data.rectData[p++];
							int height=data.rectData[p++];
							int color=data.rectData[p++];
							boolean fill=cId==9;
							byte flip=getFlip();
							if(flip==1)
								cX=-cX-width;
							else if(flip==2)
								cY=-cY-height;
							cX+=getOffsetX();cY+=getOffsetY();
							g.setColor(color);
							if(fill)	g.fillRect(cX,cY,width,height);
							else 	g.drawRect(cX,cY,width,height);
						}
						break;
					case 13: //filled round rect
					case 11: //round rect
						{
							int p=cRef*5;
							int width=data.roundRectData[p++];
							int height=data.roundRectData[p++];
							int arcW=data.roundRectData[p++];
							int arcH=data.roundRectData[p++];
							int color=data.roundRectData[p++];
							boolean fill=cId==13;
							byte flip=getFlip();
							if(flip==1)
							{							
								cX=-cX-width;
							}
							else if(flip==2)
							{
								cY=-cY-height;
							}
							cX+=getOffsetX();cY+=getOffsetY();
							g.setColor(color);
							if(fill)	g.fillRoundRect(cX,cY,width,height,arcW,arcH);
							else 	g.drawRoundRect(cX,cY,width,height,arcW,arcH);
						}
						break;
					case 5: //line
						{							
							int p=cRef*3;
							int toX=data.lineData[p++];
							int toY=data.lineData[p++];
							int color=data.lineData[p++];
							int startX=cX;
							int startY=cY;
							int endX=toX;
							int endY=toY;
							byte flip=getFlip();
							if(flip==1)
							{
								// Lines mirror both endpoints instead of offsetting by a size.
								startX=-startX;
								endX=-endX;
							}
							else if(flip==2)
							{
								startY=-startY;
								endY=-endY;
							}
							startX+=getOffsetX();startY+=getOffsetY();
							endX+=getOffsetX();endY+=getOffsetY();
							g.setColor(color);
							g.drawLine(startX, startY, endX, endY);
							
						}
						break;
					case 15: //event
						//this command cannot be rendered, ignore.
						break;
				}
			}
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}



	
	}
	
}
