package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Files kept in the app's storage. Every method looks at the same roots in the same order: the
 * external storage (when mounted), the app's external files folder, then its internal files folder.
 */
public class UtilStorage {

    /**
     * The roots in order of preference. The internal files folder always comes last and is always
     * added, so the list is never empty.
     */
    private static ArrayList<File> getRoots(Context context) {
        ArrayList<File> roots = new ArrayList<File>();
        // Added only when mounted for reading and writing; a read-only mount is skipped.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots.add(Environment.getExternalStorageDirectory());
        }
        // getExternalFilesDir returns null when shared storage is unavailable.
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles != null) {
            roots.add(externalFiles);
        }
        roots.add(context.getFilesDir());
        return roots;
    }

    /**
     * The folder under the first root that already has it with at least minFreeBytes usable, else
     * under the first root with that much, made when create is true; null when no root has that
     * much. Preferring an existing folder keeps earlier files found after a new root is mounted.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeBytes, boolean create) {
        for (File root : getRoots(context)) {
            File dir = new File(root, folder);
            // An existing folder on a root without minFreeBytes is passed over in favour of a
            // later root.
            if (dir.isDirectory() && root.getUsableSpace() >= minFreeBytes) {
                return dir;
            }
        }
        for (File root : getRoots(context)) {
            if (root.getUsableSpace() >= minFreeBytes) {
                File dir = new File(root, folder);
                // When create is false the returned folder may not exist yet.
                if (create) {
                    dir.mkdirs();
                }
                return dir;
            }
        }
        return null;
    }

    /**
     * The file folder/name under the first root that has it, or null.
     */
    public static File getCacheFile(Context context, String folder, String name) {
        for (File root : getRoots(context)) {
            // Only existence is checked, not free space, so a file on a full root is still found.
            File file = new File(new File(root, folder), name);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * The file folder/subFolder/name, its folders made, under the first root with minFreeBytes
     * usable; an earlier file there is deleted when deleteOld is true. Null when no root has
     * the space.
     */
    public static File createCacheFile(Context context, long minFreeBytes, String folder, String subFolder, String name, boolean deleteOld) {
        // folder and subFolder are joined into one relative path, so the space search treats
        // folder/subFolder as a single folder.
        File dir = getStorageDirByMinFreeSpace(context, folder + File.separator + subFolder, minFreeBytes, true);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        if (deleteOld) {
            // Deleting a file that is not there is harmless.
            file.delete();
        }
        return file;
    }

    /**
     * Copies the asset file or folder assetPath, with everything inside it, to destDir/assetPath.
     */
    public static void copyFileOrDir(AssetManager assets, Context context, String assetPath, String destDir) {
        try {
            String[] children = assets.list(assetPath);
            // assets.list gives an empty array for a file, so an empty asset folder cannot be told
            // from a file here.
            if (children == null || children.length == 0) {
                copyAssetFile(assets, assetPath, new File(destDir, assetPath));
            } else {
                new File(destDir, assetPath).mkdirs();
                for (String child : children) {
                    // Asset paths always use "/", whatever File.separator is.
                    copyFileOrDir(assets, context, assetPath + "/" + child, destDir);
                }
            }
        } catch (IOException e) {
            // Errors are only printed. An IOException thrown at this level skips what remains of
            // this level's loop, while nested calls catch their own errors.
            e.printStackTrace();
        }
    }

    private static void copyAssetFile(AssetManager assets, String assetPath, File dest) throws IOException {
        // FileOutputStream does not create missing folders, so the parent is made first.
        dest.getParentFile().mkdirs();
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Only count bytes are written, since a read may fill just part of the buffer.
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
