package evsania.tpg.com.evsania.utils;

import java.util.Random;

/** Microphone samples for the tests: noise of ±100 ('n'), a speech-like voice ('s') or silence. */
public class SpeechSignal {
    private final int rate;
    private final Random random = new Random(3);
    private double time, phase;

    public SpeechSignal(int rate) {
        this.rate = rate;
    }

    public short next(char kind) {
        short sample = (short) (kind == 'n' ? random.nextInt(201) - 100 : kind == 's' ? speech() : 0);
        time += 1.0 / rate;
        return sample;
    }

    /**
     * A voice around 150 Hz with vibrato, its harmonics shaped by formants at 700, 1200 and
     * 2500 Hz, swelling and fading at a syllable rate of 4 Hz with peaks near ±8000.
     */
    private double speech() {
        double f0 = 150 + 30 * Math.sin(2 * Math.PI * 0.7 * time), sum = 0, norm = 0;
        phase += 2 * Math.PI * f0 / rate;
        for (int h = 1; h * f0 < rate / 2.0; h++) {
            double a = 1.0 / h + formant(h * f0, 700, 100) + formant(h * f0, 1200, 120) + formant(h * f0, 2500, 200);
            sum += a * Math.sin(h * phase);
            norm += a;
        }
        return 8000 * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * time)) * sum / norm;
    }

    private static double formant(double f, double centre, double width) {
        double d = (f - centre) / width;
        return 1 / (1 + d * d);
    }
}
