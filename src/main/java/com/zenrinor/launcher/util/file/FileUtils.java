package com.zenrinor.launcher.util.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class has useful file related methods.
 * Eg. {@link FileUtils#getParentPath(String)} for getting parent folder path.
 * {@link FileUtils#writeToFile(File, InputStream)} has a way to write the bytes from the {@link InputStream} to a file.
 *
 */
public class FileUtils {

    /**
     * For the given path, find the parent path.
     *
     * @return parent path OR path if input was null or empty
     */
    public static String getParentPath(String path) {
        if (StringHelpers.Strings.isEmpty(path)) {
            return path;
        }

        // Only File.separator is searched, so "/a/b.txt" gives "/a" and "b.txt" gives "". "/b.txt"
        // also gives "" because its separator sits at index 0.
        int lastSep = path.lastIndexOf(File.separator);
        if (lastSep == -1) {
            return "";
        }
        return path.substring(0, lastSep);
    }

    /**
     * Given the file and the data as inputStream, write the bytes to the file.
     */
    public static boolean writeToFile(File file, InputStream data) {
        return writeToFile(file, data, false);
    }

    /**
     * Returns true or throws, because every I/O failure is rethrown as a RuntimeException. With
     * append false an existing file is truncated.
     */
    public static boolean writeToFile(File file, InputStream data, boolean append) {
        OutputStream os = null;
        try {
            /* Make parent folder recursively to avoid exceptions if the file is getting written in new folder */
            FileUtils.makeParentDirs(file.getAbsolutePath());

            // The makeParentDirs result is not checked. If the folders could not be made, this
            // throws FileNotFoundException, which is rethrown unchecked.
            os = new FileOutputStream(file, append);
            byte[] buff = new byte[1024];
            int len;
            while ((len = data.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            os.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            // The input stream is closed here as well, even when the output file was not opened.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                try {
                    data.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }

        return true;
    }

    /**
     * Create parent folders for the given path
     */
    public static boolean makeParentDirs(String path) {
        // Returns false when the path has no parent part. Otherwise returns true if the parent is
        // already a directory, else the mkdirs result.
        String parentPath = getParentPath(path);
        if (StringHelpers.Strings.isEmpty(parentPath)) {
            return false;
        }

        File parent = new File(parentPath);
        boolean result = true;
        if (!parent.exists() || !parent.isDirectory()) {
            result = parent.mkdirs();
        }
        return result;
    }
}
