/*
 * Counts the bytes of a multipart body as it is written. Each write adds its length to a running
 * total, and the new total is handed to a listener. writeTo wraps the target stream in a fresh
 * CountingOutputStream on every call, so each write of the body starts again from zero.
 */
package com.tordevio.sdk.scanning.internal;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports how many bytes it has written so far.
 */
public class ProgressableMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        /**
         * Receives the total written so far, not the size of the last write.
         */
        void onTransfer(long bytesSoFar);
    }

    protected final ProgressListener mListener;

    public ProgressableMultipartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new CountingOutputStream(out, mListener));
    }

    protected static class CountingOutputStream extends FilterOutputStream {
        protected final ProgressListener mListener;
        protected long mTransferred = 0;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The write is forwarded before the count grows, so a write that throws is not
            // counted.
            out.write(b, off, len);
            mTransferred += len;
            mListener.onTransfer(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.onTransfer(mTransferred);
        }
    }
}
