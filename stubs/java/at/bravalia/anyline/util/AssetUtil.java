// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads and copies files from the app's assets.
 */
public class AssetUtil {

    private AssetUtil() {
    }

    /**
     * @return the asset at path as UTF-8 text
     */
    public static String readFile(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies the asset to folder/assetPath. An existing file is kept unless overwrite is set.
     */
    public static void copyAssetFile(Context context, String assetPath, File folder,
            boolean overwrite) throws IOException {
        File target = new File(folder, assetPath);
        if (overwrite || !target.exists()) {
            copyAsset(context, assetPath, target);
        }
    }

    /**
     * Copies the asset to folder/assetPath, unless the file there already has the given hash (the
     * hex SHA-256 of its content, case ignored).
     */
    public static void copyAssetFile(Context context, String assetPath, File folder,
            String sha256) throws IOException {
        File target = new File(folder, assetPath);
        if (!target.exists() || !sha256.equalsIgnoreCase(sha256Of(target))) {
            copyAsset(context, assetPath, target);
        }
    }

    private static void copyAsset(Context context, String assetPath, File target)
            throws IOException {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static String sha256Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
