/*
 * Parses one sprite definition from a binary stream. The stream holds a table of five-byte records
 * keyed by type, a list of frames made of positioned parts, and a list of shorts, read in exactly
 * that order. The image is built separately from raw bytes.
 */
package game3;

import game3.com.silvershield.onepiece.GameImage;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class SpriteData {

    public static Hashtable registry;

    public Hashtable spritesByType;

    public Frame2[] frames;

    public short[] offsets;

    public GameImage image;
    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone() {
        registry = new Hashtable();
    }

    public SpriteData() {
        this.spritesByType = new Hashtable();
    }

    /**
     * The stream is read before the image is built. If the stream is read badly, the fields parsed
     * so far stay set and the image is still created.
     */
    public SpriteData(DataInputStream is, byte[] imageBytes) {
        this.spritesByType = new Hashtable();
        load(is);
        this.image = GameImage.createImage(imageBytes);
    }

    private void load(DataInputStream is) {
        try {
            // The count is one signed byte, so the record table size comes from a single byte of
            // the stream.
            byte nsprites = is.readByte();
            for (int i = 0; i < nsprites; i++) {
                Quintet sprite = new Quintet(is
                        .readByte(), is.readByte(), is.readByte(), is.readByte(),
                        is.readByte());
                // Records are keyed by the decimal string of their type, so lookups must use that
                // same string form; a later record with the same type replaces an earlier one.
                this.spritesByType.put(
                        new StringBuffer().append(sprite.type).toString(),
                        sprite);
            }
            // Each frame is a byte count of parts followed by parts of x short, y short and flags
            // byte each.
            int nframes = is.readShort();
            this.frames = new Frame2[nframes];
            for (int i2 = 0; i2 < nframes; i2++) {
                int n = is.readByte();
                this.frames[i2] = new Frame2();
                this.frames[i2].parts = new FramePart[n];
                for (int j = 0; j < n; j++) {
                    this.frames[i2].parts[j] = new FramePart();
                    this.frames[i2].parts[j].x = is.readShort();
                    this.frames[i2].parts[j].y = is.readShort();
                    this.frames[i2].parts[j].flags = is.readByte();
                }
            }
            nframes = is.readShort();
            this.offsets = new short[nframes];
            for (int i3 = 0; i3 < nframes; i3++) {
                this.offsets[i3] = is.readShort();
            }
            // two trailing bytes are skipped
            is.readByte();
            is.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
