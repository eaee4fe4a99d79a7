/*
 * Parses a binary stage description from a stream: a byte count of five-byte Beam records stored
 * in entries under their id as a string, then a short count of frames, each holding a byte count
 * of tiles (short x, short y, byte flags), then a short count of offsets, followed by two bytes
 * that are read and ignored. A read error is printed and leaves fields filled only up to that
 * point. The palette image is decoded afterwards from a separate byte array.
 */
package game2;

import java.io.DataInputStream;
import java.util.Hashtable;

import game2.com.silvershield.onepiece.Image;

public final class StageData {

	static {
		Static.regClass(75);
	}

	public Hashtable entries = new Hashtable();
	public Frame [] frames;
	public short [] offsets;
	public Image palette;

	public StageData() {
	}

	public StageData(DataInputStream dataInputStream, byte [] paletteData) {
		this.load(dataInputStream);
		this.palette = Image.fromBytes(paletteData);
	}

	private void load(DataInputStream dataInputStream) {
		try {
			byte stageTransRectCount = dataInputStream.readByte();
			for (int i = 0; i < stageTransRectCount; i++) {
				Beam beam = new Beam(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(),
						dataInputStream.readByte(), dataInputStream.readByte());
				// A repeated id replaces the earlier Beam under the same key.
				this.entries.put("" + beam.id, beam);
			}

			short arrC = dataInputStream.readShort();
			this.frames = new Frame[arrC];
			int i;
			for (i = 0; i < arrC; i++) {
				byte tileC = dataInputStream.readByte();
				this.frames[i] = new Frame();
				this.frames[i].tiles = new Tile[tileC];
				for (int j = 0; j < tileC; j++) {
					this.frames[i].tiles[j] = new Tile();
					this.frames[i].tiles[j].x = dataInputStream.readShort();
					this.frames[i].tiles[j].y = dataInputStream.readShort();
					this.frames[i].tiles[j].flags = dataInputStream.readByte();
				}
			}

			arrC = dataInputStream.readShort();
			this.offsets = new short[arrC];
			for (i = 0; i < arrC; i++)
				this.offsets[i] = dataInputStream.readShort();
			dataInputStream.readByte();
			dataInputStream.readByte();

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public static Hashtable cache;

	static {
		initCache();
	}

	public static void initCache() {
		cache = new Hashtable();
	}

}
