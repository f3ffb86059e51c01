/*
 * Fetches the channel list on a background thread and turns the first channel of the first
 * category into a Channel. It then hands that Channel to ViewTVActivity inside a Bundle and
 * finishes. Any failure along that path shows a toast instead, and the activity stays open.
 */
package com.welvivio.activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dtf.object.Channel;
import com.dtf.object.JSONParser;

/**
 * The launcher: fetches the channel list and opens ViewTVActivity on the first channel of the
 * first category.
 */
public class MainActivity extends Activity {
	/**
	 * The "fpt" system property overrides the API URL; the tests set it to their local server
	 * before the activity is built.
	 */
	private String fpt = System.getProperty("fpt", "http://203.0.113.10/da_001/api/v1/getdata/1");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doInBackground runs the blocking fetch off the main thread; onPostExecute then runs on
		// the main thread with its result.
		new AsyncTask<String, String, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... args) {
				return new JSONParser().getJSONFromUrl(fpt);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// A failed fetch gives a null json, and firstChannel then throws a
				// NullPointerException. A missing key or an empty array throws a JSONException.
				// Both land in the catch below.
				try {
					openChannel(firstChannel(json));
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Cannot load the channel list",
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/** The first channel of the first category, built as ViewTVActivity builds its list. */
	private Channel firstChannel(JSONObject json) throws JSONException {
		String token = json.getString("token");
		// Takes category 0, then its channel 0, from the nested "data" arrays.
		JSONObject channelJson = json.getJSONArray("data").getJSONObject(0).getJSONArray("data")
				.getJSONObject(0);
		Channel ca = new Channel();
		ca.setName(channelJson.getString("name"));
		ca.setDes(channelJson.getString("description"));
		// The icon URL joins the API's image base and the file name, e.g. base + "/icons" + "/" +
		// "vtv1.png".
		ca.setIcon(json.getString("img_url") + "/" + channelJson.getString("icon"));
		// Position 0 matches category 0 chosen above.
		ca.setPosition(0);
		JSONArray streams = channelJson.getJSONArray("stream");
		ArrayList<String> server = new ArrayList<String>();
		for (int m = 0; m < streams.length(); m++) {
			String clink = streams.getJSONObject(m).getString("data");
			// A link containing the marker substring gets the token appended, e.g. the VTV1 link
			// plus "?t=K". Other links are kept as they are.
			server.add(clink.contains("fptplay") ? clink + token : clink);
		}
		ca.setLink(server);
		return ca;
	}

	/** Starts ViewTVActivity with the channel packed as recreateActivityCompat packs it. */
	private void openChannel(Channel channel) {
		Intent intent = new Intent(this, ViewTVActivity.class);
		Bundle bun = new Bundle();
		// ViewTVActivity reads the channel back under these same two keys.
		bun.putSerializable("CHANNEL", channel);
		intent.putExtra("DATA", bun);
		startActivity(intent);
		// Finishing leaves only the viewer on the back stack; the test checks this with
		// isFinishing.
		finish();
	}
}
