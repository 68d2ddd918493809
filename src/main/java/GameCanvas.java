/*
 * Runs a J2ME canvas that first shows a 32-frame splash while it decodes an embedded table into
 * twenty key strings, then hands control to the game and acts as its board renderer and screen
 * state machine. Nearly every method begins by comparing a stored constant with
 * hashString(encodedKeys[k]) - timeBase, and does nothing or returns a default when they differ,
 * so those checks only pass once the splash has finished. advanceLoading is called with steps 0 to
 * 275 to load sprites and the level and then to build the menus. After that, tick runs once per
 * frame: menu commands set nextScreen and pendingEvent, and enterScreen applies the screen change
 * on the following tick. The paint methods draw the board and panels from the camera fields that
 * startTransition and stepScroll move.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: renders the Kakuro board, its overlay panels and drives the
 * state transitions between screens.
 * Being final, this canvas cannot be subclassed, so all its behaviour lives in this one class.
 * All tables in this class are static. One copy is shared by every GameCanvas instance and lives
 * as long as the class stays loaded, so a change made through one canvas is seen by all of them.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Length of sprites, spriteFlags and tileCodes. Loading steps 3 to 274 each handle sprite
     * index step - 3, which covers indices 0 to 271. That is why getStepCount returns 276: 272
     * sprite steps, plus setup steps 0 to 2, plus one final step that builds the menus.
     */
    private static final int NUM_SPRITES = 272;

    /** The screen (menu index) shown; nextScreen is the one asked for on the next tick, -1 none. */
    public int currentScreen;
    /**
     * Written by menu commands, by openMenuItem and by advanceLoading. tick passes it to
     * enterScreen at the start of the next tick and then sets it back to -1, so a screen requested
     * during one tick only takes effect on the following one. A value of -1 means no change is
     * pending.
     */
    public int nextScreen;
    /**
     * The screen to go back to from the pause screen 99. resetView stores it before switching to
     * 99, and command 15 on screen 99 reads it to choose the return path.
     */
    public int returnScreen;
    /**
     * Set by commands 5 and 15, and by the invite item on the main list, just before a screen
     * change. While it is set, enterScreen shows the next menu without calling hide first, then
     * clears the flag unless the new screen is 78 or event 2 is still pending. tick also clears it
     * whenever a menu reports a button.
     */
    boolean busy;
    /**
     * Static, so one array of loaded sprites is shared by every canvas. advanceLoading also
     * assigns this same array to the player, the puzzle and each puzzle unit, so a sprite loaded
     * or released here is seen by all of them.
     */
    static Sprite [] sprites;
    /**
     * Load state of each sprite during loading. 0 means untouched, 1 means marked to load, 2 means
     * loaded from mark 1, 4 is the special mark that step 0 can put on sprite 264, and 5 means
     * loaded from mark 4. Value 3 asks for release: step 0 sets that sprite to null and its flag
     * back to 0.
     */
    byte[] spriteFlags;
//<editor-fold defaultstate="collapsed" desc="Constants">
    // Static variables
    public static int[] cafeStageGoals = {0, 28500, 48000, 60000, 120000};
    /**
     * soloStageGoals, like cafeStageGoals just above it, is public, static and not final. Any class can
     * replace the array or overwrite its entries. Both arrays hold five ints, start at 0 and rise
     * strictly, so index 4 holds the largest value in each (120000 and 11100).
     */
    public static int[] soloStageGoals = {0, 2700, 4500, 5600, 11100};
    /**
     * Titles for the bottom panels created in buildMenu. Only indices 0 to 4 are given strings, so
     * panels 5 to 13 get a null title, and panel 11 is given an empty title separately.
     */
    String[] labels;
    /**
     * Five entries with values in 0..4. Indices 0 to 2 all hold 3, index 3 holds 4 and index 4
     * holds 0.
     */
    static final byte[] slotUp = {3, 3, 3, 4, 0};
    /**
     * slotDown has five entries, like slotUp, and its values also lie in 0..4. Both are
     * package-private, so only code in this package can read or write them.
     */
    static final byte[] slotDown = {4, 4, 4, 0, 3};
    /**
     * Every value in slotLeft lies in 0..2.
     */
    static final byte[] slotLeft = {2, 0, 1, 2, 2};
    /**
     * As the tables stand, slotRight[i] equals (slotLeft[i] + 2) % 3 at all five indices. For
     * example, index 0 gives (2 + 2) % 3 = 1 and index 2 gives (1 + 2) % 3 = 0, so the two arrays
     * never match at any index. Editing one array without the other breaks this relation.
     */
    static final byte[] slotRight = {1, 2, 0, 1, 1};
//</editor-fold>
    /** Index of the panel shown at the bottom of the screen. */
    int selectedSlot;
    /** Upper bound of the bottom panel slide offset. */
    static int panelSlideMax;
    /** Camera transition progress, 0..1024. */
    private int animStep;
    /** Camera position in fixed point. */
    int offsetX;
    /**
     * Uses the same fixed-point form as offsetX: values are made with GameScreen.intToFixed and
     * read back with fixedToInt. paintBackground centres the view on the point (offsetX, offsetY),
     * and startTransition and stepScroll are the methods that move it.
     */
    int offsetY;
    /** Camera transition target. */
    private int targetX;
    /**
     * The fixed-point Y the running transition moves toward. Once animStep reaches 1024,
     * stepScroll copies it into offsetY directly, so the camera ends exactly on the target with no
     * rounding error left over from the blend.
     */
    private int targetY;
    /** Camera transition start. */
    private int fromX;
    /**
     * The fixed-point Y at the start of the transition. stepScroll blends from this value toward
     * targetY, so it has to be set in the same call that sets animStep to 0, as startTransition
     * does. Otherwise the blend would start from an old position.
     */
    private int fromY;
    /**
     * The event code passed to the owner of the canvas. Commands in tick write it directly or
     * through requestAction. At the end of each tick it is copied to lastEvent and set back to 0,
     * so each request is reported exactly once.
     */
    int pendingEvent;
    /**
     * The event code that tick returns. Because pendingEvent goes back to 0 once it is copied, a
     * request such as 5 is returned on one tick and 0 on the next. The screen is reset to -1 for
     * every code except 0, 2, 3 and 17.
     */
    int lastEvent;
    // screen objects
    /** One menu per state. */
    Menu[] menu;
    /**
     * How much of its width the panel is still missing while it grows in. enterScreen starts it at
     * two thirds of panelWidth for screens that slide in, and tick brings it down to 0 as
     * shrinkTime grows.
     */
    int shrink;
    /**
     * True while tick is still lowering shrink. It is cleared when the computed shrink drops below
     * zero, and also when enterScreen opens a screen that does not slide in (a picker, a menu key
     * 0 to 8, or screen 20 when a bonus is pending).
     */
    private boolean shrinking;
    /**
     * While this is nonzero, tick lowers slideOffset by a fixed 35 per tick. When the offset
     * reaches 0 or less, tick sets both fields to 0 together, which ends the slide.
     */
    int slideDirection;
    int slideOffset;
    int previousPanel;
    /**
     * Loaded once at loading step 1 and then kept, because it is static. Step 2 uses it as both
     * the puzzle's tile image and the TileMap tileset, and the tileset's size decides how many
     * tileStates entries are created.
     */
    static Image backgroundImage;
    /** Tile drawn over the whole board when requested. */
    static Image overlayTile;
    /**
     * The number of correct answers in the current series of questions. A correct answer on screen
     * 5 raises it by one. Command 1 on screen 2 turns it into 25 points per answer, adds it to
     * solvedCount and resets it to 0. For example, three correct answers add 75 points.
     */
    int collectCount;
    /** Index of the selected clue. */
    int activeIndex;
    /**
     * The index of the hint or question now on screen: 0 to 24, or -1 when none is left. Values
     * below 5 are clue hints picked by showClueHint. Values of 5 and above are player questions
     * picked by command 12 on the result screens 3 and 4.
     */
    private int cursorIndex;
    /**
     * panelWidth and panelHeight are set by the no-argument constructor and used as the default
     * size of most menus. With a 240-pixel screen and a frame edge of 4, panelWidth is 240 - 50 -
     * (4 << 1) = 182.
     */
    public static int panelWidth;
    /**
     * The screen height minus the soft key bar, 100 pixels and both frame edges. createDialog
     * gives every dialog this height, so it has to be set before buildMenus runs.
     */
    public static int panelHeight;
    /**
     * Codes stored at the same index as cafeNames. buildSwitchCafeMenu uses each index as the
     * row's item id, and when a row is chosen on screen 69, tick copies cafePasscodes[id] into
     * inputs[0] and requests action 9.
     */
    public String[] cafePasscodes;
    /**
     * Names listed on the switch screen 69. The name equal to the current profile name gets no
     * row. Every element has to be non-null, because equals is called on it.
     */
    public String[] cafeNames;
    /** Whether the hint bubble is placed left of the clue. */
    boolean bubbleOnLeft;
    /**
     * Milliseconds before an answer on screen 5 or 6 is judged, or -1 when no answer is waiting.
     * Commands 2 and 7 set it to 1500. tick counts it down by dt on every screen except 99, and it
     * acts once when the value drops below 0.
     */
    int answerTimer;
    /**
     * Text of the answer just chosen. Command 2 sets string 72 together with answerChoice 1, and
     * command 7 sets string 77 together with answerChoice 2.
     */
    String answerText;

    /**
     * 1 for the answer given by command 2 and 2 for command 7. When answerTimer runs out, it is
     * compared with the clue's stored answer on screen 5, or written into the player's quizAnswers
     * on screen 6.
     */
    int answerChoice;
    /**
     * Three text slots handed to the owner together with an event. inputs[0] carries a name, a
     * code or a row index, and inputs[1] carries a second field. Each one is filled in the same
     * step that sets the matching pendingEvent or calls requestAction.
     */
    public String[] inputs;
    /**
     * For each of the five item kinds, the row in menu[11 + kind] that shows the worn-item mark.
     * rebuildLayout fills it, and a picker selection in tick moves it to the newly chosen row.
     */
    int[] slotItems;
    /**
     * The resource code of each sprite, read at loading step 0 for indices 1 to 271. Index 0 keeps
     * 0. A code of 0 or -1 means no sprite; any other value is passed to Sprite.load when that
     * sprite's step runs.
     */
    private int[] tileCodes;
    /**
     * The four board cells the tour visits, written as {column, row}. A cell becomes pixels by
     * multiplying the column by 24 and the row by 12, so the first waypoint is at (23 * 24, 21 *
     * 12) = (552, 252).
     */
    private static final int[][] tourWaypoints = {{23, 21}, {19, 23}, {13, 25}, {9, 26}};
    /**
     * Index into tourWaypoints of the current tour target. It is set to 1 when a tour starts, and
     * the tour code in tick advances it each time a scroll finishes.
     */
    private int waypointIndex;
    /**
     * Milliseconds spent in a tour, or in screen 1004 after its scroll has ended. A tour stops at
     * 4000, and screen 1004 waits until the value is at least 4000.
     */
    private int elapsedTime;
    /**
     * The bottom panels created by buildMenu. There are 15 slots, of which 0 to 13 are filled.
     * Slot 11 holds the selected clue's name in the clue view 1002.
     */
    Menu[] panels;
    /**
     * The full-screen status panel built by showStatusMessage. tick updates it only while
     * isPopupOpen returns true.
     */
    Menu activePanel;
    /**
     * Set when the status panel should appear after loading. It is cleared when overlayTimer runs
     * out, and when command 2 is given on screen 36.
     */
    private boolean popupPending;
    /**
     * Milliseconds the status panel stays up. advanceLoading sets it to 10000, and tick lowers it
     * by dt while the panel is open.
     */
    private int overlayTimer;
    /** Two bubble states per board cell. */
    private byte[] bubbleStates;
    /**
     * Static, so it is loaded on the first buildMenus call and reused by every later rebuild of
     * the about screen.
     */
    static Image aboutImage;
    /**
     * The number of hints given in a row. showClueHint raises it on each call. Once it passes 5,
     * or once the clue is complete, the counter is reset and the count screen is shown instead of
     * another hint.
     */
    int combo;
    /**
     * The code typed on screen 77. It is stored right after requestAction(6), and only when the
     * field is not empty.
     */
    public static String pendingPasscode;
    /**
     * The screen to return to after the login screen 101. requestAction stores it, as do items 504
     * and 68 on screen 70 while a login is pending. Command 5 on screen 101 reads it back.
     */
    private int loginReturnScreen;
    /**
     * Makes sure the trophy count rises at most once per canvas: the first time screen 1001 is
     * entered while a profile exists.
     */
    private boolean trophyAwarded;
    /**
     * Set when screen 102 sends the user to name entry 93. The back command on 93 then returns to
     * 102 instead of 82, and clears the flag.
     */
    private boolean pendingRestore;
    /**
     * The picker screen, 11 to 15, that sent the user to screen 104 because the chosen item was
     * over the limit. Command 5 on screen 104 goes back to it.
     */
    private int pickerScreen;
    /**
     * Text for an extra popup button, or null. When menu[8] is built, it is written into string
     * slot 102 so that the button shows it.
     */
    private String popupButtonLabel;
    /**
     * The kind of the last popup built on screen 1000: 5 for the hint offer, 25 for the link
     * popup, or -1. Command 102 looks at it to decide whether to request action 5 or open the
     * link.
     */
    private int popupKind;
    static Menu[] panelBackup;
    /**
     * Milliseconds since the slide-in started. When tick turns it into a shrink value, it uses at
     * most 512, so the slide-in takes 512 ms whatever the frame rate.
     */
    private int shrinkTime;
    /** Set once the hint was shown; doubles the camera speed. */
    boolean hintScroll;

    /**
     * A static flag that is set when a bottom-panel slot is confirmed. The 1001 branch of tick
     * routes selectedSlot when it is set, and then clears it.
     */
    static boolean itemConfirmed;

    /**
     * Half the player's size plus 5, computed at the final loading step. A size of 40 gives 25.
     */
    int barHeight;
    /**
     * True for a registered player. When it is false, screen 1004 leads to screen 42 instead of
     * the main view, and only command 1 on screen 43 sets it back to true.
     */
    public boolean isLoaded;
    /** Current slide offset of the bottom panel. */
    int panelSlide;
    /**
     * A static flag. While it is set, slot 3 on the main view opens screen 76 once and then clears
     * it. A login submitted on screen 83 also clears it.
     */
    public static boolean needsSetup;
    /**
     * Static and starting true, so the hint-offer check on screen 1000 runs only once per class
     * load. tick sets it to false after the first pass for a server-linked player outside playMode
     * 1.
     */
    private static boolean active = true;
    /**
     * fontLarge and fontSmall are set elsewhere and only read here. Dialogs and the picker menus
     * use the large font; the about screen and the pause screen use the small one.
     */
    public static FontWrapper fontLarge;
    public static FontWrapper fontSmall;
    static boolean frameDirty = true;
    /**
     * Twenty key strings. loadResources makes each one the decimal form of four decoded bytes, and
     * paint then rewrites each one once with string(). The checks compare hashString of an entry,
     * minus timeBase, with a stored constant.
     */
    static String[] encodedKeys = new String[20];
    /**
     * Holds the encoded table until loadResources replaces it with the decoded bytes. Once the
     * keys and the logo image have been taken from it, it is set to null.
     */
    private static byte[] decodeBuffer = new byte[2194];
    /**
     * How many encodedKeys entries paint has rewritten so far, from 0 to 20. paint rewrites one
     * entry per splash frame.
     */
    private int stubCount = 0;

    /**
     * Target length of one splash frame in milliseconds. run sleeps for whatever remains of it
     * after painting, and adds this amount to timeBase for each frame shown.
     */
    private int frameDelayMs;
    /**
     * The value timeBase has to reach before the splash ends. At 64 per frame, 2048 is 32 frames.
     */
    private long totalFrames;
    /**
     * Counts splash time in steps of frameDelayMs and ends equal to totalFrames, 2048. Every check
     * subtracts it from a hash, so whether a check passes depends on timeBase having reached that
     * final value.
     */
    static long timeBase;
    /**
     * The MIDlet given to the constructor. run casts it to DCCafeKakuro and hands control to it.
     * loadResources calls notifyDestroyed on it if decoding fails.
     */
    private static MIDlet game;
    /**
     * The splash image, built from the decoded bytes starting at offset 80. paint draws it centred
     * on every splash frame.
     */
    private Image logoImage;
    /**
     * The first byte decodeBuffer must have; decodeData returns null when it is different.
     */
    private byte magic = (byte) 2;
    /**
     * RC4 state: a permutation of 0..255 set up by rc4Init. rc4I and rc4J are the two stream
     * indices, and they are kept between rc4Crypt calls so that output continues the same
     * keystream.
     */
    private final byte[] rc4Box = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values h0 to h4. sha1Reset sets their starting values and each sha1Block call
     * adds its result to them.
     */
    private int sh0;
    private int sh1;
    private int sh2;
    private int sh3;
    private int sh4;
    /**
     * Number of bits hashed so far, counted in whole 512-bit blocks. sha1Digest adds the bits
     * still waiting in the buffer to get the total length.
     */
    private long bc;
    /**
     * Number of bytes waiting in sb, from 0 to 63.
     */
    private int bo;
    /**
     * The 64-byte buffer that holds a partial block. sha1Digest sets both it and sws to null, so
     * sha1Reset has to run before any more hashing.
     */
    private byte[] sb;
    /**
     * The 80-word message schedule, reused by every sha1Block call.
     */
    private int[] sws;
    /**
     * A plain static int that starts at 0 and has no synchronisation. A read-modify-write such as
     * ++splashTicks is not atomic, so updates made from more than one thread can be lost.
     */
    private static int splashTicks = 0;

    // Fixed numeric constants used elsewhere in the class
    // expected key hashes; each guarded block only runs when its hash matches
    // Guard values: a method only runs when its value equals hashString(encodedKeys[k]) - timeBase
    private static int checkpointKey = -1919310907;
    /**
     * Each constant pairs with one encodedKeys index: checkpointKey 0, seedB 1, seedC 2, hintKey
     * 3, actionKey 5, mainScreenId 6, frameTime 7, checksumA 8, checksumB 9, checksumC 10,
     * checksumD 11, seedL 12, checksumE 13, checksumF 14, checksumG 15, seedP 16, introScreenId
     * 17, checksumH 18 and checksumI 19. checksumA and checksumD hold the same number but are
     * checked against different entries.
     */
    static long seedB = 518259976;
    private static int seedC = -1757983097;
    static long hintKey = -1484669029L;
    private static long actionKey = -2127538284;
    static int mainScreenId = 1699289242;
    static long frameTime = 1841584988;
    static int checksumA = 466154309;
    static long checksumB = 1402502940;
    private static int checksumC = 551661998;
    static long checksumD = 466154309;
    static int seedL = 1683047079;
    static long checksumE = -1056868481;
    private static int checksumF = -270746416;
    static long checksumG = 1779230842;
    static int seedP = -1620181059;
    private static long introScreenId = -779149751;
    static int checksumH = 2012448541;
    private static long checksumI = -808682139;

    // Initialize the static decode buffer
//<editor-fold defaultstate="collapsed" desc="Decode buffer">
    static {
        // Fills the 2194 input bytes for decodeData. Byte 0 is compared with magic, bytes 1 to 7
        // are hashed into the key, and bytes 8 onward are decrypted. Changing any byte changes the
        // data covered by the digest check, so decodeData would return null unless the digest
        // still matched by chance.
        decodeBuffer[0] = 2;
        decodeBuffer[1] = 54;
        decodeBuffer[2] = 43;
        decodeBuffer[3] = -128;
        decodeBuffer[4] = 78;
        decodeBuffer[5] = -1;
        decodeBuffer[6] = -86;
        decodeBuffer[7] = -43;
        decodeBuffer[8] = 11;
        decodeBuffer[9] = 108;
        decodeBuffer[10] = 16;
        decodeBuffer[11] = -22;
        decodeBuffer[12] = -42;
        decodeBuffer[13] = 68;
        decodeBuffer[14] = 97;
        decodeBuffer[15] = -53;
        decodeBuffer[16] = 62;
        decodeBuffer[17] = -62;
        decodeBuffer[18] = 41;
        decodeBuffer[19] = -14;
        decodeBuffer[20] = 96;
        decodeBuffer[21] = 49;
        decodeBuffer[22] = 70;
        decodeBuffer[23] = 116;
        decodeBuffer[24] = 70;
        decodeBuffer[25] = 24;
        decodeBuffer[26] = 84;
        decodeBuffer[27] = -64;
        decodeBuffer[28] = -75;
        decodeBuffer[29] = 32;
        decodeBuffer[30] = -70;
        decodeBuffer[31] = -27;
        decodeBuffer[32] = 120;
        decodeBuffer[33] = -66;
        decodeBuffer[34] = 44;
        decodeBuffer[35] = -4;
        decodeBuffer[36] = -100;
        decodeBuffer[37] = 17;
        decodeBuffer[38] = 91;
        decodeBuffer[39] = 73;
        decodeBuffer[40] = -110;
        decodeBuffer[41] = 95;
        decodeBuffer[42] = -23;
        decodeBuffer[43] = -58;
        decodeBuffer[44] = 50;
        decodeBuffer[45] = -76;
        decodeBuffer[46] = -43;
        decodeBuffer[47] = 54;
        decodeBuffer[48] = 68;
        decodeBuffer[49] = 96;
        decodeBuffer[50] = 73;
        decodeBuffer[51] = -57;
        decodeBuffer[52] = -97;
        decodeBuffer[53] = -63;
        decodeBuffer[54] = 60;
        decodeBuffer[55] = 51;
        decodeBuffer[56] = -40;
        decodeBuffer[57] = 111;
        decodeBuffer[58] = -96;
        decodeBuffer[59] = 121;
        decodeBuffer[60] = -71;
        decodeBuffer[61] = -73;
        decodeBuffer[62] = -117;
        decodeBuffer[63] = -3;
        decodeBuffer[64] = -121;
        decodeBuffer[65] = -46;
        decodeBuffer[66] = 21;
        decodeBuffer[67] = -20;
        decodeBuffer[68] = 18;
        decodeBuffer[69] = -46;
        decodeBuffer[70] = 26;
        decodeBuffer[71] = -91;
        decodeBuffer[72] = 91;
        decodeBuffer[73] = -75;
        decodeBuffer[74] = 43;
        decodeBuffer[75] = -64;
        decodeBuffer[76] = 99;
        decodeBuffer[77] = 51;
        decodeBuffer[78] = -78;
        decodeBuffer[79] = 88;
        decodeBuffer[80] = -121;
        decodeBuffer[81] = 55;
        decodeBuffer[82] = -81;
        decodeBuffer[83] = 32;
        decodeBuffer[84] = 25;
        decodeBuffer[85] = 23;
        decodeBuffer[86] = 88;
        decodeBuffer[87] = 16;
        decodeBuffer[88] = -108;
        decodeBuffer[89] = -89;
        decodeBuffer[90] = -117;
        decodeBuffer[91] = 76;
        decodeBuffer[92] = 124;
        decodeBuffer[93] = 98;
        decodeBuffer[94] = -96;
        decodeBuffer[95] = -75;
        decodeBuffer[96] = 15;
        decodeBuffer[97] = 44;
        decodeBuffer[98] = -120;
        decodeBuffer[99] = 116;
        decodeBuffer[100] = 50;
        decodeBuffer[101] = 31;
        decodeBuffer[102] = 14;
        decodeBuffer[103] = 32;
        decodeBuffer[104] = -41;
        decodeBuffer[105] = 104;
        decodeBuffer[106] = -48;
        decodeBuffer[107] = 6;
        decodeBuffer[108] = -80;
        decodeBuffer[109] = 102;
        decodeBuffer[110] = -110;
        decodeBuffer[111] = -57;
        decodeBuffer[112] = 55;
        decodeBuffer[113] = 113;
        decodeBuffer[114] = -127;
        decodeBuffer[115] = -116;
        decodeBuffer[116] = 16;
        decodeBuffer[117] = -82;
        decodeBuffer[118] = 45;
        decodeBuffer[119] = -81;
        decodeBuffer[120] = -22;
        decodeBuffer[121] = 54;
        decodeBuffer[122] = -49;
        decodeBuffer[123] = -121;
        decodeBuffer[124] = -18;
        decodeBuffer[125] = -8;
        decodeBuffer[126] = 35;
        decodeBuffer[127] = -108;
        decodeBuffer[128] = 108;
        decodeBuffer[129] = 57;
        decodeBuffer[130] = -45;
        decodeBuffer[131] = -90;
        decodeBuffer[132] = -26;
        decodeBuffer[133] = 89;
        decodeBuffer[134] = -64;
        decodeBuffer[135] = -31;
        decodeBuffer[136] = -87;
        decodeBuffer[137] = -73;
        decodeBuffer[138] = 91;
        decodeBuffer[139] = -72;
        decodeBuffer[140] = 64;
        decodeBuffer[141] = -38;
        decodeBuffer[142] = 86;
        decodeBuffer[143] = -51;
        decodeBuffer[144] = -66;
        decodeBuffer[145] = -47;
        decodeBuffer[146] = -78;
        decodeBuffer[147] = 123;
        decodeBuffer[148] = -102;
        decodeBuffer[149] = -93;
        decodeBuffer[150] = 23;
        decodeBuffer[151] = 66;
        decodeBuffer[152] = 89;
        decodeBuffer[153] = 44;
        decodeBuffer[154] = -97;
        decodeBuffer[155] = -116;
        decodeBuffer[156] = 124;
        decodeBuffer[157] = -125;
        decodeBuffer[158] = 81;
        decodeBuffer[159] = -72;
        decodeBuffer[160] = 108;
        decodeBuffer[161] = 57;
        decodeBuffer[162] = -51;
        decodeBuffer[163] = 20;
        decodeBuffer[164] = 101;
        decodeBuffer[165] = -9;
        decodeBuffer[166] = -53;
        decodeBuffer[167] = -94;
        decodeBuffer[168] = 92;
        decodeBuffer[169] = 119;
        decodeBuffer[170] = -52;
        decodeBuffer[171] = -52;
        decodeBuffer[172] = 70;
        decodeBuffer[173] = 51;
        decodeBuffer[174] = 30;
        decodeBuffer[175] = -58;
        decodeBuffer[176] = -31;
        decodeBuffer[177] = -43;
        decodeBuffer[178] = -95;
        decodeBuffer[179] = -84;
        decodeBuffer[180] = -23;
        decodeBuffer[181] = -56;
        decodeBuffer[182] = -68;
        decodeBuffer[183] = 54;
        decodeBuffer[184] = -80;
        decodeBuffer[185] = 29;
        decodeBuffer[186] = -95;
        decodeBuffer[187] = -66;
        decodeBuffer[188] = 20;
        decodeBuffer[189] = 43;
        decodeBuffer[190] = -9;
        decodeBuffer[191] = 100;
        decodeBuffer[192] = -107;
        decodeBuffer[193] = -16;
        decodeBuffer[194] = 11;
        decodeBuffer[195] = -68;
        decodeBuffer[196] = -49;
        decodeBuffer[197] = 44;
        decodeBuffer[198] = 118;
        decodeBuffer[199] = -51;
        decodeBuffer[200] = -55;
        decodeBuffer[201] = 126;
        decodeBuffer[202] = 72;
        decodeBuffer[203] = 69;
        decodeBuffer[204] = 89;
        decodeBuffer[205] = -41;
        decodeBuffer[206] = -39;
        decodeBuffer[207] = -12;
        decodeBuffer[208] = -36;
        decodeBuffer[209] = 116;
        decodeBuffer[210] = 49;
        decodeBuffer[211] = 120;
        decodeBuffer[212] = 105;
        decodeBuffer[213] = 115;
        decodeBuffer[214] = -82;
        decodeBuffer[215] = 32;
        decodeBuffer[216] = 0;
        decodeBuffer[217] = 87;
        decodeBuffer[218] = 60;
        decodeBuffer[219] = -85;
        decodeBuffer[220] = 119;
        decodeBuffer[221] = 51;
        decodeBuffer[222] = 104;
        decodeBuffer[223] = -93;
        decodeBuffer[224] = -105;
        decodeBuffer[225] = 35;
        decodeBuffer[226] = 121;
        decodeBuffer[227] = -33;
        decodeBuffer[228] = -53;
        decodeBuffer[229] = 3;
        decodeBuffer[230] = 62;
        decodeBuffer[231] = 48;
        decodeBuffer[232] = 120;
        decodeBuffer[233] = -63;
        decodeBuffer[234] = 125;
        decodeBuffer[235] = -37;
        decodeBuffer[236] = -49;
        decodeBuffer[237] = -43;
        decodeBuffer[238] = 85;
        decodeBuffer[239] = -128;
        decodeBuffer[240] = -51;
        decodeBuffer[241] = 14;
        decodeBuffer[242] = -31;
        decodeBuffer[243] = -37;
        decodeBuffer[244] = -44;
        decodeBuffer[245] = -6;
        decodeBuffer[246] = 33;
        decodeBuffer[247] = 16;
        decodeBuffer[248] = -75;
        decodeBuffer[249] = 9;
        decodeBuffer[250] = -94;
        decodeBuffer[251] = 11;
        decodeBuffer[252] = 90;
        decodeBuffer[253] = -19;
        decodeBuffer[254] = 101;
        decodeBuffer[255] = -73;
        decodeBuffer[256] = -16;
        decodeBuffer[257] = 42;
        decodeBuffer[258] = -43;
        decodeBuffer[259] = 70;
        decodeBuffer[260] = -3;
        decodeBuffer[261] = 34;
        decodeBuffer[262] = -81;
        decodeBuffer[263] = -85;
        decodeBuffer[264] = -77;
        decodeBuffer[265] = 34;
        decodeBuffer[266] = 125;
        decodeBuffer[267] = 26;
        decodeBuffer[268] = 59;
        decodeBuffer[269] = 3;
        decodeBuffer[270] = 5;
        decodeBuffer[271] = -70;
        decodeBuffer[272] = 123;
        decodeBuffer[273] = -114;
        decodeBuffer[274] = -81;
        decodeBuffer[275] = 6;
        decodeBuffer[276] = -101;
        decodeBuffer[277] = 7;
        decodeBuffer[278] = 9;
        decodeBuffer[279] = -123;
        decodeBuffer[280] = 117;
        decodeBuffer[281] = 17;
        decodeBuffer[282] = -65;
        decodeBuffer[283] = 26;
        decodeBuffer[284] = -42;
        decodeBuffer[285] = -28;
        decodeBuffer[286] = 69;
        decodeBuffer[287] = 125;
        decodeBuffer[288] = 109;
        decodeBuffer[289] = -90;
        decodeBuffer[290] = 32;
        decodeBuffer[291] = 98;
        decodeBuffer[292] = 37;
        decodeBuffer[293] = -47;
        decodeBuffer[294] = 102;
        decodeBuffer[295] = 81;
        decodeBuffer[296] = 30;
        decodeBuffer[297] = 27;
        decodeBuffer[298] = 109;
        decodeBuffer[299] = 27;
        decodeBuffer[300] = 78;
        decodeBuffer[301] = -84;
        decodeBuffer[302] = -79;
        decodeBuffer[303] = 29;
        decodeBuffer[304] = 19;
        decodeBuffer[305] = 22;
        decodeBuffer[306] = 82;
        decodeBuffer[307] = -87;
        decodeBuffer[308] = -52;
        decodeBuffer[309] = -36;
        decodeBuffer[310] = -108;
        decodeBuffer[311] = -3;
        decodeBuffer[312] = -33;
        decodeBuffer[313] = 87;
        decodeBuffer[314] = 22;
        decodeBuffer[315] = 79;
        decodeBuffer[316] = -13;
        decodeBuffer[317] = -8;
        decodeBuffer[318] = 122;
        decodeBuffer[319] = -60;
        decodeBuffer[320] = 105;
        decodeBuffer[321] = 102;
        decodeBuffer[322] = 31;
        decodeBuffer[323] = 5;
        decodeBuffer[324] = -19;
        decodeBuffer[325] = 27;
        decodeBuffer[326] = -73;
        decodeBuffer[327] = -91;
        decodeBuffer[328] = 94;
        decodeBuffer[329] = -81;
        decodeBuffer[330] = 88;
        decodeBuffer[331] = 114;
        decodeBuffer[332] = 29;
        decodeBuffer[333] = 101;
        decodeBuffer[334] = 73;
        decodeBuffer[335] = -28;
        decodeBuffer[336] = 79;
        decodeBuffer[337] = 16;
        decodeBuffer[338] = -40;
        decodeBuffer[339] = 107;
        decodeBuffer[340] = 91;
        decodeBuffer[341] = -15;
        decodeBuffer[342] = -43;
        decodeBuffer[343] = -14;
        decodeBuffer[344] = 30;
        decodeBuffer[345] = 72;
        decodeBuffer[346] = -33;
        decodeBuffer[347] = 63;
        decodeBuffer[348] = -58;
        decodeBuffer[349] = -85;
        decodeBuffer[350] = 82;
        decodeBuffer[351] = 59;
        decodeBuffer[352] = -127;
        decodeBuffer[353] = -53;
        decodeBuffer[354] = 68;
        decodeBuffer[355] = -76;
        decodeBuffer[356] = -42;
        decodeBuffer[357] = -9;
        decodeBuffer[358] = -101;
        decodeBuffer[359] = 17;
        decodeBuffer[360] = -24;
        decodeBuffer[361] = -56;
        decodeBuffer[362] = 55;
        decodeBuffer[363] = 99;
        decodeBuffer[364] = -100;
        decodeBuffer[365] = 47;
        decodeBuffer[366] = -87;
        decodeBuffer[367] = 120;
        decodeBuffer[368] = -92;
        decodeBuffer[369] = -8;
        decodeBuffer[370] = 121;
        decodeBuffer[371] = -86;
        decodeBuffer[372] = 81;
        decodeBuffer[373] = 52;
        decodeBuffer[374] = -16;
        decodeBuffer[375] = -102;
        decodeBuffer[376] = 73;
        decodeBuffer[377] = 40;
        decodeBuffer[378] = -28;
        decodeBuffer[379] = -42;
        decodeBuffer[380] = -93;
        decodeBuffer[381] = 4;
        decodeBuffer[382] = 34;
        decodeBuffer[383] = -41;
        decodeBuffer[384] = 111;
        decodeBuffer[385] = -104;
        decodeBuffer[386] = -58;
        decodeBuffer[387] = 11;
        decodeBuffer[388] = 61;
        decodeBuffer[389] = 118;
        decodeBuffer[390] = 55;
        decodeBuffer[391] = -65;
        decodeBuffer[392] = -119;
        decodeBuffer[393] = 73;
        decodeBuffer[394] = 72;
        decodeBuffer[395] = -55;
        decodeBuffer[396] = -11;
        decodeBuffer[397] = 110;
        decodeBuffer[398] = -10;
        decodeBuffer[399] = -29;
        decodeBuffer[400] = 10;
        decodeBuffer[401] = 111;
        decodeBuffer[402] = -115;
        decodeBuffer[403] = -104;
        decodeBuffer[404] = 17;
        decodeBuffer[405] = 52;
        decodeBuffer[406] = -46;
        decodeBuffer[407] = -12;
        decodeBuffer[408] = 45;
        decodeBuffer[409] = 41;
        decodeBuffer[410] = 84;
        decodeBuffer[411] = -54;
        decodeBuffer[412] = 56;
        decodeBuffer[413] = -87;
        decodeBuffer[414] = 10;
        decodeBuffer[415] = -47;
        decodeBuffer[416] = -96;
        decodeBuffer[417] = 22;
        decodeBuffer[418] = -2;
        decodeBuffer[419] = 126;
        decodeBuffer[420] = -42;
        decodeBuffer[421] = -2;
        decodeBuffer[422] = 13;
        decodeBuffer[423] = -64;
        decodeBuffer[424] = -17;
        decodeBuffer[425] = -43;
        decodeBuffer[426] = -31;
        decodeBuffer[427] = 99;
        decodeBuffer[428] = 101;
        decodeBuffer[429] = -101;
        decodeBuffer[430] = -95;
        decodeBuffer[431] = -61;
        decodeBuffer[432] = 82;
        decodeBuffer[433] = -103;
        decodeBuffer[434] = -111;
        decodeBuffer[435] = -118;
        decodeBuffer[436] = -88;
        decodeBuffer[437] = -81;
        decodeBuffer[438] = -121;
        decodeBuffer[439] = 64;
        decodeBuffer[440] = 45;
        decodeBuffer[441] = -102;
        decodeBuffer[442] = 2;
        decodeBuffer[443] = 64;
        decodeBuffer[444] = 99;
        decodeBuffer[445] = -94;
        decodeBuffer[446] = -122;
        decodeBuffer[447] = -108;
        decodeBuffer[448] = -28;
        decodeBuffer[449] = 47;
        decodeBuffer[450] = -75;
        decodeBuffer[451] = 27;
        decodeBuffer[452] = -59;
        decodeBuffer[453] = 84;
        decodeBuffer[454] = -86;
        decodeBuffer[455] = -33;
        decodeBuffer[456] = -13;
        decodeBuffer[457] = -63;
        decodeBuffer[458] = 34;
        decodeBuffer[459] = -22;
        decodeBuffer[460] = -27;
        decodeBuffer[461] = -107;
        decodeBuffer[462] = -68;
        decodeBuffer[463] = 117;
        decodeBuffer[464] = -62;
        decodeBuffer[465] = -51;
        decodeBuffer[466] = -49;
        decodeBuffer[467] = 52;
        decodeBuffer[468] = -78;
        decodeBuffer[469] = -83;
        decodeBuffer[470] = 96;
        decodeBuffer[471] = 68;
        decodeBuffer[472] = 115;
        decodeBuffer[473] = 33;
        decodeBuffer[474] = 33;
        decodeBuffer[475] = 79;
        decodeBuffer[476] = -24;
        decodeBuffer[477] = 76;
        decodeBuffer[478] = -90;
        decodeBuffer[479] = -30;
        decodeBuffer[480] = 12;
        decodeBuffer[481] = -78;
        decodeBuffer[482] = -117;
        decodeBuffer[483] = -115;
        decodeBuffer[484] = 70;
        decodeBuffer[485] = 127;
        decodeBuffer[486] = 25;
        decodeBuffer[487] = 111;
        decodeBuffer[488] = 48;
        decodeBuffer[489] = -84;
        decodeBuffer[490] = 75;
        decodeBuffer[491] = 115;
        decodeBuffer[492] = -5;
        decodeBuffer[493] = 92;
        decodeBuffer[494] = -48;
        decodeBuffer[495] = -16;
        decodeBuffer[496] = -46;
        decodeBuffer[497] = 13;
        decodeBuffer[498] = -31;
        decodeBuffer[499] = 117;
        decodeBuffer[500] = 21;
        decodeBuffer[501] = -68;
        decodeBuffer[502] = 54;
        decodeBuffer[503] = 81;
        decodeBuffer[504] = 92;
        decodeBuffer[505] = 83;
        decodeBuffer[506] = 75;
        decodeBuffer[507] = -128;
        decodeBuffer[508] = -118;
        decodeBuffer[509] = 13;
        decodeBuffer[510] = -30;
        decodeBuffer[511] = 126;
        decodeBuffer[512] = -28;
        decodeBuffer[513] = 95;
        decodeBuffer[514] = -8;
        decodeBuffer[515] = -17;
        decodeBuffer[516] = 54;
        decodeBuffer[517] = -64;
        decodeBuffer[518] = -84;
        decodeBuffer[519] = -19;
        decodeBuffer[520] = -3;
        decodeBuffer[521] = 91;
        decodeBuffer[522] = -78;
        decodeBuffer[523] = -106;
        decodeBuffer[524] = -11;
        decodeBuffer[525] = -120;
        decodeBuffer[526] = 82;
        decodeBuffer[527] = -12;
        decodeBuffer[528] = -24;
        decodeBuffer[529] = 118;
        decodeBuffer[530] = 22;
        decodeBuffer[531] = -42;
        decodeBuffer[532] = -106;
        decodeBuffer[533] = 4;
        decodeBuffer[534] = -78;
        decodeBuffer[535] = -31;
        decodeBuffer[536] = -121;
        decodeBuffer[537] = -95;
        decodeBuffer[538] = 24;
        decodeBuffer[539] = 22;
        decodeBuffer[540] = 51;
        decodeBuffer[541] = 52;
        decodeBuffer[542] = -82;
        decodeBuffer[543] = 16;
        decodeBuffer[544] = -32;
        decodeBuffer[545] = 76;
        decodeBuffer[546] = 110;
        decodeBuffer[547] = -8;
        decodeBuffer[548] = -16;
        decodeBuffer[549] = 123;
        decodeBuffer[550] = -83;
        decodeBuffer[551] = -121;
        decodeBuffer[552] = 112;
        decodeBuffer[553] = -37;
        decodeBuffer[554] = -94;
        decodeBuffer[555] = 120;
        decodeBuffer[556] = 86;
        decodeBuffer[557] = -82;
        decodeBuffer[558] = -95;
        decodeBuffer[559] = -58;
        decodeBuffer[560] = -27;
        decodeBuffer[561] = 1;
        decodeBuffer[562] = 99;
        decodeBuffer[563] = 109;
        decodeBuffer[564] = 55;
        decodeBuffer[565] = 27;
        decodeBuffer[566] = 70;
        decodeBuffer[567] = 33;
        decodeBuffer[568] = -81;
        decodeBuffer[569] = 27;
        decodeBuffer[570] = 85;
        decodeBuffer[571] = -36;
        decodeBuffer[572] = 97;
        decodeBuffer[573] = 55;
        decodeBuffer[574] = -70;
        decodeBuffer[575] = -72;
        decodeBuffer[576] = 92;
        decodeBuffer[577] = -4;
        decodeBuffer[578] = 118;
        decodeBuffer[579] = -44;
        decodeBuffer[580] = -33;
        decodeBuffer[581] = 29;
        decodeBuffer[582] = -118;
        decodeBuffer[583] = 39;
        decodeBuffer[584] = -81;
        decodeBuffer[585] = -15;
        decodeBuffer[586] = 27;
        decodeBuffer[587] = -3;
        decodeBuffer[588] = 13;
        decodeBuffer[589] = -73;
        decodeBuffer[590] = 0;
        decodeBuffer[591] = -37;
        decodeBuffer[592] = -85;
        decodeBuffer[593] = -1;
        decodeBuffer[594] = -67;
        decodeBuffer[595] = -20;
        decodeBuffer[596] = 27;
        decodeBuffer[597] = 123;
        decodeBuffer[598] = -50;
        decodeBuffer[599] = 7;
        decodeBuffer[600] = -54;
        decodeBuffer[601] = 86;
        decodeBuffer[602] = -117;
        decodeBuffer[603] = 97;
        decodeBuffer[604] = -60;
        decodeBuffer[605] = -65;
        decodeBuffer[606] = -91;
        decodeBuffer[607] = -82;
        decodeBuffer[608] = 9;
        decodeBuffer[609] = 25;
        decodeBuffer[610] = 127;
        decodeBuffer[611] = 21;
        decodeBuffer[612] = 51;
        decodeBuffer[613] = 51;
        decodeBuffer[614] = 12;
        decodeBuffer[615] = 63;
        decodeBuffer[616] = -120;
        decodeBuffer[617] = 101;
        decodeBuffer[618] = 93;
        decodeBuffer[619] = 93;
        decodeBuffer[620] = -102;
        decodeBuffer[621] = 63;
        decodeBuffer[622] = -114;
        decodeBuffer[623] = -54;
        decodeBuffer[624] = -69;
        decodeBuffer[625] = 78;
        decodeBuffer[626] = 54;
        decodeBuffer[627] = 12;
        decodeBuffer[628] = -64;
        decodeBuffer[629] = -125;
        decodeBuffer[630] = -116;
        decodeBuffer[631] = -49;
        decodeBuffer[632] = 22;
        decodeBuffer[633] = 45;
        decodeBuffer[634] = -92;
        decodeBuffer[635] = 103;
        decodeBuffer[636] = 27;
        decodeBuffer[637] = 15;
        decodeBuffer[638] = -46;
        decodeBuffer[639] = 10;
        decodeBuffer[640] = 123;
        decodeBuffer[641] = 113;
        decodeBuffer[642] = 20;
        decodeBuffer[643] = -22;
        decodeBuffer[644] = -65;
        decodeBuffer[645] = 63;
        decodeBuffer[646] = 57;
        decodeBuffer[647] = 110;
        decodeBuffer[648] = 111;
        decodeBuffer[649] = 30;
        decodeBuffer[650] = 46;
        decodeBuffer[651] = -117;
        decodeBuffer[652] = -76;
        decodeBuffer[653] = 27;
        decodeBuffer[654] = -119;
        decodeBuffer[655] = 63;
        decodeBuffer[656] = 33;
        decodeBuffer[657] = -111;
        decodeBuffer[658] = 51;
        decodeBuffer[659] = -31;
        decodeBuffer[660] = -118;
        decodeBuffer[661] = -105;
        decodeBuffer[662] = 99;
        decodeBuffer[663] = 124;
        decodeBuffer[664] = 1;
        decodeBuffer[665] = -111;
        decodeBuffer[666] = 28;
        decodeBuffer[667] = 55;
        decodeBuffer[668] = -44;
        decodeBuffer[669] = 0;
        decodeBuffer[670] = -24;
        decodeBuffer[671] = -25;
        decodeBuffer[672] = -7;
        decodeBuffer[673] = 94;
        decodeBuffer[674] = 110;
        decodeBuffer[675] = 45;
        decodeBuffer[676] = -127;
        decodeBuffer[677] = -71;
        decodeBuffer[678] = 80;
        decodeBuffer[679] = 23;
        decodeBuffer[680] = 33;
        decodeBuffer[681] = -128;
        decodeBuffer[682] = 38;
        decodeBuffer[683] = -36;
        decodeBuffer[684] = 67;
        decodeBuffer[685] = -123;
        decodeBuffer[686] = -62;
        decodeBuffer[687] = 10;
        decodeBuffer[688] = 62;
        decodeBuffer[689] = 120;
        decodeBuffer[690] = -62;
        decodeBuffer[691] = -28;
        decodeBuffer[692] = -15;
        decodeBuffer[693] = -120;
        decodeBuffer[694] = -27;
        decodeBuffer[695] = -14;
        decodeBuffer[696] = 25;
        decodeBuffer[697] = -109;
        decodeBuffer[698] = -24;
        decodeBuffer[699] = -59;
        decodeBuffer[700] = 43;
        decodeBuffer[701] = 35;
        decodeBuffer[702] = 74;
        decodeBuffer[703] = 44;
        decodeBuffer[704] = 47;
        decodeBuffer[705] = 46;
        decodeBuffer[706] = 97;
        decodeBuffer[707] = 67;
        decodeBuffer[708] = -108;
        decodeBuffer[709] = 6;
        decodeBuffer[710] = 19;
        decodeBuffer[711] = 104;
        decodeBuffer[712] = -10;
        decodeBuffer[713] = -79;
        decodeBuffer[714] = 6;
        decodeBuffer[715] = -82;
        decodeBuffer[716] = 7;
        decodeBuffer[717] = 95;
        decodeBuffer[718] = 105;
        decodeBuffer[719] = 20;
        decodeBuffer[720] = -106;
        decodeBuffer[721] = -99;
        decodeBuffer[722] = -24;
        decodeBuffer[723] = 1;
        decodeBuffer[724] = -60;
        decodeBuffer[725] = 115;
        decodeBuffer[726] = 78;
        decodeBuffer[727] = -11;
        decodeBuffer[728] = 110;
        decodeBuffer[729] = 50;
        decodeBuffer[730] = -21;
        decodeBuffer[731] = 115;
        decodeBuffer[732] = 81;
        decodeBuffer[733] = 120;
        decodeBuffer[734] = -11;
        decodeBuffer[735] = -83;
        decodeBuffer[736] = -25;
        decodeBuffer[737] = -5;
        decodeBuffer[738] = -80;
        decodeBuffer[739] = 94;
        decodeBuffer[740] = -103;
        decodeBuffer[741] = -112;
        decodeBuffer[742] = -111;
        decodeBuffer[743] = -64;
        decodeBuffer[744] = 56;
        decodeBuffer[745] = -42;
        decodeBuffer[746] = -66;
        decodeBuffer[747] = -57;
        decodeBuffer[748] = 90;
        decodeBuffer[749] = -73;
        decodeBuffer[750] = 26;
        decodeBuffer[751] = 61;
        decodeBuffer[752] = 116;
        decodeBuffer[753] = -52;
        decodeBuffer[754] = 103;
        decodeBuffer[755] = 74;
        decodeBuffer[756] = 80;
        decodeBuffer[757] = 84;
        decodeBuffer[758] = -68;
        decodeBuffer[759] = -118;
        decodeBuffer[760] = -46;
        decodeBuffer[761] = -21;
        decodeBuffer[762] = 72;
        decodeBuffer[763] = 1;
        decodeBuffer[764] = -121;
        decodeBuffer[765] = 31;
        decodeBuffer[766] = 107;
        decodeBuffer[767] = 8;
        decodeBuffer[768] = 116;
        decodeBuffer[769] = 83;
        decodeBuffer[770] = -49;
        decodeBuffer[771] = -46;
        decodeBuffer[772] = 33;
        decodeBuffer[773] = -2;
        decodeBuffer[774] = -56;
        decodeBuffer[775] = -25;
        decodeBuffer[776] = 13;
        decodeBuffer[777] = 101;
        decodeBuffer[778] = 112;
        decodeBuffer[779] = 72;
        decodeBuffer[780] = 8;
        decodeBuffer[781] = 15;
        decodeBuffer[782] = 61;
        decodeBuffer[783] = -19;
        decodeBuffer[784] = -82;
        decodeBuffer[785] = 58;
        decodeBuffer[786] = 50;
        decodeBuffer[787] = 108;
        decodeBuffer[788] = -87;
        decodeBuffer[789] = 82;
        decodeBuffer[790] = -24;
        decodeBuffer[791] = 114;
        decodeBuffer[792] = -30;
        decodeBuffer[793] = 28;
        decodeBuffer[794] = -4;
        decodeBuffer[795] = -17;
        decodeBuffer[796] = 32;
        decodeBuffer[797] = 56;
        decodeBuffer[798] = -57;
        decodeBuffer[799] = 96;
        decodeBuffer[800] = 62;
        decodeBuffer[801] = 1;
        decodeBuffer[802] = 62;
        decodeBuffer[803] = -21;
        decodeBuffer[804] = -85;
        decodeBuffer[805] = -123;
        decodeBuffer[806] = 111;
        decodeBuffer[807] = 32;
        decodeBuffer[808] = 25;
        decodeBuffer[809] = 108;
        decodeBuffer[810] = 50;
        decodeBuffer[811] = -58;
        decodeBuffer[812] = 34;
        decodeBuffer[813] = 91;
        decodeBuffer[814] = -95;
        decodeBuffer[815] = -115;
        decodeBuffer[816] = 16;
        decodeBuffer[817] = -124;
        decodeBuffer[818] = -39;
        decodeBuffer[819] = -76;
        decodeBuffer[820] = -77;
        decodeBuffer[821] = 12;
        decodeBuffer[822] = -96;
        decodeBuffer[823] = 74;
        decodeBuffer[824] = -90;
        decodeBuffer[825] = 14;
        decodeBuffer[826] = -87;
        decodeBuffer[827] = 101;
        decodeBuffer[828] = -89;
        decodeBuffer[829] = 106;
        decodeBuffer[830] = 0;
        decodeBuffer[831] = 57;
        decodeBuffer[832] = 63;
        decodeBuffer[833] = 45;
        decodeBuffer[834] = 51;
        decodeBuffer[835] = -27;
        decodeBuffer[836] = 9;
        decodeBuffer[837] = -97;
        decodeBuffer[838] = -79;
        decodeBuffer[839] = 114;
        decodeBuffer[840] = 126;
        decodeBuffer[841] = -13;
        decodeBuffer[842] = 46;
        decodeBuffer[843] = 80;
        decodeBuffer[844] = -25;
        decodeBuffer[845] = -118;
        decodeBuffer[846] = 16;
        decodeBuffer[847] = 116;
        decodeBuffer[848] = 62;
        decodeBuffer[849] = 118;
        decodeBuffer[850] = 115;
        decodeBuffer[851] = 65;
        decodeBuffer[852] = -111;
        decodeBuffer[853] = -94;
        decodeBuffer[854] = -59;
        decodeBuffer[855] = -42;
        decodeBuffer[856] = 20;
        decodeBuffer[857] = -95;
        decodeBuffer[858] = -124;
        decodeBuffer[859] = 46;
        decodeBuffer[860] = -50;
        decodeBuffer[861] = 27;
        decodeBuffer[862] = 30;
        decodeBuffer[863] = -8;
        decodeBuffer[864] = 49;
        decodeBuffer[865] = 39;
        decodeBuffer[866] = 54;
        decodeBuffer[867] = 62;
        decodeBuffer[868] = -22;
        decodeBuffer[869] = -114;
        decodeBuffer[870] = -54;
        decodeBuffer[871] = -28;
        decodeBuffer[872] = -28;
        decodeBuffer[873] = 53;
        decodeBuffer[874] = 40;
        decodeBuffer[875] = 3;
        decodeBuffer[876] = 61;
        decodeBuffer[877] = 17;
        decodeBuffer[878] = -110;
        decodeBuffer[879] = -37;
        decodeBuffer[880] = 94;
        decodeBuffer[881] = -35;
        decodeBuffer[882] = 4;
        decodeBuffer[883] = 28;
        decodeBuffer[884] = 23;
        decodeBuffer[885] = -6;
        decodeBuffer[886] = -13;
        decodeBuffer[887] = -125;
        decodeBuffer[888] = -33;
        decodeBuffer[889] = -85;
        decodeBuffer[890] = 78;
        decodeBuffer[891] = 102;
        decodeBuffer[892] = 25;
        decodeBuffer[893] = -95;
        decodeBuffer[894] = 21;
        decodeBuffer[895] = 121;
        decodeBuffer[896] = 34;
        decodeBuffer[897] = 1;
        decodeBuffer[898] = 70;
        decodeBuffer[899] = 62;
        decodeBuffer[900] = -28;
        decodeBuffer[901] = 76;
        decodeBuffer[902] = -39;
        decodeBuffer[903] = 119;
        decodeBuffer[904] = 73;
        decodeBuffer[905] = 111;
        decodeBuffer[906] = 65;
        decodeBuffer[907] = 127;
        decodeBuffer[908] = 6;
        decodeBuffer[909] = 127;
        decodeBuffer[910] = 83;
        decodeBuffer[911] = 71;
        decodeBuffer[912] = -75;
        decodeBuffer[913] = 94;
        decodeBuffer[914] = 61;
        decodeBuffer[915] = -87;
        decodeBuffer[916] = -88;
        decodeBuffer[917] = 124;
        decodeBuffer[918] = 47;
        decodeBuffer[919] = 84;
        decodeBuffer[920] = -81;
        decodeBuffer[921] = -98;
        decodeBuffer[922] = 0;
        decodeBuffer[923] = -32;
        decodeBuffer[924] = -67;
        decodeBuffer[925] = -25;
        decodeBuffer[926] = 65;
        decodeBuffer[927] = -74;
        decodeBuffer[928] = -113;
        decodeBuffer[929] = -115;
        decodeBuffer[930] = -106;
        decodeBuffer[931] = -56;
        decodeBuffer[932] = -54;
        decodeBuffer[933] = -2;
        decodeBuffer[934] = -72;
        decodeBuffer[935] = -9;
        decodeBuffer[936] = -31;
        decodeBuffer[937] = -100;
        decodeBuffer[938] = 64;
        decodeBuffer[939] = 35;
        decodeBuffer[940] = 86;
        decodeBuffer[941] = -112;
        decodeBuffer[942] = 42;
        decodeBuffer[943] = -69;
        decodeBuffer[944] = 60;
        decodeBuffer[945] = -125;
        decodeBuffer[946] = -52;
        decodeBuffer[947] = -120;
        decodeBuffer[948] = 79;
        decodeBuffer[949] = 83;
        decodeBuffer[950] = -80;
        decodeBuffer[951] = -64;
        decodeBuffer[952] = -54;
        decodeBuffer[953] = 68;
        decodeBuffer[954] = 116;
        decodeBuffer[955] = -89;
        decodeBuffer[956] = -51;
        decodeBuffer[957] = 53;
        decodeBuffer[958] = -36;
        decodeBuffer[959] = 79;
        decodeBuffer[960] = -51;
        decodeBuffer[961] = 52;
        decodeBuffer[962] = -22;
        decodeBuffer[963] = -128;
        decodeBuffer[964] = 49;
        decodeBuffer[965] = -119;
        decodeBuffer[966] = 120;
        decodeBuffer[967] = 9;
        decodeBuffer[968] = 110;
        decodeBuffer[969] = -50;
        decodeBuffer[970] = -52;
        decodeBuffer[971] = -33;
        decodeBuffer[972] = -64;
        decodeBuffer[973] = 37;
        decodeBuffer[974] = -7;
        decodeBuffer[975] = -31;
        decodeBuffer[976] = -21;
        decodeBuffer[977] = -49;
        decodeBuffer[978] = -70;
        decodeBuffer[979] = -24;
        decodeBuffer[980] = -116;
        decodeBuffer[981] = 123;
        decodeBuffer[982] = 103;
        decodeBuffer[983] = -124;
        decodeBuffer[984] = 87;
        decodeBuffer[985] = -110;
        decodeBuffer[986] = -106;
        decodeBuffer[987] = -127;
        decodeBuffer[988] = 46;
        decodeBuffer[989] = -22;
        decodeBuffer[990] = -108;
        decodeBuffer[991] = 120;
        decodeBuffer[992] = -56;
        decodeBuffer[993] = -116;
        decodeBuffer[994] = -121;
        decodeBuffer[995] = 95;
        decodeBuffer[996] = 15;
        decodeBuffer[997] = -114;
        decodeBuffer[998] = -92;
        decodeBuffer[999] = -44;
        decodeBuffer[1000] = 35;
        decodeBuffer[1001] = 109;
        decodeBuffer[1002] = -20;
        decodeBuffer[1003] = 68;
        decodeBuffer[1004] = -39;
        decodeBuffer[1005] = 86;
        decodeBuffer[1006] = -120;
        decodeBuffer[1007] = 5;
        decodeBuffer[1008] = 38;
        decodeBuffer[1009] = 18;
        decodeBuffer[1010] = -83;
        decodeBuffer[1011] = -68;
        decodeBuffer[1012] = -71;
        decodeBuffer[1013] = 110;
        decodeBuffer[1014] = -98;
        decodeBuffer[1015] = 82;
        decodeBuffer[1016] = 57;
        decodeBuffer[1017] = -90;
        decodeBuffer[1018] = 65;
        decodeBuffer[1019] = 4;
        decodeBuffer[1020] = 19;
        decodeBuffer[1021] = 9;
        decodeBuffer[1022] = 63;
        decodeBuffer[1023] = -5;
        decodeBuffer[1024] = 84;
        decodeBuffer[1025] = -14;
        decodeBuffer[1026] = 40;
        decodeBuffer[1027] = -111;
        decodeBuffer[1028] = 16;
        decodeBuffer[1029] = 39;
        decodeBuffer[1030] = -53;
        decodeBuffer[1031] = 87;
        decodeBuffer[1032] = -32;
        decodeBuffer[1033] = 96;
        decodeBuffer[1034] = -76;
        decodeBuffer[1035] = 116;
        decodeBuffer[1036] = -78;
        decodeBuffer[1037] = 76;
        decodeBuffer[1038] = 2;
        decodeBuffer[1039] = -66;
        decodeBuffer[1040] = -56;
        decodeBuffer[1041] = 67;
        decodeBuffer[1042] = -63;
        decodeBuffer[1043] = 42;
        decodeBuffer[1044] = -7;
        decodeBuffer[1045] = -19;
        decodeBuffer[1046] = 95;
        decodeBuffer[1047] = 61;
        decodeBuffer[1048] = 37;
        decodeBuffer[1049] = -43;
        decodeBuffer[1050] = -77;
        decodeBuffer[1051] = 112;
        decodeBuffer[1052] = 29;
        decodeBuffer[1053] = 87;
        decodeBuffer[1054] = -10;
        decodeBuffer[1055] = -36;
        decodeBuffer[1056] = 86;
        decodeBuffer[1057] = 88;
        decodeBuffer[1058] = -2;
        decodeBuffer[1059] = -106;
        decodeBuffer[1060] = -13;
        decodeBuffer[1061] = -128;
        decodeBuffer[1062] = -75;
        decodeBuffer[1063] = -97;
        decodeBuffer[1064] = -67;
        decodeBuffer[1065] = 49;
        decodeBuffer[1066] = 126;
        decodeBuffer[1067] = -65;
        decodeBuffer[1068] = 67;
        decodeBuffer[1069] = 104;
        decodeBuffer[1070] = -59;
        decodeBuffer[1071] = -96;
        decodeBuffer[1072] = 50;
        decodeBuffer[1073] = 48;
        decodeBuffer[1074] = -51;
        decodeBuffer[1075] = 34;
        decodeBuffer[1076] = 16;
        decodeBuffer[1077] = 33;
        decodeBuffer[1078] = -101;
        decodeBuffer[1079] = 8;
        decodeBuffer[1080] = 9;
        decodeBuffer[1081] = -27;
        decodeBuffer[1082] = -118;
        decodeBuffer[1083] = -10;
        decodeBuffer[1084] = 71;
        decodeBuffer[1085] = -50;
        decodeBuffer[1086] = -39;
        decodeBuffer[1087] = 99;
        decodeBuffer[1088] = 52;
        decodeBuffer[1089] = 84;
        decodeBuffer[1090] = -19;
        decodeBuffer[1091] = 57;
        decodeBuffer[1092] = -31;
        decodeBuffer[1093] = 81;
        decodeBuffer[1094] = 63;
        decodeBuffer[1095] = -77;
        decodeBuffer[1096] = -100;
        decodeBuffer[1097] = 80;
        decodeBuffer[1098] = 114;
        decodeBuffer[1099] = -15;
        decodeBuffer[1100] = 25;
        decodeBuffer[1101] = 46;
        decodeBuffer[1102] = 77;
        decodeBuffer[1103] = 4;
        decodeBuffer[1104] = -70;
        decodeBuffer[1105] = 55;
        decodeBuffer[1106] = -116;
        decodeBuffer[1107] = 125;
        decodeBuffer[1108] = 12;
        decodeBuffer[1109] = -11;
        decodeBuffer[1110] = 68;
        decodeBuffer[1111] = -47;
        decodeBuffer[1112] = -29;
        decodeBuffer[1113] = -115;
        decodeBuffer[1114] = 34;
        decodeBuffer[1115] = 96;
        decodeBuffer[1116] = 116;
        decodeBuffer[1117] = 96;
        decodeBuffer[1118] = 9;
        decodeBuffer[1119] = -47;
        decodeBuffer[1120] = 36;
        decodeBuffer[1121] = 66;
        decodeBuffer[1122] = -57;
        decodeBuffer[1123] = -122;
        decodeBuffer[1124] = 19;
        decodeBuffer[1125] = 111;
        decodeBuffer[1126] = -7;
        decodeBuffer[1127] = 1;
        decodeBuffer[1128] = -28;
        decodeBuffer[1129] = 34;
        decodeBuffer[1130] = -77;
        decodeBuffer[1131] = 54;
        decodeBuffer[1132] = 42;
        decodeBuffer[1133] = 106;
        decodeBuffer[1134] = -108;
        decodeBuffer[1135] = 66;
        decodeBuffer[1136] = -83;
        decodeBuffer[1137] = 32;
        decodeBuffer[1138] = 34;
        decodeBuffer[1139] = 56;
        decodeBuffer[1140] = 78;
        decodeBuffer[1141] = -10;
        decodeBuffer[1142] = 50;
        decodeBuffer[1143] = 88;
        decodeBuffer[1144] = -103;
        decodeBuffer[1145] = 110;
        decodeBuffer[1146] = -97;
        decodeBuffer[1147] = 82;
        decodeBuffer[1148] = -17;
        decodeBuffer[1149] = 35;
        decodeBuffer[1150] = 7;
        decodeBuffer[1151] = 16;
        decodeBuffer[1152] = -36;
        decodeBuffer[1153] = 103;
        decodeBuffer[1154] = 93;
        decodeBuffer[1155] = -24;
        decodeBuffer[1156] = -96;
        decodeBuffer[1157] = -108;
        decodeBuffer[1158] = -49;
        decodeBuffer[1159] = -104;
        decodeBuffer[1160] = -80;
        decodeBuffer[1161] = 46;
        decodeBuffer[1162] = 83;
        decodeBuffer[1163] = -120;
        decodeBuffer[1164] = -38;
        decodeBuffer[1165] = 51;
        decodeBuffer[1166] = -55;
        decodeBuffer[1167] = -49;
        decodeBuffer[1168] = -65;
        decodeBuffer[1169] = -106;
        decodeBuffer[1170] = -36;
        decodeBuffer[1171] = -28;
        decodeBuffer[1172] = -107;
        decodeBuffer[1173] = -109;
        decodeBuffer[1174] = 49;
        decodeBuffer[1175] = -40;
        decodeBuffer[1176] = -106;
        decodeBuffer[1177] = -52;
        decodeBuffer[1178] = 24;
        decodeBuffer[1179] = -106;
        decodeBuffer[1180] = -107;
        decodeBuffer[1181] = 76;
        decodeBuffer[1182] = -128;
        decodeBuffer[1183] = -125;
        decodeBuffer[1184] = -6;
        decodeBuffer[1185] = 8;
        decodeBuffer[1186] = 94;
        decodeBuffer[1187] = -30;
        decodeBuffer[1188] = 39;
        decodeBuffer[1189] = -51;
        decodeBuffer[1190] = -6;
        decodeBuffer[1191] = -103;
        decodeBuffer[1192] = 61;
        decodeBuffer[1193] = -33;
        decodeBuffer[1194] = 9;
        decodeBuffer[1195] = 50;
        decodeBuffer[1196] = 18;
        decodeBuffer[1197] = -74;
        decodeBuffer[1198] = 117;
        decodeBuffer[1199] = 0;
        decodeBuffer[1200] = 89;
        decodeBuffer[1201] = 41;
        decodeBuffer[1202] = -48;
        decodeBuffer[1203] = 46;
        decodeBuffer[1204] = -86;
        decodeBuffer[1205] = 33;
        decodeBuffer[1206] = -115;
        decodeBuffer[1207] = -49;
        decodeBuffer[1208] = -26;
        decodeBuffer[1209] = -66;
        decodeBuffer[1210] = 80;
        decodeBuffer[1211] = 74;
        decodeBuffer[1212] = 8;
        decodeBuffer[1213] = -128;
        decodeBuffer[1214] = 14;
        decodeBuffer[1215] = 99;
        decodeBuffer[1216] = -77;
        decodeBuffer[1217] = 20;
        decodeBuffer[1218] = -33;
        decodeBuffer[1219] = 88;
        decodeBuffer[1220] = 15;
        decodeBuffer[1221] = 102;
        decodeBuffer[1222] = -98;
        decodeBuffer[1223] = -12;
        decodeBuffer[1224] = 123;
        decodeBuffer[1225] = 2;
        decodeBuffer[1226] = -14;
        decodeBuffer[1227] = 84;
        decodeBuffer[1228] = 42;
        decodeBuffer[1229] = -70;
        decodeBuffer[1230] = 64;
        decodeBuffer[1231] = -15;
        decodeBuffer[1232] = -34;
        decodeBuffer[1233] = -48;
        decodeBuffer[1234] = 8;
        decodeBuffer[1235] = 71;
        decodeBuffer[1236] = 62;
        decodeBuffer[1237] = -86;
        decodeBuffer[1238] = -36;
        decodeBuffer[1239] = -63;
        decodeBuffer[1240] = 72;
        decodeBuffer[1241] = 39;
        decodeBuffer[1242] = 52;
        decodeBuffer[1243] = 33;
        decodeBuffer[1244] = 86;
        decodeBuffer[1245] = -104;
        decodeBuffer[1246] = 55;
        decodeBuffer[1247] = 83;
        decodeBuffer[1248] = -53;
        decodeBuffer[1249] = -28;
        decodeBuffer[1250] = 47;
        decodeBuffer[1251] = -52;
        decodeBuffer[1252] = 74;
        decodeBuffer[1253] = 31;
        decodeBuffer[1254] = -106;
        decodeBuffer[1255] = -111;
        decodeBuffer[1256] = 32;
        decodeBuffer[1257] = 32;
        decodeBuffer[1258] = 21;
        decodeBuffer[1259] = 70;
        decodeBuffer[1260] = 55;
        decodeBuffer[1261] = 23;
        decodeBuffer[1262] = -91;
        decodeBuffer[1263] = 61;
        decodeBuffer[1264] = 78;
        decodeBuffer[1265] = -115;
        decodeBuffer[1266] = -56;
        decodeBuffer[1267] = -79;
        decodeBuffer[1268] = -104;
        decodeBuffer[1269] = -40;
        decodeBuffer[1270] = -35;
        decodeBuffer[1271] = -12;
        decodeBuffer[1272] = -50;
        decodeBuffer[1273] = -124;
        decodeBuffer[1274] = 89;
        decodeBuffer[1275] = 19;
        decodeBuffer[1276] = -46;
        decodeBuffer[1277] = 2;
        decodeBuffer[1278] = 122;
        decodeBuffer[1279] = 9;
        decodeBuffer[1280] = 20;
        decodeBuffer[1281] = -79;
        decodeBuffer[1282] = -101;
        decodeBuffer[1283] = 118;
        decodeBuffer[1284] = 44;
        decodeBuffer[1285] = 12;
        decodeBuffer[1286] = 20;
        decodeBuffer[1287] = 100;
        decodeBuffer[1288] = -101;
        decodeBuffer[1289] = 79;
        decodeBuffer[1290] = -83;
        decodeBuffer[1291] = 51;
        decodeBuffer[1292] = 103;
        decodeBuffer[1293] = 6;
        decodeBuffer[1294] = 58;
        decodeBuffer[1295] = 66;
        decodeBuffer[1296] = 95;
        decodeBuffer[1297] = 126;
        decodeBuffer[1298] = 6;
        decodeBuffer[1299] = -46;
        decodeBuffer[1300] = -73;
        decodeBuffer[1301] = 64;
        decodeBuffer[1302] = 97;
        decodeBuffer[1303] = 53;
        decodeBuffer[1304] = 32;
        decodeBuffer[1305] = -93;
        decodeBuffer[1306] = -100;
        decodeBuffer[1307] = -84;
        decodeBuffer[1308] = -90;
        decodeBuffer[1309] = -82;
        decodeBuffer[1310] = 113;
        decodeBuffer[1311] = 5;
        decodeBuffer[1312] = -57;
        decodeBuffer[1313] = 20;
        decodeBuffer[1314] = 12;
        decodeBuffer[1315] = -38;
        decodeBuffer[1316] = -68;
        decodeBuffer[1317] = -105;
        decodeBuffer[1318] = -95;
        decodeBuffer[1319] = 4;
        decodeBuffer[1320] = 55;
        decodeBuffer[1321] = -25;
        decodeBuffer[1322] = 67;
        decodeBuffer[1323] = 5;
        decodeBuffer[1324] = 98;
        decodeBuffer[1325] = -95;
        decodeBuffer[1326] = 12;
        decodeBuffer[1327] = 62;
        decodeBuffer[1328] = 66;
        decodeBuffer[1329] = -101;
        decodeBuffer[1330] = -118;
        decodeBuffer[1331] = -97;
        decodeBuffer[1332] = -42;
        decodeBuffer[1333] = -20;
        decodeBuffer[1334] = 1;
        decodeBuffer[1335] = -86;
        decodeBuffer[1336] = -40;
        decodeBuffer[1337] = 50;
        decodeBuffer[1338] = 93;
        decodeBuffer[1339] = -55;
        decodeBuffer[1340] = -104;
        decodeBuffer[1341] = 14;
        decodeBuffer[1342] = 85;
        decodeBuffer[1343] = -60;
        decodeBuffer[1344] = 40;
        decodeBuffer[1345] = 94;
        decodeBuffer[1346] = 59;
        decodeBuffer[1347] = 116;
        decodeBuffer[1348] = 5;
        decodeBuffer[1349] = -93;
        decodeBuffer[1350] = 24;
        decodeBuffer[1351] = -43;
        decodeBuffer[1352] = -1;
        decodeBuffer[1353] = -23;
        decodeBuffer[1354] = -58;
        decodeBuffer[1355] = -64;
        decodeBuffer[1356] = 87;
        decodeBuffer[1357] = -29;
        decodeBuffer[1358] = 24;
        decodeBuffer[1359] = -19;
        decodeBuffer[1360] = 17;
        decodeBuffer[1361] = 107;
        decodeBuffer[1362] = -69;
        decodeBuffer[1363] = -37;
        decodeBuffer[1364] = -37;
        decodeBuffer[1365] = 13;
        decodeBuffer[1366] = -65;
        decodeBuffer[1367] = 8;
        decodeBuffer[1368] = -104;
        decodeBuffer[1369] = -28;
        decodeBuffer[1370] = 96;
        decodeBuffer[1371] = -43;
        decodeBuffer[1372] = -28;
        decodeBuffer[1373] = -15;
        decodeBuffer[1374] = -64;
        decodeBuffer[1375] = -10;
        decodeBuffer[1376] = -18;
        decodeBuffer[1377] = 0;
        decodeBuffer[1378] = -21;
        decodeBuffer[1379] = 52;
        decodeBuffer[1380] = 36;
        decodeBuffer[1381] = -19;
        decodeBuffer[1382] = -17;
        decodeBuffer[1383] = -4;
        decodeBuffer[1384] = 81;
        decodeBuffer[1385] = -11;
        decodeBuffer[1386] = -43;
        decodeBuffer[1387] = 45;
        decodeBuffer[1388] = 20;
        decodeBuffer[1389] = 2;
        decodeBuffer[1390] = -88;
        decodeBuffer[1391] = -35;
        decodeBuffer[1392] = 67;
        decodeBuffer[1393] = 119;
        decodeBuffer[1394] = -72;
        decodeBuffer[1395] = -30;
        decodeBuffer[1396] = 23;
        decodeBuffer[1397] = 72;
        decodeBuffer[1398] = -92;
        decodeBuffer[1399] = -47;
        decodeBuffer[1400] = -58;
        decodeBuffer[1401] = 82;
        decodeBuffer[1402] = -83;
        decodeBuffer[1403] = -91;
        decodeBuffer[1404] = -63;
        decodeBuffer[1405] = -111;
        decodeBuffer[1406] = -11;
        decodeBuffer[1407] = 119;
        decodeBuffer[1408] = -115;
        decodeBuffer[1409] = 23;
        decodeBuffer[1410] = -35;
        decodeBuffer[1411] = 5;
        decodeBuffer[1412] = -29;
        decodeBuffer[1413] = -115;
        decodeBuffer[1414] = 45;
        decodeBuffer[1415] = 93;
        decodeBuffer[1416] = -23;
        decodeBuffer[1417] = 95;
        decodeBuffer[1418] = 92;
        decodeBuffer[1419] = 48;
        decodeBuffer[1420] = -109;
        decodeBuffer[1421] = 6;
        decodeBuffer[1422] = -65;
        decodeBuffer[1423] = 5;
        decodeBuffer[1424] = 47;
        decodeBuffer[1425] = 8;
        decodeBuffer[1426] = -34;
        decodeBuffer[1427] = -94;
        decodeBuffer[1428] = 108;
        decodeBuffer[1429] = -31;
        decodeBuffer[1430] = 46;
        decodeBuffer[1431] = -98;
        decodeBuffer[1432] = -55;
        decodeBuffer[1433] = 34;
        decodeBuffer[1434] = -124;
        decodeBuffer[1435] = -24;
        decodeBuffer[1436] = -41;
        decodeBuffer[1437] = 105;
        decodeBuffer[1438] = 46;
        decodeBuffer[1439] = 10;
        decodeBuffer[1440] = -114;
        decodeBuffer[1441] = -40;
        decodeBuffer[1442] = 107;
        decodeBuffer[1443] = -122;
        decodeBuffer[1444] = -6;
        decodeBuffer[1445] = -106;
        decodeBuffer[1446] = -114;
        decodeBuffer[1447] = 8;
        decodeBuffer[1448] = 19;
        decodeBuffer[1449] = -93;
        decodeBuffer[1450] = -85;
        decodeBuffer[1451] = -90;
        decodeBuffer[1452] = -41;
        decodeBuffer[1453] = -31;
        decodeBuffer[1454] = 113;
        decodeBuffer[1455] = 29;
        decodeBuffer[1456] = -48;
        decodeBuffer[1457] = 123;
        decodeBuffer[1458] = 115;
        decodeBuffer[1459] = 91;
        decodeBuffer[1460] = 68;
        decodeBuffer[1461] = 27;
        decodeBuffer[1462] = 36;
        decodeBuffer[1463] = 58;
        decodeBuffer[1464] = 118;
        decodeBuffer[1465] = -97;
        decodeBuffer[1466] = -67;
        decodeBuffer[1467] = 122;
        decodeBuffer[1468] = 2;
        decodeBuffer[1469] = 58;
        decodeBuffer[1470] = 70;
        decodeBuffer[1471] = 104;
        decodeBuffer[1472] = 55;
        decodeBuffer[1473] = 6;
        decodeBuffer[1474] = 47;
        decodeBuffer[1475] = 98;
        decodeBuffer[1476] = -75;
        decodeBuffer[1477] = -72;
        decodeBuffer[1478] = 46;
        decodeBuffer[1479] = 54;
        decodeBuffer[1480] = 68;
        decodeBuffer[1481] = -79;
        decodeBuffer[1482] = 84;
        decodeBuffer[1483] = 26;
        decodeBuffer[1484] = 51;
        decodeBuffer[1485] = -32;
        decodeBuffer[1486] = 103;
        decodeBuffer[1487] = -5;
        decodeBuffer[1488] = 53;
        decodeBuffer[1489] = -8;
        decodeBuffer[1490] = 121;
        decodeBuffer[1491] = -20;
        decodeBuffer[1492] = -79;
        decodeBuffer[1493] = 104;
        decodeBuffer[1494] = -40;
        decodeBuffer[1495] = 89;
        decodeBuffer[1496] = 48;
        decodeBuffer[1497] = -29;
        decodeBuffer[1498] = -99;
        decodeBuffer[1499] = -92;
        decodeBuffer[1500] = -65;
        decodeBuffer[1501] = 95;
        decodeBuffer[1502] = 58;
        decodeBuffer[1503] = -103;
        decodeBuffer[1504] = -17;
        decodeBuffer[1505] = -99;
        decodeBuffer[1506] = -111;
        decodeBuffer[1507] = 64;
        decodeBuffer[1508] = -66;
        decodeBuffer[1509] = -97;
        decodeBuffer[1510] = 114;
        decodeBuffer[1511] = 112;
        decodeBuffer[1512] = -20;
        decodeBuffer[1513] = -17;
        decodeBuffer[1514] = -67;
        decodeBuffer[1515] = 66;
        decodeBuffer[1516] = 1;
        decodeBuffer[1517] = 95;
        decodeBuffer[1518] = 118;
        decodeBuffer[1519] = -33;
        decodeBuffer[1520] = -6;
        decodeBuffer[1521] = -103;
        decodeBuffer[1522] = -90;
        decodeBuffer[1523] = -116;
        decodeBuffer[1524] = 61;
        decodeBuffer[1525] = -77;
        decodeBuffer[1526] = -115;
        decodeBuffer[1527] = -8;
        decodeBuffer[1528] = 95;
        decodeBuffer[1529] = 74;
        decodeBuffer[1530] = 35;
        decodeBuffer[1531] = -89;
        decodeBuffer[1532] = -122;
        decodeBuffer[1533] = 31;
        decodeBuffer[1534] = 91;
        decodeBuffer[1535] = -9;
        decodeBuffer[1536] = 58;
        decodeBuffer[1537] = -8;
        decodeBuffer[1538] = -116;
        decodeBuffer[1539] = -110;
        decodeBuffer[1540] = -11;
        decodeBuffer[1541] = 49;
        decodeBuffer[1542] = 40;
        decodeBuffer[1543] = -79;
        decodeBuffer[1544] = 62;
        decodeBuffer[1545] = -91;
        decodeBuffer[1546] = 94;
        decodeBuffer[1547] = -21;
        decodeBuffer[1548] = -71;
        decodeBuffer[1549] = -5;
        decodeBuffer[1550] = 72;
        decodeBuffer[1551] = -98;
        decodeBuffer[1552] = -67;
        decodeBuffer[1553] = -48;
        decodeBuffer[1554] = 72;
        decodeBuffer[1555] = -20;
        decodeBuffer[1556] = 116;
        decodeBuffer[1557] = -104;
        decodeBuffer[1558] = 122;
        decodeBuffer[1559] = -121;
        decodeBuffer[1560] = 27;
        decodeBuffer[1561] = 11;
        decodeBuffer[1562] = 127;
        decodeBuffer[1563] = 66;
        decodeBuffer[1564] = 94;
        decodeBuffer[1565] = 51;
        decodeBuffer[1566] = -117;
        decodeBuffer[1567] = -56;
        decodeBuffer[1568] = 124;
        decodeBuffer[1569] = 100;
        decodeBuffer[1570] = 32;
        decodeBuffer[1571] = -13;
        decodeBuffer[1572] = -18;
        decodeBuffer[1573] = 45;
        decodeBuffer[1574] = 27;
        decodeBuffer[1575] = 72;
        decodeBuffer[1576] = 3;
        decodeBuffer[1577] = -53;
        decodeBuffer[1578] = 102;
        decodeBuffer[1579] = 83;
        decodeBuffer[1580] = 92;
        decodeBuffer[1581] = 1;
        decodeBuffer[1582] = -85;
        decodeBuffer[1583] = -70;
        decodeBuffer[1584] = -35;
        decodeBuffer[1585] = -112;
        decodeBuffer[1586] = 48;
        decodeBuffer[1587] = -79;
        decodeBuffer[1588] = 98;
        decodeBuffer[1589] = -46;
        decodeBuffer[1590] = 124;
        decodeBuffer[1591] = 29;
        decodeBuffer[1592] = 44;
        decodeBuffer[1593] = 12;
        decodeBuffer[1594] = -13;
        decodeBuffer[1595] = 93;
        decodeBuffer[1596] = -106;
        decodeBuffer[1597] = 1;
        decodeBuffer[1598] = -116;
        decodeBuffer[1599] = 89;
        decodeBuffer[1600] = 3;
        decodeBuffer[1601] = 54;
        decodeBuffer[1602] = -77;
        decodeBuffer[1603] = 24;
        decodeBuffer[1604] = -37;
        decodeBuffer[1605] = 74;
        decodeBuffer[1606] = 108;
        decodeBuffer[1607] = -54;
        decodeBuffer[1608] = -74;
        decodeBuffer[1609] = -85;
        decodeBuffer[1610] = 37;
        decodeBuffer[1611] = 77;
        decodeBuffer[1612] = 56;
        decodeBuffer[1613] = 16;
        decodeBuffer[1614] = 108;
        decodeBuffer[1615] = 123;
        decodeBuffer[1616] = -84;
        decodeBuffer[1617] = 126;
        decodeBuffer[1618] = 125;
        decodeBuffer[1619] = -10;
        decodeBuffer[1620] = -25;
        decodeBuffer[1621] = 102;
        decodeBuffer[1622] = -62;
        decodeBuffer[1623] = 8;
        decodeBuffer[1624] = 78;
        decodeBuffer[1625] = -51;
        decodeBuffer[1626] = 87;
        decodeBuffer[1627] = -33;
        decodeBuffer[1628] = 125;
        decodeBuffer[1629] = 95;
        decodeBuffer[1630] = -120;
        decodeBuffer[1631] = -81;
        decodeBuffer[1632] = -124;
        decodeBuffer[1633] = -20;
        decodeBuffer[1634] = -84;
        decodeBuffer[1635] = -96;
        decodeBuffer[1636] = -101;
        decodeBuffer[1637] = 58;
        decodeBuffer[1638] = -16;
        decodeBuffer[1639] = 114;
        decodeBuffer[1640] = -13;
        decodeBuffer[1641] = 124;
        decodeBuffer[1642] = 88;
        decodeBuffer[1643] = -61;
        decodeBuffer[1644] = -82;
        decodeBuffer[1645] = -12;
        decodeBuffer[1646] = 23;
        decodeBuffer[1647] = 95;
        decodeBuffer[1648] = -51;
        decodeBuffer[1649] = 83;
        decodeBuffer[1650] = -84;
        decodeBuffer[1651] = 38;
        decodeBuffer[1652] = 31;
        decodeBuffer[1653] = -7;
        decodeBuffer[1654] = 54;
        decodeBuffer[1655] = -75;
        decodeBuffer[1656] = -127;
        decodeBuffer[1657] = -34;
        decodeBuffer[1658] = 66;
        decodeBuffer[1659] = 44;
        decodeBuffer[1660] = -120;
        decodeBuffer[1661] = -127;
        decodeBuffer[1662] = 92;
        decodeBuffer[1663] = 61;
        decodeBuffer[1664] = -11;
        decodeBuffer[1665] = -94;
        decodeBuffer[1666] = -66;
        decodeBuffer[1667] = 102;
        decodeBuffer[1668] = 52;
        decodeBuffer[1669] = -76;
        decodeBuffer[1670] = -95;
        decodeBuffer[1671] = 32;
        decodeBuffer[1672] = 123;
        decodeBuffer[1673] = 80;
        decodeBuffer[1674] = 19;
        decodeBuffer[1675] = 22;
        decodeBuffer[1676] = 49;
        decodeBuffer[1677] = 65;
        decodeBuffer[1678] = 113;
        decodeBuffer[1679] = 41;
        decodeBuffer[1680] = 59;
        decodeBuffer[1681] = -101;
        decodeBuffer[1682] = 74;
        decodeBuffer[1683] = 30;
        decodeBuffer[1684] = 83;
        decodeBuffer[1685] = 105;
        decodeBuffer[1686] = -128;
        decodeBuffer[1687] = 46;
        decodeBuffer[1688] = 8;
        decodeBuffer[1689] = 66;
        decodeBuffer[1690] = 65;
        decodeBuffer[1691] = -38;
        decodeBuffer[1692] = -96;
        decodeBuffer[1693] = -9;
        decodeBuffer[1694] = 25;
        decodeBuffer[1695] = 119;
        decodeBuffer[1696] = -127;
        decodeBuffer[1697] = -13;
        decodeBuffer[1698] = -23;
        decodeBuffer[1699] = -34;
        decodeBuffer[1700] = 94;
        decodeBuffer[1701] = 117;
        decodeBuffer[1702] = -34;
        decodeBuffer[1703] = 73;
        decodeBuffer[1704] = -62;
        decodeBuffer[1705] = 38;
        decodeBuffer[1706] = -57;
        decodeBuffer[1707] = -50;
        decodeBuffer[1708] = 64;
        decodeBuffer[1709] = 116;
        decodeBuffer[1710] = -64;
        decodeBuffer[1711] = 122;
        decodeBuffer[1712] = 117;
        decodeBuffer[1713] = -44;
        decodeBuffer[1714] = -61;
        decodeBuffer[1715] = -58;
        decodeBuffer[1716] = -57;
        decodeBuffer[1717] = -48;
        decodeBuffer[1718] = 106;
        decodeBuffer[1719] = 53;
        decodeBuffer[1720] = 63;
        decodeBuffer[1721] = -82;
        decodeBuffer[1722] = 92;
        decodeBuffer[1723] = 43;
        decodeBuffer[1724] = -73;
        decodeBuffer[1725] = -90;
        decodeBuffer[1726] = -27;
        decodeBuffer[1727] = 73;
        decodeBuffer[1728] = 31;
        decodeBuffer[1729] = 1;
        decodeBuffer[1730] = -66;
        decodeBuffer[1731] = -61;
        decodeBuffer[1732] = -59;
        decodeBuffer[1733] = 63;
        decodeBuffer[1734] = -64;
        decodeBuffer[1735] = -3;
        decodeBuffer[1736] = 112;
        decodeBuffer[1737] = -38;
        decodeBuffer[1738] = -7;
        decodeBuffer[1739] = -24;
        decodeBuffer[1740] = -84;
        decodeBuffer[1741] = -10;
        decodeBuffer[1742] = -40;
        decodeBuffer[1743] = -78;
        decodeBuffer[1744] = 66;
        decodeBuffer[1745] = 71;
        decodeBuffer[1746] = 15;
        decodeBuffer[1747] = 83;
        decodeBuffer[1748] = -85;
        decodeBuffer[1749] = -55;
        decodeBuffer[1750] = -96;
        decodeBuffer[1751] = 47;
        decodeBuffer[1752] = -47;
        decodeBuffer[1753] = 124;
        decodeBuffer[1754] = -70;
        decodeBuffer[1755] = -114;
        decodeBuffer[1756] = 6;
        decodeBuffer[1757] = 22;
        decodeBuffer[1758] = 68;
        decodeBuffer[1759] = -81;
        decodeBuffer[1760] = 36;
        decodeBuffer[1761] = 96;
        decodeBuffer[1762] = -92;
        decodeBuffer[1763] = 66;
        decodeBuffer[1764] = -91;
        decodeBuffer[1765] = 109;
        decodeBuffer[1766] = -102;
        decodeBuffer[1767] = 72;
        decodeBuffer[1768] = 65;
        decodeBuffer[1769] = -113;
        decodeBuffer[1770] = -60;
        decodeBuffer[1771] = 102;
        decodeBuffer[1772] = 83;
        decodeBuffer[1773] = 73;
        decodeBuffer[1774] = 39;
        decodeBuffer[1775] = -99;
        decodeBuffer[1776] = 41;
        decodeBuffer[1777] = 80;
        decodeBuffer[1778] = -48;
        decodeBuffer[1779] = 17;
        decodeBuffer[1780] = 21;
        decodeBuffer[1781] = -57;
        decodeBuffer[1782] = 106;
        decodeBuffer[1783] = 106;
        decodeBuffer[1784] = -64;
        decodeBuffer[1785] = -65;
        decodeBuffer[1786] = 32;
        decodeBuffer[1787] = 69;
        decodeBuffer[1788] = 59;
        decodeBuffer[1789] = -69;
        decodeBuffer[1790] = -28;
        decodeBuffer[1791] = 86;
        decodeBuffer[1792] = 23;
        decodeBuffer[1793] = 96;
        decodeBuffer[1794] = -127;
        decodeBuffer[1795] = -91;
        decodeBuffer[1796] = -67;
        decodeBuffer[1797] = -45;
        decodeBuffer[1798] = -17;
        decodeBuffer[1799] = -105;
        decodeBuffer[1800] = 122;
        decodeBuffer[1801] = -104;
        decodeBuffer[1802] = -111;
        decodeBuffer[1803] = 6;
        decodeBuffer[1804] = -23;
        decodeBuffer[1805] = -16;
        decodeBuffer[1806] = -92;
        decodeBuffer[1807] = 95;
        decodeBuffer[1808] = -35;
        decodeBuffer[1809] = 64;
        decodeBuffer[1810] = 63;
        decodeBuffer[1811] = 14;
        decodeBuffer[1812] = 66;
        decodeBuffer[1813] = -111;
        decodeBuffer[1814] = -55;
        decodeBuffer[1815] = -108;
        decodeBuffer[1816] = 119;
        decodeBuffer[1817] = 48;
        decodeBuffer[1818] = 72;
        decodeBuffer[1819] = -56;
        decodeBuffer[1820] = 5;
        decodeBuffer[1821] = 95;
        decodeBuffer[1822] = 62;
        decodeBuffer[1823] = 120;
        decodeBuffer[1824] = 103;
        decodeBuffer[1825] = -85;
        decodeBuffer[1826] = 109;
        decodeBuffer[1827] = 60;
        decodeBuffer[1828] = -82;
        decodeBuffer[1829] = -37;
        decodeBuffer[1830] = -73;
        decodeBuffer[1831] = 4;
        decodeBuffer[1832] = 104;
        decodeBuffer[1833] = -60;
        decodeBuffer[1834] = -35;
        decodeBuffer[1835] = 100;
        decodeBuffer[1836] = -93;
        decodeBuffer[1837] = -92;
        decodeBuffer[1838] = 80;
        decodeBuffer[1839] = 116;
        decodeBuffer[1840] = -52;
        decodeBuffer[1841] = -16;
        decodeBuffer[1842] = 27;
        decodeBuffer[1843] = 65;
        decodeBuffer[1844] = -83;
        decodeBuffer[1845] = -42;
        decodeBuffer[1846] = -27;
        decodeBuffer[1847] = 18;
        decodeBuffer[1848] = 92;
        decodeBuffer[1849] = 114;
        decodeBuffer[1850] = -3;
        decodeBuffer[1851] = 76;
        decodeBuffer[1852] = -114;
        decodeBuffer[1853] = -77;
        decodeBuffer[1854] = 97;
        decodeBuffer[1855] = 98;
        decodeBuffer[1856] = -70;
        decodeBuffer[1857] = 96;
        decodeBuffer[1858] = 58;
        decodeBuffer[1859] = -64;
        decodeBuffer[1860] = -126;
        decodeBuffer[1861] = -31;
        decodeBuffer[1862] = -32;
        decodeBuffer[1863] = -122;
        decodeBuffer[1864] = 89;
        decodeBuffer[1865] = -106;
        decodeBuffer[1866] = 21;
        decodeBuffer[1867] = -76;
        decodeBuffer[1868] = -79;
        decodeBuffer[1869] = -94;
        decodeBuffer[1870] = 39;
        decodeBuffer[1871] = 78;
        decodeBuffer[1872] = 72;
        decodeBuffer[1873] = 124;
        decodeBuffer[1874] = 90;
        decodeBuffer[1875] = 68;
        decodeBuffer[1876] = 85;
        decodeBuffer[1877] = 78;
        decodeBuffer[1878] = 97;
        decodeBuffer[1879] = 82;
        decodeBuffer[1880] = -27;
        decodeBuffer[1881] = -45;
        decodeBuffer[1882] = -35;
        decodeBuffer[1883] = 105;
        decodeBuffer[1884] = -22;
        decodeBuffer[1885] = -107;
        decodeBuffer[1886] = -47;
        decodeBuffer[1887] = 126;
        decodeBuffer[1888] = -5;
        decodeBuffer[1889] = -104;
        decodeBuffer[1890] = -113;
        decodeBuffer[1891] = -11;
        decodeBuffer[1892] = 76;
        decodeBuffer[1893] = 40;
        decodeBuffer[1894] = -68;
        decodeBuffer[1895] = 108;
        decodeBuffer[1896] = -34;
        decodeBuffer[1897] = -54;
        decodeBuffer[1898] = -93;
        decodeBuffer[1899] = -36;
        decodeBuffer[1900] = -62;
        decodeBuffer[1901] = 120;
        decodeBuffer[1902] = 12;
        decodeBuffer[1903] = 99;
        decodeBuffer[1904] = -32;
        decodeBuffer[1905] = 115;
        decodeBuffer[1906] = -30;
        decodeBuffer[1907] = 67;
        decodeBuffer[1908] = -55;
        decodeBuffer[1909] = -33;
        decodeBuffer[1910] = -95;
        decodeBuffer[1911] = -13;
        decodeBuffer[1912] = -120;
        decodeBuffer[1913] = 112;
        decodeBuffer[1914] = -21;
        decodeBuffer[1915] = 81;
        decodeBuffer[1916] = 78;
        decodeBuffer[1917] = 6;
        decodeBuffer[1918] = 71;
        decodeBuffer[1919] = 86;
        decodeBuffer[1920] = -104;
        decodeBuffer[1921] = -35;
        decodeBuffer[1922] = -119;
        decodeBuffer[1923] = 98;
        decodeBuffer[1924] = -75;
        decodeBuffer[1925] = 122;
        decodeBuffer[1926] = -58;
        decodeBuffer[1927] = -42;
        decodeBuffer[1928] = 40;
        decodeBuffer[1929] = -32;
        decodeBuffer[1930] = -84;
        decodeBuffer[1931] = -59;
        decodeBuffer[1932] = -91;
        decodeBuffer[1933] = 101;
        decodeBuffer[1934] = 21;
        decodeBuffer[1935] = 111;
        decodeBuffer[1936] = 127;
        decodeBuffer[1937] = 111;
        decodeBuffer[1938] = -103;
        decodeBuffer[1939] = -114;
        decodeBuffer[1940] = -24;
        decodeBuffer[1941] = 115;
        decodeBuffer[1942] = 91;
        decodeBuffer[1943] = -27;
        decodeBuffer[1944] = -84;
        decodeBuffer[1945] = 109;
        decodeBuffer[1946] = 22;
        decodeBuffer[1947] = -118;
        decodeBuffer[1948] = 34;
        decodeBuffer[1949] = -120;
        decodeBuffer[1950] = 86;
        decodeBuffer[1951] = -127;
        decodeBuffer[1952] = 77;
        decodeBuffer[1953] = -34;
        decodeBuffer[1954] = 60;
        decodeBuffer[1955] = 37;
        decodeBuffer[1956] = 93;
        decodeBuffer[1957] = -106;
        decodeBuffer[1958] = -40;
        decodeBuffer[1959] = -104;
        decodeBuffer[1960] = 104;
        decodeBuffer[1961] = 28;
        decodeBuffer[1962] = -56;
        decodeBuffer[1963] = -79;
        decodeBuffer[1964] = 27;
        decodeBuffer[1965] = -5;
        decodeBuffer[1966] = 105;
        decodeBuffer[1967] = -5;
        decodeBuffer[1968] = 74;
        decodeBuffer[1969] = 89;
        decodeBuffer[1970] = 126;
        decodeBuffer[1971] = 13;
        decodeBuffer[1972] = -34;
        decodeBuffer[1973] = -17;
        decodeBuffer[1974] = -78;
        decodeBuffer[1975] = -114;
        decodeBuffer[1976] = -83;
        decodeBuffer[1977] = 29;
        decodeBuffer[1978] = -52;
        decodeBuffer[1979] = -93;
        decodeBuffer[1980] = 105;
        decodeBuffer[1981] = 76;
        decodeBuffer[1982] = 44;
        decodeBuffer[1983] = 102;
        decodeBuffer[1984] = -73;
        decodeBuffer[1985] = -127;
        decodeBuffer[1986] = 94;
        decodeBuffer[1987] = 58;
        decodeBuffer[1988] = -31;
        decodeBuffer[1989] = -46;
        decodeBuffer[1990] = -111;
        decodeBuffer[1991] = -44;
        decodeBuffer[1992] = 40;
        decodeBuffer[1993] = -62;
        decodeBuffer[1994] = 125;
        decodeBuffer[1995] = 123;
        decodeBuffer[1996] = 26;
        decodeBuffer[1997] = -66;
        decodeBuffer[1998] = -86;
        decodeBuffer[1999] = 80;
        decodeBuffer[2000] = 41;
        decodeBuffer[2001] = -79;
        decodeBuffer[2002] = -20;
        decodeBuffer[2003] = 95;
        decodeBuffer[2004] = 19;
        decodeBuffer[2005] = 87;
        decodeBuffer[2006] = 122;
        decodeBuffer[2007] = -56;
        decodeBuffer[2008] = 83;
        decodeBuffer[2009] = 60;
        decodeBuffer[2010] = -113;
        decodeBuffer[2011] = 69;
        decodeBuffer[2012] = -75;
        decodeBuffer[2013] = 81;
        decodeBuffer[2014] = 96;
        decodeBuffer[2015] = 112;
        decodeBuffer[2016] = -108;
        decodeBuffer[2017] = 101;
        decodeBuffer[2018] = 22;
        decodeBuffer[2019] = 40;
        decodeBuffer[2020] = -66;
        decodeBuffer[2021] = 34;
        decodeBuffer[2022] = -75;
        decodeBuffer[2023] = -55;
        decodeBuffer[2024] = -102;
        decodeBuffer[2025] = -73;
        decodeBuffer[2026] = -55;
        decodeBuffer[2027] = 49;
        decodeBuffer[2028] = 97;
        decodeBuffer[2029] = 126;
        decodeBuffer[2030] = 52;
        decodeBuffer[2031] = -57;
        decodeBuffer[2032] = 125;
        decodeBuffer[2033] = 55;
        decodeBuffer[2034] = -10;
        decodeBuffer[2035] = 74;
        decodeBuffer[2036] = -76;
        decodeBuffer[2037] = -102;
        decodeBuffer[2038] = 111;
        decodeBuffer[2039] = 9;
        decodeBuffer[2040] = 113;
        decodeBuffer[2041] = -50;
        decodeBuffer[2042] = -126;
        decodeBuffer[2043] = 14;
        decodeBuffer[2044] = -103;
        decodeBuffer[2045] = -103;
        decodeBuffer[2046] = 12;
        decodeBuffer[2047] = -75;
        decodeBuffer[2048] = 17;
        decodeBuffer[2049] = -99;
        decodeBuffer[2050] = 21;
        decodeBuffer[2051] = 58;
        decodeBuffer[2052] = -90;
        decodeBuffer[2053] = 79;
        decodeBuffer[2054] = -62;
        decodeBuffer[2055] = 9;
        decodeBuffer[2056] = 55;
        decodeBuffer[2057] = 73;
        decodeBuffer[2058] = -21;
        decodeBuffer[2059] = -128;
        decodeBuffer[2060] = -88;
        decodeBuffer[2061] = 71;
        decodeBuffer[2062] = -39;
        decodeBuffer[2063] = -66;
        decodeBuffer[2064] = -116;
        decodeBuffer[2065] = 112;
        decodeBuffer[2066] = -12;
        decodeBuffer[2067] = 92;
        decodeBuffer[2068] = -98;
        decodeBuffer[2069] = 66;
        decodeBuffer[2070] = -67;
        decodeBuffer[2071] = 118;
        decodeBuffer[2072] = -35;
        decodeBuffer[2073] = -37;
        decodeBuffer[2074] = -52;
        decodeBuffer[2075] = -42;
        decodeBuffer[2076] = 47;
        decodeBuffer[2077] = -77;
        decodeBuffer[2078] = 46;
        decodeBuffer[2079] = -122;
        decodeBuffer[2080] = 29;
        decodeBuffer[2081] = 82;
        decodeBuffer[2082] = 69;
        decodeBuffer[2083] = -64;
        decodeBuffer[2084] = 68;
        decodeBuffer[2085] = -29;
        decodeBuffer[2086] = 28;
        decodeBuffer[2087] = -94;
        decodeBuffer[2088] = 127;
        decodeBuffer[2089] = -119;
        decodeBuffer[2090] = 4;
        decodeBuffer[2091] = 81;
        decodeBuffer[2092] = 78;
        decodeBuffer[2093] = 27;
        decodeBuffer[2094] = -70;
        decodeBuffer[2095] = 42;
        decodeBuffer[2096] = -57;
        decodeBuffer[2097] = 33;
        decodeBuffer[2098] = 39;
        decodeBuffer[2099] = -107;
        decodeBuffer[2100] = -105;
        decodeBuffer[2101] = 37;
        decodeBuffer[2102] = 34;
        decodeBuffer[2103] = -114;
        decodeBuffer[2104] = 48;
        decodeBuffer[2105] = 55;
        decodeBuffer[2106] = 5;
        decodeBuffer[2107] = -43;
        decodeBuffer[2108] = -103;
        decodeBuffer[2109] = -121;
        decodeBuffer[2110] = 61;
        decodeBuffer[2111] = 35;
        decodeBuffer[2112] = -23;
        decodeBuffer[2113] = 107;
        decodeBuffer[2114] = -127;
        decodeBuffer[2115] = 56;
        decodeBuffer[2116] = 48;
        decodeBuffer[2117] = -12;
        decodeBuffer[2118] = -106;
        decodeBuffer[2119] = -80;
        decodeBuffer[2120] = 61;
        decodeBuffer[2121] = 11;
        decodeBuffer[2122] = -117;
        decodeBuffer[2123] = 79;
        decodeBuffer[2124] = -39;
        decodeBuffer[2125] = -26;
        decodeBuffer[2126] = 70;
        decodeBuffer[2127] = 81;
        decodeBuffer[2128] = 62;
        decodeBuffer[2129] = -77;
        decodeBuffer[2130] = -38;
        decodeBuffer[2131] = -128;
        decodeBuffer[2132] = 107;
        decodeBuffer[2133] = 15;
        decodeBuffer[2134] = 112;
        decodeBuffer[2135] = 50;
        decodeBuffer[2136] = 23;
        decodeBuffer[2137] = 18;
        decodeBuffer[2138] = -123;
        decodeBuffer[2139] = -85;
        decodeBuffer[2140] = 27;
        decodeBuffer[2141] = -68;
        decodeBuffer[2142] = -74;
        decodeBuffer[2143] = 29;
        decodeBuffer[2144] = 97;
        decodeBuffer[2145] = 37;
        decodeBuffer[2146] = -73;
        decodeBuffer[2147] = -43;
        decodeBuffer[2148] = 52;
        decodeBuffer[2149] = 25;
        decodeBuffer[2150] = -52;
        decodeBuffer[2151] = -108;
        decodeBuffer[2152] = 58;
        decodeBuffer[2153] = 86;
        decodeBuffer[2154] = 121;
        decodeBuffer[2155] = -113;
        decodeBuffer[2156] = -84;
        decodeBuffer[2157] = 64;
        decodeBuffer[2158] = 99;
        decodeBuffer[2159] = -83;
        decodeBuffer[2160] = -22;
        decodeBuffer[2161] = -127;
        decodeBuffer[2162] = -123;
        decodeBuffer[2163] = 122;
        decodeBuffer[2164] = -39;
        decodeBuffer[2165] = 81;
        decodeBuffer[2166] = 68;
        decodeBuffer[2167] = -48;
        decodeBuffer[2168] = 16;
        decodeBuffer[2169] = -1;
        decodeBuffer[2170] = 2;
        decodeBuffer[2171] = 38;
        decodeBuffer[2172] = -54;
        decodeBuffer[2173] = 114;
        decodeBuffer[2174] = -88;
        decodeBuffer[2175] = -105;
        decodeBuffer[2176] = 88;
        decodeBuffer[2177] = 126;
        decodeBuffer[2178] = 107;
        decodeBuffer[2179] = 3;
        decodeBuffer[2180] = 112;
        decodeBuffer[2181] = 76;
        decodeBuffer[2182] = -48;
        decodeBuffer[2183] = -114;
        decodeBuffer[2184] = -95;
        decodeBuffer[2185] = -3;
        decodeBuffer[2186] = -69;
        decodeBuffer[2187] = -119;
        decodeBuffer[2188] = 106;
        decodeBuffer[2189] = 119;
        decodeBuffer[2190] = -14;
        decodeBuffer[2191] = -32;
        decodeBuffer[2192] = -94;
        decodeBuffer[2193] = -122;
    }
//</editor-fold>

    // Main game Canvas
    public GameCanvas() {
        // -1 in both fields means no screen yet. The screen only changes once advanceLoading's
        // final step sets nextScreen to 1000, 74, 1003 or 1005.
        nextScreen = -1;
        currentScreen = -1;
        pendingEvent = 0;
        lastEvent = 0;
        // -1 means no answer is waiting; the answer step in tick only acts while this value is 0
        // or more.
        answerTimer = -1;
        inputs = new String[3];
        isLoaded = true;
        // Shifting the frame edge left by one doubles it, covering both sides. These static sizes
        // are read by createDialog and most menus, so they should be set before buildMenus builds
        // any dialog.
        panelWidth = Strings.getWidth() - 50 - (GameScreen.getFrameEdgeWidth() << 1);
        panelHeight = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() - 100 - (GameScreen.getFrameEdgeWidth() << 1);
    }

    public final void buildMenus(int mode) {
        // When the introScreenId check fails, nothing is built and menu keeps its previous array,
        // or stays null on the first call.
        if (introScreenId != hashString(encodedKeys[17]) - timeBase) {
            return;
        }
        // 107 slots indexed by screen number. A null slot is a screen not built for this
        // configuration. tick's update reads menu[currentScreen] for every screen below 1000, so
        // only built screens should be entered.
        menu = new Menu[107];
        // The trophy and layout menus write into the new array, so they have to run after it
        // exists. rebuildLayout also fills slots 11 to 15 and slot 104.
        buildTrophyMenus();
        rebuildLayout();
        if (mainScreenId == hashString(encodedKeys[6]) - timeBase) {
            // The two numbers after the message are command codes: the first goes into option slot
            // 0 and the second into slot 1, and tick dispatches them. On screen 21, command 12
            // goes to screen 39, and command 5 takes the default back path, openMenuItem.
            menu[21] = createDialog(210, 253, null, 12, 5);
            menu[0] = createDialog(210, -1, null, 2, 7);
            menu[0].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            // Shows the player's PIN and name, each turned into a string by appending it to an
            // empty StringBuffer. Its only option is command 1, which tick maps to the clue view
            // 1002 on screen 1.
            menu[1] = createPanel(2, 1, 255);
            menu[1].addItem(0, 1,
                    Strings.format(Strings.getString(256),
                            new String[]{new StringBuffer().append("").append(DCCafeKakuro.userPin).toString(),
                                    new StringBuffer().append("").append(DCCafeKakuro.player.name).toString()}), (Image[]) null, 0);
            menu[1].setOption(1, 0);
            menu[1].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            menu[5] = createDialog(257, -1, null, 2, 7);
            menu[5].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            menu[6] = createDialog(259, -1, null, 2, 7);
            menu[6].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            menu[3] = createDialog(260, 261, null, 12, 28);
            menu[3].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            menu[4] = createDialog(262, 263, null, 12, 28);
            menu[4].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            // Screen 2 shows the correct-answer count. Its OK (command 1) converts collectCount
            // into points, may trigger a level-up rebuild, and opens the clue view.
            menu[2] = createDialog(266, -1, null, 1, 0);
            menu[2].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            // Name entry, prefilled with the current player name, allowing up to 255 characters
            // and a single OK.
            menu[10] = createPanel(0, 2, 219);
            menu[10].addInput(0, 1, DCCafeKakuro.player.name, Strings.getString(231), 255, 1);
            menu[10].setSize(panelWidth, Strings.canvas.getHeight() >> 1);
            menu[10].setOption(1, 0);
            menu[9] = createDialog(230, 233, null, 1, 0);
        }
        // The online block. Slot 70 is the online menu; its rows 0 to 2 and 4 to 5 are filled only
        // when serverLinked is set, but row 3, the gauge, is always added.
        if (seedC == hashString(encodedKeys[2]) - timeBase) {
            menu[44] = createDialog(212, 254, null, 12, 5);
            menu[70] = createPanel(0, 8, 277);
            if (DCCafeKakuro.serverLinked) {
                // Row 0 (invite, id 502) needs invites enabled, a profile, and a playMode other
                // than 1.
                if (DCCafeKakuro.invitesEnabled && DCCafeKakuro.playMode != 1 && DCCafeKakuro.puzzle.hasProfile()) {
                    menu[70].addItem(0, 0, Strings.getString(220), (Image[]) null, 502);
                }
                if (DCCafeKakuro.playMode == 1) {
                    // The condition holds when serverUrl is null or not empty, so the row is left
                    // out only when the URL is an empty string.
                    if (ServerRequest.serverUrl != null && ServerRequest.serverUrl.length() > 0 || ServerRequest.serverUrl == null) {
                        menu[70].addItem(1, 0, Strings.getString(358), (Image[]) null, 40);
                    }
                } else {
                    // Outside playMode 1, rows 1, 2, 4 and 5 lead to screen 10, to the status
                    // screen (513), to switching (504) and to joining (68).
                    menu[70].addItem(1, 0, Strings.getString(224), (Image[]) null, 10);
                    menu[70].addItem(2, 0, Strings.getString(373), (Image[]) null, 513);
                    // Add "Score" panel
                    menu[98] = createDialog(374, 389, null, 2, 7);
                    // Screens 93 to 98 form the score-account flow: 97 lists the choices, 93 asks
                    // for a name, 96 asks for a code of up to four characters, and 94, 95 and 98
                    // are message dialogs.
                    menu[94] = createDialog(374, 383, null, 1, 0);
                    menu[95] = createDialog(374, 384, null, 1, 0);
                    menu[97] = new Menu();
                    menu[97].init(0, 2, 0);
                    menu[97].setTitle(Strings.getString(374));
                    menu[97].addItem(0, 0, Strings.getString(385), (Image[]) null, 93);
                    menu[97].addItem(1, 0, Strings.getString(386), (Image[]) null, 96);
                    menu[97].addItem(2, 0, Strings.getString(387), (Image[]) null, 515);
                    menu[97].setOption(0, 0);
                    menu[97].setOption(5, 1);
                    menu[97].setSize(panelWidth, panelHeight);
                    menu[93] = new Menu();
                    menu[93].init(0, 3, 0);
                    menu[93].setTitle(Strings.getString(374));
                    // The input is prefilled from config entry 7 and allows up to 12 characters.
                    // Item 510 on screen 93 sends it as inputs[0] with event 11.
                    menu[93].addInput(0, 2, Strings.config[7], Strings.getString(332), 12, 0);
                    menu[93].addItem(1, 0, Strings.getString(331), (Image[]) null, 510);
                    menu[93].setOption(0, 0);
                    menu[93].setOption(5, 1);
                    menu[93].setSize(panelWidth, panelHeight);
                    menu[96] = new Menu();
                    menu[96].init(0, 3, 0);
                    menu[96].setTitle(Strings.getString(374));
                    // Input type 3 with a limit of 4 characters. Item 514 sends it together with
                    // the player name as event 14.
                    menu[96].addInput(0, 3, "", Strings.getString(334), 4, 0);
                    menu[96].addItem(1, 0, Strings.getString(331), (Image[]) null, 514);
                    menu[96].setOption(0, 0);
                    menu[96].setOption(5, 1);
                    menu[96].setSize(panelWidth, panelHeight);
                    menu[70].addItem(4, 0, Strings.getString(222), (Image[]) null, 504);
                    menu[70].addItem(5, 0, Strings.getString(221), (Image[]) null, 68);
                    // add menu with input text
                    menu[68] = createPanel(0, 2, 221);
                    // Accepts up to 24 characters. Item 503 copies the text into inputs[0] when it
                    // requests action 8.
                    menu[68].addInput(0, 1, "", Strings.getString(226), 24, 0);
                    menu[68].setOption(1, 0);
                    menu[68].setOption(5, 1);
                    menu[68].addItem(1, 0, Strings.getString(221), (Image[]) null, 503);
                    menu[68].setSize(panelWidth, panelHeight);
                    menu[37] = createDialog(228, 229, null, 2, 7);
                    // Builds screens 69 and 89 from cafeNames as they are right now. tick rebuilds
                    // 69 each time item 504 is chosen on screen 70, so the list follows later
                    // changes.
                    buildSwitchCafeMenu();
                }
            }
            // Added whether or not serverLinked is set, after any online entries at positions 0 to
            // 2.
            menu[70].addItem(3, 0, Strings.getString(223), (Image[]) null, 71);
            // Builds screen 71, the stage gauge, whether or not the canvas is server-linked.
            buildGaugeMenu();
            // The same moreGamesEnabled flag also controls the matching entry in slot 74, so the two
            // lists agree.
            if (DCCafeKakuro.moreGamesEnabled) {
                menu[70].addItem(6, 0, Strings.getString(95), (Image[]) null, 507);
            }
            menu[70].setOption(0, 0);
            menu[70].setOption(5, 1);
            menu[70].setSize(panelWidth, panelHeight);
        }
        // Help menu: rows 0 to 4 open slots 25 to 29 and row 5 opens 22. Rows 7 and 8 open 23 and
        // 24 when the online settings allow them, and row 6 is never filled.
        if (seedP == hashString(encodedKeys[16]) - timeBase) {
            menu[75] = createPanel(0, 10, 267);
            addHelpItem(0, 10, 9);
            addHelpItem(1, 12, 11);
            addHelpItem(2, 14, 13);
            addHelpItem(3, 16, 15);
            addHelpItem(4, 18, 17);
            menu[75].addItem(5, 0, Strings.getString(268), sprites[263], 22);
            // The text on screen 22 depends on the server link: string 269 when linked and 270
            // when not.
            if (DCCafeKakuro.serverLinked) {
                menu[22] = createDialog(268, 269, null, 0, 5);
            } else {
                menu[22] = createDialog(268, 270, null, 0, 5);
            }
            if (DCCafeKakuro.invitesEnabled && DCCafeKakuro.serverLinked) {
                menu[75].addItem(7, 0, Strings.getString(271), sprites[263], 23);
                menu[23] = createDialog(271, 272, null, 0, 5);
            }
            if (DCCafeKakuro.serverLinked) {
                menu[75].addItem(8, 0, Strings.getString(273), sprites[263], 24);
                menu[24] = createDialog(273, 274, null, 0, 5);
            }
            menu[75].setSize(panelWidth, panelHeight);
            menu[75].setOption(0, 0);
            menu[75].setOption(5, 1);
        }
        // The options menu is built after help and before about, and it runs its own key check.
        buildOptionsMenu();
        if (mainScreenId == hashString(encodedKeys[6]) - timeBase) {
            Menu about = new Menu();
            about.init(1, 3, 1);
            about.setTitle(Strings.getString(214));
            String text;
            // In demo mode a newline marker followed by string 461 is passed into the about text;
            // otherwise the argument is an empty string, so the placeholder disappears.
            if (DCCafeKakuro.demoMode) {
                text = Strings.format(Strings.getString(215), new String[]{new StringBuffer().append("\\n").append(Strings.getString(461)).toString()});
            } else {
                text = Strings.format(Strings.getString(215), new String[]{""});
            }
            about.addItem(0, 1, text, (Image[]) null, 0);
            // The about image is static, so it is loaded only once and every rebuild reuses it.
            if (aboutImage == null) {
                aboutImage = Strings.loadImage(65554);
            }
            about.addItem(1, 1, null, new Image[]{aboutImage}, 0);
            about.addItem(2, 1, Strings.getString(216), (Image[]) null, 0);
            about.setFont(fontSmall);
            about.setOption(5, 1);
            about.setSize(panelWidth, panelHeight);
            menu[17] = about;
        }
        // The registration menus are built only for an unregistered player and only once: if
        // menu[35] already exists from an earlier call, the block is skipped.
        if (!DCCafeKakuro.player.isRegistered() && menu[35] == null) {
            if (checksumH == hashString(encodedKeys[18]) - timeBase) {
                menu[35] = createDialog(248, 249, null, 1, 5);
                menu[16] = createPanel(0, 3, 201);
                menu[16].addChoice(0, Strings.getString(205), null, new String[]{Strings.getString(206), Strings.getString(207)}, 501);
                String[] options = {Strings.getString(203), Strings.getString(204)};
                // Half the space above the soft keys, because subtraction binds tighter than the
                // shift. A 320-pixel screen with a 40-pixel bar gives (320 - 40) >> 1 = 140.
                int centerY = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() >> 1;
                // Choices 500 and 501 have tick copy the chosen value into player.avatar (value 1)
                // or player.variant (value 0).
                menu[16].addChoice(1, Strings.getString(202), null, options, 500);
                menu[16].setSize(panelWidth, centerY);
                menu[16].setOption(4, 0);
                menu[16].setOption(10, 1);
                // Server path: screen 80 offers 16 (a new player) or 83 (login with a name and a
                // code of up to four characters, sent by item 509).
                if (DCCafeKakuro.serverLinked) {
                    menu[90] = createPanel(0, 1, 315);
                    menu[90].addInput(0, 0, null, Strings.getString(295), 12, 0);
                    menu[90].setSize(panelWidth, panelHeight);
                    menu[90].setOption(3, 0);
                    menu[90].setOption(5, 1);
                    menu[80] = createPanel(0, 2, 301);
                    menu[80].addItem(0, 0, Strings.getString(308), (Image[]) null, 16);
                    menu[80].addItem(1, 0, Strings.getString(309), (Image[]) null, 83);
                    menu[80].setSize(panelWidth, panelHeight);
                    menu[80].setOption(0, 0);
                    menu[80].setOption(5, 1);
                    menu[83] = new Menu();
                    menu[83].init(0, 3, 0);
                    menu[83].setTitle(Strings.getString(333));
                    menu[83].addInput(0, 0, "", Strings.getString(295), 12, 0);
                    menu[83].addInput(1, 3, "", Strings.getString(334), 4, 0);
                    menu[83].addItem(2, 0, Strings.getString(333), (Image[]) null, 509);
                    menu[83].setOption(0, 0);
                    menu[83].setOption(5, 1);
                    // Height is the screen minus twice (soft key height + 10). A 320 screen with a
                    // 40-pixel bar gives 320 - 100 = 220.
                    menu[83].setSize(panelWidth, Strings.canvas.getHeight() - (Strings.getSoftKeyHeight() + 10 << 1));
                    menu[83].layout();
                }
            }
        }
        menu[45] = createDialog(112, 113, null, 2, 7);
        if (DCCafeKakuro.serverLinked) {
            menu[20] = createDialog(246, 245, null, 1, 0);
            if (!DCCafeKakuro.puzzle.hasProfile() || DCCafeKakuro.playMode == 1) {
                menu[39] = createDialog(250, 251, null, 2, 7);
                menu[40] = createDialog(250, 252, null, 2, 7);
            }
        }
        menu[67] = createDialog(353, -1, null, 1, 0);
        // itemIndex numbers the main list rows with no gaps, so the row number of a given entry
        // depends on which optional rows come before it.
        int itemIndex = 0;
        if (DCCafeKakuro.demoMode) {
            // In demo mode the list gets title 371; otherwise it has no title.
            menu[74] = createPanel(0, 8, 371);
        } else {
            menu[74] = createPanel(0, 8, -1);
        }
        if (DCCafeKakuro.demoMode) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(96), sprites[266], 72);
        }
        if (DCCafeKakuro.demoMode) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(372), sprites[260], 508);
        } else {
            menu[74].addItem(itemIndex++, 0, Strings.getString(209), sprites[260], 508);
        }
        // Item 1001 is a screen id. tick sends an unregistered player to the tour 1003 instead of
        // opening it.
        menu[74].addItem(itemIndex++, 0, Strings.getString(217), sprites[258], 1001);
        if (DCCafeKakuro.moreGamesEnabled) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(95), sprites[266], 507);
        }
        if (DCCafeKakuro.invitesEnabled) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(100), sprites[265], 502);
        }
        menu[74].addItem(itemIndex++, 0, Strings.getString(110), sprites[256], 78);
        menu[74].addItem(itemIndex++, 0, Strings.getString(267), sprites[263], 75);
        // The last row uses itemIndex without incrementing it, so itemIndex ends at that row's
        // index.
        menu[74].addItem(itemIndex, 0, Strings.getString(214), sprites[259], 17);
        // The height leaves room for the frame image, 30 pixels of margin and the soft keys, and
        // the width is 30 narrower than other panels.
        menu[74].setSize(panelWidth - 30, Strings.canvas.getHeight() - DCCafeKakuro.frameImage.getHeight() - 10 - 20 - Strings.getSoftKeyHeight());
        menu[74].setOption(0, 0);
        menu[74].setOption(6, 1);
        if (DCCafeKakuro.serverLinked) {
            menu[41] = createDialog(301, 302, null, 12, 13);
        } else {
            menu[41] = createDialog(301, 303, null, 12, 13);
        }
        menu[42] = createDialog(304, 305, null, 12, 0);
        menu[43] = createDialog(306, 307, null, 1, 0);
        if (DCCafeKakuro.serverLinked) {
            menu[76] = createDialog(293, 294, null, 2, 7);
            menu[77] = createPanel(0, 2, 296);
            menu[77].addInput(0, 0, "", Strings.getString(342), 20, 0);
            menu[77].addItem(1, 0, Strings.getString(341), (Image[]) null, 504);
            menu[77].setOption(1, 0);
            menu[77].setOption(5, 1);
            menu[77].setSize(panelWidth, panelHeight);
        }
        if (DCCafeKakuro.serverLinked) {
            menu[19] = createDialog(292, 239, null, 2, 7);
            menu[100] = createDialog(402, 403, null, 1, 0);
            menu[101] = createDialog(292, 405, null, 1, 5);
            menu[102] = createDialog(374, 407, null, 2, 7);
            menu[103] = createDialog(374, 123, null, 1, 0);
        }
        // Screen 99 is the pause screen. Option 15 resumes, and tick stops counting down
        // answerTimer while it is showing.
        menu[99] = new Menu();
        menu[99].init(1, 1, 3);
        menu[99].addItem(0, 1, Strings.getString(120), (Image[]) null, 0);
        menu[99].setSize(panelWidth, panelHeight);
        menu[99].setOption(15, 0);
        menu[99].setOption(-1, 1);
        menu[99].setFont(fontSmall);
        if (DCCafeKakuro.demoMode) {
            String link;
            // Config entry 9 is a link. Unless it equals "nolink", screen 72 gets command 20,
            // which opens the link.
            if ((link = Strings.config[9]) != null && !link.equals("nolink")) {
                menu[72] = createDialog(96, 97, null, 20, 5);
            } else {
                menu[72] = createDialog(96, 109, null, 0, 5);
            }
        }
        // Puts every rebuilt menu on its first row and at its top.
        resetScreens();
    }

    private void buildOptionsMenu() {
        if (seedC != hashString(encodedKeys[2]) - timeBase) {
            return;
        }
        Menu options;
        // addFooterItems puts the sound row at index 4, rows 7 and 8 come next, and GameScreen
        // adds its own items starting at row 9.
        addFooterItems(options = createPanel(0, 20, 110));
        // The language row and menu 79 are created only when more than one language is available.
        if (Strings.languageTable.length > 1) {
            options.addItem(7, 0, Strings.getString(114), sprites[262], 79);
        }
        options.addItem(8, 0, Strings.getString(247), sprites[268], 36);
        if (DCCafeKakuro.serverLinked) {
            // Screen 36 confirms the action of row 8, and its text depends on the server link.
            menu[36] = createDialog(285, 286, null, 2, 7);
        } else {
            menu[36] = createDialog(285, 287, null, 2, 7);
        }
        GameScreen.getInstance().addOptionItems(options, 9);
        options.setSize(panelWidth, panelHeight);
        options.setOption(0, 0);
        options.setOption(5, 1);
        menu[78] = options;
        // language selection list
        if (Strings.languageTable.length > 1) {
            String[][] languages = Strings.languageTable;
            menu[79] = createPanel(0, languages.length, 114);
            menu[79].setOption(0, 0);
            menu[79].setOption(5, 1);
            for (int index = 0; index < languages.length; index++) {
                // Every language row has id 101. tick's case 79 uses the menu's selected index,
                // not the id, to choose the language.
                menu[79].addItem(index, 0, languages[index][0], (Image[]) null, 101);
            }
            menu[79].setSize(panelWidth, panelHeight);
        }
    }

    /**
     * Requires menu[75] to exist already. Each call fills slot 25 + index, so indices 0 to 4 use
     * slots 25 to 29, just below slots 22 to 24 that layout fills next.
     */
    private void addHelpItem(int index, int titleId, int textId) {
        if (mainScreenId != hashString(encodedKeys[6]) - timeBase) {
            return;
        }
        String text = Strings.getString(textId);
        // Only the fifth topic gets the online additions: string 276 when server-linked, and
        // string 275 as well when invites are also enabled.
        if (index == 4) {
            if (DCCafeKakuro.serverLinked) {
                text = new StringBuffer().append(text).append(Strings.getString(276)).toString();
            }
            if (DCCafeKakuro.serverLinked && DCCafeKakuro.invitesEnabled) {
                text = new StringBuffer().append(text).append(Strings.getString(275)).toString();
            }
        }
        // The row id 25 + index is the screen tick opens for that row. Command 5 on that screen
        // returns to the help list 75.
        menu[75].addItem(index, 0, Strings.getString(titleId), sprites[263], 25 + index);
        menu[25 + index] = createDialog(titleId, -1, null, 0, 5);
        menu[25 + index].addItem(0, 1, text, (Image[]) null, 0);
        menu[25 + index].setSize(panelWidth, panelHeight);
    }

    /**
     * Puts every built panel back on its first item and its top. Runs after a rebuild and when a
     * screen hands back to the panels (leaving the options, returning from the pause screen).
     */
    final void resetScreens() {
        // Null slots are skipped, so calling this before every slot is built has no effect on the
        // missing ones.
        for (int i = 0; i < menu.length; i++) {
            if (menu[i] != null) {
                menu[i].reset();
            }
        }
    }

    // Builds the menus and dialogs that the game screens show.
    public static void addFooterItems(Menu menu) {
        if (introScreenId != hashString(encodedKeys[17]) - timeBase) {
            return;
        }
        // With a passing check, the sound row uses string 92, sprite 264, id 102, and the current
        // sound mode as its value.
        String text = Strings.getString(92);
        Sprite icon = sprites[264];
        int level = Strings.soundMode;

        // The sound row is added only when isDemoExpired returns false.
        if (isDemoExpired()) {
        } else {
            menu.addItem(4, 4, text, icon, 102);
            // Entry 4 starts at the current soundMode. tick reads values[4] back when item 102 is
            // chosen and applies it as both the sound mode and the volume.
            menu.addEntry(4, null, null, level, 6);
        }
    }

    public static Menu createDialog(int titleId, int messageId, String[] args,
            int yesId, int noId) {
        // When the check fails, callers store null for this dialog.
        if (checksumD != hashString(encodedKeys[11]) - timeBase) {
            return null;
        }
        Menu menu = createPanel(1, 1, titleId);
        // -1 gives a title-only dialog. Screens 2, 5 and 6 use this form and add their text later.
        if (messageId != -1) {
            String text = Strings.getString(messageId);
            if (args != null) {
                text = Strings.format(text, args);
            }
            menu.addItem(0, 1, text, (Image[]) null, 0);
        }
        menu.setSize(panelWidth, panelHeight);
        menu.setFont(fontLarge);
        // 0 means no command in that slot. Slot 1 is set first, then slot 0; for example,
        // createDialog(257, -1, null, 2, 7) puts command 2 in slot 0 and command 7 in slot 1.
        if (noId != 0) {
            menu.setOption(noId, 1);
        }
        if (yesId != 0) {
            menu.setOption(yesId, 0);
        }
        return menu;
    }

    public final void buildTrophyMenus() {
        if (checksumC != hashString(encodedKeys[10]) - timeBase) {
            return;
        }
        // Each item's last argument is the menu index or action it opens, so the 47 + i summaries
        // below must stay in step with the ids given to their items.
        menu[85] = createPanel(0, 5, 297);
        // Row 0 (id 516) has tick request event 17 and return to screen 85.
        menu[85].addItem(0, 0, Strings.getString(359), (Image[]) null, 516);

        menu[47] = createSummaryMenu(0);
        if (DCCafeKakuro.serverLinked) {
            menu[85].addItem(1, 0, Strings.getString(299), (Image[]) null, 86);

            // One row for the total plus one per unit, with room to spare. Row i opens summary
            // screen 47 + i, and tick treats screens 47 to 63 as summaries, which covers unit
            // indices 0 to 16.
            menu[86] = createPanel(0, 2 + DCCafeKakuro.puzzle.unitCount, 0);
            menu[86].setTitle(Strings.getString(336));
            menu[86].addItem(0, 0, Strings.getString(340), (Image[]) null, 47);

            if (DCCafeKakuro.puzzle.hasProfile()) {
                // Starts at 1 because unit 0 is the overall summary, which is already built into
                // menu[47].
                for (int i = 1; i < DCCafeKakuro.puzzle.unitCount; i++) {
                    // A unit with length 0 gets neither a row nor a summary, so its rows and slots
                    // stay empty.
                    if (DCCafeKakuro.puzzle.units[i].getLength() > 0) {
                        menu[86].addItem(i, 0, DCCafeKakuro.puzzle.units[i].name,
                                (Image[]) null, 47 + i);
                        menu[47 + i] = createSummaryMenu(i);
                    }
                }
            }
            menu[86].setOption(0, 0);
            menu[86].setOption(5, 1);
            menu[86].setSize(panelWidth, panelHeight);
        } else {
            menu[85].addItem(1, 0, Strings.getString(340), (Image[]) null, 47);
        }

        // Row 2 (id 511) makes tick check registration and the profile before it requests action
        // 12.
        if (DCCafeKakuro.serverLinked && DCCafeKakuro.playMode != 1) {
            menu[85].addItem(2, 0, Strings.getString(335), (Image[]) null, 511);
        }
        menu[85].setOption(0, 0);
        menu[85].setOption(5, 1);
        menu[85].setSize(panelWidth, panelHeight);
    }

    private static Menu createSummaryMenu(int unitIndex) {
        if (checkpointKey != hashString(encodedKeys[0]) - timeBase) {
            return null;
        }
        Menu menu = new Menu();
        // Starts at 2 and adds 2 for each reward the unit holds: one row for the icon and one for
        // the text. Three held rewards give 8, so init gets 9 rows.
        int count = 2;
        if (DCCafeKakuro.rewardTable != null) {
            Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
            while (enumeration.hasMoreElements()) {
                Integer key = (Integer) enumeration.nextElement();
                Vector entry = (Vector) DCCafeKakuro.rewardTable.get(key);
                if (entry != null) {
                    int amount = DCCafeKakuro.puzzle.units[unitIndex]
                            .countFor(key.intValue());
                    if (amount > 0) {
                        count++;
                        count++;
                    }
                }
            }
        }
        menu.init(2, count + 1, 0);
        int index = 0;
        // For unit 0 with nothing held, count stays 2 and the only line is placeholder string 406.
        if (unitIndex == 0) {
            menu.setTitle(Strings.getString(340));
            if (count == 2) {
                menu.addItem(0, 1, Strings.getString(406), (Image[]) null, 0);
            }
        } else {
            menu.setTitle(DCCafeKakuro.puzzle.getUnitName(unitIndex));
        }

        // The second pass walks the table again and adds rows. index only counts rows actually
        // added, so a missing icon leaves no gap.
        if (DCCafeKakuro.rewardTable != null && count > 2) {
            Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
            while (enumeration.hasMoreElements()) {
                Integer id = (Integer) enumeration.nextElement();
                Vector entry;
                if ((entry = (Vector) DCCafeKakuro.rewardTable.get(id)) == null) {
                    continue;
                }
                String name = (String) entry.elementAt(0);
                int icon = ((Integer) entry.elementAt(1)).intValue();
                int amount;
                if ((amount = DCCafeKakuro.puzzle.units[unitIndex].countFor(id
                        .intValue())) > 0) {
                    // The icon row is added only when the board has an image for that icon index.
                    if (DCCafeKakuro.boardIcons[icon] != null) {
                        menu.addItem(index++, 1, "", DCCafeKakuro.boardIcons[icon], 0);
                    }

                    String format = Strings.getString(280);

                    // String 280 is filled with the reward name and the held amount.
                    String line = Strings.format(format, new String[] {
                            name, new StringBuffer().append("").append(amount).toString()
                    });
                    menu.addItem(index++, 1, line, (Image[]) null, 0);
                }
            }
        }
        menu.setSize(panelWidth, panelHeight);
        menu.setOption(5, 1);
        return menu;
    }

    private void buildGaugeMenu() {
        if (checksumF != hashString(encodedKeys[14]) - timeBase) {
            return;
        }
        menu[71] = new Menu();
        menu[71].init(1, 7, 1);
        // In playMode 1 the title is string 349 instead of the profile name.
        if (DCCafeKakuro.playMode != 1) {
            menu[71].setTitle(DCCafeKakuro.puzzle.profileName);
        } else {
            menu[71].setTitle(Strings.getString(349));
        }

        // Five cells, each the base image width plus 2 pixels of spacing. A 20-pixel image gives a
        // strip 110 wide and 3 pixels taller than the image.
        Image image = Image
                .createImage(
                        (DCCafeKakuro.gaugeBottom.getWidth() + 2) * 5,
                        DCCafeKakuro.gaugeBottom.getHeight() + 3);
        Graphics g = image.getGraphics();
        // 0xB2B74E equals 11712334, the flat colour paintPanel uses for screens 9 to 71, so the
        // image's background matches that panel.
        g.setColor(0x00B2B74E);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        int offset = DCCafeKakuro.gaugeBottom.getAnchorX();
        // Cells below the current stage are drawn with gaugeBottom and the rest with gaugeCap. At
        // stage 3 that gives three gaugeBottom cells and two gaugeCap cells.
        for (int i = 0; i < 5; i++) {
            if (i < DCCafeKakuro.puzzle.stage) {
                DCCafeKakuro.gaugeBottom.draw(g, offset, 0);
            } else {
                DCCafeKakuro.gaugeCap.draw(g, offset, 0);
            }
            offset += DCCafeKakuro.gaugeBottom.getWidth() + 2;
        }
        menu[71].addItem(2, 1, null, new Image[] {
            image
        }, 0);

        // At stage 5 no progress bar is drawn.
        if (DCCafeKakuro.puzzle.stage < 5) {
            menu[71].addItem(3, 1, Strings.getString(346), (Image[]) null, 0);

            Image topImage = Image.createImage(DCCafeKakuro.gaugeTop.getWidth() + 2,
                    DCCafeKakuro.gaugeTop.getHeight() + 3);
            // position is what is still left to do, so the bar narrows as it grows. With gaugeMax
            // 100, the cafe goal 28500 at stage 1 and position 14250, width = 100 * 14250 / 28500
            // = 50.
            int position = DCCafeKakuro.puzzle.getTotal() - DCCafeKakuro.puzzle.progress;
            int width;
            // Cafe goals apply with a profile outside playMode 1; the solo goals apply otherwise.
            // For stages 1 to 4 the goal used as divisor is nonzero.
            if (DCCafeKakuro.playMode != 1 && DCCafeKakuro.puzzle.hasProfile()) {
                width = DCCafeKakuro.gaugeMax * (cafeStageGoals[DCCafeKakuro.puzzle.stage] - position)
                        / cafeStageGoals[DCCafeKakuro.puzzle.stage];
            } else {
                width = DCCafeKakuro.gaugeMax * (soloStageGoals[DCCafeKakuro.puzzle.stage] - position)
                        / soloStageGoals[DCCafeKakuro.puzzle.stage];
            }
            g = topImage.getGraphics();
            g.setColor(0x00B2B74E);
            g.fillRect(0, 0, topImage.getWidth(), topImage.getHeight());
            DCCafeKakuro.gaugeTop.draw(g, DCCafeKakuro.gaugeTop.getAnchorX(), 0);
            // The clip limits gaugeFill to the first width pixels, so only that part covers
            // gaugeTop.
            g.setClip(0, 0, width, DCCafeKakuro.gaugeTop.getHeight());
            DCCafeKakuro.gaugeFill.draw(g, DCCafeKakuro.gaugeTop.getAnchorX(), 0);
            menu[71].addItem(4, 1, null, new Image[] {
                topImage
            }, 0);
        }

        if (DCCafeKakuro.playMode != 1) {
            menu[71].addItem(
                    5,
                    1,
                    Strings.format(Strings.getString(345),
                            new String[] {
                                    DCCafeKakuro.puzzle.saveTag
                            }), (Image[]) null, 0);
            menu[71].addItem(6, 1, Strings.getString(462), (Image[]) null, 0);
            // Command 29 on this screen requests action 5.
            menu[71].setOption(29, 0);
        }
        menu[71].setOption(5, 1);
        menu[71].setSize(panelWidth, panelHeight);
    }

    private void buildSwitchCafeMenu() {
        if (checkpointKey != hashString(encodedKeys[0]) - timeBase) {
            return;
        }
        // One row per stored name, plus two fixed rows at the end. Every element of cafeNames must be
        // non-null, because equals is called on it.
        int count = 2;
        if (cafeNames != null) {
            count += cafeNames.length;
        }

        menu[69] = createPanel(0, count, 232);
        if (cafeNames != null) {
            for (int i = 0; i < cafeNames.length; i++) {
                // The current profile's row index is left empty. Every other name keeps its index
                // as item id, so tick can look up cafePasscodes with the id.
                if (!cafeNames[i].equals(DCCafeKakuro.puzzle.profileName)) {
                    menu[69].addItem(i, 0, cafeNames[i], (Image[]) null, i);
                }
            }
        }

        // Join (89) and manage (505) always take the last two rows.
        menu[69].addItem(count - 2, 0, Strings.getString(237), (Image[]) null,
                89);
        menu[69].addItem(count - 1, 0, Strings.getString(344), (Image[]) null,
                505);
        menu[69].setOption(0, 0);
        menu[69].setOption(5, 1);
        menu[69].setSize(panelWidth, panelHeight);

        // Screen 89 asks for a code of up to 24 characters and sends it with action 9.
        menu[89] = createPanel(0, 2, -1);
        menu[89].setTitle(Strings.getString(341));
        menu[89].addInput(0, 0, "", Strings.getString(342), 24, 0);
        menu[89].addItem(1, 0, Strings.getString(341), (Image[]) null, 504);
        menu[89].setOption(0, 0);
        menu[89].setOption(5, 1);
        menu[89].setSize(panelWidth, panelHeight);
    }

    private void rebuildLayout() {
        if (checksumD != hashString(encodedKeys[11]) - timeBase) {
            return;
        }
        // Kept across rebuilds, so a worn-item row recorded earlier stays until the loop below
        // records a new one.
        if (slotItems == null) {
            slotItems = new int[5];
        }

        // Row counter for each kind. It is incremented before use, so each kind's first item goes
        // in row 1.
        int[] counts = new int[5];

        // One menu per kind, at menu[11] to menu[15], so getKind must return 0 to 4.
        for (int i = 11; i < 16; i++) {
            menu[i] = createPanel(0, 15, 0);
            menu[i].setFont(fontLarge);
            menu[i].setTitle(Strings.getString(Clue.kindTextIds[i - 11]));
        }

        for (int i = 0; i < Clue.newItems.length; i++) {
            String name;
            // Indices with an empty name are skipped and take no row.
            if ((name = DCCafeKakuro.player.getName(i)).length() <= 0) {
                continue;
            }

            int kind = DCCafeKakuro.player.getKind(i);
            counts[kind]++;

            // Items above the player's limit show sprite 241 and are flagged in slotFlags.
            // Choosing one in tick opens screen 104.
            if (i > DCCafeKakuro.player.getLimit()) {
                menu[11 + kind].addItem(counts[kind], 0, name, sprites[241], i);
                menu[11 + kind].slotFlags[counts[kind]] = 1;
                continue;
            }

            // New items show sprite 242, which enterScreen removes when the user leaves that
            // picker.
            if (Clue.isNewItem(i)) {
                menu[11 + kind].addItem(counts[kind], 0, name, sprites[242], i);
                continue;
            }

            // Only the worn item gets sprite 240, and its row is recorded in slotItems. For kind 2
            // with items 3 and 7 present and item 7 worn, the rows are 1 and 2 and slotItems[2]
            // becomes 2.
            boolean primary;
            if (primary = (DCCafeKakuro.player.getWornItem(kind) == i)) {
                slotItems[kind] = counts[kind];
            }

            menu[11 + kind].addItem(counts[kind], 0, name, primary ? sprites[240]
                    : null, i);
        }

        for (int i = 11; i < 16; i++) {
            // Half the space above the soft keys, because subtraction binds tighter than the
            // shift.
            int y = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() >> 1;

            menu[i].setSize(panelWidth, y);

            menu[i].setOption(0, 0);
            menu[i].setOption(10, 1);
        }

        // Screen 104 explains the item limit, and its back command returns to the picker saved in
        // pickerScreen.
        menu[104] = createDialog(360, 361, null, 0, 5);
    }

    private static Menu createPanel(int columns, int rows, int titleId) {
        // When the check fails this returns null, and every menu built through it stays null.
        if (frameTime != hashString(encodedKeys[7]) - timeBase) {
            return null;
        }
        Menu menu = new Menu();
        menu.init(columns, rows, 0);
        if (titleId != -1) {
            menu.setTitle(Strings.getString(titleId));
        }
        return menu;
    }

    public static int getStepCount() {
        // Returns 0 when the check fails. advanceLoading then sees step < -1 as false, so any step
        // of 3 or more goes straight to the final step.
        if (checksumA != hashString(encodedKeys[8]) - timeBase) {
            return 0;
        }
        return 276;
    }

    public final int advanceLoading(int step) {
        // a failed key check stops the loading
        if (checksumE != (hashString(encodedKeys[13]) - timeBase))
            return 0;

        switch (step) {
        case 0:
            // Step 0: allocates the shared array once, then reads the sprite codes and marks the
            // sprites to load.
            if (sprites == null) {
                sprites = new Sprite[NUM_SPRITES];
            }

            DCCafeKakuro.player.sprites = sprites;
            // Resource 327925 holds 271 big-endian ints, one for each sprite index from 1 upward;
            // index 0 keeps code 0.
            DataInputStream is0 = Strings.openStream(327925);

            try {
                tileCodes = new int[NUM_SPRITES];
                spriteFlags = new byte[NUM_SPRITES];

                // A read error is swallowed. The codes not yet read stay 0, and the sprite steps
                // treat 0 as no sprite.
                for (int i = 1; i < NUM_SPRITES; i++)
                    tileCodes[i] = is0.readInt();
                is0.close();
            } catch (IOException e) {
            }

            // Flag 3 releases a sprite: its slot is set to null and its flag back to 0.
            for (int i = 0; i < sprites.length; i++) {
                if (this.spriteFlags[i] == 3) {
                    sprites[i] = null;
                    this.spriteFlags[i] = 0;
                }
            }

            // Marking sets flag 1 on every sprite the board, its markers and the menus can show,
            // and only marked sprites are loaded by the later steps.
            if (actionKey == (hashString(encodedKeys[5]) - timeBase)) {
                // Each clue marks two consecutive sprites from each of its first two entries, e.g. entry 40
                // marks 40 and 41.
                for (int i = 0; i < Clue.clues.length; i++) {
                    for (int j = 0; j < Clue.clues[i].length; j++) {
                        markSprite(Clue.clues[i][j][1]);
                        markSprite(Clue.clues[i][j][1] + 1);
                        markSprite(Clue.clues[i][j][0]);
                        markSprite(Clue.clues[i][j][0] + 1);
                    }
                }

                for (int i = 0; i < Clue.markers.length; i++) {
                    // A marker value of 0 or -1 means none. Any other value marks that sprite and
                    // the next one.
                    if (Clue.markers[i][3] != 0) {
                        if (Clue.markers[i][3] != -1) {
                            markSprite(Clue.markers[i][3]);
                            markSprite(Clue.markers[i][3] + 1);
                        }
                    }
                    if (Clue.markers[i][7] != 0) {
                        if (Clue.markers[i][7] != -1) {
                            markSprite(Clue.markers[i][7]);
                            markSprite(Clue.markers[i][7] + 1);
                        }
                    }
                }
                // Fixed sprites: the panel arrows, the bubble states, the item marks and the menu
                // icons.
                markSprite(3);
                markSprite(248);
                markSprite(239);
                markSprite(240);
                markSprite(241);
                markSprite(242);
                markSprite(243);
                markSprite(244);
                markSprite(245);
                markSprite(251);
                markSprite(252);
                markSprite(249);
                markSprite(250);
                markSprite(253);
                markSprite(254);
                markSprite(259);
                markSprite(258);
                markSprite(267);
                markSprite(257);
                markSprite(266);
                markSprite(263);
                markSprite(262);

                if (actionKey == (hashString(encodedKeys[5]) - timeBase)) {
                    // Flag 4 is set only on an untouched sprite, so an earlier flag on 264 is kept.
                    if (this.spriteFlags[264] == 0) {
                        this.spriteFlags[264] = 4;
                    }
                }

                markSprite(260);
                markSprite(256);
                markSprite(255);
                markSprite(261);
                markSprite(265);
                markSprite(268);
                markSprite(269);
            }
            break;

        case 1:
            // Step 1: the board tiles and the overlay are loaded only if not loaded yet. Both are
            // static, so later loads reuse them.
            if (backgroundImage == null)
                backgroundImage = Sprite.loadImage(196610, 0, 1);
            if (overlayTile == null)
                overlayTile = Sprite.loadImage(196612, 0, 1);
            break;

        case 2: {
            GameState puzzle = DCCafeKakuro.puzzle;
            // The level is read only when isLicenseValid returns false, which is the case when the
            // checksumA check passes.
            if (!isLicenseValid()) {
                puzzle.sprites = sprites;
                // Unit 0 is always the player, so the player's clue is drawn and counted like
                // every other unit.
                puzzle.units[0] = DCCafeKakuro.player;
                for (int i = 0; i < puzzle.unitCount; i++) {
                    puzzle.units[i].sprites = sprites;
                }

                // Four counters, one per layer value. Each unit adds one for each of its layers 3,
                // 4, 2 and 0, so getLayer must return values from 0 to 3.
                if (puzzle.layerCounts == null) {
                    puzzle.layerCounts = new int[4];
                }
                puzzle.layerCounts[0] = 0;
                puzzle.layerCounts[1] = 0;
                puzzle.layerCounts[2] = 0;
                puzzle.layerCounts[3] = 0;
                for (int i = 0; i < puzzle.unitCount; i++) {
                    puzzle.layerCounts[puzzle.units[i].getLayer(3)]++;
                    puzzle.layerCounts[puzzle.units[i].getLayer(4)]++;
                    puzzle.layerCounts[puzzle.units[i].getLayer(2)]++;
                    puzzle.layerCounts[puzzle.units[i].getLayer(0)]++;
                }
                puzzle.tileImage = backgroundImage;

                try {
                    DataInputStream is2 = Strings.openStream(65543);
                    // skip to the record of the current level
                    is2.read();
                    is2.skip((puzzle.stage - 1) << 2);
                    is2.skip(is2.readInt());
                    int columns = is2.read();
                    int rows = is2.read();
                    puzzle.gridCols = columns;
                    puzzle.gridRows = rows;
                    // Two bubble states for each of the 110 slots.
                    puzzle.rawData = new byte[220];
                    // The slot table is replaced with a fresh 110 by 7 table only when one already
                    // exists.
                    if (puzzle.slots != null) {
                        puzzle.slots = null;
                        puzzle.slots = new int[110][7];
                    }

                    byte[] cells = new byte[columns * rows];
                    for (int k = 0; k < columns * rows; k++) {
                        cells[k] = is2.readByte();
                    }
                    puzzle.viewWidth = Strings.getWidth();
                    puzzle.viewHeight = Strings.canvas.getHeight();

                    TileMap map = puzzle.board;
                    map.mapColumns = puzzle.gridCols;
                    map.mapRows = puzzle.gridRows;
                    map.dirty = true;
                    map.tileset = puzzle.tileImage;
                    // Tiles are 24 by 12 pixels, and every object position below is computed from
                    // these sizes.
                    map.tileWidth = 24;
                    map.tileHeight = 12;
                    map.setViewSize(puzzle.viewWidth, puzzle.viewHeight);
                    map.cells = new byte[map.mapColumns * map.mapRows];
                    // Cells are copied only when the stream's grid has the same size as the map;
                    // otherwise the map stays all zeros.
                    if (cells.length == map.cells.length) {
                        for (int k = 0; k < map.cells.length; k++) {
                            map.cells[k] = cells[k];
                        }
                    }
                    // One state per tile in the tileset. A 240 by 48 image holds 10 * 4 = 40
                    // tiles.
                    map.tileStates = new byte[map.tileset.getWidth() / map.tileWidth * (map.tileset.getHeight() / map.tileHeight)];
                    for (int k = 0; k < map.tileStates.length; k++) {
                        map.tileStates[k] = 0;
                    }

                    puzzle.targetCount = is2.read();
                    puzzle.cursor = 0;
                    puzzle.targetSlots = new int[puzzle.targetCount];
                    int[] targetX = new int[puzzle.targetCount];
                    int[] targetY = new int[puzzle.targetCount];
                    // Each object record starts with one byte that is skipped, followed by a type
                    // byte.
                    short objectCount = is2.readShort();

                    // non-zero offsets are reduced to half a tile in their direction
                    for (int k = 0; k < objectCount; k++) {
                        // Positions are tile centres: column * 24 + 12 and row * 12 + 6, plus the
                        // clamped offset. Column 5, row 3 and dx 7 give x = 120 + 12 + 12 = 144
                        // and y = 36 + 6 = 42.
                        is2.read();
                        int objectType = is2.read();
                        switch (objectType) {
                        // Type 0 carries two ints and adds no object.
                        case 0:
                            is2.readInt();
                            is2.readInt();
                            break;
                        case 1: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int flag = is2.read();
                            int variant = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            // Variant 0 becomes object kind 9 and any other variant kind 11, both
                            // at the same position and with the same flag.
                            if (variant == 0) {
                                puzzle.addObject(9, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
                                break;
                            }
                            puzzle.addObject(11, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
                            break;
                        }
                        case 2:
                            // Java evaluates arguments from left to right, so the three reads take
                            // the column, the row and the flag in that order.
                            puzzle.addObject(13, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, is2.read() == 1);
                            break;
                        case 3: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            int param3 = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(4, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, false);
                            break;
                        }
                        case 4: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int flag = is2.read();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            int target = is2.readInt();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            // Type 4 also records its position under the target index, which the
                            // matching loop below uses to find its slot. target must be below
                            // targetCount.
                            targetX[target] = col * 24 + 12 + dx;
                            targetY[target] = row * 12 + 6 + dy;
                            puzzle.addObject(1, targetX[target], targetY[target], param1, 7, param2, flag == 1);
                            break;
                        }
                        case 5: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(18, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, 7, param2, false);
                            break;
                        }
                        case 6: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int flag = is2.read();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            int kind = is2.read();
                            int param3 = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            // Types 6, 7, 8, 9 and 13 add a kind byte to a base kind: 27, 21, 24,
                            // 15 and 48 respectively.
                            puzzle.addObject(27 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, flag == 1);
                            break;
                        }
                        case 7: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            int kind = is2.read();
                            int param3 = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(21 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, false);
                            break;
                        }
                        case 8: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int flag = is2.read();
                            int param1 = is2.readInt();
                            int param2 = is2.readInt();
                            int kind = is2.read();
                            int param3 = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(24 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, flag == 1);
                            break;
                        }
                        case 9: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            int kind = is2.read();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(15 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
                            break;
                        }
                        case 10: {
                            int col = is2.read();
                            int row = is2.read();
                            // Type 10 stores the flag before the offsets, unlike the other types.
                            int flag = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(7, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
                            break;
                        }
                        case 11: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(58, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
                            break;
                        }
                        case 12: {
                            int col = is2.read();
                            int row = is2.read();
                            int dx = is2.readInt();
                            int dy = is2.readInt();
                            if (dx != 0) {
                                dx = dx > 0 ? 12 : -12;
                            }
                            if (dy != 0) {
                                dy = dy > 0 ? 6 : -6;
                            }
                            puzzle.addObject(59, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
                            break;
                        }
                        case 13: {
                            int col = is2.read();
                            int row = is2.read();
                            puzzle.addObject(48 + is2.read(), col * 24 + 12, row * 12 + 6, 0, 7, 0, false);
                            break;
                        }
                        case 14:
                            puzzle.addObject(33, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
                            break;
                        case 15:
                            puzzle.addObject(34, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
                            break;
                        case 16:
                            puzzle.addObject(35, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
                            break;
                        case 17: {
                            int col = is2.read();
                            int row = is2.read();
                            int index = is2.read();
                            // Type 17 stores a tile corner, not a tile centre, in
                            // positions[index].
                            puzzle.positions[index][0] = col * 24;
                            puzzle.positions[index][1] = row * 12;
                            break;
                        }
                        default:
                            // An unknown type ends the read. The catch below swallows the
                            // exception and keeps the objects read so far.
                            throw new IllegalArgumentException("objectType == " + objectType + " not supported");
                        }
                    }
                    is2.close();

                    // Each slot of kind 18 gets two states, each the remainder of nextRandom()
                    // divided by 2, stored at rawData[2k] and rawData[2k + 1].
                    for (int k = 0; k < puzzle.slots.length; k++) {
                        if (puzzle.slots[k][0] == 18) {
                            int pos = k << 1;
                            for (int n = 0; n < 2; n++) {
                                puzzle.rawData[pos] = (byte) (GameScreen.nextRandom() % 2);
                                pos++;
                            }
                        }
                    }

                    // Finds, for each target, the slot at its recorded position. When several
                    // slots match, the last one wins.
                    for (int k = 0; k < puzzle.targetSlots.length; k++) {
                        for (int m = 0; m < puzzle.slots.length; m++) {
                            if (puzzle.slots[m][1] == targetX[k] && puzzle.slots[m][2] == targetY[k]) {
                                puzzle.targetSlots[k] = m;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // These run even when the read stopped part way.
                puzzle.assignTypes(110);
                puzzle.assignCells();
            }

            // bubbleStates refers to the same array as rawData, so a change made through either is
            // seen by both.
            this.bubbleStates = DCCafeKakuro.puzzle.rawData;
            int[][] slots = DCCafeKakuro.puzzle.slots;

            // This runs even when the level load is blocked, so every occupied slot's kind still marks
            // its sprite.
            for (int i = 0; i < 110; i++) {
                if (slots[i][0] != 0) {
                    int kind = slots[i][0];
                    markSprite(GameState.kindTable[kind][0]);
                }
            }

            break;
        }

        default:
            // Steps 3 to 274 load sprite step - 3. A code of 0 or -1 is passed over inside the
            // loop without returning, so one call can get past a run of empty codes. Reaching step
            // 275 returns 275, which becomes the next call's step.
            if (step < getStepCount() - 1) {
                while (true) {
                    int tcValue = tileCodes[step - 3];
                    if (tcValue != -1) {
                        if (tcValue != 0) {
                            if (tcValue == -1) {
                                this.sprites[step - 3] = null;
                                break;
                            }

                            // These indices are loaded with true as the second Sprite argument.
                            boolean rotate = ((step - 3) == 254) || ((step - 3) == 253)
                                    || ((step - 3) == 251) || ((step - 3) == 252)
                                    || ((step - 3) == 250) || ((step - 3) == 249)
                                    || ((step - 3) == 243) || ((step - 3) == 244)
                                    || ((step - 3) == 245);

                            // The listed indices take the shared-frame path below; all other
                            // indices are loaded the normal way.
                            if ((step - 3) == 240) {
                            } else if ((step - 3) == 259) {
                            } else if ((step - 3) == 258) {
                            } else if ((step - 3) == 267) {
                            } else if ((step - 3) == 257) {
                            } else if ((step - 3) == 266) {
                            } else if ((step - 3) == 263) {
                            } else if ((step - 3) == 262) {
                            } else if ((step - 3) == 264) {
                            } else if ((step - 3) == 260) {
                            } else if ((step - 3) == 256) {
                            } else if ((step - 3) == 255) {
                            } else if ((step - 3) == 261) {
                            } else if ((step - 3) == 268) {
                            } else if ((step - 3) == 269) {
                            } else if ((step - 3) == 265) {
                            } else if ((step - 3) == 240) {
                            } else if ((step - 3) == 241) {
                            } else if ((step - 3) != 242) {
                                // Only marked sprites (flag 1 or 4) are loaded; flag 1 becomes 2
                                // and flag 4 becomes 5. An unmarked index only advances the step.
                                if ((this.spriteFlags[step - 3] == 1) || (this.spriteFlags[step - 3] == 4)) {
                                    if (rotate) {
                                        if (this.sprites[step - 3] == null)
                                            this.sprites[step - 3] = new Sprite(Sprite.load(tileCodes[step - 3]), true);

                                        if (this.spriteFlags[step - 3] == 1) {
                                            this.spriteFlags[step - 3] = 2;
                                        } else {
                                            this.spriteFlags[step - 3] = 5;
                                        }

                                    } else {
                                        if (this.sprites[step - 3] == null)
                                            this.sprites[step - 3] = new Sprite(Sprite.load(tileCodes[step - 3]), false);

                                        if (this.spriteFlags[step - 3] == 1) {
                                            this.spriteFlags[step - 3] = 2;
                                        } else {
                                            this.spriteFlags[step - 3] = 5;
                                        }
                                    }
                                }
                                break;
                            }

                            // these sprites use the same shapes for all three frames
                            if ((this.spriteFlags[step - 3] == 1) || (this.spriteFlags[step - 3] == 4)) {
                                if (this.sprites[step - 3] == null) {
                                    short[] cache = Sprite.load(tileCodes[step - 3]);
                                    short[][] cached = new short[][] {cache, cache, cache};

                                    // Sprite 261 is the only shared-frame sprite built with true.
                                    this.sprites[step - 3] = new Sprite(cached, (step - 3) == 261);
                                }

                                if (this.spriteFlags[step - 3] == 1) {
                                    this.spriteFlags[step - 3] = 2;
                                } else {
                                    this.spriteFlags[step - 3] = 5;
                                }
                            }
                            break;
                        }
                    }
                    this.sprites[step - 3] = null;

                    ++step;

                    if (step == getStepCount() - 1)
                        return step;
                }
                break;
            }

            DCCafeKakuro.player.getSize();
            // Final step. barHeight is half the player's size plus 5; a size of 40 gives 25.
            this.barHeight = ((DCCafeKakuro.player.getSize() >> 1) + 5);
            // The menus use sprites loaded in the earlier steps, so they are built only after
            // every sprite step has run.
            buildMenus(-1);
            buildMenu();
            // A screen requested earlier is kept. Otherwise a registered player starts at 1000 and
            // a new player at the main list 74.
            if (this.nextScreen == -1) {
                if (DCCafeKakuro.player.isRegistered()) {
                    this.isLoaded = true;
                    this.nextScreen = 1000;
                } else {
                    this.isLoaded = false;
                    this.nextScreen = 74;
                }
            }

            // A finished puzzle starts a tour: 1005 for a server-linked registered player, 1003
            // otherwise. The camera setup below is skipped.
            if (DCCafeKakuro.puzzle.finished) {
                if (DCCafeKakuro.serverLinked && DCCafeKakuro.player.isRegistered()) {
                    this.nextScreen = 1005;
                } else {
                    this.nextScreen = 1003;
                }

                this.overlayTimer = 0;
                break;
            }

            // 1024 means no transition is running, so the camera rests on the position of slot 0.
            this.animStep = 1024;
            this.selectedSlot = 0;
            this.panels[this.selectedSlot].reset();
            this.offsetX = GameScreen.intToFixed(DCCafeKakuro.puzzle.getPositionX(0));
            this.offsetY = GameScreen.intToFixed(DCCafeKakuro.puzzle.getPositionY(0));
            // With a profile, the status panel shows for 10 seconds.
            if (DCCafeKakuro.puzzle.hasProfile()) {
                showStatusMessage();
                this.popupPending = true;
                this.overlayTimer = 10000;
            }
            break;
        }

        // The next step the caller should pass in.
        return step + 1;
    }

    public final void showStatusMessage() {
        if (checksumD != GameCanvas.hashString(encodedKeys[11]) - timeBase) {
            return;
        }
        // Built only when a profile exists. It covers the whole screen, and its title holds the
        // profile name and the stage.
        if (DCCafeKakuro.puzzle.hasProfile()) {
            this.activePanel = null;
            this.activePanel = new Menu();
            this.activePanel.init(1, 1, 1);
            this.activePanel.setTitle(Strings.format(Strings.getString(355), new String[]{DCCafeKakuro.puzzle.profileName, new StringBuffer().append("").append(DCCafeKakuro.puzzle.stage).toString()}));
            this.activePanel.setSize(Strings.getWidth(), Strings.canvas.getHeight());
        }
    }

    public final void buildMenu() {
        int width;
        if (checksumI != GameCanvas.hashString(encodedKeys[19]) - timeBase) {
            return;
        }
        this.labels = new String[14];
        this.labels[0] = Strings.getString(209);
        this.labels[2] = Strings.getString(211);
        this.labels[3] = Strings.getString(212);
        this.labels[4] = Strings.getString(213);
        this.labels[1] = Strings.getString(210);

        // Two thirds of the width, computed as (width / 3) << 1. With arrow sprites, the panel
        // also leaves one arrow width free on each side: a 240 screen with 10-pixel arrows gives
        // min(160, 220) = 160. Without arrows it is 240 - 15 = 225.
        int maxWidth = Strings.getWidth() / 3 << 1;
        if (sprites[251] != null) {
            width = maxWidth;
            maxWidth = Strings.getWidth() - (sprites[251].getWidth() << 1);
            width = Math.min(width, maxWidth);
        } else {
            width = Strings.getWidth() - (Strings.getWidth() >> 4);
        }

        // 15 slots, of which the loop fills 0 to 13.
        this.panels = new Menu[15];
        int i = 0;
        while (i < 14) {
            this.panels[i] = new Menu();
            this.panels[i].init(2, 1, 1);
            this.panels[i].setTitle(this.labels[i]);
            this.panels[i].setSize(width, 100);
            ++i;
        }
        // Slot 11 is rebuilt with an empty title, which updateSummary later replaces with the
        // active unit's name.
        this.panels[11] = new Menu();
        this.panels[11].init(2, 1, 1);
        this.panels[11].setTitle("");
        this.panels[11].setSize(width, 100);
        // The bottom panel starts lowered by two lines, and paintBottomPanel slides it 10 pixels
        // per frame.
        panelSlideMax = 2 * this.panels[0].lineHeight;
        this.panelSlide = panelSlideMax;
    }

    private void markSprite(int index) {
        // When this check fails nothing is marked, so no sprite is loaded in the later steps.
        if (hintKey != GameCanvas.hashString(encodedKeys[3]) - timeBase) {
            return;
        }
        // Index 0 and indices of NUM_SPRITES and above are ignored. A sprite is only marked while
        // all its flags are clear.
        if (index > 0 && index < NUM_SPRITES && this.spriteFlags[index] == 0) {
            this.spriteFlags[index] = (byte)(this.spriteFlags[index] | 1);
        }
    }

    final void startTransition(int x, int y, int toX, int toY) {
        if (seedC != GameCanvas.hashString(encodedKeys[2]) - timeBase) {
            return;
        }
        // Start and target are given in pixels and stored in fixed point. Setting animStep to 0
        // starts the blend that stepScroll advances.
        this.offsetX = GameScreen.intToFixed(x);
        this.offsetY = GameScreen.intToFixed(y);
        this.fromX = this.offsetX;
        this.fromY = this.offsetY;
        this.targetX = GameScreen.intToFixed(toX);
        this.targetY = GameScreen.intToFixed(toY);
        this.animStep = 0;
    }

    final void openMenuItem(int slot) {
        if (actionKey != GameCanvas.hashString(encodedKeys[5]) - timeBase) {
            return;
        }
        // Scrolls from the current camera point to the slot's position, and asks for the main view
        // on the next tick.
        this.startTransition(GameScreen.fixedToInt(this.offsetX), GameScreen.fixedToInt(this.offsetY), DCCafeKakuro.puzzle.getPositionX(slot), DCCafeKakuro.puzzle.getPositionY(slot));
        this.nextScreen = 1001;
        if (seedP == GameCanvas.hashString(encodedKeys[16]) - timeBase) {
            String text;
            int textId;
            // 0 means no day has been recorded yet, so the first call only stores today.
            if (DCCafeKakuro.player.lastMessageDay == 0) {
                DCCafeKakuro.player.lastMessageDay = daysElapsed();
            }
            // On a new day, if GameScreen provides a status text, screen 67 shows the daily
            // message before the main view, and the day is stored so the message appears once per
            // day.
            if (DCCafeKakuro.player.lastMessageDay != daysElapsed()) {
                daysElapsed();
                if ((textId = GameScreen.instance.getStatusTextId()) != -1) {
                    text = Strings.format(Strings.getString(354), new String[]{Strings.getString(textId)});
                    this.menu[67].addItem(0, 1, text, (Image[]) null, 0);
                    this.menu[67].setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
                    this.nextScreen = 67;
                    DCCafeKakuro.player.lastMessageDay = daysElapsed();
                }
            }
        }
        this.selectedSlot = slot;
        // Activates the panel of the chosen slot; slot has to be a valid index into panels.
        this.panels[this.selectedSlot].activate();
    }

    final void updateSummary() {
        if (checksumF != GameCanvas.hashString(encodedKeys[14]) - timeBase) {
            return;
        }
        this.panels[11].setTitle(DCCafeKakuro.puzzle.units[this.activeIndex].name);
        // Half the screen wide and 100 pixels high.
        this.panels[11].setSize(Strings.getWidth() >> 1, 100);
        sprites[253].setFrame(0);
    }

    private void showHintCount() {
        if (seedP != GameCanvas.hashString(encodedKeys[16]) - timeBase) {
            return;
        }
        Clue clue = DCCafeKakuro.puzzle.units[this.activeIndex];
        // Chooses by count and completion: a single answer uses 320 when the clue is complete and
        // 318 otherwise, and several answers use 319 or 317. The count fills the placeholder.
        String text = this.collectCount == 1 ? (clue.isComplete() ? Strings.format(Strings.getString(320), new String[]{"" + this.collectCount}) : Strings.format(Strings.getString(318), new String[]{"" + this.collectCount})) : (clue.isComplete() ? Strings.format(Strings.getString(319), new String[]{"" + this.collectCount}) : Strings.format(Strings.getString(317), new String[]{"" + this.collectCount}));
        this.menu[2].setTitle(clue.name);
        this.menu[2].addItem(0, 1, text, (Image[]) null, 0);
        this.menu[2].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
        // Screen 2's OK turns the count into points.
        this.nextScreen = 2;
    }

    public static boolean isPickerScreen(int screen) {
        if (checksumI != GameCanvas.hashString(encodedKeys[19]) - timeBase) {
            return false;
        }
        if (screen >= 11 && screen <= 15) {
            return true;
        }
        return false;
    }

    private void showClueHint() {
        if (checksumH != GameCanvas.hashString(encodedKeys[18]) - timeBase) {
            return;
        }
        Clue clue = DCCafeKakuro.puzzle.units[this.activeIndex];
        int hint = -1;
        if (!clue.isComplete()) {
            int pick;
            // Draws from 0 to 24 until it finds a hint the clue has and has not shown yet. An
            // incomplete clue needs at least one such hint for this loop to end.
            do {
                pick = GameScreen.nextRandom() % 25;
            } while (!clue.hasHint(pick) || clue.hintShown[pick]);
            hint = pick;
            clue.hintShown[hint] = true;
        }
        this.cursorIndex = hint;
        ++this.combo;
        // A complete clue, or a sixth hint request in a row, resets the run and shows the count
        // message instead; the hint drawn for that request stays to be drawn again.
        if (this.cursorIndex == -1 || this.combo > 5) {
            if (hint != -1) {
                clue.hintShown[hint] = false;
            }
            this.combo = 0;
            this.showHintCount();
            return;
        }
        // Screen 5 uses the unit's name as its title and asks about the hint; commands 2 and 7
        // then answer it.
        String text = DCCafeKakuro.puzzle.getUnitName(this.activeIndex);
        this.menu[5].setTitle(text);
        text = Strings.getString(Clue.hintTextIds[this.cursorIndex]);
        // Hints 3 and 1 insert the clue's positive or negative text, items 4 and 2, according to
        // the stored answer. Hint 0 inserts a reward name, and other hints use their text
        // unchanged.
        if (this.cursorIndex == 3) {
            text = clue.getAnswer(this.cursorIndex) == 1 ? Strings.format(text, new String[]{clue.getPositiveText(4)}) : Strings.format(text, new String[]{clue.getNegativeText(4)});
        } else if (this.cursorIndex == 0) {
            boolean positive = clue.getAnswer(this.cursorIndex) == 1;
            String entryName;
            // random entry from the clue's own table, or one of the entries it does not hold
            lookup: {
                // When isDemoExpired returns true, null is passed to format in place of a name.
                if (isDemoExpired()) {
                    entryName = null;
                } else {
                    if (positive) {
                        // Picks a random position among the clue's own rewards. Walking the clue's
                        // keys up to that position gives the key, and the name comes from the
                        // shared reward table.
                        int target = GameScreen.nextRandom() % clue.trophies.size();
                        Enumeration enumeration = clue.trophies.keys();
                        int position = 0;
                        while (enumeration.hasMoreElements() && position <= target) {
                            Integer key = (Integer)enumeration.nextElement();
                            if (position == target) {
                                entryName = (String)((Vector)DCCafeKakuro.rewardTable.get(key)).elementAt(0);
                                break lookup;
                            }
                            ++position;
                        }
                    } else if (DCCafeKakuro.rewardTable.size() != clue.trophies.size()) {
                        int target = GameScreen.nextRandom() % (DCCafeKakuro.rewardTable.size() - clue.trophies.size());
                        Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
                        int position = 0;
                        while (enumeration.hasMoreElements() && position <= target) {
                            Integer key = (Integer)enumeration.nextElement();
                            // Each held entry pushes both the target and the position forward, so
                            // the target stays the picked entry the clue lacks. With held keys at
                            // positions 0 and 2 and a pick of 1, the entry chosen is at position
                            // 3.
                            if (clue.countFor(key) > 0) {
                                ++target;
                                ++position;
                            } else {
                                if (position == target) {
                                    entryName = (String)((Vector)DCCafeKakuro.rewardTable.get(key)).elementAt(0);
                                    break lookup;
                                }
                                ++position;
                            }
                        }
                    }
                    // Fallback name when no entry was picked.
                    entryName = "";
                }
            }
            text = Strings.format(text, new String[]{entryName});
        } else if (this.cursorIndex == 1) {
            text = clue.getAnswer(this.cursorIndex) == 1 ? Strings.format(text, new String[]{clue.getPositiveText(2)}) : Strings.format(text, new String[]{clue.getNegativeText(2)});
        }
        // Adds the text as item 0 and sizes the dialog to half the screen height.
        this.menu[5].addItem(0, 1, text, (Image[]) null, 0);
        this.menu[5].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
        this.nextScreen = 5;
    }

    public final int tick(int dt) {
        // Validate the embedded key table as a tamper check.
        if (hashString(encodedKeys[10]) - timeBase != checksumC)
            return 0;

        // Process pending input.
        if (nextScreen != -1) {
            // The requested screen is handled once, then nextScreen returns to -1 so the same request
            // is not processed on the next tick.
            enterScreen(nextScreen);
            nextScreen = -1;
        }

        // The panel shrink and slide only run when the mainScreenId check passes.
        if (mainScreenId == hashString(encodedKeys[6]) - timeBase) {
            // Panel shrink.
            if (shrinking) {
                // scaled maps shrinkTime 0..512 linearly onto 0..panelWidth, using >> 9 as a
                // divide by 512. For example, panelWidth 240 and shrinkTime 256 give scaled 120
                // and shrink = min(120, 230) = 120. shrinkTime then grows by dt, so shrink falls
                // over time.
                int scaled = Math.min(shrinkTime, 512) * panelWidth >> 9;
                shrinkTime += dt;
                // The second bound keeps shrink at most panelWidth - 10, even while scaled is
                // still 0.
                shrink = Math.min(panelWidth - scaled, panelWidth - 10);
                // The clamp keeps shrink at or above 0. shrinking is cleared only when the
                // computed value drops below zero.
                if (shrink < 0) {
                    shrink = 0;
                    shrinking = false;
                }
            }
            // Panel slide.
            if (slideDirection != 0) {
                // The slide is 35 per tick and does not depend on dt. An offset of 140 reaches 0
                // after 4 ticks, and then both fields are zeroed together.
                slideOffset -= 35;
                if (slideOffset <= 0) {
                    slideDirection = 0;
                    slideOffset = 0;
                }
            }
        }

        update: {
            // While the hint scroll runs, the screen's own update is skipped.
            if (hintScroll) {
                if (animStep < 1024) {
                    stepScroll(dt);
                } else {
                    // When the hint scroll ends, screen 8 is entered again. hintScroll is still
                    // true at that point, so enterScreen shows its menu instead of scrolling
                    // again. Otherwise the player's clue (index 0) opens screen 1 and any other
                    // clue opens screen 0.
                    if (currentScreen == 8)
                        enterScreen(8);
                    else if (activeIndex == 0)
                        nextScreen = 1;
                    else
                        nextScreen = 0;
                    hintScroll = false;
                }
            } else if (currentScreen < 1000) {
                if (mainScreenId == hashString(encodedKeys[6]) - timeBase) {
                    // Answer timer.
                    if (answerTimer >= 0) {
                        // The countdown pauses while the pause screen 99 is shown.
                        if (currentScreen != 99)
                            answerTimer -= dt;
                        // answerTimer stays negative afterwards, so each answer is judged only
                        // once.
                        if (answerTimer < 0) {
                            if (currentScreen == 5) {
                                // Screen 5 compares the answer with the clue's stored answer for
                                // cursorIndex: a match is counted and shows screen 3, and a
                                // mismatch shows screen 4.
                                if (DCCafeKakuro.puzzle.units[activeIndex].getAnswer(cursorIndex) == answerChoice) {
                                    collectCount++;
                                    nextScreen = 3;
                                } else {
                                    nextScreen = 4;
                                }
                            } else {
                                Clue playerBoard = DCCafeKakuro.player;
                                int slot = cursorIndex;
                                // Only slots 5 and up are written, and only while not locked and
                                // within the quizAnswers array. Slots 0 to 4 are never set here.
                                if (!isLicenseValid() && slot >= 5 && slot < playerBoard.quizAnswers.length) {
                                    playerBoard.quizAnswers[slot] = answerChoice;
                                }
                                // After a player question is answered, the next clue hint follows
                                // at once.
                                showClueHint();
                            }
                        }
                    }
                    if (currentScreen == 41) {
                        // Advance the tour step once the scroll has finished.
                        if (animStep < 1024) {
                            stepScroll(dt);
                        } else if (waypointIndex < tourWaypoints.length - 1) {
                            waypointIndex++;
                            startTransition(
                                    GameScreen.fixedToInt(offsetX),
                                    GameScreen.fixedToInt(offsetY),
                                    tourWaypoints[waypointIndex][0] * 24,
                                    tourWaypoints[waypointIndex][1] * 12);
                        }
                    }
                    // btn is non-null when the menu reports a choice: btn[0] is 0 for a command
                    // and 1 for an item, and btn[1] is the command code or item id.
                    int[] btn = menu[currentScreen].update(DCCafeKakuro.frameDelta);
                    if (btn != null) {
                        busy = false;
                    }
                    // "break dispatch" leaves the command switch and skips the screen-16 and
                    // picker-screen checks below it. Only a plain "break" reaches those checks:
                    // command 10, and command 28 (or 30 falling into it) when the screen is not 3
                    // or 4.
                    dispatch: {
                        if (btn != null && btn[0] == 0) {
                            switch (btn[1]) {
                            case 1:
                                // Command 1 (OK): screen 43 opens the main view with event 20,
                                // screens 7 and 9 go to the online menu, 105 goes to options, and
                                // 35 goes to login or registration.
                                if (currentScreen == 43) {
                                    isLoaded = true;
                                    openMenuItem(0);
                                    pendingEvent = 20;
                                    break dispatch;
                                }
                                if (currentScreen == 7) {
                                    nextScreen = 70;
                                    break dispatch;
                                }
                                if (currentScreen == 9) {
                                    nextScreen = 70;
                                    break dispatch;
                                }
                                if (currentScreen == 105) {
                                    nextScreen = 78;
                                    break dispatch;
                                }
                                if (currentScreen == 35) {
                                    if (DCCafeKakuro.serverLinked) {
                                        nextScreen = 80;
                                        break dispatch;
                                    }
                                    nextScreen = 16;
                                    break dispatch;
                                }
                                if (currentScreen == 1) {
                                    // Screen 1 goes to the clue view.
                                    nextScreen = 1002;
                                    break dispatch;
                                }
                                if (currentScreen == 2) {
                                    // player.changed is set only when at least one answer was
                                    // correct.
                                    if (collectCount > 0) {
                                        DCCafeKakuro.player.changed = true;
                                    }
                                    // 25 points per correct answer: three correct answers add 75
                                    // and raise solvedCount by 3.
                                    Clue scorer = DCCafeKakuro.player;
                                    int correct = collectCount;
                                    scorer.addScore(correct * 25);
                                    scorer.solvedCount += correct;
                                    collectCount = 0;
                                    scorer.changed = true;
                                    // A level-up can change the item limit, so the pickers are
                                    // rebuilt.
                                    if (DCCafeKakuro.player.checkLevelUp()) {
                                        rebuildLayout();
                                    }
                                    nextScreen = 1002;
                                    break dispatch;
                                }
                                if (currentScreen == 101) {
                                    pendingEvent = 22;
                                    break dispatch;
                                }
                                if (currentScreen == 67) {
                                    nextScreen = 1001;
                                    break dispatch;
                                }
                                // On 68 and 77, OK acts on the highlighted item as Select does.
                                if (currentScreen == 68 || currentScreen == 77) {
                                    menu[currentScreen].handleKey(0, 3);
                                    break dispatch;
                                }
                                // Screens with their own input or item handling, and the summaries
                                // 47 to 63, are excluded. On any other screen OK returns to the
                                // main view.
                                if (currentScreen != 83 && currentScreen != 16 && currentScreen != 82
                                        && currentScreen != 68 && currentScreen != 89
                                        && (currentScreen < 47 || currentScreen > 63)) {
                                    openMenuItem(selectedSlot);
                                }
                                break dispatch;
                            case 2:
                                // Command 2: screen 45 ends the game; screens 19 and 18 request
                                // action 5, and 19 also skips the rest of the update.
                                if (currentScreen == 45) {
                                    GameMidlet.instance.finished = true;
                                    break dispatch;
                                }
                                if (currentScreen == 19) {
                                    requestAction(5);
                                    break update;
                                }
                                if (currentScreen == 18) {
                                    requestAction(5);
                                    break dispatch;
                                }
                                // Screen 46 fills the message title and text with the save tag,
                                // then returns to the main view with event 2.
                                if (currentScreen == 46) {
                                    SmsScreen.menuTitle = Strings.format(
                                            Strings.getString(321),
                                            new String[]{DCCafeKakuro.puzzle.saveTag});
                                    SmsScreen.smsText = Strings.format(
                                            Strings.getString(347),
                                            new String[]{DCCafeKakuro.puzzle.saveTag});
                                    openMenuItem(0);
                                    pendingEvent = 2;
                                    break dispatch;
                                }
                                // Screens 39 and 40 clear playMode and the login flag before event
                                // 6.
                                if (currentScreen == 39 || currentScreen == 40) {
                                    DCCafeKakuro.playMode = 0;
                                    DCCafeKakuro.pendingLogin = false;
                                    pendingEvent = 6;
                                    break dispatch;
                                }
                                // A new answer starts only when no countdown is running (answerTimer
                                // <= 0). 1500 is counted down by dt at the answer-timer step
                                // above. Command 7 does the same with answer 2.
                                if ((currentScreen == 5 || currentScreen == 6) && answerTimer <= 0) {
                                    answerTimer = 1500;
                                    answerChoice = 1;
                                    answerText = Strings.getString(72);
                                    Strings.clearSoftKeys();
                                    break dispatch;
                                }
                                if (currentScreen == 0) {
                                    // On screen 0, fills five yes/no answers (1 or 2) for the
                                    // clue's hints, then shows the first hint.
                                    int hintScore = 0;
                                    Clue hPuzzle = DCCafeKakuro.puzzle.units[activeIndex];
                                    Clue hPlayer = DCCafeKakuro.player;
                                    // Clear cell pencil marks.
                                    hPuzzle.hintShown = new boolean[25];
                                    // Hint 0: random, only while entries remain.
                                    if (hPuzzle.getLength() > 0
                                            && hPuzzle.trophies.size() < DCCafeKakuro.rewardTable.size()) {
                                        boolean more = (GameScreen.nextRandom() & 1) == 1;
                                        hintScore = more ? 1 : 2;
                                    } else {
                                        hintScore = 2;
                                    }
                                    if (DCCafeKakuro.rewardTable.size() == hPuzzle.trophies.size()) {
                                        hintScore = 1;
                                    }
                                    hPuzzle.quizAnswers[0] = hintScore;

                                    // Hint 1: random coin flip.
                                    hintScore = (GameScreen.nextRandom() & 1) == 1 ? 1 : 2;
                                    hPuzzle.quizAnswers[1] = hintScore;

                                    // Hint 2: sum comparison.
                                    hintScore = hPuzzle.getScore() > hPlayer.getScore() ? 1 : 2;
                                    hPuzzle.quizAnswers[2] = hintScore;

                                    // Hint 3: random coin flip.
                                    hintScore = (GameScreen.nextRandom() & 1) == 1 ? 1 : 2;
                                    hPuzzle.quizAnswers[3] = hintScore;

                                    // Hint 4: length comparison.
                                    hintScore = hPuzzle.getLength() > hPlayer.getLength() ? 1 : 2;
                                    hPuzzle.quizAnswers[4] = hintScore;

                                    showClueHint();
                                    break dispatch;
                                }
                                if (currentScreen == 36) {
                                    // Confirming screen 36 drops the status popup before event 4.
                                    activePanel = null;
                                    popupPending = false;
                                    pendingEvent = 4;
                                    break dispatch;
                                }
                                if (currentScreen == 76) {
                                    nextScreen = 77;
                                    break dispatch;
                                }
                                // Screen 102 builds the status screen and moves on to name entry
                                // 93, marking that back should return to 102.
                                if (currentScreen == 102) {
                                    showStatus();
                                    pendingRestore = true;
                                    nextScreen = 93;
                                }
                                break dispatch;
                            case 5:
                                // Command 5 (back) maps each screen to its parent; any screen not
                                // listed returns to the main view.
                                busy = true;
                                if (currentScreen == 79) {
                                    nextScreen = 78;
                                } else if (currentScreen == 90) {
                                    nextScreen = 16;
                                } else if (currentScreen == 80) {
                                    nextScreen = 41;
                                } else if (currentScreen == 78) {
                                    // Leaving options puts every menu back at its top and reports
                                    // event 21.
                                    nextScreen = 74;
                                    resetScreens();
                                    pendingEvent = 21;
                                } else if (currentScreen == 17 || currentScreen == 75 || currentScreen == 72) {
                                    nextScreen = 74;
                                } else if (currentScreen == 89) {
                                    nextScreen = 69;
                                } else if (DCCafeKakuro.serverLinked
                                        && (currentScreen == 69 || currentScreen == 82
                                            || currentScreen == 71 || currentScreen == 68)) {
                                    nextScreen = 70;
                                } else if (!DCCafeKakuro.serverLinked && currentScreen == 71) {
                                    // Offline, the gauge goes back to the main view unless more
                                    // games is enabled.
                                    if (!DCCafeKakuro.moreGamesEnabled) {
                                        openMenuItem(selectedSlot);
                                    } else {
                                        nextScreen = 70;
                                    }
                                } else if (currentScreen == 97 || currentScreen == 98) {
                                    nextScreen = 82;
                                } else if (currentScreen == 96) {
                                    nextScreen = 97;
                                } else if (currentScreen == 93) {
                                    // Screen 93 goes back according to loginStage: stage 0 goes to
                                    // 102 or 82, any other stage to 97.
                                    if (DCCafeKakuro.loginStage == 0) {
                                        if (pendingRestore) {
                                            pendingRestore = false;
                                            nextScreen = 102;
                                        } else {
                                            nextScreen = 82;
                                        }
                                    } else {
                                        nextScreen = 97;
                                    }
                                } else if (currentScreen == 22 || currentScreen == 23 || currentScreen == 24
                                        || (currentScreen >= 25 && currentScreen <= 34)) {
                                    nextScreen = 75;
                                } else if (currentScreen == 86) {
                                    nextScreen = 85;
                                } else if (currentScreen >= 47 && currentScreen <= 63) {
                                    // Summaries go back to the unit list when linked and outside
                                    // playMode 1, and to the trophy menu otherwise.
                                    if (DCCafeKakuro.serverLinked && DCCafeKakuro.playMode != 1) {
                                        nextScreen = 86;
                                    } else {
                                        nextScreen = 85;
                                    }
                                } else if (currentScreen == 35) {
                                    nextScreen = 41;
                                } else if (currentScreen == 104) {
                                    // Screen 104 returns to the picker screen saved in pickerScreen
                                    // when an over-limit value was chosen.
                                    nextScreen = pickerScreen;
                                } else if (currentScreen == 83) {
                                    nextScreen = 80;
                                } else if (currentScreen == 92) {
                                    nextScreen = 91;
                                } else if (currentScreen == 101) {
                                    // Returns to the screen saved in loginReturnScreen before the
                                    // login detour to screen 101.
                                    nextScreen = loginReturnScreen;
                                } else if (currentScreen == 91) {
                                    // Leaving the rankings requests event 15 and returns to 85.
                                    pendingEvent = 15;
                                    nextScreen = 85;
                                } else {
                                    openMenuItem(selectedSlot);
                                }
                                break dispatch;
                            case 6:
                                // Command 6 opens the quit dialog 45.
                                nextScreen = 45;
                                break dispatch;
                            case 7:
                                // Command 7 (cancel): 45 returns to the main list, 36 to options,
                                // and 19 to screen 1004 with event 20.
                                if (currentScreen == 45) {
                                    nextScreen = 74;
                                } else if (currentScreen == 36) {
                                    nextScreen = 78;
                                } else if (currentScreen == 19) {
                                    nextScreen = 1004;
                                    pendingEvent = 20;
                                } else if ((currentScreen == 5 || currentScreen == 6) && answerTimer <= 0) {
                                    answerTimer = 1500;
                                    answerText = Strings.getString(77);
                                    answerChoice = 2;
                                    Strings.clearSoftKeys();
                                } else if (currentScreen == 76) {
                                    if (!DCCafeKakuro.player.isRegistered()) {
                                        nextScreen = 35;
                                    } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                        nextScreen = 40;
                                    }
                                } else if (currentScreen == 0) {
                                    nextScreen = 1002;
                                } else if (currentScreen == 102) {
                                    nextScreen = 103;
                                } else {
                                    // Any other screen returns to the main view and skips the rest
                                    // of the update; screen 40 also requests event 20.
                                    if (currentScreen == 40) {
                                        pendingEvent = 20;
                                    }
                                    openMenuItem(selectedSlot);
                                    break update;
                                }
                                break dispatch;
                            case 10:
                                break;
                            case 12:
                                // Command 12 (next): 21 goes to 39, 44 to 40, 41 to login or
                                // registration, and 42 to 43.
                                if (currentScreen == 21) {
                                    nextScreen = 39;
                                } else if (currentScreen == 44) {
                                    nextScreen = 40;
                                } else if (currentScreen == 41) {
                                    if (DCCafeKakuro.serverLinked) {
                                        nextScreen = 80;
                                    } else {
                                        nextScreen = 16;
                                    }
                                } else if (currentScreen == 42) {
                                    nextScreen = 43;
                                } else if (currentScreen == 3 || currentScreen == 4) {
                                    // On the result screens 3 and 4, a clue hint (index below 5)
                                    // is followed by a random unanswered player question from 5 to
                                    // 24, or by another hint if none is left. A player question
                                    // index shows its question if it is still unanswered.
                                    int cellIdx = cursorIndex;
                                    if (cellIdx < 5) {
                                        // Pick a random empty slot, if any.
                                        Clue player = DCCafeKakuro.player;
                                        int hasBlank = 0;
                                        for (int i = 5; i < player.quizAnswers.length; i++) {
                                            if (player.quizAnswers[i] == 0)
                                                hasBlank = 1;
                                        }

                                        int random = -1;
                                        if (hasBlank != 0) {
                                            do {
                                                // nextRandom() % 20 + 5 gives 5 to 24 for a draw of
                                                // 0 or more. The loop only runs when the check above
                                                // found a slot whose answer is 0.
                                                random = (GameScreen.nextRandom() % 20) + 5;
                                            } while (player.isFilled(random));
                                        }

                                        cursorIndex = random;
                                        if (cursorIndex != -1) {
                                            // The label string id is the slot's questionTextIds entry
                                            // plus 1.
                                            menu[6].addItem(0, 1,
                                                    Strings.getString(Clue.questionTextIds[cursorIndex] + 1),
                                                    (Image[]) null, 0);
                                            menu[6].setSize(panelWidth,
                                                    Strings.canvas.getHeight() >> 1);
                                            nextScreen = 6;
                                        } else {
                                            showClueHint();
                                        }
                                        break dispatch;
                                    }
                                    if (!DCCafeKakuro.player.isFilled(cellIdx)) {
                                        menu[6].addItem(0, 1,
                                                Strings.getString(Clue.questionTextIds[cursorIndex] + 1),
                                                (Image[]) null, 0);
                                        menu[6].setSize(panelWidth,
                                                Strings.canvas.getHeight() >> 1);
                                        nextScreen = 6;
                                    } else {
                                        showClueHint();
                                    }
                                } else if (currentScreen == 82) {
                                    nextScreen = 97;
                                }
                                break dispatch;
                            case 13:
                                // Command 13 returns to the main list.
                                nextScreen = 74;
                                break dispatch;
                            case 14:
                                // Command 14 closes the popup on screen 8 and opens the main view.
                                if (currentScreen == 8) {
                                    openMenuItem(0);
                                }
                                break dispatch;
                            case 15:
                                busy = true;
                                if (currentScreen == 99) {
                                    // returnState selects the return path from screen 99: 12
                                    // returns with event 3, and 5 jumps directly to screen 85 with
                                    // event 17. Otherwise returnScreen is used, and most targets
                                    // also reset the screens.
                                    if (DCCafeKakuro.returnState == 12) {
                                        pendingEvent = 3;
                                        nextScreen = returnScreen;
                                    } else if (DCCafeKakuro.returnState == 5) {
                                        pendingEvent = 17;
                                        // This path sets currentScreen directly rather than
                                        // nextScreen, so enterScreen is not called for 85.
                                        currentScreen = 85;
                                    } else if (returnScreen != 91 && returnScreen != 92) {
                                        nextScreen = returnScreen;
                                        // The options screens 78, 36, 79 and 105 are not reset, so
                                        // they keep their positions.
                                        if (returnScreen != 78 && returnScreen != 36
                                                && returnScreen != 79 && returnScreen != 105) {
                                            resetScreens();
                                        }
                                    } else {
                                        if (returnScreen == 91) {
                                            pendingEvent = 12;
                                        }
                                        if (returnScreen == 92) {
                                            pendingEvent = 13;
                                        }
                                        nextScreen = returnScreen;
                                    }
                                }
                                break dispatch;
                            case 20:
                                // Command 20 on screen 72 opens the configured link unless it is
                                // "nolink".
                                if (currentScreen == 72) {
                                    String link = Strings.config[9];
                                    if (!link.equals("nolink")) {
                                        GameMidlet.openUrl(link);
                                    }
                                }
                                break dispatch;
                            case 30:
                                // Command 30 on screen 82 opens name entry 93; on any other screen
                                // it acts like 28.
                                if (currentScreen == 82) {
                                    nextScreen = 93;
                                    break dispatch;
                                }
                                // fall through
                            case 28:
                                // Command 28 on the result screens shows the count summary.
                                if (currentScreen == 3 || currentScreen == 4) {
                                    showHintCount();
                                    break dispatch;
                                }
                                break;
                            case 29:
                                // Command 29 requests action 5.
                                requestAction(5);
                                break dispatch;
                            case 102:
                                // popupKind was set when the popup was built at screen 1000: 5
                                // marks the hint popup and 25 marks the hotc popup.
                                if (popupKind == 5) {
                                    requestAction(5);
                                    break dispatch;
                                }
                                if (popupKind == 25) {
                                    try {
                                        // If opening the link throws, the link popup is switched
                                        // off and will not be offered again.
                                        GameMidlet.openUrl(DCCafeKakuro.hotcLink);
                                    } catch (Exception e1) {
                                        DCCafeKakuro.hasHotc = false;
                                        DCCafeKakuro.hotcChanged = false;
                                    }
                                }
                                break dispatch;
                            default:
                                break dispatch;
                            }

                            // Registration finished on screen 16: online, a chosen user is created
                            // with event 18, or screen 90 asks for one; offline, the player is
                            // cleared and the intro scroll 1004 starts.
                            if (currentScreen == 16) {
                                if (DCCafeKakuro.serverLinked) {
                                    if (DCCafeKakuro.pendingUser == null) {
                                        nextScreen = 90;
                                        break update;
                                    }
                                    createPlayer(DCCafeKakuro.pendingUser);
                                    DCCafeKakuro.pendingUser = null;
                                    pendingEvent = 18;
                                    break update;
                                }
                                DCCafeKakuro.player.clearAll();
                                rebuildLayout();
                                nextScreen = 1004;
                                break update;
                            }
                            // With player data present, a profile and playMode other than 1, this
                            // goes to screen 19. Otherwise the scroll screen 1004 runs, and pendingEvent
                            // 20 is requested only if player data exists.
                            if (isPickerScreen(currentScreen)) {
                                if (DCCafeKakuro.player.hasChanges() && DCCafeKakuro.puzzle.hasProfile()
                                        && DCCafeKakuro.playMode != 1) {
                                    nextScreen = 19;
                                    break update;
                                }
                                if (DCCafeKakuro.player.hasChanges()) {
                                    pendingEvent = 20;
                                }
                                nextScreen = 1004;
                                break update;
                            }
                        }
                    }
                    if (btn != null && btn[0] == 1) {
                        // Screens 11 to 15 are five value pickers mapped to player indices 0 to 4.
                        // A value above getLimit sends the user to screen 104, and pickerScreen
                        // records which picker to return to.
                        if (currentScreen >= 11 && currentScreen <= 15) {
                            int kind = currentScreen - 11;
                            if (btn[1] > DCCafeKakuro.player.getLimit()) {
                                pickerScreen = currentScreen;
                                nextScreen = 104;
                            } else if (btn[1] != DCCafeKakuro.player.getWornItem(kind)) {
                                DCCafeKakuro.player.setWornItem(kind, btn[1]);
                                // Moves the worn mark: the new row gets sprite 240, the old row
                                // recorded in slotItems loses it, and the item stops counting as
                                // new.
                                int prev = slotItems[currentScreen - 11];
                                int curr = menu[currentScreen].selected;
                                menu[currentScreen].itemSprites[curr] = sprites[240];
                                menu[currentScreen].itemSprites[prev] = null;
                                Clue.setNewItem(btn[1], false);
                                slotItems[currentScreen - 11] = curr;
                                menu[currentScreen].setIndex(curr);
                                // Setting the size again with the stored layout bounds and laying
                                // out redraws the marks.
                                menu[currentScreen].setSize(
                                        menu[currentScreen].layoutWidth,
                                        menu[currentScreen].layoutMaxHeight);
                                menu[currentScreen].layout();
                            }
                        } else {
                            switch (currentScreen) {
                            case 16:
                                // Choice 500 stores value 1 as the avatar and choice 501 stores
                                // value 0 as the variant.
                                if (btn[1] == 500) {
                                    DCCafeKakuro.player.avatar = menu[16].values[1];
                                } else if (btn[1] == 501) {
                                    DCCafeKakuro.player.variant = menu[16].values[0];
                                }
                                break;
                            case 68:
                                if (btn[1] == 503) {
                                    requestAction(8);
                                    inputs[0] = menu[68].getText(0);
                                }
                                break;
                            case 69:
                                // Item 89 opens join and 505 requests action 10. Any other id is a
                                // cafeNames index, whose code is sent with action 9.
                                if (btn[1] == 89) {
                                    nextScreen = btn[1];
                                } else if (btn[1] == 505) {
                                    requestAction(10);
                                } else {
                                    requestAction(9);
                                    inputs[0] = cafePasscodes[btn[1]];
                                }
                                break;
                            case 70:
                                if (btn[1] == 504) {
                                    // While pendingLogin is set, these commands detour to login
                                    // screen 101, and loginReturnScreen records where to return.
                                    if (DCCafeKakuro.pendingLogin) {
                                        loginReturnScreen = currentScreen;
                                        nextScreen = 101;
                                    } else {
                                        buildSwitchCafeMenu();
                                        nextScreen = 69;
                                    }
                                } else if (DCCafeKakuro.invitesEnabled && btn[1] == 502) {
                                    SmsScreen.menuTitle = Strings.format(
                                        Strings.getString(321),
                                        new String[]{DCCafeKakuro.puzzle.saveTag});
                                    SmsScreen.smsText = Strings.format(
                                        Strings.getString(347),
                                        new String[]{DCCafeKakuro.puzzle.saveTag});
                                    nextScreen = 70;
                                    pendingEvent = 2;
                                } else if (DCCafeKakuro.moreGamesEnabled && btn[1] == 507) {
                                    nextScreen = 70;
                                    pendingEvent = 3;
                                } else if (btn[1] == 513) {
                                    // Item 513 builds the status screen and shows it.
                                    showStatus();
                                    nextScreen = 82;
                                } else if (btn[1] == 68) {
                                    if (DCCafeKakuro.pendingLogin) {
                                        loginReturnScreen = currentScreen;
                                        nextScreen = 101;
                                    } else {
                                        nextScreen = btn[1];
                                    }
                                } else {
                                    nextScreen = btn[1];
                                }
                                break;
                            case 74:
                                // Main list: 506 requests action 5, 507 reports event 3, 502 sets
                                // the invite message with event 2, 508 reports event 1 and 518
                                // event 31. 1001 needs a registered player, and any other id is a
                                // screen.
                                if (btn[1] == 506) {
                                    requestAction(5);
                                } else if (DCCafeKakuro.moreGamesEnabled && btn[1] == 507) {
                                    nextScreen = 74;
                                    pendingEvent = 3;
                                } else if (DCCafeKakuro.invitesEnabled && btn[1] == 502) {
                                    SmsScreen.menuTitle = Strings.getString(98);
                                    SmsScreen.smsText = Strings.getString(348);
                                    nextScreen = 74;
                                    pendingEvent = 2;
                                    busy = true;
                                } else if (btn[1] == 508) {
                                    nextScreen = 74;
                                    pendingEvent = 1;
                                } else if (btn[1] == 518) {
                                    pendingEvent = 31;
                                } else if (btn[1] == 1001
                                        && !DCCafeKakuro.player.isRegistered()) {
                                    nextScreen = 1003;
                                } else {
                                    nextScreen = btn[1];
                                }
                                break;
                            case 75:
                                nextScreen = btn[1];
                                break;
                            case 77:
                                // Item 504 with a non-empty code requests action 6, and the code
                                // is stored after the request.
                                if (btn[1] == 504
                                        && menu[77].getText(0).length() > 0) {
                                    requestAction(6);
                                    pendingPasscode = menu[77].getText(0);
                                }
                                break;
                            case 78:
                                // Item 102 applies the sound value as both mode and volume and
                                // plays a sample.
                                if (btn[1] == 102) {
                                    Strings.setSoundMode(menu[78].values[4]);
                                    Strings.setVolume(menu[78].values[4]);
                                    Strings.playEffect(65559);
                                } else if (btn[1] == 79) {
                                    nextScreen = 79;
                                } else if (btn[1] == 36) {
                                    nextScreen = 36;
                                } else {
                                    // Other option items are passed to GameScreen with the whole
                                    // btn array.
                                    GameScreen.getInstance().saveBoard(btn);
                                }
                                break;
                            case 79:
                                // The selected row index is the language. Choosing one clears the
                                // soft keys and the link popup, returns to options and reports
                                // event 19.
                                DCCafeKakuro.selectedLanguage = menu[79].selected;
                                Strings.clearSoftKeys();
                                Strings.setLanguage(DCCafeKakuro.selectedLanguage);
                                DCCafeKakuro.hasHotc = false;
                                nextScreen = 78;
                                pendingEvent = 19;
                                break;
                            case 83:
                                // Login: the name and code go into inputs[0] and inputs[1] with
                                // event 7, and the login and setup flags are cleared.
                                if (btn[1] == 509) {
                                    inputs[0] = menu[83].getText(0);
                                    inputs[1] = menu[83].getText(1);
                                    pendingEvent = 7;
                                    DCCafeKakuro.pendingLogin = false;
                                    needsSetup = false;
                                }
                                break;
                            case 85:
                                // Row 511 checks registration and the profile first, 516 reloads
                                // with event 17, and other rows open their screen.
                                if (btn[1] == 511) {
                                    if (checkpointKey == hashString(encodedKeys[0]) - timeBase) {
                                        if (!DCCafeKakuro.player.isRegistered()) {
                                            nextScreen = 35;
                                        } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                            nextScreen = 39;
                                        } else {
                                            requestAction(12);
                                        }
                                    }
                                } else if (btn[1] == 516) {
                                    nextScreen = 85;
                                    pendingEvent = 17;
                                } else {
                                    nextScreen = btn[1];
                                }
                                break;
                            case 89:
                                if (btn[1] == 504
                                        && menu[89].getText(0).length() > 0) {
                                    requestAction(9);
                                    inputs[0] = menu[89].getText(0);
                                }
                                break;
                            case 91:
                                // Item 512 sends the chosen ranking's row index, as text, with
                                // action 13.
                                if (btn[1] == 512) {
                                    requestAction(13);
                                    inputs[0] = "" + menu[91].selected;
                                }
                                break;
                            case 93:
                                if (btn[1] == 510) {
                                    inputs[0] = menu[93].getText(0);
                                    pendingEvent = 11;
                                }
                                break;
                            case 96:
                                if (btn[1] == 514) {
                                    inputs[0] = DCCafeKakuro.player.name;
                                    inputs[1] = menu[96].getText(0);
                                    pendingEvent = 14;
                                }
                                break;
                            case 97:
                                if (btn[1] == 515) {
                                    // Item 515 goes to code entry 96 at login stage 2, and
                                    // requests action 16 at any other stage.
                                    if (DCCafeKakuro.loginStage == 2) {
                                        nextScreen = 96;
                                    } else {
                                        requestAction(16);
                                    }
                                } else {
                                    nextScreen = btn[1];
                                }
                                break;
                            default:
                                // On other screens, a positive item id is opened as a screen.
                                if (btn[1] > 0)
                                    nextScreen = btn[1];
                                break;
                            }
                        }
                    }
                }
            } else {
                // The board views 1000 to 1005 only run when the checksumE check passes.
                if (checksumE == hashString(encodedKeys[13]) - timeBase) {
                    switch (currentScreen) {
                    case 1000: {
                        // Pick an optional popup to show before the menu.
                        if (checksumB == hashString(encodedKeys[9]) - timeBase) {
                            String popupText = null;
                            popupButtonLabel = null;
                            popupKind = -1;
                            if (DCCafeKakuro.serverLinked
                                    && DCCafeKakuro.playMode != 1) {
                                // First pass only, since active starts true: offers the hint when
                                // one can be used, otherwise lowers it, and then locks the puzzle.
                                if (active && !DCCafeKakuro.puzzle.locked) {
                                    if (DCCafeKakuro.puzzle.canUseHint(true)) {
                                        popupText = Strings.getString(240);
                                        popupButtonLabel = Strings.getString(87);
                                        popupKind = 5;
                                    } else {
                                        DCCafeKakuro.puzzle.adjustHints(false);
                                    }
                                    DCCafeKakuro.puzzle.locked = true;
                                }
                                active = false;
                            }
                            // A changed link code is shown once, and when it has a label it
                            // becomes a kind 25 popup.
                            if (popupText == null && DCCafeKakuro.hotcChanged) {
                                DCCafeKakuro.hotcChanged = false;
                                popupText = DCCafeKakuro.hotcCode;
                                if (DCCafeKakuro.hotcLabel != null) {
                                    popupButtonLabel = DCCafeKakuro.hotcLabel;
                                    popupKind = 25;
                                }
                            }
                            if (popupText == null) {
                                // A draw of 0 to 8 picks an optional tip. A draw of 8, or one
                                // whose conditions fail, shows no tip.
                                int rand = GameScreen.nextRandom() % 9;
                                if (DCCafeKakuro.moreGamesEnabled && rand == 0) {
                                    popupText = Strings.getString(362);
                                } else if (DCCafeKakuro.serverLinked
                                        && DCCafeKakuro.puzzle.hasProfile()
                                        && DCCafeKakuro.invitesEnabled
                                        && rand == 1) {
                                    if (DCCafeKakuro.puzzle.hiddenCount > 0) {
                                        popupText = Strings.getString(363);
                                    } else {
                                        popupText = Strings.getString(364);
                                    }
                                } else if (DCCafeKakuro.hasHotc && rand >= 2 && rand <= 4) {
                                    popupText = DCCafeKakuro.hotcCode;
                                    if (DCCafeKakuro.hotcLabel != null)
                                        popupButtonLabel = DCCafeKakuro.hotcLabel;
                                } else if (DCCafeKakuro.serverLinked
                                        && DCCafeKakuro.puzzle.hasProfile()
                                        && rand == 5) {
                                    popupText = Strings.getString(368);
                                } else if (rand == 6) {
                                    popupText = Strings.getString(367);
                                } else if (rand == 7) {
                                    popupText = Strings.getString(366);
                                }
                            }
                            if (popupText != null) {
                                // The player's name fills the text's placeholder.
                                String fmt = Strings.format(popupText,
                                        new String[]{DCCafeKakuro.player.name});
                                // menu[8] is rebuilt on every use. String slot 102 carries the
                                // optional extra button label, and the choice between popupKind 5
                                // and 25 decides what command 102 does.
                                menu[8] = createPanel(2, 1, -1);
                                menu[8].addItem(0, 1, fmt, (Image[]) null, 0);
                                menu[8].setOption(14, 0);
                                if (popupButtonLabel != null) {
                                    Strings.setLabel(102, popupButtonLabel);
                                    menu[8].setOption(102, 0);
                                    if (popupKind == 5)
                                        menu[8].setOption(14, 1);
                                }
                                menu[8].setSize(
                                        panelWidth, Strings.canvas.getHeight() >> 1);
                                nextScreen = 8;
                            } else {
                                // Without a popup, goes straight to the main view.
                                openMenuItem(0);
                            }
                        }
                        break;
                    }

                    case 1001:
                        // Main menu.
                        DCCafeKakuro.puzzle.advanceTimers(DCCafeKakuro.frameDelta);
                        sprites[251].update(DCCafeKakuro.frameDelta);
                        sprites[252].update(DCCafeKakuro.frameDelta);
                        sprites[250].update(DCCafeKakuro.frameDelta);
                        sprites[249].update(DCCafeKakuro.frameDelta);
                        panels[selectedSlot].update(DCCafeKakuro.frameDelta);
                        if (animStep < 1024)
                            stepScroll(dt);
                        // itemConfirmed is a one-shot flag. It is cleared after
                        // the selection is routed, even when the key comparison fails.
                        if (itemConfirmed) {
                            if (actionKey == hashString(encodedKeys[5]) - timeBase) {
                                busy = false;
                                // Routes the confirmed slot: 0 gives event 1, 1 the clue view (or
                                // 21 without a profile), 2 the pickers from 11, 3 online or the
                                // gauge, 4 trophies, 5 options, 6 help, 7 about, 8 event 3, 9
                                // screen 72 and 10 the invite with event 2.
                                switch (selectedSlot) {
                                case 0:
                                    nextScreen = 1001;
                                    pendingEvent = 1;
                                    break;
                                case 1:
                                    cursorIndex = 0;
                                    if (!DCCafeKakuro.puzzle.hasProfile()) {
                                        nextScreen = 21;
                                    } else {
                                        nextScreen = 1002;
                                    }
                                    break;
                                case 2:
                                    if (!DCCafeKakuro.player.isRegistered()) {
                                        nextScreen = 35;
                                    } else {
                                        DCCafeKakuro.player.reset();
                                        nextScreen = 11;
                                    }
                                    break;
                                case 3:
                                    if (!DCCafeKakuro.player.isRegistered()) {
                                        nextScreen = 35;
                                    } else if (DCCafeKakuro.moreGamesEnabled || DCCafeKakuro.serverLinked) {
                                        // Slot 3: playMode 1 goes to 70, first-time setup shows 76
                                        // once, and a player without a profile sees 44.
                                        if (DCCafeKakuro.playMode == 1) {
                                            nextScreen = 70;
                                        } else if (needsSetup) {
                                            nextScreen = 76;
                                            needsSetup = false;
                                        } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                            nextScreen = 44;
                                        } else {
                                            nextScreen = 70;
                                        }
                                    } else {
                                        nextScreen = 71;
                                    }
                                    break;
                                case 4:
                                    if (!DCCafeKakuro.player.isRegistered()) {
                                        nextScreen = 35;
                                    } else {
                                        nextScreen = 85;
                                    }
                                    break;
                                case 5:
                                    nextScreen = 78;
                                    break;
                                case 6:
                                    nextScreen = 75;
                                    break;
                                case 7:
                                    nextScreen = 17;
                                    break;
                                case 8:
                                    openMenuItem(8);
                                    pendingEvent = 3;
                                    break;
                                case 9:
                                    nextScreen = 72;
                                    break;
                                case 10:
                                    SmsScreen.menuTitle = Strings.getString(98);
                                    SmsScreen.smsText = Strings.getString(348);
                                    openMenuItem(10);
                                    pendingEvent = 2;
                                    break;
                                default:
                                    break;
                                }
                            }
                            itemConfirmed = false;
                        }
                        break;

                    case 1002:
                        // Clue view: the timers, panel 11 and the scroll advance every tick.
                        DCCafeKakuro.puzzle.advanceTimers(DCCafeKakuro.frameDelta);
                        panels[11].update(DCCafeKakuro.frameDelta);
                        stepScroll(dt);
                        break;

                    case 1003:
                    case 1005:
                        // Scripted scroll through the layout steps.
                        elapsedTime += dt;
                        if (animStep < 1024) {
                            stepScroll(dt);
                        } else {
                            // waypointIndex advances before the check, so each finished scroll
                            // targets the next row.
                            waypointIndex++;
                            if (elapsedTime < 4000
                                && (tourWaypoints[3][0] * 24
                                       != GameScreen.fixedToInt(offsetX)
                                    || tourWaypoints[3][1] * 12
                                       != GameScreen.fixedToInt(offsetY))) {
                                startTransition(
                                        GameScreen.fixedToInt(offsetX),
                                        GameScreen.fixedToInt(offsetY),
                                        tourWaypoints[waypointIndex][0]
                                            * 24,
                                        tourWaypoints[waypointIndex][1]
                                            * 12);
                            } else if (currentScreen == 1003) {
                                // Tour 1003 ends at screen 41; tour 1005 ends at 46 when invites
                                // are on, otherwise at the main view.
                                nextScreen = 41;
                            } else if (DCCafeKakuro.invitesEnabled) {
                                nextScreen = 46;
                            } else {
                                openMenuItem(0);
                            }
                        }
                        break;

                    case 1004:
                        // Screen 1004 waits for its scroll and then for elapsedTime to reach 4000.
                        // Entered from 90 that is a 4-second wait; from anywhere else there is no
                        // wait.
                        if (animStep < 1024) {
                            stepScroll(dt);
                            break;
                        }
                        elapsedTime += dt;
                        if (elapsedTime >= 4000) {
                            if (!isLoaded) {
                                nextScreen = 42;
                            } else {
                                openMenuItem(0);
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        // The status popup counts down. Without it, sprite 261 animates while a hint can be used.
        if (isPopupOpen()) {
            activePanel.update(DCCafeKakuro.frameDelta);
            overlayTimer -= dt;
            if (overlayTimer <= 0) popupPending = false;
        } else if (DCCafeKakuro.puzzle.canUseHint(false)) {
            sprites[261].update(DCCafeKakuro.frameDelta);
        }
        // The bubble and summary sprites animate on every tick, menus included.
        sprites[254].update(DCCafeKakuro.frameDelta);
        sprites[253].update(DCCafeKakuro.frameDelta);
        sprites[243].update(DCCafeKakuro.frameDelta);
        sprites[244].update(DCCafeKakuro.frameDelta);
        sprites[245].update(DCCafeKakuro.frameDelta);

        // Apply the pending event code.
        if (pendingEvent != lastEvent) {
            lastEvent = pendingEvent;
            pendingEvent = 0;
            // Codes 0, 2, 3 and 17 leave currentScreen alone. Every other new code sets currentScreen to -1.
            if (lastEvent != 3 && lastEvent != 2 && lastEvent != 0 && lastEvent != 17) {
                currentScreen = -1;
            }
        }
        // With a request of 5 on one tick, tick returns 5; on the next tick it finds 0 != 5 and
        // returns 0.
        return lastEvent;
    }

    /** Moves the camera toward the active clue and shows the hint. */
    final void showHint() {
        // When the check fails the hint is skipped, leaving the camera and hintScroll unchanged.
        if (checksumD != hashString(encodedKeys[11]) - timeBase) {
            return;
        }
        // Screen 8 targets the second unit and the clue view targets the active unit; otherwise
        // the target is (0, 0).
        int clueX = 0;
        int clueY = 0;
        if (currentScreen == 8) {
            // Screen 8 needs a second unit. If there is none, one is made with score 0, greeting
            // 258 and fixed worn items, and the cells are assigned again.
            if (DCCafeKakuro.puzzle.unitCount < 2) {
                DCCafeKakuro.puzzle.setUnitCount(2);
                DCCafeKakuro.puzzle.units[1].score = 0;
                DCCafeKakuro.puzzle.units[1].greeting = Strings.getString(258);
                DCCafeKakuro.puzzle.units[1].setWornItem(0, 10);
                DCCafeKakuro.puzzle.units[1].setWornItem(1, 0);
                DCCafeKakuro.puzzle.units[1].setWornItem(2, 3);
                DCCafeKakuro.puzzle.units[1].setWornItem(3, 4);
                DCCafeKakuro.puzzle.units[1].setWornItem(4, 5);
                DCCafeKakuro.puzzle.assignCells();
            }
            clueX = DCCafeKakuro.puzzle.getUnitCost(1);
            clueY = DCCafeKakuro.puzzle.getUnitPower(1);
            bubbleOnLeft = DCCafeKakuro.puzzle.isUnitMirrored(1);
        } else if (selectedSlot == 11) {
            clueX = DCCafeKakuro.puzzle.getUnitCost(activeIndex);
            clueY = DCCafeKakuro.puzzle.getUnitPower(activeIndex);
            bubbleOnLeft = DCCafeKakuro.puzzle.isUnitMirrored(activeIndex);
        }
        // The bubble sits a third of the screen width to the right of the clue, or to the left
        // when bubbleOnLeft is set.
        int viewX = clueX + Strings.getWidth() / 3;
        if (bubbleOnLeft) {
            viewX = clueX - (Strings.getWidth() / 3);
        }
        // Places the clue below the centre: with size 40 and height 320, viewY = clueY - (40 +
        // 160) / 2 = clueY - 100.
        int viewY = clueY - (DCCafeKakuro.player.getSize() + (Strings.canvas.getHeight() >> 1) >> 1);
        // The starting Y is clamped to 0 or more.
        startTransition(GameScreen.fixedToInt(offsetX), Math.max(GameScreen.fixedToInt(offsetY), 0), viewX, viewY);
        // hintScroll doubles the scroll speed and makes tick wait for the scroll to finish.
        hintScroll = true;
        Strings.clearSoftKeys();
    }

    /** Switches to a new state and sets up its panels and camera. */
    final void enterScreen(int screen) {
        if (checksumA != hashString(encodedKeys[8]) - timeBase) {
            return;
        }
        // Only states that are neither picker screens nor menu keys slide their panel in.
        boolean slideIn = !isPickerScreen(screen) && !isMenuKey(screen);
        // The previous screen is needed to clear new-item marks and to choose the 1004 wait.
        int oldScreen = currentScreen;
        currentScreen = screen;
        // The new panel is drawn on a fresh backdrop; paint draws it only when asked.
        DCCafeKakuro.needsRepaint = true;
        // Leaving a picker screen, except toward 104 or 99, unlinks every linked clue whose
        // cell value equals oldScreen - 11 and removes its icon from that state's menu.
        if (isPickerScreen(oldScreen) && screen != 104 && screen != 99) {
            for (int idx = 0; idx < Clue.newItems.length; idx++) {
                if (DCCafeKakuro.player.getKind(idx) == oldScreen - 11 && Clue.isNewItem(idx)) {
                    Menu menu = this.menu[oldScreen];
                    for (int item = 0; item < menu.itemCount; item++) {
                        if (menu.itemIds[item] == idx) {
                            menu.itemSprites[item] = null;
                        }
                    }
                    Clue.setNewItem(idx, false);
                }
            }
        }
        if (screen == 1001) {
            // trophyCount rises once per canvas, up to 5.
            if (DCCafeKakuro.puzzle.hasProfile() && !trophyAwarded) {
                trophyAwarded = true;
                if (DCCafeKakuro.trophyCount < 5) {
                    DCCafeKakuro.trophyCount++;
                }
            }
            if (DCCafeKakuro.puzzle.hasBonus) {
                DCCafeKakuro.puzzle.hasBonus = false;
                // A pending bonus takes priority and is consumed here; slideIn is cleared so no
                // slide-in starts.
                currentScreen = 20;
                slideIn = false;
            } else if (DCCafeKakuro.trophyCount == 5 && !DCCafeKakuro.cafeLoaded) {
                currentScreen = 102;
                DCCafeKakuro.trophyCount++;
            } else {
                // Otherwise the bottom panel is shown with soft keys 0 and 13.
                panels[selectedSlot].show();
                Strings.clearSoftKeys();
                Strings.show(0, 0);
                Strings.show(13, 0);
            }
        } else if (screen == 1003) {
            Strings.clearSoftKeys();
            Strings.show(14, 0);
            // Tours start at waypoint 0 and head for waypoint 1.
            waypointIndex = 1;
            elapsedTime = 0;
            startTransition(tourWaypoints[0][0] * 24, tourWaypoints[0][1] * 12, tourWaypoints[waypointIndex][0] * 24, tourWaypoints[waypointIndex][1] * 12);
        } else if (screen == 1004) {
            Strings.clearSoftKeys();
            Strings.show(14, 0);
            // Coming from screen 90 the wait is 4 seconds; from anywhere else elapsedTime starts
            // at 4000, so only the scroll runs.
            if (oldScreen == 90) {
                elapsedTime = 0;
            } else {
                elapsedTime = 4000;
            }
            startTransition(GameScreen.fixedToInt(offsetX), GameScreen.fixedToInt(offsetY), DCCafeKakuro.puzzle.getUnitCost(0), DCCafeKakuro.puzzle.getUnitPower(0) - DCCafeKakuro.player.getSize());
        } else if (screen == 1005) {
            Strings.clearSoftKeys();
            Strings.show(14, 0);
            // Message 352 when a cafe is loaded and 351 otherwise, each filled with the profile
            // name.
            int y = DCCafeKakuro.cafeLoaded ? 352 : 351;
            menu[46] = createDialog(350, y, new String[]{DCCafeKakuro.puzzle.profileName}, 2, 7);
            waypointIndex = 1;
            elapsedTime = 0;
            startTransition(tourWaypoints[0][0] * 24, tourWaypoints[0][1] * 12, tourWaypoints[waypointIndex][0] * 24, tourWaypoints[waypointIndex][1] * 12);
        } else if (screen == 1002) {
            // Clue view: scrolls to the active unit, shows soft keys 0 and 5, and titles and hides
            // panel 11.
            startTransition(GameScreen.fixedToInt(offsetX), GameScreen.fixedToInt(offsetY), DCCafeKakuro.puzzle.getUnitCost(activeIndex), DCCafeKakuro.puzzle.getUnitPower(activeIndex));
            Strings.clearSoftKeys();
            Strings.show(0, 0);
            Strings.show(5, 0);
            updateSummary();
            selectedSlot = 11;
            panels[selectedSlot].hide();
        } else if (screen != oldScreen && (screen == 78 || screen == 36 || screen == 79)) {
            // Entering options, screen 36 or the language screen from a different screen calls
            // Strings.flush.
            Strings.flush();
        }

        // State 8 shows the hint only until hintScroll is set; on that call its menu is not
        // shown.
        if (currentScreen == 8 && !hintScroll) {
            showHint();
        } else if (currentScreen < 1000) {
            if (slideIn) {
                // Starts the panel two thirds of panelWidth short; with a width of 182 that is
                // 121.
                shrink = (panelWidth << 1) / 3;
                shrinkTime = 0;
                shrinking = true;
            } else {
                shrink = 0;
                shrinking = false;
            }

            // While busy the menu is shown without a prior hide; busy clears unless the state is
            // 78 or the event code still pending (pendingEvent) is 2.
            if (busy) {
                if (currentScreen != 78 && pendingEvent != 2) {
                    busy = false;
                }
            } else {
                menu[currentScreen].hide();
            }
            menu[currentScreen].show();

            // Screens 10 and 90 always reset their input. Looping menus reset when the selected
            // item is of kind 3.
            if (screen == 10 || screen == 90) {
                menu[currentScreen].reset(true);
            } else if (menu[currentScreen].looping) {
                if (menu[currentScreen].itemKinds[menu[currentScreen].selected] == 3) {
                    menu[currentScreen].reset(true);
                }
            }
        }
    }

    /** Advances the camera transition; twice as fast once the hint was shown. */
    private void stepScroll(int delta) {
        if (checksumH != hashString(encodedKeys[18]) - timeBase) {
            return;
        }
        // hintScroll doubles the step.
        if (hintScroll) {
            animStep += delta << 1;
        } else {
            animStep += delta;
        }
        if (animStep < 1024) {
            // Blends from and target by animStep / 1024, shifting by 8 and then by 2 to split the
            // division. With animStep 256, from 0 and target 4096: 256 * 4096 >> 8 = 4096, and >>
            // 2 gives 1024, a quarter of the way.
            offsetX = ((1024 - animStep) * fromX >> 8) + (animStep * targetX >> 8) >> 2;
            offsetY = ((1024 - animStep) * fromY >> 8) + (animStep * targetY >> 8) >> 2;
        } else {
            offsetX = targetX;
            offsetY = targetY;
            animStep = 1024;
        }
    }

    public final boolean isPopupOpen() {
        if (checksumG != hashString(encodedKeys[15]) - timeBase) {
            return false;
        }
        // Open only while the popup is pending and no menu screen is shown.
        return popupPending && !isInGame();
    }

    /** Returns true for the states 0 to 8. */
    static boolean isMenuKey(int key) {
        if (checksumB != hashString(encodedKeys[9]) - timeBase) {
            return false;
        }
        return key >= 0 && key <= 8;
    }

    /** Draws the scrolled board, its cells and clues, and optionally the overlay tile. */
    public final void paintBackground(Graphics g, boolean drawOverlay) {
        if (checksumC != hashString(encodedKeys[10]) - timeBase) {
            return;
        }

        int panelW = Strings.getWidth();
        int panelH = Strings.canvas.getHeight();

        // The camera point is the centre of the screen, and the view is clamped to the board. A
        // 30-column board is 720 pixels wide, so on a 240-pixel screen camX stays between 0 and
        // 480.
        int camX = GameScreen.fixedToInt(offsetX) - (panelW >> 1);
        int camY = GameScreen.fixedToInt(offsetY) - (panelH >> 1);
        camX = Math.min(Math.max(camX, 0), DCCafeKakuro.puzzle.gridCols * 24 - panelW);
        camY = Math.min(Math.max(camY, 0), DCCafeKakuro.puzzle.gridRows * 12 - panelH);

        TileMap map = DCCafeKakuro.puzzle.board;
        int viewX = camX;
        int viewY = camY;

        if (viewX < 0) viewX = 0;
        if (viewY < 0) viewY = 0;
        // A second clamp against the TileMap's own view size.
        if (viewX + map.viewWidth >= map.mapColumns * map.tileWidth) {
            viewX = map.mapColumns * map.tileWidth - map.viewWidth;
        }
        if (viewY + map.viewHeight >= map.mapRows * map.tileHeight) {
            viewY = map.mapRows * map.tileHeight - map.viewHeight;
        }

        // Tile position of the view; for example, viewX 480 with 24-pixel tiles is column 20.
        int newOffsetX = viewX / map.tileWidth;
        int newOffsetY = viewY / map.tileHeight;
        int diffX = newOffsetX - map.offsetX;
        int diffY = newOffsetY - map.offsetY;

        if (!map.dirty) {
            // Scroll one tile at a time, redrawing the uncovered strips of the wrapped buffer.
            while (diffX != 0 || diffY != 0) {
                int nextX = map.offsetX;
                int nextY = map.offsetY;
                if (diffX > 0) nextX += 1;
                else if (diffX < 0) nextX -= 1;
                if (diffY > 0) nextY += 1;
                else if (diffY < 0) nextY -= 1;

                if (diffX > 0) {
                    diffX -= 1;
                    map.drawRegion(
                        (nextX - 1) % map.columns * map.tileWidth,
                        nextY % map.rows * map.tileHeight,
                        map.offsetX + map.columns,
                        nextY,
                        nextX - map.offsetX,
                        map.offsetY + map.rows - nextY
                    );
                } else if (diffX < 0) {
                    diffX += 1;
                    map.drawRegion(
                        nextX % map.columns * map.tileWidth,
                        nextY % map.rows * map.tileHeight,
                        nextX,
                        nextY,
                        map.offsetX - nextX,
                        map.offsetY + map.rows - nextY
                    );
                }

                if (diffY > 0) {
                    diffY -= 1;
                    map.drawRegion(
                        nextX % map.columns * map.tileWidth,
                        (nextY - 1) % map.rows * map.tileHeight,
                        nextX,
                        map.offsetY + map.rows,
                        map.columns,
                        nextY - map.offsetY
                    );
                } else if (diffY < 0) {
                    diffY += 1;
                    map.drawRegion(
                        nextX % map.columns * map.tileWidth,
                        nextY % map.rows * map.tileHeight,
                        nextX,
                        nextY,
                        map.columns,
                        map.offsetY - nextY
                    );
                }

                map.offsetX = nextX;
                map.offsetY = nextY;
            }
        } else {
            // When dirty, the whole buffer is redrawn in four quadrants around the wrap point.
            map.dirty = false;
            int x0 = newOffsetX;
            int y0 = newOffsetY;
            int bottomWidth = map.columns - x0;
            int bottomHeight = map.rows - y0;
            int startX = x0 * map.tileWidth;
            int startY = y0 * map.tileHeight;

            map.drawRegion(startX, startY, x0, y0, bottomWidth, bottomHeight);
            map.drawRegion(startX, startY - y0 * map.tileHeight, x0, y0 + bottomHeight, bottomWidth, y0);
            map.drawRegion(startX - x0 * map.tileWidth, startY, x0 + bottomWidth, y0, x0, bottomHeight);
            map.drawRegion(
                startX - x0 * map.tileWidth,
                startY - y0 * map.tileHeight,
                x0 + bottomWidth,
                y0 + bottomHeight,
                x0,
                y0
            );
        }

        map.offsetX = newOffsetX;
        map.offsetY = newOffsetY;
        int bufWidth = map.columns * map.tileWidth;
        int bufHeight = map.rows * map.tileHeight;
        // The buffer wraps, so the view's position inside it is viewX modulo the buffer width, and
        // four copies of the buffer cover the seam.
        int viewportX = viewX % bufWidth;
        int viewportY = viewY % bufHeight;
        int leftX = -viewportX;
        int topY = -viewportY;
        int rightX = bufWidth - viewportX;
        int bottomY = bufHeight - viewportY;

        g.setClip(0, 0, panelW, panelH);
        g.drawImage(map.buffer, leftX, topY, 20);
        g.drawImage(map.buffer, rightX, topY, 20);
        g.drawImage(map.buffer, leftX, bottomY, 20);
        g.drawImage(map.buffer, rightX, bottomY, 20);

        int[][] renderCells = DCCafeKakuro.puzzle.slots;

        // Draws the sprite of each occupied slot, skipping those entirely off screen.
        for (int cellIdx = 0; cellIdx < 110; cellIdx++) {
            int cellType;
            if ((cellType = renderCells[cellIdx][0]) != 0) {
                int spriteIndex = GameState.kindTable[cellType][0];
                Sprite sprite;
                if ((sprite = sprites[spriteIndex]) != null) {
                    int screenY = renderCells[cellIdx][2] - camY;
                    int screenX;
                    // Culling compares the sprite's box, measured from its anchor, with the
                    // screen.
                    if (((screenX = renderCells[cellIdx][1] - camX) - sprite.getAnchorX() < panelW)
                            && (screenY - sprite.getAnchorY() < panelH)
                            && (screenX - sprite.getAnchorX() > -sprite.getWidth())
                            && (screenY - sprite.getAnchorY() > -sprite.getHeight())) {
                        sprite.draw(g, screenX, screenY);
                    }

                    // Kinds 1 to 3 and 45 to 47 also draw the avatar of the unit in that slot; 45
                    // to 47 pass true as the fourth argument, and the active unit is highlighted
                    // in the clue view. The block then falls through to default.
                    switch (renderCells[cellIdx][0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 45:
                        case 46:
                        case 47: {
                            Clue clue;
                            for (int unitIdx = 0; unitIdx < DCCafeKakuro.puzzle.unitCount; unitIdx++) {
                                if ((clue = DCCafeKakuro.puzzle.units[unitIdx]).slotIndex == cellIdx) {
                                    clue.paintAvatar(
                                        g,
                                        screenX,
                                        screenY,
                                        renderCells[cellIdx][0] == 45
                                            || renderCells[cellIdx][0] == 46
                                            || renderCells[cellIdx][0] == 47,
                                        currentScreen == 1002 && unitIdx == activeIndex,
                                        false
                                    );
                                }
                            }
                        }
                        default:
                            break;
                        case 18:
                        case 19:
                        case 20: {
                            // Kinds 18 to 20 draw two bubbles at points taken from the sprite: the
                            // first at pointStart + 2 and the second 5 shorts further on.
                            short[] points = sprite.getPoints();
                            int pointStart = isDemoExpired() ? 0
                                    : sprite.frames[sprite.frameIndex] == null ? -1
                                    : sprite.pointOffset;

                            int ptIdx = pointStart + 2;
                            int bubbleBase = cellIdx << 1;
                            for (int bubble = 0; bubble < 2; bubble++) {
                                if (bubbleStates[bubbleBase] != 0) {
                                    Sprite bubbleSprite = sprites[245];
                                    // State 1 uses sprite 243, state 2 uses 244, and any other
                                    // nonzero state uses 245; state 0 draws nothing.
                                    switch (bubbleStates[bubbleBase]) {
                                        case 1:
                                            bubbleSprite = sprites[243];
                                            break;
                                        case 2:
                                            bubbleSprite = sprites[244];
                                            break;
                                        default:
                                            break;
                                    }
                                    int by = screenY + points[ptIdx + 1];
                                    int bx;
                                    if (((bx = screenX + points[ptIdx]) - bubbleSprite.getAnchorX() < panelW)
                                            && (by - bubbleSprite.getAnchorY() < panelH)
                                            && (bx - bubbleSprite.getAnchorX() > -bubbleSprite.getWidth())
                                            && (by - bubbleSprite.getAnchorY() > -bubbleSprite.getHeight())) {
                                        bubbleSprite.draw(g, bx, by);
                                    }
                                }
                                bubbleBase++;
                                ptIdx += 5;
                            }
                        }
                    }
                }
            }
        }

        // Tiles the overlay across the whole screen, starting at the top left.
        if (drawOverlay) {
            for (int drawX = 0; drawX < Strings.getWidth(); drawX += overlayTile.getWidth()) {
                for (int drawY = 0; drawY < Strings.canvas.getHeight(); drawY += overlayTile.getHeight()) {
                    g.drawImage(overlayTile, drawX, drawY, 20);
                }
            }
        }
    }

    /** Draws a panel background in the colors of the current state, then its frame. */
    final void paintPanel(Graphics g, int x, int y, int w, int h, int flags) {
        if (checksumE != hashString(encodedKeys[13]) - timeBase) {
            return;
        }
        // Menu keys 0 to 8 use one gradient, screens below 72 use the flat colour also used by the
        // gauge, and the rest use another gradient.
        if (isMenuKey(currentScreen)) {
            Menu.fillGradient(g, x, y, w, h, 16043373, 16051417, 4);
        } else if (currentScreen < 72) {
            g.setColor(11712334);
            g.fillRect(x, y, w, h);
        } else {
            Menu.fillGradient(g, x, y, w, h, 10397814, 12632627, 4);
        }
        GameScreen.drawFrame(g, x, y, w, h, flags);
    }

    /** Slides the bottom panel in or out and draws it with its arrows. */
    final void paintBottomPanel(Graphics g) {
        if (checksumE != hashString(encodedKeys[13]) - timeBase) {
            return;
        }
        // Always requests a repaint, since the panel may still be moving.
        DCCafeKakuro.needsRepaint = true;
        // The offset moves 10 pixels per frame: toward 0 (resting 25 above the bottom) outside the
        // game, toward panelSlideMax (lower) in game.
        if (currentScreen >= 1000 && this.panelSlide > 0) {
            this.panelSlide -= 10;
        } else if (currentScreen < 1000 && this.panelSlide < panelSlideMax) {
            this.panelSlide += 10;
        }

        int w = panels[selectedSlot].width;
        int h = panels[selectedSlot].height;
        int x = (Strings.getWidth() - w) >> 1;
        // y rests 25 pixels above the bottom plus the slide offset; with panelSlideMax 24 the
        // panel starts 24 pixels lower.
        int y = Strings.canvas.getHeight() - 25 - h + this.panelSlide;

        GameScreen.drawFrame(g, x, y, w, panels[selectedSlot].height, 0);
        panels[selectedSlot].paint(g, x, y);
        // Left and right arrows at mid height, 2 pixels outside the panel. The up and down arrows
        // are left out in the clue view.
        sprites[251].draw(g, x - 2, y + (h >> 1));
        sprites[252].draw(g, x + w + 2, y + (h >> 1));
        if (currentScreen != 1002) {
            sprites[250].draw(g, x + (w >> 1), y - 2);
            sprites[249].draw(g, x + (w >> 1), y + h + 2);
        }
        if (currentScreen == 1002) {
            return;
        }
        sprites[250].draw(g, x + (w >> 1), y - 2);
        sprites[249].draw(g, x + (w >> 1), y + h + 2);
    }

    /** Returns true while the state is below 1000. */
    public final boolean isInGame() {
        if (checksumF != hashString(encodedKeys[14]) - timeBase) {
            return false;
        }
        return currentScreen < 1000;
    }

    /** Shows one of three messages at random. */
    public static void showRandomMessage() {
        if (checksumF != hashString(encodedKeys[14]) - timeBase) {
            return;
        }
        // Plays one of three music resources, with -1 as the second argument.
        switch (GameScreen.nextRandom() % 3) {
            case 0:
                Strings.playMusic(65556, -1);
                break;
            case 1:
                Strings.playMusic(65557, -1);
                break;
            case 2:
                Strings.playMusic(65558, -1);
                break;
            default:
                break;
        }
    }

    public static int daysElapsed() {
        if (seedC != hashString(encodedKeys[2]) - timeBase) {
            return 0;
        }
        // Whole days since the epoch. currentTime returns 0 until the splash ends, so this is 0
        // until then.
        return (int) (currentTime() / 86400000L);
    }

    public final void showRankings(Hashtable tables, Hashtable order) {
        if (seedL != hashString(encodedKeys[12]) - timeBase) {
            return;
        }
        // order maps "0", "1" and so on to table keys. Each table's "tl" becomes a row with id
        // 512, which tick sends as the selected row index.
        int size = order.size();
        menu[91] = new Menu();
        menu[91].init(0, size, 0);
        menu[91].setTitle(Strings.getString(335));
        for (int i = 0; i < size; i++) {
            Hashtable table = (Hashtable) tables.get(order.get("" + i));
            menu[91].addItem(i, 0, (String) table.get("tl"), (Image[]) null, 512);
        }
        menu[91].setOption(0, 0);
        menu[91].setOption(5, 1);
        menu[91].setSize(panelWidth, panelHeight);
    }

    public final void showTable(Hashtable tables, String key) {
        if (checksumE != hashString(encodedKeys[13]) - timeBase) {
            return;
        }
        Hashtable table;
        // "td" is a grid whose row 0 holds the column names; the column named "rank" is found
        // there.
        String[][] rows = (String[][]) (table = (Hashtable) tables.get(key)).get("td");
        menu[92] = new Menu();
        // rows.length + 1 leaves room for the single gap row.
        menu[92].init(1, rows.length + 1, 0);
        menu[92].setTitle((String) table.get("tl"));
        int rankColumn = -1;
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
            // Separators: the rank column gets ". ", the second-to-last column ": ", the last
            // column nothing, and others a space. ["3", "X", "120"] with rank first gives "3. X:
            // 120".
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
                // lastRank starts at 1, so ranks 1, 2, 5 put "..." before 5, and so would a first
                // rank of 3. Any later gap adds nothing.
                if ((rank = Integer.parseInt(rows[row][rankColumn])) > lastRank + 1) {
                    menu[92].addItem(item++, 1, "...", (Image[]) null, 0);
                    gapShown = 1;
                }
                lastRank = rank;
            }
            menu[92].addItem(item++, 1, line, (Image[]) null, 0);
        }
        menu[92].setOption(5, 1);
        menu[92].setSize(panelWidth, panelHeight);
    }

    public final void showStatus() {
        if (seedC != hashString(encodedKeys[2]) - timeBase) {
            return;
        }
        menu[82] = new Menu();
        menu[82].init(1, 5, 0);
        menu[82].setTitle(Strings.getString(373));
        String nameLine = Strings.format(Strings.getString(375), new String[]{DCCafeKakuro.player.name});
        menu[82].addItem(0, 1, nameLine, (Image[]) null, 0);
        String idLine;
        // A PIN shorter than 4 characters is shown as string 390.
        if (DCCafeKakuro.userPin.length() < 4) {
            idLine = Strings.format(Strings.getString(376), new String[]{Strings.getString(390)});
        } else {
            idLine = Strings.format(Strings.getString(376), new String[]{"" + DCCafeKakuro.userPin});
        }
        menu[82].addItem(1, 1, idLine, (Image[]) null, 0);
        String scoreLine = Strings.format(Strings.getString(377),
                new String[]{"" + DCCafeKakuro.player.getScore()});
        menu[82].addItem(2, 1, scoreLine, (Image[]) null, 0);
        String levelLine = Strings.format(Strings.getString(378),
                new String[]{"" + DCCafeKakuro.player.getLevel()});
        menu[82].addItem(3, 1, levelLine, (Image[]) null, 0);
        // loginStage sets the last line and the command: stage 0 offers 30 (name entry), stages 1
        // and 2 offer 12 (account menu), and stage 3 shows text only.
        switch (DCCafeKakuro.loginStage) {
            case 0:
                menu[82].addItem(4, 1, "\\n" + Strings.getString(379), (Image[]) null, 0);
                menu[82].setOption(30, 0);
                break;
            case 1:
            case 2:
                menu[82].addItem(4, 1, "\\n" + Strings.getString(380), (Image[]) null, 0);
                menu[82].setOption(12, 0);
                break;
            case 3:
                menu[82].addItem(4, 1, "\\n" + Strings.getString(381), (Image[]) null, 0);
                break;
            default:
                break;
        }
        menu[82].setOption(5, 1);
        menu[82].setSize(panelWidth, panelHeight);
    }

    final void createPlayer(String name) {
        if (checkpointKey != hashString(encodedKeys[0]) - timeBase) {
            return;
        }
        // Resets the player, gives it the name and rebuilds the pickers before the intro scroll
        // 1004.
        DCCafeKakuro.player.reset();
        DCCafeKakuro.player.name = name;
        rebuildLayout();
        nextScreen = 1004;
    }

    public final void resetView() {
        if (checksumI != hashString(encodedKeys[19]) - timeBase) {
            return;
        }
        // This keeps returnScreen from being overwritten by 99 when pause is called again.
        if (currentScreen != 99 && nextScreen != 99) {
            returnScreen = currentScreen;
            nextScreen = 99;
        }
    }

    private void requestAction(int action) {
        if (seedP != hashString(encodedKeys[16]) - timeBase) {
            return;
        }
        // While login is required, every action but 5 is dropped. The current state is kept in
        // loginReturnScreen for the return from state 101.
        if (DCCafeKakuro.pendingLogin && action != 5) {
            loginReturnScreen = currentScreen;
            nextScreen = 101;
            return;
        }
        this.pendingEvent = action;
    }

    // RC4 key schedule
    private void rc4Init(byte[] key) {
        // Standard RC4 key schedule: the box starts as 0 to 255, and each index swaps with j,
        // which adds the box value and the next key byte modulo 256. Signed bytes give the same
        // result after & 0xff.
        for (int i = 0; i < 256; i++) {
            this.rc4Box[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + rc4Box[i] + key[i % key.length] & 0xff;
            byte tmp = rc4Box[i];
            this.rc4Box[i] = this.rc4Box[j];
            this.rc4Box[j] = tmp;
        }
        // The stream indices restart at 0 for every new key.
        this.rc4I = 0;
        this.rc4J = 0;
    }

    /**
     * Multiply-and-xor hash over the default-encoded bytes, last byte first, starting at 147 and
     * wrapping in int. For the single byte 49, h = 147 * 147 ^ 49 = 21609 ^ 49 = 21592. A null
     * argument throws before the try.
     */
    static final int hashString(String k) {
        byte[] keyd = k.getBytes();
        int h = 147;
        try {
            int n = keyd.length;
            while (n > 0) {
                n--;
                h = h * 147 ^ keyd[n];
            }
            return h;
        } catch (Exception e) {
            return h;
        }
    }

    public static long currentTime() {
        // Returns 0 until run has finished the splash and raised splashTicks, and the system clock
        // in milliseconds after that.
        if (splashTicks >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    private static String string(String s) {
        // Subtracts 1 from each char and XORs it with its index, as (c - 1) ^ i; "AB" becomes (64
        // ^ 0, 65 ^ 1), which is "@@".
        char[] c = new char[s.length()];
        s.getChars(0, s.length(), c, 0);
        int t = 0;
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (c[i] - 1 ^ t++);
        }
        return new String(c);
    }

    // RC4 stream; always reads from src[8..] and writes to dest[0..]
    private void rc4Crypt(byte[] src, int srcOffset, byte[] dest, int destOffset,
            int length) {
        // Makes one keystream byte per output byte and XORs it into the input. The indices are
        // saved afterwards, so a later call continues the same stream.
        int xi = rc4I;
        int xj = rc4J;
        for (int n = 0; n < length; n++) {
            xi = xi + 1 & 0xff;
            xj = xj + rc4Box[xi] & 0xff;
            byte rc4Tmp = rc4Box[xi];
            this.rc4Box[xi] = this.rc4Box[xj];
            this.rc4Box[xj] = rc4Tmp;
            dest[0 + n] = (byte) (src[8 + n] ^ rc4Box[rc4Box[xi] + rc4Box[xj] & 0xff]);
        }
        this.rc4I = xi;
        this.rc4J = xj;
    }

    // SHA-1 initial state
    private final void sha1Reset() {
        // Standard SHA-1 starting values with an empty count and buffer. A fresh block buffer and
        // schedule are also allocated, because sha1Digest releases them.
        this.sh0 = 0x67452301;
        this.sh1 = 0xEFCDAB89;
        this.sh2 = 0x98BADCFE;
        this.sh3 = 0x10325476;
        this.sh4 = 0;
        this.bc = 0L;
        this.bo = 0;
        this.sh4 = 0xC3D2E1F0;
        this.sb = new byte[64];
        this.sws = new int[80];
    }

    private static void putInt(byte[] s, int offset, int value) {
        // Big-endian store. value >> 24 and value >>> 24 give the same byte after the cast.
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
            // Loads 16 big-endian words. The first byte needs no mask, because its sign bits are
            // shifted out.
            s[t] = bd[m] << 24 | (bd[m + 1] & 0xff) << 16 | (bd[m + 2] & 0xff) << 8 | bd[m + 3] & 0xff;
            t++;
            m += 4;
        }
        for (int j = 16; j < 80; j++) {
            // Expands the schedule to 80 words with a one-bit left rotate.
            int x = s[j - 3] ^ s[j - 8] ^ s[j - 14] ^ s[j - 16];
            s[j] = x << 1 | x >>> 31;
        }
        int a = this.sh0;
        int b = this.sh1;
        int c = this.sh2;
        int d = this.sh3;
        int e = this.sh4;
        int round;
        // Four rounds of 20 each, using the choose, parity, majority and parity functions with the
        // standard constants.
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
        // Counts 512 bits per block.
        this.bc += 512L;
    }

    private final byte[] sha1Digest() {
        byte[] bd = new byte[20];
        byte[] s;
        if ((s = this.sb) != null) {
            int pos = this.bo;
            // Pads with 0x80, zeros and the 64-bit bit length. When the marker leaves pos above 56
            // the length does not fit, so an extra block is hashed: 57 buffered bytes give pos 58,
            // and two blocks are hashed.
            long bits = this.bc + (pos << 3);
            s[pos++] = (byte) 0x80;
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
            // The buffers are released, so a second call returns the same digest without padding
            // again, and sha1Update needs sha1Reset first.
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
        // Completes a partial block first, hashes whole blocks straight from the input, and
        // buffers the rest. With 10 bytes buffered and 100 given, 54 complete the block and the
        // remaining 46 are buffered.
        if (this.bo > 0) {
            int free = 64 - this.bo;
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
        // Big-endian int, the inverse of putInt: the bytes 0, 0, 1, 0 give 256.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] & 0xff;
    }

    // Decrypts buf and verifies its SHA-1 checksum; returns null on any failure
    private byte[] decodeData() {
        try {
            // The 16-byte key is made from two 8-character strings passed through string().
            byte[] key = new byte[16];
            System.arraycopy(string("36<7c358").getBytes(), 0, key, 0, 8);
            System.arraycopy(string("da<f1742").getBytes(), 0, key, 8, 8);
            byte[] encodedBytes = decodeBuffer;
            int numBytes;
            // Needs at least 36 bytes (an 8-byte header, an 8-byte inner header and a 20-byte
            // digest) and the expected first byte.
            if ((numBytes = encodedBytes.length) >= 36 && encodedBytes[0] == this.magic) {
                // The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the key.
                sha1Reset();
                sha1Update(encodedBytes, 1, 7);
                sha1Update(key, 0, key.length);
                rc4Init(sha1Digest());
                byte[] originalBytes = new byte[numBytes - 8];
                // Decrypts everything after the 8-byte header; for 2194 bytes that is 2186 bytes.
                rc4Crypt(encodedBytes, 8, originalBytes, 0, numBytes - 8);
                // The digest over the 8 header bytes and the first numBytes - 28 decrypted bytes
                // must equal the 20 bytes that follow them: for 2194 bytes, decrypted bytes 2166
                // to 2185.
                sha1Reset();
                sha1Update(encodedBytes, 0, 8);
                sha1Update(originalBytes, 0, numBytes - 28);
                byte[] digest = sha1Digest();
                for (int i = 0; i < 20; i++) {
                    if (digest[i] != originalBytes[numBytes - 28 + i]) {
                        throw new IllegalArgumentException();
                    }
                }
                // The inner header holds the payload size and a marker that must be -1. The
                // payload is the numBytes - 36 bytes from offset 8, 2158 bytes for 2194; a smaller
                // size makes arraycopy throw, and the catch returns null.
                int size = getInt(originalBytes, 0);
                int marker = getInt(originalBytes, 4);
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
            // The keys take 20 * 4 = 80 bytes, which is why the image starts at offset 80.
            decodeBuffer = decodeData();
            int offset = 0;
            for (int i = 0; i < encodedKeys.length; i++) {
                // The first encodedKeys.length 4-byte big-endian values become decimal strings. A
                // null buf throws here and ends the MIDlet.
                encodedKeys[i] = String.valueOf((decodeBuffer[offset] & 0xff) << 24 | (decodeBuffer[offset + 1] & 0xff) << 16
                        | (decodeBuffer[offset + 2] & 0xff) << 8 | decodeBuffer[offset + 3] & 0xff);
                offset += 4;
            }
            this.logoImage = Image.createImage(decodeBuffer, 80, decodeBuffer.length - 80);
            // The decoded table is dropped once the keys and the image have been taken from it.
            decodeBuffer = null;
            if (this.logoImage == null) {
                // When there is no image, or when anything above throws, the MIDlet is ended.
                game.notifyDestroyed();
            }
        } catch (Exception e) {
            decodeBuffer = null;
            game.notifyDestroyed();
        }
    }

    public GameCanvas(MIDlet midlet) {
        // 64 ms per frame and a target of 2048 give 32 splash frames. timeBase is reset here, and
        // the resources are decoded before the canvas is shown, so paint already has the keys and
        // the logo.
        this.frameDelayMs = 64;
        this.totalFrames = 2048L;
        timeBase = 0L;
        game = midlet;
        loadResources();
        this.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(this);
    }

    public final void run() {
        // timeBase counts nominal milliseconds, not real ones. It advances 64 per frame only
        // while the canvas is shown. 2048 / 64 = 32 frames.
        while (timeBase < this.totalFrames) {
            if (this.isShown()) {
                long start = System.currentTimeMillis();
                // repaint followed by serviceRepaints paints the frame before the sleep is timed.
                this.repaint();
                this.serviceRepaints();
                int elapsed;
                if ((elapsed = (int) (System.currentTimeMillis() - start)) < this.frameDelayMs) {
                    try {
                        Thread.sleep(this.frameDelayMs - elapsed);
                    } catch (Exception ignored) {
                    }
                    timeBase += this.frameDelayMs;
                    continue;
                }
                timeBase += this.frameDelayMs;
            } else {
                // Not shown yet: wait for the display's event thread (a bare spin may never see it).
                try {
                    Thread.sleep(10);
                } catch (Exception ignored) {
                }
            }
        }
        // Marks the splash as over: paint switches to Strings.paint and currentTime starts
        // returning the clock.
        ++splashTicks;
        try {
            // Any exception during the handover is swallowed.
            DCCafeKakuro kakuro = (DCCafeKakuro) game;
            GameMidlet.instance = kakuro;
            if (Strings.instance == null) {
                Strings.instance = new Strings();
            }
            Strings.game = kakuro;
            Strings.load(true);
            kakuro.pendingTrophy = -1;
            kakuro.resumeGame();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        if (splashTicks < 1) {
            if (this.stubCount < 20) {
                // Rewrites one encodedKeys entry per splash frame. The 32 splash frames cover all
                // 20 entries before any check runs.
                encodedKeys[this.stubCount] = string(encodedKeys[this.stubCount]);
                ++this.stubCount;
            }
            // Black background with the logo centred on it.
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xFFFFFF);
            if (this.logoImage != null) {
                g.drawImage(this.logoImage, this.getWidth() / 2,
                        this.getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            // After the splash, all drawing is handed to Strings.
            Strings.paint(g);
        }
    }

    /** Back from a TextBox or another screen: the backdrop is drawn again. */
    protected final void showNotify() {
        DCCafeKakuro.needsRepaint = true;
    }

    protected final void keyPressed(int key) {
        // Key presses go to Strings with mode 0, and repeats with mode 1.
        Strings.keyEvent(key, 0);
    }

    protected final void keyRepeated(int key) {
        Strings.keyEvent(key, 1);
    }

    public static boolean isLicenseValid() {
        // Returns false when the checksumA check passes and true otherwise. advanceLoading reads
        // the level, and tick stores player answers, only while it returns false.
        if (checksumA == hashString(encodedKeys[8]) - timeBase) {
            return false;
        }
        return true;
    }

    public static boolean isDemoExpired() {
        // Returns false when the seedB check passes. Only then does addFooterItems add the sound
        // row and showClueHint pick a reward name.
        if (seedB == hashString(encodedKeys[1]) - timeBase) {
            return false;
        }
        return true;
    }
}
