package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's MutableComponent: literal or translatable contents, a style and siblings. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return withStyle(change);
    }

    /** This component's own text, without its siblings. */
    public String contents() {
        if (text != null) return text;
        Language lang = Language.getInstance();
        String pattern = lang.has(key) ? lang.getOrDefault(key) : fallback != null ? fallback : key;
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder b = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            // Any letter is accepted as a conversion here, where Minecraft allows only s and %.
            if (m.group(2).equals("%")) {
                arg = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments gives empty text here; Minecraft instead shows the
                // whole pattern unformatted.
                Object a = i < args.length ? args[i] : "";
                arg = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(b, Matcher.quoteReplacement(arg));
        }
        m.appendTail(b);
        return b.toString();
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, fallback, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** The text as the game shows it, with each click command beside the text it is on. */
    public static String shown(Component c) {
        if (!(c instanceof MutableComponent m)) return c.getString();
        StringBuilder b = new StringBuilder(m.contents());
        for (Component s : m.siblings) b.append(shown(s));
        ClickEvent click = m.style.getClickEvent();
        if (click != null) b.append(" <click: ").append(click.getValue()).append('>');
        return b.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
