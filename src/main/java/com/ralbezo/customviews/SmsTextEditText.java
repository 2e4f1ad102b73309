/*
 * EditText for message text that caps visible lines at four and puts template and smiley entries
 * at the top of its context menu.
 */
package com.ralbezo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.widget.EditText;

import com.ralbezo.R;

public class SmsTextEditText extends EditText {

    public SmsTextEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public SmsTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * This constructor does not call configure, so instances built this way keep the EditText
     * default for max lines.
     */
    public SmsTextEditText(Context context) {
        super(context);
    }

    private void configure() {
        Log.d(SmsTextEditText.class.getSimpleName(), "Setting max lines");
        setMaxLines(4);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Clearing first makes the two custom items, with ids 15 and 16, come first; super then
        // appends the standard entries after them.
        menu.clearHeader();
        menu.clear();
        menu.setHeaderTitle(R.string.select_template_dialog_title);
        menu.add(0, 15, 0, R.string.insert_template);
        menu.add(0, 16, 0, R.string.menu_insert_smile);
        super.onCreateContextMenu(menu);
    }



}
