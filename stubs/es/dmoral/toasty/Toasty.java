// Stand-in for Toasty (not served by Maven Central): toasts with a coloured rounded background,
// white text and, when asked, an icon (success green, error red, info blue, warning orange, or a
// custom look).
package es.dmoral.toasty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class Toasty {

    @ColorInt private static final int ERROR_COLOR = Color.parseColor("#D50000");
    @ColorInt private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    @ColorInt private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    @ColorInt private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    @ColorInt private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    private Toasty() {
    }

    public static Toast success(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        // Each of these four shortcuts shows a built-in Android drawable as its icon in this stub,
        // whereas the Toasty library ships its own white icon set for success, error, info and
        // warning.
        return custom(context, message, ContextCompat.getDrawable(context, android.R.drawable.checkbox_on_background), SUCCESS_COLOR, DEFAULT_TEXT_COLOR, duration, withIcon, true);
    }

    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, ContextCompat.getDrawable(context, android.R.drawable.ic_delete), ERROR_COLOR, DEFAULT_TEXT_COLOR, duration, withIcon, true);
    }

    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info), INFO_COLOR, DEFAULT_TEXT_COLOR, duration, withIcon, true);
    }

    public static Toast warning(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert), WARNING_COLOR, DEFAULT_TEXT_COLOR, duration, withIcon, true);
    }

    @SuppressLint("ShowToast")
    public static Toast custom(@NonNull Context context, @NonNull CharSequence message, @Nullable Drawable icon,
                               @ColorInt int tintColor, @ColorInt int textColor, int duration,
                               boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        background.setColor(shouldTint ? tintColor : Color.parseColor("#353A3E"));
        layout.setBackground(background);

        if (withIcon && icon != null) {
            ImageView iconView = new ImageView(context);
            Drawable drawable = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(drawable, textColor);
            iconView.setImageDrawable(drawable);
            int size = (int) (24 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = padding / 2;
            layout.addView(iconView, params);
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        toast.setView(layout);
        return toast;
    }
}
