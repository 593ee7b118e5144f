/*
 * File helpers built around the app folder that getAppRootPath returns: saving a bitmap or a
 * content Uri into a folder, copying files, and reading names and sizes. The save and copy methods
 * first create any missing parent folders. They report failure by printing the stack trace and
 * returning null or false rather than throwing; only copyFile lets FileNotFoundException out. All
 * streaming goes through copy with an 8192-byte buffer.
 */
package com.lorvelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files under the app's root folder: saving bitmaps and streams, copying, names and sizes.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's own folder named dirName, ending with a separator: on external storage when it is
     * mounted, else in the internal files folder.
     */
    public static String getAppRootPath(String dirName) {
        // Needs the context in ContextUtils to be set already.
        Context context = ContextUtils.getContext();
        // getExternalFilesDir can return null even when storage is mounted, so both cases fall
        // back to internal storage.
        File base = checkSDCard() ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, dirName);
        root.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return root.getAbsolutePath() + File.separator;
    }

    /**
     * Writes the bitmap as JPEG to dir/name.jpg and returns that path, or null on failure.
     */
    public static String saveBitmapToFile(String dir, String name, Bitmap bitmap) {
        File file = new File(dir, name + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most JPEG detail, at the cost of the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies what the content resolver reads from uri to dir/name and returns that path, or null
     * on failure.
     */
    public static String saveInputStreamUriToFile(String dir, String name, Uri uri) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Both streams are closed on every path. If the resolver returns a null stream, copy
        // throws NullPointerException, which is caught and turned into null.
        try (InputStream in = ContextUtils.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws FileNotFoundException when the source can't be opened; other failures return false.
     */
    public static boolean copyFile(String srcPath, String destPath) throws FileNotFoundException {
        // The source is opened outside the try so that a missing source throws to the caller. The
        // try then takes ownership of this stream and closes it, even if the destination can't be
        // opened.
        InputStream in = new FileInputStream(srcPath);
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (InputStream src = in; OutputStream out = new FileOutputStream(dest)) {
            copy(src, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The extension with its dot (".jpg") of a path or URL, query and fragment left out; "" when
     * there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        // "dir.v2/file?v=1.2" is cut to "dir.v2/file"; its last dot comes before the last '/', so
        // the result is "". "photo.JPG#p" gives ".JPG" with the case kept, and "a.tar.gz" gives
        // ".gz".
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        // A '#' that comes after the '?' is ignored, because the query cut is already earlier.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String name = path.substring(0, end);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot);
    }

    public static boolean isFileUrlExit(String path) {
        // A null path gives false; a folder at the path also counts as existing.
        return path != null && new File(path).exists();
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // Also returns false when the file already exists.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // A folder that is not empty is not deleted, and false is returned.
        return path != null && new File(path).delete();
    }

    /**
     * A size in KB as text: 512 gives "512K", 1536 gives "1.5M", 2097152 gives "2.0G".
     */
    public static String Kb2FileSize(int kb) {
        // At the boundaries, 1023 gives "1023K", 1024 gives "1.0M" and 1048576 gives "1.0G"; a
        // negative count stays in this branch, so -5 gives "-5K".
        if (kb < 1024) {
            return kb + "K";
        }
        if (kb < 1024 * 1024) {
            // Locale.US keeps the dot as the decimal separator on every device.
            return String.format(Locale.US, "%.1fM", kb / 1024f);
        }
        return String.format(Locale.US, "%.1fG", kb / (1024f * 1024f));
    }
}
