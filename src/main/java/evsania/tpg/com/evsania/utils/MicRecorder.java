/*
 * Captures 16 kHz mono 16-bit audio from the microphone on a daemon thread and reports each read
 * to a listener. startRecording spawns the thread, whose run creates the AudioRecord, loops until
 * the volatile abort flag is set, and then stops and releases the recorder. stopRecording sets
 * that flag and waits up to STOP_TIMEOUT for the thread to end. Each read yields a mean-square
 * amplitude and the raw samples. Voice state comes from the Vad on 160-sample frames, or from a
 * volume threshold when too few samples arrive for one frame.
 */
package evsania.tpg.com.evsania.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

public class MicRecorder implements Runnable {
    public static final int SAMPLE_RATE = 16000;

    private static final long STOP_TIMEOUT = 1000L;   // In msecs.

    /**
     * The worker loop reads this flag as its stop signal; volatile, so the UI thread's write
     * reaches it.
     */
    private volatile boolean abort = false;
    private AudioRecord mRecorder;
    private short[] mBuffer;
    private boolean recording = false;
    private Thread recordingThread = null;
    private final Context mContext;
    private final MicRecorderListener mMicRecorderListener;
    private final Vad vad;

    public MicRecorder(final Context mContext, final MicRecorderListener mMicRecorderListener) {
        this.mContext = mContext;
        this.mMicRecorderListener = mMicRecorderListener;
        // One detector lives as long as this object, so any state it keeps carries across reads
        // and across start/stop cycles.
        this.vad = new Vad(Vad.AggressivenessEnum.kVadAggressive);
    }

    private void initRecorder() {
        // getMinBufferSize gives a byte count, and that same number is used both as the short
        // length of mBuffer and as the recorder's byte buffer size.
        int mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[mBufferSize];
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
    }

    public boolean isRecording() {
        return recording;
    }

    public void run() {
        initRecorder();

        // startRecording already set recording, so a second start before this point is refused.
        recording = true;
        mRecorder.startRecording();
        boolean active = false;
        // Ring of the last three per-read mean absolute levels; k picks the slot to overwrite.
        float[] averStorage= new float[3];
        float sumVolume = 0.0f;
        int k=0;

        while (!abort) {
            double sumAmplitude = 0.0f;
            float avgMean = 0.0f;
            int readValues = mRecorder.read(mBuffer, 0, mBuffer.length);

            for(int i = 0; i < readValues; i++) {
                sumAmplitude += mBuffer[i] * mBuffer[i];
                avgMean += Math.abs(mBuffer[i])/ (float)readValues;
            }
            if(readValues > 0) {
                // This is a mean of squares, not a root: samples 100 and -100 give 20000 / 2 =
                // 10000.
                double amplitude = sumAmplitude / readValues;
                if(mMicRecorderListener != null){
                    mMicRecorderListener.onNewSampleAmplitude(amplitude);
                    // The same mBuffer array is overwritten by the next read, so a listener that
                    // keeps the samples must copy them.
                    mMicRecorderListener.onNewSample(mBuffer, readValues);
                }

                boolean isVoiceDetected = false;
                // 160 samples is 10 ms at 16 kHz. A read of 700 gives 4 frames, and the trailing
                // 60 samples are not checked by the Vad.
                int nFrames = readValues / 160;
                for (int i = 0; i < nFrames; i++) {
                    // The listener gets one state call per frame, so one read can report several
                    // changes; the last frame decides active.
                    if (vad.VoiceActivity(Arrays.copyOfRange(mBuffer, 160*i, 160*(i+1)), 160, SAMPLE_RATE) == Vad.ActivityEnum.kActive) {
                        if(mMicRecorderListener != null)
                            mMicRecorderListener.onVoiceDetectionState(true);
                        active = true;
                    }
                    else {
                        if(mMicRecorderListener != null)
                            mMicRecorderListener.onVoiceDetectionState(false);
                        active = false;
                    }
                    isVoiceDetected = true;
                }  // End Teil 1
                // Volume averaging runs only when the read held fewer than 160 samples.
                if (!isVoiceDetected){ // Too few samples for a VAD frame: fall back to volume averaging
                    averStorage[k%3] = avgMean; // Averaging volume from each frame
                    // For example, levels of 100, 150 and 120 sum to 370, which is above 350 and
                    // so marks speech if not already active.
                    sumVolume = averStorage[0] + averStorage[1] + averStorage[2];
                    // if the sumVolume is not at the expected range (which means the speaker stops speaking)
                    if(sumVolume >= 0 && sumVolume <= 350 && !active){
                        Log.i("TAG", "1");
                    } else if(sumVolume > 350 && !active){ // if the sumVolume exceeds the expected range (which means speaking starts)
                        Log.i("TAG", "2");
                        if(mMicRecorderListener != null)
                            mMicRecorderListener.onVoiceDetectionState(true);
                        active = true;
                    }
                    if(sumVolume >= 0 && sumVolume <= 350 && active){ // judge volume at the expected range and all goes normally
                        if(mMicRecorderListener != null)
                            mMicRecorderListener.onVoiceDetectionState(false);
                        active = false;
                    }
                    k++;
                } // End Teil 2
            }
        }
        // The recorder is released and nulled here; the next run builds a fresh one in
        // initRecorder.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    public void startRecording() {
        if (!recording) {
            recording = true;
            abort = false;
            recordingThread = new Thread(this);
            recordingThread.setDaemon(true);
            recordingThread.start();
        }
    }

    public void stopRecording() {
        if (recordingThread != null) {
            abort = true;
            try {
                recordingThread.join(STOP_TIMEOUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recordingThread = null;
            recording = false;
        }
    }

    public interface MicRecorderListener {
        void onNewSample(short[] data, int length);

        void onNewSampleAmplitude(double amplitude);

        void onVoiceDetectionState(boolean voiceActivityDetected);
    }
}
