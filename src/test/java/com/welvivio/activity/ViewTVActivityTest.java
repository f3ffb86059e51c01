/*
 * Robolectric tests of the TV screen against a local ApiServer. Every test opens the screen on a
 * Channel at position 1, then drives it through helpers. play() makes the video surface available,
 * loadList waits for the category's channels, and touch, fling and doubleTap inject gestures onto
 * the video. The assertions read the screen's fields, the player's log lines, Settings values and
 * the AudioManager stream volume.
 */
package com.welvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dtf.object.Channel;
import com.welvivio.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewTVActivityTest {
	/**
	 * The tests expect brightness to change in steps of 5 and to stop at 0 and 255.
	 */
	static final String BRIGHTNESS = Settings.System.SCREEN_BRIGHTNESS;
	ApiServer api;
	/**
	 * The controller is kept so that tests can pause, resume and change the configuration. After a
	 * recreate, controller.get() returns the new instance.
	 */
	ActivityController<ViewTVActivity> controller;
	ViewTVActivity activity;
	AudioManager audio;
	ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		api = new ApiServer();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// The screen sends this id as the X-DID header of the API request, as checked in
		// channelListLoadsTheCategoryAtTheChannelsPosition.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() throws Exception {
		// The screen's requests finish before the server stops, as on a device that stays online.
		if (api.apiStatus == 200 && api.apiBody == null)
			loadList();
		api.stop();
	}

	/** Opens the screen on a channel of category 1, as MainActivity would. */
	void open() {
		Channel start = new Channel();
		start.setName("Start");
		// Position 1 selects category 1 of the API data, which holds HTV7 and HTV9.
		start.setPosition(1);
		start.setLink(new ArrayList<>(Arrays.asList("http://tv.example/start", "http://tv.example/start2")));
		Bundle bun = new Bundle();
		bun.putSerializable("CHANNEL", start);
		controller = Robolectric.buildActivity(ViewTVActivity.class,
				new Intent().putExtra("DATA", bun)).setup();
		activity = controller.get();
	}

	/** Does the compositor's part: the video's surface becomes available. */
	void play() throws Exception {
		TextureView view = activity.findViewById(R.id.surface);
		SurfaceTexture st = new SurfaceTexture(0);
		view.setSurfaceTexture(st);
		// Nothing is drawn under Robolectric, so the listener is called directly with a 320x240
		// surface.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 240);
		// The player posts its preparation to the main looper, so waitFor has to idle it before
		// playback starts.
		ApiServer.waitFor(() -> activity.isPlaying());
	}

	void loadList() throws Exception {
		// Two channels means HTV7 and HTV9 of category 1.
		ApiServer.waitFor(() -> controller.get().arrCa.size() == 2);
	}

	static List<Object> items(Adapter adapter) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(adapter.getItem(i));
		return out;
	}

	static String lastDataSource() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MediaPlayer");
		// setDataSource logs "Data source: " plus the path under this tag. The newest entry is
		// therefore the latest source, and at least one must exist or get(-1) throws.
		return logs.get(logs.size() - 1).msg;
	}

	/** Sends touches to the video: down at the first point, up at the last, 50 ms apart. */
	void touch(float... xy) {
		View view = activity.findViewById(R.id.surface);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// For 4 values the events are DOWN then UP; for 6 they are DOWN, MOVE, UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// With i stepping by 2, t + 25 * i puts the points 50 ms apart, e.g. a fling's points
			// land at 0, 50 and 100 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, action, xy[i], xy[i + 1], 0));
		}
	}

	void fling(float x1, float y1, float x2, float y2) {
		// fling(100, 200, 100, 20) moves 180 px up in 100 ms. That beats both the 100 px distance
		// threshold and the 100 px/s velocity threshold, so it counts as a swipe towards the top.
		touch(x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2);
	}

	void doubleTap() {
		// A down and an up at the same point make a single tap.
		touch(100, 100, 100, 100);
		// The second down lands about 50 ms after the first up, inside the detector's window
		// between its minimum and maximum double-tap delay.
		SystemClock.sleep(100);
		touch(100, 100, 100, 100);
	}

	void assertPortrait() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// In portrait the video is 4:3 across the width, e.g. width 320 gives height 240, and the
		// list stays visible.
		assertEquals(width * 3 / 4, activity.layoutv.getLayoutParams().height);
		assertEquals(View.VISIBLE, activity.layoutlist.getVisibility());
	}

	void assertFullScreen() {
		// In full screen the video fills its parent and the list is removed from layout.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.layoutv.getLayoutParams().height);
		assertEquals(View.GONE, activity.layoutlist.getVisibility());
	}

	@Test
	public void watchChannelPlaysFirstLinkFittedAndReleasesOnPauseTillResume() throws Exception {
		open();
		assertEquals("Start", activity.tv.getText().toString());
		assertEquals(Arrays.asList("http://tv.example/start", "http://tv.example/start2"),
				items(activity.serverSpinner.getAdapter()));
		play();
		// The first of the channel's links is the one played.
		assertEquals("Data source: http://tv.example/start", lastDataSource());
		// The 16:9 frame fills the view's width and is centred in its height.
		TextureView view = activity.findViewById(R.id.surface);
		float[] m = new float[9];
		view.getTransform(null).getValues(m);
		// The reported 1920x1080 frame is fitted to the view's width. For example, a 320 px width
		// gives a 180 px frame, so the Y scale is 180 / viewHeight and the offset is (viewHeight -
		// 180) / 2.
		int height = (int) (view.getWidth() * 1080.0 / 1920);
		assertEquals(height / (float) view.getHeight(), m[Matrix.MSCALE_Y], 0.001);
		assertEquals((view.getHeight() - height) / 2, m[Matrix.MTRANS_Y], 0.001);
		controller.pause();
		// The field is private, so reflection reads it; after pause it must be null, meaning the
		// player was released.
		java.lang.reflect.Field player = ViewTVActivity.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		assertNull(player.get(activity));
		controller.resume();
		// Resume alone has to bring playback back, without play() supplying the surface again.
		ApiServer.waitFor(() -> activity.isPlaying());
	}

	@Test
	public void channelListLoadsTheCategoryAtTheChannelsPosition() throws Exception {
		open();
		loadList();
		// Each logged request is its path plus its X-DID header.
		assertEquals(ApiServer.PATH + " device-1", api.requests.get(0));
		Channel htv7 = activity.arrCa.get(0), htv9 = activity.arrCa.get(1);
		assertEquals("HTV7", htv7.getName());
		assertEquals(api.base + "/icons/htv7.png", htv7.getIcon());
		// HTV7's first link contains the marker and gets the token; its second link and HTV9's
		// link stay unchanged.
		assertEquals(Arrays.asList("http://s.fptplay.net/htv7?t=K", "http://tv.example/htv7"), htv7.getLink());
		assertEquals(Arrays.asList("http://tv.example/htv9"), htv9.getLink());
		ListView lv = activity.findViewById(R.id.listView1);
		// Icon requests carry no X-DID, so they are logged with "null". This waits until both rows
		// exist and the second row's icon has been requested.
		ApiServer.waitFor(() -> lv.getChildCount() == 2 && api.requests.contains("/icons/htv9.png null"));
		assertEquals("HTV9", ((TextView) lv.getChildAt(1).findViewById(R.id.name)).getText());
	}

	@Test
	public void apiErrorLeavesTheListEmpty() throws Exception {
		// Any status other than 200 should leave the list empty and log the screen's connection
		// failure.
		api.apiStatus = 500;
		open();
		ApiServer.waitFor(() -> !ShadowLog.getLogsForTag("Connect to FPT").isEmpty());
		assertEquals("Cannot connected", ShadowLog.getLogsForTag("Connect to FPT").get(0).msg);
		assertEquals(0, activity.cadapter.getCount());
		// The error does not close the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void apiAnswerThatIsNotJsonLeavesTheListEmpty() throws Exception {
		// The status is 200 but the body is not JSON. JSONParser logs the parse failure and
		// returns null.
		api.apiBody = "<html>Sign in</html>";
		open();
		ApiServer.waitFor(() -> !ShadowLog.getLogsForTag("JSON Parser").isEmpty());
		// Waits and idles once more so a late result would already be in the list before it is
		// asserted empty.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.cadapter.getCount());
	}

	@Test
	public void tapOnARowPlaysItsFirstLinkAndRefillsTheSpinner() throws Exception {
		open();
		loadList();
		play();
		((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Switching stops the current playback at once; the new source's preparation is still
		// posted on the looper.
		assertFalse(activity.isPlaying());
		ApiServer.waitFor(() -> activity.isPlaying());
		assertEquals("Data source: http://s.fptplay.net/htv7?t=K", lastDataSource());
		// The spinner now lists HTV7's links in the same order.
		assertEquals(activity.arrCa.get(0).getLink(), items(activity.serverSpinner.getAdapter()));
	}

	@Test
	public void verticalSwipesStepTheVolumeUpToItsLimits() {
		open();
		// Starting at 5, one up-swipe gives 6 and two down-swipes give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		fling(100, 200, 100, 20);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		fling(100, 20, 100, 200);
		fling(100, 20, 100, 200);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		fling(100, 200, 100, 20);
		// At the maximum an up-swipe keeps the volume there and shows the limit in a toast.
		assertEquals("Volume up : " + max, ShadowToast.getTextOfLatestToast());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		fling(100, 20, 100, 200);
		assertEquals("Volume down : 0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void horizontalSwipesStepTheBrightnessUpToItsLimits() throws Exception {
		open();
		fling(20, 100, 250, 100);
		// With no stored brightness a swipe writes nothing.
		assertNull(Settings.System.getString(resolver, BRIGHTNESS));
		Settings.System.putInt(resolver, BRIGHTNESS, 100);
		fling(20, 100, 250, 100);
		// Each right swipe adds 5 (100 to 105); two left swipes take it to 95.
		assertEquals(105, Settings.System.getInt(resolver, BRIGHTNESS));
		fling(250, 100, 20, 100);
		fling(250, 100, 20, 100);
		assertEquals(95, Settings.System.getInt(resolver, BRIGHTNESS));
		Settings.System.putInt(resolver, BRIGHTNESS, 253);
		fling(20, 100, 250, 100);
		// 253 + 5 is clamped to 255, and below 3 - 5 is clamped to 0.
		assertEquals(255, Settings.System.getInt(resolver, BRIGHTNESS));
		Settings.System.putInt(resolver, BRIGHTNESS, 3);
		fling(250, 100, 20, 100);
		assertEquals(0, Settings.System.getInt(resolver, BRIGHTNESS));
	}

	@Test
	public void doubleTapTogglesFullScreen() {
		open();
		assertPortrait();
		doubleTap();
		assertFullScreen();
		// The first double tap goes full screen and requests landscape; the second returns to
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		doubleTap();
		assertPortrait();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void layoutFollowsTheOrientationAtStartAndOnChange() {
		// Starting under "+land" must open the screen in its full-screen layout.
		RuntimeEnvironment.setQualifiers("+land");
		open();
		assertFullScreen();
		RuntimeEnvironment.setQualifiers("+port");
		// After the change to portrait resources the layout must switch to its portrait form.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertPortrait();
	}

	@Test
	public void touchShowsTheControllerWhosePauseReachesThePlayer() throws Exception {
		open();
		long t = SystemClock.uptimeMillis();
		// A touch before the video's surface is there finds no controller yet.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		play();
		// Hiding first makes isShowing prove that the touch showed the controller.
		activity.mcontroller.hide();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(activity.mcontroller.isShowing());
		// The framework controller's pause button is found by its system id. Its click reaches the
		// screen's pause through the player-control wrapper.
		activity.mcontroller.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android"))
				.performClick();
		assertFalse(activity.isPlaying());
	}

	@Test
	public void bufferingPlaysAbove15PercentAndPausesOtherwise() throws Exception {
		open();
		play();
		// 15 percent is not enough to play; the threshold is strictly above 15.
		activity.onBufferingUpdate(null, 15);
		assertFalse(activity.isPlaying());
		activity.onBufferingUpdate(null, 16);
		assertTrue(activity.isPlaying());
	}

	@Test
	public void recreateActivityCompatCreatesTheScreenAnew() throws Exception {
		open();
		loadList();
		// The recreation is posted, so the looper is idled before controller.get() returns the new
		// instance. That instance rebuilds its title from the same intent.
		activity.recreateActivityCompat(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(activity, controller.get());
		assertEquals("Start", controller.get().tv.getText().toString());
	}
}
