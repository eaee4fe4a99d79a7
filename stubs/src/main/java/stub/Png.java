package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Placeholder pictures for the images the client asks for (requestImage): the game's art is not
 * part of this project, so each image is a framed block of one colour picked from its id, in the
 * size its bank is drawn at. Encoded as a plain RGBA PNG.
 */
final class Png {
    private Png() {
    }

    /**
     * Width and height of the placeholder for an image id: monster sheets (1000..1999) hold five
     * frames one above the other, the worn-part sheets (2000..2999) six (Sprites.avatarRows),
     * icons (6000..6999) are small, the rest one 24x32 frame.
     */
    static byte[] placeholder(int id) {
        if (id >= 1000 && id < 2000) {
            return image(24, 24, 5, id);
        }
        if (id >= 2000 && id < 3000) {
            return image(24, 32, 6, id);
        }
        if (id >= 6000 && id < 7000) {
            return image(16, 16, 1, id);
        }
        return image(24, 32, 1, id);
    }

    /**
     * Frames of width x frameHeight one above the other, each framed in dark grey with a dark bar
     * standing at another place in each frame, so that an animation through the frames shows.
     */
    static byte[] image(int width, int frameHeight, int frames, int seed) {
        int rgb = 0x404040 | ((seed * 0x9E3779B1) >>> 8 & 0xBFBFBF);
        int height = frameHeight * frames;
        byte[] raw = new byte[height * (1 + width * 4)];
        int at = 0;
        for (int y = 0; y < height; y++) {
            raw[at++] = 0; // filter: none
            int frame = y / frameHeight;
            int fy = y % frameHeight;
            int barX = 3 + frame * 4 % (width - 8);
            for (int x = 0; x < width; x++) {
                boolean edge = x == 0 || fy == 0 || x == width - 1 || fy == frameHeight - 1;
                boolean bar = frames > 1 && x >= barX && x < barX + 3 && fy > 2 && fy < frameHeight - 3;
                int c = edge || bar ? 0x202020 : rgb;
                raw[at++] = (byte) (c >> 16);
                raw[at++] = (byte) (c >> 8);
                raw[at++] = (byte) c;
                raw[at++] = (byte) 0xFF;
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);  // bits per sample
            h.writeByte(6);  // RGBA
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", deflate(raw));
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
