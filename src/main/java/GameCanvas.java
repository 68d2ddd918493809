import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Being final, this canvas cannot be subclassed, so all its behaviour lives in this one class.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int cursorX;
    public int state;
    public int focusIndex;
    private boolean busy;
    static Sprite [] sprites;
    byte[] cellFlags;
    public static int[] frameBuffer;
    public static int[] paletteData;
    String[] labels;
    /**
     * These static final arrays have no initializer, so each must be assigned exactly once in a
     * static initializer before the class is used.
     */
    static final byte[] colourTable;
    static final byte[] dataBlockC;
    static final byte[] dataBlockD;
    static final byte[] dataBlockE;
    int selectedIndex;
    static int frameCounter;
    private int animStep;
    int offsetX;
    int offsetY;
    private int targetX;
    private int targetY;
    private int delay;
    private int lastY;
    int health;
    int ammo;
    Menu[] widgets;
    int bulletCount;
    private boolean gaugeActive;
    int flashTimer;
    int flashLevel;
    int counter2;
    static Image backgroundImage;
    static Image gridTile;
    int collectCount;
    int activeIndex;
    private int cursorIndex;
    public static int screenWidth;
    public static int screenHeight;
    public String[] labels2;
    public String[] helpItems;
    boolean loaded;
    int lastKey;
    String message;

    int messageTimer;
    public String[] argStrings;
    private int[] slotItems;
    private int[] tileCodes;
    /**
     * Like the byte tables above, this grid must be assigned exactly once in a static initializer.
     */
    private static final int[][] collisionGrid;
    private int layoutIndex;
    private int elapsedTime;
    Menu[] panels;
    Menu activePanel;
    private boolean actionPending;
    private int overlayTimer;
    private byte[] buffer;
    static Image backImage;
    private int combo;
    public static String lastResult;
    private int altScreen;
    private boolean bonusAwarded;
    private boolean hintMode;
    private int lastTick;
    private String languageCode;
    private int difficulty;
    static Menu[] buttons;
    private int bonus;
    boolean hasSave;

    static boolean isPaused;

    int scrollY;
    public boolean isLoaded;
    int maxScroll;
    public static boolean debugMode;
    private static boolean active;
    public static FontWrapper audioPlayer;
    public static FontWrapper fontLarge;
    static boolean initialized;
    static String[] encodedKeys;
    private static byte[] decodeBuffer;
    private int decodedCount = 0;

    private int frameDelay;
    private long duration;
    static long timeBase;
     private static MIDlet midlet;
    private Image canvasImage;
    private byte magic = (byte) 2;
    /**
     * The table has 256 entries, one per byte value; Java bytes are signed, so index it with b &
     * 0xFF to stay in 0..255.
     */
    private final byte[] lookupTable = new byte[256];
    private int cameraX;
    private int cameraY;
    private int cameraW;
    private int cameraH;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long byteCount;
    private int bufferLength;
    private byte[] buffer2;
    private int[] colorTable;
    private static int counter;

    // Fixed numeric constants used elsewhere in the class
    private static int checkpointKey = -1919310907;
    /**
     * These values are not final and can be reassigned at run time; the long ones are all in int
     * range but use 64-bit arithmetic.
     */
    static long seedB = 518259976;
    private static int seedC = -1757983097;
    static long seedA = -1484669029;
    private static long actionKey = -2127538284;
    static int mainScreenId = 1699289242;
    static long frameTime = 1841584988;
    static int checksumA = 466154309;
    static long checksumB = 1402502940;
    private static int checksumC = 551661998;
    /**
     * This holds the same number as checksumA but as a long.
     */
    static long checksumD = 466154309;
    static int seedL = 1683047079;
    static long checksumE = -1056868481;
    private static int checksumF = -270746416;
    static long checksumG = 1779230842;
    static int seedP = -1620181059;
    private static long introScreenId = -779149751;
    static int checksumH = 2012448541;
    private static long checksumI = -808682139;

}
