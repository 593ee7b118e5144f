package com.czt.mp3recorder.engine;

import android.os.Handler;
import android.os.Looper;

import com.czt.mp3recorder.inter.IRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the mp3 recorder engine: the microphone is a device, which is not here, so it
 * records silence. While recording it reports a volume of 0 every 100 ms on the main thread; on
 * stop it writes an mp3 file of silent frames (MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono) as
 * long as the recording, in the temporary directory, and reports its path before stopRecord
 * returns.
 */
public class RecordEngine {
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC4};
    private static final int VOLUME_INTERVAL_MS = 100;
    private static RecordEngine sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IRecordListener mListener;
    private File mFile;
    private long mStartTime;

    private final Runnable mVolumeTick = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.calculateVolume(0);
                mHandler.postDelayed(this, VOLUME_INTERVAL_MS);
            }
        }
    };

    public static synchronized RecordEngine getInstance() {
        if (sInstance == null) {
            sInstance = new RecordEngine();
        }
        return sInstance;
    }

    public void startRecord(IRecordListener listener) {
        stopRecord();
        File file = new File(System.getProperty("java.io.tmpdir"), "record_" + System.currentTimeMillis() + ".mp3");
        try {
            if (!file.createNewFile()) {
                throw new IOException("can't create " + file);
            }
        } catch (IOException e) {
            listener.onRecordError(e.getMessage());
            return;
        }
        mListener = listener;
        mFile = file;
        mStartTime = System.currentTimeMillis();
        mHandler.postDelayed(mVolumeTick, VOLUME_INTERVAL_MS);
    }

    public void stopRecord() {
        IRecordListener listener = mListener;
        if (listener == null) {
            return;
        }
        mListener = null;
        mHandler.removeCallbacks(mVolumeTick);
        // The file holds silent frames for the elapsed time instead of recorded sound: one second
        // over about 26.12 ms per frame rounds up to 39 frames, 4056 bytes.
        int frames = (int) Math.ceil((System.currentTimeMillis() - mStartTime) / FRAME_MILLIS);
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            listener.onRecordError(e.getMessage());
            return;
        }
        listener.onRecordComplete(mFile.getAbsolutePath());
    }
}
