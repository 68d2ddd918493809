import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Builds the menus and dialogs that the game screens show.
public final class GameCanvas extends Canvas implements Runnable {
  public int focusIndex;

  public int cursorRow;

  static Sprite[] sprites;

  byte[] dataBytes;

  public static int[] frameBuffer;

  public static int[] paletteData;

  int playIndex;

  int stateIndex;

  Menu[] widgets;

  int keyCode;

  public static int screenWidth;

  public static int screenHeight;

  public String[] strings;

  boolean autoNumber;

  int scrollValue;

  private int[] slotItems;

  public static MenuFont fontLarge;

  static String[] encodedKeys;

  static long timeBase;

  // Stored checksums; each builder returns early when the hash of its key
  // no longer matches.
  private static int checkpointKey = -1919310907;

  static long frameTime = 1841584988;

  static int checksumA = 466154309;

  private static int checksumC = 551661998;

  static long checksumD = 466154309;

  private static int checksumF = -270746416;

  private static long introScreenId = -779149751;

  public static void addFooterItems(Menu menu) {
    if (introScreenId != hashString(encodedKeys[17]) - timeBase) {
      return;
    }
    String text = Strings.getString(92);
    Sprite icon = sprites[264];
    int x = Strings.footerValue;
    int y = 0;
    Sprite localIcon = icon;
    String localText = text;
    Menu localMenu = menu;

    if (isDemoExpired()) {
    } else {
      localMenu.addItem(4, 4, localText, localIcon, 102);
      localMenu.addEntry(4, null, null, x, 6);
    }
  }

  /**
   * Shows an optional message and up to two options. A messageId of -1 leaves out the message, and
   * a yesId or noId of 0 leaves out that option. Returns null when the hash check fails.
   */
  public static Menu createDialog(int titleId, int messageId, String[] args,
      int yesId, int noId) {
    if (checksumD != hashString(encodedKeys[11]) - timeBase) {
      return null;
    }
    Menu menu = newMenu(1, 1, titleId);
    if (messageId != -1) {
      String text = Strings.getString(messageId);
      if (args != null) {
        text = Strings.format(text, args);
      }
      menu.addItem(0, 1, text, (Image[]) null, 0);
    }
    menu.setPosition(screenWidth, screenHeight);
    menu.setFont(fontLarge);
    if (noId != 0) {
      menu.setOption(noId, 1);
    }
    if (yesId != 0) {
      menu.setOption(yesId, 0);
    }
    return menu;
  }

  public final void buildSelectMenu() {
    if (checksumC != hashString(encodedKeys[10]) - timeBase) {
      return;
    }
    // Each item's last argument is the widgets index or action it opens, so the 47 + i summaries
    // below must stay in step with the ids given to their items.
    widgets[85] = newMenu(0, 5, 297);
    widgets[85].addItem(0, 0, Strings.getString(359), (Image[]) null, 516);

    widgets[47] = createSummaryMenu(0);
    if (DCCafeKakuro.linkEnabled) {
      widgets[85].addItem(1, 0, Strings.getString(299), (Image[]) null, 86);

      // The rows are the label, the overall entry and one per unit. Units with no count are
      // skipped and leave their rows empty.
      widgets[86] = newMenu(0, 2 + DCCafeKakuro.puzzle.unitCount, 0);
      widgets[86].addLabel(Strings.getString(336));
      widgets[86].addItem(0, 0, Strings.getString(340), (Image[]) null, 47);

      if (DCCafeKakuro.puzzle.hasProfile()) {
        // Starts at 1 because unit 0 is the overall summary, which is already built into
        // widgets[47].
        for (int i = 1; i < DCCafeKakuro.puzzle.unitCount; i++) {
          if (DCCafeKakuro.puzzle.units[i].getCount() > 0) {
            widgets[86].addItem(i, 0, DCCafeKakuro.puzzle.units[i].name,
                (Image[]) null, 47 + i);
            widgets[47 + i] = createSummaryMenu(i);
          }
        }
      }
      widgets[86].setOption(0, 0);
      widgets[86].setOption(5, 1);
      widgets[86].setPosition(screenWidth, screenHeight);
    } else {
      widgets[85].addItem(1, 0, Strings.getString(340), (Image[]) null, 47);
    }

    if (DCCafeKakuro.linkEnabled && DCCafeKakuro.playMode != 1) {
      widgets[85].addItem(2, 0, Strings.getString(335), (Image[]) null, 511);
    }
    widgets[85].setOption(0, 0);
    widgets[85].setOption(5, 1);
    widgets[85].setPosition(screenWidth, screenHeight);
  }

  /**
   * Two passes over rewardTable. The first sizes the layout and the second fills it, so both must
   * skip the same entries. Each reward with a positive amount takes two rows, an icon and a text
   * line; count starts at 2.
   */
  private static Menu createSummaryMenu(int unitIndex) {
    if (checkpointKey != hashString(encodedKeys[0]) - timeBase) {
      return null;
    }
    Menu menu = new Menu();
    int count = 2;
    if (DCCafeKakuro.rewardTable != null) {
      Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
      while (enumeration.hasMoreElements()) {
        Integer key = (Integer) enumeration.nextElement();
        Vector entry = (Vector) DCCafeKakuro.rewardTable.get(key);
        if (entry != null) {
          int amount = DCCafeKakuro.puzzle.units[unitIndex]
              .countFor(key.intValue());
          if (amount > 0) {
            count++;
            count++;
          }
        }
      }
    }
    menu.setLayout(2, count + 1, 0);
    int index = 0;
    if (unitIndex == 0) {
      menu.addLabel(Strings.getString(340));
      // No reward rows were counted, so the overall summary shows a placeholder line instead.
      if (count == 2) {
        menu.addItem(0, 1, Strings.getString(406), (Image[]) null, 0);
      }
    } else {
      menu.addLabel(DCCafeKakuro.puzzle.getUnitName(unitIndex));
    }

    if (DCCafeKakuro.rewardTable != null && count > 2) {
      Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
      while (enumeration.hasMoreElements()) {
        Integer id = (Integer) enumeration.nextElement();
        Vector entry;
        if ((entry = (Vector) DCCafeKakuro.rewardTable.get(id)) == null) {
          continue;
        }
        String name = (String) entry.elementAt(0);
        int icon = ((Integer) entry.elementAt(1)).intValue();
        int amount;
        if ((amount = DCCafeKakuro.puzzle.units[unitIndex].countFor(id
            .intValue())) > 0) {
          // A missing icon adds no row, so a sized row can stay unused.
          if (DCCafeKakuro.boardIcons[icon] != null) {
            menu.addItem(index++, 1, "", DCCafeKakuro.boardIcons[icon], 0);
          }

          String format = Strings.getString(280);

          String line = Strings.format(format, new String[] {
              name, new StringBuffer().append("").append(amount).toString()
          });
          menu.addItem(index++, 1, line, (Image[]) null, 0);
        }
      }
    }
    menu.setPosition(screenWidth, screenHeight);
    menu.setOption(5, 1);
    return menu;
  }

  private void buildGaugeMenu() {
    if (checksumF != hashString(encodedKeys[14]) - timeBase) {
      return;
    }
    widgets[71] = new Menu();
    widgets[71].setLayout(1, 7, 1);
    if (DCCafeKakuro.playMode != 1) {
      widgets[71].addLabel(DCCafeKakuro.puzzle.profileName);
    } else {
      widgets[71].addLabel(Strings.getString(349));
    }

    // Five gauge caps side by side, each step being the cap width plus 2 pixels.
    Image image = Image
        .createImage(
            (DCCafeKakuro.gaugeBottom.getWidth() + 2) * 5,
            DCCafeKakuro.gaugeBottom.getHeight() + 3);
    Graphics g = image.getGraphics();
    g.setColor(0x00B2B74E);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    int offset = DCCafeKakuro.gaugeBottom.getX();
    for (int i = 0; i < 5; i++) {
      // Caps below the reached stage are drawn with gaugeBottom, the rest with gaugeCap.
      if (i < DCCafeKakuro.puzzle.stage) {
        DCCafeKakuro.gaugeBottom.drawCap(g, offset, 0);
      } else {
        DCCafeKakuro.gaugeCap.drawCap(g, offset, 0);
      }
      offset += DCCafeKakuro.gaugeBottom.getWidth() + 2;
    }
    widgets[71].addItem(2, 1, null, new Image[] {
      image
    }, 0);

    if (DCCafeKakuro.puzzle.stage < 5) {
      widgets[71].addItem(3, 1, Strings.getString(346), (Image[]) null, 0);

      Image topImage = Image.createImage(DCCafeKakuro.gaugeTop.getWidth() + 2,
          DCCafeKakuro.gaugeTop.getHeight() + 3);
      int position = DCCafeKakuro.puzzle.getTotal() - DCCafeKakuro.puzzle.progress;
      int width;
      if (DCCafeKakuro.playMode != 1 && DCCafeKakuro.puzzle.hasProfile()) {
        // The fill is the part of the stage threshold already covered, scaled to gaugeMax. The
        // multiply comes before the integer divide: with gaugeMax 40, threshold 10 and position 4,
        // the width is 40 * 6 / 10 = 24.
        width = DCCafeKakuro.gaugeMax * (frameBuffer[DCCafeKakuro.puzzle.stage] - position)
            / frameBuffer[DCCafeKakuro.puzzle.stage];
      } else {
        width = DCCafeKakuro.gaugeMax * (paletteData[DCCafeKakuro.puzzle.stage] - position)
            / paletteData[DCCafeKakuro.puzzle.stage];
      }
      g = topImage.getGraphics();
      g.setColor(0x00B2B74E);
      g.fillRect(0, 0, topImage.getWidth(), topImage.getHeight());
      DCCafeKakuro.gaugeTop.drawCap(g, DCCafeKakuro.gaugeTop.getX(), 0);
      // The clip cuts the fill image to the computed width, so only that part of it shows over the
      // empty gauge.
      g.setClip(0, 0, width, DCCafeKakuro.gaugeTop.getHeight());
      DCCafeKakuro.gaugeFill.drawCap(g, DCCafeKakuro.gaugeTop.getX(), 0);
      widgets[71].addItem(4, 1, null, new Image[] {
        topImage
      }, 0);
    }

    if (DCCafeKakuro.playMode != 1) {
      widgets[71].addItem(
          5,
          1,
          Strings.format(Strings.getString(345),
              new String[] {
                  DCCafeKakuro.puzzle.saveTag
              }), (Image[]) null, 0);
      widgets[71].addItem(6, 1, Strings.getString(462), (Image[]) null, 0);
      widgets[71].setOption(29, 0);
    }
    widgets[71].setOption(5, 1);
    widgets[71].setPosition(screenWidth, screenHeight);
  }

  private void buildSettingsMenu() {
    if (checkpointKey != hashString(encodedKeys[0]) - timeBase) {
      return;
    }
    // One row per stored name, plus two fixed rows at the end. Every element of strings must be
    // non-null, because equals is called on it.
    int count = 2;
    if (strings != null) {
      count += strings.length;
    }

    widgets[69] = newMenu(0, count, 232);
    if (strings != null) {
      for (int i = 0; i < strings.length; i++) {
        // The current profile's name is left out, and its row index stays unused.
        if (!strings[i].equals(DCCafeKakuro.puzzle.profileName)) {
          widgets[69].addItem(i, 0, strings[i], (Image[]) null, i);
        }
      }
    }

    widgets[69].addItem(count - 2, 0, Strings.getString(237), (Image[]) null,
        89);
    widgets[69].addItem(count - 1, 0, Strings.getString(344), (Image[]) null,
        505);
    widgets[69].setOption(0, 0);
    widgets[69].setOption(5, 1);
    widgets[69].setPosition(screenWidth, screenHeight);

    widgets[89] = newMenu(0, 2, -1);
    widgets[89].addLabel(Strings.getString(341));
    widgets[89].addInputItem(0, 0, "", Strings.getString(342), 24, 0);
    widgets[89].addItem(1, 0, Strings.getString(341), (Image[]) null, 504);
    widgets[89].setOption(0, 0);
    widgets[89].setOption(5, 1);
    widgets[89].setPosition(screenWidth, screenHeight);
  }

  private void buildRankMenu() {
    if (checksumD != hashString(encodedKeys[11]) - timeBase) {
      return;
    }
    if (slotItems == null) {
      slotItems = new int[5];
    }

    int[] counts = new int[5];

    // One menu per kind, at widgets[11] to widgets[15], so getKind must return 0 to 4.
    for (int i = 11; i < 16; i++) {
      widgets[i] = newMenu(0, 15, 0);
      widgets[i].setFont(fontLarge);
      widgets[i].addLabel(Strings.getString(Clue.labels[i - 11]));
    }

    for (int i = 0; i < Clue.values.length; i++) {
      String name;
      if ((name = DCCafeKakuro.player.getName(i)).length() <= 0) {
        continue;
      }

      int kind = DCCafeKakuro.player.getKind(i);
      // Counts are raised before use, so the items of each kind start at row 1, below the label.
      counts[kind]++;

      // The limit check runs first, so an entry past the limit is never shown as completed or
      // primary.
      if (i > DCCafeKakuro.player.getLimit()) {
        widgets[11 + kind].addItem(counts[kind], 0, name, sprites[241], i);
        widgets[11 + kind].slotFlags[counts[kind]] = 1;
        continue;
      }

      if (Clue.isCompleted(i)) {
        widgets[11 + kind].addItem(counts[kind], 0, name, sprites[242], i);
        continue;
      }

      boolean flag;
      if (flag = (DCCafeKakuro.player.getPrimary(kind) == i)) {
        // Remembers the primary entry's row for each kind.
        slotItems[kind] = counts[kind];
      }

      widgets[11 + kind].addItem(counts[kind], 0, name, flag ? sprites[240]
          : null, i);
    }

    for (int i = 11; i < 16; i++) {
      // Subtraction binds tighter than the shift, so this is half of the height difference,
      // centring the menu.
      int y = Strings.canvas.getHeight() - Strings.getHeight() >> 1;

      widgets[i].setPosition(screenWidth, y);

      widgets[i].setOption(0, 0);
      widgets[i].setOption(10, 1);
    }

    widgets[104] = createDialog(360, 361, null, 0, 5);
  }

  /**
   * A titleId of -1 gives a menu without a label. Returns null when the hash check fails.
   */
  private static Menu newMenu(int columns, int rows, int titleId) {
    if (frameTime != hashString(encodedKeys[7]) - timeBase) {
      return null;
    }
    Menu menu = new Menu();
    menu.setLayout(columns, rows, 0);
    if (titleId != -1) {
      menu.addLabel(Strings.getString(titleId));
    }
    return menu;
  }

  public static int getBuildNumber() {
    // Returns 0 instead of the build number when the hash check fails.
    if (checksumA != hashString(encodedKeys[8]) - timeBase) {
      return 0;
    }
    return 276;
  }
}
