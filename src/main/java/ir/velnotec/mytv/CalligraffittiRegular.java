/*
 * A text view that takes the "fonts/font.ttf" asset as its typeface whichever constructor builds
 * it, including inflation from XML, so layouts get the font without extra code.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CalligraffittiRegular extends AppCompatTextView {

    public CalligraffittiRegular(Context context) {
        super(context);
        initTypeface(context);
    }

    public CalligraffittiRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    public CalligraffittiRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(context);
    }

    /**
     * Loads the asset again for each instance, after super has run, so it replaces any typeface
     * set from attributes.
     */
    private void initTypeface(Context context) {
        // Assuming the font is placed in the assets/fonts directory
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        setTypeface(typeface);
    }
}
