package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.database;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.host.RobolectricHost.Install;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Message templates. A new template is stored; the list is read back with the hidden id
 * column, so it stays empty, and an edit is written back with the hidden id where-clause.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTemplateActivityTest {

   @Rule
   public final Install install = new Install();

   private final List<Runnable> loads = new ArrayList<Runnable>();

   @Before
   public void setUp() {
      ShadowPausedAsyncTask.overrideExecutor(loads::add);
   }

   private static MessageTemplateActivity openList() {
      return Robolectric.buildActivity(MessageTemplateActivity.class, new Intent(app(), MessageTemplateActivity.class)).setup().get();
   }

   private static int storedTemplates(String text) throws ReflectiveOperationException {
      try (Cursor rows = database().rawQuery("SELECT count FROM message_template WHERE text = ?", new String[] { text })) {
         return rows.getCount();
      }
   }

   @Test
   public void newTemplateIsStoredAndTheListReloadStopsAtTheHiddenIdColumn() throws Exception {
      MessageTemplateActivity list = openList();
      list.findViewById(R.id.message_template_insert).performClick();
      IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
      assertEquals(1, create.requestCode);
      MessageTemplateEditActivity edit = Robolectric.buildActivity(MessageTemplateEditActivity.class, create.intent).setup().get();
      ((EditText) edit.findViewById(R.id.message_template_text)).setText("See you {soon}");
      assertEquals("16/160", ((TextView) edit.findViewById(R.id.charCounter)).getText().toString());
      edit.findViewById(R.id.message_template_save).performClick();
      assertTrue(edit.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
      assertEquals("See you {soon}", shadowOf(edit).getResultIntent().getStringExtra("text"));
      assertEquals(1, storedTemplates("See you {soon}"));

      shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
      assertEquals(2, loads.size());
      RuntimeException stop = assertThrows(RuntimeException.class, loads.get(1)::run);
      assertTrue(stop.getCause() instanceof SQLiteException && stop.getCause().getMessage().contains("SELECT , "));
      assertEquals(0, ((ListView) list.findViewById(R.id.message_templates_lv)).getAdapter().getCount());
   }

   @Test
   public void blankTemplatesAreRefusedAndAnEditStopsAtTheHiddenIdWhereClause() throws Exception {
      MessageTemplateActivity list = openList();
      TextCountRecord template = new TextCountRecord();
      template.setText("Running late");
      list.editTemplate(template);
      IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
      assertEquals(2, edit.requestCode);
      MessageTemplateEditActivity editor = Robolectric.buildActivity(MessageTemplateEditActivity.class, edit.intent).setup().get();
      EditText text = editor.findViewById(R.id.message_template_text);
      assertEquals("Running late", text.getText().toString());
      text.setText("   ");
      editor.findViewById(R.id.message_template_save).performClick();
      assertEquals(editor.getString(R.string.template_invalid), dialogText(editor));
      assertFalse(editor.isFinishing());
      text.setText("Running late again");
      IllegalArgumentException stop = assertThrows(IllegalArgumentException.class,
            () -> editor.findViewById(R.id.message_template_save).performClick());
      assertTrue(stop.getMessage(), stop.getMessage().contains("bind arguments"));
   }
}
