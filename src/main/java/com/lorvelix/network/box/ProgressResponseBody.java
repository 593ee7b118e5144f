/*
 * The mode is chosen in the constructor. With a path, it reads the whole body through source(),
 * which builds the counting source, into a RandomAccessFile, and then replaces mSource with an
 * empty Buffer. Without a path, source() builds the counting source lazily for the caller.
 * contentLength and source() both depend on mSource, so the order of steps in the constructor
 * matters.
 */
package com.lorvelix.network.box;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports progress as it is read: total is the resume offset plus the
 * body's length, current the offset plus the bytes read. With a local path, the whole body is
 * written into that file at the offset as soon as the response arrives (the download tasks only
 * look at the status), and the body handed on is then empty.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mBody;
    private final long mOffset;
    private final OnProgressUpdateListener mListener;
    /**
     * Null until the first source() call, or the empty Buffer once the body has been saved.
     */
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, String localPath, long offset, OnProgressUpdateListener listener) throws IOException {
        mBody = body;
        mOffset = offset;
        mListener = listener;
        if (!TextUtils.isEmpty(localPath)) {
            // saveTo has to run while mSource is still null, so that its source() call builds the
            // counting source; setting the Buffer first would save nothing.
            saveTo(localPath);
            mSource = new Buffer();
        }
    }

    private void saveTo(String localPath) throws IOException {
        // try-with-resources closes the file and the body's source even when reading fails, and
        // the IOException propagates out of the constructor.
        try (RandomAccessFile file = new RandomAccessFile(localPath, "rw");
             BufferedSource source = source()) {
            // "rw" creates a missing file and does not truncate it, so bytes beyond the written
            // range stay as they were.
            file.seek(mOffset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer)) != -1) {
                file.write(buffer, 0, read);
            }
        }
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        // Once the body has been saved, the length is 0 to match the empty Buffer.
        return mSource instanceof Buffer ? 0 : mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(counting(mBody.source()));
        }
        return mSource;
    }

    private Source counting(Source source) {
        // The total is computed once. With offset 4096 and a body of 1000 bytes, the total is
        // 5096, and after 600 bytes are read the current value is 4696.
        final long total = mOffset + mBody.contentLength();
        return new ForwardingSource(source) {
            private long mRead;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read != -1) {
                    mRead += read;
                    if (mListener != null) {
                        // The cast to int wraps once the offset plus the bytes read passes
                        // 2147483647.
                        mListener.onProgressUpdate(total, (int) (mOffset + mRead));
                    }
                }
                return read;
            }
        };
    }
}
