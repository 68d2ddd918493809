/*
 * Wraps one MIDP Font so text is measured and drawn through a single object, and each draw call
 * first switches the Graphics to that font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontWrapper
{
    Font font;
    
    public FontWrapper(final Font font) {
        this.font = font;
    }
    
    public final int stringWidth(final String text) {
        return this.font.stringWidth(text);
    }
    
    public final int charWidth(final char c) {
        return this.font.charWidth(c);
    }
    
    public final void drawString(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        graphics.setFont(this.font);
        graphics.drawString(text, x, y, anchor);
    }
    
    public final void drawChar(final Graphics graphics, final char c, final int x, final int y) {
        graphics.setFont(this.font);
        // Characters are always anchored at their top-left corner.
        graphics.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
