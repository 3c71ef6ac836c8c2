// A plain stand-in for the phone's contacts provider, a part of the device that can't be had here.
// It keeps contacts, phones, e-mails and photos in an in-memory SQLite database under the platform's
// column names, and answers query and insert for only the URIs that the plug-in reads.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 0, PHONES = 1, EMAILS = 2, PHOTO = 3;
	private static final String[] TABLES = {"contacts", "phones", "emails", "photos"};
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY, PHOTO);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE TABLE photos (contact_id INTEGER, data15 BLOB)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name,"
				+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if (match == PHOTO) {
			selection = "contact_id = ?";
			selectionArgs = new String[] {uri.getPathSegments().get(1)};
		}
		return db.query(match == CONTACTS ? "contacts_view" : TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		if (match == PHOTO) {
			values = new ContentValues(values);
			values.put("contact_id", Long.parseLong(uri.getPathSegments().get(1)));
		}
		// This stub accepts inserts straight into the contacts URI; the platform's provider
		// refuses them, because it creates aggregate contacts itself.
		long id = db.insertOrThrow(TABLES[match], null, values);
		return match == CONTACTS ? ContentUris.withAppendedId(uri, id) : uri;
	}

	@Override
	public String getType(Uri uri) {
		// Always null in this stub; the platform's provider returns MIME types for its URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update and delete always throw here, while the platform's provider supports both.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
