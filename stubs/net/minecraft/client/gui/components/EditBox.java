// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.EditBox (a one-line text field: typed characters append, Backspace deletes, a responder hears each change).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A text field. The cursor stays at the end: typing appends, Backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    /** Sets the text (cut to the maximum length) and tells the responder. */
    public void m_94144_(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!v.equals(value)) {
            value = v;
            if (responder != null) responder.accept(value);
        }
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
    }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_94202_(int color) { this.textColor = color; }

    /** Shows or hides the field. */
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }

    public boolean m_94213_() { return this.f_93624_; }

    /** Sets who hears each change of the text. */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!this.f_93624_ || !this.m_93696_()) return false;
        if (keyCode == 259) {
            if (editable && !value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return keyCode != 256 && keyCode != 257 && keyCode != 258 && keyCode != 335;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = this.f_93624_ && mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_ && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        this.m_93692_(inside);
        return inside;
    }
}
