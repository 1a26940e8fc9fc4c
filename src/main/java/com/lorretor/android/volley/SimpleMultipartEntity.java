/*
 * Builds a multipart/form-data body in memory, one part at a time, and writes it out on demand.
 * Each part is written right away as the boundary line, its headers, a blank line and its content,
 * and only the part added with isLast set is followed by the closing boundary.
 */
package com.lorretor.android.volley;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data body built part by part; the part added with isLast set closes it.
 */
public class SimpleMultipartEntity {
    /**
     * A fresh random boundary for each entity; getContentType must send this same value.
     */
    private final String mBoundary = UUID.randomUUID().toString();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    public SimpleMultipartEntity() {
    }

    public void addPart(String key, String value, boolean isLast) {
        // getBytes uses the platform default charset.
        writePart("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n", value.getBytes(), isLast);
    }

    public void addPart(String key, File file, boolean isLast) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            // The whole file is read into memory before the part is written.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    content.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed read becomes unchecked and writes nothing.
            throw new RuntimeException(e);
        }
        writePart("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n", content.toByteArray(), isLast);
    }

    private void writePart(String headers, byte[] content, boolean isLast) {
        // For addPart("a", "1", true) with boundary B the bytes are "--B\r\n", the disposition
        // line, "\r\n\r\n", "1", "\r\n", then "--B--\r\n".
        byte[] start = ("--" + mBoundary + "\r\n" + headers).getBytes();
        mOut.write(start, 0, start.length);
        mOut.write(content, 0, content.length);
        // isLast must be set on the final part only; a part added afterwards lands after the
        // closing boundary.
        byte[] end = ("\r\n" + (isLast ? "--" + mBoundary + "--\r\n" : "")).getBytes();
        mOut.write(end, 0, end.length);
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Copies everything written so far and leaves the buffer intact, so the body can be
        // written again.
        mOut.writeTo(out);
    }
}
