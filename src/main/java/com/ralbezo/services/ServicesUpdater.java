/*
 * An Android service that, when started with the right extras, asks the server for configuration
 * and applies the reply to preferences, the local database and contacts, then broadcasts
 * completion or an error. onStart reads the extras, stores the database in a static field and
 * hands run to TaskExecutor. run sends a flags packet with this service as the listener. For code
 * 20, onResponse passes the reply through handleResponse and processResponse, which call the save
 * and update helpers in a fixed order. The static database field is shared with the static
 * syncServices, so onStart must have set it before any sync runs.
 */
package com.ralbezo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.Account;
import com.ralbezo.model.MessageTemplate;
import com.ralbezo.model.Operator;
import com.ralbezo.model.Recipient;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Hashtable;
import java.util.Vector;

/*
 *  Requests the configuration from the server and updates:
 *  - List of services;
 *  - List of messages;
 *  - Configuration parameters;
 */

public class ServicesUpdater extends Service implements ResponseListener, Runnable {
  public static final String TAG = ServicesUpdater.class.getCanonicalName();

  /**
   * Read from the start extras in onStart and forwarded unchanged into the flags packet built by
   * run.
   */
  private boolean isFirstStart = false;
  private boolean wantPurchaseData = false;

  /**
   * Stays -1 until onStart reads it. Bundle.getInt returns 0 for a missing key, so an absent extra
   * selects type 0. Only types 0 and 1 produce broadcasts; any other value finishes silently.
   */
  private int updateType = -1;
  /**
   * Taken from the "u" parameter in processResponse and sent with the completion broadcast. It
   * keeps its previous value (initially 0) when the reply has no "u".
   */
  private int updateAppFlag = 0;
  /**
   * Obtained and initialised lazily in run, so init is called once per service instance.
   */
  private RequestListener requestSender;
  /**
   * Static so that syncServices, a static method, can reach it. It is reassigned on every valid
   * start.
   */
  private static RalbezoDatabase database;
  
  @Override
  public IBinder onBind(Intent intent) { return null; }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Bundle b = null;

    // A null intent or null extras only logs: no request is sent and no broadcast is made, so a
    // waiting receiver hears nothing.
    if (intent == null)
      Log.e(TAG, "Unable to start ServiceUpdater because intent is null");
    else {
      b = intent.getExtras();
      if (b == null)
        Log.e(TAG, "Unable to start ServiceUpdater because bundle is null");
      else {
        // The key spelling "isFirststart" must match the one used by whoever starts the service.
        // Missing boolean keys read as false.
        isFirstStart = b.getBoolean("isFirststart");
        wantPurchaseData = b.getBoolean("wantPurchaseData");
        updateType = b.getInt("updateType");
        
        database = RalbezoDatabase.getInstance(this);
        // onStart runs on the main thread, so the network send is moved to the executor. Each new
        // start overwrites the instance fields that a pending run will read.
        TaskExecutor.getInstance().execute(this);
      }
    }
  }

  @Override
  public void run() {
    Payload p = PacketFactory.createFlagsPacket(isFirstStart, wantPurchaseData);
    // The sender is created once and reused on later runs within the same service instance.
    if (requestSender == null) {
      requestSender = RequestSender.getInstance();
      requestSender.init();      
    }
    requestSender.send(p, this, false, true);
  }

  /*
   * Handles the server response
   */
  @Override
  public void onResponse(ServerResponse sre, String notifyMessage) {
    // Code 20 is the only success path. Any exception thrown while applying the reply becomes an
    // error broadcast carrying the exception text, and writes made before the failure stay stored.
    if (sre.getCode() == 20)
      try {
        handleResponse(sre);
      } catch (Exception e) {
        sendErrorBroadcast(e.toString());
      }
    else {
      // Non-success codes broadcast an error only for update types 0 and 1; both cases do the same
      // thing.
      switch (updateType) {
        case 0:
          sendErrorBroadcast(sre.getErrorMessage((String[]) null));
          break;
        case 1:
          sendErrorBroadcast(sre.getErrorMessage((String[]) null));
          break;
        default:
      }
    }
  }

  /**
   * getParams supplies plain string values and getObjects supplies FormData structures. The
   * completion broadcast is sent only if processResponse returns without throwing.
   */
  private void handleResponse(ServerResponse sre) {
    Hashtable h = sre.getParams();
    Hashtable f = sre.getObjects();
    processResponse(h, f);
    switch (updateType) {
      case 0:
      case 1:
        sendUpdateCompletedBroadcast();
        break;
      default:
    }
  }
  
  /*
   * Handles the response
   */
  @SuppressWarnings("unchecked")
  private void processResponse(Hashtable h, Hashtable f) {
    // The helpers up to sendBuzzNotifications catch their own exceptions. updateServiceList,
    // updateServices and the "u" parse are unguarded, so a failure there skips every later step
    // and reaches onResponse as an error broadcast.
    handleServiceStatus(f);
    saveDeliveryData(h);
    saveMessage(h);
    saveIpAddresses(f);
    saveMpSetting(h);

    sendBuzzNotifications(f);

    updateServiceList(f);
    updateServices(f);

    // A non-numeric "u" throws NumberFormatException, which ends processing and produces an error
    // broadcast.
    String u = (String) h.get("u");
    if (u != null) {
      updateAppFlag = Integer.parseInt(u);
    }
    
    // Only the exact value "1" stores 1; any other present value stores 0, and an absent "cb"
    // keeps the stored value.
    String cb = (String) h.get("cb");
    if (cb != null) {
      if (cb.equals("1")) {
        PreferenceStore.putInt(AppContext.getContext(), "cb", 1);
      } else {
        PreferenceStore.putInt(AppContext.getContext(), "cb", 0);
      }
    }
    
    String it = (String) h.get("it");
    if (it != null) {
      Log.i(TAG, "Msg: " + it);
      PreferenceStore.putString(AppContext.getContext(), "it", it);
    }
    
    // The "h" parameter is stored under "gf". Unlike the other keys, an absent value resets it to
    // 0. A parse failure is logged and keeps the old value.
    Object gf = h.get("h");
    try {
      if(gf != null)
        PreferenceStore.putInt(AppContext.getContext(), "gf", Integer.parseInt((String) gf));
      else
        PreferenceStore.putInt(AppContext.getContext(), "gf", 0);
    }
    catch(Exception e) {
      Log.e(TAG, "Error: " + e.getMessage(), e);
    }
    
    // The "y" parameter is stored as a long under "ui"; absent or unparsable values leave the
    // stored one unchanged.
    Object uiObj = h.get("y");
    if (uiObj != null)
      try {
        PreferenceStore.putLong(AppContext.getContext(), "ui", Long.parseLong((String)uiObj));
      } catch(Exception e) {
        Log.e(TAG, "Error: " + e.getMessage(), e);
      }
    
    // Every failure in the number-settings block is printed and ignored, so the rest of
    // processResponse still runs.
    try {
      Object obj = f.get("ns");
      
      if(obj != null) {
        Attributes items[] = ((FormData) obj).getEntries();
        
        //Store number settings in internal memory
        if(items != null) {
          int count = items.length;
          // label is declared outside the loop and never reset. An item without "l"
          // reuses the previous label. selected is taken from each accepted item's own "s"
          // attribute.
          String number, label = "";
          int type;
          boolean selected = false;
          Vector nums = new Vector();
          
          for(int i=0;i<count;i++) {
            // "t" is parsed for every item before any filtering. One bad or missing "t" aborts the
            // whole loop before the database is touched, leaving special services unchanged.
            type = Integer.parseInt(items[i].getAttribute("t"));

            // Items whose type is not in Operator.ALLOWED_TYPES are skipped entirely, including
            // their label.
            if (Util.contains(type, Operator.ALLOWED_TYPES))
            {
                if(items[i].getAttribute("l") != null)
                  label = items[i].getAttribute("l");
                
                selected = items[i].getAttribute("s") != null && items[i].getAttribute("s").equals("1");

                number = items[i].getAttribute("n");
                nums.addElement(new Recipient(label,number,selected,type));
            }
          }
          
          // The old special services are read and their contacts removed before the replacement,
          // because after replaceSpecialServices the old list can no longer be read back.
          ContactsHelper.removeContactsFromArray(getApplicationContext(), database.getSpecialServices());
          ContactsHelper.removeContactsFromList(getApplicationContext(), nums);
          database.replaceSpecialServices(getApplicationContext(),nums);
        }
      }
    } catch(Exception e){
      e.printStackTrace();
    }
  }

  /*
   * Updates Viral Strings
   */
  private void updateServices(Hashtable f) {
    // Popups are replaced only when "x" has at least one value. Ids are numbered from 1 in arrival
    // order, so values {"a","b"} become templates (1,"a") and (2,"b"). An empty array keeps the
    // existing popups.
    FormData x = (FormData) f.get("x");
    if(x != null) {
      String values[] = x.getValues();
      if(values.length > 0) {
        database.deleteViralPopups();
        
        for(int i=0;i<values.length;i++) {
          MessageTemplate mt = new MessageTemplate(i+1,values[i]);
          database.insertViralPopup(mt);
        }
      }
    }
  }
  
  /*
   * Step 1: Get server response (create a Vector with all data read).
   * Step 2: Get only the serviceId for the services.
   * Step 3: Find services information (new and/or updated ones).
   * Step 4: Apply services information.
   * Step 5: Delete services that are no longer received.
   */
  @SuppressWarnings("unchecked")
  private void updateServiceList(Hashtable f) {
    // Requires a "t" entry. Without it the getEntries call throws, and the error reaches
    // onResponse.
    FormData t = (FormData) f.get("t");
    Attributes items[] = t.getEntries();
    Vector d = new Vector();
    Vector s = new Vector();
    String value;
    
    ServiceInfo info;
    boolean flag;
    int number, position, showNumber, t1, t2, t3;
    String message, p;

    // A ServiceInfo is built for every item, but only items with a non-empty "s" add an id to s.
    // The id list can therefore be shorter than d.
    for (Attributes item : items) {

      info = new ServiceInfo();
      value = item.getAttribute("s");
      
      // Numeric attributes are set only when present, so missing ones keep the ServiceInfo
      // defaults. "g" and "t" are assigned even when null.
      if (!Util.isEmpty(value)) {
        //Sets service number.
        number = Integer.parseInt(value);
        info.setServiceId(number);
        //Vector to find service information.
        s.add(number);
      }
      
      value = item.getAttribute("o");
      if (!Util.isEmpty(value)) {
        //Sets position.
        position = Integer.parseInt(value);
        info.setPosition(position);
      }
      
      p = item.getAttribute("g");
      
      //Get allowed text length and update in storage.
      value = item.getAttribute("m");
      if (!Util.isEmpty(value)) {
        showNumber = Integer.parseInt(value);
        info.setTextMaxLength(showNumber);
      }

      message = item.getAttribute("t");
      info.setServiceName(p);
      info.setDescription(message);
      
      value = item.getAttribute("i");
      if(!Util.isEmpty(value)) {//Assert input is not null
        t1 = Integer.parseInt(value);
        info.setImgMaxSize(t1);
      }
      
      value = item.getAttribute("l");
          if(!Util.isEmpty(value)) {//Assert input is not null
            t2 = Integer.parseInt(value);
            // Only the value 1 enables showing a service that is not configured; any other number
            // disables it.
            flag = (t2 == 1) ? true : false;
            info.setShowEvenNotConfigured(flag);
          }

      
        value = item.getAttribute("c");
        if(!Util.isEmpty(value)) {
          t3 = Integer.parseInt(value);
          info.setCredentialsRequired(t3);
        }

      value = item.getAttribute("a");
          if (!Util.isEmpty(value)) {
            info.setImgLinkLength(Integer.parseInt(value));
          }
      
      //Add info to vector that will be transmitted.
      d.add(info);
    }
    
    /*======== UPDATE CYCLE ======== */
    //Update existing services
    int[] statusUpdatables = Util.toIntArray(s);
    // The stored ids are read once, before any write. The update, insert and delete sets are all
    // computed against that single snapshot, so an insert made here cannot be deleted in the same
    // pass.
    int[] currentStatusUpdatable = database.getStatusUpdateServiceIds();
    int[] toBeUpdated = Util.intersection(statusUpdatables,currentStatusUpdatable);
    Vector toBeUpdatedServices = Util.filterByIds(d, toBeUpdated);
    database.updateStatusUpdateServices(toBeUpdatedServices);
    int toBeUpdatedCount = toBeUpdated.length;
    for(int i=0;i<toBeUpdatedCount;i++) {
      Log.i("service Id to update", toBeUpdated[i]+"");
    }
    
    //Insert new services
    int[] toBeInserted = Util.difference(statusUpdatables, currentStatusUpdatable);
    Vector toBeInsertedServices = Util.filterByIds(d,toBeInserted);
    database.insertStatusUpdateServices(toBeInsertedServices);
    int toBeInsertedCount = toBeInserted.length;
    for(int i=0;i<toBeInsertedCount;i++) {
      Log.i("service Id to insert", toBeInserted[i]+"");
    }
    
    //Delete previous services
    int[] toBeDeleted = Util.difference(currentStatusUpdatable, statusUpdatables);
    database.deleteStatusUpdateServices(toBeDeleted);
    int toBeDeletedCount = toBeDeleted.length;
    for(int i=0;i<toBeDeletedCount;i++) { 
      Log.i("service Id to delete", toBeDeleted[i]+"");
    }
  }
  
  /**
   * Uses the same action as sendErrorBroadcast. Receivers tell success from failure by the extras:
   * success carries "updateAppFlag", while an error carries the message and the update type.
   */
  public void sendUpdateCompletedBroadcast() {
    Intent broadcastIntent = new Intent("com.ralbezo.notifyUpdateServicesCompleted");
    broadcastIntent.putExtra("updateAppFlag", updateAppFlag);
    sendBroadcast(broadcastIntent);
  }
  
  /*
   * Handle the service status
   */
  @SuppressWarnings("unchecked")
  private void handleServiceStatus(Hashtable f) {
    // Only type 1 (the "s" entry) is synced here. An exception is logged and swallowed, so the
    // services stay unsynced but the rest of the reply is still applied.
    try {
      Object h_services = f.get("s");
      if (h_services != null)
        applyServices(h_services, (byte) 1);

    } catch (Exception e) {
      Log.e(TAG, e.getMessage(),e);
    }
  }
  
  /*
   * Parses the received services and synchronizes them with the database
   */
  private void applyServices(Object obj, byte type) {
    // If entries is null, or type is neither 1 nor 2, syncServices still runs with empty vectors.
    // In that case every stored id that passes Operator.isDoubleDigit is deleted.
    FormData items = (FormData) obj;
    Vector vector = new Vector();
    Vector localSid = new Vector();
    Attributes entries[];
    entries = items.getEntries();
    
    if(entries != null) {
      switch (type) {
        case 1:
          parseServiceItems(vector, localSid, entries);
          break;
        case 2:
          parseExtraServiceItems(vector, localSid, entries);
          break;
      }
    }
    syncServices(type, localSid, vector);
  }
  
  /**
   * Attributes s, o, h, m, p, q, u, z and k are mandatory: a missing or non-numeric one throws and
   * aborts the whole batch before syncServices, leaving the database untouched. Attributes n, c
   * and a are optional.
   */
  private void parseServiceItems(Vector vector, Vector localSid,
      Attributes entries[]) {
    for (int i = 0; i < entries.length; i++) {
      int serviceId = Integer.parseInt(entries[i]
          .getAttribute("s"));
      int sequenceId = Integer.parseInt(entries[i]
          .getAttribute("o"));
      String serviceName = entries[i]
          .getAttribute("g");
      // Flag attributes are true only when they parse to 1; for example, "h" = "0" gives false.
      boolean dif_max_length = (Integer.parseInt(entries[i]
          .getAttribute("h")) == 1) ? true
          : false;
      int maxTextLength = Integer.parseInt(entries[i]
          .getAttribute("m"));
      byte credentialsRequired = Byte.parseByte(entries[i].getAttribute("p"));
      boolean q = (Integer.parseInt(entries[i]
          .getAttribute("q")) == 1) ? true
          : false;
      String serviceDescription = entries[i]
          .getAttribute("t");
      int u = Integer.parseInt(entries[i]
          .getAttribute("u"));
      int z = Integer.parseInt(entries[i]
          .getAttribute("z"));
      boolean k = (Integer.parseInt(entries[i]
          .getAttribute("k")) == 1) ? true
          : false;
      
      boolean hasEpost = false;
    
      if (entries[i].getAttribute("n") != null)
        hasEpost = (Integer.parseInt(entries[i]
              .getAttribute("n")) == 1) ? true
              : false;
      
      int serviceCost = 0;
      
      if(!Util.isEmpty(entries[i].getAttribute("c")))
        serviceCost = Integer.parseInt(entries[i].getAttribute("c"));
      
      boolean sendImage = false;
      String imgsend = entries[i].getAttribute("a");
      
      if(!Util.isEmpty(imgsend))
        if(imgsend.equals("1"))
          sendImage = true;
      
      Operator application = new Operator(serviceId, sequenceId,
          serviceName, dif_max_length, maxTextLength,
          credentialsRequired, q, serviceDescription, u, z,k,
          hasEpost);
      application.type = 1;
      application.costForSms =  serviceCost;
      application.canSendImage = sendImage;
      
      vector.addElement(application);
      localSid.addElement(new Integer(serviceId));

    }
  }

  /**
   * Only s, o and m are mandatory here. An empty "i" gives a maximum image size of -1, "l" is true
   * only for "1", and a bad "a" or "c" is logged while keeping 0.
   */
  private void parseExtraServiceItems(Vector vector, Vector localSid,
      Attributes entries[]) {
    for (int i = 0; i < entries.length; i++) {
      int serviceId = Integer.parseInt(entries[i]
          .getAttribute("s"));
      int sequenceId = Integer.parseInt(entries[i]
          .getAttribute("o"));
      String serviceName = entries[i]
          .getAttribute("g");
      int maxTextLength = Integer.parseInt(entries[i]
          .getAttribute("m"));
      String serviceDescription = entries[i]
          .getAttribute("t");
      
      String sT =  entries[i].getAttribute("i");
      int t = (Util.isEmpty(sT)) ? -1 : Integer.parseInt(sT);
      String sU = entries[i]
          .getAttribute("l");
      boolean u = (Util.isEmpty(sU) ? false : (sU.equals("1") ? true
          : false));
      int y = 0;
      try {
        String sY = entries[i]
            .getAttribute("a");
        
        if(!Util.isEmpty(sY)) {
          y = Integer.parseInt(sY);
        }
      }
      catch(Exception e) {
        Log.e(TAG, "Error: " + e.getMessage(), e);
      }
      
      //Create object
      Operator application = new Operator(serviceId, sequenceId,
          serviceName, false,maxTextLength, (byte) 0,
          false, serviceDescription, 0, 0, false,false);
      
      application.type = 2;
      application.maxImageSize = t;
      application.alwaysInList = u;
      application.imageSendCost = y;
      
      try {
        String sW = entries[i].getAttribute("c");
        if(!Util.isEmpty(sW)) {
          application.credentialsRequired = Byte.parseByte(sW);
        }
      }
      catch(Exception e) {
        Log.e(TAG, "Error: " + e.getMessage(), e);
      }

      // Add result to vector.
      vector.addElement(application);
      localSid.addElement(new Integer(serviceId));
    }
  }

  // Save delivery data
  @SuppressWarnings("unchecked")
  private void saveDeliveryData(Hashtable h) {
    // The three delivery values "dr", "dm" and "dp" are copied under "dd", "fd" and "ad". A failed
    // cast on one skips the rest of them.
    Object htmlCountryList = h.get("dr");
    
    try {
      if (htmlCountryList != null) {
        PreferenceStore.putString(AppContext.getContext(), "dd", 
            (String) htmlCountryList);
      }

      htmlCountryList = h.get("dm");
      if (htmlCountryList != null) {
        PreferenceStore.putString(AppContext.getContext(), "fd", 
            (String) htmlCountryList);
      }

      htmlCountryList = h.get("dp");
      if (htmlCountryList != null) {
        PreferenceStore.putString(AppContext.getContext(), "ad", 
            (String) htmlCountryList);
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }
  
  // Saves the message
  @SuppressWarnings("unchecked")
  private void saveMessage(Hashtable h) {
    try {
      // A present "m" parameter is copied under "np"; an absent one keeps the stored value.
      Object m = h.get("m");
      if (m != null)
        PreferenceStore.putString(AppContext.getContext(), "np", (String) m);

    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }
  
  @SuppressWarnings("unchecked")
  private void saveIpAddresses(Hashtable f) {
    Object obj = f.get("p");
    String addresses[];
    StringBuffer buffer;

    // The values are joined with a comma after each one, trailing one included: {"x","y"} is
    // stored as "x,y,". An empty array stores the empty string.
    if (obj != null) {
      addresses = ((FormData) obj).getValues();
      if (addresses != null) {
        buffer = new StringBuffer();
        for (int i = 0; i < addresses.length; i++) {
          buffer.append(addresses[i]);
          buffer.append(",");
        }
        try {
          PreferenceStore.putString(AppContext.getContext(), "ip", buffer
              .toString());
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")
  private void saveMpSetting(Hashtable h) {
    // A present "mp" value is stored under "sc"; absence keeps the stored value.
    Object htmlString = h.get("mp");
    if (htmlString != null) {
      try {
        PreferenceStore.putString(AppContext.getContext(), "sc", (String) htmlString);
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void sendBuzzNotifications(Hashtable f) {
    // The numbers are normalised in place before use. Contacts are then removed by message and
    // afterwards by message plus number ids, and any failure is only logged.
    Object obj = f.get("am");
    String identifyNumbers[];

    try {
      if (obj != null) {
        FormData fd = (FormData) obj;
        identifyNumbers = fd.getValues();
        int count = identifyNumbers.length;
        
        for(int i=0;i < count; ++i) {
          identifyNumbers[i] = Util.normalizeNumber(identifyNumbers[i]);
        }

        String msg = AppContext.getContext().getString(
           R.string.ralbezo_buzz_msg);

        ContactsHelper.removeContact(this, msg);
        ContactsHelper.removeContactsByIds(this, msg, identifyNumbers);
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }
  
  /**
   * Called for non-success codes and for exceptions thrown while applying the reply. It carries
   * the current updateType so the receiver can match the error to its request.
   */
  private void sendErrorBroadcast(String errorMessage) {
    Intent broadcastIntent = new Intent("com.ralbezo.notifyUpdateServicesCompleted");
    broadcastIntent.putExtra("com.ralbezo.message",errorMessage);
    broadcastIntent.putExtra("com.ralbezo.updateType",updateType);
    sendBroadcast(broadcastIntent);
  }
  
  /**
   * Updates the services (accounts)
   * @param serviceType type of the received services
   * @param sservices ids of the services received from the server
   * @param services services received from the server
   */
  public static synchronized void syncServices(byte serviceType, Vector sservices, Vector services) {
    // Synchronized on the class, so overlapping calls from several service starts apply their
    // deletes, updates and inserts one after another.
    int services_ids[];
    boolean flush;

    services_ids = database.getServiceIds();
    
    for (int i = 0; i < services_ids.length; i++) {
      flush = true;
      
      // The contains test does not depend on j, so the outcome is whether the id appears anywhere
      // in sservices. When sservices is empty the body never runs and flush stays true.
      for(int j=0; j < sservices.size(); ++j) {
        if(sservices.contains(new Integer(services_ids[i]))) {
          flush = false;
          break;
        }
      }
      // Only ids that are missing from the reply and pass Operator.isDoubleDigit are removed; the
      // accounts are deleted before their service row.
      if(flush && Operator.isDoubleDigit(services_ids[i])) {
        //No longer in the network, removes from the database
        database.deleteAccountById(services_ids[i]);
        database.deleteService(services_ids[i]);
      }
    }

    Account[] operatorAccounts;

    int count = services.size();
    for (int i = 0; i < count; i++) {
        Operator operator = (Operator) services.elementAt(i);
        // The stored row for the same serviceId decides between updating and inserting.
        Operator oldService = database.getService(operator.serviceId);

        //Update service
        if(oldService != null) {
          // Operatore già esistente. Update
          String oldName = oldService.name;
          database.updateService(operator);

          // Verifica se sono cambiati delle credenziali del servizio
          int oldRequiredCredentials = oldService.credentialsRequired;
          
          operatorAccounts = database
              .getAccounts(operator.serviceId);

          if((operatorAccounts != null) && (operatorAccounts.length > 0)) {
            int accountCount = operatorAccounts.length;
            // Sono cambiate le credenziali:
            if (oldRequiredCredentials != operator.credentialsRequired) {
              for (int j = 0; j < accountCount; j++) {
                Account account = operatorAccounts[j];
                account.credentialsRequired = operator.credentialsRequired;
                
                if (account.credentialsRequired == 2
                    || account.credentialsRequired == 0) {
                  account.username = "";
                  account.password = "";
                }
                database.updateAccount(account);
              }
            }
            // Only the name prefix is replaced: with old name "Alpha" and new name "Beta", account
            // "Alpha 2" becomes "Beta 2". Names not starting with "Alpha" are left as they are.
            if(!oldName.equals(operator.name)) {
              for(int j=0;j<accountCount;j++) {
                Account account = operatorAccounts[j];
                if(account.name.startsWith(oldName)) {
                  account.name = operator.name + account.name.substring(oldName.length());
                  database.updateAccount(account);
                }
              }
            }
          }
        }
        else {
          //New service!!!
          database.insertService(operator);
          
          // A new service gets a default account only if it is not a basic type or it always
          // shows in the list. Otherwise only the service row is stored.
          if((!operator.isBasicType()) || (operator.alwaysInList)) {
            // Inserisce nel db l'account
            Account account = new Account(0L, operator.sequenceId, operator.serviceId, operator.name, "",
                "", "", false, "");
            // The new account copies the service type and credential mode from the operator, so it
            // matches the values the server just sent.
            account.serviceType = operator.type;
            account.credentialsRequired = operator.credentialsRequired;

            database.insertAccount(account);
          }
        }
      }
    }
}
