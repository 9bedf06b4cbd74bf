/*
 * Builds a little-endian binary record for a named table, using table layouts loaded from the
 * asset kfmt.dat. The single instance comes from getInstance. init, or encodeRecord once
 * setContext was called, loads the layouts and marks the instance ready only if at least one table
 * was read, so a failed load is retried on the next call. encodeRecord writes a placeholder
 * header, the cmbrowser_public fields, then the requested table, and finally fills the header with
 * the length and a CRC32.
 */
package app.infoc;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public class Infoc {
    private Context context;
    private AtomicBoolean initialized;
    private HashMap<String, TableDefinition> tables;

    private Infoc() {
        this.initialized = new AtomicBoolean(false);
        this.tables = new HashMap<String, TableDefinition>();
    }

    public static Infoc getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * "a=1&b&c=x=y" gives a:"1", b:"" and c:"x=y". Values are not URL-decoded, and a repeated key
     * keeps its last value.
     */
    private HashMap<String, String> parseQuery(String query) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final String[] pairs = query.split("&");
        if (pairs != null && pairs.length > 0) {
            for (String pair : pairs) {
                if (pair != null) {
                    final String[] keyValue = pair.split("=", 2);
                    if (keyValue != null && keyValue.length > 0) {
                        try {
                            final String key = keyValue[0];
                            String value;
                            if (keyValue.length > 1) {
                                value = keyValue[1];
                            } else {
                                value = "";
                            }
                            hashMap.put(key, value);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    private void loadTables() {
        if (this.context != null) {
            try {
                // Each asset line is one table layout, and a later line with the same name
                // replaces the earlier one. An IOException keeps the tables read before it.
                Utils.readLines(this.context, "kfmt.dat", new Utils.LineListener() {
                    @Override
                    public void onEnd() {
                    }

                    @Override
                    public void onLine(String s) {
                        if (s != null) {
                            final TableDefinition tableDefinition = new TableDefinition(s);
                            try {
                                Infoc.this.tables.put(tableDefinition.getName(), tableDefinition);
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public byte[] encodeRecord(String tableName, String data, String publicData) {
        if (!this.initialized.get() && this.context != null) {
            init(this.context);
        }
        if (!this.initialized.get()) {
            throw new RuntimeException("Infoc lib has not been initialized");
        }
        if (!this.tables.containsKey(tableName)) {
            throw new RuntimeException("No table definition for " + tableName);
        }
        final PacketHeader packetHeader = new PacketHeader();
        // The 10-byte header goes in as zeros here and is overwritten once the length and checksum
        // are known.
        final ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final ByteBuffer withHeader = packetHeader.write(buffer);
        final TableDefinition publicTable = this.tables.get("cmbrowser_public");
        final HashMap<String, String> publicValues = this.parseQuery(publicData);
        if (publicTable == null) {
            return null;
        }
        // The public fields precede the table's own fields. Since encode may grow the buffer,
        // record holds the final bytes.
        final ByteBuffer record = this.tables.get(tableName).encode(publicTable.encode(withHeader, publicValues), this.parseQuery(data));
        final CRC32 crc32 = new CRC32();
        // The checksum skips the 10 header bytes, so it can be computed before the header is
        // filled in.
        crc32.update(record.array(), 10, record.position() - 10);
        final long value = crc32.getValue();
        // size counts the header too, so 10 header bytes plus 30 data bytes give 40.
        packetHeader.size = (short) record.position();
        packetHeader.flag = 1;
        packetHeader.magic = -118;
        packetHeader.version = 2;
        packetHeader.checksum = (int) value;
        return Utils.toByteArray(packetHeader.writeAt(record));
    }

    public synchronized void init(Context context) {
        if (!this.initialized.get()) {
            this.context = context;
            this.loadTables();
            this.initialized.set(!this.tables.isEmpty());
        }
    }

    private static class InstanceHolder {
        private static final Infoc INSTANCE;

        static {
            INSTANCE = new Infoc();
        }
    }
}
