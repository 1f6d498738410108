/*
 * Checks CodeTable.decodeTable against the raw CodeTable.tables for every level. Each decoded
 * entry must keep its first two characters. Its third character must be a colour digit from 0 to
 * 6, moved from the stored digit by the same shift, modulo 7, for every entry of that level.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeTableTest {

    @Test
    public void decodeKeepsRowAndColumnAndShiftsEveryColourByOneOffset() {
        for (int level = 0; level < CodeTable.tables.length; level++) {
            String[] row = CodeTable.tables[level];
            String[] decoded = CodeTable.decodeTable(level);
            assertEquals(row.length, decoded.length);
            // The shift is always 0 to 6, so -1 marks that the level's first entry has not yet
            // fixed the offset.
            int offset = -1;
            for (int i = 0; i < row.length; i++) {
                assertEquals(row[i].substring(0, 2), decoded[i].substring(0, 2));
                int colour = decoded[i].charAt(2) - '0';
                assertTrue(colour >= 0 && colour <= 6);
                // Adding 7 keeps the difference non-negative before the modulo: stored 5 decoded
                // as 1 gives (1 - 5 + 7) % 7 = 3.
                int shift = (colour - (row[i].charAt(2) - '0') + 7) % 7;
                if (offset == -1) {
                    offset = shift;
                }
                assertEquals(offset, shift);
            }
        }
    }
}
