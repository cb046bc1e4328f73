/*
 * Checks three Geometry helpers: skipping over a stream that returns short reads, stepping along a
 * line's longer axis, and the exclusive and inclusive range tests.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class GeometryTest {
    @Test
    public void skipBytesLoopsOverShortReadsAndStopsAtTheEnd() throws Exception {
        byte[] data = new byte[1000];
        data[700] = 42;
        // A stream that hands out at most 100 bytes a read.
        InputStream stream = new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        Geometry.skipBytes(stream, 700);
        assertEquals(42, stream.read());
        // Skipping past the end stops at end of stream without throwing, and a negative count
        // skips nothing.
        Geometry.skipBytes(stream, 5000);
        assertEquals(-1, stream.read());
        Geometry.skipBytes(stream, -3);
    }

    @Test
    public void lineCellsWalksTheMajorAxis() {
        // From 0,0 to 10,5 with step 2, x is the longer axis: x moves 2 and y moves 1. From 0,0 to
        // -4,-10 with step 3, y is longer, giving y -3 and x -1. A step of 0 returns the start
        // point.
        assertArrayEquals(new int[] {2, 1}, Geometry.lineCells(0, 0, 10, 5, 2).clone());
        assertArrayEquals(new int[] {-1, -3}, Geometry.lineCells(0, 0, -4, -10, 3).clone());
        assertArrayEquals(new int[] {7, 7}, Geometry.lineCells(7, 7, 20, 9, 0).clone());
        // The end is closer than the steps on both axes.
        assertNull(Geometry.lineCells(0, 0, 3, 2, 5));
    }

    @Test
    public void betweenChecksDifferAtTheEnds() {
        assertFalse(Geometry.isBetweenExclusive(10, 10, 20));
        assertTrue(Geometry.isBetweenExclusive(11, 10, 20));
        // Bounds given high first are not swapped, so even 15 is not between 20 and 10.
        assertFalse(Geometry.isBetweenExclusive(15, 20, 10));
        assertTrue(Geometry.isBetweenInclusive(10, 10, 20));
        assertTrue(Geometry.isBetweenInclusive(20, 10, 20));
        assertFalse(Geometry.isBetweenInclusive(21, 10, 20));
    }
}
