import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J16-J20: the online café jobs against the game server's stand-in, one registered player
 * (registered in setUp through the game's own code 6) going through them in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CafeTest {

    private static gameserver.GameServer server;
    private static GameCanvas screen;
    /** The passcode of the open café the player was seated in on registering. */
    private static String firstPasscode;

    @BeforeClass
    public static void register() throws Exception {
        Phone.home();
        server = Phone.online();
        screen = DCCafeKakuro.gameScreen;
        screen.createPlayer("Alice");
        Thread.sleep(1000);
        screen.pendingEvent = 6;
        assertTrue("registered", Phone.waitFor(23, 30000) && home());
        assertTrue("seated in a café", DCCafeKakuro.puzzle.hasProfile());
        firstPasscode = DCCafeKakuro.puzzle.saveTag;
    }

    @Test
    public void j16CreatesACafeAndRefusesATakenName() throws Exception {
        createCafe("Blue Bean");
        assertTrue("café created", home());
        assertEquals("Blue Bean", DCCafeKakuro.puzzle.profileName);
        String passcode = DCCafeKakuro.puzzle.saveTag;
        assertTrue("passcode " + passcode, passcode.length() == 6 && !passcode.equals(firstPasscode));
        // the same name again: the server's 1213 brings the name panel back
        createCafe("blue bean");
        refused(1213, 68);
        assertEquals("Blue Bean", DCCafeKakuro.puzzle.profileName);
    }

    /** OK on the highlighted "Create a café" entry sends the request as fire does (the taken name is refused). */
    @Test
    public void j16OkOnTheCreateEntrySendsTheRequest() throws Exception {
        open(70);
        choose(68);
        type("Blue Bean");
        choose(503, -6);
        refused(1213, 68);
    }

    @Test
    public void j17JoinsByPasscodeSwitchesBackAndRefusesABadOne() throws Exception {
        open(70);
        choose(504);
        choose(89);
        type("999999x");
        choose(504);
        refused(1204, 89);
        type(firstPasscode);
        choose(504);
        assertTrue("joined by passcode", Phone.waitFor(41, 30000) && home());
        assertEquals("Cafe 1", DCCafeKakuro.puzzle.profileName);
        // a stored café is listed on panel 69 and joined with its stored passcode
        open(70);
        choose(504);
        int blue = -1;
        for (int i = 0; i < screen.cafeNames.length; i++) {
            if (screen.cafeNames[i].equals("Blue Bean")) {
                blue = i;
            }
        }
        choose(blue);
        assertTrue("switched back", Phone.waitFor(41, 30000) && home());
        assertEquals("Blue Bean", DCCafeKakuro.puzzle.profileName);
        // without a passcode (code 10) the player stays in the café they are in
        open(70);
        choose(504);
        choose(505);
        assertTrue("joined", Phone.waitFor(31, 30000) && home());
        assertEquals("Blue Bean", DCCafeKakuro.puzzle.profileName);
    }

    @Test
    public void j18ShowsTheCafeStatus() throws Exception {
        open(70);
        choose(71);
        assertTrue(waitPanel(71));
        String all = texts(screen.menu[71]);
        assertTrue(all, all.indexOf("Passcode: " + DCCafeKakuro.puzzle.saveTag) >= 0);
    }

    @Test
    public void j19SyncBanksChipsAndRefreshesTheCafe() throws Exception {
        Clue player = DCCafeKakuro.player;
        // chips a merge held back wait in savedChips; entering the upload (21) makes them pending
        player.savedChips = 250;
        int chips = player.chips;
        int uploads = staticInt("attempts");
        screen.pendingEvent = 5;
        assertTrue("profile upload", Phone.waitFor(21, 30000));
        assertTrue("score upload", Phone.waitFor(37, 30000));
        assertTrue("hot chocolate", Phone.waitFor(43, 30000));
        assertTrue("café refresh", Phone.waitFor(35, 30000) && home());
        assertEquals("chips banked", chips + 250, player.chips);
        assertEquals(0, player.pendingChips);
        assertEquals("ucnt counted", uploads + 1, staticInt("attempts"));
        assertEquals("café score from the server", 250, DCCafeKakuro.puzzle.progress);
        assertTrue("promo " + DCCafeKakuro.hotcCode, DCCafeKakuro.hasHotc
                && DCCafeKakuro.hotcCode.indexOf("Blue Bean") >= 0);
    }

    /** 85 -> code 12 -> 47 -> 91 (the boards), code 13 -> 49 -> 92 (the chosen table, ranked). */
    @Test
    public void j20RankingsListTheBoardsThenATable() throws Exception {
        open(85);
        choose(511);
        assertTrue("board list", Phone.waitFor(47, 30000) && waitPanel(91, 30000));
        Menu boards = screen.menu[91];
        assertTrue(texts(boards), boards.itemCount > 0);
        choose(512);
        assertTrue("table", Phone.waitFor(49, 30000) && waitPanel(92, 30000));
        String rows = texts(screen.menu[92]);
        assertTrue(rows, rows.indexOf("1. Alice") >= 0 && rows.indexOf("...") < 0);
        // ranks 1, 2, 5, 7: one "..." row before 5, none for the later gap
        Hashtable tables = new Hashtable();
        Hashtable table = new Hashtable();
        table.put("tl", "All time");
        table.put("td", new String[][] {{"rank", "Name", "Score"}, {"1", "A", "9"}, {"2", "B", "8"}, {"5", "C", "5"}, {"7", "D", "1"}});
        tables.put("LT", table);
        screen.showTable(tables, "LT");
        assertEquals("1. A: 9|2. B: 8|...|5. C: 5|7. D: 1|", texts(screen.menu[92]));
    }

    private static void createCafe(String name) throws Exception {
        open(70);
        choose(68);
        type(name);
        choose(503);
    }

    /** The request ends on the error screen with the server's code; acknowledging it opens panel. */
    private static void refused(int code, int panel) throws Exception {
        assertTrue("error screen", Phone.waitFor(20, 30000));
        ServerRequest request = (ServerRequest) field("request").get(GameMidlet.instance);
        while (request.status < 3) {
            Thread.sleep(50);
        }
        assertEquals(code, request.resultCode);
        Thread.sleep(400);
        press(53);
        assertTrue("back to panel " + panel, waitPanel(panel));
    }

    /** Waits until a request has run and the game is back on the café home. */
    private static boolean home() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (Phone.state() == 20) {
                throw new AssertionError("error screen: code "
                        + ((ServerRequest) field("request").get(GameMidlet.instance)).resultCode);
            }
            if (Phone.state() == 3 && screen.currentScreen >= 0 && screen.currentScreen != 1004) {
                return true;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not home: state " + Phone.state() + " panel " + screen.currentScreen);
    }

    private static void open(int panel) throws Exception {
        // a popup's camera move (panel 8) ends by opening a member's panel: let it end first
        for (int i = 0; i < 200 && screen.hintScroll; i++) {
            Thread.sleep(50);
        }
        screen.nextScreen = panel;
        assertTrue("panel " + panel + ": state " + Phone.state() + " panel " + screen.currentScreen, waitPanel(panel));
    }

    private static boolean waitPanel(int panel) throws Exception {
        return waitPanel(panel, 20000);
    }

    private static boolean waitPanel(int panel, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!(Phone.state() == 3 && screen.currentScreen == panel) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return screen.currentScreen == panel;
    }

    private static void choose(int id) throws Exception {
        choose(id, 53);
    }

    /** Moves the active panel's selection onto the item with this id and presses key. */
    private static void choose(int id, int key) throws Exception {
        int panel = screen.currentScreen;
        // the panel may be built anew (a request's answer) while its items are walked
        for (int i = 0; i < 30 && screen.menu[panel].selected > 0; i++) {
            press(50);
        }
        for (int i = 0; i < 30 && screen.menu[panel].itemIds[screen.menu[panel].selected] != id; i++) {
            press(56);
        }
        Menu menu = screen.menu[panel];
        assertEquals("item on panel " + panel, id, menu.itemIds[menu.selected]);
        press(key);
        // an item naming a panel opens it; a key the game dropped is pressed again
        for (int i = 0; i < 5 && id >= 68 && id <= 92 && Phone.state() == 3 && !waitPanel(id, 2000); i++) {
            press(53);
        }
    }

    /** Types the text in the text box the panel opens for its input. */
    private static void type(String text) throws Exception {
        Menu menu = screen.menu[screen.currentScreen];
        Display display = Display.getDisplay(GameMidlet.instance);
        for (int i = 0; i < 20 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(50);
        }
        if (!(display.getCurrent() instanceof TextBox)) {
            // as showing the panel again does: the input gets its first text and its editor opens
            menu.reset(true);
        }
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(50);
        }
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        menu.commandAction(null, box);
        for (int i = 0; i < 100 && display.getCurrent() != Strings.canvas; i++) {
            Thread.sleep(50);
        }
    }

    private static void press(int key) throws Exception {
        Strings.keyEvent(key, 0);
        Thread.sleep(350);
    }


    private static String texts(Menu menu) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < menu.itemCount; i++) {
            all.append(menu.getText(i)).append('|');
        }
        return all.toString();
    }

    private static Field field(String name) throws Exception {
        Field f = DCCafeKakuro.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int staticInt(String name) throws Exception {
        Field f = field(name);
        return f.getInt(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameMidlet.instance);
    }
}
