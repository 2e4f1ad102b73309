package com.ralbezo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.ralbezo.activities.InviteFriendViaSms;
import com.ralbezo.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recipients' auto-completion of the invite and compose screens: as the user types
 * "name <number>," entries, only the newest entry is looked up and a picked contact is added
 * after the entries already there.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSuggestAdapterTest {

   @Test
   public void looksUpOnlyTheNewestEntryAndKeepsTheOthersWhenOneIsPicked() {
      Activity screen = Robolectric.buildActivity(InviteFriendViaSms.class).setup().get();
      PreferenceStore.putInt(screen, "contacts_sort_order", 2);
      ContactSuggestAdapter adapter = new ContactSuggestAdapter(screen, null, screen, null);
      final List<String> queries = new ArrayList<String>();
      final MatrixCursor found = new MatrixCursor(new String[] { "display_name", "display_name_alt", "data1", "data2", "_id" });
      found.addRow(new Object[] { "Anna Rossi", "Rossi, Anna", "333 111 1111", 2, 1 });
      adapter.setFilterQueryProvider(constraint -> {
         queries.add(constraint.toString());
         return found;
      });

      String bob = "Bob <00393332222222>,";
      adapter.runQueryOnBackgroundThread(bob);
      assertNull(adapter.runQueryOnBackgroundThread(bob + "a"));
      Cursor cursor = adapter.runQueryOnBackgroundThread(bob + "an");
      assertEquals("an", queries.get(queries.size() - 1));
      cursor.moveToFirst();
      assertEquals(bob + "Rossi Anna <3331111111>,", adapter.convertToString(cursor));
      found.close();
   }
}
