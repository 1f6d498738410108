/*
 * Keeps the best scores, at most three, sorted from highest to lowest, and converts them to and
 * from a byte array. The byte layout is one count byte, then for each entry ten name bytes and a
 * three-byte score with the low byte first.
 */
package app.codec;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Ranking table of the best scores, stored as a byte array.
 */
public class HighScoreTable {
    public static final int NAME_LENGTH = 10;
    public static final int MAX_ENTRIES = 3;
    private Vector entries = new Vector();

    public HighScoreTable() {
    }

    /**
     * Minimum score needed to enter the leaderboard.
     */
    public int getThreshold() {
        // Stays 0 until the table is full; after that it returns the lowest kept score.
        if (entries.size() < MAX_ENTRIES)
            return 0;
        else
            return ((Token) entries.elementAt(entries.size() - 1)).count;
    }

    /**
     * Register a new score.
     */
    public void add(String name, int score) {
        // Stops at the first score that is not greater than the new one, so a new score goes ahead
        // of equal ones. For example, adding 300 to 500, 300, 100 gives 500, 300 (new), 300, and
        // the 100 is dropped.
        int i = 0;
        while (i < entries.size()
                && ((Token) entries.elementAt(i)).count > score) {
            ++i;
        }
        Token t = new Token();
        t.text = name;
        t.count = score;
        entries.insertElementAt(t, i);
        if (entries.size() > MAX_ENTRIES)
            entries.removeElementAt(MAX_ENTRIES);
    }

    /**
     * Return an iterator over the list of entries.
     */
    public Enumeration getEntries() {
        return entries.elements();
    }

    public HighScoreTable(byte[] values) {
        int offset = 0;
        int entriesCount = values[offset];
        ++offset;
        while (entriesCount > 0) {
            Token t = new Token();
            for (int j = 0; j < NAME_LENGTH; ++j) {
                t.text += (char) values[offset];
                ++offset;
            }
            // The masks undo the sign extension of Java bytes; only 24 bits of the score are
            // stored.
            t.count = (values[offset] & 0x000000FF)
                    | ((values[offset + 1] << 8) & 0x0000FF00)
                    | ((values[offset + 2] << 16) & 0x00FF0000);
            offset += 3;
            entries.addElement(t);
            --entriesCount;
        }
    }

    public byte[] toBytes() {
        // Each entry takes 13 bytes: ten for the name and three for the score. Three entries give
        // 1 + 39 = 40 bytes.
        byte[] result = new byte[1 + entries.size() * (NAME_LENGTH + 3)];
        int i = 0;
        result[i++] = (byte) (entries.size());
        Enumeration enu = entries.elements();
        while (enu.hasMoreElements()) {
            Token t = (Token) enu.nextElement();
            for (int j = 0; j < NAME_LENGTH; ++j, ++i) {
                // Names are cut or padded with spaces to ten characters, and each char keeps only
                // its low 8 bits.
                result[i] = (byte) (j < t.text.length() ? t.text.charAt(j)
                        : ' ');
            }
            result[i++] = (byte) (t.count & 0x000000FF);
            result[i++] = (byte) ((t.count & 0x0000FF00) >> 8);
            result[i++] = (byte) ((t.count & 0x00FF0000) >> 16);
        }
        return result;
    }
}
