package com.japisoft.sc;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Plain-text editor kit whose views colour each line by a syntax-colour descriptor: the keys that
 * Form edits (ignoreCase, tokenMatchIni, tokenMatchEnd and, per group, token_, color_, underline_,
 * border_ and ignoreTokenMatch_). Nothing is coloured until a descriptor is given, and the views
 * read the current one each time they paint.
 */
public class ScEditorKit extends DefaultEditorKit
{
    /**
     * Group types, from the form of token_<group>: "a:b", "(a;b)" and "[a;b]".
     */
    static final int TYPE_TOKEN = 0;
    static final int TYPE_COLLECTION = 1;
    static final int TYPE_DELIMITER = 2;

    private boolean ignoreCase;
    private String tokenMatchIni = "";
    private String tokenMatchEnd = "";
    private Group[] groups = new Group[0];

    public ScEditorKit()
    {
    }

    public ScEditorKit(String fileName) throws FileNotFoundException
    {
        readSyntaxColorDescriptor(fileName);
    }

    public void readSyntaxColorDescriptor(String fileName) throws FileNotFoundException
    {
        read(new FileInputStream(fileName));
    }

    public void readSyntaxColorDescriptor(URL url) throws IOException
    {
        read(url.openStream());
    }

    private void read(InputStream in)
    {
        Properties prop = new Properties();
        try {
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setSyntaxColorDescriptor(prop);
    }

    /**
     * Replaces the descriptor. Groups are tried in the order of their names.
     */
    public void setSyntaxColorDescriptor(Properties prop)
    {
        ignoreCase = "true".equals(prop.getProperty("ignoreCase"));
        tokenMatchIni = prop.getProperty("tokenMatchIni", "");
        tokenMatchEnd = prop.getProperty("tokenMatchEnd", "");

        TreeSet<String> names = new TreeSet<>();
        for (String key : prop.stringPropertyNames())
            if (key.startsWith("token_"))
                names.add(key.substring(6));

        List<Group> list = new ArrayList<>();
        for (String name : names)
            list.add(new Group(name, prop));
        groups = list.toArray(new Group[0]);
    }

    public ViewFactory getViewFactory()
    {
        return new ViewFactory() {
            public View create(Element elem) {
                return new ScView(elem, ScEditorKit.this);
            }
        };
    }

    /**
     * Scans one line from left to right. At each position the first group that matches gives a
     * match and the scan goes on after it; otherwise it goes on at the next character.
     */
    List<Match> scan(String line)
    {
        Group[] tried = groups;
        List<Match> matches = new ArrayList<>();
        int pos = 0;
        while (pos < line.length()) {
            int end = -1;
            for (int i = 0; i < tried.length && end == -1; i++) {
                end = match(tried[i], line, pos);
                if (end > -1)
                    matches.add(new Match(pos, end, tried[i]));
            }
            pos = (end == -1) ? pos + 1 : end;
        }
        return matches;
    }

    /**
     * End of the group's match at pos, or -1. A Token is its longest entry, a Collection a run of
     * entries, a Delimiter runs from its first entry to the end of the next second entry, or to the
     * end of the line.
     */
    private int match(Group group, String line, int pos)
    {
        int end = -1;
        if (group.type != TYPE_DELIMITER) {
            end = longest(group.entries, line, pos);
            if (group.type == TYPE_COLLECTION)
                for (int next = end; next > -1; next = longest(group.entries, line, next))
                    end = next;
        } else
        if (group.entries.length > 0
                && line.regionMatches(ignoreCase, pos, group.entries[0], 0, group.entries[0].length())) {
            end = line.length();
            if (group.entries.length > 1) {
                int close = indexOf(line, group.entries[1], pos + group.entries[0].length());
                if (close > -1)
                    end = close + group.entries[1].length();
            }
        }

        if (end > -1 && !group.ignoreTokenMatch
                && !(isDelimiter(line, pos - 1, tokenMatchIni) && isDelimiter(line, end, tokenMatchEnd)))
            return -1;
        return end;
    }

    private int longest(String[] entries, String line, int pos)
    {
        int end = -1;
        for (String entry : entries)
            if (pos + entry.length() > end && line.regionMatches(ignoreCase, pos, entry, 0, entry.length()))
                end = pos + entry.length();
        return end;
    }

    /**
     * True beyond either end of the line, on whitespace and on any of the given characters.
     */
    private boolean isDelimiter(String line, int pos, String chars)
    {
        return pos < 0 || pos >= line.length() || Character.isWhitespace(line.charAt(pos))
                || indexOf(chars, line.substring(pos, pos + 1), 0) > -1;
    }

    private int indexOf(String s, String part, int from)
    {
        for (int i = from; i + part.length() <= s.length(); i++)
            if (s.regionMatches(ignoreCase, i, part, 0, part.length()))
                return i;
        return -1;
    }

    /**
     * A group of entries with its style, read from the descriptor's keys that end in _<name>.
     */
    static final class Group
    {
        final String name;
        final int type;
        final String[] entries;
        final Color color;
        final boolean underline;
        final boolean border;
        final boolean ignoreTokenMatch;

        Group(String name, Properties prop)
        {
            this.name = name;
            String desc = prop.getProperty("token_" + name);
            if (desc.startsWith("[") && desc.endsWith("]"))
                type = TYPE_DELIMITER;
            else
            if (desc.startsWith("(") && desc.endsWith(")"))
                type = TYPE_COLLECTION;
            else
                type = TYPE_TOKEN;
            if (type != TYPE_TOKEN)
                desc = desc.substring(1, desc.length() - 1);

            StringTokenizer st = new StringTokenizer(desc, type == TYPE_TOKEN ? ":" : ";");
            entries = new String[st.countTokens()];
            for (int i = 0; i < entries.length; i++)
                entries[i] = ScPredefinedToken.getText(st.nextToken());

            color = getColor(prop.getProperty("color_" + name));
            underline = "true".equals(prop.getProperty("underline_" + name));
            border = "true".equals(prop.getProperty("border_" + name));
            ignoreTokenMatch = "true".equals(prop.getProperty("ignoreTokenMatch_" + name));
        }

        /**
         * A lowercase Color constant name or "r:g:b"; anything else gives black.
         */
        static Color getColor(String s)
        {
            if (s == null)
                return Color.BLACK;
            StringTokenizer st = new StringTokenizer(s, ":");
            if (st.countTokens() == 3)
                return new Color(Integer.parseInt(st.nextToken()),
                                 Integer.parseInt(st.nextToken()),
                                 Integer.parseInt(st.nextToken()));
            try {
                return (Color) Color.class.getField(s.toUpperCase()).get(null);
            } catch (ReflectiveOperationException e) {
                return Color.BLACK;
            }
        }
    }

    /**
     * The characters from start to end of a line that a group matched.
     */
    static final class Match
    {
        final int start;
        final int end;
        final Group group;

        Match(int start, int end, Group group)
        {
            this.start = start;
            this.end = end;
            this.group = group;
        }
    }

    /**
     * Paints each line on its own: the matches of the kit's scan in their group's style, the rest
     * in the pane's foreground. Selected text keeps the pane's selection colour.
     */
    private static class ScView extends PlainView
    {
        private final ScEditorKit kit;

        ScView(Element elem, ScEditorKit kit)
        {
            super(elem);
            this.kit = kit;
        }

        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
                throws BadLocationException
        {
            Map<?, ?> hints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            if (hints != null)
                g.addRenderingHints(hints);

            Element line = getElement().getElement(getElement().getElementIndex(p0));
            int start = line.getStartOffset();
            // Each line element ends with its newline, which is left out of the scan.
            String text = getDocument().getText(start, line.getEndOffset() - 1 - start);

            int pos = p0;
            for (Match m : kit.scan(text)) {
                int from = Math.max(start + m.start, pos);
                int to = Math.min(start + m.end, p1);
                if (from < to) {
                    x = draw(g, x, y, pos, from, null);
                    x = draw(g, x, y, from, to, m.group);
                    pos = to;
                }
            }
            return draw(g, x, y, pos, p1, null);
        }

        private float draw(Graphics2D g, float x, float y, int p0, int p1, Group group)
                throws BadLocationException
        {
            if (p0 >= p1)
                return x;
            g.setColor(group == null ? getContainer().getForeground() : group.color);
            Segment s = new Segment();
            getDocument().getText(p0, p1 - p0, s);
            float end = Utilities.drawTabbedText(s, x, y, g, this, p0);

            if (group != null && group.underline)
                g.draw(new Line2D.Float(x, y + 1, end - 1, y + 1));
            if (group != null && group.border) {
                FontMetrics fm = g.getFontMetrics();
                g.draw(new Rectangle2D.Float(x, y - fm.getAscent(), end - x - 1, fm.getHeight() - 1));
            }
            return end;
        }
    }

}
