/*
 * Drives a screen of up to five Menu panels shown one at a time between left and right arrow
 * sprites. setupStage builds it in numbered steps: panels 0 to 2 come from entries of a
 * "!.!"-separated link list in Strings.config[4], and panels 3 and 4 are fixed text panels.
 * updateStage runs per frame on the current panel. It returns 2 once nextRequested is set. For
 * linkRequested it either switches to panel 4 for an empty entry or opens the entry with added
 * query parameters through platformRequest. All state is static and shared by both methods.
 */
import javax.microedition.lcdui.Image;

public final class StageController {
    /**
     * Holds the last URL passed to platformRequest.
     */
    private static String lastUrl;
    static Sprite leftArrow;
    static Sprite rightArrow;
    /**
     * Step 0 centres it for the panel height; step 2 replaces it with the tallest image height
     * plus 10, which buildPanel then uses.
     */
    static int panelY;
    /**
     * Tallest height among the built panels, set in step 6.
     */
    static int maxPanelHeight;
    static Menu[] panels;
    static Image[] images;
    static int currentIndex;
    /**
     * Read and cleared by updateStage, which then returns 2.
     */
    static boolean nextRequested;
    /**
     * Read and cleared by updateStage, which then acts on the current panel's link entry.
     */
    static boolean linkRequested;
    /**
     * Panel index remembered before updateStage switches to panel 4.
     */
    static int savedIndex;
    /**
     * Counts link entries whose text is not "none"; with no link list it stays 0 and the arrows
     * are not updated.
     */
    static int panelCount;
    /**
     * Each entry picks an index into typeImageIds and typeSpriteIds for link panels 0 to 2; -1
     * there means no icon.
     */
    private static int[] levelTypes;
    private static final int[] typeImageIds = new int[] { -1, 65646, 131074, 131076, -1, -1, -1, -1, -1 };
    private static final int[] typeSpriteIds = new int[] { -1, 457, 458, 456, 464, 465, -1, -1, -1 };

    /**
     * Runs one setup step per call, in rising order. Step 3 needs the arrays from steps 0 and 2.
     * buildPanel reads panelY from step 2 and narrows its width only once step 1 has loaded the
     * left arrow. Steps 4 and 5 do nothing.
     */
    public static void setupStage(final int step) {
        switch (step) {
            case 0: {
                StageController.panels = new Menu[5];
                StageController.panelCount = 0;
                StageController.panelY = (Strings.canvas.getHeight() - GameCanvas.panelHeight) / 2;
                StageController.images = new Image[4];
                break;
            }
            case 1: {
                StageController.leftArrow = new Sprite(Sprite.load(65642), false);
                StageController.rightArrow = new Sprite(Sprite.load(65644), false);
                break;
            }
            case 2: {
                (StageController.levelTypes = new int[3])[0] = 3;
                StageController.images[0] = Strings.loadImage(65546);
                StageController.levelTypes[1] = 2;
                StageController.images[1] = Strings.loadImage(65547);
                StageController.levelTypes[2] = 1;
                StageController.images[2] = Strings.loadImage(65545);
                StageController.images[3] = Strings.loadImage(65553);
                StageController.panelY = 0;
                for (int i = 0; i < StageController.images.length; ++i) {
                    if (StageController.images[i] != null && StageController.panelY < StageController.images[i].getHeight()) {
                        StageController.panelY = StageController.images[i].getHeight();
                    }
                }
                if (StageController.panelY == 0) {
                    // With no image loaded, falls back to this value.
                    StageController.panelY = Strings.canvas.getHeight() - GameCanvas.panelHeight / 2 + 10;
                    break;
                }
                StageController.panelY += 10;
                break;
            }
            case 3: {
                for (int j = 0; j < 3; ++j) {
                    if (!getLinkUrl(j).equals("none")) {
                        ++StageController.panelCount;
                        // Panel 0 has type 3, so it uses text 456 and icon 131076.
                        StageController.panels[j] = buildPanel(StageController.typeSpriteIds[StageController.levelTypes[j]], StageController.typeImageIds[StageController.levelTypes[j]], 20, 5);
                    }
                }
                break;
            }
            case 6: {
                // Panels 3 and 4 have no icon; offset 0 leaves out the second setOption for panel
                // 4.
                StageController.panels[3] = buildPanel(459, -1, 20, 5);
                StageController.panels[4] = buildPanel(460, -1, 0, 5);
                StageController.maxPanelHeight = 0;
                for (int k = 0; k < StageController.panels.length; ++k) {
                    if (StageController.panels[k] != null && StageController.maxPanelHeight < StageController.panels[k].height) {
                        StageController.maxPanelHeight = StageController.panels[k].height;
                    }
                }
                break;
            }
        }
    }

    public static int updateStage(final int delta) {
        // -1 marks a stage not yet shown, so the first call opens the first panel that is set.
        if (StageController.currentIndex == -1) {
            StageController.currentIndex = 0;
            // Step 6 always sets panel 3, so the search stops there at the latest.
            while (StageController.panels[StageController.currentIndex] == null) {
                ++StageController.currentIndex;
            }
            StageController.panels[StageController.currentIndex].show();
        }
        // The arrows animate only when at least one link panel exists.
        if (StageController.panelCount > 0) {
            StageController.leftArrow.update(delta);
            StageController.rightArrow.update(delta);
        }
        StageController.panels[StageController.currentIndex].update(delta);
        if (StageController.nextRequested) {
            StageController.nextRequested = false;
            return 2;
        }
        if (!StageController.linkRequested) {
            return 0;
        }
        StageController.linkRequested = false;
        // An empty link entry shows panel 4 instead of opening anything, and savedIndex remembers
        // the panel left.
        if (getLinkUrl(StageController.currentIndex).equals("nolink")) {
            StageController.savedIndex = StageController.currentIndex;
            StageController.currentIndex = 4;
            Strings.clearSoftKeys();
            StageController.panels[StageController.currentIndex].show();
            return 0;
        }
        // The entry gets aid, car and lng query parameters, lng taken from the current language
        // code.
        final String url = getLinkUrl(StageController.currentIndex) + "&aid=" + "YOUR_APP_ID" + "&car=" + Strings.config[1] + "&lng=" + Strings.languageCodes[Strings.languageIndex];
        try {
            // On MIDP, true means the request can only proceed after the MIDlet exits, so it
            // destroys itself.
            if (GameMidlet.instance.platformRequest(StageController.lastUrl = url)) {
                GameMidlet.instance.destroyApp(false);
            }
        }
        catch (Exception ex) {}
        return 0;
    }

    // Returns the entry at the given index of the link list, whose entries are separated by "!.!"
    private static String getLinkUrl(final int index) {
        String link = "";
        final String separator = "!.!";
        final String links = Strings.config[4];
        int entry = 0;
        if (Strings.config[4] != null) {
            for (int i = 0; i < links.length(); ++i) {
                boolean keep = true;
                final String ch = new StringBuffer().append(links.charAt(i)).append("").toString();
                // A "!" starts a separator only if the next two characters complete "!.!";
                // otherwise it is kept as text.
                if (ch.equals(new StringBuffer().append(separator.charAt(0)).append("").toString())) {
                    String candidate = ch;
                    for (int j = 1; j < separator.length() && i + j < links.length(); ++j) {
                        candidate = new StringBuffer().append(candidate).append(links.charAt(i + j)).toString();
                    }
                    if (candidate.equals(separator)) {
                        ++entry;
                        // Skips the rest of the separator; the loop's own increment passes its
                        // last character.
                        i += separator.length() - 1;
                        keep = false;
                    }
                }
                if (entry == index && keep) {
                    link = new StringBuffer().append(link).append(ch).toString();
                }
            }
            // Example: with "a!.!b", index 1 gives "b" and index 2 gives "", which becomes
            // "nolink"; a null list gives "none".
            if (link.equals("")) {
                link = "nolink";
            }
        }
        else {
            link = "none";
        }
        if (!link.equals("none")) {
            link.equals("nolink");
        }
        return link;
    }

    /**
     * Builds a panel with an optional icon row and a text row. iconId -1 leaves out the icon, and
     * offset 0 skips the second setOption call.
     */
    private static Menu buildPanel(final int textId, final int iconId, final int offset, final int padding) {
        final Menu panel = new Menu();
        panel.init(1, 2, 1);
        if (iconId != -1) {
            panel.addItem(0, 1, null, new Sprite(Sprite.load(iconId), false), 0);
        }
        // Starts at the screen width and narrows so one arrow fits on each side.
        int width = GameCanvas.panelWidth;
        // Example: a screen 240 wide, an arrow 16 wide and panelWidth 230 give 240 - 32 = 208.
        if (StageController.leftArrow != null && Strings.getWidth() - (StageController.leftArrow.getWidth() << 1) < GameCanvas.panelWidth) {
            width = Strings.getWidth() - (StageController.leftArrow.getWidth() << 1);
        }
        panel.addItem(1, 1, Strings.getString(textId), (Image[]) null, 0);
        // Height is the room below panelY less the soft keys and 20, but no less than a third of
        // the screen; with height 320, panelY 100 and soft keys 30 that is 170.
        if (Strings.canvas.getHeight() - StageController.panelY - Strings.getSoftKeyHeight() - 20 > Strings.canvas.getHeight() / 3) {
            panel.setSize(width, Strings.canvas.getHeight() - StageController.panelY - Strings.getSoftKeyHeight() - 20);
        }
        else {
            panel.setSize(width, Strings.canvas.getHeight() / 3);
        }
        panel.setFont(GameCanvas.fontLarge);
        panel.setOption(5, 1);
        if (offset != 0) {
            panel.setOption(offset, 0);
        }
        return panel;
    }
}
