/*
 * Sends report records to a server URL chosen per table and keeps unsent records on disk for
 * retry. report() does nothing until start() has run, and start() also resends every file in the
 * waiting folder. The callback of each send either stores a new record as a waiting file, or, on a
 * timed response, marks the report done and deletes the resent file. prepare() creates that
 * folder.
 */
package com.milevio.report.client;

import com.base.core.util.Singleton;

import java.io.File;
import java.io.IOException;

import app.infoc.Infoc;

public class ReportManager {
    // the folder, under the data folder, where records wait that the server did not take
    private static final String waitingDir = "report";

    private static Singleton<ReportManager> holder = new Singleton<ReportManager>() {
        @Override
        protected ReportManager create() {
            return new ReportManager();
        }
    };

    public static ReportManager getInstance() {
        return holder.get();
    }

    /**
     * Resolves to the app's internal files folder plus "/report", the same relative name later
     * given to writeFile.
     */
    private static String waitingPath() {
        return com.milevio.storage.StoragePaths.getDataDir(Report.context()) + File.separatorChar + waitingDir;
    }

    public static void prepare() {
        Files.makeDir(waitingPath());
    }

    private long productId = 0;
    private boolean started = false;
    private HttpSender sender = new HttpSender();

    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Reports from now on, and sends every waiting record again.
     */
    public void start() {
        started = true;
        File[] waiting = new File(waitingPath()).listFiles();
        if (waiting != null) {
            for (File file : waiting) {
                Response response = new Response();
                // Stored bytes are resent as they are, without encoding them again; a file named
                // "events.123456" is sent for table "events".
                response.setData(Storage.readBytes(file));
                // a waiting record is named <table>.<time>
                send(file.getName().substring(0, file.getName().lastIndexOf('.')), file, response);
            }
        }
    }

    public void report(String table, String data) {
        // Records reported before start() are dropped, not queued.
        if (!started) {
            return;
        }
        Response response = new Response();
        response.setData(Infoc.getInstance().encodeRecord(table, data,
                "product=" + productId + "&pkg=" + Report.getPackageNameOrDefault()));
        send(table, null, response);
    }

    private void send(final String table, final File waiting, Response response) {
        // A new Config is built for each send to choose the server URL by table name.
        Config config = new Config(Report.context(), null);
        sender.send(response, config.getServerUrlFor(table), new ReportClient.Callback() {
            @Override
            public void onResponse(Response response) {
                // not taken: a new record waits on disk, a waiting one stays there
                if (waiting == null) {
                    try {
                        // System.nanoTime() in the name keeps several waiting records of one table
                        // apart, while the table part is recovered at start().
                        new Storage(Report.context()).writeFile(waitingDir, table + "." + System.nanoTime(), response.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTimedResponse(long time, Response response) {
                Report.markReported();
                if (waiting != null) {
                    Files.deleteFile(waiting.getPath());
                }
            }
        });
    }
}
