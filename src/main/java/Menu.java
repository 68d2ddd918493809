import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The panel / list / dialog widget every screen of the game is built from: a title, then items
 * (list entries, text, images, option choices, a level gauge and text inputs) and up to two
 * soft-key commands. Build it with init, setTitle, addItem, addInput, addChoice and setOption,
 * size it with setSize, draw it with paint over a box the caller fills (fillGradient), feed it
 * keys with handleKey(key, type) and read its events with update(delta): null, {0, command} or
 * {1, item value}. A text input is edited in a TextBox put over the canvas.
 */
public final class Menu implements CommandListener {

    /** Item kinds, kept in itemKinds. */
    static final int ENTRY = 0;
    static final int TEXT = 1;
    static final int CHOICE = 2;
    static final int INPUT = 3;
    static final int LEVEL = 4;

    /** Margin around the title and the items, in pixels. */
    private static final int PAD = 4;

    /** Item font and title font of every menu (set in load phase 5), and the scroll step. */
    static FontWrapper font;
    static FontWrapper titleFont;
    static int lineHeight;
    /** Set when the program comes back to the canvas: an open text editor is closed on update. */
    static boolean pendingClose;
    private static FontWrapper defaultFont;
    /** The menu whose text editor is on the display, if any. */
    private static Menu editing;

    /** Laid-out size (width is the width asked for, height fits the content up to the limit). */
    int width;
    int height;
    /** Height of the title block at the top, 0 without a title. */
    int headerHeight;
    /** The last width and height limit given to setSize, so a caller can lay out again. */
    int layoutWidth;
    int layoutMaxHeight;
    /** Index of the selected item. */
    int selected;
    /** A list (kind 0): the selection wraps around at both ends. */
    boolean looping;
    /** Item slots in use (highest index + 1). */
    int itemCount;
    /** Per item: kind, value returned on selection, option choice. */
    int[] itemKinds;
    int[] itemIds;
    int[] values;
    /** Per item: 1 marks a locked entry, drawn greyed. */
    int[] slotFlags;
    /** Per item: the icon sprite. */
    Sprite[] itemSprites;

    private int kind;
    private int flags;
    private String title;
    private String[] titleLines;
    private FontWrapper itemFont;
    private final int[] commands = {-1, -1};
    private String[] itemTexts;
    private Image[][] itemImages;
    private String[][] choices;
    private int[] choiceCounts;
    private String[] inputLabels;
    private String[] defaultTexts;
    private int[] inputKinds;
    private int[] maxLengths;
    private int[] inputFlags;
    private String[][] itemLines;
    private int[] itemY;
    private int[] itemH;
    private int contentHeight;
    private int scrollY;
    private int[] pending;
    private TextBox editor;
    private int editIndex;
    private Displayable previous;

    public Menu() {
        init(TEXT, 0, 0);
    }

    /**
     * Starts the menu afresh. kind is 0 for a list, 1 for text, 2 for a dialog; items is the
     * number of item slots to reserve (more are added as needed); flags bit 0 centres the text.
     */
    public final void init(int kind, int items, int flags) {
        this.kind = kind;
        this.flags = flags;
        looping = kind == ENTRY;
        title = null;
        titleLines = null;
        itemCount = 0;
        itemKinds = new int[items];
        itemIds = new int[items];
        values = new int[items];
        slotFlags = new int[items];
        itemSprites = new Sprite[items];
        itemTexts = new String[items];
        itemImages = new Image[items][];
        choices = new String[items][];
        choiceCounts = new int[items];
        inputLabels = new String[items];
        defaultTexts = new String[items];
        inputKinds = new int[items];
        maxLengths = new int[items];
        inputFlags = new int[items];
        itemLines = new String[items][];
        itemY = new int[items];
        itemH = new int[items];
        for (int i = 0; i < items; i++) {
            itemKinds[i] = -1;
        }
        commands[0] = -1;
        commands[1] = -1;
        select(0);
        scrollY = 0;
        pending = null;
    }

    /** LinkPrompt's name for init. */
    public final void setPadding(int kind, int items, int flags) {
        init(kind, items, flags);
    }

    public final void setTitle(String text) {
        title = text;
        relayout();
    }

    public final void setFont(FontWrapper font) {
        itemFont = font;
        relayout();
    }

    /**
     * Puts an item in slot index. kind 0 is a selectable entry, 1 plain text or images, 4 a level
     * gauge (its levels come from addEntry); value is what selecting it returns.
     */
    public final void addItem(int index, int kind, String text, Image[] images, int value) {
        putItem(index, kind, text, images, null, value);
    }

    public final void addItem(int index, int kind, String text, Sprite icon, int value) {
        putItem(index, kind, text, null, icon, value);
    }

    /** LinkPrompt's name for addItem. */
    public final void addText(int index, int kind, String text, Image[] images, int value) {
        putItem(index, kind, text, images, null, value);
    }

    /**
     * Puts a text input in slot index. kind 0/1 is any text, 2 a phone number, 3 a PIN (digits,
     * shown masked); flags 1 shows the whole text over several lines. getText(index) reads it.
     */
    public final void addInput(int index, int kind, String text, String label, int maxLength, int flags) {
        ensure(index);
        defaultTexts[index] = text == null ? "" : text;
        inputLabels[index] = label;
        inputKinds[index] = kind;
        maxLengths[index] = maxLength;
        inputFlags[index] = flags;
        putItem(index, INPUT, defaultTexts[index], null, null, 0);
    }

    /** The text typed into the input in slot index ("" when there is none). */
    public final String getText(int index) {
        if (index < 0 || index >= itemTexts.length || itemTexts[index] == null) {
            return "";
        }
        return itemTexts[index];
    }

    /**
     * An option item: left and right (or select) step through the choices; values[index] holds
     * the current one.
     */
    public final void addChoice(int index, String text, Image[] images, String[] options, int value) {
        putItem(index, CHOICE, text, images, null, value);
        choices[index] = options;
        choiceCounts[index] = options == null ? 0 : options.length;
        relayout();
    }

    /**
     * Gives the item in slot index its range of levels: count levels 0 .. count - 1, now at
     * current, with optional names and images for them.
     */
    public final void addEntry(int index, String[] options, Image[] images, int current, int count) {
        ensure(index);
        if (options != null) {
            choices[index] = options;
        }
        if (images != null) {
            itemImages[index] = images;
        }
        choiceCounts[index] = count;
        values[index] = current < 0 ? 0 : current >= count ? count - 1 : current;
        relayout();
    }

    /** Puts command on soft key slot (0 left, 1 right); -1 leaves the slot empty. */
    public final void setOption(int command, int slot) {
        commands[slot] = command;
    }

    /** LinkPrompt's name for setOption. */
    public final void setCommand(int command, int slot) {
        setOption(command, slot);
    }

    /** Makes this the menu on screen: its commands go on the soft keys. */
    public final void show() {
        pending = null;
        Strings.clearSoftKeys();
        for (int slot = 0; slot < 2; slot++) {
            if (commands[slot] != -1) {
                Strings.setSoftKey(commands[slot], slot);
            }
        }
    }

    /**
     * A spot panel comes into view on a walk: an event it had not reported yet is dropped, and
     * the soft keys stay as they are.
     */
    public final void activate() {
        pending = null;
    }

    /** The menu leaves the screen; an event it had not reported yet is dropped. */
    public final void hide() {
        pending = null;
    }

    /** Frees the items. */
    public final void dispose() {
        closeEditor();
        init(kind, 0, flags);
    }

    /** Back to the first selectable item and the top. */
    public final void reset() {
        reset(false);
    }

    /**
     * Back to the first selectable item and the top. With restart the inputs get their first
     * text back and, when that item is a text input, its editor opens.
     */
    public final void reset(boolean restart) {
        pending = null;
        scrollY = 0;
        select(firstSelectable());
        if (restart) {
            for (int i = 0; i < itemCount; i++) {
                if (itemKinds[i] == INPUT) {
                    itemTexts[i] = defaultTexts[i];
                }
            }
            layout();
            if (selected < itemCount && itemKinds[selected] == INPUT) {
                openEditor(selected);
            }
        }
    }

    public final void setIndex(int index) {
        if (index >= 0 && index < itemCount && isSelectable(index)) {
            select(index);
            scrollToSelected();
        }
    }

    /**
     * Lays the menu out width pixels wide and at most maxHeight high; layoutWidth and
     * layoutMaxHeight keep both.
     */
    public final void setSize(int width, int maxHeight) {
        layoutWidth = width;
        layoutMaxHeight = maxHeight;
        layout();
    }

    /** LinkPrompt's name for setSize. */
    public final void layout(int width, int maxHeight) {
        setSize(width, maxHeight);
    }

    /** Lays the menu out again at the last size. */
    public final void layout() {
        FontWrapper f = itemFont();
        FontWrapper tf = titleFont();
        width = layoutWidth;
        int inner = width - (PAD << 1);
        if (title != null && title.length() > 0) {
            titleLines = wrapText(title, tf, inner);
            headerHeight = titleLines.length * tf.font.getHeight() + (PAD << 1);
        } else {
            titleLines = null;
            headerHeight = 0;
        }
        int fh = f.font.getHeight();
        int y = PAD;
        for (int i = 0; i < itemCount; i++) {
            itemY[i] = y;
            itemH[i] = 0;
            itemLines[i] = null;
            int k = itemKinds[i];
            if (k == -1) {
                continue;
            }
            int h = 0;
            int iconW = iconWidth(i);
            int iconH = iconHeight(i);
            if (k == INPUT) {
                itemLines[i] = wrapText(inputLabels[i], f, inner);
                h = itemLines[i].length * fh + fh + 6;
                if (inputFlags[i] != 0) {
                    h += (wrapText(shown(i), f, inner - 4).length - 1) * fh;
                }
            } else if (k == ENTRY || k == LEVEL || k == CHOICE) {
                int textW = iconW > 0 ? inner - iconW - PAD : inner;
                itemLines[i] = wrapText(itemTexts[i], f, textW);
                h = Math.max(itemLines[i].length * fh, iconH);
                if (k != ENTRY) {
                    h += fh;
                }
                h += 4;
            } else {
                itemLines[i] = wrapText(itemTexts[i], f, inner);
                h = iconH + itemLines[i].length * fh;
                if (iconH > 0 && itemLines[i].length > 0) {
                    h += 2;
                }
                if (h > 0) {
                    h += 2;
                }
            }
            itemH[i] = h;
            y += h;
        }
        contentHeight = y > PAD ? y + PAD : 0;
        int total = headerHeight + contentHeight;
        height = total < layoutMaxHeight ? total : layoutMaxHeight;
        if (height < headerHeight) {
            height = headerHeight;
        }
        if (selected >= itemCount || !isSelectable(selected)) {
            select(firstSelectable());
        }
        scrollToSelected();
    }

    /** Draws the title and items with (x, y) the top left corner; the caller draws the box. */
    public final void paint(Graphics g, int x, int y) {
        FontWrapper f = itemFont();
        FontWrapper tf = titleFont();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int inner = width - (PAD << 1);
        if (titleLines != null) {
            g.setColor(0);
            int ty = y + PAD;
            for (int i = 0; i < titleLines.length; i++) {
                tf.drawString(g, titleLines[i], x + (width >> 1), ty, Graphics.TOP | Graphics.HCENTER);
                ty += tf.font.getHeight();
            }
            if (itemCount > 0 && height > headerHeight) {
                g.drawLine(x + PAD, y + headerHeight - 2, x + width - PAD, y + headerHeight - 2);
            }
        }
        int top = y + headerHeight;
        g.clipRect(x, top, width, height - headerHeight);
        int fh = f.font.getHeight();
        boolean centre = (flags & 1) != 0;
        for (int i = 0; i < itemCount; i++) {
            int k = itemKinds[i];
            if (k == -1 || itemH[i] == 0) {
                continue;
            }
            int iy = top + itemY[i] - scrollY;
            if (iy > top + height || iy + itemH[i] < top) {
                continue;
            }
            int left = x + PAD;
            if (isSelectable(i) && i == selected) {
                g.setColor(0xFFF6D0);
                g.fillRect(x + 2, iy, width - 4, itemH[i] - 1);
                g.setColor(0x8A5A1E);
                g.drawRect(x + 2, iy, width - 5, itemH[i] - 2);
            }
            g.setColor(slotFlags[i] == 1 ? 0x808080 : 0);
            String[] lines = itemLines[i];
            if (k == INPUT) {
                int ly = iy + 1;
                for (int j = 0; j < lines.length; j++) {
                    f.drawString(g, lines[j], left, ly, Graphics.TOP | Graphics.LEFT);
                    ly += fh;
                }
                int boxH = itemH[i] - (ly - iy) - 3;
                g.setColor(0xFFFFFF);
                g.fillRect(left, ly, inner, boxH);
                g.setColor(0);
                g.drawRect(left, ly, inner - 1, boxH - 1);
                String[] text = inputFlags[i] != 0 ? wrapText(shown(i), f, inner - 4)
                        : new String[] {shown(i)};
                for (int j = 0; j < text.length; j++) {
                    f.drawString(g, text[j], left + 2, ly + 2 + j * fh, Graphics.TOP | Graphics.LEFT);
                }
            } else if (k == ENTRY || k == LEVEL || k == CHOICE) {
                int tx = left;
                int iconH = iconHeight(i);
                if (iconH > 0) {
                    drawIcon(g, i, left, iy + 2);
                    tx += iconWidth(i) + PAD;
                }
                int ly = iy + 2;
                for (int j = 0; j < lines.length; j++) {
                    f.drawString(g, lines[j], tx, ly, Graphics.TOP | Graphics.LEFT);
                    ly += fh;
                }
                int vy = iy + itemH[i] - fh - 2;
                if (k == CHOICE) {
                    String[] names = choices[i];
                    String name = names != null && values[i] < names.length ? names[values[i]]
                            : "" + values[i];
                    f.drawString(g, "< " + name + " >", x + (width >> 1), vy, Graphics.TOP | Graphics.HCENTER);
                } else if (k == LEVEL && choiceCounts[i] > 1) {
                    int steps = choiceCounts[i] - 1;
                    int cell = (inner - tx + left) / steps;
                    if (cell > fh) {
                        cell = fh;
                    }
                    for (int s = 0; s < steps; s++) {
                        int bx = tx + s * cell;
                        if (s < values[i]) {
                            g.fillRect(bx, vy + 2, cell - 2, fh - 4);
                        } else {
                            g.drawRect(bx, vy + 2, cell - 3, fh - 5);
                        }
                    }
                }
            } else {
                int ly = iy + 1;
                if (iconHeight(i) > 0) {
                    int ix = centre || lines.length == 0 ? x + (width - iconWidth(i) >> 1) : left;
                    drawIcon(g, i, ix, ly);
                    ly += iconHeight(i) + 2;
                }
                for (int j = 0; j < lines.length; j++) {
                    if (centre) {
                        f.drawString(g, lines[j], x + (width >> 1), ly, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        f.drawString(g, lines[j], left, ly, Graphics.TOP | Graphics.LEFT);
                    }
                    ly += fh;
                }
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Fills the box (x, y, w, h) from topColour down to bottomColour in bands of step pixels.
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int topColour, int bottomColour,
            int step) {
        if (step < 1) {
            step = 1;
        }
        int r0 = topColour >> 16 & 0xFF;
        int g0 = topColour >> 8 & 0xFF;
        int b0 = topColour & 0xFF;
        int r1 = bottomColour >> 16 & 0xFF;
        int g1 = bottomColour >> 8 & 0xFF;
        int b1 = bottomColour & 0xFF;
        for (int dy = 0; dy < h; dy += step) {
            int d = h > 1 ? h - 1 : 1;
            g.setColor(r0 + (r1 - r0) * dy / d, g0 + (g1 - g0) * dy / d, b0 + (b1 - b0) * dy / d);
            g.fillRect(x, y + dy, w, dy + step > h ? h - dy : step);
        }
    }

    /**
     * Breaks text into lines no wider than width in font f: at spaces, inside words too long for
     * a line, and at every line break (a newline or the two characters backslash and n).
     */
    public static String[] wrapText(String text, FontWrapper f, int width) {
        Vector lines = new Vector();
        if (text != null && text.length() > 0) {
            int start = 0;
            int length = text.length();
            while (start <= length) {
                int end = start;
                while (end < length && text.charAt(end) != '\n'
                        && !(text.charAt(end) == '\\' && end + 1 < length && text.charAt(end + 1) == 'n')) {
                    end++;
                }
                wrapParagraph(text.substring(start, end), f, width, lines);
                if (end >= length) {
                    break;
                }
                start = end + (text.charAt(end) == '\n' ? 1 : 2);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String text, FontWrapper f, int width, Vector lines) {
        StringBuffer line = new StringBuffer();
        int i = 0;
        int length = text.length();
        if (length == 0) {
            lines.addElement("");
            return;
        }
        while (i < length) {
            int end = text.indexOf(' ', i);
            if (end < 0) {
                end = length;
            }
            String word = text.substring(i, end);
            String candidate = line.length() == 0 ? word : line.toString() + " " + word;
            if (f.stringWidth(candidate) <= width) {
                line.setLength(0);
                line.append(candidate);
            } else {
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                // A word wider than the line is cut where it stops fitting.
                while (word.length() > 1 && f.stringWidth(word) > width) {
                    int cut = 1;
                    while (cut < word.length() && f.stringWidth(word.substring(0, cut + 1)) <= width) {
                        cut++;
                    }
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            i = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
    }

    /**
     * Called every frame with the frame delta: animates the item sprites and returns the event
     * the keys made since the last call, or null. {0, command} is a soft-key command, {1, value}
     * a selected item (or a changed option item).
     */
    public final int[] update(int delta) {
        if (pendingClose) {
            pendingClose = false;
            if (editing != null) {
                editing.closeEditor();
            }
        }
        for (int i = 0; i < itemCount; i++) {
            Sprite s = itemSprites[i];
            if (s != null && firstUse(s, i)) {
                s.update(delta);
            }
        }
        int[] result = pending;
        pending = null;
        return result;
    }

    /** LinkPrompt's name for update. */
    public final int[] handleKey(int delta) {
        return update(delta);
    }

    /**
     * type 0 (press) and 1 (repeat): key is a key code; up and down move the selection (or
     * scroll text), left and right change an option item, fire selects. type 3: key is a
     * soft-key command; command 0 and item commands (type 1) act on the selected item, every
     * other command is reported as {0, command}.
     */
    public final void handleKey(int key, int type) {
        if (type == 3) {
            int commandType = -1;
            try {
                commandType = Strings.getCommandType(key);
            } catch (Exception e) {
            }
            if ((key == 0 || commandType == 1) && selected < itemCount && isSelectable(selected)) {
                activateItem(selected);
            } else {
                pending = new int[] {0, key};
            }
            return;
        }
        if (type != 0 && type != 1) {
            return;
        }
        int action = Strings.getKeyAction(key);
        if (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8) {
            move(action == Canvas.KEY_NUM2 ? -1 : 1);
        } else if ((action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6) && selected < itemCount) {
            change(selected, action == Canvas.KEY_NUM4 ? -1 : 1);
        } else if (action == Canvas.KEY_NUM5 && type == 0) {
            if (selected < itemCount && isSelectable(selected)) {
                activateItem(selected);
            } else if (commands[0] != -1) {
                pending = new int[] {0, commands[0]};
            }
        }
    }

    /** The text box's OK: the typed text goes into the input and the screen before comes back. */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == editor) {
            closeEditor();
        }
    }

    private void putItem(int index, int kind, String text, Image[] images, Sprite icon, int value) {
        ensure(index);
        itemKinds[index] = kind;
        itemTexts[index] = text;
        itemImages[index] = images;
        itemSprites[index] = icon;
        itemIds[index] = value;
        values[index] = 0;
        slotFlags[index] = 0;
        relayout();
    }

    private void activateItem(int index) {
        int k = itemKinds[index];
        if (k == INPUT) {
            openEditor(index);
        } else if (k == CHOICE) {
            change(index, 1);
        } else {
            pending = new int[] {1, itemIds[index]};
        }
    }

    /** Steps an option item's choice (wrapping) or a gauge's level (held in range). */
    private void change(int index, int step) {
        int k = itemKinds[index];
        int count = choiceCounts[index];
        if (count <= 0 || k != CHOICE && k != LEVEL) {
            return;
        }
        int value = values[index] + step;
        if (k == CHOICE) {
            value = (value + count) % count;
        } else if (value < 0 || value >= count) {
            return;
        }
        values[index] = value;
        pending = new int[] {1, itemIds[index]};
    }

    private void move(int step) {
        if (itemCount == 0 || !isSelectable(firstSelectable())) {
            // Nothing to select: the keys scroll the text.
            int max = contentHeight - (height - headerHeight);
            scrollY += step * (lineHeight > 0 ? lineHeight : itemFont().font.getHeight());
            if (scrollY > max) {
                scrollY = max;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            return;
        }
        int i = selected;
        for (int n = 0; n < itemCount; n++) {
            i += step;
            if (i < 0 || i >= itemCount) {
                if (!looping) {
                    return;
                }
                i = i < 0 ? itemCount - 1 : 0;
            }
            if (isSelectable(i)) {
                select(i);
                scrollToSelected();
                return;
            }
        }
    }

    private void openEditor(int index) {
        if (GameMidlet.instance == null) {
            return;
        }
        int constraints = TextField.ANY;
        if (inputKinds[index] == 2) {
            constraints = TextField.PHONENUMBER;
        } else if (inputKinds[index] == 3) {
            constraints = TextField.NUMERIC | TextField.PASSWORD;
        }
        int max = maxLengths[index] > 0 ? maxLengths[index] : 1;
        String label = inputLabels[index] == null ? "" : inputLabels[index];
        TextBox box;
        try {
            box = new TextBox(label, getText(index), max, constraints);
        } catch (IllegalArgumentException e) {
            box = new TextBox(label, "", max, constraints);
        }
        box.addCommand(new Command(Strings.getString(89), Command.OK, 0));
        box.setCommandListener(this);
        Display display = Display.getDisplay(GameMidlet.instance);
        previous = display.getCurrent();
        editIndex = index;
        editor = box;
        editing = this;
        display.setCurrent(box);
    }

    private void closeEditor() {
        TextBox box = editor;
        if (box == null) {
            return;
        }
        editor = null;
        editing = null;
        itemTexts[editIndex] = box.getString();
        layout();
        if (previous != null) {
            Display.getDisplay(GameMidlet.instance).setCurrent(previous);
            previous = null;
        }
    }

    private void select(int index) {
        selected = index;
    }

    private boolean isSelectable(int index) {
        int k = itemKinds[index];
        return k == ENTRY || k == CHOICE || k == INPUT || k == LEVEL;
    }

    /** The first selectable item, or 0 when there is none. */
    private int firstSelectable() {
        for (int i = 0; i < itemCount; i++) {
            if (isSelectable(i)) {
                return i;
            }
        }
        return 0;
    }

    private void scrollToSelected() {
        int view = height - headerHeight;
        if (selected < itemCount && isSelectable(selected)) {
            if (itemY[selected] < scrollY) {
                scrollY = itemY[selected];
            } else if (itemY[selected] + itemH[selected] > scrollY + view) {
                scrollY = itemY[selected] + itemH[selected] - view;
            }
        }
        if (scrollY > contentHeight - view) {
            scrollY = contentHeight - view;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /** Lays out again when the menu has been sized already. */
    private void relayout() {
        if (layoutWidth > 0) {
            layout();
        }
    }

    /** Makes room for slot index. */
    private void ensure(int index) {
        if (index >= itemKinds.length) {
            int n = index + 1;
            int[] kinds = new int[n];
            System.arraycopy(itemKinds, 0, kinds, 0, itemKinds.length);
            for (int i = itemKinds.length; i < n; i++) {
                kinds[i] = -1;
            }
            itemKinds = kinds;
            itemIds = grow(itemIds, n);
            values = grow(values, n);
            slotFlags = grow(slotFlags, n);
            choiceCounts = grow(choiceCounts, n);
            inputKinds = grow(inputKinds, n);
            maxLengths = grow(maxLengths, n);
            inputFlags = grow(inputFlags, n);
            itemY = grow(itemY, n);
            itemH = grow(itemH, n);
            Sprite[] sprites = new Sprite[n];
            System.arraycopy(itemSprites, 0, sprites, 0, itemSprites.length);
            itemSprites = sprites;
            String[] texts = new String[n];
            System.arraycopy(itemTexts, 0, texts, 0, itemTexts.length);
            itemTexts = texts;
            texts = new String[n];
            System.arraycopy(inputLabels, 0, texts, 0, inputLabels.length);
            inputLabels = texts;
            texts = new String[n];
            System.arraycopy(defaultTexts, 0, texts, 0, defaultTexts.length);
            defaultTexts = texts;
            Image[][] images = new Image[n][];
            System.arraycopy(itemImages, 0, images, 0, itemImages.length);
            itemImages = images;
            String[][] lists = new String[n][];
            System.arraycopy(choices, 0, lists, 0, choices.length);
            choices = lists;
            lists = new String[n][];
            System.arraycopy(itemLines, 0, lists, 0, itemLines.length);
            itemLines = lists;
        }
        if (index >= itemCount) {
            itemCount = index + 1;
        }
    }

    private static int[] grow(int[] a, int n) {
        int[] b = new int[n];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** The input's text as drawn: a PIN shows one star per digit. */
    private String shown(int index) {
        String text = getText(index);
        if (inputKinds[index] != 3) {
            return text;
        }
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    private boolean firstUse(Sprite s, int index) {
        for (int i = 0; i < index; i++) {
            if (itemSprites[i] == s) {
                return false;
            }
        }
        return true;
    }

    private int iconWidth(int index) {
        if (itemSprites[index] != null) {
            return itemSprites[index].getWidth();
        }
        Image[] images = itemImages[index];
        int w = 0;
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    w += images[i].getWidth();
                }
            }
        }
        return w;
    }

    private int iconHeight(int index) {
        if (itemSprites[index] != null) {
            return itemSprites[index].getHeight();
        }
        Image[] images = itemImages[index];
        int h = 0;
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null && images[i].getHeight() > h) {
                    h = images[i].getHeight();
                }
            }
        }
        return h;
    }

    /** Draws the item's sprite or images with their top left corner at (x, y). */
    private void drawIcon(Graphics g, int index, int x, int y) {
        Sprite s = itemSprites[index];
        if (s != null) {
            s.draw(g, x + s.getAnchorX(), y + s.getAnchorY());
            return;
        }
        Image[] images = itemImages[index];
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    g.drawImage(images[i], x, y, Graphics.TOP | Graphics.LEFT);
                    x += images[i].getWidth();
                }
            }
        }
    }

    private FontWrapper itemFont() {
        if (itemFont != null) {
            return itemFont;
        }
        if (font != null) {
            return font;
        }
        if (defaultFont == null) {
            defaultFont = new FontWrapper(Font.getDefaultFont());
        }
        return defaultFont;
    }

    private FontWrapper titleFont() {
        return titleFont != null ? titleFont : itemFont();
    }
}
