/*
 * Holds the state of one voice activity detector as package-private fields: model tables of means
 * and standard deviations for noise and speech, frame and speech counters, and filter and
 * resampler state arrays, all sized from the constants declared here.
 */
package evsania.tpg.com.evsania.utils;

public class VadInst {
    int vad;
    int [] downsampling_filter_states = new int[4];
    class WebRtcSpl_State48khzTo8khz {
        int [] S_48_24 = new int[8];
        int [] S_24_24 = new int[16];
        int [] S_24_16 = new int[8];
        int [] S_16_8 = new int[8];
    }
    WebRtcSpl_State48khzTo8khz state_48_to_8;
    public static final short kTableSize = 12;
    public static final short kNumChannels = 6;
    public static final short kNumGaussians = 2;
    public static final short kMinEnergy = 10;

    /**
     * kTableSize equals kNumChannels times kNumGaussians, 6 × 2 = 12.
     */
    short [] noise_means = new short[kTableSize];
    short [] speech_means =new short[kTableSize];
    short [] noise_stds =new short[kTableSize];
    short [] speech_stds =new short[kTableSize];

    int frame_counter;
    short over_hang; // Over Hang
    short num_of_speech;

    /**
     * These two tables hold 16 entries per channel, 96 in all.
     */
    short [] index_vector = new short[16 * kNumChannels];
    short [] low_value_vector = new short[16 * kNumChannels];

    short [] mean_value = new short[kNumChannels];
    short [] upper_state = new short[5];
    short [] lower_state = new short[5];
    short [] hp_filter_state = new short[4];
    short [] over_hang_max_1 = new short[3];
    short [] over_hang_max_2 = new short[3];
    short [] individual = new short[3];
    short [] total = new short[3];

    int init_flag;
}
