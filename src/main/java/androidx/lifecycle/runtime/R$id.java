/*
 * Static numeric helpers: Euclidean distance for int or float points, rounding half away from
 * zero, and an int array sum.
 */
package androidx.lifecycle.runtime;

public class R$id {
    public static float distance(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    public static int round(float value) {
        // Adds ±0.5 and then truncates, so 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
        return (int) ((value < 0.0f ? -0.5f : 0.5f) + value);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    public static int sum(int[] ints) {
        int sum = 0;
        for (int value : ints) {
            // The sum is kept in an int, so large totals wrap around.
            sum += value;
        }
        return sum;
    }
}
