/*
 * Keeps unsaved pen strokes across sessions: the view's strokes and the ebensz strokes are written
 * as Java objects to files under the app's files directory, one file per key (a document id or
 * path chosen by the host).
 */
package com.dorvador.ofdview.tools;

import android.content.Context;

import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.pen.OneStroke;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectSaveUtils {

    private static final String TAG = "ObjectSaveUtils";

    public static void savePenObject(Context context, String key, List<OneStroke> strokes) {
        write(file(context, "pen", key), new ArrayList<>(strokes));
    }

    public static void savePenObject(Context context, String key, Map<Integer, List<EbenStroke>> strokes) {
        Map<Integer, List<EbenStroke>> copy = new HashMap<>();
        for (Map.Entry<Integer, List<EbenStroke>> e : strokes.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        write(file(context, "eben", key), copy);
    }

    /** The strokes saved under key, or null when none were saved or the file cannot be read. */
    @SuppressWarnings("unchecked")
    public static List<OneStroke> getDorvadorPenObject(Context context, String key) {
        return (List<OneStroke>) read(file(context, "pen", key));
    }

    @SuppressWarnings("unchecked")
    public static Map<Integer, List<EbenStroke>> getEbenPenObject(Context context, String key) {
        return (Map<Integer, List<EbenStroke>>) read(file(context, "eben", key));
    }

    private static File file(Context context, String kind, String key) {
        File dir = new File(context.getFilesDir(), "dorvadorPen");
        return new File(dir, kind + "_" + hash(key));
    }

    private static String hash(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    private static synchronized void write(File file, Object value) {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            Logger.e(TAG, "save " + file + ": " + e);
        }
    }

    private static synchronized Object read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.e(TAG, "read " + file + ": " + e);
            return null;
        }
    }
}
