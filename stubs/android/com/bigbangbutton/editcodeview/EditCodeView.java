// Stand-in for the unserved bigbangbutton editcodeview library: only the members this app calls.
package com.bigbangbutton.editcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A one-line field for a numeric code of fixed length: digits only, no more than the length.
 * The length is the layout attribute codeLength, read by name when present, and 6 otherwise.
 * The listener is told the code each time the field becomes full.
 */
public class EditCodeView extends EditText {

    private final int codeLength;
    private EditCodeListener editCodeListener;

    public EditCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeLength = attrInt(attrs, "codeLength", 6);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(codeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editCodeListener != null && s.length() == codeLength) {
                    editCodeListener.onCodeReady(s.toString());
                }
            }
        });
    }

    public String getCode() {
        return getText().toString();
    }

    /** Empties the field. */
    public void clearCode() {
        setText("");
    }

    /** With true, the typed digits are shown as dots. */
    public void setCodeHiddenMode(boolean hidden) {
        setTransformationMethod(hidden ? PasswordTransformationMethod.getInstance() : null);
    }

    public void setEditCodeListener(EditCodeListener listener) {
        this.editCodeListener = listener;
    }

    private static int attrInt(AttributeSet attrs, String name, int fallback) {
        if (attrs == null) {
            return fallback;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                try {
                    return Integer.parseInt(attrs.getAttributeValue(i));
                } catch (NumberFormatException | NullPointerException ex) {
                    return fallback;
                }
            }
        }
        return fallback;
    }
}
