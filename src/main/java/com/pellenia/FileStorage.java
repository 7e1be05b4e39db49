/*
 * Keeps each batch of a log as a .json file in the dataxy folder under the app's files directory,
 * and puts the SendDestinations flags the batch still awaits in the file name, before the first
 * '_'. save writes a file, list reads the files back oldest first and parses the flags from that
 * prefix, and read returns the text. update renames or deletes a file once destinations have taken
 * it, so the file name alone carries the state between runs.
 */
package com.pellenia;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Batches waiting for delivery, one file each, named after the destinations still to reach.
 */
public final class FileStorage {
    public static final String DIRECTORY = "dataxy";
    private static final String SUFFIX = ".json";

    /** A stored batch and the SendDestinations flags it still has to reach. */
    public static class FileEntry {
        public final File file;
        public final byte destinations;

        FileEntry(File file, byte destinations) {
            this.file = file;
            this.destinations = destinations;
        }
    }

    private static File directory(Context context) {
        File dir = new File(context.getFilesDir(), DIRECTORY);
        dir.mkdirs();
        return dir;
    }

    public static FileEntry save(Context context, String log, byte destinations) throws IOException {
        // createTempFile puts a unique part between the prefix and the suffix, e.g. flags 3 give
        // 3_batch<digits>.json, so two batches never share a file and list can parse 3 back from
        // the part before '_'.
        File file = File.createTempFile(destinations + "_batch", SUFFIX, directory(context));
        Files.write(file.toPath(), log.getBytes(StandardCharsets.UTF_8));
        return new FileEntry(file, destinations);
    }

    /** The stored batches, oldest first. */
    public static List<FileEntry> list(Context context) {
        File[] files = directory(context).listFiles((dir, name) -> name.endsWith(SUFFIX));
        List<FileEntry> entries = new ArrayList<>();
        if (files != null) {
            // Sorting by modification time gives the oldest-first order that list promises.
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File file : files) {
                entries.add(new FileEntry(file, Byte.parseByte(file.getName().substring(0, file.getName().indexOf('_')))));
            }
        }
        return entries;
    }

    public static String read(FileEntry entry) throws IOException {
        return new String(Files.readAllBytes(entry.file.toPath()), StandardCharsets.UTF_8);
    }

    /** Keeps the batch for the destinations left, or removes it when none is left. */
    public static void update(FileEntry entry, byte remaining) {
        if (remaining == SendDestinations.NONE) {
            entry.file.delete();
        } else if (remaining != entry.destinations) {
            // Only the prefix changes: with remaining 2, 3_batch123.json becomes 2_batch123.json,
            // keeping the unique part and the suffix so that list finds the file again. If the
            // flags are unchanged, the file is left as it is.
            entry.file.renameTo(new File(entry.file.getParentFile(), remaining + entry.file.getName().substring(entry.file.getName().indexOf('_'))));
        }
    }
}
