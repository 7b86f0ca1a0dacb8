/*
 * Page transformer that raises and shrinks ViewPager pages vertically by their distance from
 * focusPosition; pages one or more pages away get only the base elevation.
 */
package app.hid;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private int baseElevation;
    private int elevationDelta;
    private float minScale;
    private float focusPosition;

    public ScaleTransformer(int baseElevation, int elevationDelta, float minScale, float focusPosition) {
        this.baseElevation = baseElevation;
        this.elevationDelta = elevationDelta;
        this.minScale = minScale;
        this.focusPosition = focusPosition;
    }

    @Override
    public void transformPage(View page, float position) {
        float absPos = Math.abs(position - focusPosition);
        if (absPos >= 1) {
            page.setElevation(baseElevation);
        } else {
            page.setElevation(baseElevation + elevationDelta * (1 - absPos));
            // Example: with minScale 0.8 at distance 0.5, scaleY is 1 - 0.2*0.5 = 0.9 and the
            // elevation is the base plus half the delta.
            page.setScaleY(1 + (minScale - 1) * absPos);
        }
    }
}
