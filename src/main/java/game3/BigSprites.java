package game3;

import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.Canvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Large sprites cut from six sheet images by a table read from data. Ids from 600 up come from
 * ImageBank instead.
 */
public final class BigSprites {

	public static int[][] spriteTable;
	public static GameImage[] bigImages;

	public static void loadImages() {
		if (bigImages == null) {
			bigImages = new GameImage[] { GameImage.load("/big/Big0.png"),
					GameImage.load("/big/Big1.png"), GameImage.load("/big/Big2.png"),
					GameImage.load("/big/Big3.png"), GameImage.load("/big/Big4.png"),
					GameImage.load("/big/Big5.png") };
		}
	}

	public static void parseTable(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					data));
			// The count is capped at 600 so ids up to 599 can index the table. A negative count
			// makes the array allocation throw, which the catch below only prints.
			short spriteTotal = in.readShort();

			if (spriteTotal > 600) {
				spriteTotal = 600;
			}

			spriteTable = new int[spriteTotal][];

			// each entry: image index, then source x, y, width, height
			for (int i = 0; i < spriteTotal; i++) {
				spriteTable[i] = new int[5];
				spriteTable[i][0] = in.readUnsignedByte();
				spriteTable[i][1] = in.readShort();
				spriteTable[i][2] = in.readShort();
				spriteTable[i][3] = in.readShort();
				spriteTable[i][4] = in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawBig(Canvas g, int id, int x, int y, int gap, int flip) {
		if (spriteTable == null) {
			return;
		}

		// ids from 600 up are served from the image bank instead of the table
		if (id >= 600) {
			Frame frame;

			if ((frame = ImageBank.load((short) id, ImageBank.imagesFrom10000,
					(short) 10000)).image != null) {
				g.drawRegion(frame.image, 0, 0, frame.width, frame.height, gap, x, y,
						flip);

				return;
			}
		} else {
			// Needs loadImages to have run first, and an id from 0 to 599 that is within the table
			// and whose image index is under 6.
			if (bigImages[spriteTable[id][0]] != null) {
				g.drawRegion(bigImages[spriteTable[id][0]], spriteTable[id][1],
						spriteTable[id][2], spriteTable[id][3],
						spriteTable[id][4], gap, x, y, flip);
			}
		}
	}

	public static void cinitclone() {
	}

	static {
		Static.regClass(45);
		cinitclone();
	}
}
