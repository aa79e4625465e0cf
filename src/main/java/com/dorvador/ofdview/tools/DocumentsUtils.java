/*
 * File access on a removable SD card. Apps may not write there through java.io.File; they write
 * through the storage access framework with the tree Uri the user granted for the card. These
 * helpers tell whether a file is on such a card, find its document Uri, and delete or rename
 * with a fallback to that Uri.
 */
package com.dorvador.ofdview.tools;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentsUtils {

    private static final String TAG = "DocumentsUtils";

    /** The root of the removable volume holding file, or null when it is on primary storage. */
    private static String extSdRoot(File file, Context context) {
        if (file == null || context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        String path = file.getAbsolutePath();
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String dir = dirs[i].getAbsolutePath();
            int cut = dir.indexOf("/Android/data");
            String root = cut > 0 ? dir.substring(0, cut) : dir;
            if (path.startsWith(root + "/") || path.equals(root)) {
                return root;
            }
        }
        return null;
    }

    public static boolean isOnExtSdCard(File file, Context context) {
        return extSdRoot(file, context) != null;
    }

    /**
     * The document Uri of path under a tree the user granted for its SD card, or null when the
     * path is not on a card or no such grant exists.
     */
    public static Uri getDocumentFileUri(String path, Context context) {
        File file = new File(path);
        String root = extSdRoot(file, context);
        if (root == null) {
            return null;
        }
        String volume = new File(root).getName();
        String relative = file.getAbsolutePath().substring(root.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            if (!permission.isWritePermission() || !DocumentsContract.isTreeUri(tree)) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            if (!treeId.startsWith(volume + ":")) {
                continue;
            }
            String treePath = treeId.substring(volume.length() + 1);
            if (!treePath.isEmpty() && !(relative.equals(treePath) || relative.startsWith(treePath + "/"))) {
                continue;
            }
            return DocumentsContract.buildDocumentUriUsingTree(tree, volume + ":" + relative);
        }
        return null;
    }

    public static boolean delete(Context context, File file) {
        if (file.delete() || !file.exists()) {
            return true;
        }
        Uri uri = getDocumentFileUri(file.getAbsolutePath(), context);
        if (uri == null) {
            return false;
        }
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "delete " + file + ": " + e);
            return false;
        }
    }

    /**
     * Moves src to dest: a plain rename where allowed, otherwise a copy into dest (through its
     * document Uri on an SD card) and a delete of src.
     */
    public static boolean renameTo(Context context, File src, File dest) {
        if (src.renameTo(dest)) {
            return true;
        }
        Uri uri = getDocumentFileUri(dest.getAbsolutePath(), context);
        try (InputStream in = new FileInputStream(src);
             OutputStream out = uri != null
                     ? context.getContentResolver().openOutputStream(uri, "rwt")
                     : new java.io.FileOutputStream(dest)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "renameTo " + dest + ": " + e);
            return false;
        }
        return delete(context, src);
    }
}
