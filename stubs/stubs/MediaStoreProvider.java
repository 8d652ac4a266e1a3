/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks.
 * Keeps external images, audio and video in SQLite tables (_id, _data, title, album, artist, mime_type)
 * and answers query (projection, selection, arguments, order), insert and delete on
 * content://media/external/{images|audio|video}/media[/ID].
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final String[] TABLES = { "images", "audio", "video" };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		helper = new SQLiteOpenHelper(context, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : TABLES) {
					db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
							+ " title TEXT, album TEXT, artist TEXT, mime_type TEXT, date_added INTEGER)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table that a uri such as content://media/external/audio/media/5 names. */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 3 && "media".equals(segments.get(2))) {
			for (String table : TABLES) {
				if (table.equals(segments.get(1))) {
					return table;
				}
			}
		}
		throw new IllegalArgumentException("Unknown media uri " + uri);
	}

	/** Adds the row id of a uri that ends in one to the selection. */
	private static String selection(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection), selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String data = row.getAsString("_data");
		if (data != null && !row.containsKey("title")) {
			row.put("title", new java.io.File(data).getName());
		}
		row.put("date_added", System.currentTimeMillis() / 1000);
		long id = helper.getWritableDatabase().insert(table(uri), null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
