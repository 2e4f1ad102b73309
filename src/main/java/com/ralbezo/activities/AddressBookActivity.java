/*
 * Shows the phone's contacts either as three tabs (ralbezo contacts, all contacts, invite) when
 * screenType is 0, or as one list for screen types 1 and 2, chosen from the "screen_type" intent
 * extra. onCreate gives each list an empty ArrayList and a ContactAdapter that shares
 * selectedContacts, then runs AddressBookLoadTask on this activity and attaches click listeners to
 * whichever list views were built. The search button or search key shows the search panels for the
 * current screen type and hooks a search watcher to each adapter. Back hides the panels and clears
 * the filter. The options menu returns the selection as the result, opens SendMessageActivity, or
 * opens InviteFriendViaSms, always passing selectedContacts.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbezo.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The address book entry point, it sets up the tabs for
 * contacts present in ralbezo, contacts not in ralbezo and all the contacts
 * listing in the phonebook.
 * 
 * @see AddressBookLoadTask
 * @see com.ralbezo.adapters.ContactAdapter
 */
public class AddressBookActivity extends GenericActivity {
	private final static String LOG_TAG = AddressBookActivity.class.getCanonicalName();
	
	private TabHost tabHost;
	/**
	 * True while the search panels are shown. toggleSearch, onKeyDown and the search button flip
	 * it, and the back key is consumed only while it is true.
	 */
	boolean searchVisible;
	EditText searchBoxRalbezo;
	EditText searchBoxAll;
	EditText searchBoxInvite;
	private LinearLayout searchPanelRalbezo;
	private LinearLayout searchPanelAll;
	private LinearLayout searchPanelInvite;
	/**
	 * Stays 0 when the extra is absent, which selects the tabbed layout. 1 shows only the invite
	 * list and 2 shows only all contacts; other values build no list.
	 */
	int screenType;
	/**
	 * Each list is created empty by its setup method and handed both to its adapter and to that
	 * list's click listeners. They stay null when their setup method does not run for the current
	 * screen type.
	 */
	ArrayList allContacts;
	ArrayList ralbezoContacts;
	ArrayList notRalbezoContacts;
	
	com.ralbezo.adapters.ContactAdapter allContactsAdapter;
	com.ralbezo.adapters.ContactAdapter ralbezoContactsAdapter;
	com.ralbezo.adapters.ContactAdapter notRalbezoContactsAdapter;
	

	//this parameter tell if we are showing a list of contact selected.
	//these contact will be selected by default.
	ArrayList selectedContacts = null;
	

	/**
	 * GenericActivity receives the three-tab layout and the friends title. The single-list screen
	 * types replace the layout later in onCreate.
	 */
	public AddressBookActivity() {
		super(R.layout.address_book, R.string.friends);
	}
	
	@Override
	protected void initLayout() {
		// requestWindowFeature must run before setContentView, or Android throws. The custom title
		// layout can only be set after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_action_bar_contacts);
	}

	ListView allContactsListView;
	ListView ralbezoContactsListView;
	ListView notRalbezoContactsListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without the extra, screenType keeps its default of 0.
		if(intent.hasExtra("screen_type")){
			screenType = intent.getIntExtra("screen_type", 0);
		}

		if(intent.hasExtra("contactAlreadySelected")){
			// The adapters and the next screen share this list, so it must never be null; without
			// the extra it starts empty. The callers pass their recipients as a Vector.
			selectedContacts = new ArrayList((Collection)intent.getSerializableExtra("contactAlreadySelected"));
		}else{
			selectedContacts = new ArrayList();
		}
		
		//if screenType is 0 is all contacts and we have three tabs.
		if (screenType==0) {
			// Tabs are created first because setCurrentTabByTag below needs the "ralbezo_contacts"
			// tag to exist. Passing -1 selects each list's default view id, and for the invite
			// list it also turns on sections.
			setupTabs();
			setupAllContactsList(-1);
			setupRalbezoList();
			setupNotInRalbezoList(-1);
			setupComposeButton();
			
			tabHost.setCurrentTabByTag("ralbezo_contacts");
			setTitleText(getString(R.string.ralbezo_friends));
		}else{
			// any other screenType shows a single list without tabs:
			// 1 means contacts not in ralbezo, 2 means all the contacts
			setContentView(R.layout.address_book_single_list);
			 ((ImageButton)findViewById(R.id.action_bar_compose)).setOnClickListener(
		    			new AddressBookDoneClickListener(this)
		        );
	        // For any other value neither list is set up, so every list view field stays null and
	        // no item listener is attached.
	        if(screenType==1){
				setupNotInRalbezoList(R.id.contactsListView);
			}else if(screenType==2){
				setupAllContactsList(R.id.contactsListView);
			}
	        setTitleText(getString(R.string.address_book));
		}
		// Runs only after the adapters and their backing lists exist, so the task always finds
		// them in place.
		AddressBookLoadTask loadingTask = new AddressBookLoadTask(this);
		loadingTask.execute();

	
		
		// Listeners are attached after the setup methods because they receive the list objects
		// those methods create. If a list were recreated later, these listeners would still hold
		// the old one. The null checks skip lists that this screen type did not build.
		if(allContactsListView!=null){
			allContactsListView.setOnItemClickListener(new ContactToggleClickListener(this, allContacts));
			allContactsListView.setOnItemLongClickListener(new AddressBookItemLongClickListener(this, allContacts));
		}
		
		if(ralbezoContactsListView!=null){
			ralbezoContactsListView.setOnItemClickListener(new ContactToggleClickListener(this, ralbezoContacts));
			ralbezoContactsListView.setOnItemLongClickListener(new AddressBookItemLongClickListener(this, ralbezoContacts));
		}
		if(notRalbezoContactsListView!=null){
			notRalbezoContactsListView.setOnItemClickListener(new ContactItemClickListener(this, notRalbezoContacts));
		}

		// Must follow the final setContentView, because findViewById searches the layout that is
		// currently shown.
		bindSearchViews();
		((ImageButton)findViewById(R.id.action_bar_search)).setOnClickListener(
				new AddressBookClickListener(this));
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void toggleSearch(){
		if(!searchVisible){
			showSearch();
			searchVisible = true;
		}else{
			hideSearch();
			searchVisible = false;
		}
	}

	/**
	 * Both single-list screen types reuse the ids searchBox and searchPanel, so only one box/panel
	 * pair is filled and the other fields stay null. showSearch and hideSearch branch on
	 * screenType in the same way, so they only touch fields that were filled.
	 */
	private void bindSearchViews(){
		if(screenType==0){
			searchBoxRalbezo = (EditText)findViewById(R.id.searchBoxRalbezo);
			searchPanelRalbezo = (LinearLayout)findViewById(R.id.searchPanelRalbezo);

			searchBoxAll = (EditText)findViewById(R.id.searchBoxAll);
			searchPanelAll = (LinearLayout)findViewById(R.id.searchPanelAll);

			searchBoxInvite = (EditText)findViewById(R.id.searchBoxInvite);
			searchPanelInvite = (LinearLayout)findViewById(R.id.searchPanelInvite);
		}else if(screenType==2){
			searchBoxAll = (EditText)findViewById(R.id.searchBox);
			searchPanelAll = (LinearLayout)findViewById(R.id.searchPanel);
		}else if(screenType==1){
			//screenType = 1
			searchBoxInvite = (EditText)findViewById(R.id.searchBox);
			searchPanelInvite = (LinearLayout)findViewById(R.id.searchPanel);
		}

	}

	private void setupComposeButton(){
		((ImageButton)findViewById(R.id.action_bar_compose)).setOnClickListener(
				new AddressBookAddClickListener(this));
	}

	/**
	 * Finishes after starting the compose screen, so Back from that screen does not come back
	 * here. The progress dialog is dismissed as soon as startActivity returns.
	 */
	final void openSendMessage() {
		showProgress(getString(R.string.please_wait));
		Intent intent = new Intent(this, SendMessageActivity.class);
		intent.putExtra("contactsArray", selectedContacts);
		startActivity(intent);
		dismissProgress();
		finish();
	}

	/**
	 * The view is inflated with attachToRoot false because the TabHost attaches the indicator
	 * itself when the tab is added.
	 */
	private View createTabIndicator(int labelId){
		TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		tabView.setText(labelId);
		return tabView;
	}


	/**
	 * setup() is required before addTab when the TabHost is found with findViewById rather than
	 * hosted by a TabActivity. The three tags are the ones that isCurrentTab and showSearch
	 * compare against.
	 */
	private void setupTabs(){
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec("ralbezo_contacts")
				.setContent(R.id.tabviewOnlyRalbezoContacts)
				.setIndicator(createTabIndicator(R.string.app_name)));

		tabHost.addTab(tabHost.newTabSpec("all_contacts")
				.setContent(R.id.tabviewAllContacts)
				.setIndicator(createTabIndicator(R.string.all)));

		tabHost.addTab(tabHost.newTabSpec("not_in_ralbezo")
				.setContent(R.id.tabviewNotRalbezoContacts)
				.setIndicator(createTabIndicator(R.string.invite)));
		tabHost.setOnTabChangedListener(new AddressBookTabChangeListener(this));

	}

	/**
	 * it initializes and setups all the view items relative to "not in ralbezo contacts"
	 * @param listId. Pass -1 to use the default list; sections are shown only in that case.
	 */
	private void setupNotInRalbezoList(int listId) {
		boolean hasSection  = false;
		// Example: onCreate with screenType 0 passes -1, which gives notInRalbezoContactsList with
		// sections; screenType 1 passes R.id.contactsListView, so hasSection stays false.
		if(listId==-1){
			hasSection = true;
			listId = R.id.notInRalbezoContactsList;
		}

		notRalbezoContactsListView = (ListView) findViewById(listId);
		notRalbezoContactsListView.setFastScrollEnabled(true);
		notRalbezoContacts = new ArrayList();
		// Only this adapter gets true as its fourth argument; the other two lists pass false.
		notRalbezoContactsAdapter =  new com.ralbezo.adapters.ContactAdapter(this, R.layout.contact, notRalbezoContacts, true, hasSection, selectedContacts);
		notRalbezoContactsListView.setAdapter(notRalbezoContactsAdapter);
	}

	/**
	 * it initializes and setups all the view items relative to "only ralbezo contacts"
	 */
	private void setupRalbezoList() {
		ralbezoContactsListView = (ListView) findViewById(R.id.onlyRalbezoContactsList);
		ralbezoContactsListView.setFastScrollEnabled(true);
		ralbezoContacts = new ArrayList();
		ralbezoContactsAdapter = new com.ralbezo.adapters.ContactAdapter(this, R.layout.contact, ralbezoContacts,false, false, selectedContacts);
		ralbezoContactsListView.setAdapter(ralbezoContactsAdapter);
	}

	/**
	 * Uses the same -1 default-id convention as setupNotInRalbezoList, but never turns on
	 * sections.
	 */
	private void setupAllContactsList(int resId) {
		if(resId==-1){
			resId = R.id.allContactsList;
		}	       
		allContactsListView = (ListView) findViewById(resId);
		allContactsListView.setFastScrollEnabled(true);
		allContacts = new ArrayList();
		allContactsAdapter = new com.ralbezo.adapters.ContactAdapter(this, R.layout.contact, allContacts,false, false, selectedContacts);
		allContactsListView.setAdapter(allContactsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
    public boolean onPrepareOptionsMenu(Menu menu){
		boolean result;
	   	// The menu is cleared on every prepare so items do not pile up. Id 1 inserts the selected
	   	// contacts and id 2 invites friends. The invite branch returns without calling super.
	   	menu.clear();
	   	if(screenType!=0){//other screen types;
	   		menu.add(0, 1, 0, R.string.insert_selected_contacts).setIcon(R.drawable.ic_menu_add);		
	   	}else{
	   		if(isCurrentTab("not_in_ralbezo")){
	   			menu.add(0, 2, 0, R.string.invite_friends).setIcon(R.drawable.ic_menu_add);
	   			return true;
	   		}else{
				menu.add(0, 1, 0, R.string.insert_selected_contacts).setIcon(R.drawable.ic_menu_add);	 
	   		}	   		
	   	}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Valid only when screenType is 0, because tabHost is set only by setupTabs.
	 */
	boolean isCurrentTab(String tag){
		return tabHost.getCurrentTabTag().equals(tag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Item 1 opens the message screen when screenType is 0; every other screen type sets
		// selectedContacts as the result instead. Both paths then close the activity.
		switch (item.getItemId()) {
		case 1:
			if(screenType==2){
				returnSelectedContacts();
			}else if(screenType==0){
				openSendMessage();
			}else{
				returnSelectedContacts();
			}
			//in all these cases we close this activity
			finish();
			break;
		case 2:
			inviteFriends();
			//in this case with close this activity
			finish();
		}
		return true;
	}
	
	
	 final void inviteFriends() {
		Intent intent = new Intent(this, InviteFriendViaSms.class);
		intent.putExtra("contactsArray", selectedContacts);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed only while search is open. The search key always opens the search and
		// is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchVisible) {
			searchVisible=false;
			hideSearch();
			result = true;
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			showSearch();
			searchVisible=true;
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Sends result code 1 with contactsArray. The caller receives it when this activity finishes,
	 * which onOptionsItemSelected does right after this call.
	 */
	final void returnSelectedContacts() {
		Intent intent = new Intent();
		intent.putExtra("contactsArray", selectedContacts);
		setResult(1, intent);
	}

	private void showSearch() {
		scheduleDelayedTask();
		// On the tabbed screen all three panels are shown. The requestFocus calls below run after
		// showSearchPanel's own, so the box on the current tab ends up focused.
		if(screenType==0){
			showSearchPanel(searchPanelRalbezo, searchBoxRalbezo, ralbezoContactsAdapter);
			showSearchPanel(searchPanelAll, searchBoxAll, allContactsAdapter);
			showSearchPanel(searchPanelInvite, searchBoxInvite, notRalbezoContactsAdapter);
			if(isCurrentTab("all_contacts")){
				searchBoxAll.requestFocus();
			}else if(isCurrentTab("ralbezo_contacts")){
				searchBoxRalbezo.requestFocus();
			}else{
				searchBoxInvite.requestFocus();
			}
		}else if(screenType==2){
			showSearchPanel(searchPanelAll, searchBoxAll, allContactsAdapter);
			searchBoxAll.requestFocus();
		}else if(screenType==1){
			showSearchPanel(searchPanelInvite, searchBoxInvite, notRalbezoContactsAdapter);
			searchBoxInvite.requestFocus();
		}

	}

	/**
	 * Each call adds an AddressBookSearchWatcher bound to the given adapter, so the text typed in
	 * that box is passed to that adapter.
	 */
	private void showSearchPanel(LinearLayout layout, EditText searchBox, ArrayAdapter adapter){
		layout.setVisibility(LinearLayout.VISIBLE);
		searchBox.requestFocus();
		searchBox.addTextChangedListener(new AddressBookSearchWatcher(this, adapter));
	}

	private void hideSearch() {
		if(screenType==0){
			hideSearchPanel(searchPanelAll, searchBoxAll, allContactsAdapter);
			hideSearchPanel(searchPanelRalbezo, searchBoxRalbezo, ralbezoContactsAdapter);
			hideSearchPanel(searchPanelInvite, searchBoxInvite, notRalbezoContactsAdapter);
		}else if(screenType==2){
			hideSearchPanel(searchPanelAll, searchBoxAll, allContactsAdapter);
		}else if(screenType==1){
			hideSearchPanel(searchPanelInvite, searchBoxInvite, notRalbezoContactsAdapter);
		}

	}

	private void hideSearchPanel(LinearLayout layout, EditText searchBox, ArrayAdapter adapter){
		layout.setVisibility(LinearLayout.GONE);
		// Clears the box before running the filter with a null constraint, so the list is not left
		// filtered by the old text.
		searchBox.setText("");
		adapter.getFilter().filter(null);
	}

}
