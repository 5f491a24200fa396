// Replacement for the photo filter library that HomeActivity's filter list calls: fourteen colour
// filters, each a colour matrix applied pixel by pixel to a copy of the picture (alpha is kept).
package com.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class a_2 {
    /** Grey: every channel becomes the luminance. */
    public Bitmap a(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {
                0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0});
    }

    /** Sepia. */
    public Bitmap b(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {
                0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0});
    }

    /** Negative. */
    public Bitmap c(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255});
    }

    /** Warm: more red, less blue. */
    public Bitmap d(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {1, 0, 0, 40, 0, 1, 0, 10, 0, 0, 1, -30});
    }

    /** Cool: more blue, less red. */
    public Bitmap e(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {1, 0, 0, -30, 0, 1, 0, 10, 0, 0, 1, 40});
    }

    /** More contrast around the middle grey. */
    public Bitmap f(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {1.5f, 0, 0, -64, 0, 1.5f, 0, -64, 0, 0, 1.5f, -64});
    }

    /** Brighter. */
    public Bitmap g(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {1, 0, 0, 60, 0, 1, 0, 60, 0, 0, 1, 60});
    }

    /** Darker. */
    public Bitmap h(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {0.6f, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0.6f, 0});
    }

    /** Vivid: saturation raised to 1.8. */
    public Bitmap i(Context context, Bitmap bitmap) {
        return apply(bitmap, saturation(1.8f));
    }

    /** Faded: saturation lowered to 0.4 and the blacks lifted. */
    public Bitmap j(Context context, Bitmap bitmap) {
        float[] matrix = saturation(0.4f);
        matrix[3] = matrix[7] = matrix[11] = 40;
        return apply(bitmap, matrix);
    }

    /** Red and blue swapped. */
    public Bitmap k(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0});
    }

    /** Channels rotated: red from green, green from blue, blue from red. */
    public Bitmap l(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0});
    }

    /** Rose: green and blue halved. */
    public Bitmap m(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {1, 0, 0, 20, 0, 0.5f, 0, 0, 0, 0, 0.5f, 0});
    }

    /** Emerald: red and blue damped. */
    public Bitmap n(Context context, Bitmap bitmap) {
        return apply(bitmap, new float[] {0.6f, 0, 0, 0, 0, 1, 0, 20, 0, 0, 0.6f, 0});
    }

    private static float[] saturation(float s) {
        float r = 0.213f * (1 - s);
        float g = 0.715f * (1 - s);
        float b = 0.072f * (1 - s);
        return new float[] {r + s, g, b, 0, r, g + s, b, 0, r, g, b + s, 0};
    }

    /** Each output channel is row[0] * red + row[1] * green + row[2] * blue + row[3], clamped. */
    private static Bitmap apply(Bitmap source, float[] matrix) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[3];
        for (int p = 0; p < pixels.length; p++) {
            int red = Color.red(pixels[p]);
            int green = Color.green(pixels[p]);
            int blue = Color.blue(pixels[p]);
            for (int row = 0; row < 3; row++) {
                float value = matrix[row * 4] * red + matrix[row * 4 + 1] * green
                        + matrix[row * 4 + 2] * blue + matrix[row * 4 + 3];
                out[row] = Math.max(0, Math.min(255, Math.round(value)));
            }
            pixels[p] = Color.argb(Color.alpha(pixels[p]), out[0], out[1], out[2]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
