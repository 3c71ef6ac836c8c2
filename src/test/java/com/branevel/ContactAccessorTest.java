/*
 * Checks the contacts export the game starts through ContactAccessor.instance().getAllContacts.
 * setUp clears shared state, fills an in-memory contacts provider with three contacts and keeps
 * Zoe's id. The tests expect contacts.txt, Zoe's photo and a single empty message to the named
 * game object and method. The message arrives only after the call has returned, so each test waits
 * for it before reading any file.
 */
package com.branevel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactAccessorTest {
	private Activity activity;
	private String zoeId;

	@Before
	public void setUp() {
		// Both are static and survive between tests, so they are cleared first.
		ContactAccessor._instance = null;
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The provider is registered under the platform's contacts authority so the activity's
		// resolver routes contact queries to it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = activity.getContentResolver();
		// Zoe has an e-mail, a phone and a red photo; her id is the inserted URI's last segment
		// and appears in the expected file and the photo's file name.
		zoeId = UnityHostExample.addContact(resolver, "Zoe", "zoe@example.com", "555 0100", Color.RED).getLastPathSegment();
		UnityHostExample.addContact(resolver, "Adam", "adam@example.com", null, 0);
		// Bert has no e-mail, so the expected file leaves him out.
		UnityHostExample.addContact(resolver, "Bert", null, "555 0199", 0);
	}

	private void assertContactsFileIn(File dir) throws Exception {
		String written = new String(Files.readAllBytes(new File(dir, "contacts.txt").toPath()), "UTF-8");
		// Adam sorts before Zoe by name; each contact takes four lines, and Adam, with no phone or
		// photo, has two empty lines where Zoe has her id and number.
		assertEquals("Adam\nadam@example.com\n\n\nZoe\nzoe@example.com\n" + zoeId + "\n555 0100\n", written);
	}

	@Test
	public void exportWritesContactsWithAnEmailInNameOrderThenTellsTheGame() throws Exception {
		// Holding the list's lock makes any other thread's add wait, so an empty list inside
		// proves the call returned before a message was sent.
		synchronized (UnityPlayer.messages) {
			ContactAccessor.instance().getAllContacts("Contacts", "OnLoaded");
			assertTrue("the export holds the game's UI thread", UnityPlayer.messages.isEmpty());
		}
		UnityHostExample.awaitMessage("Contacts.OnLoaded: ");
		File dir = activity.getFilesDir();
		assertContactsFileIn(dir);
		Bitmap photo = BitmapFactory.decodeFile(new File(dir, zoeId + ".jpeg").getPath());
		// 8 is the edge of the square bitmap that addContact compresses.
		assertEquals(8, photo.getWidth());
		assertEquals(asList("Contacts.OnLoaded: "), UnityPlayer.messages);
	}

	@Test
	public void exportGoesToTheAppsExternalFolderWhenStorageIsMounted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, the test expects the files under this app's folder on external
		// storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.galdevio.mobilegolftour/files");
		ContactAccessor.instance().getAllContacts("Contacts", "OnLoaded");
		UnityHostExample.awaitMessage("Contacts.OnLoaded: ");
		assertContactsFileIn(dir);
		assertFalse(new File(activity.getFilesDir(), "contacts.txt").exists());
	}
}
