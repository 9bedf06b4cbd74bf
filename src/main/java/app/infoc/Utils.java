package app.infoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {
    public static short parseShort(String s, int n) {
        short result;
        try {
            result = Short.parseShort(s, n);
        } catch (Exception ex) {
            // 遇到错误返回这个
            result = 32767;
        }
        return result;
    }

    public static void readLines(Context context, String name, LineListener lineListener) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
        try {
            final StringBuilder sb = new StringBuilder();
            String line = bufferedReader.readLine();
            while (line != null) {
                if (lineListener != null) {
                    lineListener.onLine(line);
                }
                sb.append(line);
                line = bufferedReader.readLine();
            }
            if (lineListener != null) {
                lineListener.onEnd();
            }
        } finally {
            bufferedReader.close();
        }
    }

    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        final byte[] array = byteBuffer.array();
        ((Buffer) byteBuffer).limit(byteBuffer.position());
        final ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.position());
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(array, 0, byteBuffer.position());
        return allocate.array();
    }

    public static byte parseByte(String s, int n) {
        return (byte) Integer.parseInt(s, n);
    }

    public static int parseInt(String s, int n) {
        int result;
        try {
            result = Integer.parseInt(s, n);
        } catch (Exception ex) {
            final long longValue = Long.parseLong(s, n);
            if (longValue < Integer.MIN_VALUE) {
                result = Integer.MIN_VALUE;
            } else if (longValue < 2147483647L) {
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
