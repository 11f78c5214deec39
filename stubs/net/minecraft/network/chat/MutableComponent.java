// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.MutableComponent (a component that can be styled and appended to).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    protected MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args);
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    /** The translation arguments (empty for literal text). */
    public Object[] getArgs() {
        return args;
    }

    @Override
    public String getContentsText() {
        // A translatable component gives its raw key here and is never translated, whereas the
        // real game turns the key into text through the loaded language when the text is read.
        return key != null ? key : text;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = m_6879_();
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.m_6881_());
        return c;
    }

    @Override
    public MutableComponent m_6879_() {
        return new MutableComponent(text, key, fallback, args.clone());
    }

    /** setStyle */
    public MutableComponent m_6270_(Style s) {
        this.style = s;
        return this;
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String s) {
        return m_7220_(Component.m_237113_(s));
    }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(style));
    }

    /** withStyle(Style): the given style over the current one */
    public MutableComponent m_130948_(Style s) {
        return m_6270_(s.m_131146_(style));
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... fs) {
        return m_6270_(style.m_131152_(fs));
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) {
        return m_6270_(style.m_131157_(f));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutableComponent c)) return false;
        return java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}";
    }
}
