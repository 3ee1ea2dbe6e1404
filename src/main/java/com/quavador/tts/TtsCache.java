/*
 * Keeps text md5 keys mapped to audio file paths in a least-recently-used map holding up to 20
 * entries. When the map is full, put() deletes the oldest entry's file. The constructor restores
 * the map from the "lrucache" preferences. persist() writes it back as Java-serialised,
 * Base64-encoded text, and nothing is stored until it is called. clear2() empties the map, the
 * ttsCache directory and the preferences.
 */
package com.quavador.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.quavador.AuthUtils;
import com.quavador.common.AILog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.collections4.map.LRUMap;

public final class TtsCache {

    private SharedPreferences prefs;
    /**
     * The 3 is replaced by 20 in the constructor before restore() runs, so restore() and every new
     * map use 20.
     */
    private int maxSize = 3;
    private LRUMap<String, String> lruMap = null;



    public TtsCache() {

        maxSize = 20;
        prefs = AuthUtils.getAppContext().getSharedPreferences("lrucache", Context.MODE_PRIVATE);
        restore();
    }

    public final void put(String key, String value) {
        // The first value of an LRUMap is the least recently used entry's, which put() is about to
        // evict. Its file is deleted first so the directory does not keep audio that no entry points to.
        if (lruMap.isFull()) {
            AILog.d("TTSCache", "put: lru full");
            File file = new File(lruMap.values().iterator().next());
            if (file.exists()) {
                if (file.delete()) {
                    AILog.d("TTSCache", "lru is full, delete the oldest file");
                }
            } else {
                AILog.d("TTSCache", "put: error");
            }
        }
        lruMap.put(key, value);
    }

    /**
     * A hit also makes the entry the most recently used one, which delays its eviction. A missing
     * key gives null.
     */
    public final String get(String key) {
        return lruMap.get(key);
    }

    /**
     * commit() waits for the write. An IOException while serialising is printed, and the stored
     * value is left as it was.
     */
    public final void persist() {
        AILog.d("TTSCache", "write lru map to sp");


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(lruMap);
            String lruBase64 = new String(Base64.encode(baos.toByteArray(), 0));
            prefs.edit().putString("lru_map", lruBase64).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The stored map is kept only if it deserialises to a non-null map with capacity at most
     * maxSize. For example, a stored capacity of 20 is kept, while one of 30 is dropped. A
     * rejected or unreadable map falls through to a new empty one.
     */
    private void restore() {

        AILog.d("TTSCache", "read from sharedPerference");
        String lru_map_base64 = prefs.getString("lru_map", null);
        if (!TextUtils.isEmpty(lru_map_base64)) {
            ObjectInputStream ois;
            byte[] lruBytes = Base64.decode(lru_map_base64, 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(lruBytes);
            try {
                ois = new ObjectInputStream(bais);
                lruMap = (LRUMap) ois.readObject();
                if (lruMap != null && lruMap.maxSize() <= maxSize) {
                    return;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        // With no usable stored map, existing files in ttsCache are orphans and are deleted. If
        // the directory cannot be created, lruMap is left empty.
        File cacheDir = new File(AuthUtils.getAppContext().getExternalCacheDir() + File.separator + "ttsCache");
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            for (File cacheFile : cacheDir.listFiles()) {
                cacheFile.delete();
            }
        } else {
            boolean mkdir = cacheDir.mkdir();
            if (!mkdir) {
                lruMap = new LRUMap<>(maxSize);
                return;
            }
        }
        AILog.i("TTSCache", "not found in sp, create new lrc cache");
        lruMap = new LRUMap<>(maxSize);
    }

    /**
     * Files in ttsCache are deleted only when a map already exists. A new empty map is then always
     * made, and every key in the lrucache preferences is cleared, not just lru_map.
     */
    public final void clear2() {
        if (lruMap != null) {

            File cacheDir = new File(AuthUtils.getAppContext().getExternalCacheDir() + File.separator + "ttsCache");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File cacheFile : files) {
                        AILog.d("TTSCache", "clearCache: delete " + cacheFile.getAbsolutePath() + "->" + cacheFile.delete());
                    }
                }

            }

        }
        lruMap = null;
        lruMap = new LRUMap<>(maxSize);
        prefs.edit().clear().commit();
    }
}
