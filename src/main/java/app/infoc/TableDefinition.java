/*
 * Parses one table layout from a text line and encodes records of it. A line such as "t:7 a:int
 * f:bit" names table t with id 7, followed by its fields in order with their types. encode writes
 * the id, a bitmap for the bit fields, then each field's value from the map.
 */
package app.infoc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TableDefinition {
    private List<Field> fields;
    private String name;
    private int tableId;

    public TableDefinition(String s) {
        this.fields = new ArrayList<Field>();
        this.parse(s);
    }

    /**
     * Every token needs a ':' or indexing parts[1] throws, and the first token is always the name
     * and id.
     */
    private void parse(String s) {
        final String[] split = s.split(" ");
        int n = 0;
        for (int length = split.length, i = 0; i < length; ++i) {
            final String[] parts = split[i].split(":");
            if (n == 0) {
                this.name = parts[0];
                this.tableId = Integer.parseInt(parts[1]);
            } else {
                final Field field = new Field(parts[0], parts[1]);
                this.fields.add(field);
            }
            ++n;
        }
    }

    private int countBitFields() {
        int n = 0;
        final Iterator<Field> iterator = this.fields.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType().equals("bit")) {
                ++n;
            }
        }
        return n;
    }

    public String getName() {
        return this.name;
    }

    public ByteBuffer encode(ByteBuffer byteBuffer, HashMap<String, String> hashMap) {
        final int size = this.fields.size();
        ByteBuffer buffer = byteBuffer.putShort((short) this.tableId);
        final int position = buffer.position();
        // The bitmap takes one byte per eight bit fields, rounded up: 10 bit fields reserve
        // (10+7)/8 = 2 zero bytes after the id.
        for (int i = 0, n = (this.countBitFields() + 7) / 8; i < n; ++i) {
            buffer.put((byte) 0);
        }

        int filledCount = 0;
        int bitIndex = 0;
        for (final Field field : this.fields) {
            final String name = field.getName();
            // Every field, including bit fields, needs a key in the map, and extra keys are
            // ignored.
            if (!hashMap.containsKey(name)) {
                throw new RuntimeException("No field match " + name);
            }
            final String s = hashMap.get(field.getName());
            buffer = field.writeValue(buffer, s);
            if (field.getType().equals("bit")) {
                if (s.equals("1")) {
                    // Bit index 8 lands at bit 0 of the second bitmap byte. The absolute offset
                    // stays valid after growth because the copy keeps offsets.
                    final int at = position + bitIndex / 8;
                    buffer.put(at, (byte) (buffer.get(at) | (1 << (bitIndex % 8))));
                }
                ++bitIndex;
            }
            ++filledCount;
        }
        if (filledCount < size) {
            throw new RuntimeException("Did not fill all fields for " + this.name);
        }
        return buffer;
    }
}
