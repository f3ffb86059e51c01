/*
 * Stand-in for the Vitamio player library's controller: it hands on to Android's own
 * MediaController, so that its pause/play button and position reach the given control.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	/** What the controller drives: the methods that the player's screen implements. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}

	public MediaController(Context context) {
		super(context);
	}

	public void setMediaPlayer(final MediaPlayerControl player) {
		super.setMediaPlayer(new android.widget.MediaController.MediaPlayerControl() {
			public void start() {
				player.start();
			}

			public void pause() {
				player.pause();
			}

			public int getDuration() {
				return (int) player.getDuration();
			}

			public int getCurrentPosition() {
				return (int) player.getCurrentPosition();
			}

			public void seekTo(int pos) {
				player.seekTo(pos);
			}

			public boolean isPlaying() {
				return player.isPlaying();
			}

			public int getBufferPercentage() {
				return player.getBufferPercentage();
			}

			public boolean canPause() {
				return true;
			}

			public boolean canSeekBackward() {
				return true;
			}

			public boolean canSeekForward() {
				return true;
			}

			public int getAudioSessionId() {
				return 0;
			}
		});
	}
}
