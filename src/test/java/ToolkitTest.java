/*
 * Tests the Strings toolkit and the Menu widget on a game started through Phone. They cover config
 * and language-pack loading, positional formatting, record storage, key and soft-key mapping, list
 * and text-input menus, and line wrapping. Most tests call Phone.start() or the loaded helper
 * before asserting; keysAndSoftKeysReachTheGame instead calls Phone.home() when Phone.state() is
 * not 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Issues 4 and 5: the Strings toolkit and the Menu widget as the started game uses them. */
public class ToolkitTest {

    @Test
    public void configAndLanguagePackLoadThroughGameMidlet() throws Exception {
        Phone.start();
        // This test takes reaching state 56 as the sign that config and language pack are loaded;
        // StartTest treats the same state as the trial prompt.
        assertTrue("loaded", Phone.waitFor(56, 90000));
        // There is no assertion here: parseInt throws NumberFormatException, and so fails the
        // test, if config entries 0 and 1 are not integers.
        Integer.parseInt(Strings.config[0]);
        Integer.parseInt(Strings.config[1]);
        assertTrue("server setting", Strings.config[12].startsWith("http://"));
        // Identity, not equal contents: both names must refer to the same array.
        assertTrue("config aliases", Strings.configValues == Strings.config);
        // The message calls index 6 "config id 7", so these ids count from one.
        assertEquals("default language from config id 7", Strings.config[6], Strings.languageCodes[Strings.languageIndex]);
        assertEquals("English", Strings.languageTable[Strings.languageIndex][0]);
        assertEquals("Options", Strings.getString(110));
        assertEquals("command 0 label", Strings.getString(70), Strings.languageTable[Strings.languageIndex][1]);
    }

    @Test
    public void formatFillsPositionalArguments() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(56, 90000));
        assertEquals("Kim: 7", Strings.format(Strings.getString(280), new String[] {"Kim", "7"}));
        assertEquals("Launches left: 3", Strings.format(Strings.getString(107), new String[] {"3"}));
        // Per this expectation, argument 0 ("12") lands after "ID: " and the null argument for the
        // name gives empty text. The expected "\\n" is a backslash followed by n, so format leaves
        // that escape as two characters.
        assertEquals("Name: \\nID: 12", Strings.format(Strings.getString(256), new String[] {"12", null}));
    }

    @Test
    public void recordSurvivesReopeningAndNullDeletesIt() throws Exception {
        Phone.start();
        Strings.saveRecord("GAME_SAVE", new byte[] {1, 2, 3});
        // The second save must replace the first, not append to it; the assertion below expects
        // only {4, 5}.
        Strings.saveRecord("GAME_SAVE", new byte[] {4, 5});
        // Closing storage before loading is what makes this check that a record survives
        // reopening.
        Strings.closeStorage();
        assertArrayEquals(new byte[] {4, 5}, Strings.loadRecord("GAME_SAVE"));
        // Saving null removes the record, and loading a name that was never saved also gives null
        // rather than throwing.
        Strings.saveRecord("GAME_SAVE", null);
        assertNull(Strings.loadRecord("GAME_SAVE"));
        assertNull(Strings.loadRecord("never-saved"));
    }

    @Test
    public void keysAndSoftKeysReachTheGame() throws Exception {
        if (Phone.state() != 3) {
            Phone.home();
        }
        GameCanvas screen = DCCafeKakuro.gameScreen;
        // DOWN maps to 56 and FIRE to 53, the same codes the list test passes straight to
        // Menu.handleKey.
        assertEquals(56, Strings.getKeyAction(Strings.canvas.getKeyCode(Canvas.DOWN)));
        assertEquals(53, Strings.getKeyAction(Strings.canvas.getKeyCode(Canvas.FIRE)));
        Menu main = screen.menu[74];
        int before = main.selected;
        Strings.keyEvent(Strings.canvas.getKeyCode(Canvas.DOWN), 0);
        assertEquals("a key press moves the selection", before + 1, main.selected);
        // the right soft key carries command 6 (exit, type 3): the quit question
        assertEquals(3, Strings.getCommandType(Strings.getCommand(-7, 1).intValue()));
        // The right soft key is pressed every 400 ms until the quit question appears, and the loop
        // stops after 10000 ms. A press that does not change the screen at once therefore does not
        // fail the test; a timeout shows up in the assertion below.
        long end = System.currentTimeMillis() + 10000;
        while (screen.currentScreen != 45 && System.currentTimeMillis() < end) {
            Strings.keyEvent(-7, 0);
            Thread.sleep(400);
        }
        assertEquals("quit question", 45, screen.currentScreen);
    }

    @Test
    public void listReturnsItemValueAndCommandId() throws Exception {
        loaded();
        Menu menu = new Menu();
        menu.init(0, 3, 0);
        menu.setTitle("Pick");
        menu.addItem(0, 0, "one", (javax.microedition.lcdui.Image[]) null, 501);
        menu.addItem(1, 1, "text", (javax.microedition.lcdui.Image[]) null, 0);
        menu.addItem(2, 0, "two", (javax.microedition.lcdui.Image[]) null, 502);
        menu.setSize(200, 300);
        menu.setOption(5, 1);
        menu.show();
        // Per the expected {1, 502}, one DOWN from "one" passes over the "text" entry (kind 1,
        // value 0) and lands on "two". FIRE then reports 1 paired with that item's value.
        menu.handleKey(56, 0);
        menu.handleKey(53, 0);
        assertArrayEquals(new int[] {1, 502}, menu.update(40));
        // A result is reported once; the next update gives null.
        assertNull(menu.update(40));
        menu.handleKey(5, 3);
        // A command result pairs 0 with the id given to setOption, here 5.
        assertArrayEquals(new int[] {0, 5}, menu.update(40));
    }

    @Test
    public void typedTextComesBackFromGetText() throws Exception {
        loaded();
        Menu menu = new Menu();
        menu.init(0, 1, 0);
        menu.addInput(0, 0, "abc", "Name", 12, 0);
        menu.setSize(200, 300);
        assertEquals("abc", menu.getText(0));
        // FIRE on the input opens a TextBox, which the test reads from the "editor" field through
        // reflection.
        menu.handleKey(53, 0);
        Field f = Menu.class.getDeclaredField("editor");
        f.setAccessible(true);
        TextBox box = (TextBox) f.get(menu);
        assertNotNull("text box opened", box);
        box.setString("Kim");
        // This call stands in for the platform delivering a command from the text box.
        menu.commandAction(null, box);
        assertEquals("Kim", menu.getText(0));
    }

    @Test
    public void wrapTextBreaksAtWidthAndBackslashN() throws Exception {
        loaded();
        FontWrapper f = Menu.font;
        // The width fits exactly "aaa bbb", so the first text breaks before "ccc".
        int w = f.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, Menu.wrapText("aaa bbb ccc", f, w));
        // The literal backslash-n forces a break after "aaa", even though "aaa bbb" would fit.
        assertArrayEquals(new String[] {"aaa", "bbb ccc"}, Menu.wrapText("aaa\\nbbb ccc", f, w));
    }

    /** Starts the game and waits until its fonts and soft-key commands are loaded. */
    private static void loaded() throws Exception {
        Phone.start();
        // The loop polls up to 900 times at 100 ms, about 90 s. It never fails by itself: if the
        // font never loads, the caller's assertions fail instead.
        for (int i = 0; i < 900 && Menu.font == null; i++) {
            Thread.sleep(100);
        }
        // This fixed pause covers loading that the font check does not observe.
        Thread.sleep(500);
    }
}
