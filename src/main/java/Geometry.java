/*
 * Static integer helpers: a loop that discards a number of bytes from a stream in chunks of up to
 * 256, open and closed range tests, and a Bresenham stepper that writes its point into one shared
 * two-element array, so each lineCells call overwrites the point the previous call returned.
 */
import java.io.IOException;
import java.io.InputStream;

public class Geometry {

    private static int[] lineBuffer = new int[2];

    public static void skipBytes(InputStream stream, int count) throws IOException {
        byte[] buf = new byte[256];
        int remaining = count;
        // Stops early when the stream reports its end, so fewer than count bytes may be skipped; a
        // zero or negative count reads nothing.
        while (remaining > 0) {
            int toRead = remaining > 256 ? 256 : remaining;
            int bytesRead = stream.read(buf, 0, toRead);
            if (bytesRead == -1)
                break;

            remaining -= bytesRead;
        }

    }

    public static boolean isBetweenExclusive(int point, int start, int end) {
        return point > start && point < end;
    }

    // Bresenham walk of the given number of steps from the start towards the end;
    // null when the end is closer than that on both axes. The returned array is shared.
    public static int[] lineCells(int startX, int startY, int endX, int endY, int steps) {
        int dx = Math.abs(endX - startX);
        int dy = Math.abs(endY - startY);
        int sx = endX - startX > 0 ? 1 : (endX - startX < 0 ? -1 : 0);
        int sy = endY - startY > 0 ? 1 : (endY - startY < 0 ? -1 : 0);
        // For steep lines the spans swap roles, so dx always holds the longer span and the inner
        // while-loop advances the minor axis.
        boolean isSteep = dy > dx;
        int temp;
        if (isSteep) {
            temp = dy;
            dy = dx;
            dx = temp;
        }
        int error = 2 * dy - dx;
        int i = steps;
        int x = startX;
        int y = startY;
        int[] result = null;
        // Example: start (0,0), end (4,2), steps 2 gives dx 4, dy 2 and error 0; the first step
        // moves y to 1 (error -8), then x to 1 (error -4); the second step moves only x to 2
        // (error 0), so the result is (2,1).
        if (dx >= steps || dy >= steps) {
            result = lineBuffer;
            for (; i > 0; --i) {
                while (error >= 0) {
                    if (isSteep) {
                        x += sx;
                    } else {
                        y += sy;
                    }

                    error -= 2 * dx;
                }

                if (isSteep) {
                    y += sy;
                } else {
                    x += sx;
                }

                error += 2 * dy;
            }

            result[0] = x;
            result[1] = y;
        }

        return result;
    }

    public static boolean isBetweenInclusive(int point, int start, int end) {
        return point >= start && point <= end;
    }
}
