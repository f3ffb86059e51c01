package com.welvivio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.SpinnerAdapter;

import com.welvivio.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, the host here (stubs/start-app runs it; not a test, so
 * `mvn test` leaves it out). It does the host's part only: launches the launcher activity, follows
 * the activity it starts, makes the video's surface available as a compositor would, and prints
 * what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		ApiServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next == null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		ViewTVActivity screen = Robolectric.buildActivity(ViewTVActivity.class, next).setup().get();
		TextureView video = screen.findViewById(R.id.surface);
		SurfaceTexture st = new SurfaceTexture(0);
		video.setSurfaceTexture(st);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(st, video.getWidth(), video.getHeight());
		ApiServer.waitFor(() -> screen.isPlaying() && screen.cadapter.getCount() > 0);
		SpinnerAdapter links = screen.serverSpinner.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < screen.cadapter.getCount(); i++)
			names.add(screen.cadapter.getItem(i).getName());
		System.out.println("Channel: " + screen.tv.getText());
		for (int i = 0; i < links.getCount(); i++)
			System.out.println("Link: " + links.getItem(i));
		System.out.println("Channel list: " + String.join(", ", names));
		System.out.println(screen.isPlaying() ? "Playing" : "Not playing");
	}
}
