/*
 * Exercises HighScoreTable only through add, getEntries, getThreshold and its byte form: the order
 * of scores, ties, the cap of three entries, the admission threshold, and a round trip through
 * bytes that shortens long names.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import org.junit.Test;

public class HighScoreTableTest {

    /**
     * Renders entries in enumeration order as "name=count", trimming each text because stored
     * names carry padding.
     */
    private static String list(HighScoreTable table) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = table.getEntries(); e.hasMoreElements();) {
            Token t = (Token) e.nextElement();
            sb.append(t.text.trim()).append('=').append(t.count).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void newScoreTiesAheadOfEqualOlderOnesAndOnlyThreeAreKept() {
        HighScoreTable table = new HighScoreTable();
        table.add("ana", 50);
        table.add("bea", 80);
        table.add("cai", 50);
        // On equal scores the newer entry goes first: cai, added after ana, is listed ahead of it.
        assertEquals("bea=80 cai=50 ana=50", list(table));
        table.add("dan", 60);
        // A fourth entry pushes out the lowest and oldest, ana; a score under all three, like
        // eva's 10, is not kept.
        assertEquals("bea=80 dan=60 cai=50", list(table));
        table.add("eva", 10);
        assertEquals("bea=80 dan=60 cai=50", list(table));
    }

    @Test
    public void thresholdIsZeroUntilFullThenTheLowest() {
        HighScoreTable table = new HighScoreTable();
        table.add("ana", 70);
        table.add("bea", 40);
        // With fewer than three entries any score gets in, so the threshold is 0; once full it is
        // the lowest kept score.
        assertEquals(0, table.getThreshold());
        table.add("cai", 90);
        assertEquals(40, table.getThreshold());
    }

    @Test
    public void bytesRoundTripNamesAndThreeByteScores() {
        HighScoreTable table = new HighScoreTable();
        table.add("jugador", 70000);
        table.add("nombrelargo", 5);
        HighScoreTable back = new HighScoreTable(table.toBytes());
        // Names come back cut to ten characters, and 70000 survives, which needs more than two
        // bytes.
        assertEquals("jugador=70000 nombrelarg=5", list(back));
        // One leading byte plus 13 bytes for each of the two entries: a ten-character name and a
        // three-byte score.
        assertEquals(1 + 2 * 13, table.toBytes().length);
    }
}
