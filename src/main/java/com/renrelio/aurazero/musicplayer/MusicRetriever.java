/*
 * Loads the rows MediaStore marks as music into an in-memory list of Items, which callers then
 * read whole or by position; each Item turns its row id back into a content URI for playback. The
 * list fills only when prepare() runs, so getList() and getIndexItem() see nothing before that.
 */
package com.renrelio.aurazero.musicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reads the phone's music from MediaStore into mItems. prepare() runs the query and is meant to
 * run off the main thread (PrepareMusicRetrieverTask).
 */
public class MusicRetriever {

	private final ContentResolver mContentResolver;
	public final List<Item> mItems = new ArrayList<Item>();
	public final Random mRandom = new Random();

	public MusicRetriever(ContentResolver cr) {
		mContentResolver = cr;
	}

	public void prepare() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Only rows whose IS_MUSIC column equals 1 are asked for; the null projection fetches
		// every column.
		Cursor cur = mContentResolver.query(uri, null,
				MediaStore.Audio.Media.IS_MUSIC + " = ?", new String[]{"1"}, null);
		// A null cursor leaves the list as it was.
		if (cur == null) {
			return;
		}
		try {
			// An empty result returns at once, and the finally block still closes the cursor.
			if (!cur.moveToFirst()) {
				return;
			}
			// Column positions are looked up once, before the loop reads each row.
			int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
			int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
			do {
				// Each call appends to whatever mItems already holds.
				mItems.add(new Item(cur.getLong(idColumn), cur.getString(artistColumn),
						cur.getString(titleColumn), cur.getString(albumColumn),
						cur.getLong(durationColumn)));
			} while (cur.moveToNext());
		} finally {
			cur.close();
		}
	}

	public List<Item> getList() {
		// Hands out the live list, not a copy, so callers see rows a later prepare() adds.
		return mItems;
	}

	/**
	 * Returns null for an index outside the list.
	 */
	public Item getIndexItem(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		return mItems.get(index);
	}

	public static class Item {
		long id;
		String artist;
		String title;
		String album;
		long duration;

		public Item(long id, String artist, String title, String album, long duration) {
			this.id = id;
			this.artist = artist;
			this.title = title;
			this.album = album;
			this.duration = duration;
		}

		public String getArtist() {
			return artist;
		}

		public String getTitle() {
			return title;
		}

		public Uri getURI() {
			// Appends the row id to the music content URI; id 42 gives that URI followed by /42.
			return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		}
	}
}
