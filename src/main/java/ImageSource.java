import javax.microedition.lcdui.Image;

/**
 * Gives ResourceLoader the images of an .anu file's image sets: a whole sheet, or one part cut out
 * of it. Slot 0 of the result is the plain image, slots 1 and 2 its flipped copies.
 */
public interface ImageSource {
	Image[] loadImages(String filename, int index, int flipMask);

	Image[] loadRegionImages(String filename, int index, int x, int y, int width, int height, int flipMask);
}
