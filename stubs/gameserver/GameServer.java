/*
 * Stand-in for the game's online server, which can't be had: it answers the game's own protocol
 * (POST <base>services/adapter/1011/<group>/<method>, bodies in the Table format both ways, every
 * answer with "retc") from what it is sent, and keeps accounts (token, PIN), avatars, cafés with
 * passcodes and members, and the reported scores in memory while it runs. It listens on this
 * machine only. Run: java gameserver.GameServer [port] (default 18080); tests use start(port).
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {

    /** Points a café needs to finish stages 1-4 (GameCanvas's café targets); stage 5 is the last. */
    static final int[] CAFE_TARGETS = {0, 28500, 48000, 60000, 120000};
    /** A café holds the player and 19 others (the game keeps 20 units per café). */
    static final int CAFE_SIZE = 20;
    static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    static final class Account {
        int id;
        String name;
        String pin;
        String language;
        String country;
        String phone;
        boolean validated;
        /** Chips banked by reportStats; answered in the props as "ch". */
        long chips;
        Map<String, Object> props;
        List<Map<String, Object>> inv;
        Cafe cafe;
    }

    static final class Cafe {
        int id;
        String name;
        String passcode;
        boolean open;
        long score;
        final List<Account> members = new ArrayList<Account>();
    }

    /** A reported score table (e.g. "PT", "LT"): column -> account -> sum. */
    static final class Board {
        String name;
        long week;
        final Map<String, Map<Account, Long>> columns = new TreeMap<String, Map<Account, Long>>();
    }

    private final HttpServer http;
    private final ExecutorService threads;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final List<Cafe> cafes = new ArrayList<Cafe>();
    private final Map<String, Board> boards = new LinkedHashMap<String, Board>();

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        threads = Executors.newFixedThreadPool(4);
        http.setExecutor(threads);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        GameServer server = start(port);
        System.out.println("game server stand-in listening on http://localhost:" + server.port() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("/services/adapter/");
            if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // "<aid>/<group>/<method>"
            String service = path.substring(at + "/services/adapter/".length());
            service = service.substring(service.indexOf('/') + 1);
            Map<String, Object> request = Table.read(readAll(exchange.getRequestBody()));
            Map<String, Object> answer;
            synchronized (this) {
                try {
                    answer = answer(service, request);
                } catch (RuntimeException e) {
                    answer = error(1, "Server error: " + e);
                }
            }
            byte[] body = Table.write(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    Map<String, Object> answer(String service, Map<String, Object> q) {
        if (service.equals("reg/newAccount")) {
            return newAccount(q);
        }
        if (service.equals("account/login")) {
            return login(q);
        }
        if (service.equals("cafe/getTrophyNames")) {
            return trophyNames();
        }
        Account a = tokens.get(text(q, "tok"));
        if (a == null) {
            return error(11, "Please log in again.");
        }
        if (service.equals("account/validateAccountWithPhoneNumber")) {
            return validate(a, q);
        }
        if (service.equals("account/isAccountValidated")) {
            Map<String, Object> r = ok();
            r.put("val", Boolean.valueOf(a.validated));
            if (a.validated) {
                r.put("pin", a.pin);
            }
            return r;
        }
        if (service.equals("avatar/getAvatar")) {
            if (a.props == null) {
                return error(1950, "There is no avatar for " + a.name + ".");
            }
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("props", props(a));
            profile.put("inv", a.inv);
            Map<String, Object> r = ok();
            r.put("prof", profile);
            return r;
        }
        if (service.equals("avatar/createAvatar")) {
            Map<String, Object> profile = table(q, "prof");
            if (profile == null) {
                return error(2, "No profile was sent.");
            }
            if (flag(q, "del", false)) {
                a.props = null;
            }
            setProfile(a, profile);
            return ok();
        }
        if (service.equals("avatar/updateAvatar")) {
            Map<String, Object> profile = table(q, "prof");
            Map<String, Object> change = profile == null ? null : table(profile, "change");
            if (change == null) {
                return error(2, "No profile change was sent.");
            }
            setProfile(a, change);
            return ok();
        }
        if (service.equals("cafe/createCafe")) {
            return createCafe(a, q);
        }
        if (service.equals("cafe/joinCafe")) {
            return joinCafe(a, q);
        }
        if (service.equals("cafe/getCafe")) {
            if (a.cafe == null) {
                return error(1208, a.name + " is in no cafe.");
            }
            return cafeAnswer(a, a.cafe, q, flag(q, "ia", false));
        }
        if (service.equals("stats/reportStats")) {
            return reportStats(a, q);
        }
        if (service.equals("misc/getHotChocolate")) {
            return news(a);
        }
        if (service.equals("stats/getLeaderBoardList")) {
            return boardList(q);
        }
        if (service.equals("stats/getLeaderBoard")) {
            return leaderBoard(a, q);
        }
        return error(1, "Unknown service " + service + ".");
    }

    // ---- accounts

    private Map<String, Object> newAccount(Map<String, Object> q) {
        String asked = text(q, "accountName").trim();
        if (asked.length() == 0) {
            return error(104, "Please enter a name.");
        }
        String name = asked;
        if (accountNamed(name) != null) {
            if (!flag(q, "var", false)) {
                return error(105, "The name " + name + " is taken.");
            }
            for (int n = 2; accountNamed(name) != null; n++) {
                name = asked + n;
            }
        }
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.name = name;
        a.pin = String.valueOf(1000 + random.nextInt(9000));
        a.language = text(q, "l");
        a.country = text(q, "c");
        accounts.add(a);
        Map<String, Object> r = ok();
        r.put("tok", newToken(a));
        if (!name.equals(asked)) {
            r.put("un", name);
        }
        return r;
    }

    private Map<String, Object> login(Map<String, Object> q) {
        Account a = accountNamed(text(q, "un").trim());
        String pin = text(q, "pin").trim();
        if (a == null) {
            return error(100, "There is no account named " + text(q, "un").trim() + ".");
        }
        if (pin.length() == 0) {
            return error(101, "Please enter your PIN.");
        }
        if (!pin.equals(a.pin)) {
            return error(102, "The PIN is wrong.");
        }
        a.validated = true;
        Map<String, Object> r = ok();
        r.put("tok", newToken(a));
        return r;
    }

    /**
     * There is no SMS gateway behind the stand-in, so the out-of-band check counts as done as
     * soon as a phone number is given; isAccountValidated then hands over the PIN.
     */
    private Map<String, Object> validate(Account a, Map<String, Object> q) {
        String phone = text(q, "fph").replaceAll("[\\s().-]", "");
        if (!phone.matches("\\+?[0-9]{3,20}")) {
            return error(110, "Please enter a phone number.");
        }
        a.phone = phone;
        a.validated = true;
        Map<String, Object> r = ok();
        r.put("vm", "outofband");
        return r;
    }

    private Account accountNamed(String name) {
        for (Account a : accounts) {
            if (a.name.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account a) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "-" + a.id;
        tokens.put(token, a);
        return token;
    }

    /** Props are merged key by key over what is kept; a sent inventory replaces the kept one. */
    @SuppressWarnings("unchecked")
    private static void setProfile(Account a, Map<String, Object> profile) {
        if (a.props == null) {
            a.props = new LinkedHashMap<String, Object>();
            a.inv = new ArrayList<Map<String, Object>>();
        }
        Map<String, Object> props = table(profile, "props");
        if (props != null) {
            a.props.putAll(props);
        }
        if (profile.get("inv") instanceof List) {
            a.inv = (List<Map<String, Object>>) profile.get("inv");
        }
    }

    /** The kept props with the banked chips as "ch". */
    private static Map<String, Object> props(Account a) {
        Map<String, Object> props = new LinkedHashMap<String, Object>(a.props);
        props.put("ch", Integer.valueOf(clamp(a.chips)));
        return props;
    }

    // ---- cafés

    private Map<String, Object> createCafe(Account a, Map<String, Object> q) {
        String name = text(q, "name").trim().replaceAll("\\s+", " ");
        if (name.length() < 3) {
            return error(1200, "A cafe name needs at least 3 characters.");
        }
        if (name.length() > 20) {
            return error(1201, "A cafe name may have at most 20 characters.");
        }
        if (!name.matches("[\\p{L}\\p{N} '&.!-]+")) {
            return error(1202, "A cafe name may only have letters, digits, spaces and ' & . ! -");
        }
        if (name.matches("[0-9 ]+")) {
            return error(1214, "A cafe name can't be only digits.");
        }
        for (Cafe c : cafes) {
            if (c.name.equalsIgnoreCase(name)) {
                return error(1213, "The cafe name " + name + " is taken.");
            }
        }
        Cafe c = newCafe(name, false);
        enter(a, c);
        return cafeAnswer(a, c, q, flag(q, "ia", false));
    }

    /**
     * With a passcode the player enters that café; without one the player gets the café they
     * are in, or else a seat in an open café (made on demand).
     */
    private Map<String, Object> joinCafe(Account a, Map<String, Object> q) {
        String passcode = text(q, "passcode").trim();
        Cafe c = null;
        if (passcode.length() > 0) {
            for (Cafe each : cafes) {
                if (each.passcode.equalsIgnoreCase(passcode)) {
                    c = each;
                }
            }
            if (c == null) {
                return error(1204, "No cafe has the passcode " + passcode + ".");
            }
            if (!c.members.contains(a) && c.members.size() >= CAFE_SIZE) {
                return error(1205, "The cafe " + c.name + " is full.");
            }
        } else if (a.cafe != null) {
            c = a.cafe;
        } else {
            for (Cafe each : cafes) {
                if (c == null && each.open && each.members.size() < CAFE_SIZE) {
                    c = each;
                }
            }
            if (c == null) {
                c = newCafe(null, true);
            }
        }
        enter(a, c);
        return cafeAnswer(a, c, q, flag(q, "ia", false));
    }

    private Cafe newCafe(String name, boolean open) {
        Cafe c = new Cafe();
        c.id = cafes.size() + 1;
        c.name = name != null ? name : "Cafe " + c.id;
        c.open = open;
        String passcode;
        do {
            passcode = String.valueOf(100000 + random.nextInt(900000));
        } while (cafeWithPasscode(passcode));
        c.passcode = passcode;
        cafes.add(c);
        return c;
    }

    private boolean cafeWithPasscode(String passcode) {
        for (Cafe c : cafes) {
            if (c.passcode.equals(passcode)) {
                return true;
            }
        }
        return false;
    }

    private static void enter(Account a, Cafe c) {
        if (!c.members.contains(a)) {
            c.members.add(a);
        }
        a.cafe = c;
    }

    /**
     * The café block: cafeid, passcode, name, pr {sc, le, nt} and, when asked, ava (members with
     * an avatar: name, props, inv); "max" > 0 caps it, "sf" false leaves the player out and "inv"
     * false sends empty inventories.
     */
    private Map<String, Object> cafeAnswer(Account a, Cafe c, Map<String, Object> q, boolean members) {
        Map<String, Object> r = ok();
        r.put("cafeid", Integer.valueOf(c.id));
        r.put("passcode", c.passcode);
        r.put("name", c.name);
        int[] stage = stage(c.score);
        Map<String, Object> progress = new LinkedHashMap<String, Object>();
        progress.put("sc", Integer.valueOf(clamp(c.score)));
        progress.put("le", Integer.valueOf(stage[0]));
        progress.put("nt", Integer.valueOf(stage[1]));
        r.put("pr", progress);
        if (members) {
            int max = number(q, "max", 0);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Account m : c.members) {
                if (m.props == null || (m == a && !flag(q, "sf", true))
                        || (max > 0 && list.size() >= max)) {
                    continue;
                }
                Map<String, Object> avatar = new LinkedHashMap<String, Object>();
                avatar.put("name", m.name);
                avatar.put("props", props(m));
                avatar.put("inv", flag(q, "inv", true) ? m.inv : new ArrayList<Map<String, Object>>());
                list.add(avatar);
            }
            r.put("ava", list);
        }
        return r;
    }

    /** {stage 1-5, score at which the stage ends}; the last stage ends where stage 4 did. */
    static int[] stage(long score) {
        int stage = 1;
        long end = CAFE_TARGETS[1];
        while (stage < 5 && score >= end) {
            stage++;
            if (stage < 5) {
                end += CAFE_TARGETS[stage];
            }
        }
        return new int[] {stage, clamp(end)};
    }

    // ---- scores

    /**
     * Banks "chips" for the player and in the café "cafeid" (when the player is in it) and adds
     * the "data" tables.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> reportStats(Account a, Map<String, Object> q) {
        long chips = number(q, "chips", 0);
        a.chips += chips;
        for (Cafe c : cafes) {
            if (c.id == number(q, "cafeid", 0) && c.members.contains(a)) {
                c.score += chips;
            }
        }
        Map<String, Object> data = table(q, "data");
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object rows = entry.getValue() instanceof Map ? ((Map<String, Object>) entry.getValue()).get("table") : null;
                if (!(rows instanceof List)) {
                    continue;
                }
                Board board = board(entry.getKey());
                for (Map<String, Object> row : (List<Map<String, Object>>) rows) {
                    for (Map.Entry<String, Object> cell : row.entrySet()) {
                        Map<Account, Long> column = board.columns.get(cell.getKey());
                        if (column == null) {
                            column = new HashMap<Account, Long>();
                            board.columns.put(cell.getKey(), column);
                        }
                        Long before = column.get(a);
                        column.put(a, Long.valueOf((before == null ? 0 : before.longValue()) + sum(cell.getValue())));
                    }
                }
            }
        }
        return ok();
    }

    private Board board(String name) {
        Board board = boards.get(name.toUpperCase());
        if (board == null) {
            board = new Board();
            board.name = name;
            board.week = System.currentTimeMillis() / WEEK;
            boards.put(name.toUpperCase(), board);
        }
        // "PT" is the period table: it starts again each week
        if (name.equalsIgnoreCase("PT") && board.week != System.currentTimeMillis() / WEEK) {
            board.columns.clear();
            board.week = System.currentTimeMillis() / WEEK;
        }
        return board;
    }

    private static long sum(Object value) {
        long total = 0;
        if (value instanceof Number) {
            total = ((Number) value).longValue();
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                if (item instanceof Number) {
                    total += ((Number) item).longValue();
                }
            }
        }
        return total;
    }

    /** The reported tables (group 1) and the cafés ranked by score (group 2). */
    private Map<String, Object> boardList(Map<String, Object> q) {
        int max = number(q, "max", 0);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Board board : boards.values()) {
            list.add(boardEntry(board.name, title(board.name), 1));
        }
        if (!cafes.isEmpty()) {
            list.add(boardEntry("CAFES", "Cafes", 2));
        }
        while (max > 0 && list.size() > max) {
            list.remove(list.size() - 1);
        }
        Map<String, Object> r = ok();
        r.put("lb", list);
        return r;
    }

    private static String title(String name) {
        if (name.equalsIgnoreCase("PT")) {
            return "This week";
        }
        if (name.equalsIgnoreCase("LT")) {
            return "All time";
        }
        return name;
    }

    private static Map<String, Object> boardEntry(String name, String title, int group) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("nm", name);
        entry.put("tl", title);
        entry.put("gid", Integer.valueOf(group));
        return entry;
    }

    /** "table" names the boards wanted, comma separated; each comes back under that name. */
    private Map<String, Object> leaderBoard(Account a, Map<String, Object> q) {
        int top = number(q, "maxtop", 0);
        int near = number(q, "maxadj", 0);
        Map<String, Object> tables = new LinkedHashMap<String, Object>();
        for (String name : text(q, "table").split(",")) {
            name = name.trim();
            List<Object[]> rows = new ArrayList<Object[]>();
            List<String> headers = new ArrayList<String>();
            Object own;
            if (name.equalsIgnoreCase("CAFES")) {
                headers.add("Cafe");
                headers.add("Score");
                headers.add("Stage");
                for (Cafe c : cafes) {
                    rows.add(new Object[] {c.name, Long.valueOf(c.score), Long.valueOf(stage(c.score)[0])});
                }
                own = a.cafe == null ? null : a.cafe.name;
            } else if (boards.containsKey(name.toUpperCase())) {
                Board board = board(name);
                headers.add("Name");
                for (String column : board.columns.keySet()) {
                    headers.add(column.endsWith("SC") ? "Score" : column.substring(column.indexOf('-') + 1));
                }
                for (Account m : accounts) {
                    Object[] row = new Object[headers.size()];
                    row[0] = m.name;
                    int i = 1;
                    boolean ranked = false;
                    for (Map<Account, Long> column : board.columns.values()) {
                        Long value = column.get(m);
                        ranked |= value != null;
                        row[i++] = value == null ? Long.valueOf(0) : value;
                    }
                    if (ranked) {
                        rows.add(row);
                    }
                }
                own = a.name;
            } else {
                continue;
            }
            tables.put(name, ranking(headers, rows, own, top, near));
        }
        Map<String, Object> r = ok();
        r.put("tables", tables);
        return r;
    }

    /**
     * Rows sorted by their first score, best first: the top rows, then the rows around the
     * player's own (maxadj of them) when those lie further down; the game itself puts "..." where
     * the ranks jump. Every column is a String[] headed by its name, the first being "rank" (the
     * column the game reads the ranks from).
     */
    private static Map<String, Object> ranking(List<String> headers, List<Object[]> rows, Object own,
            int top, int near) {
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] x, Object[] y) {
                int c = ((Long) y[1]).compareTo((Long) x[1]);
                return c != 0 ? c : ((String) x[0]).compareToIgnoreCase((String) y[0]);
            }
        });
        int mine = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0].equals(own)) {
                mine = i;
            }
        }
        List<Integer> shown = new ArrayList<Integer>();
        int first = top <= 0 ? rows.size() : Math.min(top, rows.size());
        for (int i = 0; i < first; i++) {
            shown.add(Integer.valueOf(i));
        }
        if (mine >= first && near > 0) {
            int from = Math.max(first, Math.min(mine - (near - 1) / 2, rows.size() - near));
            int to = Math.min(rows.size(), from + near);
            for (int i = from; i < to; i++) {
                shown.add(Integer.valueOf(i));
            }
        }
        int cols = headers.size() + 1;
        String[][] cells = new String[cols][shown.size()];
        for (int r = 0; r < shown.size(); r++) {
            int i = shown.get(r).intValue();
            cells[0][r] = String.valueOf(i + 1);
            for (int c = 1; c < cols; c++) {
                cells[c][r] = String.valueOf(rows.get(i)[c - 1]);
            }
        }
        List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
        for (int c = 0; c < cols; c++) {
            Map<String, Object> column = new LinkedHashMap<String, Object>();
            column.put(c == 0 ? "rank" : headers.get(c - 1), cells[c]);
            columns.add(column);
        }
        Map<String, Object> table = new LinkedHashMap<String, Object>();
        table.put("cols", Integer.valueOf(cols));
        table.put("rows", Integer.valueOf(shown.size()));
        table.put("table", columns);
        return table;
    }

    // ---- misc

    /** The "hot chocolate" note: how the player's café stands; nothing when the player has none. */
    private Map<String, Object> news(Account a) {
        Map<String, Object> r = ok();
        Cafe c = a.cafe;
        if (c != null) {
            int[] stage = stage(c.score);
            String members = c.members.size() == 1 ? "1 member" : c.members.size() + " members";
            if (stage[0] < 5) {
                r.put("hotc", c.name + " (" + members + ") is at stage " + stage[0] + ": "
                        + (stage[1] - c.score) + " points to the next stage.");
            } else {
                r.put("hotc", c.name + " (" + members + ") has reached the last stage!");
            }
        }
        return r;
    }

    /** The five trophies the game awards; "desc" is the trophy's icon index in the game. */
    private static Map<String, Object> trophyNames() {
        Object[][] trophies = {
            {Integer.valueOf(20000), "50,000 Chips", "0"},
            {Integer.valueOf(20001), "Medal", "1"},
            {Integer.valueOf(20002), "Gold Medal", "2"},
            {Integer.valueOf(20203), "30 Games", "3"},
            {Integer.valueOf(20204), "5 Invites", "4"},
        };
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object[] t : trophies) {
            Map<String, Object> trophy = new LinkedHashMap<String, Object>();
            trophy.put("tag", t[0]);
            trophy.put("name", t[1]);
            trophy.put("desc", t[2]);
            list.add(trophy);
        }
        Map<String, Object> r = ok();
        r.put("tro", list);
        return r;
    }

    // ---- table helpers

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("retc", Integer.valueOf(0));
        return r;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("retc", Integer.valueOf(code));
        r.put("msg", message);
        return r;
    }

    private static String text(Map<String, Object> q, String key) {
        Object value = q.get(key);
        return value == null ? "" : value.toString();
    }

    private static boolean flag(Map<String, Object> q, String key, boolean otherwise) {
        Object value = q.get(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : otherwise;
    }

    private static int number(Map<String, Object> q, String key, int otherwise) {
        Object value = q.get(key);
        return value instanceof Number ? ((Number) value).intValue() : otherwise;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> table(Map<String, Object> q, String key) {
        Object value = q.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private static int clamp(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
