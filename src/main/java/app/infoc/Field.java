/*
 * Encodes one named, typed value into a growable ByteBuffer. Every write method first makes room
 * through ensureCapacity and returns the buffer to use afterwards, which may be a new, larger one,
 * so callers must keep the returned reference. writeValue picks the encoding from the type string,
 * and numeric types treat null or empty input as zero.
 */
package app.infoc;

import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class Field {
    private String name;
    private String type;

    public Field(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Reads ASCII hex digit pairs, so "4fff" gives 0x4f then -1 through parseByte's cast. An odd
     * trailing digit is dropped, and a pair that fails to parse leaves that byte 0.
     */
    private static byte[] hexToBytes(byte[] bytes) {
        byte[] byteArray = new byte[bytes.length / 2];
        for (int i = 0; i < byteArray.length; ++i) {
            String str = String.format(Locale.US, "%c%c", bytes[i * 2], bytes[i * 2 + 1]);
            try {
                byteArray[i] = Utils.parseByte(str, 16);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * Returns the same buffer when n more bytes fit after position. Otherwise it returns a buffer
     * of capacity*3 + n holding the written bytes, positioned after them: capacity 1024, position
     * 1020 and n 32 give 1024 < 1052, so a new capacity of 3104.
     */
    private static ByteBuffer ensureCapacity(ByteBuffer byteBuffer, int n) {
        if (byteBuffer.capacity() < byteBuffer.position() + n) {
            ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.capacity() + byteBuffer.capacity() * 2 + n);
            // 保留字节序并复制已写入的内容
            allocate.order(byteBuffer.order());
            ((Buffer) byteBuffer).flip();
            allocate.put(byteBuffer);
            return allocate;
        }
        return byteBuffer;
    }

    public String getName() {
        return this.name;
    }

    public ByteBuffer writeByte(ByteBuffer byteBuffer, byte b) {
        ByteBuffer buffer = ensureCapacity(byteBuffer, 8);
        buffer.put(b);
        return buffer;
    }

    public ByteBuffer writeInt(ByteBuffer byteBuffer, int n) {
        ByteBuffer buffer = ensureCapacity(byteBuffer, 32);
        buffer.putInt(n);
        return buffer;
    }

    public ByteBuffer writeLong(ByteBuffer byteBuffer, long n) {
        ByteBuffer buffer = ensureCapacity(byteBuffer, 64);
        buffer.putLong(n);
        return buffer;
    }

    /**
     * An unknown type writes nothing. "bit" also writes nothing here, because
     * TableDefinition.encode sets it in its bitmap instead.
     */
    public ByteBuffer writeValue(ByteBuffer byteBuffer, String s) {
        if (this.type.equals("int")) {
            byteBuffer = writeInt(byteBuffer, Utils.parseInt(TextUtils.isEmpty(s) ? "0" : s, 10));
        } else if (this.type.equals("int64")) {
            byteBuffer = writeLong(byteBuffer, Long.parseLong(TextUtils.isEmpty(s) ? "0" : s));
        } else if (this.type.equals("byte")) {
            byteBuffer = writeByte(byteBuffer, Utils.parseByte(TextUtils.isEmpty(s) ? "0" : s, 10));
        } else if (this.type.equals("bit")) {
            // do nothing
        } else if (this.type.equals("short")) {
            byteBuffer = writeShort(byteBuffer, Utils.parseShort(TextUtils.isEmpty(s) ? "0" : s, 10));
        } else if (this.type.equals("string")) {
            // Strings and binaries carry a short length prefix, and null or empty input writes
            // only a zero length.
            if (TextUtils.isEmpty(s)) {
                byteBuffer = writeShort(byteBuffer, (short) 0);
            } else {
                // getBytes uses the platform default charset, so the prefix counts bytes, not
                // characters.
                final byte[] bytes = s.getBytes();
                for (int i = 0, length = bytes.length; i < length; ++i) {
                    bytes[i] ^= (byte) 0x88; // 每个字节与 0x88 异或
                }
                byteBuffer = writeBytes(writeShort(byteBuffer, (short) bytes.length), bytes);
            }
        } else if (this.type.equals("binary")) {
            if (TextUtils.isEmpty(s)) {
                byteBuffer = writeShort(byteBuffer, (short) 0);
            } else {
                // The text is read as hex, so "0a0b" stores the length 2 followed by 0x0a and
                // 0x0b.
                final byte[] bytes = hexToBytes(s.getBytes());
                byteBuffer = writeBytes(writeShort(byteBuffer, (short) bytes.length), bytes);
            }
        }
        return byteBuffer;
    }

    public ByteBuffer writeShort(ByteBuffer byteBuffer, short n) {
        ByteBuffer buffer = ensureCapacity(byteBuffer, 16);
        buffer.putShort(n);
        return buffer;
    }

    public ByteBuffer writeBytes(ByteBuffer byteBuffer, byte[] array) {
        ByteBuffer buffer = ensureCapacity(byteBuffer, array.length);
        buffer.put(array);
        return buffer;
    }

    public String getType() {
        return this.type;
    }
}
