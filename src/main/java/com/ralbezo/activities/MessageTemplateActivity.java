package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.prefs.RalbezoDatabase;

import java.util.ArrayList;

public class MessageTemplateActivity extends GenericActivity {

    ListView templateList;
    ArrayList<TextCountRecord> templates;

    public MessageTemplateActivity() {
        super(R.layout.message_template, R.string.template_title);
    }

    /**
     * The adapter starts empty; rows are filled in by the load task started from loadTemplates().
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);

        // Populate templateList
        templateList = (ListView) findViewById(R.id.message_templates_lv);
        // Row positions in this adapter must line up with indexes in templates, because the
        // context menu uses the row position to index that list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.message_template_item, R.id.message,
                new ArrayList<String>());
        templateList.setAdapter(adapter);
        templateList.setOnItemClickListener(new TemplateItemClickListener(this));
        registerForContextMenu(templateList);

        // Load the templates
        loadTemplates();

        // Setup the insert button
        Button b = (Button) findViewById(R.id.message_template_insert);
        b.setOnClickListener(new TemplateClickListener(this));
    }

    /**
     * Both request codes reload only on RESULT_OK, so a cancelled edit or create leaves the list
     * as it is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2: // edited template
                if (resultCode == RESULT_OK)
                    loadTemplates();
                break;
            case 1: // new template
                if (resultCode == RESULT_OK)
                    loadTemplates();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo); // Create the default menu
        // Item ids 1 and 2 must match the cases in onContextItemSelected.
        if (v.getId() == R.id.message_templates_lv) {
            // Add the rows specific to this screen
            menu.setHeaderTitle(getString(R.string.select_template_dialog_title));
            menu.add(Menu.NONE, 1, 0, getString(R.string.edit));
            menu.add(Menu.NONE, 2, 0, getString(R.string.delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // ArrayAdapter reports each row's position as its id, so this is also the index into
        // templates.
        int listPosition = (int) info.id; // ID set as position in the adapter

        boolean itemHandled = true;
        switch (item.getItemId()) {
            case 1: // edit
                editTemplate((TextCountRecord) templates.get(listPosition));
                break;
            case 2: // delete
                deleteTemplate((TextCountRecord) templates.get(listPosition));
                // The row is gone from the database, but the list only changes once the reload
                // finishes.
                loadTemplates(); // Force templates reload
                break;
            default:
                itemHandled = false;
                break;
        }
        return itemHandled;
    }

    /**
     * Deletes from the db the given template
     *
     * @param message the template to delete
     */
    private void deleteTemplate(TextCountRecord message) {
        RalbezoDatabase.getInstance(this).deleteMessageTemplate(message);
    }


    /**
     * Shows the edit template screen
     *
     * @param message the message to edit
     */
    final void editTemplate(TextCountRecord message) {
        // Extra "type" 2 puts the edit screen into edit mode and makes it read the "message"
        // extra. Request code 2 is the one onActivityResult reloads on.
        Intent intent = new Intent(this, MessageTemplateEditActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("message", message);
        startActivityForResult(intent, 2);
    }

    /**
     * Rebuilds the options menu with the new template item
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Clearing first keeps the "new" item from being added again each time the menu is
        // prepared.
        menu.clear();

        // Add the new template item
        menu.add(0, 0, Menu.NONE, R.string.template_new)
                .setIcon(R.drawable.ic_menu_add);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 0:
                createTemplate();
                break;
        }
        // Returns true for every item, including ones the switch ignores.
        return true;
    }

    /**
     * Shows the new template screen
     */
    final void createTemplate() {
        // No extras are sent, so the edit screen stays in mode 1 (new template).
        startActivityForResult(new Intent(MessageTemplateActivity.this,
                        MessageTemplateEditActivity.class),
                1);
    }

    /**
     * Starts the thread to load from the db the list of templates
     */
    private void loadTemplates() {
        new MessageTemplateLoadTask(this).execute();
    }
}
