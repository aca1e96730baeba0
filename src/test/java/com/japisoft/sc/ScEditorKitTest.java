/*
 * Checks ScEditorKit's matching and painting without a window. Descriptors are parsed from
 * properties text, scan results are written as group:start-end words, and colours are read from an
 * image of a sized pane that is never shown. The test sits in com.japisoft.sc so that it can reach
 * scan, Match and Group.
 */
package com.japisoft.sc;

import static com.japisoft.sc.SwingTestSupport.colors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.util.Properties;
import java.util.Set;

import javax.swing.JEditorPane;

import org.junit.Test;

public class ScEditorKitTest {

    /** The matches of the descriptor's groups in the line, as "group:start-end" words. */
    private static String scan(String descriptor, String line) throws Exception {
        // A new kit for each call, so no groups from an earlier descriptor remain.
        ScEditorKit kit = new ScEditorKit();
        kit.setSyntaxColorDescriptor(descriptor(descriptor));
        StringBuilder sb = new StringBuilder();
        for (ScEditorKit.Match m : kit.scan(line))
            sb.append(sb.length() == 0 ? "" : " ").append(m.group.name + ":" + m.start + "-" + m.end);
        return sb.toString();
    }

    private static Properties descriptor(String text) throws Exception {
        Properties prop = new Properties();
        prop.load(new StringReader(text));
        return prop;
    }

    @Test
    public void eachGroupTypeMatchesItsForm() throws Exception {
        // Token: one entry, the longest of those that match.
        assertEquals("kw:0-5 kw:6-8", scan("token_kw=if:ifdef", "ifdef if"));
        // Collection: a run of entries.
        assertEquals("num:2-5", scan("token_num=(1;2;3)", "x 123 4"));
        // Delimiter: to the end of the next end entry, else to the end of the line.
        assertEquals("c:2-9 c:12-16", scan("token_c=[/*;*/]", "a /* b */ c /* d"));
        assertEquals("c:2-6", scan("token_c=[//]", "a // b"));
        // Without ignoreTokenMatch_s, the ; after the closing quote at 3 is neither whitespace nor
        // in the empty tokenMatchEnd, so the match would be dropped.
        assertEquals("s:0-4", scan("token_s=[\";\"]\nignoreTokenMatch_s=true", "\"ab\";"));
        // The groups are tried in the order of their names; the first that matches wins.
        assertEquals("a:0-2", scan("token_b=ab\ntoken_a=ab", "ab"));
    }

    @Test
    public void tokenMatchIniAndEndBoundAMatchUnlessTheGroupIgnoresThem() throws Exception {
        String kw = "token_kw=if\ntokenMatchIni=(\ntokenMatchEnd=)\n";
        // The if in xif at 6 fails because x precedes it, the if in ifx at 9 fails because x
        // follows it, and the if at 13 ends the line, which counts as a delimiter.
        assertEquals("kw:1-3 kw:13-15", scan(kw, "(if) xif ifx if"));
        assertEquals("kw:1-3 kw:6-8 kw:9-11 kw:13-15", scan(kw + "ignoreTokenMatch_kw=true", "(if) xif ifx if"));
        // ; is not in tokenMatchEnd, so the only candidate is rejected.
        assertEquals("", scan(kw, "if;"));
    }

    @Test
    public void ignoreCaseAppliesToEveryComparison() throws Exception {
        String d = "token_kw=if\ntoken_c=[<a;b>]\ntokenMatchEnd=x\n";
        assertEquals("", scan(d, "IF <A B>"));
        // In IfX the match ends at 11 on X, which is accepted only because ignoreCase also applies
        // to the tokenMatchEnd character x; <A closes at B.
        assertEquals("kw:0-2 c:3-8 kw:9-11", scan(d + "ignoreCase=true", "IF <A B> IfX"));
    }

    @Test
    public void predefinedTokensAreReadBackAndGetValidTokenWritesThem() throws Exception {
        // The predefined tokens let : and ; be entries even though : splits the list; they match
        // at 1 and 3.
        assertEquals("sep:1-2 sep:3-4", scan("token_sep=%colon%:%semicolon%\nignoreTokenMatch_sep=true", "a:b;"));
        assertEquals("%colon%a%semicolon%", ScPredefinedToken.getValidToken(" :a; "));
        assertEquals("%colon%a%semicolon%", ScPredefinedToken.getValidToken("%colon%a%semicolon%"));
    }

    @Test
    public void colorsAreReadByNameOrRgbAndDefaultToBlack() throws Exception {
        assertEquals(Color.DARK_GRAY, ScEditorKit.Group.getColor("dark_gray"));
        assertEquals(new Color(1, 2, 3), ScEditorKit.Group.getColor("1:2:3"));
        assertEquals(Color.BLACK, ScEditorKit.Group.getColor(null));
    }

    @Test
    public void theViewPaintsMatchesInTheirColourWithUnderlineAndBorder() throws Exception {
        JEditorPane ep = new JEditorPane();
        ScEditorKit kit = new ScEditorKit();
        ep.setEditorKit(kit);
        ep.setSize(300, 100);
        ep.setText("kw x\tz");
        int green = 0x00ff00, red = 0xff0000, blue = 0x0000ff;
        // With no descriptor the kit has no groups, so kw is not painted green.
        assertFalse(colors(ep, 0, 2).contains(green));

        // A space and a tab paint no glyph: their red and blue come from the underline and border.
        kit.setSyntaxColorDescriptor(descriptor("token_k=kw\ncolor_k=green\n"
                + "token_u=\\ \nunderline_u=true\ncolor_u=red\nignoreTokenMatch_u=true\n"
                + "token_b=\\t\nborder_b=true\ncolor_b=blue\nignoreTokenMatch_b=true"));
        assertTrue(colors(ep, 0, 2).contains(green));
        assertTrue(colors(ep, 2, 3).contains(red));
        assertTrue(colors(ep, 4, 5).contains(blue));
        Set<Integer> plain = colors(ep, 5, 6);
        // z at offset 5 is in no group, so it is painted in the pane's foreground only.
        assertTrue(plain.contains(ep.getForeground().getRGB() & 0xffffff));
        assertFalse(plain.contains(red) || plain.contains(blue) || plain.contains(green));
    }
}
