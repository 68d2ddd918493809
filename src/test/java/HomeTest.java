import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.swing.SwingDisplayComponent;

/** J8 (café home and members), J11 (greeting) and J12 (chat quiz with members), played with the keys. */
public class HomeTest {

    @Test
    public void homeShowsTheCafeBackdropUnderTheMainMenu() throws Exception {
        seat();
        DCCafeKakuro.gameScreen.state = 74;
        panel(74);
        Thread.sleep(2000);
        // the game's own café backdrop, drawn apart
        Image backdrop = Image.createImage(240, 320);
        DCCafeKakuro.gameScreen.paintBackground(backdrop.getGraphics(), true);
        // a point beside the menu, above the soft keys, on the display
        int[] shown = new int[1];
        int[] drawn = new int[1];
        display(Frame.getFrames()).getDisplayImage().getRGB(shown, 0, 1, 4, 260, 1, 1);
        backdrop.getRGB(drawn, 0, 1, 4, 260, 1, 1);
        assertEquals("backdrop on the display", Integer.toHexString(drawn[0]), Integer.toHexString(shown[0]));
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

    // ---- J8, J11, J12 as a registered player seated in a café (the game server's stand-in) ----

    private static boolean seated;

    /** Home, online, a character made through code 6 and seated in the stand-in's open café. */
    private static GameCanvas seat() throws Exception {
        if (!seated) {
            Phone.home();
            Phone.online();
            Field jad = org.microemu.app.Common.class.getDeclaredField("jad");
            jad.setAccessible(true);
            FileInputStream in = new FileInputStream("src/main/jad/DCCafeKakuro.jad");
            ((Manifest) jad.get(org.microemu.MIDletBridge.getMicroEmulator())).read(in);
            in.close();
            // Bob registers first, then Alice on the same phone, seated in Bob's open café
            register("Bob");
            register("Alice");
            seated = true;
        }
        return waitHome();
    }

    private static void register(String name) throws Exception {
        DCCafeKakuro.gameScreen.createPlayer(name);
        Thread.sleep(1000);
        DCCafeKakuro.gameScreen.health = 6;
        assertTrue("registered", Phone.waitFor(23, 30000));
        waitHome();
    }

    private static GameCanvas waitHome() throws Exception {
        GameCanvas screen = DCCafeKakuro.gameScreen;
        long end = System.currentTimeMillis() + 60000;
        while (!(Phone.state() == 3 && screen.cursorX >= 0 && screen.cursorX != 1004)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("seated in a café", DCCafeKakuro.puzzle.hasProfile());
        return screen;
    }

    /** Presses key (every 0.5 s while another panel is shown) until panel is the active one. */
    private static void key(int key, int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        GameCanvas screen = DCCafeKakuro.gameScreen;
        int from = screen.cursorX;
        Strings.keyEvent(key, 0);
        while (screen.cursorX != panel && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            if (screen.cursorX == from) {
                Strings.keyEvent(key, 0);
            }
        }
        assertEquals("key " + key + " on " + from, panel, screen.cursorX);
        Thread.sleep(300);
    }

    private static void panel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (DCCafeKakuro.gameScreen.cursorX != panel && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(panel, DCCafeKakuro.gameScreen.cursorX);
        Thread.sleep(300);
    }

    /** Main menu 74 -> café map 1001 -> walk to spot 1 -> members 1002, on a member other than oneself. */
    private static GameCanvas members() throws Exception {
        GameCanvas screen = seat();
        screen.state = 74;
        panel(74);
        Menu menu = screen.menu[74];
        for (int n = 0; n < 30 && menu.itemIds[menu.selected] != 1001; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(150);
        }
        key(53, 1001);
        for (int n = 0; n < 8 && screen.selectedSlot != 1; n++) {
            Strings.keyEvent(n < 4 ? 54 : 56, 0);
            Thread.sleep(600);
        }
        assertEquals("spot 1", 1, screen.selectedSlot);
        key(53, 1002);
        assertTrue("members", DCCafeKakuro.puzzle.unitCount > 1);
        int first = screen.activeIndex;
        Strings.keyEvent(54, 0);
        Thread.sleep(500);
        assertEquals("next member", (first + 1) % DCCafeKakuro.puzzle.unitCount, screen.activeIndex);
        if (screen.activeIndex == 0) {
            Strings.keyEvent(54, 0);
            Thread.sleep(500);
        }
        return screen;
    }

    @Test
    public void walksToTheMembersAndBackWithTheDailyMessage() throws Exception {
        GameCanvas screen = members();
        // a board left unfinished and a new day: going back to the map shows the day's message 67
        Board board = (Board) GameScreen.instance;
        board.hasBoard = true;
        board.solved = false;
        DCCafeKakuro.player.currentState = GameCanvas.daysElapsed() - 1;
        key(-7, 67);
        assertEquals("map spot 1", 1, screen.selectedSlot);
        assertEquals(GameCanvas.daysElapsed(), DCCafeKakuro.player.currentState);
        key(-6, 1001);
        board.hasBoard = false;
    }

    @Test
    public void greetingIsStoredAndAnAllBlankOneIgnored() throws Exception {
        GameCanvas screen = seat();
        screen.state = 70;
        panel(70);
        Menu menu = screen.menu[70];
        for (int n = 0; n < 10 && menu.itemIds[menu.selected] != 10; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(150);
        }
        key(53, 10);
        String before = DCCafeKakuro.player.greeting;
        greet("   ");
        assertEquals("all blank: stays on 10", 10, screen.cursorX);
        assertEquals(before, DCCafeKakuro.player.greeting);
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
        for (int n = 0; n < 40 && !(display.getCurrent() instanceof TextBox); n++) {
            if (n % 10 == 0) {
                Strings.keyEvent(50, 0);
                Strings.keyEvent(53, 0);
            }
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

    @Test
    public void chatQuizFromTheMembersScoresARightAnswer() throws Exception {
        GameCanvas screen = members();
        Clue player = DCCafeKakuro.player;
        int score = player.getScore();
        int solved = player.solvedCount;
        Strings.keyEvent(53, 0);
        panel(0);
        // yes, chat: a question (5), or first a question about oneself (6) answered yes
        for (int n = 0; n < 6 && (screen.cursorX == 0 || screen.cursorX == 6); n++) {
            Strings.keyEvent(-6, 0);
            Thread.sleep(2500);
        }
        assertEquals("question", 5, screen.cursorX);
        Field asked = GameCanvas.class.getDeclaredField("cursorIndex");
        asked.setAccessible(true);
        int answer = DCCafeKakuro.puzzle.units[screen.activeIndex].getAnswer(asked.getInt(screen));
        key(answer == 1 ? -6 : -7, 3);
        key(-7, 2);
        assertEquals(1, screen.collectCount);
        key(-6, 1002);
        assertEquals("+25", score + 25, player.getScore());
        assertEquals(solved + 1, player.solvedCount);
    }
}
