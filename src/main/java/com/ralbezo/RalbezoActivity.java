/*
 * Runs the main conversations screen and also drives the first-run, login and password setup flow.
 * onCreate reads the stored "as" integer and launches the matching setup activity under a request
 * code. onActivityResult maps each request code and result code to the next step, often writing a
 * new "as" value, and most successful paths end in continueStartup, which chains the gift,
 * shortcut and welcome screens. Conversations live in an ArrayList shown by ConversationAdapter,
 * and list refreshes and dialogs are queued as numbered messages on handler2. Server replies
 * arrive through onResponse and download outcomes through setFlag and putInt, while the receivers
 * and observer registered in onCreate are released in onDestroy.
 */
package com.ralbezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.ralbezo.activities.AccessActivity;
import com.ralbezo.activities.AccessCodeActivity;
import com.ralbezo.activities.AccountPreferenceActivity;
import com.ralbezo.activities.ActivationCodeRequestActivity;
import com.ralbezo.activities.BackupAddressBookWizard;
import com.ralbezo.activities.BrowserActivity;
import com.ralbezo.activities.ChangePasswordWithCodeActivity;
import com.ralbezo.activities.ChangePasswordWithEmail;
import com.ralbezo.activities.CheckSMSServerReceptionResultActivity;
import com.ralbezo.activities.ConfirmPasswordActivity;
import com.ralbezo.activities.ConnectionTestActivity;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.activities.EnterPasswordForLoginActivity;
import com.ralbezo.activities.GenericActivity;
import com.ralbezo.activities.GiftMessageActivity;
import com.ralbezo.activities.InviteFriendViaSms;
import com.ralbezo.activities.InviteFriendsSmsSender;
import com.ralbezo.activities.LoginActivity;
import com.ralbezo.activities.ModifyPasswordActivity;
import com.ralbezo.activities.MoveCreditActivity;
import com.ralbezo.activities.ProfileActivity;
import com.ralbezo.activities.RingsSettingActivity;
import com.ralbezo.activities.SendMessageActivity;
import com.ralbezo.activities.SendPasswordViaSMSActivity;
import com.ralbezo.activities.ShortcutActivity;
import com.ralbezo.activities.RalbezoPreferencesActivity;
import com.ralbezo.activities.StatusUpdateServiceActivity;
import com.ralbezo.activities.ValidatePhoneNumberActivity;
import com.ralbezo.activities.ValidatePhoneNumberCheckActivity;
import com.ralbezo.activities.WelcomeActivity;
import com.ralbezo.adapters.ConversationAdapter;
import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.ContactsEventReceiver;
import com.ralbezo.broadcastrcv.ConversationEventReceiver;
import com.ralbezo.broadcastrcv.MessagesReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.callback.PreferenceWriter;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.manager.PhoneSmsApi;
import com.ralbezo.model.CreditStatus;
import com.ralbezo.model.MessageTemplate;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.ContinueConnectionService;
import com.ralbezo.services.NotificationsSettingsService;
import com.ralbezo.services.RalbezoSMSReceiver;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.ContactCache;
import com.ralbezo.util.ContactManager;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements two callback interfaces: onResponse receives replies to requests sent with this
 * activity as listener, and the PreferenceWriter methods report download results; getUpdateTime
 * supplies the per-instance key that onDestroy uses to detach from ReceivedSMSBroadcastReceiver.
 */
public class RalbezoActivity extends GenericActivity implements ResponseListener, PreferenceWriter {
		private static final String TAG2=RalbezoActivity.class.getCanonicalName();
		/**
		 * Filled once by the constructor from TaskExecutor.getInstance(); the rest of this class
		 * calls TaskExecutor.getInstance() directly rather than reading this field.
		 */
		public static TaskExecutor taskRunner = null;
        public static Drawable icon = null;
        public static Drawable errorIcon;
        public static Drawable warningIcon;
        /**
         * Overwritten by every constructor call, so after the activity is re-created it refers to
         * the newest instance.
         */
        private static RalbezoActivity instance=null;
        /**
         * Static and shared by all instances; onResume re-creates it when null, and onDestroy
         * closes it only while the continuous connection is not running, leaving the reference set
         * after closing.
         */
        static RalbezoDatabase dbManager;
        public static String defaultType = "7";
        private static Vector contacts = null;
        /**
         * Default values that onCreate replaces with the numeric_version and language_code string
         * resources; code reading them earlier sees these defaults.
         */
        public static String numericVersion = "3100";
        public static String languageCode = "1";
        
        /**
         * Taken from the extras of a request 8 result; dialogs 9 and 10, showImportantDialog and
         * sendViralInvites call methods on it, so it must be non-null before any of them runs.
         */
        MessageTemplate viralPopup;
        
        ListView conversationsList;
        /**
         * Taken from the extras of a request 8 result and read by dialog 15 in both onCreateDialog
         * and onPrepareDialog, so it must be set before dialog 15 is shown.
         */
        CreditStatus creditRunningOutPopup;
        
        /**
         * True while the search panel is open; toggleSearch and onKeyDown flip it together with
         * showSearch and hideSearch so the back key knows whether to close the panel.
         */
        boolean searchVisible;
        EditText searchBox;
        private LinearLayout searchPanel;
        
        ConversationAdapter adapter;
        /**
         * Backing list handed to the adapter; updateConversation and removeConversation edit it
         * directly and then queue message 3 so the view is redrawn on the handler's thread.
         */
        ArrayList conversations;
        
        /**
         * Shared text for dialogs 1, 4, 5, 6 and 7; onPrepareDialog re-reads it each time one is
         * shown, so callers set it immediately before showDialog or before posting the handler
         * message.
         */
        private String message;

        private MessagesReceiver messagesReceiver;
        private ReceivedSMSBroadcastReceiver smsReceiver;
        private ConversationEventReceiver conversationEventReceiver;
        private ContactsEventReceiver contactsEventReceiver;
        private int screenWidth;
        private int screenHeight;
        
        private boolean mandatoryUpdate;
        /**
         * Restored from the saved state bundle; when true, showAccessCode returns early so a
         * re-created activity does not ask for the access code again.
         */
        private boolean skipAppBlock=false;
        /**
         * Position picked from the context menu for the delete confirmation in dialog 2; -1 means
         * nothing is selected.
         */
        int selectedPosition = -1;
        /**
         * Read from the "flagUValue" extra of a request 8 result; showUpdateMessage acts only on
         * 1, 2 and 3.
         */
        private int updateStatus = 0;
        /**
         * Set at the end of the first onResume, so the automatic download progress runs at most
         * once per activity instance.
         */
        private boolean updateChecked = false;
        /**
         * Cleared in onCreate and set by onResume after initBannerAd, so the banner is configured
         * at most once per creation.
         */
        private boolean bannerInitialized = false;
        boolean actionPending = false;
        /**
         * Stays true unless onCreate reads "as" equal to 100; initBannerAd shows the banner only
         * once this is false.
         */
        private boolean firstRun = true;
        
        /**
         * The layout id goes to GenericActivity, which keeps it as layoutResId for initLayout.
         */
        public RalbezoActivity(){
                super(R.layout.main);
                
                if (taskRunner==null) {
                	taskRunner=TaskExecutor.getInstance();
                }

                instance=this;
 
        }
       
        private ConversationObserver conversationObserver=null;
        
        /**
         * Watches PhoneSmsApi.MMS_SMS_URI without descendant notifications (the false argument);
         * onDestroy unregisters the observer stored in conversationObserver.
         */
        public  void registerObserver() {
        conversationObserver = (new ConversationObserver(this));
    	getContentResolver().registerContentObserver(PhoneSmsApi.MMS_SMS_URI, false, conversationObserver);
		}
        
    	/**
    	 * Returns the instance recorded by the constructor.
    	 */
    	public static RalbezoActivity getInstance(){
    		if (instance==null){
    			instance=new RalbezoActivity();
    		}
    		return instance;
    	}
        
    	/**
    	 * Filled by populateContacts from ContactsHelper.getSortedContacts; null until that
    	 * succeeds.
    	 */
    	public static Vector getContacts(){
    		return contacts;
    	}
    	
    	public static void setContacts(Vector contacts1){
    		contacts=contacts1;
    	}
    	    		
        @Override
        protected void onSaveInstanceState(Bundle outState){
        	// When "be" is true the flag is saved so the re-created activity sets skipAppBlock and
        	// showAccessCode does not launch AccessCodeActivity a second time.
        	if (PreferenceStore.getBoolean(RalbezoActivity.this, "be", false))
        		outState.putBoolean("skip_app_block", true);
            super.onSaveInstanceState(outState);
        } 

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                
                // Views are looked up after super.onCreate so they come from the layout already
                // set on the window.
                searchBox = (EditText) findViewById(R.id.searchBox);
                searchPanel = (LinearLayout) findViewById(R.id.searchPanel);
                
                System.currentTimeMillis();
                
                // The flag is only read when present, so a fresh start keeps skipAppBlock false.
                if (savedInstanceState != null && savedInstanceState.containsKey("skip_app_block")) {
                			skipAppBlock = savedInstanceState.getBoolean("skip_app_block");
                }
                
                registerObserver();
                
                // The database must be ready before setupConversationList, which may start loading
                // conversations, and before insertWelcomeMessage in the stage 0 branch.
                dbManager = RalbezoDatabase.getInstance(RalbezoActivity.this);
                dbManager.populateDefaults();

                Intent i = getIntent();
        	    // The launching intent may carry an already loaded list as a serializable extra;
        	    // when it is absent, setupConversationList falls back to loadConversations.
        	    setupConversationList((ArrayList)i.getSerializableExtra("conversations"));
        	    	
        	    // Each of the three receivers listens for an application-specific action and is
        	    // unregistered in onDestroy.
        	    messagesReceiver = new MessagesReceiver(this);
        	    IntentFilter mIntentFilter = new IntentFilter("com.ralbezo.SENT_MESSAGE_SAVED");
        	    this.registerReceiver(messagesReceiver, mIntentFilter);
        	    
        	    conversationEventReceiver = new ConversationEventReceiver(this); 
        	    IntentFilter mIntentFilter1 = new IntentFilter("com.ralbezo.CONVERSATION_UPDATE");
        	    this.registerReceiver(conversationEventReceiver, mIntentFilter1);
        	    
        		contactsEventReceiver=new ContactsEventReceiver();
        		this.registerReceiver(contactsEventReceiver,new IntentFilter("com.ralbezo.BACKUP_AB_EXECUTED"));

	        	numericVersion = getString(R.string.numeric_version);      	
	        	languageCode = getString(R.string.language_code);
	        	
                // "ni" is 1 only on the creation that finds it unset: first start reads -1 and
                // stores 1, the next start reads 1 and stores 0, and every later start keeps 0.
                if (PreferenceStore.getInt(RalbezoActivity.this, "ni", -1) == -1) {
                	PreferenceStore.putInt(this, "ni", 1);
                } else
                	PreferenceStore.putInt(this, "ni", 0);
                
      	        // "as" selects which setup screen opens; each branch starts an activity under a
      	        // request code that onActivityResult handles, and 100 opens none and only runs the
      	        // normal start checks.
      	        int startupStage = PreferenceStore.getInt(RalbezoActivity.this, "as", 0);
                Intent intent;
                
                 switch(startupStage) {
                 case 0:
                	 
                		// Stays 1 if the package lookup fails; the value stored in "vc" is the
                		// baseline that checkMandatoryUpdate compares against.
                		int versionCode=1;
                		
                		 try {
                		
                		PackageManager manager = this.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(
                                this.getPackageName(), 0);
                        versionCode = info.versionCode;
                		
                		} catch (Exception e) {
                			// keep the default version code
                		}
                		
                		PreferenceStore.putInt(this, "vc", versionCode);
                		
                		 try {
                		// "wm" is set only after the insert succeeds, so if insertWelcomeMessage
                		// throws, the next stage 0 start tries again.
                		if (!PreferenceStore.getBoolean(this, "wm", false)) {
                			insertWelcomeMessage();
                			PreferenceStore.putBoolean(this, "wm", true);
                		}
                		 } catch (RalbezoException e) {
                			 Log.e(TAG2, "failed inserting welcome sms: " + e.getMessage());
                		 }
                		
                		// Request 1: result 1 finishes the app, result 2 opens AccessActivity with
                		// the country index it returns.
                		intent = new Intent(this, ConnectionTestActivity.class);
                		intent.putExtra("type", 0);
                		startActivityForResult(intent, 1);
                break;
                 case 1:
                 case 6:
                         // validate the phone number
                	 	openAccessActivity(Util.findIndex(getResources().getStringArray(R.array.country_code), Util.isItalian()?"+39":"+44"));
                         break;
                 
                 case 2:
                 case 201:
                         // request the activation code
                         intent = new Intent(this, ActivationCodeRequestActivity.class);
                         intent.putExtra("username", PreferenceStore.getString(RalbezoActivity.this, "us", ""));
                         intent.putExtra("password", PreferenceStore.getPassword(this));
                         
                         intent.putExtra("fromRalbezoActivity", true);
                         intent.putExtra("changingLogin", startupStage == 201);
                         startActivityForResult(intent, 4);
                         break;
                 case 4:
                	 	// password request
        		        intent = new Intent(this, ConfirmPasswordActivity.class);
        		        intent.putExtra("username", PreferenceStore.getString(RalbezoActivity.this, "us", ""));
        		        intent.putExtra("fromRalbezoActivity", true);
        		        startActivityForResult(intent, 3);
        		            
        		        break;
                 case 5:
	                 // Request 6: only result 100 continues startup; any other result leaves the
	                 // activity on the list.
	                 this.startActivityForResult(new Intent(this, BackupAddressBookWizard.class), 6);
	                     
	                 break;
                 case 7:
        		    intent = new Intent(this, EnterPasswordForLoginActivity.class);
		            startActivityForResult(intent, 15);
                 	break;
                 case 100:
                         // resume from where the user left
                         firstRun = false;
                         checkCountryDetection();
                         openProfileIfNeeded();
                         showAccessCode();
                         applyContinueConnectionSetting();
                         break;
                 case 300:
                	 // Stages 300 to 303 all use request 12, where result 25 finishes and 100
                	 // continues startup; they differ only in the extras given to the validation
                	 // screens.
                	 intent = new Intent(this, ValidatePhoneNumberActivity.class);
                	 intent.putExtra("show_alt_summary", true);
                	 startActivityForResult(intent, 12);
	        	 
                	 break;
                 case 301:
                	 intent = new Intent(this, ValidatePhoneNumberActivity.class);
                	 intent.putExtra("type", 3);
                	 startActivityForResult(intent, 12);
	        	 
                	 break;
                 case 302:
                	intent = new Intent(this, ValidatePhoneNumberCheckActivity.class);
                	intent.putExtra("auto_start_check", false);
                	intent.putExtra("show_summary_with_instruction", true);
                	 
                	 startActivityForResult(intent, 12);
                	 
                	 break;
                 case 303:
                	 intent = new Intent(this, ValidatePhoneNumberCheckActivity.class);
                	 intent.putExtra("auto_start_check", false);
                	 intent.putExtra("show_summary_with_instruction", true);
                	 intent.putExtra("type", 1);
	        	 
                	 startActivityForResult(intent, 12);
                	 
                	 break;
                 case 400:
                	 // Stages 400 to 403 use request 14; 400 and 401 mark a new user, 402 keeps
                	 // the login, 403 changes it, and 401 instead checks reception using the
                	 // stored "pw".
                	 intent = new Intent(this, SendPasswordViaSMSActivity.class);
                	 Bundle bundle=new Bundle();
                	 bundle.putBoolean("fromRalbezoActivity", true);
                	 bundle.putBoolean("newUserSubscirbing", true);
                	 intent.putExtras(bundle);
		        
                	 startActivityForResult(intent, 14);
                	 break; 
                 case 401:
                	 intent = new Intent(this, CheckSMSServerReceptionResultActivity.class);
                	 bundle=new Bundle();
                	 bundle.putString("password", PreferenceStore.getString(RalbezoActivity.this, "pw", ""));
                	 bundle.putBoolean("fromRalbezoActivity", true);
                	 bundle.putBoolean("newUserSubscirbing", true);
                	 intent.putExtras(bundle);
		        
                	 startActivityForResult(intent, 14);
                	 break;
                 case 402:
                	 intent = new Intent(this, SendPasswordViaSMSActivity.class);
                	 bundle=new Bundle();
                	 bundle.putBoolean("fromRalbezoActivity", true);
                	 bundle.putBoolean("newUserSubscirbing", false);
                	 bundle.putBoolean("changeLogin", false);
                	 intent.putExtras(bundle);
		        	
                	 startActivityForResult(intent, 14);
                	 break;
                 case 403:
                	 // new login
                	 intent = new Intent(this, SendPasswordViaSMSActivity.class);
                	 bundle=new Bundle();
                	 bundle.putBoolean("fromRalbezoActivity", true);
                	 bundle.putBoolean("newUserSubscirbing", false);
                	 bundle.putBoolean("changeLogin", true);
                	 intent.putExtras(bundle);
                	 startActivityForResult(intent, 14);
                	 break;
                 case 500:
                	 // Stages 500 and 501 use request 16, whose result 2 either restarts login or
                	 // marks setup done depending on "cpw".
                	 intent = new Intent(this, ChangePasswordWithCodeActivity.class);
                	 intent.putExtra("phone", PreferenceStore.getString(RalbezoActivity.this, "ph", ""));
        		         startActivityForResult(intent, 16);
                	 break;
                 case 501:
                	 intent = new Intent(this, ChangePasswordWithEmail.class);
        		     startActivityForResult(intent, 16);
                	 break;
                 case 600:
                	 // Opens WelcomeActivity only when "ujr" is true; otherwise nothing is
                	 // launched.
                	 startWelcomeIfNeeded();
                	 break;
                 // Any other stage opens no screen and leaves the conversation list showing.
                 default:
                	 break;
                 }
                 
                 // Icons are loaded on the task executor for every stage, so UI code must cope
                 // with the static icon fields still being null.
                 TaskExecutor.getInstance().execute(new LoadIconsRunnable(this));
                 
                 // A stored "ms" (not -1) is applied to ContactManager, non-zero meaning merge
                 // enabled; only when "ms" is unset and "sn" is false does dialog 14 ask. For
                 // example "ms" 0 disables merge with no dialog, while "ms" -1 with "sn" false
                 // shows dialog 14.
                 boolean toggle = PreferenceStore.getBoolean(RalbezoActivity.this, "sn", true);
                 int mergeStatus = PreferenceStore.getInt(this, "ms", -1);
                 
                 if (mergeStatus != -1) {
                	 ContactManager.getInstance(this).setMergeEnabled(mergeStatus != 0);
                 }
                 
                 // show merge settings dialog only if native sms is disabled and status not yet set
                 if (mergeStatus == -1 && !toggle)
     				showDialog(14);
                 
                 // The long-press menu for rows is built in onCreateContextMenu.
                 registerForContextMenu(conversationsList);
                 
               // Clears any pause left from a previous session, because onResume will not start
               // the connection service while ContinueConnectionService reports paused.
               ContinueConnectionService.setPaused(false);
               
               bannerInitialized = false; 
               
               // May show blocking dialog 4 if a mandatory update is still pending.
               checkMandatoryUpdate();
               
                // "od" is set by onDestroy and read here to tell whether the previous instance was
                // destroyed.
                boolean onDestroy = PreferenceStore.getBoolean(RalbezoActivity.this, "od", false);
                
                // register the SMS completion receiver unless it is still registered from a previous run
                smsReceiver = ReceivedSMSBroadcastReceiver.addListener(this);
                if (!(PreferenceStore.getRememberMe(this) && onDestroy)){
                	
	                IntentFilter smsFilter=new IntentFilter("com.ralbezo.receiveSMSCompleted");
	                
	                this.registerReceiver(smsReceiver, smsFilter);
	                PreferenceStore.setRememberMe(this, true);
                }
            	
            	// Cleared last so only the next creation after another onDestroy sees it true.
            	PreferenceStore.putBoolean(this, "od", false);
        }
            
       
        /**
         * Creates a new backing list and adapter on every call, so earlier references to
         * conversations no longer match the view. A supplied list is added item by item with one
         * notify at the end; every element must be a Conversation or the cast fails.
         */
        private void setupConversationList(ArrayList conversationList) {     	
        	conversationsList=(ListView) findViewById(R.id.conversationsList);
        	conversations = new ArrayList();        	
        	adapter = new ConversationAdapter(this, R.layout.conversation, conversations);
        	conversationsList.setAdapter(adapter);
        	
        	conversationsList.setOnItemClickListener(itemClickListener);
        	
        	if (conversationList != null) {
        		Iterator it = conversationList.iterator();
        		while (it.hasNext()) {
        			Conversation conversation = (Conversation)it.next();
        			adapter.add(conversation);
        		}
        		adapter.notifyDataSetChanged();
        	} else 
        		loadConversations();
        	        	
		}
        
        /**
         * "cc" defaults to true. Exactly one of the two receivers is enabled: the connectivity
         * receiver when "cc" is on, the phone state receiver when it is off. The manager service
         * is restarted only when the network is available at this moment.
         */
        private void applyContinueConnectionSetting() {
        	boolean active = PreferenceStore.getBoolean(this, "cc", true);
        	
        	if (active) {
        		if(Util.isNetworkAvailable(RalbezoActivity.this)){ 
                	Intent i = new Intent(RalbezoActivity.this, ContinueConnectionManagerService.class);
                	i.putExtra("action", "restart");
                    startService(i);
        		}
        		Util.setComponentEnabled(RalbezoActivity.this, ConnectivityChangeBroadcastReceiver.class, true);
        		Util.setComponentEnabled(RalbezoActivity.this, PhoneStateChangedReceiver.class, false);
        	} else {
        		Util.setComponentEnabled(RalbezoActivity.this, ConnectivityChangeBroadcastReceiver.class, false);
        		Util.setComponentEnabled(RalbezoActivity.this, PhoneStateChangedReceiver.class, true);
        	}
		}

		
		/**
		 * Request 18: result 200 finishes the app; the skipAppBlock check prevents a second prompt
		 * after re-creation.
		 */
		private void showAccessCode() {	
			if(skipAppBlock)
				return;
			if(PreferenceStore.getBoolean(RalbezoActivity.this, "be", false)){
				Intent intent=new Intent(RalbezoActivity.this,AccessCodeActivity.class);
				startActivityForResult(intent, 18);
			}		
		  
		}

		/**
		 * "fp" takes precedence and opens the profile for a result (request 13, where 25
		 * finishes). "sa" opens type 2 without a result and is cleared first, so that screen
		 * appears once.
		 */
		private void openProfileIfNeeded() {
			Intent intent;
			
	        if(PreferenceStore.getBoolean(this, "fp", false)){
	        	intent = new Intent(this, ProfileActivity.class);
	        	intent.putExtra("type", 1);
	    		startActivityForResult(intent, 13);
	 
	        } else if(PreferenceStore.getBoolean(this, "sa", false)){
				intent = new Intent(this, ProfileActivity.class);
	        	intent.putExtra("type", 2);
	        	PreferenceStore.putBoolean(this, "sa", false);
	        	startActivity(intent);
	        }
		
		}

		/**
		 * "un" is -1 until onResponse stores 0 or 1 for the "t" command, so the check is scheduled
		 * on each stage 100 start until an answer is stored.
		 */
		private void checkCountryDetection() {
			int detectedType=PreferenceStore.getInt(this, "un", -1);

			if (detectedType == -1) {
				scheduleCountryCheck();
			}
		}
		

		/**
		 * A new Timer runs PollTimerTask once after 1000 ms on the timer's own background thread,
		 * not on the UI thread.
		 */
		private void scheduleCountryCheck() {
			final TimerTask task = new PollTimerTask(this);
	        final Timer timer = new Timer();
	        
		    timer.schedule(task, 1000L);
	    }
	    
	    /**
	     * Runs on every onResume, reinstalling the click listeners and making the download
	     * container visible each time.
	     */
	    private void setupActionBarButtons() {
	    	// address book 
	    	ImageButton contacts = (ImageButton) findViewById(R.id.action_bar_contact);
	    	contacts.setOnClickListener(new OpenAddressBookListener(this));
	    
	    	// download
	    	LinearLayout downbar = (LinearLayout) findViewById(R.id.action_bar_download_container);
	    	downbar.setVisibility(View.VISIBLE);
	    	ImageButton download = (ImageButton) findViewById(R.id.action_bar_download);
	    	download.setOnClickListener(new ActionClickListener(this));
	    	
	    	// search
	    	ImageButton search = (ImageButton) findViewById(R.id.action_bar_search);
	    	search.setOnClickListener(new ButtonClickListener(this));
	    }
	      
	    /**
	     * Closing the search clears the filter with null so the full list returns before the panel
	     * hides.
	     */
	    protected void toggleSearch() {
	    	if (!searchVisible) {
	    		showSearch();
	    		searchVisible = true;
	    	} else {
	    		adapter.getFilter().filter(null);
		    	hideSearch();
		    	scheduleViewUpdate(searchBox);		    	
	    		searchVisible = false;
	    	}
		}
		
		/**
		 * Writes both a conversation row and its message with the same time and text;
		 * ralbezoMessageStillToRead is 1 so it appears unread. A RalbezoException is caught by
		 * onCreate, which logs it and leaves "wm" unset.
		 */
		private void insertWelcomeMessage() throws RalbezoException {
			Long now = new Date().getTime();
			String text = getString(R.string.welcome_msg);
			
			Conversation c = new Conversation();
			c.lastMessageUsername = "Example Sender";
			c.lastMessagePersSender = "Example Sender";
			c.lastMessageDate = now;
			c.ralbezoMessageStillToRead = 1;
			
			c.recipientPhone = Long.decode("15550100100");
			c.lastMessageText = text;
			dbManager.insertConversation(c);
			
			RalbezoMessage m = new RalbezoMessage();
			m.username = "Example Sender";
			m.msgDate = now;
			m.msgType = 0;
			m.phoneNumber = "15550100100";
			m.text = text;
			m.personalizedSender = "Example Sender";
			
			dbManager.insertMessage(m);
			
		}
		
		/**
		 * "su" is set by showUpdateMessage for status 3. It is cleared once the installed version
		 * code exceeds the stored "vc", which is then updated. For example, with "vc" 40, version
		 * 41 clears the flag and stores 41, while version 39 shows blocking dialog 4.
		 */
		private void checkMandatoryUpdate() {
			// The field keeps the result for this instance; onResume reads "su" again on its own.
			mandatoryUpdate = PreferenceStore.getBoolean(this, "su", false);
			if(!mandatoryUpdate)
				return;
			try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int versionCode = info.versionCode;
			if(versionCode>PreferenceStore.getInt(this, "vc", 1)){
				// update done
				PreferenceStore.putInt(this, "vc", versionCode);
				PreferenceStore.putBoolean(this, "su", false);
			} else {
				// message is set before showDialog(4) because dialog 4 takes its text from message
				// in onCreateDialog and onPrepareDialog.
				message = getString(R.string.new_version_mandatory_update);      		
				showDialog(4);
			}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG2, "Error checking the mandatory update status");
			}
		}
		    
	    @Override
	    protected void initLayout(){	
        	// requestWindowFeature must come before setContentView, and setFeatureInt after it,
        	// for Android to apply the custom title layout.
        	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      	    this.setContentView(this.layoutResId);
      	    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_action_bar);
        }
        
		/**
		 * The banner is shown only when "cb" is 0 and setup finished at this creation (firstRun
		 * false); otherwise the container is hidden. Any exception is swallowed so a banner
		 * failure never stops the screen. onResponse also calls this when the server reports a
		 * "cb" other than "1".
		 */
		private void initBannerAd() {
	        try {
	        	int bannerPreference = PreferenceStore.getInt(RalbezoActivity.this, "cb", 0);
	            
	        	if (bannerPreference == 0 && !firstRun) {
	    			findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
	
	    			AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.ad);
	                // 300000 ms means the AdWhirl configuration is refetched after five minutes.
	                com.adwhirl.AdWhirlManager.setConfigExpireTimeout(300000L);
	                com.adwhirl.AdWhirlTargeting.setTestMode(false);
	                // layout params of the adWhirlLayout
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	                // set adView return handler
	                AdWhirlListener adWhirlListener = new AdWhirlListener(RalbezoActivity.this, adWhirlLayout);
	                
	                // convert dp into pixels
	                final float scale = this.getResources().getDisplayMetrics().density;
	                
	                adWhirlLayout.setAdWhirlInterface(adWhirlListener);
	                // Sizes are given in dp and converted with the display density; at density 1.5
	                // the limits become 480 by 78 pixels.
	                adWhirlLayout.setMaxWidth((int) (320 * scale)); 
	                adWhirlLayout.setMaxHeight((int) (52 * scale));

	                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                
	                RelativeLayout mainLayoutView = (RelativeLayout) findViewById(R.id.layout_linear_main);
	                mainLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);

	                mainLayoutView.invalidate();
	            } else {
	            	findViewById(R.id.adViewContainer).setVisibility(View.GONE);
	            }
	        } catch (Exception e) {
	            // banner setup failures are ignored
	        }
		}

		/**
		 * Only an enabled ad is hidden, so a disabled one keeps its state.
		 */
		private void hideAd() {
			AdWhirlLayout ad = (AdWhirlLayout) findViewById(R.id.ad);
			if (ad.isEnabled()) ad.setVisibility(View.GONE);
		}

		private void showAd() {  
			AdWhirlLayout ad = (AdWhirlLayout) findViewById(R.id.ad);
			// Shows the ad only if it is enabled and currently GONE, so an INVISIBLE ad is left
			// unchanged.
			if (ad.isEnabled() && ad.getVisibility()==View.GONE) ad.setVisibility(View.VISIBLE);
		}
		

        /**
         * Starts RalbezoSMSReceiver as a startup download (type 3); screenWidth comes from
         * updateScreenMetrics in onStart and is 0 if that has not run.
         */
        final void startStartupDownload() {
	        Intent intent;
		    intent = new Intent(this, RalbezoSMSReceiver.class);
		    
		    intent.putExtra("isStartupDownload", true);
		    intent.putExtra("isPolling", false);
		    intent.putExtra("screenWidth", screenWidth);
		    intent.putExtra("type", 3);
		    intent.putExtra("ralbezoContacts",dbManager.getAllContacts());
		    
		startService(intent);
		}
		
    /**
     * Uses the application context, so it works without an activity; on failure it logs and leaves
     * the previous vector in place.
     */
    public static void populateContacts() {
    	
    	try {
    		setContacts(ContactsHelper.getSortedContacts(AppContext.getContext(),false));	
    		} catch (Exception e) {
            	Log.e(TAG2, "Failed to populate contacts vector");
            }
		
	}

	
        @Override
        protected void onStart() {
                super.onStart();
                
                // Screen size is re-read on each start so download requests use the current width.
                updateScreenMetrics();
        }
        
        @Override
        protected void onPause() {
            super.onPause();
                           
            // Any progress dialog is closed when the activity leaves the foreground, so callbacks
            // arriving later find none open.
            dismissProgress();
            
        }
        
        @Override
        protected void onStop() {
            super.onStop();
        }
        
        @Override
        protected void onResume() {
                super.onResume();
                
               // The whole resume logic sits in one try block; a failure is logged and the rest of
               // this method is skipped.
               try {
                // show menu buttons
                setupActionBarButtons();

                // Restores the shared database if the static field was lost.
                if (dbManager == null) {
                	dbManager = RalbezoDatabase.getInstance(this);
                	dbManager.populateDefaults();
                }
                
                boolean mandatoryUpdate = PreferenceStore.getBoolean(this, "su", false);
                boolean startService = PreferenceStore.getBoolean(this, "cc", true);
                int startupStage = PreferenceStore.getInt(RalbezoActivity.this, "as", 0);
               
                // Starts the connection service only if "cc" is on, no mandatory update is
                // pending, it is neither running nor paused, and "as" is 100. Otherwise
                // startService is set false, so afterwards it means "started by this call".
                if(startService && !mandatoryUpdate && !ContinueConnectionManagerService.isConnectionStarted(this)
                    && !ContinueConnectionService.isPaused() && startupStage == 100){
                    final Intent i = new Intent(this, ContinueConnectionManagerService.class);
                    i.putExtra("action", "start");
                    startService(i);
                
                } else
                	startService = false;
                
                // The banner is set up once per creation and only after setup is complete and
                // without a pending mandatory update.
                if ((!bannerInitialized) && (!mandatoryUpdate) && (startupStage == 100)) {
                	Log.d(TAG2, "Initialize banner view");
                    initBannerAd();
                    bannerInitialized = true;
                }
                
	          // start the background download when the connection service has not been started
	          if (!mandatoryUpdate && !updateChecked && !startService && !ContinueConnectionManagerService.isConnectionStarted(this) && startupStage == 100) {
	        	  showDownloadProgress();
	          }
	          
	          updateChecked = true;
             } catch (Exception e) {
            	 Log.e(TAG2, "Error on onResume of the app", e);
             }
        }
        
        /**
         * "cont_conn_set_def" makes this run once, asking NotificationsSettingsService to apply
         * the continuous connection default with notification type 4.
         */
        private void setDefaultContinueConnection() {
        	if(!PreferenceStore.getBoolean(this, "cont_conn_set_def", false)){
				Intent intent=new Intent(this, NotificationsSettingsService.class);
				intent.putExtra("set_continue_connection", true);
				intent.putExtra("notification_type", 4);
				startService(intent);
				PreferenceStore.putBoolean(this, "cont_conn_set_def", true);
        	}
			
		}

		/**
		 * Common end of the setup results. The gift screen (request 20) opens only when "gs" is
		 * false and "gm" is above 0; otherwise the shortcut screen (request 19) opens, which is
		 * then followed by the welcome check. Account info, the connection default and the
		 * receiver setting are applied in every case.
		 */
		public void continueStartup() {
	        Intent intent;
	        
	        if (!PreferenceStore.getBoolean(this, "gs", false)) {
	        	
	        	int receivedGift = PreferenceStore.getInt(this, "gm", 0);
	        	
	        	if (receivedGift > 0) {
	        		int invitingGift = PreferenceStore.getInt(this, "gf", 0);

	        		intent = new Intent(this, GiftMessageActivity.class);
	        		intent.putExtra("giftSMSReceived", receivedGift);
	        		intent.putExtra("giftSMSInviting", invitingGift);
	        		
	        		startActivityForResult(intent, 20);
	        	} else
	        		startShortcutActivity();
	        } else 
	        	startShortcutActivity();
			
			requestAccountInfo();
			
			setDefaultContinueConnection();
			
			applyContinueConnectionSetting();
		}
		
private void requestAccountInfo() {
    
      	// Builds an int packet with value 2; requestSender is fetched lazily. The reply comes back
      	// through onResponse.
      	final Payload p = PacketFactory.createIntPacket(2);
      	if(requestSender==null){
			requestSender=RequestSender.getInstance();
			
		}
      	
      	requestSender.send(p, this, false, true);
}


		/**
		 * Request 19 ignores its result and goes on to startWelcomeIfNeeded.
		 */
		private void startShortcutActivity() {
			Intent intent = new Intent(this, ShortcutActivity.class);
			startActivityForResult(intent, 19);
		}
		
		/**
		 * Request 21: result 0 stores 600 and finishes, other results store 100.
		 */
		private void startWelcomeIfNeeded() {
			if (PreferenceStore.getBoolean(this, "ujr", false)) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivityForResult(intent, 21);
			}
		}
		
    /**
     * Swaps the download icon for a progress drawable and disables the button;
     * enableDownloadButton restores it when setFlag reports target 3 or 4 or putInt reports target
     * 3. The work itself is queued as message 4 on handler2.
     */
    final void showDownloadProgress(){
        final ImageButton button = (ImageButton) findViewById(R.id.action_bar_download);
        button.setImageResource(R.drawable.custom_progress);
        button.setEnabled(false);
        final Message msg = handler2.obtainMessage(4);  
        handler2.sendMessage(msg);       
    }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);
                
                // Item ids here are the ones onOptionsItemSelected switches on; 4, 5 and 6 sit in
                // the credit submenu with id 3.
                menu.add(0, 1, 0, R.string.write).setIcon(R.drawable.ic_menu_compose);
                menu.add(0, 9, 0, R.string.status_update_config_title).setIcon(R.drawable.ic_menu_fb_twitter);
                menu.add(0, 8, 0, R.string.invite_friends).setIcon(R.drawable.ic_menu_share);
                menu.add(0, 10, 0, R.string.account).setIcon(R.drawable.ic_menu_account);
                SubMenu credit = menu.addSubMenu(0, 3, 0, R.string.credit);
                	credit.setIcon(R.drawable.credit);
                	credit.add(0, 4, 0, R.string.actual_credit);
                	credit.add(0, 5, 0, R.string.move_credit);
                	credit.add(0, 6, 0, R.string.buy_credit);
                menu.add(0, 7, 0, R.string.other).setIcon(R.drawable.ic_menu_more);
                
                
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Most handled items return true; items 7 and 10 leave the switch after starting
                // their activity and return false.
                super.onOptionsItemSelected(item);
                switch (item.getItemId()) {
                case 1:
                        composeNewMessage();
                        return true;
                case 2:
                	// While the continuous connection is active, a manual download is refused and
                	// dialog 1 explains why.
                	if (ContinueConnectionManagerService.isConnectionStarted(this)) {
                		message = getString(R.string.ralbezo_in_demon_active_msg);
                		showDialog(1);
                		return true;
                	}
                	downloadMessages();
                        return true;
                case 4:
                	requestCredit();
                        return true;
                case 5:
                	startActivity(new Intent(this, MoveCreditActivity.class));
                    return true;  
                case 6:
                	openBuyCredit();
                    return true;   
                case 7:
                	final Intent i = new Intent(this, RalbezoPreferencesActivity.class);
                    startActivityForResult(i, 11);
                    break;
                case 8:
                		openInviteFriends();
                        return true;
                case 9:
                		openStatusUpdate();
                	return true;
                case 10:
                	startActivityForResult(new Intent(this, AccountPreferenceActivity.class), 10);
                    break;
                case 11:
                	startRingsSetting();
                	return true;
                default:
                	break;
                }

                return false;
        }
        
		public void startRingsSetting() {
			Intent intent= new Intent(this, RingsSettingActivity.class);
			startActivity(intent);
        }
		
        /**
         * The purchase page opens inside BrowserActivity with the URL from buildBuyCreditUrl and
         * the buy_credit title.
         */
        private void openBuyCredit() {
        	Intent intent = new Intent(this, BrowserActivity.class);
        	intent.putExtra("url", buildBuyCreditUrl());
        	intent.putExtra("windowTitle",  getString(R.string.buy_credit));
			startActivity(intent);
        }
        
        /**
         * The base URL depends on Util.isItalian, and the encoded header from PacketFactory is
         * appended as the p query value; the full URL is logged at debug level.
         */
        private String buildBuyCreditUrl() {
        	String url = Util.isItalian() ? "http://it.shop.example/shopping/index/buy-recharge/?p="
        			: "http://www.shop.example/shopping/index/buy-recharge/?p=";
        	
        	StringBuffer buffer = new StringBuffer(url);
        	buffer.append(PacketFactory.buildEncodedHeader());
        	
        	Log.d(TAG2, buffer.toString());
        	
        	return buffer.toString();
        }
        
		/**
		 * Type 0 marks a manual download; the progress stays until setFlag or putInt reports
		 * target 0, both of which dismiss it.
		 */
		final void downloadMessages(){
        	Intent intent;
		    intent = new Intent(this, RalbezoSMSReceiver.class);
		    
		    intent.putExtra("isPolling", false);
		    intent.putExtra("screenWidth", screenWidth);
		    intent.putExtra("type", 0);
		    
		    intent.putExtra("ralbezoContacts",dbManager.getAllContacts());
		    
		startService(intent);
		
		showProgress(getString(R.string.ralbezo_in_dwnld_msg));
		
		}

		 private void openStatusUpdate() {
        	Intent intent = new Intent(this, StatusUpdateServiceActivity.class);
    	    startActivity(intent);
        }

       
        private void openInviteFriends() {
        	Intent intent = new Intent(this, InviteFriendViaSms.class);
    	    startActivity(intent);
        }
		
        /**
         * Request 2: results -1, 0 and 100 continue startup, 1, 13 and 25 finish, and 2 switches
         * to the password login screen (request 15).
         */
        private void openAccessActivity(int countryCodeIndex) {
        	Intent intent = new Intent(this, AccessActivity.class);
        	intent.putExtra("countryCodeIndex", countryCodeIndex);
    	    startActivityForResult(intent, 2);
        }
        
        
        @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        	Intent intent = null;
        	Bundle bundle = null;
        	switch (requestCode) {
        	case 1:
        		switch(resultCode){
        		case 1:
        			finish();
        			break;
        		case 2:
        			openAccessActivity(data.getIntExtra("countryCodeIndex", 0));
        			break;
        		default:
        			break;
        		}
        		break;
        	case 2:
        		switch(resultCode){
        		case -1:
        		case 0:
        		case 100:
        			continueStartup();
        			break;
        		case 1:
        		case 13:
        		case 25:
        			finish();
        			break;
        		case 2:
        			startActivityForResult(new Intent(this, EnterPasswordForLoginActivity.class), 15);
        			break;
        		default:
        			break;
        		}
        		break;
	        case 3:
	            switch(resultCode){
	            case 0:
	            	continueStartup();
	                break;
	            case 1:
	                // close the application 
	            	finish();
	                break;
	            case 334:
	            	// password forgotten
	            	PreferenceStore.putInt(RalbezoActivity.this, "as", 400);
	            	intent = new Intent(this, SendPasswordViaSMSActivity.class);
	            	bundle = new Bundle();
	            	bundle.putBoolean("fromRalbezoActivity", false);
	            	bundle.putBoolean("newUserSubscirbing", true);
	            	intent.putExtras(bundle);
			        
	            	startActivityForResult(intent, 14);
	            	break;
	            default:
	                break;
	            }
	            break;
	        case 4: 
	            switch(resultCode){
	            case 0:
	            	continueStartup();
	                break;
	            case 1:
	                // close the application
	            	finish();
	                break;
	            case 2:
	        		// Storing 403 lets a restart resume the login change through the matching
	        		// onCreate stage.
	        		PreferenceStore.putInt(RalbezoActivity.this, "as", 403);
	            	intent = new Intent(this, SendPasswordViaSMSActivity.class);
	            	bundle = new Bundle();
	            	bundle.putBoolean("fromRalbezoActivity", false);
	            	bundle.putBoolean("newUserSubscirbing", false);
	            	bundle.putBoolean("changeLogin", true);
	            	intent.putExtras(bundle);
			        
	            	startActivityForResult(intent, 14);
	            	break;
	            case 3:
	        		// change password when the old one is known
	        		PreferenceStore.putInt(RalbezoActivity.this, "as", 402);
	            	intent = new Intent(this, SendPasswordViaSMSActivity.class);
	            	bundle = new Bundle();
	            	bundle.putBoolean("fromRalbezoActivity", false);
	            	bundle.putBoolean("newUserSubscirbing", false);
	            	bundle.putBoolean("changeLogin", false);
	            	intent.putExtras(bundle);
			        
	            	startActivityForResult(intent, 14);
	                break;
	            default:
	                break;
	            }
	            break;
		    case 5:
		    	switch(resultCode){
		    	case 0:
		    		continueStartup();
		    		break;
		    	default:
		    		break;
		    	}
		    	break;
	        case 6: 
	        	// backup address book
	            switch(resultCode){
	        	case 100:
	            	continueStartup();
	            	break;
            	default:
	                break;
	            }
	            break;
	        case 7:
	        	switch(resultCode) {
	        	case 2:
	        		finish();
	        		break;
	        	default:
	        		break;
	        	}
	        	break;
	        case 8:// new message
	        	switch(resultCode) {
	        		case 1:
	        			finish();
	        			break;
	        		case 2: {
	        		        	
	        		// Popup fields are reset to null when their keys are missing, while
	        		// pendingDownloadCount keeps its old value when its key is absent;
	        		// "flagUValue" becomes 0 if missing. Dialog 5 then shows the sent text.
	        		Bundle nmExtras = data.getExtras();
	        	
	        		if (nmExtras.containsKey("viralPopup"))
	        			viralPopup = (MessageTemplate) nmExtras.getSerializable("viralPopup");
	        		else
	        			viralPopup = null;
	        		// get the user credit and account status
	        		if (nmExtras.containsKey("creditRunningOutPopup")) {
	        			creditRunningOutPopup = (CreditStatus) nmExtras.getSerializable("creditRunningOutPopup");
	        		} else 
	        			creditRunningOutPopup = null;
	        		
	        		if (nmExtras.containsKey("download_or_pendig_msgs"))
	        			pendingDownloadCount = nmExtras.getInt("download_or_pendig_msgs");
	        			
	        		this.updateStatus = nmExtras.getInt("flagUValue");
	        		// get the sent message
	        		message = nmExtras.getString("sentText");
	        		showDialog(5);
	        		break;
	        		}
	        		default:
	        			break;
	        	}
	        	break;
	        case 10:// account preferences
	        	switch(resultCode) {
	        		case 25:
	        			finish();
	        			break;
	        		default:
	        			break;
	        	}
	        	break;
	        case 11:// preferences settings
	        	switch(resultCode) {
	        		case 25:
	        			finish();
	        			break;
	        		case 112:
	        			// Result 112 drops cached contacts, reloads the list and reruns static
	        			// initialization so new settings take effect.
	        			ContactCache.getInstance(this).clear();
	        			refreshConversations();
	        			TaskExecutor.getInstance().execute(new StaticInitRunnable(this));
	        			break;
	        		default:
	        			break;
	        	}
	        	break;
	        case 12:// validate phone number
	        	switch(resultCode) {
	        		case 25:
	        			finish();
	                	break;
	        		case 100:
	        			continueStartup();
	        			break;
	        		default:
	        			break;
	        	}
	        	break;
		case 13:// profile activity
			switch(resultCode){
        		case 25:
	        			finish();
	        			break;
        		default:
        			break;
			}
            	break;	
        case 14:// send password
				switch(resultCode){
	        		case 0:
	        			// changeLogin defaults to true when no intent or extra is returned, so
	        			// only an explicit false stops startup from continuing.
	        			boolean changeLogin=true;
	        			if(data!=null) {
	        				changeLogin=data.getBooleanExtra("changeLogin", true);
	        			}
	        			if(changeLogin) {
	        				continueStartup();
	        			}
                	break;
	        		case 1:
	        			finish();
	        			break;
	        		default:
	        			break;
		    	}
		     break;
        case 15:// enter password
        	switch(resultCode){
	        		case 1:
	        			finish();
	        			break;
	        		case 100:
	        			continueStartup();
	        			break;
	        		default:
	        			break;
			}
        	break;
        case 16:
        	switch(resultCode){
	        		case 2:// confirmed ownership of the phone number
	        			
	        			Intent intent11;
	            	// With "cpw" set, the username comes from the extras if non-empty but is
	            	// overridden by "+" plus "ph" when a phone is stored, e.g. "ph" 391234 gives
	            	// "+391234". Auto login is requested only when that username and the stored
	            	// password are both non-empty.
	            	if(PreferenceStore.getBoolean(this, "cpw", false)) {
	            		String tmpUserName=null;
	            		if(data!=null) {
	            			Bundle extras11 = data.getExtras();
	            			tmpUserName=extras11.getString("username");
	            			if(!Util.isEmpty(tmpUserName))
	            				PreferenceStore.putString(this, "us", tmpUserName);
	            	}
	            	
	            	String phone = PreferenceStore.getString(RalbezoActivity.this, "ph", "");
	            	if(!Util.isEmpty(phone)){
	            		tmpUserName="+"+phone;
	            		PreferenceStore.putString(RalbezoActivity.this, "us", "+"+phone);
	            	}
	            	
	            		// Stage 1 makes a restart reopen the access screen, matching the login
	            		// flow started here.
	            		PreferenceStore.putInt(RalbezoActivity.this, "as", 1);
	            		
	            		intent11 = new Intent(this, LoginActivity.class);
	            		
	            		intent11.putExtra("scrType", 0);
	            		intent11.putExtra("username", PreferenceStore.getString(RalbezoActivity.this, "us", ""));
	            		String password = PreferenceStore.getPassword(this);
	            		if((!Util.isEmpty(tmpUserName)) && (!Util.isEmpty(password))) {
	            			intent11.putExtra("password", password);
	            			intent11.putExtra("loginAuto", true);
	            		}
	            		startActivityForResult(intent11, 2);
	            		
	            	} else {
	        			// it's done
	            		PreferenceStore.putInt(RalbezoActivity.this, "as", 100);
	            		boolean isEmailChange=false;
	            		if(data!=null) {
	            			Bundle b=data.getExtras();
	            			if(b!=null) {
	            				isEmailChange=b.getBoolean("changeWithEmail", false);
	            				if(isEmailChange){
	            					infoMessage = getString(R.string.change_password_done_enter_in_login_screen);		
	            					showResultDialog(false);
	            				}	
	            			}
	            		}		            			            		
	        		}
	        				break;
	        		case 3:// modify password
	        			intent = new Intent(this, ModifyPasswordActivity.class);
	        			startActivityForResult(intent, 17);
	        			break;
	        		case 1464:
	        			finish();
	        			break;
	        		default:
	        			break;
			}
        	break;
        case 17:   
        		// modify password result
        		if(resultCode==25) {
        			finish();
        			break;
        		}
        		if(resultCode==10) {
        			if(PreferenceStore.getBoolean(this, "cpw", false)) {
                		int index=Util.findIndex(getResources().getStringArray(R.array.country_code), Util.isItalian()?"+39":"+44");
                		openAccessActivity(index);
        			}
        			break;
        		}
        		if(resultCode==20) {
        			if(PreferenceStore.getBoolean(this, "cpw", false)) {
        				PreferenceStore.putInt(RalbezoActivity.this, "as", 6);
                		openAccessActivity(Util.findIndex(getResources().getStringArray(R.array.country_code), Util.isItalian()?"+39":"+44"));
                		break;
        			}
        			// it's done
            		PreferenceStore.putInt(RalbezoActivity.this, "as", 100);
        		}
        	break;
        case 18:
        	switch(resultCode){
        	case 200:
	        		finish();
	        		break;
        	default:
        		break;
			}
    	break;
        case 19:
        	// Requests 19 and 20 ignore the result code and just move to the next screen in the
        	// chain.
        	startWelcomeIfNeeded();
        	break;
    	case 20:
    		startShortcutActivity();
        	break;
        case 21:
    		if (resultCode == 0) {
    			PreferenceStore.setSelectedAccount(this, 600);
    			finish();
    		} else {
    			PreferenceStore.setSelectedAccount(this, 100);
    		}
        	break;
        default:
        	break;
        }
			
		}
        
        @Override
        protected void onDestroy() {
        	
        	// The observer is released first so no content change reaches a destroyed activity.
        	if (conversationObserver != null) {
        		getContentResolver().unregisterContentObserver(conversationObserver);
        	}
        	
            // The shared database stays open while the continuous connection is running.
            if (!ContinueConnectionManagerService.isConnectionStarted(this) && dbManager != null)
        		dbManager.close2();
            
            unregisterReceiver(messagesReceiver);
            // Clearing remember-me here makes the next onCreate register the SMS completion
            // receiver again.
            PreferenceStore.setRememberMe(this, false);
            try {
           	// Detaches using the same random key that getUpdateTime returns; unregistering a
           	// receiver that was never registered throws IllegalArgumentException, which the catch
           	// absorbs.
           	ReceivedSMSBroadcastReceiver.removeListener(getUpdateTime());
            unregisterReceiver(smsReceiver);
            } catch (Exception e) {
	           Log.e(TAG2, "",e);
	           PreferenceStore.setRememberMe(this, false);
            }
        
            unregisterReceiver(conversationEventReceiver);
           
            unregisterReceiver(contactsEventReceiver);
            
			// Stopping the download service is best effort; any Throwable is ignored.
			try {
		    		final Intent i = new Intent(this, RalbezoSMSReceiver.class);
		    		stopService(i);
		    		} catch (Throwable e2) {
			            	
			            }
			
			// Set just before super.onDestroy so the next onCreate can tell that this instance was
			// destroyed.
			PreferenceStore.putBoolean(this, "od", true);
			super.onDestroy();
        }
        
     
        /**
         * Request 8: result 1 finishes, result 2 carries the sent text and popup data.
         */
        final void composeNewMessage(){
        	startActivityForResult(new Intent(this, SendMessageActivity.class), 8);
        }
        
        
        public void openConversationEditor(Conversation conversationToOpen) {
        	Intent intent = new Intent(this, SendMessageActivity.class);
        	intent.putExtra("conversation", conversationToOpen);
        	
        	startActivityForResult(intent, 8);
        	
        }
        
        /**
         * position indexes conversations directly, so it must be within the list or get throws.
         */
        void openConversation(int position) {
        	Conversation selectedItem = (Conversation)conversations.get(position);
        	
        	handleConversationClick(selectedItem);
        }
        
        
        /**
         * A conversation holding only a draft and flagged to open as a new message is deleted and
         * reopened in the composer. Otherwise the draft text is read before the row is removed,
         * since removal would lose it, and ConversationActivity opens under request 8. The
         * notification is posted only when the conversation has no phone messages.
         */
        private void handleConversationClick(Conversation selectedItem) {
        	// if the selected item has only a draft message (no messages at all), open the relative composer
        	// otherwise, follow the standard open process
        	if (selectedItem.hasDraft == 1 && selectedItem.openInNewMessage == 1) {
        		// update the database
        		dbManager.removeConversation(selectedItem);
        		
        		// and open a new message view with all the parameters of the conversation
        		openConversationEditor(selectedItem);
        		
        		// finally, refresh the conversations list
        		refreshConversations();
        		
        	} else {
        		Intent intent = new Intent(this, ConversationActivity.class);
        	
	        	// reset draft text
	        	if (selectedItem.hasDraft == 1) {
	        		String draft = dbManager.getDraftText(selectedItem);
	        		dbManager.removeConversation(selectedItem);
	    			
	        		intent.putExtra("draftText", draft);
	    		}     
	        	
	        	intent.putExtra("conversation", selectedItem);
	        	intent.putExtra("conversationContact", selectedItem.getDisplayName(this));
	        	
	        	startActivityForResult(intent, 8);
	        	
	        	if (!selectedItem.hasPhoneMessages)
	        		conversationEventReceiver.postConversationNotification(this, selectedItem);
        	}
        }
        
        /**
         * Clears errorMessage so an earlier error is not shown again; the reply reaches the last
         * branch of onResponse, which dismisses the progress.
         */
        private void requestCredit(){
        	final Payload p = PacketFactory.createDefaultPacket();
        	errorMessage=null;
        	if(requestSender==null){
    			requestSender=RequestSender.getInstance();
    			
    		}
        	showProgress(getString(R.string.credit_request_waiting));
        	requestSender.send(p, this, false,false);
        }
        
       
		@Override
		public void onResponse(ServerResponse res, String cmd) {
			if(cmd.equalsIgnoreCase("ag")){
				if(res.getCode()==0x14){
					String strTmp = (String)res.getParams().get("cb");
					if(strTmp!=null){
						if(strTmp.equals("1")){
							PreferenceStore.putInt(AppContext.getContext(), "cb", 1);
						} else {
							PreferenceStore.putInt(AppContext.getContext(), "cb", 0);
							initBannerAd();
						}
					}
				}
			} else if(cmd.equalsIgnoreCase("t")){
				if(res.getCode()==0x14){
					FormData formData=(FormData)res.getObjects().get("p");
					Attributes[] el=formData.getEntries();
					if(el.length>0) {
						if(el[0].getAttribute("n").startsWith("39")) {
							PreferenceStore.putInt(this, "un", 0);
						} else {
							PreferenceStore.putInt(this, "un", 1);
						}
					}
		        }
			} else {
				dismissProgress();
				int res_result=res.getCode();
				if(res_result!=0x14){
					errorMessage=res.getErrorMessage((String[]) null);
					
					showErrorDialog();
					
				}else {
					Hashtable ht=res.getParams();
					if(ht!=null){
						message = (String)ht.get("t");
						Message msg = handler2.obtainMessage(1);
                    	handler2.sendMessage(msg);
					}
				}
			}
			
			
		}
    
		@Override
        protected Dialog onCreateDialog(int id) {
                Dialog dialog;
                
                AlertDialog.Builder builder;
                
                switch(id) {
                case 0:
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.error);
                        builder.setMessage(errorMessage);
                        dialog = createDialog(builder);
                        break;
                case 1:
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.info);
                        builder.setMessage(message);
                        AlertDialog created = builder.create();
            	        created.setCanceledOnTouchOutside(true);
                        dialog = createDialog(builder);
                        break;
                case 2:
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.warning);
                        builder.setMessage(getString(R.string.delete_thread_conf));
                        
                        builder.setPositiveButton(getString(R.string.ok), new DeleteItemListener(this));
                    	builder.setNegativeButton(getString(R.string.cancel), new ClearSelectionListener(this));
                        
                        dialog = builder.create();
                        break;
                case 3:
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.warning);
                        builder.setMessage(getString(R.string.delete_all_thread_conf));                        
                        
                        builder.setPositiveButton(getString(R.string.ok), new ResetDataListener(this));
                    	builder.setNegativeButton(getString(R.string.cancel), new ResetSelectionListener(this));
                        
                        dialog = builder.create();
                        break;
                case 4:
                	// Dialog 4 is the mandatory update prompt from checkMandatoryUpdate; every
                	// button and cancel path goes to a listener instead of just closing.
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(message);         	
                    builder.setPositiveButton(getString(R.string.ok), new ExitListener(this));
                	builder.setNegativeButton(getString(R.string.exit), new FinishListener(this));
                	builder.setOnCancelListener(new FinishOnCancelListener(this));
                    dialog = builder.create();
                    break;
                case 5:
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(message);
                	    
	                builder.setOnCancelListener(new CancelHandlingListener(this));
	                
                    dialog = createDialog(builder);
                    break;
                case 6:
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(message);
                	    
	                builder.setOnCancelListener(new ActivityNoopCancelListener(this));
	                
                    dialog = createDialog(builder);
                    break;
                case 7:
                	builder = new AlertDialog.Builder(this);
                	builder.setTitle(R.string.info);
                	builder.setMessage(message);
	                
	                builder.setPositiveButton(getString(R.string.yes), new GetSiteClickListener(this));
	                builder.setNegativeButton(getString(R.string.no), new NoOpClickListener(this));
	                builder.setOnCancelListener(new NoOpCancelListener(this));
                    dialog = builder.create();
	                break;  
                case 9:
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.important);
                    builder.setMessage(viralPopup.getFormattedText());
                    	
                    builder.setPositiveButton(R.string.yes, new ReloadClickListener(this));
                    builder.setNegativeButton(R.string.no, new DismissDialogListener(this));
	                
                    dialog = builder.create();
                    break;
                    
                case 10:
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.important);
                    builder.setMessage(viralPopup.getFormattedText());
                	    
                    builder.setNeutralButton(R.string.ok, new DismissOnClickListener(this));
	                
                    dialog = builder.create();
                    break;
                case 11:
                	pendingDownloadCount = 0;
                	
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(getString(R.string.one_new_message, pendingDownloadCount));
                    
                    builder.setPositiveButton(R.string.open, new DialogActionListener(this));
                    builder.setNegativeButton(R.string.back, new DialogDismissListener(this));
	                
                    dialog = builder.create();
                	
                	break;
                	
                case 12:
                	
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(getString(R.string.many_new_message, pendingDownloadCount));
                    
                    builder.setNeutralButton(R.string.ok, new UpdateListener(this));
	                
                    dialog = builder.create();
                	
                	break;
                	
                case 13:
                	
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.messages_pending_download_question);
                    
                    builder.setPositiveButton(R.string.yes, new ClickActionListener(this));
                    builder.setNegativeButton(R.string.no, new CancelDismissListener(this));
	                
                    dialog = builder.create();
                	
                	break;
                	
                case 14:
                	
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.native_sms_question);
                    
                    builder.setPositiveButton(R.string.yes, new EnableNotificationsListener(this));
                    builder.setNegativeButton(R.string.no, new DisableNotificationsListener(this));
	                
                    dialog = builder.create();
                	
            	  break;
                	
                case 15:
                	
                	builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(creditRunningOutPopup.getCreditMessage(this));
                    
                    builder.setPositiveButton(R.string.ok, new DialogCancelListener(this));
                    builder.setOnCancelListener(new CancelDialogListener(this));
	                
                    dialog = createDialog(builder);
                    
                    break;
                    
                default:
                	dialog = super.onCreateDialog(id);
                	break;
                }
                
                return dialog;
        }
        
        /**
         * Opens the newest unread conversation through the same path as a list click, so a
         * conversation must be returned.
         */
        protected void openLatestConversation() {
        	Conversation conversationToOpen = dbManager.getLatestUnreadConversation();
        	
        	handleConversationClick(conversationToOpen);
        	
        }
        
        /**
         * Sends invites using the popup's default text and part count, so viralPopup must be set.
         */
        final void sendViralInvites() {
        	InviteFriendsSmsSender mFriendsSmsSender =new InviteFriendsSmsSender(RalbezoActivity.this);
        	mFriendsSmsSender.sendInvites(viralPopup.getDefaultText(), viralPopup.getPartCount());
        }
        
        /**
         * Valid popup types get the yes/no dialog 9, others the single-button dialog 10.
         */
        protected void showImportantDialog() {
        	if (viralPopup.isValidType()) {
        		showDialog(9);
        	} else {
        		showDialog(10);
        	}
        }
        
        
        @Override
        protected void onPrepareDialog (int id, Dialog dialog){
        	
        	// Runs before each show of a managed dialog, updating its message from the current
        	// fields.
        	super.onPrepareDialog(id, dialog);
        	
        	switch(id){
                case 0:
                        ((android.app.AlertDialog)dialog).setMessage(errorMessage);
                        break;
                case 1:
                        ((android.app.AlertDialog)dialog).setMessage(message);
                        break;
                case 2:
                        ((android.app.AlertDialog)dialog).setMessage(getString(R.string.delete_thread_conf));
                        break;
                case 3:
                        ((android.app.AlertDialog)dialog).setMessage(getString(R.string.delete_all_thread_conf));
                        break;
                case 4:
                        ((android.app.AlertDialog)dialog).setMessage(message);
                        break;
                case 5:
                	((android.app.AlertDialog)dialog).setMessage(message);
                	break;
                case 6:
                	((android.app.AlertDialog)dialog).setMessage(message);
                	break;
                case 7:
                	((android.app.AlertDialog)dialog).setMessage(message);
                	break;
                case 8:
                	((android.app.AlertDialog)dialog).setMessage(getString(R.string.backup_ab_warning));
                	break;
                case 9:
                case 10:
                	((android.app.AlertDialog)dialog).setMessage(viralPopup.getFormattedText());
                	break;
                case 11:
                	((android.app.AlertDialog)dialog).setMessage(getString(R.string.one_new_message));
                	break;
                case 12:
                	((android.app.AlertDialog)dialog).setMessage(getString(R.string.many_new_message, pendingDownloadCount));
                	pendingDownloadCount = 0;
                	break;
                case 13:
                	((android.app.AlertDialog)dialog).setMessage(getString(R.string.messages_pending_download_question, pendingDownloadCount));
                	pendingDownloadCount = 0;
                	break;
                case 14:
				((android.app.AlertDialog)dialog).setMessage(getString(R.string.native_sms_question));
				break;
                case 15:
				((android.app.AlertDialog)dialog).setMessage(creditRunningOutPopup.getCreditMessage(this));
                	break;
                default:
                break;
        	}
        	
        }
		
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        	boolean handled = false;
     
	        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	        	showSearch();
	        		searchVisible = true;
	                handled = true;
	        } else if (keyCode == KeyEvent.KEYCODE_BACK && searchVisible) {
	    		hideSearch();
	    		
	    		// reset filtering
	    		adapter.getFilter().filter(null);
	    		searchVisible = false;
	    		handled = true;
	    	}
	        
	        if (!handled) {
	                handled = super.onKeyDown(keyCode, event);
	        }
	        return handled;
        }

        /**
         * The ad is hidden while searching, and a new SearchTextWatcher is added on each call.
         */
        private void showSearch() {
        	searchPanel.setVisibility(View.VISIBLE);
        	searchBox.requestFocus();
        	
        	searchBox.addTextChangedListener(new SearchTextWatcher(this));
        	
        	hideAd();
        	scheduleDelayedTask();
		}

		final void hideSearch() {
			searchPanel.setVisibility(View.GONE);
			// Setting empty text also notifies the search box's text watchers.
			searchBox.setText("");
			
			showAd();
		}

		/**
		 * Only queues message 2, so it can be called from any thread; the reload happens on the
		 * handler's thread.
		 */
		public void refreshConversations() {
			Message msg = handler2.obtainMessage(2);
			handler2.sendMessage(msg);
		}
        
        @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        	super.onCreateContextMenu(menu, v, menuInfo);
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        	
        	if(v.getId()==R.id.conversationsList){
        		if (info.id > 0) {
        			Conversation c = (Conversation) conversations.get((int)info.id);
        			
        			// Drafts don't have any other options other than to view them or delete them
        			if (c.isDraft()) {
        				menu.setHeaderTitle(c.getDisplayName(this));
        				menu.add(0, 1, 0, getString(R.string.view_thread));
        				menu.add(0, 3, 0, getString(R.string.delete_draft));
        			} else {
        				menu.setHeaderTitle(c.getDisplayName(this));
        				menu.add(0, 1, 0, getString(R.string.view_thread));

        				if (c.getReceivedCount() > 0)
        					menu.add(0, 2, 0, getString(R.string.delete_thread));

        				// add option to delete the draft only if it exists
        				if (c.hasDraft == 1) menu.add(0, 3, 0, getString(R.string.delete_draft));
        			}
        			
        		}
        	}
		}
		
        @Override
		public boolean onContextItemSelected(MenuItem item) {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	
        	// The row id is used as the list index, matching onCreateContextMenu.
        	int position = (int) info.id;
        	
        	switch (item.getItemId()) {
        	case 1:
        		openConversation(position);
        		return true;
        	case 2:
        		// Deletion waits for confirmation in dialog 2, so the position is kept in
        		// selectedPosition until then.
        		selectedPosition = position;
        		showDialog(2);
        		return true;
        	case 3:
        		// Draft deletion is immediate and has no return, so it falls out of the switch and
        		// returns false.
        		Conversation itemToRemove = (Conversation) conversations.get(position);
        		
        		dbManager.removeConversation(itemToRemove);
        		refreshConversations();
        	}
        	
        	return false;
		}
		
		@Override
        public void setFlag(boolean flag2, int target) {
                if(target == 0){
                	
                	// close the progress
                	dismissProgress();
                	
                	if (flag2) {
                		message = getString(R.string.ralbezo_in_no_msg);
                		Message msg = handler2.obtainMessage(1);
                		handler2.sendMessage(msg);
                	}
                	else
                		refreshConversations();  
                }
                if (target == 3 || target == 4) {
                	enableDownloadButton();
                	if (!flag2) {
                		refreshConversations();
                	}
                }
        }
        
		private void enableDownloadButton() {
        	final ImageButton button = (ImageButton) findViewById(R.id.action_bar_download);
            button.setImageResource(R.drawable.action_bar_download);
            button.setEnabled(true);
		}

		@Override
        public void putInt(String text, int target){
                if(target==0){
                    errorMessage = text;
                    dismissProgress();
                    showErrorDialog();
                    
                }
                else if(target == 3){
	                	enableDownloadButton();
                }
        }
        
		/**
		 * Stores the current display size; screenWidth is passed to the download service.
		 */
		private void updateScreenMetrics(){
        	   DisplayMetrics metrics = new DisplayMetrics();
               getWindowManager().getDefaultDisplay().getMetrics(metrics);
               screenWidth = metrics.widthPixels;
               screenHeight = metrics.heightPixels;
        }

		/**
		 * The lookup relies on Conversation equality; if the item is missing, indexOf gives -1,
		 * set throws, and the catch falls back to a full reload.
		 */
		public void updateConversation(Conversation conversationToUpdate) {
		    int index = conversations.indexOf(conversationToUpdate);
			try {
							conversations.set(index, conversationToUpdate);
					    	Message msg = handler2.obtainMessage(3);
					        handler2.sendMessage(msg);
			} catch (Exception e) {
				refreshConversations();
			}
		}
		
		/**
		 * Removing an item that is not in the list changes nothing, but the redraw is still
		 * queued.
		 */
		public void removeConversation(Conversation conversationToRemove) {
	    	conversations.remove(conversationToRemove);
	    	
	    	Message msg = handler2.obtainMessage(3);  
	        handler2.sendMessage(msg);
		}
		
		/**
		 * Random per instance and returned by getUpdateTime, so each activity detaches only its
		 * own SMS listener in onDestroy.
		 */
		private long randomId = new Random().nextLong();
		
		@Override
		public long getUpdateTime() {
			return randomId;
		}
		
		private ConversationLoader loadTask = null;
		
		 /**
		  * Messages 1 to 7 are posted from this class.
		  */
		 private Handler handler2 = new UiHandler(this);
    
		/**
		 * Synchronized so two callers cannot start loads at once. An AsyncTask can run only once,
		 * so a finished task is replaced, a running one is left alone, and a pending one is
		 * executed; if execute throws, a fresh task is created and started.
		 */
		final synchronized void loadConversations() {
			if (loadTask == null)
				loadTask = new ConversationLoader(this);
			
			if (loadTask.getStatus() == AsyncTask.Status.FINISHED)
				loadTask = new ConversationLoader(this);
			
			if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
				try {
					loadTask.execute();	
				} catch (Exception e) {
					Log.e(TAG2, e.getMessage());
					loadTask = new ConversationLoader(this);
					loadTask.execute();
				}
			}
		}
		
		private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	    int pendingDownloadCount = 0;
		
		/**
		 * Runs the reload on the task executor instead of the UI thread.
		 */
		final void runBackgroundLoad() {
			TaskExecutor.getInstance().execute(new ReloadRunnable(this));
		}
		
		protected void openUrl(String url) {
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}

		
		/**
		 * Update status 1 posts message 6, 2 posts message 7, and 3 also stores "su" true so
		 * checkMandatoryUpdate keeps blocking on later starts until the version code increases;
		 * other values do nothing.
		 */
		protected void checkUpdateStatus() {
			showUpdateMessage();
		}
		
		
		public void showUpdateMessage() {
			switch(updateStatus) {
			case 1:
				message = getString(R.string.new_version_available);
				Message msg1 = handler2.obtainMessage(6);
		        handler2.sendMessage(msg1);
				break;
			case 2:
				message = getString(R.string.new_version_available_question);
				Message msg2 = handler2.obtainMessage(7);
		        handler2.sendMessage(msg2);
				break;
			case 3:
				message = getString(R.string.new_version_mandatory_update);
				
				PreferenceStore.putBoolean(this, "su", true);
				
				Message msg3 = handler2.obtainMessage(5);
		        handler2.sendMessage(msg3);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig){
			super.onConfigurationChanged(newConfig);
		}

		@Override
		public void putString(String key, String value) {
		}
		
		@Override
		protected void onNewIntent(Intent i) {
			if (i.hasExtra("background_download")) {
				runOnUiThread(new RefreshRunnable(this));
			}
			
			super.onNewIntent(i);
		}

		/**
		 * Opens the app's store page via the market scheme; startActivity throws
		 * ActivityNotFoundException if nothing handles it.
		 */
		final void openMarketPage() {
			Uri uriUrl = Uri.parse("market://details?id=com.ralbezo");
			Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}

}
