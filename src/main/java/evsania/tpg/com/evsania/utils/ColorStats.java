package evsania.tpg.com.evsania.utils;

/**
 * Red, green and blue values of a frame: sums until normalize() turns them into averages.
 */
public class ColorStats {

    private int red;
    private int green;
    private int blue;

    public ColorStats(int sumR, int sumG, int sumB) {
        red = sumR;
        green = sumG;
        blue = sumB;
    }

    /**
     * Divides the sums by the number of pixels, giving per-channel averages.
     */
    public void normalize(int pixels) {
        red /= pixels;
        green /= pixels;
        blue /= pixels;
    }

    public int getAvgRed() {
        return red;
    }

    public int getAvgGreen() {
        return green;
    }

    public int getAvgBlue() {
        return blue;
    }

    @Override
    public String toString() {
        return "R=" + red + " G=" + green + " B=" + blue;
    }
}
