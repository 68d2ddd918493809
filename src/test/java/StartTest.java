import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J1: from startApp through the splash, the trial prompt and the sound question to the café home. */
public class StartTest {

    @Test
    public void reachesTheCafeHomeAndPaintsIt() throws Exception {
        Phone.start();
        boolean prompted = Phone.waitFor(56, 90000);
        assertTrue("trial prompt, in state " + Phone.state(), prompted);
        assertTrue("sound question", Phone.press(-6, 0, 10000));
        assertTrue("café home", Phone.press(-7, 3, 90000));
        assertEquals("main menu", 74, DCCafeKakuro.gameScreen.currentScreen);
        // the café home paints without an exception
        Image screen = Image.createImage(240, 320);
        GameMidlet.instance.paint(screen.getGraphics());
    }
}
