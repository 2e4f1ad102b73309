package com.ralbezo;

import android.view.View;
import android.widget.AdapterView;

// Listener for click on item -> open selected conversation
class ItemClickHandler implements AdapterView.OnItemClickListener {
   final RalbezoActivity activity;

   ItemClickHandler(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onItemClick(AdapterView parent, View v, int position, long id) {
      // Id 0 opens a new message. Any other id is passed as an int to openConversation.
      if (id == 0) {
         activity.composeNewMessage();
      } else {
         activity.openConversation((int) id);
      }

      /* when the search bar is visible, we refresh the conversations and hide it */
      if (activity.searchVisible) {
         // The filter is cleared, so the full list shows again, before the search bar is hidden.
         activity.adapter.getFilter().filter(null);
         activity.hideSearch();
      }
   }
}
