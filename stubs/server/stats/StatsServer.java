/*
 * Stand-in for the statistics server, which cannot be had here. It takes the records that
 * HttpSender POSTs, checks each one's header (size, magic, version) and CRC32 as Infoc and
 * PacketHeader write them, prints a line for each, and answers as HttpSender.Result.parse reads:
 * "[common]", "result=1" for a sound record (result=0 otherwise), "time=<seconds now>".
 * Run it with: java stubs/server/stats/StatsServer.java PORT
 */
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public class StatsServer {

    // the sound records taken, in the order they came
    public final List<byte[]> records = Collections.synchronizedList(new ArrayList<byte[]>());
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                boolean sound = isSound(body);
                System.out.println((sound ? "sound" : "broken") + " record of " + body.length
                        + " bytes to " + exchange.getRequestURI());
                if (sound) {
                    records.add(body);
                }
                byte[] answer = ("[common]\r\nresult=" + (sound ? 1 : 0) + "\r\ntime="
                        + System.currentTimeMillis() / 1000 + "\r\n").getBytes(StandardCharsets.US_ASCII);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The header, little-endian: size (short), flag, magic (-118), version (short, 2), then the
    // CRC32 (int) of all that follows the header's 10 bytes.
    static boolean isSound(byte[] body) {
        if (body.length < 10) {
            return false;
        }
        ByteBuffer header = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(body, 10, body.length - 10);
        return header.getShort(0) == body.length && header.get(3) == -118
                && header.getShort(4) == 2 && header.getInt(6) == (int) crc.getValue();
    }

    public static void main(String[] args) throws IOException {
        StatsServer server = new StatsServer(Integer.parseInt(args[0]));
        System.out.println("stats server on 127.0.0.1:" + server.port());
    }
}
