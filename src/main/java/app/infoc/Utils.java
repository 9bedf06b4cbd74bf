/*
 * Provides helpers for the record encoder: lenient number parsing, reading an asset line by line
 * into a listener, and copying a buffer's written bytes into an exact-length array.
 */
package app.infoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {
    public static short parseShort(String s, int radix) {
        short result;
        try {
            result = Short.parseShort(s, radix);
        } catch (Exception ex) {
            // 遇到错误返回这个
            result = Short.MAX_VALUE;
        }
        return result;
    }

    /**
     * Calls onLine for each line in order and onEnd after the last, and closes the reader even
     * when a listener throws.
     */
    public static void readLines(Context context, String name, LineListener lineListener) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
        try {
            String line = bufferedReader.readLine();
            while (line != null) {
                if (lineListener != null) {
                    lineListener.onLine(line);
                }
                line = bufferedReader.readLine();
            }
            if (lineListener != null) {
                lineListener.onEnd();
            }
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Copies bytes 0 to position into an array of exactly that length, and also sets the source's
     * limit to its position.
     */
    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        final byte[] array = byteBuffer.array();
        ((Buffer) byteBuffer).limit(byteBuffer.position());
        final ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.position());
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(array, 0, byteBuffer.position());
        return allocate.array();
    }

    /**
     * Parses as int and then truncates, so "200" gives -56. Invalid text throws
     * NumberFormatException.
     */
    public static byte parseByte(String s, int radix) {
        return (byte) Integer.parseInt(s, radix);
    }

    /**
     * Out-of-range values are clamped, so "3000000000" gives Integer.MAX_VALUE. Text that is not a
     * number throws from Long.parseLong.
     */
    public static int parseInt(String s, int radix) {
        int result;
        try {
            result = Integer.parseInt(s, radix);
        } catch (Exception ex) {
            final long longValue = Long.parseLong(s, radix);
            if (longValue < Integer.MIN_VALUE) {
                result = Integer.MIN_VALUE;
            } else if (longValue < Integer.MAX_VALUE) {
                result = (int) longValue;
            } else {
                result = Integer.MAX_VALUE;
            }
        }
        return result;
    }

    public interface LineListener {
        void onEnd();

        void onLine(String p0);
    }
}
