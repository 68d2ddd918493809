import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J13-J15 and J21 against the server's stand-in: go online, verify the account, log in with name and PIN. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    private static DCCafeKakuro game;
    private static GameCanvas screen;
    private static final Vector states = new Vector();

    /** J13: a new player (named as panel 90 does) goes online from panel 40: 23, 45, 33, 31 and home. */
    @Test
    public void a_goesOnlineRegistersCreatesAvatarAndJoins() throws Exception {
        game = Phone.home();
        Phone.online();
        screen = DCCafeKakuro.gameScreen;
        watchStates();
        screen.createPlayer("Alice");
        Thread.sleep(3000);
        open(40);
        states.removeAllElements();
        Strings.keyEvent(-6, 0);
        assertTrue("back home " + trace() + err(), waitHome());
        assertTrue("register, avatar, join: " + trace(), passed(new int[] {23, 45, 33, 31, 4, 3}));
        assertTrue("token", ((String) get("authToken")).length() > 0);
        assertTrue("cafe id", ((Integer) get("cafeId")).intValue() > 0);
        assertTrue("passcode", DCCafeKakuro.puzzle.saveTag.length() > 0);
        assertEquals("Alice", DCCafeKakuro.player.name);
    }

    /**
     * J21 and J15: 70 -> 82 account info; 97 check (code 16) before the phone is verified: 98;
     * 82 -> 93 phone (code 11: "outofband", stage 1, 94); 82 -> 97 check gives the PIN and the
     * café home; 97 -> 96 PIN (code 14).
     */
    @Test
    public void b_verifiesAccountWithPhoneCheckAndPin() throws Exception {
        open(97);
        choose(515);
        assertTrue("not verified yet " + trace() + err(), waitPanel(98));
        open(70);
        choose(513);
        assertTrue("70 -> 82", waitPanel(82));
        Menu info = screen.menu[82];
        assertEquals("Name: Alice|ID: not registered|Points: " + DCCafeKakuro.player.getScore() + "|Level: "
                + DCCafeKakuro.player.getLevel() + "|\\n" + Strings.getString(379), texts(info));
        Strings.keyEvent(-6, 0);
        assertTrue("82 -> 93", waitPanel(93));
        type(0, "5551234");
        choose(510);
        assertTrue("phone sent " + trace() + err(), waitPanel(94));
        assertEquals(1, DCCafeKakuro.loginStage);
        open(70);
        choose(513);
        assertTrue("70 -> 82", waitPanel(82));
        Strings.keyEvent(-6, 0);
        assertTrue("82 -> 97", waitPanel(97));
        choose(515);
        assertTrue("check " + trace() + err(), waitPanel(1001));
        assertEquals(3, DCCafeKakuro.loginStage);
        String pin = DCCafeKakuro.userPin;
        assertEquals(4, pin.length());
        assertTrue(texts(screen.menu[82]), texts(screen.menu[82]).indexOf("ID: " + pin + "|") > 0);
        // the PIN as a player who waits for the check code enters it (stage 1 again)
        DCCafeKakuro.loginStage = 1;
        states.removeAllElements();
        open(97);
        choose(96);
        assertTrue("97 -> 96", waitPanel(96));
        type(0, pin);
        choose(514);
        assertTrue("PIN accepted " + trace() + err(), waitPanel(82) && passed(new int[] {51, 3}));
        assertEquals(3, DCCafeKakuro.loginStage);
    }

    /** J14: after a reset (36, code 4), 80 -> 83 with a wrong PIN comes back to 83; the right one restores the profile. */
    @Test
    public void c_logsInWithNameAndPin() throws Exception {
        String pin = DCCafeKakuro.userPin;
        open(36);
        Strings.keyEvent(-6, 0);
        Phone.waitFor(4, 10000);
        assertTrue(Phone.waitFor(3, 60000));
        assertEquals("", DCCafeKakuro.player.name);
        open(80);
        choose(83);
        assertTrue("80 -> 83", waitPanel(83));
        type(0, "Alice");
        type(1, pin.equals("1111") ? "2222" : "1111");
        choose(509);
        assertTrue("wrong PIN " + trace() + err(), Phone.waitFor(20, 30000));
        Thread.sleep(500);
        Strings.keyEvent(53, 0);
        assertTrue("back to 83 " + trace() + err(), waitPanel(83));
        type(1, pin);
        states.removeAllElements();
        choose(509);
        assertTrue("logged in " + trace() + err(), waitHome());
        assertTrue("login, trophies, profile, cafe: " + trace(), passed(new int[] {25, 45, 29, 35, 4, 3}));
        assertEquals("Alice", DCCafeKakuro.player.name);
        assertEquals(3, DCCafeKakuro.loginStage);
        assertTrue(((String) get("authToken")).length() > 0);
    }

    /**
     * The states seen, in this order (others may come between). The watcher polls every 5 ms, so
     * a state the caller has just seen may not be recorded yet: it gets a second to catch up.
     */
    private static boolean passed(int[] expected) throws Exception {
        for (int tries = 0; tries < 20; tries++) {
            int at = 0;
            for (int i = 0; i < states.size() && at < expected.length; i++) {
                if (((Integer) states.elementAt(i)).intValue() == expected[at]) {
                    at++;
                }
            }
            if (at == expected.length) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean waitPanel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end && !(Phone.state() == 3 && screen.currentScreen == panel)) {
            Thread.sleep(50);
        }
        return Phone.state() == 3 && screen.currentScreen == panel;
    }

    private static boolean waitHome() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            if (Phone.state() == 20) {
                return false;
            }
            if (Phone.state() == 3 && states.size() > 1 && get("request") == null) {
                return true;
            }
        }
        return false;
    }

    private static void watchStates() {
        Thread t = new Thread() {
            public void run() {
                int last = -99;
                while (true) {
                    try {
                        int st = Phone.state();
                        if (st != last) {
                            states.addElement(new Integer(st));
                            last = st;
                        }
                        Thread.sleep(5);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static String trace() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < states.size(); i++) {
            b.append(states.elementAt(i)).append(' ');
        }
        return b.toString();
    }

    private static void open(int panel) throws Exception {
        // a popup's camera move (panel 8) ends by opening a member's panel: let it end first
        for (int i = 0; i < 200 && screen.hintScroll; i++) {
            Thread.sleep(50);
        }
        screen.nextScreen = panel;
        for (int i = 0; i < 100 && screen.currentScreen != panel; i++) {
            Thread.sleep(30);
        }
        Thread.sleep(300);
    }

    /** Selects the item with this id (down arrow) and presses fire. */
    private static void choose(int id) throws Exception {
        Menu m = screen.menu[screen.currentScreen];
        for (int i = 0; i < 30 && m.itemIds[m.selected] != id; i++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(60);
        }
        Strings.keyEvent(53, 0);
        Thread.sleep(300);
    }

    /** Types into input item index through the text box the game opens (at once, for a panel's first input). */
    private static void type(int index, String text) throws Exception {
        Menu m = screen.menu[screen.currentScreen];
        Display display = Display.getDisplay(GameMidlet.instance);
        if (!(display.getCurrent() instanceof TextBox)) {
            for (int i = 0; i < 30 && m.selected != index; i++) {
                Strings.keyEvent(56, 0);
                Thread.sleep(60);
            }
            Strings.keyEvent(53, 0);
            Thread.sleep(500);
        }
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        m.commandAction(null, box);
        Thread.sleep(300);
    }

    private static String texts(Menu menu) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < menu.itemCount; i++) {
            all.append(menu.getText(i)).append(i < menu.itemCount - 1 ? "|" : "");
        }
        return all.toString();
    }

    private static Object get(String name) throws Exception {
        Field f = DCCafeKakuro.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    private static String err() throws Exception {
        ServerRequest r = (ServerRequest) get("request");
        return r == null ? "none" : "type " + r.requestType + " status " + r.status + " code " + r.resultCode + " dialog " + (r.dialog == null ? null : r.dialog.getText(0));
    }
}
