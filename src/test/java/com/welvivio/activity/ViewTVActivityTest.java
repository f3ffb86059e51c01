package com.welvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.view.TextureView;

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

@RunWith(RobolectricTestRunner.class)
public class ViewTVActivityTest {
	ApiServer api;
	ActivityController<ViewTVActivity> controller;
	ViewTVActivity activity;
	AudioManager audio;
	ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		api = new ApiServer();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.AUDIO_SERVICE);
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() {
		api.stop();
	}

	/** Opens the screen on a channel of category 1, as MainActivity would. */
	void open() {
		Channel start = new Channel();
		start.setName("Start");
		start.setPosition(1);
		start.setLink(new ArrayList<>(Arrays.asList("http://tv.example/start", "http://tv.example/start2")));
		Bundle bun = new Bundle();
		bun.putSerializable("CHANNEL", start);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTVActivity.class)
				.putExtra("DATA", bun);
		controller = Robolectric.buildActivity(ViewTVActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Does the compositor's part: the video's surface becomes available. */
	void play() throws Exception {
		TextureView view = activity.findViewById(R.id.surface);
		SurfaceTexture st = new SurfaceTexture(0);
		view.setSurfaceTexture(st);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 240);
		ApiServer.waitFor(() -> activity.isPlaying());
	}

	void loadList() throws Exception {
		ApiServer.waitFor(() -> activity.cadapter.getCount() == 2);
	}

	static List<String> items(Adapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(adapter.getItem(i).toString());
		return out;
	}

	static String lastDataSource() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MediaPlayer");
		return logs.get(logs.size() - 1).msg;
	}

	void fling(float x1, float y1, float x2, float y2) {
		TextureView view = activity.findViewById(R.id.surface);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	void doubleTap() {
		TextureView view = activity.findViewById(R.id.surface);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	void assertPortrait() {
		ViewGroup.LayoutParams params = activity.findViewById(R.id.layout1).getLayoutParams();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width * 3 / 4, params.height);
		assertEquals(View.VISIBLE, activity.layoutlist.getVisibility());
	}

	void assertFullScreen() {
		ViewGroup.LayoutParams params = activity.findViewById(R.id.layout1).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
		assertEquals(View.GONE, activity.layoutlist.getVisibility());
	}

	@Test
	public void watchChannelPlaysFirstLinkAndReleasesOnPause() throws Exception {
		open();
		assertEquals("Start", activity.tv.getText().toString());
		assertEquals(Arrays.asList("http://tv.example/start", "http://tv.example/start2"),
				items(activity.cs.getAdapter()));
		play();
		assertEquals("Data source: http://tv.example/start", lastDataSource());
		// The picture is fitted: a 16:9 frame in a view of the screen's width.
		TextureView view = activity.findViewById(R.id.surface);
		android.graphics.Matrix m = new android.graphics.Matrix();
		view.getTransform(m);
		float[] v = new float[9];
		m.getValues(v);
		float expected = (int) (view.getWidth() * 1080.0 / 1920) / (float) view.getHeight();
		assertEquals(expected, v[android.graphics.Matrix.MSCALE_Y], 0.001);
		controller.pause();
		java.lang.reflect.Field player = ViewTVActivity.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		assertNull(player.get(activity));
	}

	@Test
	public void channelListLoadsTheCategoryAtTheChannelsPosition() throws Exception {
		open();
		loadList();
		assertEquals(ApiServer.PATH + " device-1", api.requests.get(0));
		assertEquals(Arrays.asList("HTV7", "HTV9"), Arrays.asList(activity.arrCa.get(0).getName(),
				activity.arrCa.get(1).getName()));
		assertEquals(api.base + "/icons/htv7.png", activity.arrCa.get(0).getIcon());
		assertEquals(Arrays.asList("http://s.fptplay.net/htv7?t=K", "http://tv.example/htv7"),
				activity.arrCa.get(0).getLink());
		assertEquals(Arrays.asList("http://tv.example/htv9"), activity.arrCa.get(1).getLink());
		ListView lv = activity.findViewById(R.id.listView1);
		ApiServer.waitFor(() -> lv.getChildCount() == 2 && api.requests.contains("/icons/htv9.png null"));
		assertEquals("HTV9", ((android.widget.TextView) lv.getChildAt(1).findViewById(R.id.name)).getText());
	}

	@Test
	public void apiErrorLeavesTheListEmpty() throws Exception {
		api.apiStatus = 500;
		open();
		ApiServer.waitFor(() -> !ShadowLog.getLogsForTag("Connect to FPT").isEmpty());
		assertEquals("Cannot connected", ShadowLog.getLogsForTag("Connect to FPT").get(0).msg);
		assertEquals(0, activity.cadapter.getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOnARowPlaysItsFirstLinkAndRefillsTheSpinner() throws Exception {
		open();
		loadList();
		play();
		ListView lv = activity.findViewById(R.id.listView1);
		lv.performItemClick(null, 0, 0);
		assertFalse(activity.isPlaying());
		ApiServer.waitFor(() -> activity.isPlaying());
		assertEquals("Data source: http://s.fptplay.net/htv7?t=K", lastDataSource());
		assertEquals(Arrays.asList("http://s.fptplay.net/htv7?t=K", "http://tv.example/htv7"),
				items(activity.cs.getAdapter()));
	}

	@Test
	public void verticalSwipesChangeTheVolumeOneStep() {
		open();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		fling(100, 200, 100, 20);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		fling(100, 20, 100, 200);
		fling(100, 20, 100, 200);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void horizontalSwipesChangeTheBrightnessByFive() throws Exception {
		open();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		fling(20, 100, 250, 100);
		assertEquals(105, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		fling(250, 100, 20, 100);
		fling(250, 100, 20, 100);
		assertEquals(95, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void volumeAndBrightnessStopAtTheirLimits() throws Exception {
		open();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		activity.volumeUp();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.volumeDown();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 253);
		activity.BrightnessUp();
		assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 3);
		activity.BrightnessDown();
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void swipeWithoutABrightnessSettingChangesNothing() {
		open();
		fling(20, 100, 250, 100);
		assertNull(Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void doubleTapTogglesFullScreen() {
		open();
		assertPortrait();
		doubleTap();
		assertFullScreen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		doubleTap();
		assertPortrait();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void layoutFollowsTheOrientationAtStartAndOnChange() {
		RuntimeEnvironment.setQualifiers("+land");
		open();
		assertFullScreen();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertPortrait();
	}

	@Test
	public void touchShowsTheControllerWhosePauseReachesThePlayer() throws Exception {
		open();
		play();
		activity.mcontroller.hide();
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(activity.mcontroller.isShowing());
		int pause = Resources.getSystem().getIdentifier("pause", "id", "android");
		activity.mcontroller.findViewById(pause).performClick();
		assertFalse(activity.isPlaying());
	}

	@Test
	public void bufferingPlaysAbove15PercentAndPausesOtherwise() throws Exception {
		open();
		play();
		activity.onBufferingUpdate(null, 15);
		assertFalse(activity.isPlaying());
		activity.onBufferingUpdate(null, 16);
		assertTrue(activity.isPlaying());
	}

	@Test
	public void recreateActivityCompatCreatesTheScreenAnew() {
		open();
		activity.recreateActivityCompat(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewTVActivity again = controller.get();
		assertTrue(again != activity);
		assertEquals("Start", again.tv.getText().toString());
	}
}
