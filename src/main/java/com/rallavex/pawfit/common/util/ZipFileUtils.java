/*
 * Writes a file or a directory tree into a new zip archive. zipFile opens the output stream and
 * starts addToZip from the source's parent directory. addToZip recurses through directories and
 * copies each file's bytes into an entry. zipFile runs finish and then close in a finally block,
 * so the stream is closed even if an error occurs.
 */
package com.rallavex.pawfit.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileUtils {
    /**
     * Entry names are only the last path element: zipping /a/logs that holds x.txt and sub/y.txt
     * yields the entries x.txt and y.txt, because the directory part moves into pathString. Two
     * files with the same name in different folders therefore collide, and ZipOutputStream throws
     * ZipException for the duplicate.
     */
    private static void addToZip(String pathString, String srcFileString, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null) return;

        File srcFile = new File(pathString + srcFileString);

        if (srcFile.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFileString);
            FileInputStream inputStream = new FileInputStream(srcFile);
            try {
                zipOutputSteam.putNextEntry(zipEntry);
                // Copies in 4 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } finally {
                inputStream.close();
            }
        } else {
            String[] filesList = srcFile.list();
            if (filesList != null && filesList.length > 0) {
                for (int i = 0; i < filesList.length; i++) {
                    addToZip(pathString + srcFileString + "/", filesList[i], zipOutputSteam);
                }
            } else {
                // An empty directory, or one whose listing fails, is kept as an entry ending in
                // the separator, such as empty/.
                zipOutputSteam.putNextEntry(new ZipEntry(srcFileString + File.separator));
                zipOutputSteam.closeEntry();
            }
        }
    }


    public static void zipFile(String srcFileString, String zipFileString) throws Exception {
        // Creating the FileOutputStream creates or truncates the target before any entry is
        // written.
        ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(zipFileString));
        try {
            File file = new File(srcFileString);

            addToZip(file.getParent() + File.separator, file.getName(), zipOutputSteam);

            zipOutputSteam.finish();
        } finally {
            zipOutputSteam.close();
        }
    }
}
