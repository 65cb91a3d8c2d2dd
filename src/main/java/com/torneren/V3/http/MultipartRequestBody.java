/*
 * Multipart entity that reports upload progress. writeTo wraps the destination stream in a
 * ProgressOutputStream, which forwards each write and then passes the running byte total to the
 * listener. FormUploader.uploadFile uses it for a single file part.
 */
package com.torneren.V3.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartRequestBody extends MultipartEntity {
    private final ProgressListener listener;

    public MultipartRequestBody(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public MultipartRequestBody(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public MultipartRequestBody(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A new wrapper is created on each writeTo call, so the count restarts at zero if the
        // entity is written again.
        super.writeTo(new ProgressOutputStream(outputStream, listener));
    }

    public static interface ProgressListener {

        public void onProgress(long progress);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * A cumulative total, not a per-write size. For example, writes of 4096 and then 100 bytes
         * report 4096 and then 4196.
         */
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.bytesWritten += len;
            // The listener must be non-null. It is called synchronously on the writing thread
            // after each forwarded block.
            this.listener.onProgress(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            this.bytesWritten++;
            this.listener.onProgress(bytesWritten);
        }
    }
}
