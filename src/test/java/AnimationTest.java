/*
 * Tests ResourceLoader and AnimatedSprite against real resources once GameHarness.startGame has
 * run. The first test loads one file as a whole sheet and one in grid mode, checks the table
 * shapes and part images, then reads a plane frame's hitbox event. The second drives a play-once
 * sprite and a looping sprite side by side through update and checks when each one stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimationTest extends GameHarness {

	@Test
	public void readsAnAnuIntoTheTablesInBothModes() throws Exception {
		startGame();
		ResourceLoader sheet = ResourceLoader.load("/aircraft.anu", false, ImageLoader.getInstance());
		// Two values per sequence, so six states give 12.
		assertEquals("six plane states", 12, sheet.sequenceRanges.length);
		assertEquals(0, sheet.commandRanges.length % 2);
		assertEquals(0, sheet.frameTable.length % 4);
		Image[] images = (Image[]) sheet.imageSets.elementAt(0);
		assertNotNull("the whole sheet", images[0]);

		ResourceLoader grid = ResourceLoader.load("/menu.anu", true, ImageLoader.getInstance());
		Image[][] parts = (Image[][]) grid.imageSets.elementAt(0);
		// Grid mode cuts each four-short region of set 0 into its own image, so part p's plain
		// image has the width and height stored at p*4+2 and p*4+3.
		assertEquals("one image per part", grid.partRegions.length / 4, parts.length);
		for (int p = 0; p < parts.length; p++) {
			assertEquals(grid.partRegions[p * 4 + 2], parts[p][0].getWidth());
			assertEquals(grid.partRegions[p * 4 + 3], parts[p][0].getHeight());
		}

		// Every plane frame holds its hitbox event: pivot w, h at a mark.
		AnimatedSprite plane = new AnimatedSprite(sheet, 100, 100);
		assertEquals(1, plane.countEvents());
		int[] box = plane.findEvent(0);
		assertTrue(box[2] > 0 && box[3] > 0);
		// The box's x is minus half its width, so the box is centred on the sprite's x.
		assertEquals(-box[2] / 2, box[0]);
	}

	@Test
	public void aSpriteSetToPlayOnceStopsAndALoopKeepsRunning() throws Exception {
		startGame();
		ResourceLoader data = ResourceLoader.load("/menu.anu", true, ImageLoader.getInstance());
		AnimatedSprite once = new AnimatedSprite(data, 0, 0);
		once.setAnimation(1);
		once.setLoopFrame(-1);
		once.setSpeed(1);
		AnimatedSprite loop = new AnimatedSprite(data, 0, 0);
		loop.setLoopFrame(0);
		int ticks = 0;
		// The 200-tick bound fails the test if the play-once sequence never ends.
		while (once.isRunning()) {
			once.update();
			loop.update();
			assertTrue("a play-once sequence ends", ++ticks < 200);
		}
		// With speed 1, one update only raises the delay and the next one advances a frame.
		assertTrue("speed 1 advances every second update", ticks > 5 * 2);
		int last = once.getFrame();
		once.update();
		assertEquals("stops on its last frame", last, once.getFrame());
		for (int i = 0; i < 50; i++) {
			loop.update();
		}
		assertTrue(loop.isRunning());
		once.setAnimation(0);
		assertTrue("running again when a sequence is set", once.isRunning());
		assertEquals(0, once.getFrame());
		once.setSpeed(0);
		for (int i = 0; i < 8; i++) {
			assertEquals("delay 1: every frame shows for two ticks", i / 2, once.getFrame());
			once.update();
		}
	}
}
