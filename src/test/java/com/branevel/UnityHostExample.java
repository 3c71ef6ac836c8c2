/*
 * Plays the game's side of the plug-in as a runnable example. It first fills the contacts provider
 * and exports the contacts. Next it prints the written files and the text of contacts.txt. It then
 * registers for network changes and switches the Wi-Fi on and off. addContact and awaitMessage are
 * shared with ContactAccessorTest, which keeps the returned contact URI for its id.
 */
package com.branevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.providers.contacts.ContactsProvider;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: plays Unity's part for the plug-in under Robolectric and calls it as the game's scripts would,
 * printing what the game gets back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/** Puts a contact into the phone's contacts provider; email, phone and photo may be left out. */
	static Uri addContact(ContentResolver resolver, String name, String email, String phone, int photoColor) {
		// The contact row is inserted first because the e-mail, phone and photo rows all need its
		// id.
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		Uri contact = resolver.insert(Contacts.CONTENT_URI, values);
		values = new ContentValues();
		// One ContentValues serves both data rows: Email.DATA and Phone.NUMBER both name data1.
		// The phone value therefore replaces the e-mail, and each row gets only its own value.
		values.put(Email.CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
		if (email != null) {
			values.put(Email.DATA, email);
			resolver.insert(Email.CONTENT_URI, values);
		}
		if (phone != null) {
			values.put(Phone.NUMBER, phone);
			resolver.insert(Phone.CONTENT_URI, values);
		}
		// A colour of 0 means no photo, so a fully transparent black photo can't be added.
		if (photoColor != 0) {
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(photoColor);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// The 8 by 8 JPEG, at quality 90, is what the export test later decodes to check its
			// width.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			values = new ContentValues();
			values.put(Contacts.Photo.PHOTO, jpeg.toByteArray());
			// The photo goes to the contact's own photo directory, contacts/<id>/photo, so the
			// provider can tell which contact it belongs to.
			resolver.insert(Uri.withAppendedPath(contact, Contacts.Photo.CONTENT_DIRECTORY), values);
		}
		// Callers read the new id as the last path segment of this URI.
		return contact;
	}

	/** Waits up to ten seconds for the game to get the message, as the plug-in may send it from its own thread. */
	static void awaitMessage(String line) throws InterruptedException {
		// 1000 tries of 10 ms give the ten seconds. A timeout returns quietly, so a missing
		// message shows only when a later check fails.
		for (int i = 0; i < 1000 && !UnityPlayer.messages.contains(line); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		System.out.println("== contacts export");
		// The provider has to be registered before the resolver is used, or the inserts below
		// reach no contacts provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = activity.getContentResolver();
		addContact(resolver, "Zoe Walker", "zoe@example.com", "+1 555 0100", Color.BLUE);
		addContact(resolver, "Adam Brook", "adam@example.com", null, 0);
		addContact(resolver, "No Mail", null, "+1 555 0199", 0);
		ContactAccessor.instance().getAllContacts("ContactsLoader", "OnContactsLoaded");
		awaitMessage("ContactsLoader.OnContactsLoaded: ");
		// This lists the app's internal files folder, where the export goes when external storage
		// is not mounted.
		for (File file : activity.getFilesDir().listFiles()) {
			System.out.println("-- written: " + file.getName() + " (" + file.length() + " bytes)");
		}
		System.out.println("-- contacts.txt:");
		System.out.print(new String(Files.readAllBytes(new File(activity.getFilesDir(), "contacts.txt").toPath()), "UTF-8"));

		System.out.println("== network notifications");
		NetConnectivity net = NetConnectivity.instance();
		net.SetCallback("NetworkWatcher", "OnNetworkChanged");
		net.Register();
		// The shadow lets the example set which network the connectivity manager reports as
		// active.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		System.out.println("-- the phone connects to Wi-Fi");
		connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// CONNECTIVITY_ACTION is the android.net.conn.CONNECTIVITY_CHANGE action the tests send by
		// name.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the queued broadcast, so the game's reply prints before
		// the next line.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("-- the phone loses its network");
		// With no active network, the tests expect FALSE.
		connectivity.setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistering ends the example, so the receiver does not outlive it.
		net.UnRegister();
	}
}
