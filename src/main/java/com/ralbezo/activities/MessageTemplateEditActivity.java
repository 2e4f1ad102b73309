package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.prefs.RalbezoDatabase;

/**
 * Editor for one template. It shows a live count of GSM characters against 160.
 */
public class MessageTemplateEditActivity extends GenericActivity {

    protected TextCountRecord template;
    private Button saveButton;
    EditText textField;
    private TextView charCounter;
    // 1 = new template, 2 = editing an existing one
    int mode = 1;

    public MessageTemplateEditActivity() {
        super(R.layout.message_template_edit, R.string.template_new);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);

        // The watcher is attached before the saved text is set, so the counter already shows the
        // loaded template's length.
        initViews();
        Bundle extras = getIntent().getExtras();
        // Any missing extra, or a type other than 2, leaves mode 1 and an empty field.
        if (extras != null
                && extras.containsKey("type")
                && extras.getInt("type") == 2) {
            mode = 2;
            template = (TextCountRecord) extras.getSerializable("message");
            textField.setText(template.getText());
        }
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.message_template_save);
        textField = (EditText) findViewById(R.id.message_template_text);
        charCounter = (TextView) findViewById(R.id.charCounter);
        textField.addTextChangedListener(new TemplateTextWatcher(this));
        saveButton.setOnClickListener(new TemplateSaveClickListener(this));
    }

    /**
     * Saves the given message as a new template
     *
     * @param msg the template text to save
     */
    final void saveTemplate(String msg) {
        // Always builds a fresh record with count 0 and inserts it.
        TextCountRecord message = new TextCountRecord();
        message.setText(msg);
        message.setCount(0);

        // Insert into the db
        RalbezoDatabase.getInstance(this).insertMessageTemplate(message);
    }

    /**
     * Updates the text counter
     *
     * @param text the text to count
     */
    protected void updateCounter(String text) {
        int count = countSmsChars(text);
        // The limit shown is fixed at 160. The count can go above it.
        charCounter.setText(String.format("%s/160", count));
    }

    /**
     * Calculates the amount of gsm characters that must be spent on the given text
     *
     * @param text the text to count
     * @return the number of gsm characters
     */
    private int countSmsChars(String text) {

        char[] charArray = text.toCharArray();

        int count = text.length();

        for (char c : charArray) {
            // Each listed character costs one extra, so "a[b" counts as 4.
            if (c == '[' || c == '\\' || c == ']' || c == '^' || c == '{'
                    || c == '|' || c == '}' || c == '~' || c == '\u00c4')
                count++;
        }

        return count;
    }
}
