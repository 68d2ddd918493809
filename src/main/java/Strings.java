import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The game's toolkit, all static: the config "p", the language text, the screen and its keys,
 * the soft-key commands, the numbered resources, the record store and the sound.
 *
 * LinkPrompt reads three things under names of its own: font (the canvas), configValues (the
 * config) and clearSettings (clearSoftKeys).
 */
public final class Strings
{
    static Strings instance;
    /** The object whose class finds the resources; GameMidlet.run reads "p" through it. */
    static Strings resourceOwner = new Strings();
    static MIDlet game;

    // ---- config: "p" holds (byte id 1..15, UTF text) pairs; id N lands in config[N - 1]

    /** Filled by GameMidlet.run; configValues, LinkPrompt's name, takes it in selectLanguage. */
    static String[] config;
    static String[] configValues;

    // ---- language text

    /** Resource number of language 0; language n is LANGUAGE_PACK + n. */
    private static final int LANGUAGE_PACK = 393216;
    /** Number of text ids in a language pack. */
    private static final int TEXT_COUNT = 480;
    /** Rows of (name, label of command 0), one per language. */
    static String[][] languageTable;
    /** The tables defaultLanguage was taken for; selectLanguage sets it once per new tables. */
    private static String[][] defaultTable;
    /** The language codes, in the order of languageTable. */
    static String[] languageCodes;
    static int languageIndex;
    /** The language chosen by config id 7 when GameMidlet built the tables. */
    static int defaultLanguage;
    static int selectedLanguage;
    static int selectedCountry;
    /** Language index to its entries (String[]), so each pack is read once. */
    static Hashtable stringCache = new Hashtable();
    /** Letters plus language number to width (set by GameMidlet from 327926; null for "void"). */
    static Hashtable widthTable;
    /** Set by GameMidlet; nothing here reads it. */
    static Hashtable fontCache;
    private static String[] entries;

    // ---- screen and keys

    /** The canvas on the display; only its size is read. font is LinkPrompt's name for it. */
    static Canvas canvas;
    static Canvas font;
    /** The font of the soft-key labels (set by GameMidlet.run). */
    static Font softKeyFont;
    /** The key codes of the left and right soft keys. */
    private static final int[] SOFT_KEY_CODES = {-6, -7};
    private static boolean enabled = true;

    // ---- soft-key commands

    /** Command id to {String label, Image icon, Integer type}; filled by registerItem. */
    static Hashtable commands = new Hashtable();
    /** The command on the left (0) and right (1) soft key, -1 for none. */
    private static final int[] softKeys = {-1, -1};

    // ---- resources

    private static DataInputStream lastStream;

    // ---- record store

    /** The record stores opened so far, by name; closeStorage closes them. */
    private static Hashtable stores = new Hashtable();
    private static boolean settingsChanged;

    // ---- sound

    static Player musicPlayer;
    private static Player effectPlayer;
    /** 0 is off, 1 to 3 the level. */
    static int soundMode;
    private static int volume;

    private static LinkPrompt linkPrompt;

    public Strings()
    {
    }

    /**
     * Takes the canvas on the display (the splash canvas, which then shows the game) as the
     * screen, full screen when fullScreen is set.
     */
    static void load(boolean fullScreen)
    {
        Displayable current = Display.getDisplay(game).getCurrent();
        if (current instanceof Canvas) {
            canvas = (Canvas) current;
        }
        font = canvas;
        if (canvas != null) {
            canvas.setFullScreenMode(fullScreen);
        }
    }

    // ---------------------------------------------------------------- language text

    /**
     * Makes language n the one read by readEntry and getString. After GameMidlet has built new
     * language tables, this call also sets configValues and the default language.
     */
    static void selectLanguage(int n)
    {
        configValues = config;
        if (languageTable != null && defaultTable != languageTable) {
            defaultTable = languageTable;
            defaultLanguage = n;
        }
        languageIndex = n;
        Integer key = new Integer(n);
        entries = (String[]) stringCache.get(key);
        if (entries == null) {
            entries = readPack(LANGUAGE_PACK + n);
            if (entries != null) {
                stringCache.put(key, entries);
            }
        }
    }

    /**
     * A language pack is UTF-8 text, one entry a line: the id, "=", the text. Line breaks inside
     * a text are the two characters backslash and n. Returns null when the pack is absent.
     */
    private static String[] readPack(int id)
    {
        byte[] data = readResource(id);
        if (data == null) {
            return null;
        }
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            text = new String(data);
        }
        String[] result = new String[TEXT_COUNT];
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                int k = Integer.parseInt(line.substring(0, eq).trim());
                if (k >= 0 && k < TEXT_COUNT) {
                    result[k] = line.substring(eq + 1);
                }
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /** Entry k of the selected language, or null when there is none. */
    static String readEntry(int k)
    {
        if (entries == null || k < 0 || k >= entries.length) {
            return null;
        }
        return entries[k];
    }

    /** Text id in the selected language; "" when the pack has no such entry. */
    static String getString(int id)
    {
        String s = readEntry(id);
        return s == null ? "" : s;
    }

    /** Puts args[i] in place of "{i}"; a null argument reads as "". */
    static String format(String text, String[] args)
    {
        if (text == null) {
            return "";
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int close = c == '{' ? text.indexOf('}', i) : -1;
            if (close > i + 1 && args != null) {
                try {
                    int n = Integer.parseInt(text.substring(i + 1, close));
                    if (n >= 0 && n < args.length) {
                        if (args[n] != null) {
                            out.append(args[n]);
                        }
                        i = close + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /** Switches the text to language n (the player's choice, saved by saveSettings). */
    static void setLanguage(int n)
    {
        selectLanguage(n);
        settingsChanged = true;
    }

    // ---------------------------------------------------------------- screen and keys

    static int getWidth()
    {
        return canvas.getWidth();
    }

    /** Height of the soft-key bar at the bottom of the screen. */
    static int getSoftKeyHeight()
    {
        return labelFont().getHeight() + 6;
    }

    private static Font labelFont()
    {
        return softKeyFont != null ? softKeyFont : Font.getDefaultFont();
    }

    /** Shows the last update: repaints the canvas and waits for the paint. */
    static void flush()
    {
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * The canvas's paint: the game's frame, then the labels of the soft-key commands in the bar
     * at the bottom.
     */
    static void paint(Graphics g)
    {
        if (GameMidlet.instance == null || canvas == null) {
            return;
        }
        try {
            GameMidlet.instance.paint(g);
        } catch (Exception e) {
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int barHeight = getSoftKeyHeight();
        g.setClip(0, 0, w, h);
        // the strip is the soft keys' own: cleared whole, so no earlier, longer label shows through
        g.setColor(0x202020);
        g.fillRect(0, h - barHeight, w, barHeight);
        g.setFont(labelFont());
        for (int slot = 0; slot < 2; slot++) {
            Object[] command = softKeys[slot] == -1 ? null : (Object[]) commands.get(new Integer(softKeys[slot]));
            if (command == null) {
                continue;
            }
            Image icon = (Image) command[1];
            String label = (String) command[0];
            int boxWidth = icon != null ? icon.getWidth() + 6
                    : label != null ? labelFont().stringWidth(label) + 8 : 0;
            if (boxWidth == 0) {
                continue;
            }
            int x = slot == 0 ? 0 : w - boxWidth;
            if (icon != null) {
                g.drawImage(icon, x + 3, h - barHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            } else {
                g.setColor(0xFFFFFF);
                g.drawString(label, x + 4, h - 3, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * The canvas's key events (type 0 press, 1 repeat): a soft key that carries a command reaches
     * handleKey as (command, 3), any other key as (key, type).
     */
    static void keyEvent(int key, int type)
    {
        if (!enabled || GameMidlet.instance == null) {
            return;
        }
        for (int slot = 0; slot < 2; slot++) {
            Integer command = getCommand(key, slot);
            if (command != null) {
                if (type == 0) {
                    GameMidlet.instance.handleKey(command.intValue(), 3);
                }
                return;
            }
        }
        GameMidlet.instance.handleKey(key, type);
    }

    /**
     * The digit-key code of a key's action: 50 up, 56 down, 52 left, 54 right, 53 fire. The digit
     * keys 2, 4, 5, 6, 8 answer their own codes; any other key answers itself.
     */
    static int getKeyAction(int key)
    {
        if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM5
                || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM8) {
            return key;
        }
        if (key == SOFT_KEY_CODES[0] || key == SOFT_KEY_CODES[1]) {
            return key;
        }
        int action = 0;
        try {
            if (canvas != null) {
                action = canvas.getGameAction(key);
            }
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP:
                return Canvas.KEY_NUM2;
            case Canvas.DOWN:
                return Canvas.KEY_NUM8;
            case Canvas.LEFT:
                return Canvas.KEY_NUM4;
            case Canvas.RIGHT:
                return Canvas.KEY_NUM6;
            case Canvas.FIRE:
                return Canvas.KEY_NUM5;
            default:
                return key;
        }
    }

    /**
     * Hands the display to another screen (false; SmsScreen then shows its Form) and back to the
     * canvas (true). Keys are not passed on while it is away.
     */
    static void setEnabled(boolean on)
    {
        enabled = on;
        if (on && canvas != null) {
            Display.getDisplay(game).setCurrent(canvas);
        }
    }

    // ---------------------------------------------------------------- soft-key commands

    /**
     * Registers command cmd with the label text textId, an optional icon drawn instead of the
     * label, and its type (0 select, 1 item, 2 back, 3 exit, 4 other).
     */
    static void registerItem(int cmd, int textId, Image icon, int type)
    {
        commands.put(new Integer(cmd), new Object[] {getString(textId), icon, new Integer(type)});
    }

    /** The type command cmd was registered with; throws for an unknown command. */
    static int getCommandType(int cmd)
    {
        Object[] command = (Object[]) commands.get(new Integer(cmd));
        if (command == null) {
            throw new IllegalArgumentException("command " + cmd);
        }
        return ((Integer) command[2]).intValue();
    }

    /** The command on soft key slot when key is that soft key's code, else null. */
    static Integer getCommand(int key, int slot)
    {
        if (key != SOFT_KEY_CODES[slot] || softKeys[slot] == -1) {
            return null;
        }
        return new Integer(softKeys[slot]);
    }

    /** Puts command cmd on soft key slot: 0 left, 1 right. */
    static void setSoftKey(int cmd, int slot)
    {
        softKeys[slot] = cmd;
    }

    /** Puts command cmd on its soft key: back and exit commands (types 2, 3) right, others left. */
    static void show(int cmd, int flags)
    {
        int type = getCommandType(cmd);
        setSoftKey(cmd, type == 2 || type == 3 ? 1 : 0);
    }

    /** Takes the commands off both soft keys. */
    static void clearSoftKeys()
    {
        softKeys[0] = -1;
        softKeys[1] = -1;
    }

    /** LinkPrompt's name for clearSoftKeys. */
    static void clearSettings()
    {
        clearSoftKeys();
    }

    /** Gives command cmd another label (registering it as type 0 if it is new). */
    static void setLabel(int cmd, String text)
    {
        Object[] command = (Object[]) commands.get(new Integer(cmd));
        if (command == null) {
            commands.put(new Integer(cmd), new Object[] {text, null, new Integer(0)});
        } else {
            command[0] = text;
        }
    }

    // ---------------------------------------------------------------- resources

    /**
     * Opens resource id (the file named by its number, id = (pack << 16) | index). An absent
     * resource throws an unchecked exception.
     */
    static DataInputStream openStream(int id)
    {
        InputStream in = Strings.class.getResourceAsStream("/" + id);
        if (in == null) {
            throw new RuntimeException("no resource " + id);
        }
        lastStream = new DataInputStream(in);
        return lastStream;
    }

    /** The next n bytes of the stream opened last. */
    static byte[] readBytes(int n) throws IOException
    {
        byte[] bytes = new byte[n];
        lastStream.readFully(bytes);
        return bytes;
    }

    /** The whole of resource id, or null when it is absent. */
    static byte[] readResource(int id)
    {
        InputStream in = Strings.class.getResourceAsStream("/" + id);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The image in resource id, or null when it is absent or not an image. */
    static Image loadImage(int id)
    {
        byte[] data = readResource(id);
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- record store

    private static RecordStore store(String name, boolean create) throws Exception
    {
        RecordStore rs = (RecordStore) stores.get(name);
        if (rs == null) {
            rs = RecordStore.openRecordStore(name, create);
            stores.put(name, rs);
        }
        return rs;
    }

    /** The record kept under name, or null when there is none. */
    static byte[] loadRecord(String name)
    {
        try {
            RecordStore rs = store(name, false);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            try {
                if (records.hasNextElement()) {
                    return records.nextRecord();
                }
            } finally {
                records.destroy();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Keeps data under name; null deletes the record. */
    static void saveRecord(String name, byte[] data)
    {
        try {
            if (data == null) {
                RecordStore rs = (RecordStore) stores.remove(name);
                if (rs != null) {
                    rs.closeRecordStore();
                }
                RecordStore.deleteRecordStore(name);
                return;
            }
            RecordStore rs = store(name, true);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            int recordId = records.hasNextElement() ? records.nextRecordId() : -1;
            records.destroy();
            if (recordId == -1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the sound mode and the chosen language to "set" (the layout DCCafeKakuro reads) when
     * either changed since the last save.
     */
    static void saveSettings()
    {
        if (!settingsChanged) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(soundMode);
            if (languageTable != null && languageTable.length > 1) {
                out.writeInt(languageIndex);
            }
            saveRecord("set", bytes.toByteArray());
            settingsChanged = false;
        } catch (Exception e) {
        }
    }

    /** Closes every record store opened so far. */
    static void closeStorage()
    {
        Enumeration names = stores.keys();
        while (names.hasMoreElements()) {
            try {
                ((RecordStore) stores.get(names.nextElement())).closeRecordStore();
            } catch (Exception e) {
            }
        }
        stores.clear();
    }

    // ---------------------------------------------------------------- sound

    /** Sets the sound mode (0 off); turning it off stops what plays. */
    static void setSoundMode(int mode)
    {
        soundMode = mode;
        settingsChanged = true;
        if (mode == 0) {
            stopMusic();
            stopEffect();
        }
    }

    /** Sets the volume level, 0 to 5 (the sound gauge's six steps). */
    static void setVolume(int level)
    {
        volume = level;
        applyVolume(musicPlayer);
    }

    private static void applyVolume(Player player)
    {
        if (player == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(Math.min(100, Math.max(0, volume) * 20));
            }
        } catch (Exception e) {
        }
    }

    /** Starts sound resource id (a WAV); loops -1 repeats it for ever. Null on any failure. */
    private static Player startPlayer(int id, int loops)
    {
        try {
            InputStream in = Strings.class.getResourceAsStream("/" + id);
            if (in == null) {
                return null;
            }
            Player player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.setLoopCount(loops == 0 ? 1 : loops);
            applyVolume(player);
            player.start();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Plays music resource id loops times (-1 for ever) in place of the music before. */
    static void playMusic(int id, int loops)
    {
        stopMusic();
        if (soundMode != 0) {
            musicPlayer = startPlayer(id, loops);
        }
    }

    /** Plays sound effect id once, cutting off the effect before. */
    static void playEffect(int id)
    {
        stopEffect();
        if (soundMode != 0) {
            effectPlayer = startPlayer(id, 1);
        }
    }

    /** The phone's alert sound, when the sound is on. */
    static void playAlert()
    {
        if (soundMode != 0 && game != null) {
            try {
                AlertType.INFO.playSound(Display.getDisplay(game));
            } catch (Exception e) {
            }
        }
    }

    /** Stops the music. */
    static void stopMusic()
    {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.close();
            } catch (Exception e) {
            }
            musicPlayer = null;
        }
    }

    /** Stops the sound effect. */
    static void stopEffect()
    {
        if (effectPlayer != null) {
            try {
                effectPlayer.stop();
                effectPlayer.close();
            } catch (Exception e) {
            }
            effectPlayer = null;
        }
    }

    // ---------------------------------------------------------------- trial prompt

    /** The one LinkPrompt; made on the first call (it counts a launch when made). */
    static LinkPrompt getLinkPrompt()
    {
        if (linkPrompt == null) {
            linkPrompt = new LinkPrompt();
        }
        return linkPrompt;
    }
}
