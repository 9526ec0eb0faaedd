package com.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** Writes text files, such as the logs of data that could not be read. */
public class FileRW {

    /** Writes content to the file at path, making its folders where missing. */
    public static void write2File(String path, String content) {
        File file = new File(path);
        Utils.pathCompletion(file.getParent());
        try (Writer writer = new FileWriter(file)) {
            writer.write(content);
        } catch (IOException e) {
            L.e("write2File " + path + ": " + e);
        }
    }
}
