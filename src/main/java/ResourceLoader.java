import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The animation data of one .anu resource, as AnimationPlayer reads it.
 */
public final class ResourceLoader {
	short[] sequenceRanges;
	short[] frameTable;
	short[] commandRanges;
	short[] commandData;
	short[] pivots;
	short[] partRegions;
	int[] gridOffsets;
	int[] arcData;
	int[] rectData;
	int[] roundRectData;
	int[] lineData;
	boolean gridMode;
	Vector imageSets;

	/**
	 * Reads the big-endian .anu resource name: the flip mask (1 a mirrored copy, 2 an upside-down
	 * one, 3 both), image set count, then eleven tables each led by its value count. In grid mode
	 * every part of a set is cut out as its own image.
	 */
	public static ResourceLoader load(String name, boolean gridMode, ImageSource source) throws IOException {
		ResourceLoader data = new ResourceLoader();
		DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream(name));
		try {
			byte flipMask = in.readByte();
			short imageSetCount = in.readShort();
			data.partRegions = readShorts(in);
			short[] offsets = readShorts(in);
			data.gridOffsets = new int[offsets.length];
			for (int i = 0; i < offsets.length; i++) {
				data.gridOffsets[i] = offsets[i];
			}
			data.pivots = readShorts(in);
			data.commandData = readShorts(in);
			data.commandRanges = readShorts(in);
			data.frameTable = readShorts(in);
			data.sequenceRanges = readShorts(in);
			data.arcData = readInts(in);
			data.rectData = readInts(in);
			data.roundRectData = readInts(in);
			data.lineData = readInts(in);
			data.gridMode = gridMode;
			data.imageSets = new Vector(imageSetCount);
			for (int i = 0; i < imageSetCount; i++) {
				if (!gridMode) {
					data.imageSets.addElement(source.loadImages(name, i, flipMask));
					continue;
				}
				int first = data.gridOffsets[i];
				int end = i + 1 < imageSetCount ? data.gridOffsets[i + 1] : data.partRegions.length >> 2;
				Image[][] parts = new Image[end - first][];
				for (int p = first; p < end; p++) {
					int r = p << 2;
					parts[p - first] = source.loadRegionImages(name, i, data.partRegions[r], data.partRegions[r + 1],
							data.partRegions[r + 2], data.partRegions[r + 3], flipMask);
				}
				data.imageSets.addElement(parts);
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] values = new short[in.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] values = new int[in.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}
}
