/*
 * Returns a per-install id. The first call writes a random UUID as UTF-8 to a file named
 * INSTALLATION in the files dir. Every call then reads the whole file back and returns it as the
 * id. The method is synchronized, so two first calls in one process don't both write the file; any
 * I/O error is rethrown as RuntimeException.
 */
package com.daldetor.libawbase.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The install's own id: a random UUID written to the files dir on first use and read back after.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // The file holds only the UUID text, so its length fits an int.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
