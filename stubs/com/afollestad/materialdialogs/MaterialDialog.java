// Stand-in for material-dialogs 0.9 (its served AAR needs the old com.android.support library,
// which Maven Central doesn't serve): a plain android.app.Dialog built by MaterialDialog.Builder
// that shows a custom view, or a list of items whose click is handed to a ListCallback, in a
// light or dark look.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialDialog extends Dialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final Builder builder;
    private final LinearLayout root;
    /**
     * Title and content views stay hidden and empty because this Builder has no title or content
     * setters, whereas material-dialogs shows them when they are set.
     */
    private final TextView titleView;
    private final TextView contentView;
    @Nullable
    private ListView listView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        boolean dark = builder.theme == Theme.DARK;
        int textColor = dark ? Color.WHITE : Color.BLACK;

        // The layout has no action buttons, unlike material-dialogs, so a dialog here closes only
        // on a list click, on cancel or on dismiss.
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(textColor);
        contentView.setVisibility(View.GONE);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(custom);
                root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                root.addView(custom);
            }
        } else if (!builder.items.isEmpty()) {
            listView = new ListView(context);
            // Rows use the platform's simple_list_item_1 layout with only their text recoloured,
            // not the library's own list item layout.
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, builder.items) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(textColor);
                    }
                    return view;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // As in material-dialogs, a plain list closes itself before the callback.
                    if (MaterialDialog.this.builder.autoDismiss) {
                        dismiss();
                    }
                    if (MaterialDialog.this.builder.listCallback != null) {
                        MaterialDialog.this.builder.listCallback.onSelection(MaterialDialog.this, view, position, MaterialDialog.this.builder.items.get(position));
                    }
                }
            });
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(dark ? Color.rgb(0x42, 0x42, 0x42) : Color.WHITE));
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public final Builder getBuilder() {
        return builder;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    @Nullable
    public final TextView getContentView() {
        return contentView;
    }

    @Nullable
    public final View getCustomView() {
        return builder.customView;
    }

    @Nullable
    public final ListView getListView() {
        return listView;
    }

    /**
     * This Builder takes only the options below, while material-dialogs' Builder has many more,
     * such as title, content and buttons.
     */
    public static class Builder {
        protected final Context context;
        protected Theme theme = Theme.LIGHT;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected boolean autoDismiss = true;
        protected final List<CharSequence> items = new ArrayList<>();
        protected ListCallback listCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder items(@ArrayRes int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(CharSequence... items) {
            this.items.clear();
            this.items.addAll(Arrays.asList(items));
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
