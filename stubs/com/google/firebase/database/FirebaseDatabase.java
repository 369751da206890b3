/*
 * Stand-in for Firebase Realtime Database (not served here; a cloud database gets a small working
 * replacement). One JSON tree in memory for the application's process (under Robolectric, a new
 * application starts afresh), loaded at first use from the file that the system property
 * "firebase.seed" names (empty when it names none). Listeners hear a path now and after
 * each change at, under or above it, on the main looper.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every listener for good and posts it a fresh snapshot after each write touching its path,
 * even when the value there is unchanged, whereas Firebase fires only on a change; onCancelled is
 * never called.
 */
public class FirebaseDatabase {
    private static Application process;
    private static FirebaseDatabase instance;

    private final JsonObject root;
    private final List<Object[]> listeners = new ArrayList<>();

    private FirebaseDatabase(JsonObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || process != application) {
            process = application;
            instance = new FirebaseDatabase(load(System.getProperty("firebase.seed")));
        }
        return instance;
    }

    private static JsonObject load(String file) {
        if (file == null || file.isEmpty()) {
            return new JsonObject();
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the database seed " + file, e);
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = ((JsonObject) node).get(key);
        }
        return node;
    }

    /** Sets the value at path; null removes it. */
    void write(List<String> path, JsonElement value) {
        synchronized (this) {
            JsonObject parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                JsonElement next = parent.get(key);
                if (next == null || !next.isJsonObject()) {
                    if (value == null) {
                        return;
                    }
                    next = new JsonObject();
                    parent.add(key, next);
                }
                parent = (JsonObject) next;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                // Removing the last child leaves an empty object behind, and an empty object can
                // be written; in Firebase a node without children does not exist.
                parent.remove(last);
            } else {
                parent.add(last, value);
            }
        }
        for (Object[] entry : new ArrayList<>(listeners)) {
            @SuppressWarnings("unchecked")
            List<String> at = (List<String>) entry[0];
            if (isPrefix(at, path) || isPrefix(path, at)) {
                deliver(at, (ValueEventListener) entry[1]);
            }
        }
    }

    void listen(List<String> path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    private void deliver(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                copy(read(path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private static JsonElement copy(JsonElement element) {
        return element == null ? null : element.deepCopy();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }
}
