import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * J22 SMS invite, J23 more games pages, J24 trial prompt and buy: each from the café home's main
 * menu (panel 74) as a player picks it. The trial test runs last: it ends the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasTest {

    /** What the phone was asked to open (MicroEmulator reports platformRequest as an info message). */
    private static final Vector opened = new Vector();
    private static boolean started;

    @Test
    public void moreGamesPagesOpenTheirLinkOnThePhone() throws Exception {
        home();
        choose(507);
        assertTrue("more games pages", Phone.waitFor(12, 30000));
        assertEquals("one page per link of config id 5", 3, StageController.panelCount);
        paint();
        Strings.keyEvent(54, 0);
        assertEquals("right arrow: second page", 1, StageController.currentIndex);
        Strings.keyEvent(-6, 0);
        assertTrue(waitOpened("http://localhost:18080/games?page=2&aid=YOUR_APP_ID&car=1&lng=en"));
        assertTrue("back to the café", Phone.press(-7, 3, 30000));
    }

    @Test
    public void smsInviteLeftWithBackDrawsTheMainMenuAgain() throws Exception {
        home();
        Thread.sleep(1000);
        // a point in the main menu's title, beside its text
        int[] before = new int[1];
        int[] after = new int[1];
        paint().getRGB(before, 0, 1, 55, 28, 1, 1);
        choose(502);
        assertTrue("SMS screen", Phone.waitFor(11, 30000));
        assertTrue("Back to the café", Phone.press(-7, 3, 30000));
        Thread.sleep(1000);
        paint().getRGB(after, 0, 1, 55, 28, 1, 1);
        assertEquals("main menu drawn", Integer.toHexString(before[0]), Integer.toHexString(after[0]));
    }

    @Test
    public void smsInviteSendsTheTextAndTheFifthGivesTrophy20204() throws Exception {
        File log = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", log.getPath());
        home();
        choose(502);
        assertTrue("SMS screen", Phone.waitFor(11, 30000));
        // OK with an empty number: the empty-number screen, then the form again
        send("");
        assertTrue("empty number screen", waitSmsStep(5));
        paint();
        Form again = form();
        assertNotNull("form again after the empty number", again);
        for (int n = 1; n <= 5; n++) {
            if (n > 1) {
                home();
                choose(502);
                assertTrue(Phone.waitFor(11, 30000));
                form();
            }
            assertEquals("no trophy before the fifth", 0, DCCafeKakuro.player.countFor(20204));
            send("555010" + n);
            assertTrue("sent screen", waitSmsStep(3));
            Strings.keyEvent(-6, 0);
            long end = System.currentTimeMillis() + 30000;
            while (Phone.state() != 3 && Phone.state() != 17 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("the trophy notice after the fifth only", n == 5 ? 17 : 3, Phone.state());
        }
        assertEquals(1, DCCafeKakuro.player.countFor(20204));
        List lines = Files.readAllLines(log.toPath());
        assertEquals(5, lines.size());
        assertEquals("SMS to sms://5550105: " + Strings.getString(348), lines.get(4));
    }

    @Test
    public void trialCountsLaunchesAndPastItsLimitsOnlyBuyOrClose() throws Exception {
        home();
        LinkPrompt prompt = Strings.getLinkPrompt();
        assertEquals("this launch counted", 1, Strings.loadRecord("pc")[0]);
        // buy panel 72 from the main menu: its left soft key opens the buy link
        choose(72);
        for (int n = 0; n < 100 && DCCafeKakuro.gameScreen.currentScreen != 72; n++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        Strings.keyEvent(-6, 0);
        assertTrue(waitOpened("http://localhost:18080/buy"));
        home();
        // later launches: each counts; the eleventh (limit 10) opens on the after-limit screen
        for (int n = 2; n <= 11; n++) {
            LinkPrompt later = new LinkPrompt();
            assertEquals(n, Strings.loadRecord("pc")[0]);
            assertTrue(later.start(2));
            assertEquals("launch " + n, n > 10 ? 1 : 0, later.screenIndex);
        }
        // time on a board is counted; at the time limit the prompt comes back with buy and close only
        assertTrue(prompt.linkOpened);
        int counted = prompt.pendingCount;
        choose(508);
        assertTrue("on a board", Phone.waitFor(9, 60000));
        Thread.sleep(1000);
        assertTrue("play time counted", prompt.pendingCount > counted);
        prompt.pendingCount = prompt.timeoutMs;
        assertTrue("trial prompt at the time limit", Phone.waitFor(56, 30000));
        Thread.sleep(1000);
        paint();
        // no command goes on: the left soft key (and fire) buy, the right one closes
        assertEquals("buy", new Integer(24), Strings.getCommand(-6, 0));
        assertEquals("close", new Integer(6), Strings.getCommand(-7, 1));
        Strings.keyEvent(-7, 0);
        long end = System.currentTimeMillis() + 30000;
        while (!GameMidlet.instance.finished && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("close ends the game", GameMidlet.instance.finished);
    }

    private static void home() throws Exception {
        if (!started) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    opened.addElement(text);
                }
            });
            Phone.home();
            started = true;
        }
        for (int n = 0; n < 60 && (Phone.state() != 3 || DCCafeKakuro.gameScreen.currentScreen != 74); n++) {
            Strings.keyEvent(Phone.state() == 3 ? -7 : 53, 0);
            Thread.sleep(500);
        }
        assertEquals("café home", 3, Phone.state());
    }

    /** The screen paints without an exception; returns what it painted. */
    private static Image paint() {
        Image shown = Image.createImage(240, 320);
        GameMidlet.instance.paint(shown.getGraphics());
        return shown;
    }

    /** Picks an item of the main menu (panel 74) with the down key and fire. */
    private static void choose(int value) throws Exception {
        Menu m = DCCafeKakuro.gameScreen.menu[74];
        for (int n = 0; n < 20 && m.itemIds[m.selected] != value; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(200);
        }
        assertEquals(value, m.itemIds[m.selected]);
        Strings.keyEvent(53, 0);
    }

    private static boolean waitOpened(String url) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < opened.size(); i++) {
                if (((String) opened.elementAt(i)).endsWith(": " + url)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not opened: " + url + "; opened " + opened);
    }

    /** Left soft key on the SMS screen until its number form is on the display. */
    private static Form form() throws Exception {
        for (int n = 0; n < 40; n++) {
            Displayable d = Display.getDisplay(GameMidlet.instance).getCurrent();
            if (d instanceof Form) {
                return (Form) d;
            }
            Strings.keyEvent(-6, 0);
            Thread.sleep(500);
        }
        return null;
    }

    /** Types the number into the form and chooses its OK command. */
    private static void send(String number) throws Exception {
        Form f = form();
        ((TextField) f.get(0)).setString(number);
        ((CommandListener) smsField("listener")).commandAction((Command) smsField("okCommand"), f);
    }

    private static boolean waitSmsStep(int step) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Object[] screens = (Object[]) smsField("screens");
            if (((Integer) smsField("step")).intValue() == step && screens != null && SmsScreen.currentScreen == screens[step]) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static Object smsField(String name) throws Exception {
        Field f = SmsScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
