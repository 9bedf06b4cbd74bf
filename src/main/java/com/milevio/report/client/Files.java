/*
 * Small filesystem helpers for creating a directory and for removing files and whole directory
 * trees.
 */
package com.milevio.report.client;

import java.io.File;

public class Files {

    /**
     * mkdir creates only the last path element and its result is ignored, so the returned File may
     * not exist.
     */
    public static File makeDir(String path) {
        File file = new File(path);
        file.mkdir();
        return file;
    }

    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);

        // Returns true whenever a regular file was found, even if the delete itself fails;
        // directories and missing paths give false.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }

        return flag;
    }

    /**
     * Empties the directory first because File.delete cannot remove a non-empty directory; any
     * exception is printed and swallowed.
     */
    public static void deleteRecursively(String s) {

        try {
            clearDirectory(s);

            File cacheDir = new File(s);
            cacheDir.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file and recurses into every subdirectory. The result is true only if at least
     * one subdirectory was found. A directory holding just two files returns false, and so do a
     * missing path and a regular file.
     */
    public static boolean clearDirectory(String sPath) {
        boolean flag = false;
        File dirFile = new File(sPath);
        if (!dirFile.exists()) {
            return flag;
        }

        if (!dirFile.isDirectory()) {
            return flag;
        }

        flag = false;
        String[] tempList = dirFile.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when sPath already ends with one.
            if (sPath.endsWith(File.separator)) {
                temp = new File(sPath + tempList[i]);
            } else {
                temp = new File(sPath + File.separator + tempList[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            if (temp.isDirectory()) {
                clearDirectory(sPath + File.separatorChar + tempList[i]);
                deleteRecursively(sPath + File.separatorChar + tempList[i]);
                flag = true;
            }
        }

        return flag;
    }
}
