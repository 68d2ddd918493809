import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.swing.SwingDisplayComponent;

/** J8 (the café home and its members), J11 (greeting), J12 (chat quiz) and J17 (joining by a friend's passcode, 76/77), played with the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {

    @Test
    public void j08aHomeShowsTheCafeBackdropUnderTheMainMenu() throws Exception {
        start();
        Thread.sleep(2000);
        assertEquals("main menu", 74, DCCafeKakuro.gameScreen.currentScreen);
        // the game's own café backdrop, drawn apart
        Image backdrop = Image.createImage(240, 320);
        DCCafeKakuro.gameScreen.paintBackground(backdrop.getGraphics(), true);
        // a point beside the menu, above the soft keys, on the display
        int[] shown = new int[1];
        int[] drawn = new int[1];
        display(Frame.getFrames()).getDisplayImage().getRGB(shown, 0, 1, 4, 260, 1, 1);
        backdrop.getRGB(drawn, 0, 1, 4, 260, 1, 1);
        assertEquals("backdrop on the display", Integer.toHexString(drawn[0]), Integer.toHexString(shown[0]));
        // options (78), a smaller panel, leaves nothing of the main menu's title around it
        choose(DCCafeKakuro.gameScreen, 74, 78);
        panel(78);
        Thread.sleep(1000);
        display(Frame.getFrames()).getDisplayImage().getRGB(shown, 0, 1, 120, 30, 1, 1);
        backdrop.getRGB(drawn, 0, 1, 120, 30, 1, 1);
        assertEquals("backdrop where the main menu was", Integer.toHexString(drawn[0]), Integer.toHexString(shown[0]));
        key(-7, 74);
    }

    private static SwingDisplayComponent display(Component[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof SwingDisplayComponent) {
                return (SwingDisplayComponent) parts[i];
            }
            if (parts[i] instanceof Container) {
                SwingDisplayComponent d = display(((Container) parts[i]).getComponents());
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    // ---- players registered and seated in a café (the game server's stand-in) ----

    private static boolean started;
    private static boolean seated;

    private static void start() throws Exception {
        if (!started) {
            started = true;
            Phone.home();
        }
    }

    /**
     * Home, online: Bob registers through code 6 and is seated in the stand-in's open café; then
     * Alice, on a new phone, joins Bob's café by the passcode he sent (J17: spot 3 -> 76 -> 77).
     */
    private static GameCanvas seat() throws Exception {
        if (!seated) {
            seated = true;
            start();
            Phone.online();
            register("Bob");
            String passcode = DCCafeKakuro.puzzle.saveTag;
            // a new phone: no token, no saved game
            Field token = DCCafeKakuro.class.getDeclaredField("authToken");
            token.setAccessible(true);
            token.set(GameMidlet.instance, "");
            GameCanvas.needsSetup = true;
            GameCanvas screen = DCCafeKakuro.gameScreen;
            screen.createPlayer("Alice");
            settle(screen);
            for (int n = 0; n < 10 && screen.selectedSlot != 3; n++) {
                Strings.keyEvent(50, 0);
                Thread.sleep(400);
            }
            key(53, 76);
            key(-6, 77);
            // its text box opens on showing the panel
            Display display = Display.getDisplay(GameMidlet.instance);
            for (int n = 0; n < 60 && !(display.getCurrent() instanceof TextBox); n++) {
                Thread.sleep(100);
            }
            TextBox box = (TextBox) display.getCurrent();
            box.setString(passcode);
            screen.menu[77].commandAction(null, box);
            Thread.sleep(500);
            Strings.keyEvent(56, 0);
            Thread.sleep(400);
            Strings.keyEvent(53, 0);
            assertTrue("registered", Phone.waitFor(23, 30000));
            waitHome();
            assertEquals("in Bob's café by his passcode", passcode, DCCafeKakuro.puzzle.saveTag);
            assertEquals(null, GameCanvas.pendingPasscode);
        }
        return waitHome();
    }

    private static void register(String name) throws Exception {
        DCCafeKakuro.gameScreen.createPlayer(name);
        Thread.sleep(1000);
        DCCafeKakuro.gameScreen.pendingEvent = 6;
        assertTrue("registered", Phone.waitFor(23, 30000));
        waitHome();
    }

    private static GameCanvas waitHome() throws Exception {
        GameCanvas screen = DCCafeKakuro.gameScreen;
        long end = System.currentTimeMillis() + 60000;
        // past the account's notes (its PIN card and the like) onto the café map
        while (!(Phone.state() == 3 && screen.currentScreen >= 1000 && screen.currentScreen != 1004)
                && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            if (Phone.state() == 3 && screen.currentScreen >= 0 && screen.currentScreen < 1000) {
                Strings.keyEvent(-6, 0);
            }
        }
        assertTrue("seated in a café", DCCafeKakuro.puzzle.hasProfile());
        return screen;
    }

    /** Presses key (every 0.5 s while another panel is shown) until panel is the active one. */
    private static void key(int key, int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        GameCanvas screen = DCCafeKakuro.gameScreen;
        int from = screen.currentScreen;
        Strings.keyEvent(key, 0);
        while (screen.currentScreen != panel && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            if (screen.currentScreen == from) {
                Strings.keyEvent(key, 0);
            }
        }
        assertEquals("key " + key + " on " + from, panel, screen.currentScreen);
        Thread.sleep(300);
    }

    private static void panel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (DCCafeKakuro.gameScreen.currentScreen != panel && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(panel, DCCafeKakuro.gameScreen.currentScreen);
        Thread.sleep(300);
    }



    /** The café map (1001), settled: no popup nor camera move under way; a panel shown is closed. */
    private static GameCanvas map() throws Exception {
        return settle(seat());
    }

    private static GameCanvas settle(GameCanvas screen) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!(screen.currentScreen == 1001 && !screen.hintScroll) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            if (screen.currentScreen >= 0 && screen.currentScreen < 1000 && !screen.hintScroll) {
                // the popup's OK is on the left soft key, a panel's back on the right
                Strings.keyEvent(screen.currentScreen == 8 ? -6 : -7, 0);
            }
        }
        assertEquals("café map, state " + Phone.state(), 1001, screen.currentScreen);
        Thread.sleep(400);
        return screen;
    }

    /** Walks right on the map to the members' spot (1) and opens it. */
    private static GameCanvas members() throws Exception {
        GameCanvas screen = map();
        for (int n = 0; n < 10 && screen.selectedSlot != 1; n++) {
            Strings.keyEvent(54, 0);
            Thread.sleep(400);
        }
        assertEquals("members' spot", 1, screen.selectedSlot);
        key(53, 1002);
        return screen;
    }

    @Test
    public void j08bWalksToTheMembersBrowsesThemAndComesBack() throws Exception {
        GameCanvas screen = members();
        // select on the left soft key, back on the right
        assertEquals(new Integer(0), Strings.getCommand(-6, 0));
        assertEquals(new Integer(5), Strings.getCommand(-7, 1));
        int member = screen.activeIndex;
        Strings.keyEvent(54, 0);
        Thread.sleep(400);
        assertEquals("next member", (member + 1) % DCCafeKakuro.puzzle.unitCount, screen.activeIndex);
        key(-7, 1001);
        assertEquals(1, screen.selectedSlot);
    }

    /** On a new day, coming back to the map names the board left unfinished (67); its OK shows the map. */
    @Test
    public void j08cDailyMessageNamesTheBoardLeftUnfinished() throws Exception {
        GameCanvas screen = map();
        choose(screen, 74, 508);
        assertTrue("board", Phone.waitFor(9, 60000));
        Board board = (Board) GameScreen.getInstance();
        for (int n = 0; n < 100 && !(board.mode == 2 && !board.menuActive); n++) {
            Thread.sleep(300);
        }
        Thread.sleep(350);
        Strings.keyEvent(-6, 0);
        for (int n = 0; n < 100 && !board.menuActive; n++) {
            Thread.sleep(100);
        }
        choose(board.menu, 1);
        assertTrue("left for the café", Phone.waitFor(3, 60000));
        DCCafeKakuro.player.lastMessageDay = 1;
        choose(screen, 74, 1001);
        members();
        key(-7, 67);
        assertTrue(screen.menu[67].getText(0), screen.menu[67].getText(0).indexOf(Strings.getString(board.getStatusTextId())) >= 0);
        key(-6, 1001);
        assertEquals(GameCanvas.daysElapsed(), DCCafeKakuro.player.lastMessageDay);
    }

    /** A walk to the next spot leaves the soft keys on: the right one opens the main menu. */
    @Test
    public void j08dMainMenuOpensAfterAWalk() throws Exception {
        GameCanvas screen = map();
        int spot = screen.selectedSlot;
        Strings.keyEvent(54, 0);
        Thread.sleep(400);
        assertTrue("walked", screen.selectedSlot != spot);
        key(-7, 74);
        screen.nextScreen = 1001;
        settle(screen);
    }

    /** Opens panel and selects its item id. */
    private static void choose(GameCanvas screen, int panel, int id) throws Exception {
        screen.nextScreen = panel;
        panel(panel);
        choose(screen.menu[panel], id);
    }

    private static void choose(Menu menu, int id) throws Exception {
        for (int n = 0; n < 20 && menu.itemIds[menu.selected] != id; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(400);
        }
        assertEquals(id, menu.itemIds[menu.selected]);
        Strings.keyEvent(53, 0);
        Thread.sleep(400);
    }

    /** 1002 -> Bob's panel 0 -> (Alice's own question 6) -> Bob's question 5 -> 3 right or 4 wrong -> 2: +25 a right answer. */
    @Test
    public void j12ChatQuizScoresEachRightAnswerOnce() throws Exception {
        GameCanvas screen = members();
        for (int n = 0; n < 10 && !DCCafeKakuro.puzzle.units[screen.activeIndex].name.equals("Bob"); n++) {
            Strings.keyEvent(54, 0);
            Thread.sleep(400);
        }
        int score = DCCafeKakuro.player.getScore();
        chat(screen, true);
        assertEquals("one right answer", score + 25, DCCafeKakuro.player.getScore());
        chat(screen, false);
        assertEquals("a wrong one adds nothing", score + 25, DCCafeKakuro.player.getScore());
    }

    /** Chat panel 3 is framed by the bubble sprites (8 and 9 of the active set): the game's own paint of it must not throw. */
    @Test
    public void j12ChatPanelIsPainted() throws Exception {
        GameCanvas screen = map();
        screen.nextScreen = 3;
        panel(3);
        GameMidlet.instance.paint(Image.createImage(240, 320).getGraphics());
        screen.nextScreen = 1001;
        settle(screen);
    }

    /** One chat with the member shown on 1002, answering his question rightly or not, back to 1002. */
    private static void chat(GameCanvas screen, boolean right) throws Exception {
        key(-6, 0);
        // yes to chat: Alice's own question (6) comes first while she has one unanswered
        Strings.keyEvent(-6, 0);
        for (int n = 0; n < 20 && screen.currentScreen != 5; n++) {
            Thread.sleep(1000);
            if (screen.currentScreen == 6 && n % 2 == 1) {
                Strings.keyEvent(-6, 0);
            }
        }
        panel(5);
        // yes (left) is right when his answer to the question asked is 1, no (right) when it is 2
        Field asked = GameCanvas.class.getDeclaredField("cursorIndex");
        asked.setAccessible(true);
        boolean yes = DCCafeKakuro.puzzle.units[screen.activeIndex].getAnswer(asked.getInt(screen)) == 1;
        key(yes == right ? -6 : -7, right ? 3 : 4);
        key(-7, 2);
        key(-6, 1002);
    }

    @Test
    public void j11GreetingIsStoredAndAnAllBlankOneIgnored() throws Exception {
        GameCanvas screen = seat();
        screen.nextScreen = 70;
        panel(70);
        Menu menu = screen.menu[70];
        for (int n = 0; n < 10 && menu.itemIds[menu.selected] != 10; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(150);
        }
        key(53, 10);
        String before = DCCafeKakuro.player.greeting;
        greet("   ");
        assertEquals("all blank: stays on 10", 10, screen.currentScreen);
        assertEquals(before, DCCafeKakuro.player.greeting);
        // the fire that found it blank opened the text box again
        greet("Hi all");
        panel(9);
        assertEquals("Hi all", DCCafeKakuro.player.greeting);
        Field changed = DCCafeKakuro.class.getDeclaredField("prefChanged");
        changed.setAccessible(true);
        assertTrue("sent with the next upload", changed.getBoolean(null));
        key(-6, 70);
    }

    /** Types text into panel 10's text box and confirms it with fire. */
    private static void greet(String text) throws Exception {
        Menu menu = DCCafeKakuro.gameScreen.menu[10];
        Display display = Display.getDisplay(GameMidlet.instance);
        // the text box opens on showing panel 10
        for (int n = 0; n < 60 && !(display.getCurrent() instanceof TextBox); n++) {
            Thread.sleep(100);
        }
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        menu.commandAction(null, box);
        assertEquals(text, menu.getText(0));
        Thread.sleep(500);
        Strings.keyEvent(53, 0);
        Thread.sleep(1500);
    }

}
