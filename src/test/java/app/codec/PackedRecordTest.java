/*
 * Round-trips a PackedRecord through toBytes and its byte constructor; the constructor's four
 * arguments come back as kind, code, level and labels, in that order.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PackedRecordTest {

    @Test
    public void bytesRoundTripLevelScoreRowsAndBoard() {
        String[] board = {"003", "145", "716"};
        PackedRecord back = new PackedRecord(new PackedRecord(42, 4660, 3, board).toBytes());
        assertEquals(42, back.kind);
        assertEquals(4660, back.code);
        assertEquals(3, back.level);
        assertArrayEquals(board, back.labels);
    }
}
