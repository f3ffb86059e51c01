/*
 * Robolectric tests of the launcher against a local ApiServer. One test covers the path that opens
 * the viewer on the first channel. The other covers the unreachable API, which shows a toast and
 * starts nothing.
 */
package com.welvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dtf.object.Channel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensTheFirstChannelOfTheFirstCategory() throws Exception {
		ApiServer api = new ApiServer();
		try {
			// setup() runs onCreate, so the fetch starts. waitFor keeps idling the main looper
			// until onPostExecute has started the next activity.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ApiServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertTrue(main.isFinishing());
			Channel channel = (Channel) intent.getBundleExtra("DATA").getSerializable("CHANNEL");
			// Category 0 holds only VTV1, whose single link contains the marker and so ends in the
			// token "?t=K".
			assertEquals(Arrays.asList("http://s.fptplay.net/vtv1?t=K"), channel.getLink());
			ViewTVActivity screen = Robolectric.buildActivity(ViewTVActivity.class, intent).setup().get();
			assertEquals("VTV1", screen.tv.getText().toString());
			// The viewer loads the category at the channel's position 0, which has exactly one
			// channel.
			ApiServer.waitFor(() -> screen.arrCa.size() == 1);
		} finally {
			api.stop();
		}
	}

	@Test
	public void withoutTheApiItSaysSoAndStartsNothing() throws Exception {
		// Creating and stopping the server points fpt at a closed port. The fetch then fails and
		// returns null, which leads to the toast.
		new ApiServer().stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApiServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Cannot load the channel list", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
