/*
 * Reads the device's contacts that have an e-mail address, writes them to a text file with a JPEG
 * per contact photo, then notifies the Unity side. The constructor finds the current Activity and
 * the UnitySendMessage method through reflection on UnityPlayer. getAllContacts runs three steps
 * in order on a background thread: getAllDeviceContacts fills contactList, writeContacts reads it,
 * and only then is the callback sent. contactList is the state shared between the loading and
 * writing steps, so writeContacts must not run before a load has finished. The Activity supplies
 * the content resolver, the package name and the files directory.
 */
package com.branevel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief This is the Utils Class which provides the contacts data from Contacts content provide
 */
public class ContactAccessor {
	/**
	 * Created lazily by instance(); the constructor is public too, so callers can still make
	 * separate instances.
	 */
	public static ContactAccessor _instance;
	private Class<?>   _unityPlayerClass;
	private Method   _unitySendMessageMethod;
	private Field  _unityPlayerActivityField;
	/**
	 * Read from UnityPlayer.currentActivity once, at construction; stays null if the reflection
	 * lookup fails before that line.
	 */
	private Activity _activity;
	/**
	 * Null until getAllDeviceContacts runs; each load replaces it with a new list.
	 */
	private List<ContactListItem> contactList=null;
	
	public static ContactAccessor instance() {
        if (_instance == null) {
            _instance = new ContactAccessor();
        }
        return _instance;
    }
	/**
	 * Each lookup depends on the previous one, so a failure leaves the later fields null and is
	 * only logged. For example, without the UnityPlayer class, _unitySendMessageMethod stays null
	 * and UnitySendMessage shows a Toast instead.
	 */
	public ContactAccessor() {
        try {
            _unityPlayerClass       = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // currentActivity is static, so the object passed to get is ignored.
            _activity                 = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
        } catch (ClassNotFoundException e) {
            Log.i("ContactAccessor", "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e) {
           Log.i("ContactAccessor", "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e) {
            Log.i("ContactAccessor", "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }
	public void UnitySendMessage(String go, String methodName, String message) {
        // getAllContacts passes null here, which reaches Unity as an empty string.
        if (message == null)
            message = "";
		if (_unitySendMessageMethod != null) {
			try {
				// UnitySendMessage is static, so the receiver argument is null.
				_unitySendMessageMethod.invoke(null, go, methodName, message);
			} catch (IllegalArgumentException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {
			// Fallback when the method could not be resolved: the call is shown on screen instead
			// of being delivered.
			Toast.makeText(_activity, "UnitySendMessage:\n" + methodName + "\n" + message, Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only a writable mount counts; MEDIA_MOUNTED_READ_ONLY is a different state and yields
        // false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
	/**
     * @brief Loads all contacts, writes them to file and notifies the native side
     * @param goName Name on native side
     * @param methodName Method name on native side
     */
	
	public void getAllContacts(final String goName, final String methodName){
		// The Runnable runs off the UI thread, so the content queries and file writes do not block
		// it; the message goes out only after the file is written.
		AsyncTask.execute(new Runnable() {
			  @Override
			  public void run() {
				  getAllDeviceContacts();
				  writeContacts();
				  UnitySendMessage(goName, methodName, null);
			  }
		  });
		}
	/**
     * @brief Writes the contact list to contacts.txt and the contact photos to jpeg files
     */
	        
	@SuppressWarnings("resource")
	public  void writeContacts() {
		Log.d("AndroidPlayerActivity", "@@ AndroidPlayerActivity from getAllContacts().....mContactList.lenght: "+contactList.size());
		String dataPath;
		if(isExternalStorageAvailable()) {
			// With external storage this gives "<external root>/Android/data/<package>/files",
			// since getDataDirectory() is normally "/data"; otherwise the internal files directory
			// is used.
			dataPath  = Environment.getExternalStorageDirectory().getAbsolutePath() + 
	          	        "/Android" + Environment.getDataDirectory() + "/" + _activity.getPackageName() + "/files";            
		} else {
            dataPath = _activity.getFilesDir().toString();
		}
		File txtFile = new File(dataPath+"/contacts.txt");
		FileOutputStream fOutTxt=null;
		OutputStreamWriter myOutWriter=null;
		try {
			// Creates the directory first so that both contacts.txt and the JPEG files, which
			// share it, can be written.
			txtFile.getParentFile().mkdirs();
			txtFile.createNewFile();
			fOutTxt = new FileOutputStream(txtFile);
			myOutWriter = new OutputStreamWriter(fOutTxt);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Each contact becomes exactly four lines (name, e-mail, id, number); a missing value
		// gives an empty line, so a reader can step through the file in fixed groups of four.
		for (int i = 0; i < contactList.size(); i++) {
			ContactListItem contact = contactList.get(i);
			// The id line is only written when a photo file named after it exists
			String contactsData = (contact.getContactName()==null?"":contact.getContactName()) + "\n"+ 
								  (contact.getContactEmail()==null?"":contact.getContactEmail())+ "\n"+
								  (contact.getPhoto()==null?"":contact.getContactId())+ "\n"+
								  (contact.getContactNumber()==null?"":contact.getContactNumber())+"\n";
			if(contact.getPhoto()!=null){
				// Named after the contact id, e.g. "42.jpeg", which is how a reader pairs it with
				// the id line.
				File imageFile = new File(dataPath+"/"+contact.getContactId()+".jpeg");
				try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
				    // Quality 100 is the highest JPEG quality, trading file size for fidelity.
				    contact.getPhoto().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				    fOut.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				myOutWriter.append(contactsData);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The writer is closed first so its buffered characters are flushed into the stream before
		// the stream closes.
		try {
			myOutWriter.close();
			fOutTxt.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One loaded contact; contactID has no setter and is assigned directly by
	 * getAllDeviceContacts.
	 */
	@SuppressWarnings("unused")
	public class ContactListItem {
		private String contactName;
		private String contactID;
		private String contactEmail;
		private String contactNumber;
		private Bitmap photo;
		public Bitmap getPhoto() {
			return photo;
		}
		public String getContactId() {
			return contactID;
		}
		public void setPhoto(Bitmap photo) {
			this.photo = photo;
		}
		public String getContactName() {
			return contactName;
		}
		public void setContactName(String contactName) {
			this.contactName = contactName;
		}
		public String getContactEmail() {
			return contactEmail;
		}
		public void setContactEmail(String contactEmail) {
			this.contactEmail = contactEmail;
		}
		public String getContactNumber() {
			return contactNumber;
		}
		public void setContactNumber(String contactNumber) {
			this.contactNumber = contactNumber;
		}
		public void printLog(){
			log("photo: " + photo + ", contactName: "
					+ contactName + ", contactEmail: " + contactEmail
					+ ", contactNumber: " + contactNumber);
		}
	}
	/**
     * @brief Prints a debug statement
     * @param text The text to be printed 
     */
	
	public static void log(String text){
		Log.d("@@ContactAccessor", text);
	}
	/**
     * @brief Loads all contacts that have an e-mail address into contactList
     */
	
	private void getAllDeviceContacts() {
        // _ID is read by getEmail, getNumber and getPhoto; HAS_PHONE_NUMBER decides whether
        // getNumber queries phones at all.
        String[] projection = new String[]{
   	         ContactsContract.Contacts._ID,
   	         ContactsContract.Contacts.DISPLAY_NAME,
   	         ContactsContract.Contacts.HAS_PHONE_NUMBER,
   	         };
   	         String selection = null;                 
   	         // Ascending display-name order, so contacts.txt is written alphabetically.
   	         String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
   	                               + " ASC";
   	         String[] selectionArgs = null;
   	         Cursor people = _activity.getContentResolver().query(
   	                 ContactsContract.Contacts.CONTENT_URI, projection,
   	                 selection, selectionArgs, sortOrder);
   	         // moveToFirst returns false for an empty result, leaving contactList as an empty list
   	         // rather than null.
   	         boolean hasRows = people.moveToFirst();
   	         log("Total Indices: "+people.getCount());
   	         contactList = new ArrayList<ContactListItem>();
   	         if (hasRows) {
    	 	 do {
   	         ContactListItem current = new ContactListItem();
   	         String email = getEmail(people);
    	 	 // Contacts with no e-mail row get "" from getEmail and are skipped entirely.
    	 	 if(email!=null && email!=""){
   		     current.setContactName(people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
  			 current.setContactEmail(email);
  			 current.setContactNumber(getNumber(people));
   	         final int idcol = people.getColumnIndex(ContactsContract.Contacts._ID);
   	         final long idcontact = people.getLong(idcol);
   	         // Stored as a decimal string, e.g. 42 becomes "42", used in the id line and the JPEG
   	         // name.
   	         current.contactID= idcontact+"";
           	 Bitmap photo = getPhoto(_activity.getContentResolver(), people);
            	 current.setPhoto(photo);
   		     contactList.add(current);
  			 }
			} while (people.moveToNext()); 		
   	         }
   	         people.close();

	}

	/**
	 * Returns "" when the contact has no phone; with several phone rows each overwrites the last,
	 * so the final row returned by the query wins.
	 */
	private String getNumber(Cursor people){
		String number = "";
		String contactId = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));
		String hasPhone = people.getString(people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		String phoneColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
		// The column holds "1" when the contact has at least one number; any other value skips the
		// query.
		if (Integer.parseInt(hasPhone) == 1) {
		Cursor phones = _activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +contactId, null, null);
			while (phones.moveToNext()) {
				number = phones.getString(phones.getColumnIndex(phoneColumn));
			}
			phones.close();
		}
	   return number;
	}

	/**
	 * Like getNumber, the last e-mail row overwrites earlier ones; "" means none was found.
	 */
	private String getEmail(Cursor people){
		String emailAddress = "";
		String contactId = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));
		String emailColumn = ContactsContract.CommonDataKinds.Email.DATA;
		Cursor emails = _activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " +contactId, null, null);
		while (emails.moveToNext()) 
		{
		emailAddress = emails.getString(emails.getColumnIndex(emailColumn));
		}
		emails.close();

		return emailAddress;         
	}

	private Bitmap getPhoto(ContentResolver contentResolver, Cursor people) {
		
        final int idcol = people.getColumnIndex(ContactsContract.Contacts._ID);
        final long idcontact = people.getLong(idcol);

        // Builds the contact's URI from its id; openContactPhotoInputStream returns null when the
        // contact has no photo.
        final Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idcontact);                
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
        if (photoDataStream == null) {
            return null;
        }
        // decodeStream returns null for data it cannot decode, which is treated the same as having
        // no photo.
        Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
        try {
            photoDataStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
	}
}
