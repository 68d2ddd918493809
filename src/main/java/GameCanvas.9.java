import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public int state;
    public int nextState;
    public int resumeState;
    static byte[] loadingSplashData;
    int selection;
    int pendingAction;
    int urlSlotLast;
    Menu[] menus;
    public static int screenWidth;
    public static int screenHeight;
    public String[] textLines;
    boolean ready;
    String text;
    private static int[][] layoutTable;
    Menu[] subMenus;
    Menu activeSubMenu;
    private int subActiveIdx;
    public static FontWrapper font0;
    static String[] stringBank;
    private static byte[] buf;
    private int stubCount = 0;
    private int frameDelayMs;
    private long totalFrames;
    static long frameCursor;
    private static MIDlet game;
    private Image logoImage;
    private byte magic = 2;
    private final byte[] rc4Box = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sh0;
    private int sh1;
    private int sh2;
    private int sh3;
    private int sh4;
    private long bc;
    private int bo;
    private byte[] sb;
    private int[] sws;
    private static int splashTicks = 0;
    // Expected values of hash(stringBank[k]) - frameCursor, used as integrity checks
    private static int drmClientId = -1919310907;
    static long demoExpiryTime = 518259976;
    private static int check2 = -1757983097;
    static int check8 = 466154309;
    static int check12 = 1683047079;
    static long check13 = -1056868481;
    static int check16 = -1620181059;
    private static long check19 = -808682139;

    public static int currentDay() {
        if (check2 != hash(stringBank[2]) - frameCursor) {
            return 0;
        }
        return (int) (currentTime() / 86400000L);
    }

    public final void showTableList(Hashtable tables, Hashtable order) {
        if (check12 != hash(stringBank[12]) - frameCursor) {
            return;
        }
        int size = order.size();
        menus[91] = new Menu();
        menus[91].setup(0, size, 0);
        menus[91].setTitle(Strings.get(335));
        for (int i = 0; i < size; i++) {
            // order maps "0".."size-1" to keys of tables. Each table needs a "tl" title, or this
            // throws.
            Hashtable table = (Hashtable) tables.get(order.get("" + i));
            menus[91].setItem(i, 0, (String) table.get("tl"), (Image[]) null, 512);
        }
        menus[91].setProperty(0, 0);
        menus[91].setProperty(5, 1);
        menus[91].layout(screenWidth, screenHeight);
    }

    public final void showTable(Hashtable tables, String key) {
        if (check13 != hash(stringBank[13]) - frameCursor) {
            return;
        }
        Hashtable table;
        String[][] rows = (String[][]) (table = (Hashtable) tables.get(key)).get("td");
        menus[92] = new Menu();
        // Items needed are rows.length - 1 data rows plus at most one "..." row, which fits within
        // rows.length + 1.
        menus[92].setup(1, rows.length + 1, 0);
        menus[92].setTitle((String) table.get("tl"));
        int rankColumn = -1;
        // Row 0 is the header row. If no column is named "rank", no gap marker is added.
        for (int col = 0; col < rows[0].length; col++) {
            if (rows[0][col].equals("rank")) {
                rankColumn = col;
                break;
            }
        }
        int lastRank = 1;
        int item = 0;
        int gapShown = 0;
        for (int row = 1; row < rows.length; row++) {
            String line = "";
            for (int col = 0; col < rows[row].length; col++) {
                if (col == rankColumn) {
                    line = line + rows[row][col] + ". ";
                } else if (col == rows[row].length - 2) {
                    line = line + rows[row][col] + ": ";
                } else if (col == rows[row].length - 1) {
                    line = line + rows[row][col];
                } else {
                    line = line + rows[row][col] + " ";
                }
            }
            // Insert a single "..." row at the first gap in the ranking
            if (rankColumn > -1 && gapShown == 0) {
                int rank;
                // The rank column must hold integers, or parseInt throws. For ranks 1, 2, 5, one
                // "..." row goes before 5. Later gaps are not marked.
                if ((rank = Integer.parseInt(rows[row][rankColumn])) > lastRank + 1) {
                    menus[92].setItem(item++, 1, "...", (Image[]) null, 0);
                    gapShown = 1;
                }
                lastRank = rank;
            }
            menus[92].setItem(item++, 1, line, (Image[]) null, 0);
        }
        menus[92].setProperty(5, 1);
        menus[92].layout(screenWidth, screenHeight);
    }

    public final void showAccountInfo() {
        if (check2 != hash(stringBank[2]) - frameCursor) {
            return;
        }
        menus[82] = new Menu();
        menus[82].setup(1, 5, 0);
        menus[82].setTitle(Strings.get(373));
        String nameLine = Strings.format(Strings.get(375), new String[]{DCCafeKakuro.player.name});
        menus[82].setItem(0, 1, nameLine, (Image[]) null, 0);
        String idLine;
        // IDs shorter than 4 characters show string 390 instead.
        if (DCCafeKakuro.userId.length() < 4) {
            idLine = Strings.format(Strings.get(376), new String[]{Strings.get(390)});
        } else {
            idLine = Strings.format(Strings.get(376), new String[]{"" + DCCafeKakuro.userId});
        }
        menus[82].setItem(1, 1, idLine, (Image[]) null, 0);
        String scoreLine = Strings.format(Strings.get(377),
                new String[]{"" + DCCafeKakuro.player.getScore()});
        menus[82].setItem(2, 1, scoreLine, (Image[]) null, 0);
        String levelLine = Strings.format(Strings.get(378),
                new String[]{"" + DCCafeKakuro.player.getLevel()});
        menus[82].setItem(3, 1, levelLine, (Image[]) null, 0);
        switch (DCCafeKakuro.accountStatus) {
            case 0:
                // "\\n" is a backslash followed by n, not a newline character.
                menus[82].setItem(4, 1, "\\n" + Strings.get(379), (Image[]) null, 0);
                menus[82].setProperty(30, 0);
                break;
            case 1:
            case 2:
                menus[82].setItem(4, 1, "\\n" + Strings.get(380), (Image[]) null, 0);
                menus[82].setProperty(12, 0);
                break;
            case 3:
                menus[82].setItem(4, 1, "\\n" + Strings.get(381), (Image[]) null, 0);
                break;
            // Any other status leaves item 4 unset.
            default:
                break;
        }
        menus[82].setProperty(5, 1);
        menus[82].layout(screenWidth, screenHeight);
    }

    final void createPlayer(String name) {
        if (drmClientId != hash(stringBank[0]) - frameCursor) {
            return;
        }
        DCCafeKakuro.player.reset();
        DCCafeKakuro.player.name = name;
        saveProfile();
        nextState = 1004;
    }

    public final void pause() {
        if (check19 != hash(stringBank[19]) - frameCursor) {
            return;
        }
        // This keeps resumeState from being overwritten by 99 when pause is called again.
        if (state != 99 && nextState != 99) {
            resumeState = state;
            nextState = 99;
        }
    }

    private void requestAction(int action) {
        if (check16 != hash(stringBank[16]) - frameCursor) {
            return;
        }
        // While login is required, every action but 5 is dropped. The current state is kept in
        // subActiveIdx for the return from state 101.
        if (DCCafeKakuro.loginRequired && action != 5) {
            subActiveIdx = state;
            nextState = 101;
            return;
        }
        this.pendingAction = action;
    }

    // RC4 key schedule
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4Box[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // & binds after +, so the sum is taken mod 256. This also normalises the signed byte
            // values.
            j = j + rc4Box[i] + key[i % key.length] & 0xff;
            byte tmp = rc4Box[i];
            this.rc4Box[i] = this.rc4Box[j];
            this.rc4Box[j] = tmp;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }

    static final int hash(String k) {
        byte[] keyd = k.getBytes();
        int h = 147;
        try {
            int n = keyd.length;
            while (n > 0) {
                n--;
                // Walks the bytes from last to first. Bytes are signed, so values of 0x80 and
                // above XOR in as negative ints. For "A" (65): 147 * 147 = 21609, and 21609 ^ 65 =
                // 21544.
                h = h * 147 ^ keyd[n];
            }
            return h;
        } catch (Exception e) {
            return h;
        }
    }

    public static long currentTime() {
        // Returns 0 until the splash loop finishes, so currentDay is 0 during the splash.
        if (splashTicks >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    private static String string(String s) {
        char[] c = new char[s.length()];
        s.getChars(0, s.length(), c, 0);
        int t = 0;
        for (int i = 0; i < c.length; i++) {
            // Subtraction binds before XOR: each char becomes (c - 1) ^ i. For example, "12"
            // becomes "00".
            c[i] = (char) (c[i] - 1 ^ t++);
        }
        return new String(c);
    }

    // RC4 stream; always reads from src[8..] and writes to dest[0..]
    private void rc4Crypt(byte[] src, int srcOffset, byte[] dest, int destOffset,
            int length) {
        int xi = rc4I;
        int xj = rc4J;
        for (int n = 0; n < length; n++) {
            xi = xi + 1 & 0xff;
            xj = xj + rc4Box[xi] & 0xff;
            byte rc4Tmp = rc4Box[xi];
            this.rc4Box[xi] = this.rc4Box[xj];
            this.rc4Box[xj] = rc4Tmp;
            // & binds after +, so the index stays in 0..255 even with signed box values.
            dest[0 + n] = (byte) (src[8 + n] ^ rc4Box[rc4Box[xi] + rc4Box[xj] & 0xff]);
        }
        this.rc4I = xi;
        this.rc4J = xj;
    }

    // SHA-1 initial state
    private final void sha1Reset() {
        this.sh0 = 0x67452301;
        this.sh1 = 0xEFCDAB89;
        this.sh2 = 0x98BADCFE;
        this.sh3 = 0x10325476;
        this.sh4 = 0;
        this.bc = 0L;
        this.bo = 0;
        // sh4 ends as 0xC3D2E1F0. The earlier zero is overwritten.
        this.sh4 = 0xC3D2E1F0;
        this.sb = new byte[64];
        this.sws = new int[80];
    }

    private static void putInt(byte[] s, int offset, int value) {
        s[offset] = (byte) (value >> 24);
        s[offset + 1] = (byte) (value >>> 16);
        s[offset + 2] = (byte) (value >>> 8);
        s[offset + 3] = (byte) value;
    }

    // Processes one 64-byte SHA-1 block
    private void sha1Block(byte[] bd, int m) {
        int[] s = this.sws;
        int t = 0;
        while (t < 16) {
            s[t] = bd[m] << 24 | (bd[m + 1] & 0xff) << 16 | (bd[m + 2] & 0xff) << 8 | bd[m + 3] & 0xff;
            t++;
            m += 4;
        }
        for (int j = 16; j < 80; j++) {
            int x = s[j - 3] ^ s[j - 8] ^ s[j - 14] ^ s[j - 16];
            s[j] = x << 1 | x >>> 31;
        }
        int a = this.sh0;
        int b = this.sh1;
        int c = this.sh2;
        int d = this.sh3;
        int e = this.sh4;
        int round;
        for (round = 0; round < 20; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + s[round] + 0x5A827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }
        for (; round < 40; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + s[round] + 0x6ED9EBA1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }
        for (; round < 60; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + s[round] + 0x8F1BBCDC;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }
        for (; round < 80; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + s[round] + 0xCA62C1D6;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }
        this.sh0 += a;
        this.sh1 += b;
        this.sh2 += c;
        this.sh3 += d;
        this.sh4 += e;
        // bc counts bits of whole blocks only. Buffered bytes are added in sha1Digest.
        this.bc += 512L;
    }

    private final byte[] sha1Digest() {
        byte[] bd = new byte[20];
        byte[] s;
        if ((s = this.sb) != null) {
            int pos = this.bo;
            // Total message length in bits. For 23 buffered bytes this is 184, so one padded block
            // suffices.
            long bits = this.bc + (pos << 3);
            s[pos++] = (byte) 0x80;
            // With no room left for the 8-byte length, the padding spills into an extra block.
            if (pos > 56) {
                while (pos < 64) {
                    s[pos++] = 0;
                }
                sha1Block(s, 0);
                pos = 0;
            }
            while (pos < 56) {
                s[pos++] = 0;
            }
            putInt(s, 56, (int) (bits >> 32));
            putInt(s, 60, (int) bits);
            sha1Block(s, 0);
            // Clearing sb makes a second call return the same digest without padding again. Call
            // sha1Reset before any further sha1Update.
            this.sb = null;
            this.sws = null;
        }
        putInt(bd, 0, this.sh0);
        putInt(bd, 4, this.sh1);
        putInt(bd, 8, this.sh2);
        putInt(bd, 12, this.sh3);
        putInt(bd, 16, this.sh4);
        return bd;
    }

    private final void sha1Update(byte[] bd, int m2, int length) {
        if (this.bo > 0) {
            int free = 64 - this.bo;
            // If the input cannot fill the partial block, it is appended below instead.
            if (length >= free) {
                System.arraycopy(bd, m2, this.sb, this.bo, free);
                sha1Block(this.sb, 0);
                this.bo = 0;
                m2 += free;
                length -= free;
            }
        }
        for (; length >= 64; length -= 64) {
            sha1Block(bd, m2);
            m2 += 64;
        }
        System.arraycopy(bd, m2, this.sb, this.bo, length);
        this.bo += length;
    }

    private static int getInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] & 0xff;
    }

    // Decrypts buf and verifies its SHA-1 checksum; returns null on any failure
    private byte[] decodeData() {
        try {
            byte[] key = new byte[16];
            // Each decoded string must give at least 8 bytes, or arraycopy throws and decodeData
            // returns null.
            System.arraycopy(string("36<7c358").getBytes(), 0, key, 0, 8);
            System.arraycopy(string("da<f1742").getBytes(), 0, key, 8, 8);
            byte[] encodedBytes = buf;
            int numBytes;
            // Layout of buf: byte 0 is the magic, bytes 1..7 salt the RC4 key, and the rest is
            // ciphertext. 36 is the smallest valid length: 8 header bytes, 8 bytes of size and
            // marker, and a 20-byte digest.
            if ((numBytes = encodedBytes.length) >= 36 && encodedBytes[0] == this.magic) {
                sha1Reset();
                sha1Update(encodedBytes, 1, 7);
                sha1Update(key, 0, key.length);
                // The RC4 key is SHA-1 of the 7 salt bytes followed by the 16-byte key. So rc4Init
                // always gets 20 bytes, and key.length is never zero.
                rc4Init(sha1Digest());
                byte[] originalBytes = new byte[numBytes - 8];
                rc4Crypt(encodedBytes, 8, originalBytes, 0, numBytes - 8);
                sha1Reset();
                sha1Update(encodedBytes, 0, 8);
                // The digest covers the 8 header bytes plus the plaintext minus its last 20 bytes.
                // Those 20 bytes hold the expected digest. For 136 input bytes the plaintext is
                // 128 bytes, with the digest at 108..127.
                sha1Update(originalBytes, 0, numBytes - 28);
                byte[] digest = sha1Digest();
                for (int i = 0; i < 20; i++) {
                    if (digest[i] != originalBytes[numBytes - 28 + i]) {
                        throw new IllegalArgumentException();
                    }
                }
                int size = getInt(originalBytes, 0);
                int marker = getInt(originalBytes, 4);
                // A negative size, or one smaller than numBytes - 36, throws below and yields
                // null. A larger size leaves the tail zero-filled.
                byte[] decodedBytes = new byte[size];
                if (marker == -1) {
                    System.arraycopy(originalBytes, 8, decodedBytes, 0, numBytes - 36);
                    return decodedBytes;
                }
                throw new IllegalArgumentException();
            }
            throw new IllegalArgumentException();
        } catch (Exception e) {
            return null;
        }
    }

    private void loadResources() {
        try {
            buf = decodeData();
            int offset = 0;
            for (int i = 0; i < stringBank.length; i++) {
                // The first stringBank.length 4-byte big-endian values become decimal strings. A
                // null buf throws here and ends the MIDlet.
                stringBank[i] = String.valueOf((buf[offset] & 0xff) << 24 | (buf[offset + 1] & 0xff) << 16
                        | (buf[offset + 2] & 0xff) << 8 | buf[offset + 3] & 0xff);
                offset += 4;
            }
            // Image data starts at 80, after the 20 four-byte values.
            this.logoImage = Image.createImage(buf, 80, buf.length - 80);
            buf = null;
            if (this.logoImage == null) {
                game.notifyDestroyed();
            }
        } catch (Exception e) {
            buf = null;
            game.notifyDestroyed();
        }
    }

    public GameCanvas(MIDlet midlet) {
        // 64 ms per frame over 2048 gives 32 splash frames, about 2 seconds when shown.
        this.frameDelayMs = 64;
        this.totalFrames = 2048L;
        frameCursor = 0L;
        game = midlet;
        loadResources();
        this.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(this);
    }

    public final void run() {
        // frameCursor counts nominal milliseconds, not real ones. It advances 64 per frame only
        // while the canvas is shown. 2048 / 64 = 32 frames.
        while (frameCursor < this.totalFrames) {
            if (this.isShown()) {
                long start = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                int elapsed;
                if ((elapsed = (int) (System.currentTimeMillis() - start)) < this.frameDelayMs) {
                    try {
                        Thread.sleep(this.frameDelayMs - elapsed);
                    } catch (Exception ignored) {
                    }
                    frameCursor += this.frameDelayMs;
                    continue;
                }
                frameCursor += this.frameDelayMs;
            }
        }
        // From here on currentTime returns the real clock and paint stops drawing the splash.
        ++splashTicks;
        try {
            DCCafeKakuro kakuro = (DCCafeKakuro) game;
            GameMidlet.instance = kakuro;
            if (Strings.instance == null) {
                Strings.instance = new Strings();
            }
            Strings.game = kakuro;
            Strings.load(true);
            kakuro.pendingPromo = -1;
            ((DCCafeKakuro) game).startGame();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        if (splashTicks < 1) {
            if (this.stubCount < 20) {
                // Rewrites one stringBank entry per splash frame. The 32 splash frames cover all
                // 20 entries before any check runs.
                stringBank[this.stubCount] = string(stringBank[this.stubCount]);
                ++this.stubCount;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xFFFFFF);
            if (this.logoImage != null) {
                g.drawImage(this.logoImage, this.getWidth() / 2,
                        this.getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public static boolean integrityFailed() {
        if (check8 == hash(stringBank[8]) - frameCursor) {
            return false;
        }
        return true;
    }

    public static boolean demoE() {
        if (demoExpiryTime == hash(stringBank[1]) - frameCursor) {
            return false;
        }
        return true;
    }
}
