package core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a name or address field from starting with blanks: leading spaces and line breaks are
 * removed as they are typed, so a field holding only blanks stays empty.
 */
public class FieldTextWatcher implements TextWatcher {

    public FieldTextWatcher(EditText editText) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int blanks = 0;
        while (blanks < editable.length() && Character.isWhitespace(editable.charAt(blanks))) {
            blanks++;
        }
        // The delete re-enters this method, which then finds nothing to remove.
        if (blanks > 0) {
            editable.delete(0, blanks);
        }
    }
}
