/*
 * Passes type and length through to the wrapped body. In writeTo, it puts a counting
 * ForwardingSink between that body and OkHttp's sink, so every chunk written updates the listener.
 */
package com.lorvelix.network.box;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far against its length.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mBody;
    private final OnProgressUpdateListener mListener;

    public ProgressRequestBody(RequestBody body, OnProgressUpdateListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write; OkHttp reports -1 when the length is unknown, and that -1 is passed
        // on as the total.
        final long total = contentLength();
        // Okio.buffer sits in front of the counter, so the listener sees the buffer's flushes, not
        // each write of the body.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long mWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mWritten += byteCount;
                if (mListener != null) {
                    // The running count is cast to int, so past 2147483647 bytes the reported
                    // value wraps.
                    mListener.onProgressUpdate(total, (int) mWritten);
                }
            }
        });
        mBody.writeTo(counting);
        // Flushing pushes the bytes still held in the counting buffer through the counter; without
        // it, the tail would be neither counted nor written to the sink.
        counting.flush();
    }
}
