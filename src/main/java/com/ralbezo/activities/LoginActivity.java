/*
 * Runs sign-in in two modes chosen by the scrType extra: 0 for first sign-in, and 1 for switching
 * account, where the fields start with the stored credentials. attemptLogin validates the fields,
 * shows progress and sends a fields packet through RequestSender with this activity as listener.
 * onResponse then branches on the reply code to finish the screen, start the services update, open
 * the backup wizard or open activation, recording a state number under the as preference key.
 * UpdateServicesReceiver is registered only between onResume and onPause. Replies from the
 * password, wizard and activation screens return through onActivityResult and become result codes
 * for the caller.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.UpdateServicesReceiver;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.ServicesUpdater;
import com.ralbezo.util.Util;

import java.util.Hashtable;

public class LoginActivity extends GenericActivity implements ResponseListener
{
    /** mantenuto uno screenType per distinguere tra le 2 casistiche di vista */
    int screenType = 0;
    private static final String loginActivityName = LoginActivity.class.getName();
    private UpdateServicesReceiver updateReceiver;
    /**
     * When the loginAuto extra is true, onCreate copies the username and password extras into the
     * fields and signs in at once.
     */
    private boolean autoLogin = false;
    
    public LoginActivity()
    {
        super( R.layout.login, R.string.signin );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        
        super.onCreate( savedInstanceState );
        
        Bundle startupExtra = getIntent().getExtras();
        if( startupExtra != null ){
            // Bundle.getInt gives 0 when scrType is absent, so a launch without it behaves as
            // first sign-in.
            screenType = startupExtra.getInt("scrType");
            autoLogin = startupExtra.getBoolean( "loginAuto", false );
        }
        
        final Button loginButton = (Button) findViewById(R.id.buttonSignin);
        loginButton.setOnClickListener(new SigninClickListener( this ));
        
        final TextView forgotPasswordTxtView = (TextView) findViewById( R.id.forgotPassword);
        forgotPasswordTxtView.setOnClickListener(new ForgotPasswordClickListener( this ));
        
        // Mode 0 only prepares the username field through Util.setupEditText. Mode 1 relabels the
        // button as save and prefills both fields from preferences, masking the password.
        switch( screenType )
        {
        case 0: // login iniziale
            setTitleText(getString( R.string.signin ));
            final EditText usernameEtxt = (EditText) findViewById(R.id.loginUsernameField);
            Util.setupEditText( usernameEtxt );
            break;
        case 1: // login per cambio utenza, pre-compilare i campi
            setTitleText(getString( R.string.setup_login ));
            loginButton.setText( R.string.save );
            final EditText usernameEtxt2 = (EditText) findViewById(R.id.loginUsernameField);
            usernameEtxt2.setText( PreferenceStore.getString( this, "us", ""));
            final EditText passworEtxt = (EditText) findViewById(R.id.loginPasswordField);
            passworEtxt.setText( PreferenceStore.getPassword( this ));
            passworEtxt.setTransformationMethod( PasswordTransformationMethod.getInstance() );
            break;
        }
        
        // Auto-login runs last, after the listeners and mode setup, so its extras overwrite any
        // prefilled mode 1 credentials before attemptLogin reads the fields.
        if( autoLogin && startupExtra != null )
        {
            final String autoLoginUsername = startupExtra.getString("username");
            final String autoLoginPassword = startupExtra.getString("password");
            
            final EditText usernameEtxt2 = (EditText) findViewById(R.id.loginUsernameField);
            usernameEtxt2.setText( autoLoginUsername );
            
            final EditText passworEtxt = (EditText) findViewById(R.id.loginPasswordField);
            passworEtxt.setText( autoLoginPassword );
            
            attemptLogin();
        }
    }

    /**
     * Dialog 0 shows errorMessage. Dialog 1 places the forgot-password text in a TextView whose
     * web URLs are made clickable through Linkify and LinkMovementMethod. Any other id goes to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        
        switch( id )
        {
        case 0:
            final AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.error );
            builder.setMessage( errorMessage );
            dialog = createDialog( builder );
            break;
        case 1:

            // Create out AlterDialog
            LinearLayout forgotPasswordLayout = new LinearLayout( this );
            forgotPasswordLayout.setOrientation( LinearLayout.VERTICAL );
            
            final TextView phoneSetuplink = new TextView( this );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT );           
            params.setMargins( 5, 5, 5, 5 );
            phoneSetuplink.setTextSize( 15 );
            SpannableString str = new SpannableString(this.getText(R.string.forgot_password_text ));
            Linkify.addLinks( str, Linkify.WEB_URLS );
            phoneSetuplink.setText( str );
            phoneSetuplink.setMovementMethod( LinkMovementMethod.getInstance());
            phoneSetuplink.setLayoutParams( params );
            forgotPasswordLayout.addView( phoneSetuplink );
            
            dialog = new AlertDialog.Builder( this )
            .setTitle( R.string.warning )
            .setCancelable( true )
            .setView(forgotPasswordLayout)
            .create();
            break;
        default:
            dialog = super.onCreateDialog( id );
        }
        
        return dialog;
    }

    /**
     * Managed dialogs are created once per id and then reused, so the message is set again on each
     * show; without this, dialog 0 would keep showing the first error text.
     */
    protected void onPrepareDialog( int id, Dialog dialog ){
        
        super.onPrepareDialog( id, dialog );
        switch( id )
        {
        case 0:
            ((AlertDialog)dialog).setMessage( errorMessage );
            break;
        case 1:
            ((AlertDialog)dialog).setMessage( getString( R.string.forgot_password_text ));
            break;
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume; the same receiver object is
     * registered again on the next resume.
     */
    protected void onPause()
    {
        unregisterReceiver( updateReceiver );
        super.onPause();
    }
    
    protected void onResume(){

        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction( "com.ralbezo.notifyUpdateServicesCompleted" );
        // Created only once, so whatever startServicesUpdate gives it through setListener stays on
        // the object that is registered again after a pause.
        if( updateReceiver == null )
        {
            updateReceiver = new UpdateServicesReceiver( this );
        }
        registerReceiver( updateReceiver, iFilter );
        
        super.onResume();
    }

    /**
     * Back on the first sign-in screen finishes with result 13 instead of the default handling; in
     * mode 1, Back behaves normally.
     */
    public boolean onKeyDown( int keyCode, KeyEvent event ){

        boolean handled = false;
        if( keyCode == KeyEvent.KEYCODE_BACK && this.screenType == 0 )
        {
            setResult( 13 );
            finish();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown( keyCode, event );
        }
        
        return handled;
    }
    
    @Override
    public void onResponse( final ServerResponse sresponse, final String s )
    {
        // storeGmValue runs for every reply, before the code is examined.
        final int ssCode = sresponse.getCode();
        sresponse.storeGmValue();
        
        switch( ssCode )
        {
        case 20:
            handleLoginSuccess( sresponse );
            break;
        // Rejected credentials; the message text differs between first sign-in and account switch,
        // and both paths close progress before the error dialog.
        case 35:
            switch( screenType )
            {
            case 0: // login principale
                errorMessage = getString( R.string.response_ko_wrong_ralbezo_username_or_pass );
                break;
            default: // credenziali sbagliate
                errorMessage = getString( R.string.response_ko_wrong_ralbezo_username_or_pass_for_chg_pwd );
            }


            dismissProgress();
            showErrorDialog();
            break;
        // On first sign-in with fu false, the password is saved and the services update starts;
        // with fu true, activation opens. On account switch, ActivationCodeRequestActivity opens
        // with changingLogin true, as set to 201 and result 13.
        case 63:
            switch( screenType )
            {
            case 0: // login principale

                if( ! PreferenceStore.getBoolean( this, "fu", false ))
                {
                    saveTypedPassword();
                    startServicesUpdate( sresponse );
                }
                else
                {
                    openActivationRequest( false );
                }
                
                break;
            case 1: // login per cambio utenza
                
                PreferenceStore.putInt( this, "as", 201 );
                // readCredentials also stores the typed username and password before they go into
                // the intent.
                final String[] credentials = readCredentials();
                final Intent intent = new Intent( this, ActivationCodeRequestActivity.class );
                intent.putExtra( "username", credentials[0] );
                intent.putExtra( "password", credentials[1] );
                intent.putExtra( "fromRalbezoActivity", false );
                intent.putExtra( "changingLogin", true );
                
                
                dismissProgress();
                startActivity( intent );
                setResult( 13 );
                finish();
                
                break;
            }
            break;
        // Any other code closes progress and shows the error text taken from the reply.
        default: // altro errore
            dismissProgress();
            errorMessage = sresponse.getErrorMessage( null );
            showErrorDialog();
            break;
        }
    }
    
    /**
     * On first sign-in, fu false saves the password and starts the services update, while fu true
     * stores settings and opens the backup wizard. On account switch it stores the downloaded
     * settings, restarts ContinueConnectionManagerService only if it is already started, and
     * closes the screen.
     */
    private void handleLoginSuccess( final ServerResponse sresponse ){
        
        if( screenType == 0 ){
            if( ! PreferenceStore.getBoolean( this, "fu", false )){
                saveTypedPassword();
                startServicesUpdate( sresponse );
            }else{
                showBackupWizard( sresponse );
            }
        }else{
            storeDownloadedSettings( sresponse.getParams() );
            
            if( ContinueConnectionManagerService.isConnectionStarted( this ))
            {
                Intent restartIntent = new Intent( this, ContinueConnectionManagerService.class );
                restartIntent.putExtra( "action", "restart" );
                this.startService( restartIntent );
            }
            
            dismissProgress();
            finish();
        }
    }
    
    /**
     * Progress is made non-cancelable so it cannot be dismissed while the update runs. The
     * receiver gets sresponse before the service starts, so the response is already in place when
     * the completion broadcast arrives.
     */
    private void startServicesUpdate( final ServerResponse sresponse )
    {
        if( progressDialog != null ){
            progressDialog.setCancelable( false );
        }

        final Intent intent = new Intent( this, ServicesUpdater.class );
        intent.putExtra( "isFirststart", true );
        intent.putExtra( "updateType", 1 );
        intent.putExtra( "wantPurchaseData", true );

        updateReceiver.setListener( sresponse );
        startService( intent );
    }
    
    /**
     * Used on first sign-in; unlike the account-switch branch in onResponse, it sets as to 2 and
     * finishes with result 12 instead of 13, and readCredentials stores the typed credentials
     * first.
     */
    private void openActivationRequest( final boolean changingLogin )
    {
        final String[] credentials = readCredentials();
        Intent intent = new Intent( this, ActivationCodeRequestActivity.class );
        intent.putExtra( "username", credentials[0] );
        intent.putExtra( "password", credentials[1] );
        intent.putExtra( "fromRalbezoActivity", false );
        intent.putExtra( "changingLogin", changingLogin );
        
        PreferenceStore.putInt( this, "as", 2 );
        dismissProgress();
        this.startActivity( intent );
        this.setResult( 12 );
        finish();
    }
    
    /**
     * Result 11 is set before the wizard starts, so it stands if this activity finishes without
     * another setResult. The wizard replies as request code 1, where result 100 becomes 1000.
     */
    private void showBackupWizard( final ServerResponse sresponse )
    {
        storeDownloadedSettings( sresponse.getParams() );
        PreferenceStore.putInt( this, "as", 5 );
        this.setResult( 11 );
        
        final Intent wizardIntent = new Intent( this, BackupAddressBookWizard.class );
        startActivityForResult( wizardIntent, 1 );
        dismissProgress();
    }
    
    /**
     * Example: d "123" is stored under dp as "00123", while a missing or empty d keeps the old
     * prefix. lm is reset to 0, and the readCredentials call stores the typed username and
     * password.
     */
    private void storeDownloadedSettings( final Hashtable params )
    {
        final String prefixNbr = (String)params.get("d"); // solo il prefisso senza lo zero
        if( ! Util.isEmpty( prefixNbr )){
            PreferenceStore.putString( this, "dp", "00" + prefixNbr );
        }
        PreferenceStore.putLong( this, "lm", 0 );
        
        final String[] credentials = readCredentials();
    }
    
    /**
     * Stores both field values in preferences on every call, then returns them with the username
     * at index 0 and the password at index 1.
     */
    private String[] readCredentials()
    {
        final EditText usernameEtxt = (EditText) findViewById( R.id.loginUsernameField );
        final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
        
        final String username = usernameEtxt.getText().toString();
        String password = passworEtxt.getText().toString();
        PreferenceStore.putString( this, "us", username );
        PreferenceStore.savePassword( this, password );
        return new String[] { username, password };
    }
    
    /**
     * Stores only the password and leaves the stored username unchanged.
     */
    private void saveTypedPassword()
    {
        final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
        final String password = passworEtxt.getText().toString();
        PreferenceStore.savePassword( this, password );
    }
    
    // avvia la richiesta di login
    final void attemptLogin() {
        
        // Util.validateCredentials runs first; on failure, dialog 0 shows its message and no
        // request is sent. Both screen types show the same progress text. The RequestSender
        // instance is fetched on first use and kept in the inherited field, and the packet carries
        // only the username and password, with this activity passed as the listener.
        final EditText usernameEtxt = (EditText) findViewById( R.id.loginUsernameField );
        final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
        
        final String username = usernameEtxt.getText().toString();
        final String password = passworEtxt.getText().toString();
        
        try{
            Util.validateCredentials( username, password );
        }catch( final RalbezoException e ){
            errorMessage = e.toString();
            showDialog(0);
            return;
        }
        
        switch( screenType )
        {
        case 0:
            showProgress( getString( R.string.setup_login_waiting ) );    
            break;
        default:
            showProgress( getString( R.string.setup_login_waiting ) );
            break;
        }
        
        if( requestSender == null )
        {
            requestSender = RequestSender.getInstance(); 
        }
        
        final Payload payload = PacketFactory.createFieldsPacket( username, password, null, null );
        requestSender.send( payload, this, false, false );
        
    }
    
    /**
     * Code 63 opens activation without a login change; every other code goes to showBackupWizard,
     * which stores the settings and sets result 11.
     */
    public void handleResponse( final ServerResponse sresponse )
    {
        final int ssCode = sresponse.getCode();
        
        if( ssCode == 63 )
        {
            openActivationRequest( false );
        }
        else
        {
            showBackupWizard( sresponse );
        }
    }
    
    /**
     * Request 1 is the backup wizard, and request 10 is ModifyPasswordActivity, started in the
     * result 3 case. Request 10 has no break, so after its own switch it also runs the request 2
     * switch. That second switch acts only for results 2, 3 and 1464, since 25, 10 and 20 have no
     * case there.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        
        switch( requestCode )
        {
        case 1: // backup rubrica
            switch( resultCode )
            {
            case 100:
                this.setResult( 1000 );
                finish();
                break;
            default:
            }
            break;
        case 10:
            switch( resultCode )
            {
            case 25:
                this.setResult( 25 );
                finish();
                break;
            // The reply carries a ServerResponse under responseSimpleVar plus credentials. The
            // fields are refilled, and the reply is handled as a successful sign-in, with as set
            // to 100 on account switch.
            case 10:
                final Bundle extras = data.getExtras();
                final ServerResponse saccountResponse = (ServerResponse) extras.getSerializable("responseSimpleVar");
                final String usernameRet = extras.getString("username");
                final String passwordRet = extras.getString("password");
                
                final EditText usernameEtxt = (EditText) findViewById( R.id.loginUsernameField );
                usernameEtxt.setText( usernameRet );
                final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
                passworEtxt.setText( passwordRet );
                showProgressResource( R.string.requesting );
                if( screenType == 1 )
                {
                    PreferenceStore.putInt( this, "as", 100 );
                }
                
                handleLoginSuccess( saccountResponse );
                break;
            // Result 20 only records as: 6 on first sign-in and 100 on account switch.
            case 20:
                if( screenType == 0 ){
                    PreferenceStore.putInt( this, "as", 6 );
                }
                else
                {
                    PreferenceStore.putInt( this, "as", 100 );
                }
                break;
            default:
            }
            // prosegue con la gestione del cambio password
        case 2: // change password
            switch( resultCode )
            {
            // When the extras hold credentials, the fields are refilled; first sign-in then sets
            // as to 1 and signs in again, while account switch shows a done message. With no data
            // or no extras, the user is told to sign in from the login screen.
            case 2:
                if( data != null ){
                    final Bundle extras = data.getExtras();
                    if( extras != null ){
                        final String username = extras.getString( "username" );
                        final String password = extras.getString( "password" );
                        
                        final EditText usernameEtxt = (EditText) findViewById( R.id.loginUsernameField );
                        usernameEtxt.setText( username );
                        final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
                        passworEtxt.setText( password );
                        
                        if( screenType == 0 ){
                            PreferenceStore.putInt( this, "as", 1 );
                            attemptLogin();
                            
                        }else{
                            PreferenceStore.putInt( this, "as", 100 );
                            infoMessage = getString( R.string.change_password_done );
                            showResultDialog( false );
                        }
                    }else{
                        PreferenceStore.putInt( this, "as", 100 );
                        infoMessage = getString( R.string.change_password_done_enter_in_login_screen );
                        showResultDialog( false );
                    }
                }else{
                    PreferenceStore.putInt( this, "as", 100 );
                    infoMessage = getString( R.string.change_password_done_enter_in_login_screen );
                    showResultDialog( false );
                }
                break;
            case 3: // richiesta cambio password
                // Its result returns as request code 10, handled above; on account switch its exit
                // button is hidden through the hide_exit_button extra.
                final Intent pwdIntent = new Intent( LoginActivity.this, ModifyPasswordActivity.class );
                if( screenType == 1 ){
                    pwdIntent.putExtra( "hide_exit_button", true );
                }
                startActivityForResult( pwdIntent, 10 );
                break;
            // Result 1464 closes this screen with result 25, the same outcome as request 10 result
            // 25.
            case 1464:
                this.setResult( 25 );
                finish();
                break;
            default:
            }
            break;
            
        // Request 11 passes result 1 straight through to the caller and ignores other results.
        case 11:
            switch( resultCode )
            {
            case 1:
                this.setResult( 1 );
                finish();
                break;
            default:
            }
            break;
        default:
        }
    }
    
    public boolean isChangingLogin(){
        return screenType == 1;
    }
    
    /**
     * On account switch the fields are compared with the stored username and password. If both
     * match, the screen closes without a request; for example, stored and typed user a with
     * password b leads only to finish(). Any difference, or first sign-in, runs attemptLogin.
     */
    final void loginOrFinish() {
        
        final EditText usernameEtxt = (EditText) findViewById( R.id.loginUsernameField );
        final EditText passworEtxt = (EditText) findViewById( R.id.loginPasswordField );
        boolean afterLogin = false;
        if( isChangingLogin() )// controllo che fornisca credenziali differenti
        {
            final String username = usernameEtxt.getText().toString();
            final String password = passworEtxt.getText().toString();
            
            final String oldLogin = PreferenceStore.getString( this, "us", "" );
            final String oldPassword = PreferenceStore.getPassword( this );
            if( ! username.equals( oldLogin ) || ! password.equals( oldPassword ))
            {
                attemptLogin();
                afterLogin = true;
            }
        }else
        // siamo al login iniziale
        {
            attemptLogin();
            afterLogin = true;
        }
        
        if( ! afterLogin )
        {
            finish();
        }
    }
}
