import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and geometry helpers shared by the canvas and the sprites.
 */
public final class ColorRenderer {

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Clips to the 208 by 208 play area and fills it with one colour.
	 */
	public static void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, 208, 208);
		g.setColor(color);
		g.fillRect(0, 0, 208, 208);
	}

	/**
	 * A copy of image with every opaque pixel in color.
	 */
	public static Image tint(Image image, int color) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xff000000) != 0) {
				pixels[i] = pixels[i] & 0xff000000 | color & 0xffffff;
			}
		}
		return Image.createRGBImage(pixels, w, h, true);
	}

	/**
	 * The x of count points on a circle of radius, from start degrees in steps of step degrees.
	 */
	public static int[] circlePointsX(int start, int count, int step, int radius) {
		int[] xs = new int[count];
		for (int i = 0; i < count; i++) {
			xs[i] = (int) Math.floor(Math.cos(Math.toRadians(start + i * step)) * radius + 0.5);
		}
		return xs;
	}

	/**
	 * The y of the same points as circlePointsX.
	 */
	public static int[] circlePointsY(int start, int count, int step, int radius) {
		int[] ys = new int[count];
		for (int i = 0; i < count; i++) {
			ys[i] = (int) Math.floor(Math.sin(Math.toRadians(start + i * step)) * radius + 0.5);
		}
		return ys;
	}

	/**
	 * Draws text line by line, lineHeight apart, breaking at '\n' and before a character that
	 * would take the line past width.
	 */
	public static void drawLetters(Graphics g, String text, int width, int x, int y, int lineHeight, int anchor) {
		Font font = g.getFont();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n' || lineWidth + font.charWidth(ch) > width) {
				g.drawString(text.substring(start, i), x, y, anchor);
				y += lineHeight;
				start = ch == '\n' ? i + 1 : i;
				lineWidth = 0;
			}
			if (ch != '\n') {
				lineWidth += font.charWidth(ch);
			}
		}
		g.drawString(text.substring(start), x, y, anchor);
	}
}
