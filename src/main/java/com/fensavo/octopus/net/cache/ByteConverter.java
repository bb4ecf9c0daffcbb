/*
 * Reads a whole file, path or stream into a byte array. The File and String overloads open a
 * buffered file stream and pass it to the InputStream overload, which does the copy and closes the
 * stream it was given.
 */
package com.fensavo.octopus.net.cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteConverter {
    public static final byte[] convertToBytes(File file) throws IOException {
        return convertToBytes(new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * Copies in 2048-byte chunks until read returns -1. Any failure is rethrown as a bare
     * IOException without its cause, and the finally block closes the input stream on every path,
     * so callers must not reuse it.
     */
    public static final byte[] convertToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (Exception e) {
            throw new IOException();
        } finally {
            byteArrayOutputStream.close();
            inputStream.close();
        }
    }

    public static final byte[] convertToBytes(String path) throws IOException {
        return convertToBytes(new File(path));
    }
}
