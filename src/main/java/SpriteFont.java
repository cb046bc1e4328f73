/*
 * Bitmap font built from numbered asset parts. It measures and draws strings glyph by glyph, or
 * hands both jobs to the object from g.a() when useSystemFont is set. The constructor merges all
 * parts into three parallel arrays sorted by character, which indexOfChar binary-searches.
 * getStringWidth and drawString add the same advance per character and both skip characters
 * without a glyph, so measured widths match drawn ones; wrapText breaks text into lines by those
 * widths. formatMessage is a separate static placeholder substitution.
 */
import com.herocraft.sdk.android.jh;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class SpriteFont {
    /**
     * glyphs, glyphMetrics and charIndex are parallel, with entry i of each belonging to one
     * character; each metric holds x offset, y offset and advance, as drawString uses them.
     */
    private jh[] glyphs;
    private byte[][] glyphMetrics;
    private char[] charIndex;
    private int baseHeight;
    /**
     * Spaces have no glyph. Measuring and drawing add this width, taken from the space entry of
     * the last part that had one.
     */
    private int spaceWidth;
    public boolean useSystemFont = false;
    private static boolean legacyFlag = false;
    /**
     * When set, measuring and drawing both uppercase the string, so widths stay matched to what is
     * drawn.
     */
    private static boolean upperCase = false;

    public SpriteFont(String path) {
        this(path, 0);
    }

    public SpriteFont(String path, int variant) {
        Vector glyphVec = new Vector();
        Vector metricsVec = new Vector();
        boolean done = false;
        String chars = "";
        int part = 0;

        // Reads the numbered font parts (<path>N.dat / <path>N.pak) until one is missing
        while (!done) {
            InputStream dataStream = com.herocraft.sdk.android.a.e(path + part + ".dat");
            if (dataStream == null) {
                done = true;
            } else {
                DataInputStream data = new DataInputStream(dataStream);
                if (data == null) {
                    done = true;
                } else {
                    int count;
                    char[] indices;
                    byte[][] metrics;
                    try {
                        count = data.readByte() & 255;
                        indices = new char[count];
                        metrics = new byte[count][3];
                        for (int i = 0; i < count; i++) {
                            indices[i] = data.readChar();
                            metrics[i][0] = data.readByte();
                            metrics[i][1] = data.readByte();
                            metrics[i][2] = data.readByte();
                        }
                        this.baseHeight = data.readByte();
                        com.herocraft.sdk.android.a.a(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A read failure in any part ends construction here, before the merged
                        // arrays below are filled.
                        return;
                    }

                    InputStream pakStream = com.herocraft.sdk.android.a.e(path + part + ".pak");
                    ImagePack pak = new ImagePack(pakStream);
                    for (int i = 0; i < count; i++) {
                        if (indices[i] != ' ') {
                            chars += indices[i];
                            metricsVec.addElement(metrics[i]);
                            // The image key is the entry's position within this part, together
                            // with the variant.
                            glyphVec.addElement(pak.getImage("" + i, "" + variant));
                        } else {
                            this.spaceWidth = metrics[i][2];
                        }
                    }
                    part++;
                }
            }
        }

        // The three lists were appended together, so index i names one character in each. A
        // character present in two parts is kept twice, and the search returns whichever copy it
        // reaches.
        int total = chars.length();
        this.charIndex = new char[total];
        chars.getChars(0, total, this.charIndex, 0);
        this.glyphs = new jh[total];
        glyphVec.copyInto(this.glyphs);
        this.glyphMetrics = new byte[total][];
        int size = metricsVec.size();
        for (int i = 0; i < size; i++) {
            this.glyphMetrics[i] = (byte[]) metricsVec.elementAt(i);
        }

        // Sort characters (with their glyphs and metrics) so indexOfChar can binary search
        for (int i = 0; i < total; i++) {
            char min = this.charIndex[i];
            int pos = i;
            for (int j = i + 1; j < total; j++) {
                if (min > this.charIndex[j]) {
                    min = this.charIndex[j];
                    pos = j;
                }
            }
            // Selection sort that swaps all three arrays together. Example: for "ba", i = 0 finds
            // 'a' at 1 and swaps to give "ab".
            if (i != pos) {
                char tempChar = this.charIndex[i];
                jh tempGlyph = this.glyphs[i];
                byte[] tempMetric = this.glyphMetrics[i];
                this.charIndex[i] = this.charIndex[pos];
                this.glyphs[i] = this.glyphs[pos];
                this.glyphMetrics[i] = this.glyphMetrics[pos];
                this.charIndex[pos] = tempChar;
                this.glyphs[pos] = tempGlyph;
                this.glyphMetrics[pos] = tempMetric;
            }
        }
    }

    /**
     * Needs charIndex sorted ascending; -1 means no glyph, and both callers skip such characters.
     * Example: in "ABC", 'C' first probes 'B' at 1, low moves to 2, and 2 is returned.
     */
    private int indexOfChar(char ch) {
        int low = 0;
        int high = this.charIndex.length - 1;
        do {
            int mid = (high + low) >> 1;
            char val = this.charIndex[mid];
            if (val > ch) {
                high = mid - 1;
            } else if (val < ch) {
                low = mid + 1;
            } else {
                return mid;
            }
        } while (low <= high);
        return -1;
    }

    // Replaces {n} placeholders with params[n]
    public static String formatMessage(String str, Object[] params) {
        StringBuffer sb = new StringBuffer();
        boolean inPlaceholder = false;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            if (inPlaceholder) {
                // Example: "Score {0}" with params {42} reads "0" between here and the '}' and
                // gives "Score 42".
                int end = str.indexOf('}', i);
                if (end > -1) {
                    try {
                        int index = Integer.parseInt(str.substring(i, end));
                        // An index past the end of params drops the placeholder.
                        if (index < params.length) {
                            sb.append(params[index]);
                        }
                    } catch (Exception e) {
                        // Non-numeric text passes through: "{ab}" emits "{a", then 'b' and '}'
                        // follow as plain characters.
                        sb.append('{').append(str.charAt(i));
                        end = i;
                    }
                    i = end;
                } else {
                    // With no later '}', the '{' and the next character are copied, so "{5" stays
                    // "{5".
                    sb.append('{').append(str.charAt(i));
                }
                inPlaceholder = false;
            } else {
                char c = str.charAt(i);
                if (c == '{') {
                    int start = str.indexOf('{', i + 1);
                    // A '{' followed by another '{' before the next '}' is literal: "{{0}" copies
                    // the first brace and substitutes at the second, giving "{" plus params[0].
                    if (start > -1 && start < str.indexOf('}', i)) {
                        sb.append(str.charAt(i));
                    } else {
                        inPlaceholder = true;
                    }
                } else {
                    sb.append(str.charAt(i));
                }
            }
        }
        return sb.toString();
    }

    int getHeight() {
        return useSystemFont ? com.herocraft.sdk.android.g.a().b() : this.baseHeight;
    }

    int getStringWidth(String str) {
        // Example: advances a = 6 and b = 7 with spaceWidth 3 make "a b" 16 wide.
        int width = 0;
        if (useSystemFont) {
            width = com.herocraft.sdk.android.g.a().a(str);
        } else {
            if (upperCase) {
                str = str.toUpperCase();
            }
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (ch == ' ') {
                    width += this.spaceWidth;
                } else {
                    int index = indexOfChar(ch);
                    if (index != -1) {
                        width += this.glyphMetrics[index][2];
                    }
                }
            }
        }
        return width;
    }

    public Vector wrapText(String text, int maxWidth) {
        return wrapText(text, maxWidth, false);
    }

    // '^' forces a line break; '`' and '~' mark break points inside words that are too long,
    // a break at '~' is drawn as a hyphen
    public Vector wrapText(String text, int maxWidth, boolean noSpace) {
        Vector lines = new Vector();
        // The whole text becomes one line when it has no '^', '~' or '`' and either fits or has no
        // space. noSpace counts as having a space, so in that case only text that fits takes this
        // path.
        boolean hasSpace = (text.indexOf(" ", 0) != -1) || noSpace;
        boolean hasCaret = text.indexOf('^', 0) != -1;
        boolean hasTilde = text.indexOf('~', 0) != -1;
        boolean hasBacktick = text.indexOf('`', 0) != -1;
        if ((getStringWidth(text) < maxWidth || !hasSpace) && !hasCaret && !hasTilde && !hasBacktick) {
            lines.addElement(text);
            return lines;
        }

        int lineCount = 0;
        // Each element returned by a.a(text, '^') is wrapped on its own, with fresh line state.
        String[] paragraphs = com.herocraft.sdk.android.a.a(text, '^');
        for (int p = 0; p < paragraphs.length; p++) {
            String paragraph = paragraphs[p];
            boolean endOfLine = false;
            int width = 0;
            int start = 0;
            String currLine = "";
            while (!endOfLine) {
                int spacePos = paragraph.indexOf(' ', start);
                // With noSpace the rest of the paragraph is a single token, broken only by the
                // cutting loop below.
                if (noSpace) {
                    spacePos = -1;
                }
                if (spacePos == -1) {
                    spacePos = paragraph.length();
                    endOfLine = true;
                }
                String token = paragraph.substring(start, spacePos);
                int w;
                if (width == 0) {
                    w = getStringWidth(token) + width;
                } else {
                    w = getStringWidth(" " + token) + width;
                }
                if (w <= maxWidth) {
                    if (width == 0) {
                        currLine = currLine + token;
                    } else {
                        currLine = currLine + " " + token;
                    }
                    if (endOfLine) {
                        // A trailing '|', as left by a cut at '~', is shown as '-'.
                        if (currLine.endsWith("|")) {
                            currLine = currLine.substring(0, currLine.length() - 1) + "-";
                        }
                        lineCount++;
                        lines.addElement(currLine);
                    }
                } else {
                    // Zero width means nothing visible is on the line yet, so no empty line is
                    // emitted.
                    if (getStringWidth(currLine) > 0) {
                        if (currLine.endsWith("|")) {
                            currLine = currLine.substring(0, currLine.length() - 1) + "-";
                        }
                        lineCount++;
                        lines.addElement(currLine);
                    }
                    w = getStringWidth(token);
                    // Cuts the token to a piece that fits and leaves the rest for the next pass.
                    // It breaks at the last '`', else at the last '~' (turned into '|' and kept on
                    // the piece), else drops one character. Example, if '~' and '|' have no glyph,
                    // letters are 10 wide and maxWidth is 30: "ab~cd" becomes "ab|", shown as
                    // "ab-", followed by "cd".
                    if (w > maxWidth) {
                        // A piece keeps at least one glyph, however wide.
                        while (w > maxWidth && token.length() > 1) {
                            String modToken = paragraph.substring(start, spacePos);
                            // The rest after a '`' cut begins with the marker, so it is stepped
                            // over before a new cut is sought.
                            if (modToken.startsWith("~") || modToken.startsWith("`")) {
                                start++;
                                modToken = paragraph.substring(start, spacePos);
                            }
                            if (modToken.lastIndexOf('`') != -1) {
                                spacePos = start + modToken.lastIndexOf('`');
                            } else if (modToken.lastIndexOf('~') != -1) {
                                spacePos = start + modToken.lastIndexOf('~');
                                paragraph = paragraph.substring(0, spacePos) + "|" + paragraph.substring(spacePos + 1);
                                spacePos++;
                            } else {
                                spacePos--;
                            }
                            token = paragraph.substring(start, spacePos);
                            w = getStringWidth(token);
                            endOfLine = false;
                        }
                        // Cancels the increment below, since no space follows the cut to be
                        // skipped.
                        spacePos--;
                    }
                    w = getStringWidth(token);
                    if (endOfLine) {
                        if (token.endsWith("|")) {
                            token = token.substring(0, token.length() - 1) + "-";
                        }
                        lineCount++;
                        lines.addElement(token);
                    }
                    currLine = token;
                }
                spacePos++;
                width = w;
                start = spacePos;
            }
        }
        return lines;
    }

    void drawString(com.herocraft.sdk.android.v graphics, String str, int x, int y, int anchor) {
        if (useSystemFont) {
            try {
                graphics.a(str, x, y, anchor);
            } catch (Exception e) {
            }
        } else {
            if ((anchor & 1) == 1) {
                // Bit 1 centers, so a string 40 wide at x 100 starts at 80. Bit 8 makes the string
                // end at x, and bits 64 and 32 lift it by half or all of the height.
                x -= getStringWidth(str) >> 1;
            }
            if ((anchor & 8) == 8) {
                x -= getStringWidth(str);
            }
            if ((anchor & 64) == 64) {
                y -= getHeight() >> 1;
            }
            if ((anchor & 32) == 32) {
                y -= getHeight();
            }
            if (upperCase) {
                str = str.toUpperCase();
            }
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (ch == ' ') {
                    x += this.spaceWidth;
                } else {
                    int index = indexOfChar(ch);
                    if (index != -1) {
                        // Anchor 20 together with the glyph's x and y offsets places it, then x
                        // moves by the advance. Characters without a glyph neither draw nor
                        // advance, as in getStringWidth.
                        graphics.a(this.glyphs[index], x + this.glyphMetrics[index][0], y + this.glyphMetrics[index][1], 20);
                        x += this.glyphMetrics[index][2];
                    }
                }
            }
        }
    }
}
