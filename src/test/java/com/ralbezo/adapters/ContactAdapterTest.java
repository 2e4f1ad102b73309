package com.ralbezo.adapters;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book's rows: number label, selection tick and the fast-scroll letter index. */
@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

   private static Contact contact(String name, String phone) {
      Contact c = new Contact(phone);
      c.name = name;
      c.type = Phone.TYPE_MOBILE;
      return c;
   }

   @Test
   public void rowsShowTheNationalNumberAndTickTheSelectionAndLettersIndexTheFirstOfEachName() throws Exception {
      List<Contact> contacts = new ArrayList<Contact>(Arrays.asList(contact("Anna", "3331111111"), contact("Alex", "3332222222"),
            contact("Bruno", "3333333333"), contact("Carla", "3334444444")));
      List<NameNumber> selected = new ArrayList<NameNumber>(Arrays.asList(new NameNumber("", "393333333333")));
      ContactAdapter adapter = new ContactAdapter(app(), R.layout.contact, contacts, false, false, selected);

      View row = adapter.getView(2, null, new ListView(app()));
      assertEquals("Bruno", ((TextView) row.findViewById(R.id.contactName)).getText().toString());
      assertEquals(Phone.getTypeLabel(app().getResources(), Phone.TYPE_MOBILE, "") + " 3333333333",
            ((TextView) row.findViewById(R.id.contactNumber)).getText().toString());
      assertEquals(true, ((CheckBox) row.findViewById(R.id.contactSelect)).isChecked());
      assertEquals(false, ((CheckBox) adapter.getView(0, null, new ListView(app())).findViewById(R.id.contactSelect)).isChecked());

      adapter.indexSections(contacts);
      assertArrayEquals(new String[] { "A", "B", "C" }, adapter.getSections());
      assertEquals(2, adapter.getPositionForSection(1));

      adapter.getFilter().filter("r");
      await("the filter", () -> adapter.getCount() == 2);
      assertEquals(2, adapter.getCount());
      assertArrayEquals(new String[] { "B", "C" }, adapter.getSections());
      assertEquals(1, adapter.getPositionForSection(1));
   }
}
