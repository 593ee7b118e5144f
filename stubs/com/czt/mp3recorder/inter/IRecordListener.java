package com.czt.mp3recorder.inter;

/**
 * Stand-in for the mp3 recorder's listener (the microphone is a device, not here; see
 * com.czt.mp3recorder.engine.RecordEngine).
 */
public interface IRecordListener {

    void calculateVolume(Integer db);

    void onRecordError(String error);

    void onRecordComplete(String path);
}
