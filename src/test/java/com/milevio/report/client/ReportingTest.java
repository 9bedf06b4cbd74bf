/*
 * Runs the reporting client end to end against a local stats server named in the control file: a
 * launch record is posted and decoded, a record made while the server is down waits in the report
 * directory until a later start with usage posting on, and the per-table server choice and the
 * parsing of the server's answer are checked directly.
 */
package com.milevio.report.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import browser.ext.SplashActivity;

import com.base.core.BaseApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StatsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Overwrites kctrl.dat in the app's files directory with the given INI-style text.
     */
    private void control(String text) throws IOException {
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "kctrl.dat"));
        writer.write(text);
        writer.close();
    }

    private void startServer() throws IOException {
        server = new StatsServer(0);
        // Points server2 of the common section at the running server's port.
        control("[common]\r\nserver2=http://127.0.0.1:" + server.port() + "/c/\r\n");
    }

    /**
     * Polls every 20 ms up to 250 times, about 5 seconds, then asserts once more so a timeout
     * fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private Callable<Boolean> serverHas(final int records) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records.size() >= records;
            }
        };
    }

    @Test
    public void splashRecordReachesTheStatsServer() throws Exception {
        startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(serverHas(1));

        ByteBuffer record = ByteBuffer.wrap(server.records.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 10-byte record header to reach the first table id.
        record.position(10);
        assertEquals(1, record.getShort()); // cmbrowser_public
        // 14 is the product number, followed by the package string's two-byte length and its bytes
        // XOR'd with 0x88.
        assertEquals(14, record.getInt());
        byte[] pkg = new byte[record.getShort()];
        record.get(pkg);
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] ^= (byte) 0x88;
        }
        assertEquals("cmbrowser.ext.qrcode", new String(pkg));
        assertEquals(2, record.getShort()); // cmbrowser_url
        // The send counts as confirmed once the ac_report_time preference holds a time above zero.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Report.prefs().getLong("ac_report_time", 0) > 0;
            }
        });
    }

    @Test
    public void recordWaitsWhileTheServerIsDownAndGoesAtTheNextStartWithUsageOn() throws Exception {
        startServer();
        server.stop();
        ReportManager.getInstance().report("cmbrowser_url", "action=1&url=x&createtime=2");
        // The unsent record is kept as a file in the report directory.
        final File waiting = new File(app.getFilesDir(), "report");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return waiting.list().length > 0;
            }
        });

        startServer();
        // With is_post_usage false, a start sends nothing: after 300 ms the server is still empty
        // and the file remains.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_post_usage", false).commit();
        BaseApp.get().getGate().sync();
        BaseApp.get().start();
        Thread.sleep(300);
        assertTrue(server.records.isEmpty());
        assertTrue(waiting.list().length > 0);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_post_usage", true).commit();
        BaseApp.get().getGate().sync();
        BaseApp.get().start();
        // With usage posting on, the next start sends the waiting record and deletes its file.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records.size() > 0 && waiting.list().length == 0;
            }
        });
    }

    @Test
    public void configTakesTheServerOfTheTablesPriority() throws Exception {
        // The url table has priority 1 and so uses server1; the public table, with no section,
        // uses server2.
        control("[common]\nserver1=http://one/c/\nserver2=http://two/c/\n[cmbrowser_url]\npriority=1\n");
        Config config = new Config(app, null);
        assertEquals("http://one/c/", config.getServerUrlFor("cmbrowser_url"));
        assertEquals("http://two/c/", config.getServerUrlFor("cmbrowser_public"));

        // Without the control file the client falls back to its built-in default address.
        new File(app.getFilesDir(), "kctrl.dat").delete();
        assertEquals("https://stats.example/c/", new Config(app, null).getServerUrlFor("cmbrowser_url"));
    }

    @Test
    public void resultParseReadsTheServersAnswer() {
        HttpSender.Result result = HttpSender.Result.parse("[common]\r\nresult=1\r\ntime=1700000000\r\n");
        assertArrayEquals(new long[] {1, 1700000000L}, new long[] {result.code, result.time});
        // A non-numeric result parses as code 0 rather than failing.
        assertEquals(0, HttpSender.Result.parse("[common]\r\nresult=x\r\ntime=1\r\n").code);
        // Parsing yields null for empty text, for a section other than common, and when time comes
        // before result, so the keys are read in that order.
        assertNull(HttpSender.Result.parse(""));
        assertNull(HttpSender.Result.parse("[other]\r\nresult=1\r\ntime=1\r\n"));
        assertNull(HttpSender.Result.parse("[common]\r\ntime=1\r\nresult=1\r\n"));
    }
}
