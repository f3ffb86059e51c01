/*
 * Stand-in for the Vitamio player library, which decodes in native code for Android devices
 * and can't run on the JVM. It decodes nothing: it keeps the state that its caller drives and
 * reports buffering and preparation on the main thread, as the player does.
 */
package io.vov.vitamio;

import java.io.IOException;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

public class MediaPlayer {
	/** The frame size reported for every stream, as nothing is decoded. */
	private static final int VIDEO_WIDTH = 1920, VIDEO_HEIGHT = 1080;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String dataSource;
	private Surface surface;
	private boolean preparing, prepared, playing;
	private long position;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnCompletionListener onCompletionListener;
	private OnPreparedListener onPreparedListener;

	public MediaPlayer(Context context, boolean preferHWDecoder) {
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException {
		Log.i("MediaPlayer", "Data source: " + path);
		dataSource = path;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	public void prepareAsync() {
		preparing = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!preparing)
					return;
				preparing = false;
				prepared = true;
				if (onBufferingUpdateListener != null)
					onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void start() {
		if (prepared)
			playing = true;
	}

	public void pause() {
		playing = false;
	}

	/** A stopped player plays again only after it is prepared again, as on a device. */
	public void stop() {
		playing = prepared = false;
	}

	public void reset() {
		dataSource = null;
		preparing = prepared = playing = false;
		position = 0;
	}

	public void release() {
		reset();
		surface = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getDuration() {
		return 0;
	}

	public long getCurrentPosition() {
		return position;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public int getVideoWidth() {
		return VIDEO_WIDTH;
	}

	public int getVideoHeight() {
		return VIDEO_HEIGHT;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}
}
