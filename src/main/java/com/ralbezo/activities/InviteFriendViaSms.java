/*
 * Drives an SMS invitation screen. The invite text comes from a stored preference with every
 * %name% placeholder removed, and recipients are typed as comma-separated entries into a field
 * backed by contact suggestions, or filled from a contact list. Sending first runs
 * prepareRecipients, which parses the field into numbers and then into NameNumber recipients,
 * rejecting duplicates. It then runs validateSenderName and hands selectedContacts and the sender
 * name to InviteFriendsSmsSender. The sending flag blocks repeated sends until dismissProgress or
 * an error clears it. Contact lists can arrive through the launching intent, the address-book
 * result or postContacts.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.adapters.ContactSuggestAdapter;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Account;
import com.ralbezo.model.NameNumber;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class InviteFriendViaSms extends GenericActivity
{
    /**
     * Column list for the legacy Contacts.People query; the same array goes to
     * ContactSuggestAdapter, so the cursor and the adapter share one column order.
     */
    private static final String[] CONTACT_PROJECTION = new String[] { 
        "_id", 
        "primary_phone",
        "type", 
        "number",
            "label",
        "name", };
    
    private EditText senderNameView;
    /**
     * Strings exactly as typed, appended in the same order as the recipients buildRecipients
     * returns; prepareRecipients empties it at the start of each call.
     */
    private Vector rawNumbers = new Vector();
    private String canonicalName = InviteFriendViaSms.class.getCanonicalName();
    /**
     * True once a send has been handed off; sendInvite ignores further calls while it is set, and
     * dismissProgress or a failed preparation resets it.
     */
    private boolean sending = false;
    private Handler contactsHandler = new InviteContactsHandler(this);
    private AutoCompleteTextView destNumbersView;
    /**
     * Numbers parsed from the recipients field; created on the first parse, then cleared and
     * refilled on later parses instead of being reallocated.
     */
    private Vector numbers;
    /**
     * Recipients for the next send, rebuilt by prepareRecipients; it stays null until a
     * preparation has gone past the empty-field check, and sendInvite skips the SMS sender while
     * it is null.
     */
    private Vector selectedContacts;
    /**
     * Case-insensitive position of %name% in the stored text before removal, or -1 when the
     * placeholder is absent.
     */
    int placeholderIndex = -1;
    String inviteMessage;
    TextView messageView;
    private String senderName;
    
    public InviteFriendViaSms()
    {
        super( R.layout.invite_friend_sms, R.string.invite_friends );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        messageView = (TextView) findViewById(R.id.invite_text_message);
        
        inviteMessage = PreferenceStore.getString( this, "it", getString( R.string.default_invite_message_text )); 
        // Example: stored text "Hi %NAME%, join us" gives placeholderIndex 3, and the
        // case-insensitive replaceAll then leaves "Hi , join us" to be trimmed and shown.
        placeholderIndex = inviteMessage.toUpperCase().indexOf( "%name%".toUpperCase() ); 
        if( placeholderIndex != -1 )
        {
         	inviteMessage = inviteMessage.replaceAll("(?i)%name%", "");
        }
        messageView.setText(inviteMessage.trim());
        
        // Suggestions come from a cursor over all people ordered by name, which is handed to the
        // adapter of the recipients field.
        final Cursor contactCursor = getContentResolver().query( Contacts.People.CONTENT_URI, 
            CONTACT_PROJECTION, null, null, "name ASC");
        ContactSuggestAdapter contactAdapter = new ContactSuggestAdapter( 
            this, contactCursor, this, CONTACT_PROJECTION );
        
        senderNameView = (EditText) findViewById(R.id.inviteSenderName);
        
        destNumbersView = (AutoCompleteTextView) findViewById(R.id.destNumbers);
        destNumbersView.setAdapter(contactAdapter);
        
        //listeners
        ImageButton contactsButton = (ImageButton) findViewById( R.id.openContactsButton );
        
        destNumbersView.setOnKeyListener(new InviteSendEnterKeyListener( this ));
        senderNameView.setOnKeyListener(new InviteRecipientEnterKeyListener( this ));
        senderNameView.addTextChangedListener(new InviteMessageTextWatcher( this ));
        contactsButton.setOnClickListener(new InviteSubmitClickListener( this ));
        
        // riempimento parametri
        Bundle extras = getIntent().getExtras();
        // A launching intent may carry a ready NameNumber list under contactsArray, which fills
        // the recipients field the same way an address-book result does.
        if( extras != null && extras.containsKey("contactsArray") )
        {
            ArrayList contactsTemp = (ArrayList) extras.getSerializable("contactsArray");
            fillRecipientsField( contactsTemp );
        }
    }

    /**
     * Recipients are prepared before the name is checked because validateSenderName reads
     * selectedContacts.size(). Any RalbezoException from either step goes to the error dialog and
     * leaves sending false, so the user can retry.
     */
    final void sendInvite() 
    {
        if( !this.sending)
        {
            try
            {
                prepareRecipients();
                validateSenderName();

                if( this.selectedContacts != null )
                {
                	InviteFriendsSmsSender mClassSender = new InviteFriendsSmsSender( this );
                	mClassSender.sendToRecipients( this.selectedContacts, 1, senderName );
                }
                this.sending = true;
            }
            catch( RalbezoException se)
            {
                this.sending = false;
                errorMessage = se.toString();
                showErrorDialog();
            }
        }
    }

    /**
     * Checks run in order and the first failure wins. The trimmed name must be 3 to 20 characters
     * with at most two parts when split on one space, and there may be at most 20 recipients.
     * Splitting on a single space means "Red  Team", with two spaces, yields three parts and is
     * rejected.
     */
    private void validateSenderName() throws RalbezoException
    {
        senderName = senderNameView.getText().toString().trim();
        
        if( senderName.length() == 0)
        {
            throw new RalbezoException(getString( R.string.invite_sender_name_required));
        }
        else if( senderName.length() < 3 )
        {
            throw new RalbezoException(getString( R.string.invite_sender_name_too_short));
        }
        else if( senderName.length() > 20 )
        {
            throw new RalbezoException(getString( R.string.invite_sender_name_too_long));
        }
        else if( senderName.split(" ").length > 2 )
        {
            throw new RalbezoException(getString( R.string.invite_sender_name_too_words));
        }
        else if( selectedContacts.size() > 20 )
        {
            throw new RalbezoException(getString( R.string.too_much_recipient_in_invite));
        }
    }
    
    /**
     * Clearing sending here lets a new invite start once the progress dialog has closed.
     */
    @Override
    public void dismissProgress() {
        
        this.sending = false;
        super.dismissProgress();
    }
    
    public boolean onCreateOptionsMenu( Menu menu )
    {
        menu.add(0, 1, 0, R.string.send ).setIcon( R.drawable.ic_menu_send );
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected( MenuItem item ) {
        
        boolean handled = false;
        // Item id 1 is the send entry added in onCreateOptionsMenu; every other id is reported as
        // unhandled without reaching the superclass.
        switch( item.getItemId() )
        {
        case 1:
            sendInvite();
            handled = true;
            break;
            default:
        }
        return handled;
    }
    
    protected void onResume(){
        
        if( destNumbersView != null )
        {
            destNumbersView.requestFocus();
        }
        
        super.onResume();
    }

    /**
     * Errors from prepareRecipients are ignored, so the address book opens even for an empty or
     * duplicate-filled field. With an empty field the exception comes before selectedContacts is
     * reset, so any earlier selection is still passed. With duplicates the list was already set to
     * null, so nothing is passed. Request code 0 is matched in onActivityResult.
     */
    final void openAddressBook()
    {
        AutoCompleteTextView destNumbersView = 
            (AutoCompleteTextView) findViewById(R.id.destNumbers);
        try
        {
            prepareRecipients();
        }
        catch( RalbezoException se){}
        
        Intent adIntent = new Intent( this, AddressBookActivity.class );
        adIntent.putExtra( "screen_type", 1);
        
        if( selectedContacts != null ){
            adIntent.putExtra("contactAlreadySelected", selectedContacts);
        }
        startActivityForResult( adIntent, 0 );
    }
    
    /**
     * Legge i destinatari dal campo e prepara la lista; ritorna sempre null
     * @return
     * @throws RalbezoException
     */
    private Account prepareRecipients() throws RalbezoException
    {
        // rawNumbers must be emptied before buildRecipients appends to it; otherwise strings from
        // an earlier call would stay ahead of the new ones.
        if( rawNumbers != null ){ rawNumbers.removeAllElements(); }
        this.parseRecipientsField();
        int numbersSize = numbers.size();
        if( numbersSize == 0 ){
            throw new RalbezoException( getString( R.string.err_one_phone_number_needed ));
        }
        
        // The old list is emptied and dropped before rebuilding, so if buildRecipients throws on a
        // duplicate, selectedContacts is left null.
        if( selectedContacts != null )
        {
            selectedContacts.removeAllElements();
            selectedContacts = null;
        }
        
        selectedContacts = buildRecipients(numbers, true);
        return null;
    }

    /**
     * Entries are split on commas. An entry ending in '>' with a '<' before it yields the text
     * inside the brackets as its number, and any other non-blank entry is used whole. Example:
     * "Office <12345>, 678, " finds '<' at index 7 in the first entry, so numbers become 12345 and
     * 678, and the trailing blank entry is skipped.
     */
    protected void parseRecipientsField()
    {
        AutoCompleteTextView destNumbersView = 
            (AutoCompleteTextView) findViewById(R.id.destNumbers);
        String destNumbers = destNumbersView.getText().toString();
        StringTokenizer tokenized = new StringTokenizer( destNumbers, ",");
        if( numbers != null )
        {
            numbers.removeAllElements();
        }
        else
        {
            numbers = new Vector();
        }
        
        String[] names = new String[ tokenized.countTokens() ];
        
        int ntok = 0;
        while( tokenized.hasMoreTokens() )
        {
            final String tmpToken = tokenized.nextToken().trim();
            if( tmpToken.length() > 0 )
            {
                int beginBracket = -1;
                boolean isContactFormatted = false;
                // An entry that ends in '>' but has no '<' is not treated as contact-formatted and
                // is kept whole, bracket included.
                if( tmpToken.charAt( tmpToken.length() -1 ) == '>' )
                {
                    beginBracket = tmpToken.lastIndexOf("<");
                    if( beginBracket != -1 )
                    {
                        isContactFormatted = true;
                    }
                }
                if( isContactFormatted )
                {
                    final String tmpNumber = tmpToken.substring( beginBracket +1 , tmpToken.length() -1 );
                    // stringhe che contengono nome<numero>
                    numbers.add( tmpNumber );
                    names[ ntok ] = tmpToken.substring(0 , beginBracket ).trim();
                }
                else{
                    numbers.add( tmpToken );
                    names[ ntok ] = tmpToken;
                }
                ntok++;
            }
        }
    }
    
    /**
     * Each number is normalized by Util.normalizeNumber and stored in a new NameNumber that has
     * only its number set. With addToList true, the Util.comparableNumber form of each number is
     * remembered, and a second entry with the same comparable form throws
     * err_duplicate_recipients. Both branches append the typed string to rawNumbers in step with
     * the result.
     */
    private Vector buildRecipients( Vector numbers, boolean addToList ) throws RalbezoException
    {
        Vector recipientsVector = new Vector();
        int nbrSize = numbers.size();
        Hashtable checkHash = new Hashtable();
        for( int nbr=0; nbr < nbrSize; nbr++ )
        {
            String curNbr = (String) numbers.elementAt( nbr );
            String normalizedNbr = Util.normalizeNumber( curNbr );
            String tmpValue = Util.comparableNumber( normalizedNbr );
            NameNumber contact = new NameNumber();
            contact.number = normalizedNbr;
            if( addToList )
            {
                if( checkHash.containsKey( tmpValue ))
                {
                    throw new RalbezoException(getString( R.string.err_duplicate_recipients ));
                }
                checkHash.put( tmpValue, tmpValue );
                recipientsVector.addElement( contact );
                rawNumbers.addElement( curNbr );
            }
            else
            {
                recipientsVector.addElement( contact );
                rawNumbers.addElement( curNbr );
            }
        }
        return recipientsVector;
    }
    
    /**
     * Only request code 0, the address book, is handled; a result with no data or no extras leaves
     * the field as it was.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch( requestCode )
        {
        case 0:
            // Risultati da rubrica
            if( data != null && data.getExtras() != null )
            {
                AutoCompleteTextView destNumbers = 
                    (AutoCompleteTextView) findViewById(R.id.destNumbers);
                String destNumbersText = destNumbers.getText().toString();
                if( destNumbersText != null && destNumbersText.trim().length() > 0 && ! destNumbersText.endsWith(",") )
                {
                    destNumbersText += ",";
                }
                
                ArrayList contactsTemp = (ArrayList) data.getSerializableExtra("contactsArray");
                
                fillRecipientsField( contactsTemp );
                // Moving the cursor to the end lets the user keep typing after the inserted
                // contacts.
                destNumbers.setSelection( destNumbers.getText().length() );
            }
            break;
        }
    }

    /**
     * Replaces the whole field text with one "name <number>, " entry per NameNumber, with numbers
     * formatted by Util.formatWithPrefix using the prefix stored under dp (default 0039). This is
     * the format parseRecipientsField splits back, and the trailing comma and space only produce a
     * blank entry that it skips.
     */
    final void fillRecipientsField( final ArrayList contactsTemp )
    {
        final AutoCompleteTextView destNumbers = 
            (AutoCompleteTextView) findViewById(R.id.destNumbers);
        final StringBuilder sb = new StringBuilder();
        final String destPrefix = PreferenceStore.getString( this, "dp", "0039" );
        final Iterator iter = contactsTemp.iterator();
        while( iter.hasNext() )
        {
            final NameNumber contact = (NameNumber) iter.next();
            sb.append( contact.name ).append(" <").append( Util.formatWithPrefix( contact.number, destPrefix )).append(">, ");
        }
        final String destNumbersText = sb.toString();
        
        destNumbers.setText( destNumbersText );
    }
    
    /**
     * Used for communications between threads
     * @param contacts - contacts selected
     */
    public void postContacts( final ArrayList contacts ) {
        // The list travels as the obj of a message with what 1, so contactsHandler handles it on
        // its own looper thread instead of the caller's thread.
        final Message msg = contactsHandler.obtainMessage(1);
        msg.obj = contacts;
        contactsHandler.sendMessage(msg);
    }
}
