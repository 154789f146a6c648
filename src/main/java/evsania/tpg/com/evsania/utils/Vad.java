package evsania.tpg.com.evsania.utils;

/**
 * Voice activity detector for 16-bit mono frames of 10, 20 or 30 ms at 8 or 16 kHz. A frame is
 * brought to 8 kHz and split into six bands (80-250, 250-500, 500-1000, 1000-2000, 2000-3000 and
 * 3000-4000 Hz). The log energy of each band is scored against a two-Gaussian noise model and a
 * two-Gaussian speech model. Both models adapt, the noise model also follows the minimum of the
 * recent band energies, and a hangover holds the speech decision for a while after speech stops.
 */
public class Vad {
    public enum AggressivenessEnum { kVadNormal, kVadLowBitrate, kVadAggressive, kVadVeryAggressive }

    public enum ActivityEnum { kPassive, kActive, kError }

    /** Per mode: individual and total log-likelihood thresholds, short and long hangover in 10 ms. */
    private static final int[][] MODES = {{3, 6, 8, 20}, {4, 8, 8, 16}, {5, 10, 6, 14}, {6, 12, 4, 10}};
    private static final double Q = 128;                       // Model values are dB in Q7.
    private static final double EVEN = 0.715, ODD = 0.236;     // All-pass pair of the half-band filters.
    private static final double[] W_NOISE = {0.6, 0.4}, W_SPEECH = {0.5, 0.5};
    private static final double NOISE_RATE = 0.05, SPEECH_RATE = 0.1, PULL = 0.1, MIN_GAP = 10, MAX_GAP = 15;
    private static final int WINDOW = 100;                     // Frames the minimum tracking remembers.
    private static final int LONG_SPEECH = 6;                  // Speech frames that earn the long hangover.

    private final VadInst inst = new VadInst();

    public Vad(AggressivenessEnum mode) {
        int[] m = MODES[mode.ordinal()];
        for (int i = 0; i < 3; i++) {
            inst.individual[i] = (short) m[0];
            inst.total[i] = (short) m[1];
            inst.over_hang_max_1[i] = (short) ((m[2] + i) / (i + 1));
            inst.over_hang_max_2[i] = (short) ((m[3] + i) / (i + 1));
        }
        for (int k = 0; k < VadInst.kNumChannels; k++) {
            for (int g = 0; g < VadInst.kNumGaussians; g++) {
                int i = k + g * VadInst.kNumChannels;
                inst.noise_means[i] = q7(20 + 4 * g);
                inst.noise_stds[i] = q7(4);
                inst.speech_means[i] = q7(45 + 15 * g);
                inst.speech_stds[i] = q7(10);
            }
        }
    }

    /**
     * Classifies one frame of length samples at rate Hz: kActive for speech, kPassive otherwise,
     * kError for a rate other than 8000 or 16000 or a length other than 10, 20 or 30 ms.
     */
    public ActivityEnum VoiceActivity(short[] frame, int length, int rate) {
        int slot = rate == 8000 || rate == 16000 ? length / (rate / 100) - 1 : -1;
        if (slot < 0 || slot > 2 || length % (rate / 100) != 0) return ActivityEnum.kError;

        double[] x = new double[length];
        for (int i = 0; i < length; i++) x[i] = frame[i];
        if (rate == 16000) {
            double[] s = {inst.downsampling_filter_states[0], inst.downsampling_filter_states[1]};
            x = halfBand(x, s)[0];
            inst.downsampling_filter_states[0] = (int) Math.round(s[0]);
            inst.downsampling_filter_states[1] = (int) Math.round(s[1]);
        }
        double[][] h = split(x, 0);                     // 0-2000 | 2000-4000 Hz
        double[][] top = split(h[1], 1);                // comes mirrored: 3000-4000 | 2000-3000 Hz
        double[][] mid = split(h[0], 2);                // 0-1000 | 1000-2000 Hz
        double[][] low = split(mid[0], 3);              // 0-500 | 500-1000 Hz
        double[][] bass = split(highPass(low[0]), 4);   // 80-250 | 250-500 Hz
        double[][] bands = {bass[0], bass[1], low[1], mid[1], top[1], top[0]};

        boolean speech = false;
        double[] f = null;
        if (power(x) >= VadInst.kMinEnergy) {
            f = new double[bands.length];
            double sum = 0;
            for (int k = 0; k < bands.length; k++) {
                f[k] = 10 * Math.log10(Math.max(power(bands[k]), 1));     // dB of the mean power
                double n = density(inst.noise_means, inst.noise_stds, W_NOISE, k, f[k]);
                double s = density(inst.speech_means, inst.speech_stds, W_SPEECH, k, f[k]);
                // Energy below the noise level is no evidence of speech.
                double llr = f[k] <= level(inst.noise_means, W_NOISE, k) ? 0
                        : Math.log(Math.max(s, 1e-300) / Math.max(n, 1e-300));
                speech |= llr > inst.individual[slot];
                sum += llr;
            }
            speech |= sum > inst.total[slot];
        }
        inst.vad = speech ? 1 : 0;

        if (speech) {
            if (inst.num_of_speech < LONG_SPEECH) inst.num_of_speech++;
            inst.over_hang = inst.num_of_speech < LONG_SPEECH ? inst.over_hang_max_1[slot] : inst.over_hang_max_2[slot];
        } else {
            inst.num_of_speech = 0;
            if (inst.over_hang > 0) {
                inst.over_hang--;
                speech = true;
            }
        }
        if (f != null) {
            // Speech frames teach the speech model, passive ones the noise model, hangover frames neither.
            for (int k = 0; k < f.length; k++) adapt(k, f[k], inst.vad == 1, !speech);
            inst.frame_counter++;
        }
        return speech ? ActivityEnum.kActive : ActivityEnum.kPassive;
    }

    /** Updates the model of band k with the value x (dB) of a speech frame or a passive one. */
    private void adapt(int k, double x, boolean speech, boolean passive) {
        short[] means = speech ? inst.speech_means : inst.noise_means;
        short[] stds = speech ? inst.speech_stds : inst.noise_stds;
        double[] w = speech ? W_SPEECH : W_NOISE;
        double rate = speech ? SPEECH_RATE : NOISE_RATE;
        double all = density(means, stds, w, k, x);
        if (speech || passive) {
            for (int g = 0; g < w.length; g++) {
                int i = k + g * VadInst.kNumChannels;
                double m = means[i] / Q, sd = stds[i] / Q, d = x - m;
                // Each Gaussian moves by its share of the likelihood, but by at least a tenth.
                double r = rate * Math.max(0.1, all > 0 ? w[g] * gauss(x, m, sd) / all : 0);
                means[i] = q7(m + r * d);
                double var = sd * sd + r * (d * d - sd * sd);
                stds[i] = q7(Math.max(speech ? 6 : 3, Math.min(speech ? 12 : 6, Math.sqrt(var))));
            }
        }
        // The noise model stays above the tracked floor and the speech model above the noise.
        double floor = trackMinimum(k, q7(x)) / Q, noise = level(inst.noise_means, W_NOISE, k);
        if (noise < floor) shift(inst.noise_means, k, PULL * (floor - noise));
        noise = level(inst.noise_means, W_NOISE, k);
        double voice = level(inst.speech_means, W_SPEECH, k);
        if (voice < noise + MIN_GAP) shift(inst.speech_means, k, noise + MIN_GAP - voice);
        if (voice > noise + MAX_GAP) shift(inst.speech_means, k, noise + MAX_GAP - voice);
    }

    /**
     * Keeps the 16 lowest values of band k over the last WINDOW frames in order (ages in
     * index_vector, 0 for an empty slot) and returns the smoothed third lowest, in Q7.
     */
    private short trackMinimum(int k, short v) {
        short[] age = inst.index_vector, low = inst.low_value_vector;
        int o = 16 * k;
        for (int j = 0; j < 16; ) {
            if (age[o + j] > 0 && ++age[o + j] > WINDOW) {
                System.arraycopy(age, o + j + 1, age, o + j, 15 - j);
                System.arraycopy(low, o + j + 1, low, o + j, 15 - j);
                age[o + 15] = 0;
            } else {
                j++;
            }
        }
        int p = 0;
        while (p < 16 && age[o + p] > 0 && low[o + p] <= v) p++;
        if (p < 16) {
            System.arraycopy(age, o + p, age, o + p + 1, 15 - p);
            System.arraycopy(low, o + p, low, o + p + 1, 15 - p);
            age[o + p] = 1;
            low[o + p] = v;
        }
        int min = low[o + (age[o + 15] > 0 ? 2 : 0)];
        // Follow a falling floor fast, a rising one slowly, and anything during start-up.
        double alpha = inst.frame_counter < 50 ? 0.25 : min < inst.mean_value[k] ? 0.2 : 0.02;
        inst.mean_value[k] = (short) Math.round(inst.mean_value[k] + alpha * (min - inst.mean_value[k]));
        return inst.mean_value[k];
    }

    /** Band k's half-band splitter with its all-pass states in upper_state and lower_state. */
    private double[][] split(double[] x, int k) {
        double[] s = {inst.upper_state[k], inst.lower_state[k]};
        double[][] out = halfBand(x, s);
        inst.upper_state[k] = saturate(s[0]);
        inst.lower_state[k] = saturate(s[1]);
        return out;
    }

    /** Removes what is below about 80 Hz at the 1 kHz rate (2nd order Butterworth). */
    private double[] highPass(double[] x) {
        short[] s = inst.hp_filter_state;       // x[n-1], x[n-2], y[n-1], y[n-2]
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = 0.69977 * (x[i] - 2 * s[0] + s[1]) + 1.30729 * s[2] - 0.49181 * s[3];
            s[1] = s[0];
            s[0] = saturate(x[i]);
            s[3] = s[2];
            s[2] = saturate(y[i]);
        }
        return y;
    }

    /**
     * Two-path all-pass half-band filter: returns the lower and the (mirrored) upper half of x at
     * half the rate. s holds the state of the even and the odd path and is updated.
     */
    private static double[][] halfBand(double[] x, double[] s) {
        double[][] out = new double[2][x.length / 2];
        for (int i = 0; i < x.length / 2; i++) {
            double e = EVEN * x[2 * i] + s[0];
            s[0] = x[2 * i] - EVEN * e;
            double o = ODD * x[2 * i + 1] + s[1];
            s[1] = x[2 * i + 1] - ODD * o;
            out[0][i] = (o + e) / 2;
            out[1][i] = (o - e) / 2;
        }
        return out;
    }

    private static double density(short[] means, short[] stds, double[] w, int k, double x) {
        double p = 0;
        for (int g = 0, i = k; g < w.length; g++, i += VadInst.kNumChannels) p += w[g] * gauss(x, means[i] / Q, stds[i] / Q);
        return p;
    }

    /** Gaussian density without its constant factor, which cancels in every ratio used here. */
    private static double gauss(double x, double m, double sd) {
        double z = (x - m) / sd;
        return Math.exp(-z * z / 2) / sd;
    }

    /** Weighted mean (dB) of the two Gaussians of band k. */
    private static double level(short[] means, double[] w, int k) {
        return (w[0] * means[k] + w[1] * means[k + VadInst.kNumChannels]) / Q;
    }

    private static void shift(short[] means, int k, double dB) {
        means[k] = q7(means[k] / Q + dB);
        means[k + VadInst.kNumChannels] = q7(means[k + VadInst.kNumChannels] / Q + dB);
    }

    private static double power(double[] x) {
        double e = 0;
        for (double v : x) e += v * v;
        return e / x.length;
    }

    private static short q7(double dB) {
        return (short) Math.round(Math.max(-255, Math.min(255, dB)) * Q);
    }

    private static short saturate(double v) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
    }
}
