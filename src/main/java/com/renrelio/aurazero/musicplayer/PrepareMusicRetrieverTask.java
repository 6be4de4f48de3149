package com.renrelio.aurazero.musicplayer;

import android.os.AsyncTask;

/**
 * Runs the retriever's query off the main thread, then tells the listener on the main thread.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {

	private final MusicRetriever mRetriever;
	private final MusicRetrieverPreparedListener mListener;

	public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
		mRetriever = retriever;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		mRetriever.prepare();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onMusicRetrieverPrepared();
	}

	public interface MusicRetrieverPreparedListener {
		void onMusicRetrieverPrepared();
	}
}
