/*
 * A LinearLayout whose height can be forced to another view's measured height, while its width is
 * measured from the parent's spec as usual.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class MeasureTargetLayout extends LinearLayout {
    private View measureTarget;

    public void setMeasureTarget(View view) {
        this.measureTarget = view;
    }

    public MeasureTargetLayout(Context context) {
        super(context);
    }

    // Takes its height exactly from the measure target when one is set
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;
        if (this.measureTarget != null) {
            // Uses the target's last measured height, so the target must be measured first; if it
            // has never been measured, this height is zero.
            heightSpec = MeasureSpec.makeMeasureSpec(this.measureTarget.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
