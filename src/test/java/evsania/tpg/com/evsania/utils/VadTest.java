package evsania.tpg.com.evsania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VadTest {
    private SpeechSignal signal;

    /** Low noise, speech, silence, low noise again; at 16 kHz and 8 kHz, in 10 ms and 30 ms frames. */
    @Test
    public void speechIsActiveAndSilenceOrLowNoiseIsPassive() {
        int[][] setups = {{16000, 10}, {8000, 10}, {16000, 30}};
        for (int[] setup : setups) {
            int rate = setup[0], len = rate / 1000 * setup[1], second = 1000 / setup[1];
            Vad vad = new Vad(Vad.AggressivenessEnum.kVadAggressive);
            signal = new SpeechSignal(rate);
            assertEquals(-1, firstActive(feed(vad, rate, len, 'n', second), 0));
            // Active within 0.5 s of the speech start and from then on.
            boolean[] speech = feed(vad, rate, len, 's', 2 * second);
            int first = firstActive(speech, 0);
            assertTrue("speech found at frame " + first, first >= 0 && first < second / 2);
            for (int f = second / 2; f < speech.length; f++) assertTrue("speech frame " + f, speech[f]);
            // Passive within 1 s of the speech end.
            assertEquals(-1, firstActive(feed(vad, rate, len, 'z', 2 * second), second));
            assertEquals(-1, firstActive(feed(vad, rate, len, 'n', second), 0));
        }
    }

    @Test
    public void unsupportedRateOrLengthIsError() {
        Vad vad = new Vad(Vad.AggressivenessEnum.kVadNormal);
        assertEquals(Vad.ActivityEnum.kError, vad.VoiceActivity(new short[110], 110, 11025));
        assertEquals(Vad.ActivityEnum.kError, vad.VoiceActivity(new short[100], 100, 16000));
        assertEquals(Vad.ActivityEnum.kError, vad.VoiceActivity(new short[640], 640, 16000));
        assertEquals(Vad.ActivityEnum.kPassive, vad.VoiceActivity(new short[160], 160, 16000));
    }

    /** Feeds frames of noise of ±100 (n), speech (s) or silence (z) and tells which were active. */
    private boolean[] feed(Vad vad, int rate, int len, char kind, int frames) {
        boolean[] active = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            short[] frame = new short[len];
            for (int i = 0; i < len; i++) {
                frame[i] = signal.next(kind);
            }
            active[f] = vad.VoiceActivity(frame, len, rate) == Vad.ActivityEnum.kActive;
        }
        return active;
    }

    private static int firstActive(boolean[] active, int from) {
        for (int f = from; f < active.length; f++) if (active[f]) return f;
        return -1;
    }
}
