/*
 * Process-wide cache of preview drawables keyed by resource id, so flipping pages reuses images
 * already loaded. Every caller gets the same Drawable instance until reset() empties the cache;
 * the next call after that loads a new one.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ThemeHelper {
    private static final Map<Integer, Drawable> previews = new HashMap<>();

    public static Drawable getPreview(Context context, int resId) {
        if (!previews.containsKey(resId)) {
            previews.put(resId, context.getResources().getDrawable(resId));
        }
        return previews.get(resId);
    }

    public static void reset() {
        previews.clear();
    }
}
