import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's animated sprite (not lcdui.game.Sprite). A sprite definition is a short[] read from
 * the resource with its number:
 *
 *   [0] width, [1] height, [2] anchor x, [3] anchor y, [4] frame count, [5] palette number,
 *   then per frame: duration in ms (0 = the frame holds), shape count, and per shape the five
 *   shorts x, y, w, h (relative to the anchor) and a colour index into the palette.
 *
 * Each frame's shapes are drawn once into a paletted PNG (colour 0 is transparent); a frame
 * without shapes has no image and draws nothing. The shapes double as the frame's points
 * (getPoints from pointOffset + 2, five shorts each).
 */
public final class Sprite {

    /** Shorts before the first frame block of a definition. */
    private static final int HEADER = 6;

    /** A 1x1 transparent image, made at start-up (DCCafeKakuro load phase 1). */
    static Image blankImage;
    /** Palettes are read from resource 327923 at start-up when set. */
    static boolean hasPalettes = true;
    /** Colours as 0xRRGGBBAA, one array per palette. */
    static int[][] palettes;

    private static int[] crcTable;

    /** One image per frame; null for a frame without shapes. */
    Image[] frames;
    int frameIndex;
    /** Offset of the current frame's block in getPoints(). */
    int pointOffset;
    /** Per frame, the definition holding that frame's block, and the block's offset in it. */
    private short[][] data;
    private int[] offsets;
    private boolean loop;
    private int time;

    /** A sprite of every frame of one definition. */
    public Sprite(short[] definition, boolean loop) {
        this(repeat(definition), frameOffsets(definition), loop);
    }

    /** A sprite whose frame i is the first frame of definitions[i]. */
    public Sprite(short[][] definitions, boolean loop) {
        this(definitions, firstFrames(definitions.length), loop);
    }

    private Sprite(short[][] data, int[] offsets, boolean loop) {
        this.data = data;
        this.offsets = offsets;
        this.loop = loop;
        frames = new Image[data.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = render(data[i], offsets[i]);
        }
        setFrame(0);
    }

    private static short[][] repeat(short[] definition) {
        short[][] data = new short[definition[4]][];
        for (int i = 0; i < data.length; i++) {
            data[i] = definition;
        }
        return data;
    }

    private static int[] frameOffsets(short[] definition) {
        int[] offsets = new int[definition[4]];
        int offset = HEADER;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offset;
            offset += 2 + definition[offset + 1] * 5;
        }
        return offsets;
    }

    private static int[] firstFrames(int count) {
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = HEADER;
        }
        return offsets;
    }

    /** Draws the shapes of the frame block at offset into a new image, or null without shapes. */
    private static Image render(short[] definition, int offset) {
        int count = definition[offset + 1];
        if (count == 0) {
            return null;
        }
        int width = definition[0];
        int height = definition[1];
        byte[] pixels = new byte[width * height];
        for (int p = offset + 2; p < offset + 2 + count * 5; p += 5) {
            int x0 = Math.max(definition[p] + definition[2], 0);
            int y0 = Math.max(definition[p + 1] + definition[3], 0);
            int x1 = Math.min(definition[p] + definition[2] + definition[p + 2], width);
            int y1 = Math.min(definition[p + 1] + definition[3] + definition[p + 3], height);
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    pixels[y * width + x] = (byte) definition[p + 4];
                }
            }
        }
        byte[] png = encodeImage(palettes[definition[5]], pixels, width, height, 0, 0, width, 8);
        return Image.createImage(png, 0, png.length);
    }

    /** Reads the definition (a short count, then that many shorts) from resource id. */
    public static short[] load(int id) {
        try {
            DataInputStream in = Strings.openStream(id);
            short[] definition = new short[in.readShort()];
            for (int i = 0; i < definition.length; i++) {
                definition[i] = in.readShort();
            }
            in.close();
            return definition;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads an indexed image (short width, short height, byte bits per pixel, then the rows packed
     * at that depth, each row starting on a byte) and makes it an Image in the given palette, with
     * the colour transparent (-1 for none) see-through.
     */
    public static Image loadImage(int id, int palette, int transparent) {
        try {
            DataInputStream in = Strings.openStream(id);
            int width = in.readShort();
            int height = in.readShort();
            int bits = in.readByte();
            byte[] pixels = new byte[((width * bits + 7) >> 3) * height];
            in.readFully(pixels);
            in.close();
            byte[] png = encodeImage(palettes[palette], pixels, width, height, transparent, 0, 0, bits);
            return Image.createImage(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the bytes of an indexed PNG. pixels holds height rows of palette indices packed at
     * bits (1, 2, 4 or 8) per pixel, the first at offset and each stride bytes after the one before
     * (stride 0: rows packed end to end). A colour's alpha is its low byte, and the colour
     * transparent (-1 for none) gets alpha 0. The image data is stored uncompressed.
     */
    public static byte[] encodeImage(int[] palette, byte[] pixels, int width, int height, int transparent,
            int offset, int stride, int bits) {
        int rowBytes = (width * bits + 7) >> 3;
        if (stride == 0) {
            stride = rowBytes;
        }
        int colours = Math.min(palette.length, 1 << bits);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = (byte) bits;
        header[9] = 3;
        byte[] rgb = new byte[colours * 3];
        byte[] alpha = new byte[colours];
        for (int i = 0; i < colours; i++) {
            rgb[i * 3] = (byte) (palette[i] >> 24);
            rgb[i * 3 + 1] = (byte) (palette[i] >> 16);
            rgb[i * 3 + 2] = (byte) (palette[i] >> 8);
            alpha[i] = i == transparent ? 0 : (byte) palette[i];
        }
        // zlib: a header, stored blocks of at most 65535 bytes, then the Adler-32 of the rows,
        // each row led by filter type 0
        int rawLength = height * (rowBytes + 1);
        int blocks = Math.max((rawLength + 65534) / 65535, 1);
        byte[] zlib = new byte[2 + blocks * 5 + rawLength + 4];
        zlib[0] = 0x78;
        zlib[1] = 0x01;
        int pos = 2;
        int a = 1;
        int b = 0;
        int row = 0;
        int column = -1;
        for (int block = 0; block < blocks; block++) {
            int length = Math.min(rawLength - block * 65535, 65535);
            zlib[pos++] = (byte) (block == blocks - 1 ? 1 : 0);
            zlib[pos++] = (byte) length;
            zlib[pos++] = (byte) (length >> 8);
            zlib[pos++] = (byte) ~length;
            zlib[pos++] = (byte) (~length >> 8);
            for (int i = 0; i < length; i++) {
                byte value = column < 0 ? 0 : pixels[offset + row * stride + column];
                if (++column == rowBytes) {
                    column = -1;
                    row++;
                }
                zlib[pos++] = value;
                a = (a + (value & 0xff)) % 65521;
                b = (b + a) % 65521;
            }
        }
        putInt(zlib, pos, b << 16 | a);
        byte[] png = new byte[8 + 12 * 5 + header.length + rgb.length + alpha.length + zlib.length];
        png[0] = (byte) 0x89;
        png[1] = 'P';
        png[2] = 'N';
        png[3] = 'G';
        png[4] = 0x0d;
        png[5] = 0x0a;
        png[6] = 0x1a;
        png[7] = 0x0a;
        pos = putChunk(png, 8, 0x49484452, header);
        pos = putChunk(png, pos, 0x504c5445, rgb);
        pos = putChunk(png, pos, 0x74524e53, alpha);
        pos = putChunk(png, pos, 0x49444154, zlib);
        putChunk(png, pos, 0x49454e44, new byte[0]);
        return png;
    }

    /** Writes a chunk (length, type, data, CRC-32 of type and data) at pos; returns its end. */
    private static int putChunk(byte[] out, int pos, int type, byte[] chunk) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        putInt(out, pos, chunk.length);
        putInt(out, pos + 4, type);
        System.arraycopy(chunk, 0, out, pos + 8, chunk.length);
        int crc = -1;
        for (int i = pos + 4; i < pos + 8 + chunk.length; i++) {
            crc = crcTable[(crc ^ out[i]) & 0xff] ^ (crc >>> 8);
        }
        putInt(out, pos + 8 + chunk.length, ~crc);
        return pos + 12 + chunk.length;
    }

    private static void putInt(byte[] out, int pos, int value) {
        out[pos] = (byte) (value >> 24);
        out[pos + 1] = (byte) (value >> 16);
        out[pos + 2] = (byte) (value >> 8);
        out[pos + 3] = (byte) value;
    }

    /** Draws the current frame with its anchor at (x, y). */
    public void draw(Graphics g, int x, int y) {
        if (frames[frameIndex] != null) {
            g.drawImage(frames[frameIndex], x - getAnchorX(), y - getAnchorY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public int getWidth() {
        return data[frameIndex][0];
    }

    public int getHeight() {
        return data[frameIndex][1];
    }

    public int getAnchorX() {
        return data[frameIndex][2];
    }

    public int getAnchorY() {
        return data[frameIndex][3];
    }

    /** The definition of frame 0: its header gives the size, anchor and frame count ([4]). */
    public short[] getInfo() {
        return data[0];
    }

    /** The definition holding the current frame; its block starts at pointOffset. */
    public short[] getPoints() {
        return data[frameIndex];
    }

    public void setFrame(int frame) {
        frameIndex = frame;
        pointOffset = offsets[frame];
        time = 0;
    }

    /**
     * Moves on by delta ms: each frame shows for its duration, then the next one. After the last
     * frame a looping sprite starts again and any other stays on it.
     */
    public void update(int delta) {
        time += delta;
        int duration;
        while ((duration = data[frameIndex][pointOffset]) > 0 && time >= duration) {
            int rest = time - duration;
            if (frameIndex + 1 < frames.length) {
                setFrame(frameIndex + 1);
            } else if (loop) {
                setFrame(0);
            } else {
                time = 0;
                return;
            }
            time = rest;
        }
        if (duration <= 0) {
            time = 0;
        }
    }
}
