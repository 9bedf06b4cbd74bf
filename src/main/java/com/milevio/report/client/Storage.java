/*
 * File helpers for report data. readBytes loads a whole file into memory, and writeFile stores
 * bytes under a subdirectory of the app's data directory while holding an exclusive lock.
 * readBytes rethrows I/O errors unchecked, while writeFile reports a missing data directory, a
 * held lock or a failed write as false.
 */
package com.milevio.report.client;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class Storage {

    private Context context = null;

    public Storage(Context context) {
        this.context = context;
    }

    public static byte[] readBytes(File file) {
        byte[] result = null;

        try {
            FileInputStream fis = new FileInputStream(file);

            try {
                int fileSize = fis.available();
                // The buffer is capped at 1024 bytes, so a 3000-byte file is read in chunks of
                // 1024, 1024 and 952.
                int arrSize = (fileSize <= 1024 ? fileSize : 1024);

                // When available() reports 0, reading is skipped and null is returned, as it is
                // for an empty file.
                if (arrSize > 0) {
                    byte[] buf = new byte[arrSize];

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int count;
                    while ((count = fis.read(buf)) != -1) {
                        baos.write(buf, 0, count);
                    }

                    result = baos.toByteArray();
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable e) {
            // Rethrows the original exception, checked ones included, without wrapping it.
            throw sneakyThrow(e);
        }

        return result;
    }

    public boolean writeFile(String dir, String fname, byte[] bytes) throws IOException {
        boolean ret = false;
        String dirPath = com.milevio.storage.StoragePaths.getDataDir(this.context);

        if (!TextUtils.isEmpty(dirPath)) {
            // The subdirectory is not created here; if it is missing, the stream constructor
            // throws.
            File f = new File(dirPath + File.separatorChar + dir, fname);
            FileOutputStream fos = new FileOutputStream(f);
            FileLock lock = null;

            try {
                FileChannel fileChannel = fos.getChannel();
                // tryLock does not wait. If another process holds the lock it returns null, and if
                // this process holds it, it throws. In either case nothing is written and the
                // method returns false.
                lock = fileChannel.tryLock();

                if (lock != null) {
                    fos.write(bytes);
                    ret = true;
                }
            } catch (Throwable e) {
                // The finally block still releases the lock and closes the stream before this
                // return completes.
                return ret;
            } finally {
                if (lock != null) {
                    lock.release();
                }

                if (fos != null) {
                    fos.close();
                }
            }
        }

        return ret;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable passes through while callers see only
        // a RuntimeException return type.
        throw (T) thrown;
    }
}
