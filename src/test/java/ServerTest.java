/*
 * Drives the game's own ServerRequest against the local game server that Phone.online starts,
 * after Phone.home has taken the game to the café home. Each request goes through send, which
 * connects, copies name and value pairs in order, runs the request on the test thread and checks
 * the result code it ends with; when a nonzero code is expected it returns null, so the caller
 * only learns that the request failed with that code. The tests do not depend on each other's
 * order: each registers the accounts it needs. The last test answers through a bare socket
 * instead, and restores the server setting in finally so later requests reach the local server
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 10: the game's requests, made through ServerRequest as the game makes them, against the server's stand-in. */
public class ServerTest {

    /**
     * Runs once for the class: home starts the game, then online points config slot 12 at the
     * local server's port and clears ServerRequest.serverUrl along with it.
     */
    @BeforeClass
    public static void online() throws Exception {
        Phone.home();
        Phone.online();
    }

    @Test
    public void registersThenLogsInWithThePinTheServerGave() throws Exception {
        // Request type 0 registers an account; the "tok" of its answer authorises every later
        // request for that account.
        String token = (String) send(0, new Object[] {"accountName", "Carol", "l", "en", "c", "US", "var", Boolean.TRUE}, 0).get("tok");
        assertNotNull(token);
        // Type 2 sends the token with a phone number; the server answers "outofband" in "vm".
        assertEquals("outofband", send(2, new Object[] {"tok", token, "fph", "5550100"}, 0).get("vm"));
        // Type 17 checks the token: "val" is true and "pin" holds the PIN that login takes.
        Hashtable checked = send(17, new Object[] {"tok", token}, 0);
        assertEquals(Boolean.TRUE, checked.get("val"));
        String pin = (String) checked.get("pin");
        // Builds a PIN that surely differs from the given one ("2222" when the PIN is "1111", else
        // "1111"); login, type 1, with it must end with code 102.
        send(1, new Object[] {"un", "Carol", "pin", pin.equals("1111") ? "2222" : "1111"}, 102);
        assertNotNull(send(1, new Object[] {"un", "Carol", "pin", pin}, 0).get("tok"));
        // the same name again is changed by the server and said so in "un"
        assertTrue(!"Carol".equals(send(0, new Object[] {"accountName", "Carol", "l", "en", "c", "US", "var", Boolean.TRUE}, 0).get("un")));
    }

    @Test
    public void createsACafeThatASecondAccountJoinsByItsPasscode() throws Exception {
        String first = register("Dana");
        // Type 10 creates a café; cafeParams appends the same four flag pairs to each café
        // request.
        Hashtable made = send(10, cafeParams(new Object[] {"name", "Bean There", "tok", first}), 0);
        String passcode = (String) made.get("passcode");
        Integer id = (Integer) made.get("cafeid");
        // The same name in other letter case is refused with 1213, so café names are compared
        // without case.
        send(10, cafeParams(new Object[] {"name", "bean there", "tok", register("Eve")}), 1213);
        String second = register("Finn");
        // A passcode surely unlike the real one ("111111" when it is "000000", else "000000");
        // joining, type 11, must end with 1204.
        send(11, cafeParams(new Object[] {"tok", second, "passcode", "000000".equals(passcode) ? "111111" : "000000"}), 1204);
        // The right passcode joins the café just made: the answer repeats its id and name and
        // carries a "pr" table with "le".
        Hashtable joined = send(11, cafeParams(new Object[] {"tok", second, "passcode", passcode}), 0);
        assertEquals(id, joined.get("cafeid"));
        assertEquals("Bean There", joined.get("name"));
        assertNotNull(((Hashtable) joined.get("pr")).get("le"));
    }

    @Test
    public void reportedScoresComeBackInTheLeaderboardTable() throws Exception {
        String token = register("Gus");
        Integer chips = new Integer(4321);
        Hashtable data = new Hashtable();
        data.put("LT", table("LT-SC", chips));
        data.put("PT", table("PT-SC", chips));
        // Type 9 reports the chips together with one table per board, "LT" and "PT", each built by
        // table with the score in a one-element array.
        send(9, new Object[] {"tok", token, "ucnt", new Integer(1), "ngame", new Integer(0), "chips", chips, "cafeid", new Integer(0), "data", data}, 0);
        // Type 14 lists the leaderboards under "lb"; it must hold at least the two boards just
        // reported.
        Vector boards = (Vector) send(14, new Object[] {"max", new Integer(0), "tok", token}, 0).get("lb");
        assertTrue(boards.size() >= 2);
        Hashtable tables = (Hashtable) send(15, new Object[] {"tok", token, "md", Boolean.FALSE, "maxtop", new Integer(5),
                "maxadj", new Integer(3), "table", "PT,LT"}, 0).get("tables");
        Hashtable lifetime = (Hashtable) tables.get("LT");
        // "table" holds one Hashtable per column, keyed by the column name; column 1 has the names
        // and column 2 the scores, both as string arrays of equal rows.
        Vector columns = (Vector) lifetime.get("table");
        assertEquals(((Integer) lifetime.get("cols")).intValue(), columns.size());
        String[] names = (String[]) ((Hashtable) columns.elementAt(1)).get("Name");
        String[] scores = (String[]) ((Hashtable) columns.elementAt(2)).get("Score");
        // Walks up from the bottom row; row ends at -1 when the name is absent, which the next
        // assertion fails.
        int row = names.length - 1;
        while (row >= 0 && !"Gus".equals(names[row])) {
            row--;
        }
        assertTrue("Gus ranked", row >= 0);
        assertEquals("4321", scores[row]);
    }

    /** A server error fails the request, and the game closes that connection. */
    @Test
    public void aServerErrorStillClosesTheConnection() throws Exception {
        // Port 0 takes any free port; the test writes the HTTP answer itself and reads what the
        // game sent.
        ServerSocket listener = new ServerSocket(0);
        // Kept so finally can put the configured server back.
        String server = Strings.config[12];
        Strings.config[12] = "http://localhost:" + listener.getLocalPort() + "/";
        ServerRequest.serverUrl = null;
        try {
            ServerRequest request = new ServerRequest(17);
            assertEquals(0, request.connect());
            request.putParam("tok", "x");
            // The request runs on its own thread because accept blocks the test thread until the
            // game connects.
            Thread thread = new Thread(request);
            thread.start();
            Socket socket = listener.accept();
            // A 500 status with a 5-byte body, as Content-Length says.
            socket.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 5\r\n\r\nerror".getBytes("US-ASCII"));
            // Waits up to 40 s; the assertion below then needs finished and a nonzero status.
            thread.join(40000);
            assertTrue("failed, status " + request.status, request.finished && request.status != 0);
            // the request the game sent, then the end of the stream: the game closed the connection
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            // read returns -1 only once the game has closed its side; with the 5 s timeout set
            // above, a connection left open makes read throw and the test fails instead of
            // hanging.
            while (in.read() != -1) {
            }
            socket.close();
        } finally {
            // Runs on failure too, so the other tests still reach the local server.
            listener.close();
            Strings.config[12] = server;
            ServerRequest.serverUrl = null;
        }
    }

    private static String register(String name) throws Exception {
        return (String) send(0, new Object[] {"accountName", name, "l", "en", "c", "US", "var", Boolean.TRUE}, 0).get("tok");
    }

    /**
     * all gets room for the four fixed pairs: three pairs given, 6 elements, become 14.
     */
    private static Object[] cafeParams(Object[] params) {
        Object[] all = new Object[params.length + 8];
        System.arraycopy(params, 0, all, 0, params.length);
        Object[] tail = {"ia", Boolean.TRUE, "max", new Integer(0), "sf", Boolean.TRUE, "inv", Boolean.TRUE};
        System.arraycopy(tail, 0, all, params.length, tail.length);
        return all;
    }

    /**
     * Builds {"table": [ {column: [value]} ]}, one row with one column.
     */
    private static Hashtable table(String column, Integer value) {
        Hashtable row = new Hashtable();
        row.put(column, new Integer[] {value});
        Vector rows = new Vector();
        rows.addElement(row);
        Hashtable t = new Hashtable();
        t.put("table", rows);
        return t;
    }

    /** One request as DCCafeKakuro.startRequest makes it: connect, the parameters, run; then the code it ends with. */
    private static Hashtable send(int type, Object[] params, int code) throws Exception {
        ServerRequest request = new ServerRequest(type);
        assertEquals(0, request.connect());
        // Parameters alternate name and value, so i steps by 2; an odd-length array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.putParam((String) params[i], params[i + 1]);
        }
        // run is called directly, so the request finishes on the test thread before resultCode is
        // read.
        request.run();
        assertEquals("request " + type + " status " + request.status, code, request.resultCode);
        if (code != 0) {
            return null;
        }
        // Only a request that succeeded must also end with status 0 before its result is returned.
        assertEquals(0, request.status);
        return request.getResult();
    }
}
