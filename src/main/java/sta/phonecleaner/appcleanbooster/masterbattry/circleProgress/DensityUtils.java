package sta.phonecleaner.appcleanbooster.masterbattry.circleProgress;

import android.content.res.Resources;

public final class DensityUtils {
    /**
     * convert dp to its equivalent px
     * <p>
     * 将dp转换为与之相等的px
     */
    public static float dpToPx(Resources res, float dp) {
        // The 0.5f makes a later int cast round to nearest: density 2.625 with 10 dp gives 26.75,
        // which casts to 27.
        return 0.5f + res.getDisplayMetrics().density * dp;
    }

    /**
     * @return A float value to represent sp equivalent to px value
     */
    public static float spToPx(Resources res,float sp) {
        return res.getDisplayMetrics().scaledDensity * sp;
    }
}
