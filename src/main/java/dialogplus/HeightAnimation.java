/*
 * Animates a view's layout height in a straight line from a start value to an end value, rewriting
 * its LayoutParams on each frame.
 */
package dialogplus;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    public final int startHeight;
    public final View view;
    public float heightDelta;

    public HeightAnimation(View v, int startHeight, int endHeight) {
        view = v;
        this.startHeight = startHeight;
        heightDelta = endHeight - startHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // From 100 to 300 at interpolated time 0.25 this gives 100 + 200 * 0.25 = 150; the cast
        // drops any fraction.
        lp.height = (int) (startHeight + heightDelta * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Declares that the animation changes the view's bounds, as resizing its height does.
        return true;
    }

}
