/*
 * Static file helpers. They save bitmaps as JPEG under external storage or the app files
 * directory, read and write small private text files by key, list external files by name prefix,
 * and copy a stream into a directory. Most errors are caught and printed rather than thrown, so
 * callers see failure only as a null result where one is returned.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class FileUtils {

    /**
     * Writes JPEG at quality 100 whatever extension displayName has, under a path relative to
     * external storage, and creates missing directories first. A failed write is printed and the
     * same File is still returned.
     */
    public static File saveBitmapToExternal(Bitmap bitmap, String path, String displayName) {
        File directory = new File(Environment.getExternalStorageDirectory()
                , path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File absolutePath = new File(directory, displayName);
        FileOutputStream out;
        try {
            out = new FileOutputStream(absolutePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Same as the external variant, but rooted at the app's private files directory, which it
     * takes from the app singleton's context.
     */
    public static File saveBitmapToInternal(Bitmap bitmap, String path, String displayName) {
        Context context = LauncherApp.getInstance().getContext();
        File directory = new File(context.getFilesDir()
                , path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File absolutePath = new File(directory, displayName);
        FileOutputStream out;
        try {
            out = new FileOutputStream(absolutePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    public static String readTextFile(Context context, String key) {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(key);
            FileChannel fc = inputStream.getChannel();
            // Maps the whole file read-only and decodes it with the platform default charset,
            // which matches the default-charset getBytes in writeTextFile.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(bb).toString();
        } catch (Exception e) {
            Log.d("FileUtils", "file not exist");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeTextFile(Context context, String key, String value) {
        // A null or empty value writes nothing, so a file written earlier under this key keeps its
        // old content.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing content rather than appending.
            outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
            outputStream.write(value.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File[] listFilesByPrefix(final String prefix, String dirPath) {
        File directory = new File(Environment.getExternalStorageDirectory()
                , dirPath);
        // listFiles returns null when the directory is missing or isn't a directory.
        // Subdirectories are always excluded by the filter.
        return directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // A null or empty prefix matches every regular file.
                if (TextUtils.isEmpty(prefix)) {
                    return pathname.isFile();
                }
                return pathname.isFile() && pathname.getName().startsWith(prefix);
            }
        });
    }

    public static String copyStreamToDir(InputStream input, String dir, String destFileName) {
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try {
            File destFile = new File(destDir, destFileName);
            // copyStream closes both streams, so nothing is left open here. The path is returned
            // even if copying hit an I/O error.
            copyStream(input, new FileOutputStream(destFile));
            return destFile.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The output was never opened on this path, so only the input needs closing.
            try {
                input.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks and closes both streams, also after a read or write error.
     */
    public static void copyStream(InputStream input, FileOutputStream output) {
        byte[] buffer = new byte[1024];
        int size;
        try {
            while ((size = input.read(buffer)) != -1) {
                // Only size bytes are written because the last read may be partial: a 2500-byte
                // stream writes 1024, then 1024, then 452.
                output.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
