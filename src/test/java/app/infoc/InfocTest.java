/*
 * Tests the byte encoding of tables and records: fields written little-endian in definition order
 * after the table id, bit fields packed into bytes, a missing field rejected, and a whole record's
 * header carrying its length and a CRC32 of its body.
 */
package app.infoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfocTest {

    /**
     * Arguments alternate key and value; an odd count throws on the lookup of pairs[i + 1].
     */
    private static HashMap<String, String> values(String... pairs) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void tableWritesEachFieldTypeLittleEndian() {
        TableDefinition table = new TableDefinition("t:7 i:int l:int64 b:byte s:short str:string bin:binary f1:bit f2:bit f3:bit");
        ByteBuffer out = table.encode(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN),
                values("i", "-2", "l", "5", "b", "3", "s", "4", "str", "ab", "bin", "0aff", "f1", "1", "f2", "0", "f3", "1"));

        // The int -2 is FE FF FF FF and the int64 5 takes eight bytes; string and binary fields
        // each carry a two-byte length, and the binary value is read as hex, so 0aff gives 0x0a,
        // 0xff.
        assertArrayEquals(new byte[] {7, 0, 5, // table id, then the bit fields f1 and f3 set
                -2, -1, -1, -1, 5, 0, 0, 0, 0, 0, 0, 0, 3, 4, 0,
                2, 0, 'a' ^ (byte) 0x88, 'b' ^ (byte) 0x88, // strings are XOR'd with 0x88
                2, 0, 0x0a, (byte) 0xff}, Arrays.copyOf(out.array(), out.position()));
    }

    @Test
    public void bitsPastTheEighthGoToTheNextByte() {
        TableDefinition table = new TableDefinition("t:7 b1:bit b2:bit b3:bit b4:bit b5:bit b6:bit b7:bit b8:bit b9:bit b10:bit");
        ByteBuffer out = table.encode(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN), values("b1", "1", "b2", "0",
                "b3", "0", "b4", "0", "b5", "0", "b6", "0", "b7", "0", "b8", "1", "b9", "0", "b10", "1"));

        // The first bit field takes the lowest bit, so b1 and b8 make 0x81, and b10 is the second
        // bit of the next byte, giving 0x02.
        assertArrayEquals(new byte[] {7, 0, (byte) 0x81, 0x02}, Arrays.copyOf(out.array(), out.position()));
    }

    @Test(expected = RuntimeException.class)
    public void missingFieldIsAnError() {
        // The map has no value for s, so encode throws.
        new TableDefinition("t:7 i:int s:string").encode(ByteBuffer.allocate(64), values("i", "1"));
    }

    @Test
    public void recordHasItsHeaderAndCrcPastTheFirstBuffer() {
        char[] url = new char[2000];
        Arrays.fill(url, 'u');
        byte[] record = Infoc.getInstance().encodeRecord("cmbrowser_url",
                "action=1&url=" + new String(url) + "&createtime=9", "product=14&pkg=p");

        ByteBuffer header = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(record, 10, record.length - 10);
        // The sum adds the 10-byte header to the encoded fields of both tables, 2000 bytes of them
        // the url.
        assertEquals(10 + 2 + 4 + 2 + 1 + 2 + 1 + 2 + 2000 + 4, record.length);
        // The short at offset 0 must match the record's length and the int at 6 the checksum, cast
        // to int so its sign matches what getInt returns.
        assertArrayEquals(new long[] {record.length, 1, -118, 2, (int) crc.getValue()},
                new long[] {header.getShort(0), header.get(2), header.get(3), header.getShort(4), header.getInt(6)});
    }
}
