// Stand-in for Broccoli (not served by Maven Central): shows placeholders while content loads. show()
// gives each added view its placeholder drawable as background (an ImageView also loses its image
// meanwhile, a TextView its text colour); removeAllPlaceholders() puts the views back as they were.
package me.samlss.broccoli;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class Broccoli {

    private static final class Saved {
        final Drawable background;
        final Drawable image;
        final ColorStateList textColors;

        Saved(Drawable background, Drawable image, ColorStateList textColors) {
            this.background = background;
            this.image = image;
            this.textColors = textColors;
        }
    }

    private final Map<View, PlaceholderParameter> parameters = new LinkedHashMap<>();
    private final Map<View, Saved> saved = new LinkedHashMap<>();

    public Broccoli addPlaceholder(PlaceholderParameter parameter) {
        if (parameter != null && parameter.getView() != null) {
            parameters.put(parameter.getView(), parameter);
        }
        return this;
    }

    public void show() {
        for (Map.Entry<View, PlaceholderParameter> entry : parameters.entrySet()) {
            View view = entry.getKey();
            if (!saved.containsKey(view)) {
                saved.put(view, new Saved(view.getBackground(),
                        view instanceof ImageView ? ((ImageView) view).getDrawable() : null,
                        view instanceof TextView ? ((TextView) view).getTextColors() : null));
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.TRANSPARENT);
            }
            // Only the drawable is shown as the placeholder in this stub, and nothing moves;
            // Broccoli itself can also run a placeholder animation.
            view.setBackground(entry.getValue().getDrawable());
        }
    }

    public void removeAllPlaceholders() {
        for (Map.Entry<View, Saved> entry : saved.entrySet()) {
            View view = entry.getKey();
            Saved state = entry.getValue();
            view.setBackground(state.background);
            if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
                ((ImageView) view).setImageDrawable(state.image);
            }
            if (view instanceof TextView && state.textColors != null) {
                ((TextView) view).setTextColor(state.textColors);
            }
        }
        saved.clear();
        parameters.clear();
    }
}
