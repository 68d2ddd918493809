import java.lang.reflect.Field;

import org.microemu.app.Main;

/**
 * Test helper: starts the game once per test run the way the phone does (MicroEmulator's
 * window, on a display or under Xvfb, the MIDlet's own startApp), then reads and drives it.
 */
final class Phone {

    private static DCCafeKakuro game;

    private Phone() {
    }

    static synchronized DCCafeKakuro start() throws Exception {
        if (game == null) {
            Main.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", System.getProperty("jad"),
                    "--resizableDevice", "240", "320", "DCCafeKakuro"});
            long end = System.currentTimeMillis() + 120000;
            while (!(GameMidlet.instance instanceof DCCafeKakuro) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            game = (DCCafeKakuro) GameMidlet.instance;
        }
        return game;
    }

    /** Starts the game and takes it, as a player does, past the trial prompt and the sound question to the café home. */
    static DCCafeKakuro home() throws Exception {
        start();
        if (!waitFor(56, 90000) || !press(-6, 0, 10000) || !press(-7, 3, 90000)) {
            throw new AssertionError("the game did not reach the café home; state " + state());
        }
        return game;
    }

    /** Starts the game server's stand-in on a free local port and points the game's server setting at it. */
    static gameserver.GameServer online() throws Exception {
        gameserver.GameServer server = gameserver.GameServer.start(0);
        Strings.config[12] = "http://localhost:" + server.port() + "/";
        ServerRequest.serverUrl = null;
        return server;
    }

    static int state() throws Exception {
        Field f = DCCafeKakuro.class.getDeclaredField("currentState");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** Presses a key (a soft key: -6 left, -7 right) every half second until the game is in state. */
    static boolean press(int key, int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state && System.currentTimeMillis() < end) {
            Strings.keyEvent(key, 0);
            waitFor(state, 500);
        }
        return state() == state;
    }

    static boolean waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return state() == state;
    }
}
