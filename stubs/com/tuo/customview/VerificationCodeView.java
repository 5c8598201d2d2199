// Stand-in for VerificationCodeView (not served by Maven Central): a row of boxes showing the digits
// typed into one hidden EditText (icv_et_number boxes from the layout, default 4). It tells its
// listener when the code is complete and when a digit is deleted.
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a numeric code as a row of etNumber boxes (from icv_et_number, at least 1, default 4),
 * filled from a transparent EditText laid over them. afterTextChanged cuts any text past etNumber,
 * which runs the watcher again, and then copies each digit into its box. The listener hears
 * deleteContent when the text gets shorter and inputComplete when it reaches full length with new
 * content. Setting the same full code again calls neither.
 */
public class VerificationCodeView extends RelativeLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private final int etNumber;
    private final EditText editText;
    private final List<TextView> boxes = new ArrayList<>();
    private InputCompleteListener inputCompleteListener;
    private String inputContent = "";

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        etNumber = attrs == null ? 4 : Math.max(1, attrs.getAttributeIntValue(APP_NS, "icv_et_number", 4));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < etNumber; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            row.addView(box, params);
            boxes.add(box);
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > etNumber) {
                    s.delete(etNumber, s.length());
                    return;
                }
                String previous = inputContent;
                inputContent = s.toString();
                showContent();
                if (inputCompleteListener == null) {
                    return;
                }
                if (inputContent.length() < previous.length()) {
                    inputCompleteListener.deleteContent();
                } else if (inputContent.length() == etNumber && !inputContent.equals(previous)) {
                    inputCompleteListener.inputComplete();
                }
            }
        });
    }

    private void showContent() {
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setText(i < inputContent.length() ? String.valueOf(inputContent.charAt(i)) : "");
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public int getEtNumber() {
        return etNumber;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void clearInputContent() {
        editText.setText("");
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }
}
