import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A café member: the player's own profile (DCCafeKakuro.player, also units[0] of the café) or one
 * of the other members (GameState.units). It holds the name, greeting and look, the worn avatar
 * items, the points and level that unlock items, the chips waiting for upload, the trophies, and
 * the yes/no answers of the chat quiz. It saves itself to the "data" record (readState and
 * writeState) and to the server's profile form {"props": Hashtable, "inv": Vector}.
 *
 * No avatar art is shipped, so a member is painted as plain shapes coloured by its items.
 */
public final class Clue {
    /**
     * Sprite pairs per item kind, marked for loading by the game screen. Empty: the avatar has no
     * art and is drawn as shapes.
     */
    public static final int[][][] clues = new int[5][0][];
    /**
     * Rows of eight; columns 3 and 7 are sprites marked for loading (0 or -1 for none). Empty for
     * the same reason as clues.
     */
    public static final int[][] markers = new int[0][8];
    /**
     * Text ids of the five item kinds, the titles of panels 11 to 15.
     */
    public static final int[] kindTextIds = {126, 127, 128, 129, 130};
    /**
     * The kind (0 to 4) of each avatar item. Item 0 is "nothing worn" and has no name. Items are
     * in unlock order, so a history walk over this table from the end finds the newest first.
     */
    public static final int[] itemKinds = {0, 0, 1, 2, 3, 4, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0};
    /**
     * Items unlocked by a level-up and not yet looked at (the "new" marker). They belong to the
     * player: only the player's own record saves them.
     */
    public static final boolean[] newItems = new boolean[itemKinds.length];
    /**
     * Quiz questions 5 to 24: the text id asks about a member, the id + 1 asks the player the
     * same. Slots 0 to 4 are the questions worked out from the profile (hintTextIds).
     */
    public static final int[] questionTextIds = {0, 0, 0, 0, 0, 156, 158, 160, 162, 164, 166, 168, 170, 172, 174, 176, 178, 180,
        182, 184, 186, 188, 190, 192, 194};
    /**
     * The question text shown for each quiz slot: 0 a trophy ({0} its name), 1 and 3 a worn item
     * of kind 2 and 4 ({0} its name), 2 more points, 4 more kinds of trophies; 5 to 24 are the
     * questionTextIds questions.
     */
    public static final int[] hintTextIds = {151, 152, 153, 152, 155, 156, 158, 160, 162, 164, 166, 168, 170, 172, 174,
        176, 178, 180, 182, 184, 186, 188, 190, 192, 194};

    // Unlock level of each item, and its name text id (-1 for item 0).
    private static final int[] itemLevels = {0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private static final int[] itemNames = {-1, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144,
        145, 146, 147, 148, 149, 150};
    private static final int[] itemColours = {0x808080, 0x5a3a1a, 0xc03030, 0x3070c0, 0x404060, 0x202020, 0x30a030,
        0xe0c020, 0x806040, 0xa02020, 0xe0a040, 0x8040a0, 0xf0f0f0, 0x204020, 0x6060c0, 0x202080, 0x20a0a0, 0xe060a0,
        0x303030, 0xc0a080, 0xd0d0d0};
    private static final int maxLevel = 16;
    // Text id of the greeting of a member who set none.
    private static final int defaultGreeting = 125;
    // Height of the painted avatar at scale 1, feet to hat.
    private static final int avatarHeight = 34;

    public String name;
    public String greeting;
    /**
     * Body shape (0 or 1), chosen on panel 16.
     */
    public int avatar;
    /**
     * Skin tone (0 or 1), chosen on panel 16.
     */
    public int variant;
    public GameState cafe;
    /**
     * Chips the server has banked. pendingChips are earned and not yet reported; savedChips are
     * held back by a merge and become pending again before the next upload.
     */
    public int chips;
    public int pendingChips;
    public int savedChips;
    /**
     * Points. They decide the level, and each level unlocks items.
     */
    public int score;
    /**
     * Points still needed for the next level (0 at the last level).
     */
    public int pointsToNext;
    public int playCount;
    public int streak;
    public boolean welcomed;
    public int solvedCount;
    /**
     * Set by a change to upload (an item worn, a quiz scored); cleared when the props are written.
     */
    public boolean changed;
    /**
     * New items waiting to be shown after the round, and the slot after the newest of them
     * (-1: start from the end of the item table).
     */
    public int historyCount;
    public int historyLimit = -1;
    /**
     * The item worn for each kind 0 to 4, as an item index; 0 is nothing.
     */
    public int[] items;
    /**
     * Trophies held: Integer trophy id to Integer count.
     */
    public Hashtable trophies;
    /**
     * Quiz answers, 1 yes and 2 no (0 unanswered). Slots 0 to 4 are worked out when a chat starts;
     * 5 to 24 are the member's own answers.
     */
    public int[] quizAnswers;
    public boolean[] hintShown;
    /**
     * Day (GameCanvas.daysElapsed) of the last daily message; 0 is unset.
     */
    public int lastMessageDay;
    public int slotIndex;
    public int timer;
    /**
     * The café's shared sprite table. The avatar itself has no art.
     */
    public Sprite[] sprites;
    // The level whose items have been handed out; checkLevelUp moves it up.
    private int level = 1;

    public Clue() {
        this.name = "";
        this.items = new int[5];
        this.quizAnswers = new int[25];
        this.hintShown = new boolean[25];
        this.trophies = new Hashtable();
        updateMoves();
    }

    /**
     * dressed gives the member the first item of every kind; without it nothing is worn, so a
     * profile read next decides.
     */
    public Clue(String name, int avatar, boolean dressed) {
        this();
        this.name = name;
        this.avatar = avatar;
        if (dressed) {
            for (int kind = 0; kind < items.length; kind++) {
                items[kind] = firstItem(kind);
            }
        }
    }

    // ---- identity

    /**
     * The greeting others see, or the default one.
     */
    public String getGreeting() {
        if (greeting == null || greeting.length() == 0) {
            return Strings.getString(defaultGreeting);
        }
        return greeting;
    }

    public String getCafeName() {
        return cafe == null ? null : cafe.profileName;
    }

    /**
     * A character exists once it has a name.
     */
    public boolean isRegistered() {
        return name != null && name.length() > 0;
    }

    /**
     * Restarts the avatar's idle animation.
     */
    public void reset() {
        timer = 0;
    }

    /**
     * After a profile replaced this one: the level is taken as reached without new items, and the
     * history, new-item markers, quiz marks and the change flag start empty.
     */
    public void resetState() {
        level = getLevel();
        clearHistory();
        clearAll();
        hintShown = new boolean[25];
        changed = false;
        updateMoves();
    }

    /**
     * Clears the new-item markers.
     */
    public static void clearAll() {
        for (int i = 0; i < newItems.length; i++) {
            newItems[i] = false;
        }
    }

    // ---- server profile

    /**
     * Props: "gr" greeting (only with withGreeting), "av" avatar, "va" variant, "sc" points,
     * "so" solved count, "an" Integer[25] answers, "tr"/"tc" Integer[] trophy ids and counts.
     * Chips are not sent: the server banks them from the reported scores and answers them as "ch".
     */
    public void writeProps(Hashtable props, boolean withGreeting) {
        if (withGreeting && greeting != null) {
            props.put("gr", greeting);
        }
        props.put("av", new Integer(avatar));
        props.put("va", new Integer(variant));
        props.put("sc", new Integer(score));
        props.put("so", new Integer(solvedCount));
        Integer[] answers = new Integer[quizAnswers.length];
        for (int i = 0; i < quizAnswers.length; i++) {
            answers[i] = new Integer(quizAnswers[i]);
        }
        props.put("an", answers);
        Integer[] ids = new Integer[trophies.size()];
        Integer[] counts = new Integer[trophies.size()];
        int n = 0;
        Enumeration keys = trophies.keys();
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            ids[n] = id;
            counts[n] = (Integer) trophies.get(id);
            n++;
        }
        props.put("tr", ids);
        props.put("tc", counts);
        changed = false;
    }

    /**
     * One table per worn item: {"k": kind, "id": item}.
     */
    public void writeInventory(Vector inventory) {
        for (int kind = 0; kind < items.length; kind++) {
            if (items[kind] != 0) {
                Hashtable entry = new Hashtable();
                entry.put("k", new Integer(kind));
                entry.put("id", new Integer(items[kind]));
                inventory.addElement(entry);
            }
        }
    }

    /**
     * Reads what writeProps and writeInventory wrote; keys that are missing leave their field as
     * it is. withChips also takes the server's banked chips ("ch"). A given inventory replaces the
     * worn items.
     */
    public void readProfile(Hashtable props, Vector inventory, boolean withChips) {
        if (props != null) {
            Object text = props.get("gr");
            if (text instanceof String) {
                greeting = (String) text;
            }
            avatar = intValue(props.get("av"), avatar);
            variant = intValue(props.get("va"), variant);
            score = intValue(props.get("sc"), score);
            solvedCount = intValue(props.get("so"), solvedCount);
            if (withChips) {
                chips = intValue(props.get("ch"), chips);
            }
            Object answers = props.get("an");
            if (answers instanceof Integer[]) {
                Integer[] list = (Integer[]) answers;
                for (int i = 0; i < list.length && i < quizAnswers.length; i++) {
                    quizAnswers[i] = intValue(list[i], 0);
                }
            }
            Object ids = props.get("tr");
            Object counts = props.get("tc");
            if (ids instanceof Integer[] && counts instanceof Integer[]) {
                Integer[] idList = (Integer[]) ids;
                Integer[] countList = (Integer[]) counts;
                trophies = new Hashtable();
                for (int i = 0; i < idList.length && i < countList.length; i++) {
                    if (idList[i] != null && countList[i] != null) {
                        trophies.put(idList[i], countList[i]);
                    }
                }
            }
        }
        if (inventory != null) {
            for (int kind = 0; kind < items.length; kind++) {
                items[kind] = 0;
            }
            for (int i = 0; i < inventory.size(); i++) {
                Object element = inventory.elementAt(i);
                if (!(element instanceof Hashtable)) {
                    continue;
                }
                Hashtable entry = (Hashtable) element;
                int kind = intValue(entry.get("k"), -1);
                int item = intValue(entry.get("id"), 0);
                if (kind >= 0 && kind < items.length && item > 0 && item < itemKinds.length
                        && itemKinds[item] == kind) {
                    items[kind] = item;
                }
            }
        }
        updateMoves();
    }

    /**
     * Takes from the server's copy of this profile what only grows: points, solved count, trophy
     * counts and the answers not given here. Items, greeting and chips are settled by the caller.
     */
    public void mergeFrom(Clue other) {
        if (other.score > score) {
            score = other.score;
        }
        if (other.solvedCount > solvedCount) {
            solvedCount = other.solvedCount;
        }
        Enumeration keys = other.trophies.keys();
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            if (other.countFor(id.intValue()) > countFor(id.intValue())) {
                trophies.put(id, other.trophies.get(id));
            }
        }
        for (int i = 5; i < quizAnswers.length; i++) {
            if (quizAnswers[i] == 0) {
                quizAnswers[i] = other.quizAnswers[i];
            }
        }
        checkLevelUp();
    }

    // ---- chips, points and level

    /**
     * The chips to report with the next upload.
     */
    public int getPendingChips() {
        return pendingChips;
    }

    /**
     * The chips the server holds for this profile.
     */
    public int getChips() {
        return chips;
    }

    /**
     * Points from a scored round: they wait as chips for the upload and count toward the level.
     */
    public void addProgress(int points) {
        pendingChips += points;
        addScore(points);
        checkLevelUp();
    }

    public void addScore(int points) {
        score += points;
        updateMoves();
    }

    public int getScore() {
        return score;
    }

    public void addTrophy(int id) {
        trophies.put(new Integer(id), new Integer(countFor(id) + 1));
    }

    public int getLevel() {
        int reached = 1;
        while (reached < maxLevel && score >= pointsFor(reached + 1)) {
            reached++;
        }
        return reached;
    }

    /**
     * Hands out the items of every level reached since the last call: each is marked new and
     * counted into the history. True when the level rose.
     */
    public boolean checkLevelUp() {
        int reached = getLevel();
        updateMoves();
        if (reached <= level) {
            return false;
        }
        int newest = limitFor(reached);
        for (int i = limitFor(level) + 1; i <= newest; i++) {
            setNewItem(i, true);
            historyCount++;
        }
        historyLimit = newest + 1;
        level = reached;
        return true;
    }

    /**
     * The kind (0 to 4, so the panel 11 + kind) of the item a level unlocks.
     */
    public int getPanelOffset(int reached) {
        return itemKinds[limitFor(reached)];
    }

    /**
     * The next item to unlock, or -1 once all are unlocked.
     */
    public int getNextItem() {
        int next = getLimit() + 1;
        return next < itemKinds.length ? next : -1;
    }

    /**
     * Points from the current level to the next (0 at the last level); pointsToNext is what is left.
     */
    public int getMoveCount() {
        int next = getNextItem();
        if (next == -1) {
            return 0;
        }
        return pointsFor(itemLevels[next]) - pointsFor(getLevel());
    }

    // ---- history of new items

    public boolean canShowHistory() {
        return historyCount > 0;
    }

    public boolean isHistoryEntry(int index) {
        return index >= 0 && index < newItems.length && newItems[index];
    }

    /**
     * The name of a new item, or null for a slot without one (any index is accepted).
     */
    public String getHistory(int index) {
        if (!isHistoryEntry(index)) {
            return null;
        }
        return getName(index);
    }

    public void clearHistory() {
        historyCount = 0;
        historyLimit = -1;
    }

    // ---- avatar items

    public String getName(int item) {
        if (item <= 0 || item >= itemNames.length) {
            return "";
        }
        String text = Strings.getString(itemNames[item]);
        return text == null ? "" : text;
    }

    public int getKind(int item) {
        return itemKinds[item];
    }

    /**
     * The last item the level unlocks; items after it are locked.
     */
    public int getLimit() {
        return limitFor(getLevel());
    }

    public static boolean isNewItem(int item) {
        return newItems[item];
    }

    public static void setNewItem(int item, boolean isNew) {
        newItems[item] = isNew;
    }

    /**
     * The item worn for a kind.
     */
    public int getWornItem(int kind) {
        return items[kind];
    }

    public void setWornItem(int kind, int item) {
        items[kind] = item;
        changed = true;
    }

    /**
     * flag 0 leaves the kind bare, any other value puts its first item on.
     */
    public void setFlag(int kind, int flag) {
        items[kind] = flag != 0 ? firstItem(kind) : 0;
    }

    /**
     * The tier (1 to 3) of the item worn for a kind, from its unlock level; 1 when none is worn.
     * The café weighs its object tiers by these.
     */
    public int getLayer(int kind) {
        int item = items[kind];
        if (item == 0 || itemLevels[item] <= 5) {
            return 1;
        }
        return itemLevels[item] <= 10 ? 2 : 3;
    }

    public boolean hasChanges() {
        return changed;
    }

    // ---- trophies

    public int countFor(int id) {
        Integer count = (Integer) trophies.get(new Integer(id));
        return count == null ? 0 : count.intValue();
    }

    public int countFor(Integer id) {
        return countFor(id.intValue());
    }

    /**
     * How many different trophies are held.
     */
    public int getLength() {
        return trophies.size();
    }

    // ---- chat quiz

    public int getAnswer(int slot) {
        return quizAnswers[slot];
    }

    /**
     * A question can be asked when its answer is known; 1 and 3 also need an item worn for kind 2
     * and 4.
     */
    public boolean hasHint(int slot) {
        if (slot < 0 || slot >= quizAnswers.length || quizAnswers[slot] == 0) {
            return false;
        }
        return slot == 1 ? items[2] != 0 : slot != 3 || items[4] != 0;
    }

    /**
     * True once every question that can be asked has been shown.
     */
    public boolean isComplete() {
        for (int i = 0; i < quizAnswers.length; i++) {
            if (hasHint(i) && !hintShown[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean isFilled(int slot) {
        return quizAnswers[slot] != 0;
    }

    /**
     * The name of the item worn for a kind.
     */
    public String getPositiveText(int kind) {
        return getName(items[kind]);
    }

    /**
     * The name of another item of the kind, picked at random ("" if there is none).
     */
    public String getNegativeText(int kind) {
        int count = 0;
        for (int i = 1; i < itemKinds.length; i++) {
            if (itemKinds[i] == kind && i != items[kind]) {
                count++;
            }
        }
        if (count == 0) {
            return "";
        }
        int pick = GameScreen.nextRandom() % count;
        for (int i = 1; i < itemKinds.length; i++) {
            if (itemKinds[i] == kind && i != items[kind]) {
                if (pick == 0) {
                    return getName(i);
                }
                pick--;
            }
        }
        return "";
    }

    // ---- on the café map

    /**
     * Avatar height in pixels at scale 1.
     */
    public int getSize() {
        return avatarHeight;
    }

    public int getPadding() {
        return 4;
    }

    /**
     * Paints the avatar standing with its feet at (x, y). mirrored faces it left, highlighted
     * puts a marker over the head, and large paints it at twice the size and still (panels 11-16).
     */
    public void paintAvatar(Graphics g, int x, int y, boolean mirrored, boolean highlighted, boolean large) {
        int s = large ? 2 : 1;
        if (!large && (timer / 400 & 1) == 1) {
            y--;
        }
        int skin = variant == 0 ? 0xf0c8a0 : 0x9a6a40;
        // shoes and legs, or a skirt for body shape 1
        fill(g, x, y, -6, -2, 12, 2, s, colourOf(items[4], 0x303030));
        if (avatar == 1) {
            g.setColor(colourOf(items[3], 0x505070));
            g.fillTriangle(x, y - 20 * s, x - 8 * s, y - 4 * s, x + 8 * s, y - 4 * s);
            fill(g, x, y, -3, -4, 2, 2, s, skin);
            fill(g, x, y, 1, -4, 2, 2, s, skin);
        } else {
            fill(g, x, y, -5, -12, 4, 10, s, colourOf(items[3], 0x505070));
            fill(g, x, y, 1, -12, 4, 10, s, colourOf(items[3], 0x505070));
        }
        fill(g, x, y, -6, -22, 12, 11, s, colourOf(items[2], 0xd0d0d0));
        // head, hair and eye
        g.setColor(skin);
        g.fillArc(x - 5 * s, y - 32 * s, 10 * s, 10 * s, 0, 360);
        g.setColor(colourOf(items[0], 0x202020));
        g.fillArc(x - 5 * s, y - 32 * s, 10 * s, 10 * s, 0, 180);
        fill(g, x, y, mirrored ? -3 : 2, -27, 1, 1, s, 0x000000);
        if (items[1] != 0) {
            fill(g, x, y, -6, -34, 12, 3, s, colourOf(items[1], 0));
        }
        if (highlighted) {
            g.setColor(0xffe000);
            int top = y - (avatarHeight + 3) * s;
            g.fillTriangle(x - 4, top - 6, x + 4, top - 6, x, top);
        }
    }

    // ---- the "data" record

    /**
     * Writes the record read back by readState. Only the player's record carries the new-item
     * markers; a member writes none.
     */
    public void writeState(DataOutputStream out) throws IOException {
        out.writeUTF(name == null ? "" : name);
        out.writeBoolean(greeting != null);
        if (greeting != null) {
            out.writeUTF(greeting);
        }
        out.writeInt(avatar);
        out.writeInt(variant);
        out.writeInt(score);
        out.writeInt(chips);
        out.writeInt(pendingChips);
        out.writeInt(savedChips);
        out.writeInt(solvedCount);
        out.writeInt(level);
        out.writeInt(lastMessageDay);
        out.writeBoolean(changed);
        out.writeInt(historyCount);
        out.writeInt(historyLimit);
        out.writeByte(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeInt(items[i]);
        }
        out.writeByte(quizAnswers.length);
        for (int i = 0; i < quizAnswers.length; i++) {
            out.writeByte(quizAnswers[i]);
        }
        out.writeInt(trophies.size());
        Enumeration keys = trophies.keys();
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            out.writeInt(id.intValue());
            out.writeInt(((Integer) trophies.get(id)).intValue());
        }
        int markerCount = this == DCCafeKakuro.player ? newItems.length : 0;
        out.writeInt(markerCount);
        for (int i = 0; i < markerCount; i++) {
            out.writeBoolean(newItems[i]);
        }
    }

    /**
     * Reads what writeState wrote, field for field.
     */
    public void readState(DataInputStream in) throws IOException {
        name = in.readUTF();
        greeting = in.readBoolean() ? in.readUTF() : null;
        avatar = in.readInt();
        variant = in.readInt();
        score = in.readInt();
        chips = in.readInt();
        pendingChips = in.readInt();
        savedChips = in.readInt();
        solvedCount = in.readInt();
        level = in.readInt();
        lastMessageDay = in.readInt();
        changed = in.readBoolean();
        historyCount = in.readInt();
        historyLimit = in.readInt();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int item = in.readInt();
            if (i < items.length) {
                items[i] = item;
            }
        }
        count = in.readByte();
        for (int i = 0; i < count; i++) {
            int answer = in.readByte();
            if (i < quizAnswers.length) {
                quizAnswers[i] = answer;
            }
        }
        trophies = new Hashtable();
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            Integer id = new Integer(in.readInt());
            trophies.put(id, new Integer(in.readInt()));
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            boolean isNew = in.readBoolean();
            if (i < newItems.length) {
                newItems[i] = isNew;
            }
        }
        updateMoves();
    }

    // ---- helpers

    // Points needed to reach a level: 0, 100, 300, 600, 1000, ...
    private static int pointsFor(int level) {
        return 50 * level * (level - 1);
    }

    // The last item whose unlock level is at most the given level.
    private static int limitFor(int level) {
        int last = 0;
        for (int i = 1; i < itemLevels.length; i++) {
            if (itemLevels[i] <= level) {
                last = i;
            }
        }
        return last;
    }

    private static int firstItem(int kind) {
        for (int i = 1; i < itemKinds.length; i++) {
            if (itemKinds[i] == kind) {
                return i;
            }
        }
        return 0;
    }

    private static int colourOf(int item, int bare) {
        return item > 0 && item < itemColours.length ? itemColours[item] : bare;
    }

    private static int intValue(Object value, int otherwise) {
        return value instanceof Integer ? ((Integer) value).intValue() : otherwise;
    }

    private static void fill(Graphics g, int x, int y, int dx, int dy, int w, int h, int s, int colour) {
        g.setColor(colour);
        g.fillRect(x + dx * s, y + dy * s, w * s, h * s);
    }

    private void updateMoves() {
        int next = getNextItem();
        pointsToNext = next == -1 ? 0 : pointsFor(itemLevels[next]) - score;
    }
}
