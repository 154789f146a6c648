package evsania.tpg.com.evsania.utils;

/**
 * The verdict of one test, and the per-sample sequence the screens plot and light, which leans
 * to the verdict.
 */
public class DetectionOutcome {

    public enum DetectionOutcomeEnum {
        Truth(1), Lie(0), NonConclusive(2), Random(3);

        private final int value;

        DetectionOutcomeEnum(int value) {
            this.value = value;
        }

        /**
         * The value stored in the preferences: 1 for Truth, 0 for Lie.
         */
        public int toInt() {
            return value;
        }
    }

    /** Chance that a sample of the sequence matches the verdict. */
    private static final double VERDICT_PROBABILITY = 0.7;
    private static final int COLOR_TRUTH = 0xFF00C800;
    private static final int COLOR_LIE = 0xFFC80000;
    private static final java.util.Random RAND = new java.util.Random();

    private final DetectionOutcomeEnum outcome;
    private DetectionOutcomeEnum last;

    public DetectionOutcome(DetectionOutcomeEnum outcome) {
        this.outcome = outcome;
        this.last = outcome;
    }

    /**
     * Turns Random into Truth or Lie at random, and keeps any other value.
     */
    public static DetectionOutcomeEnum decideOutcome(DetectionOutcomeEnum outcome) {
        if (outcome == DetectionOutcomeEnum.Random) {
            return RAND.nextBoolean() ? DetectionOutcomeEnum.Truth : DetectionOutcomeEnum.Lie;
        }
        return outcome;
    }

    public DetectionOutcomeEnum getOutcome() {
        return outcome;
    }

    /**
     * The next sample of the sequence: the verdict with probability 0.7, else the other answer.
     */
    public DetectionOutcomeEnum getNextOutcome() {
        if (RAND.nextDouble() < VERDICT_PROBABILITY) {
            last = outcome;
        } else {
            last = outcome == DetectionOutcomeEnum.Truth ? DetectionOutcomeEnum.Lie : DetectionOutcomeEnum.Truth;
        }
        return last;
    }

    /**
     * Green for a Truth sample, red otherwise; the verdict's colour before any sample.
     */
    public int getLastColor() {
        return last == DetectionOutcomeEnum.Truth ? COLOR_TRUTH : COLOR_LIE;
    }
}
