package evsania.tpg.com.evsania.utils;

public abstract class ImageProcessing {

    /**
     * Returns null for a null frame. Otherwise the result holds per-channel averages over width *
     * height pixels.
     */
    public static ColorStats decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null)
            return null;

        // Pixel information stored as "Y" chroma (brightness), "U" and "V" chroma (color), respectively.
        // Because the human eye is less sensitive to color than brightness, there is one color sample
        // for every four luminance samples in the image.
        ColorStats colorStats = decodeYUV420SPtoRedSum(yuv420sp, width, height);
        colorStats.normalize(width * height);  // Normalize to average, because this can be very big numbers.
        return colorStats;
    }

    // This returns total sums, not averages. Use decodeYUV420SPtoRedAvg() instead if that's what you need.
    private static ColorStats decodeYUV420SPtoRedSum(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null)
            return null;

        // The buffer is a full Y plane of frameSize bytes followed by interleaved V,U bytes at
        // half resolution, so it must hold at least frameSize * 3 / 2 bytes.
        final int frameSize = width * height;

        int y1192, r, g, b, u, v;
        int yp = 0;

        int sumR = 0;
        int sumG = 0;
        int sumB = 0;

        for (int j = 0; j < height; j++) {
            // Each pair of rows shares one chroma row of width bytes. For example, rows 4 and 5
            // both start reading at frameSize + 2 * width.
            int uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;

            for (int i = 0; i < width; i++) {
                int y = (0xff & yuv420sp[yp++]) - 16;
                // Luma below 16 is treated as black rather than a negative brightness.
                if (y < 0) y = 0;
                // V comes before U, and each V,U pair is shared by two adjacent pixels. The pair
                // is read only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // The coefficients are fixed point scaled by 1024. For example, y = 219 with u = v
                // = 0 gives 261048, which becomes 254 after the shift.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // Clamping to 18 bits (262143) keeps each channel at 255 or below once it is
                // shifted down by 10.
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                // The shifts move bits 10..17 of r, g and b into the red, green and blue bytes.
                int pixel = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                sumR += (pixel >> 16) & 0xff; // Extract red
                sumG += (pixel >> 8) & 0xff; // Extract green
                sumB += pixel & 0xff; // Extract blue
            }
        }

        return new ColorStats(sumR, sumG, sumB);
    }
}
