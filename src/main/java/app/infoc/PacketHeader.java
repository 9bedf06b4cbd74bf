/*
 * Holds the 10-byte record header of 2, 1, 1, 2 and 4 bytes. write appends it as a placeholder,
 * and writeAt overwrites offsets 0 to 9 without moving the position, once the record is complete.
 */
package app.infoc;

import java.nio.ByteBuffer;

public class PacketHeader {
    public short size = 0;
    public byte flag = 0;
    public byte magic = 0;
    public short version = 0;
    public int checksum = 0;

    public ByteBuffer write(ByteBuffer byteBuffer) {
        byteBuffer.putShort(this.size);
        byteBuffer.put(this.flag);
        byteBuffer.put(this.magic);
        byteBuffer.putShort(this.version);
        byteBuffer.putInt(this.checksum);
        return byteBuffer;
    }

    public ByteBuffer writeAt(ByteBuffer byteBuffer) {
        byteBuffer.putShort(0, this.size);
        byteBuffer.put(2, this.flag);
        byteBuffer.put(3, this.magic);
        byteBuffer.putShort(4, this.version);
        byteBuffer.putInt(6, this.checksum);
        return byteBuffer;
    }
}
