/*
 * Plays one TV channel's stream on a TextureView with the Vitamio MediaPlayer, and lists the other
 * channels of the same category beside it. onCreate reads the starting channel from the intent and
 * sends an HTTP GET. When that succeeds, JSONParse fetches the JSON again and fills arrCa, which
 * backs the channel list. Playback starts when the TextureView's surface is ready: playVideo
 * creates the player, onBufferingUpdate starts or pauses it depending on how much is buffered, and
 * onPrepared attaches the MediaController and fits the picture to the view. Swipes change the
 * volume or brightness, a double tap switches orientation, and a tap on a list row replaces the
 * playing channel through ListPlay.
 */
package com.welvivio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dtf.object.AsyncHTTPRest;
import com.dtf.object.CategoryAdapter;
import com.dtf.object.Channel;
import com.dtf.object.GestureDetection;
import com.dtf.object.JSONParser;
import com.dtf.object.OnSwipeTouchListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welvivio.mytv.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the player's buffering, completion and prepared listener, the
 * TextureView's surface listener and the MediaController's control target, so all of these
 * callbacks arrive here.
 */
public class ViewTVActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl{
	// Khai bao kiem tra dieu khien thiet bi
	private TextureView mTextureView;
	/**
	 * Created in onCreate; onPrepared uses it to post the controller's show call onto the main
	 * thread.
	 */
	Handler handler;
	RelativeLayout layoutv;
	/**
	 * Latest SurfaceTexture, refreshed by the surface callbacks and by ScreenDoubleTap.
	 */
	SurfaceTexture mysur;
	GestureDetection detector;
	AudioManager audioManager;
	Configuration config;
	int currentVolume;
	// Khai bao paralleter cua kenh
    private String path = "";
    /**
     * cat is the channel received in the intent and fixes which category JSONParse reads; cho is
     * the channel now playing, which starts equal to cat and is replaced by a list click.
     */
    Channel cat,cho;
    /**
     * Entries of the server spinner; it starts as the list that cho.getLink() returns, and
     * reLoadServer refills it in place.
     */
    List<String> list;
    /**
     * Number of links of the channel chosen in the list, set on each click.
     */
    int linkCount;
    // Khai bao control
    LinearLayout layoutlist;
    private ListView lv;
    ViewTVActivity activity;
    ImageButton btfull;
    ImageButton btset;
    ProgressDialog pDialog;
    private int num;
    Button bts;
    ArrayList<String> headers = new ArrayList<String>();
    ArrayAdapter<String> dataAdapter = null;
    CategoryAdapter cadapter = null;
    /**
     * Endpoint read from the system property "fpt", falling back to the built-in default; both
     * connect_to_fpt and JSONParse request it.
     */
    private String fpt = System.getProperty("fpt", "http://203.0.113.10/da_001/api/v1/getdata/1");
    /**
     * Channels parsed from the JSON, in the order of the list rows; a click at row pos plays
     * arrCa.get(pos).
     */
    ArrayList<Channel> arrCa = new ArrayList<Channel>();
    ArrayList<String> arrS = new ArrayList<String>();
    /**
     * Replaced with a fresh list for each parsed channel, so every Channel keeps its own links.
     */
    private ArrayList<String> server = new ArrayList<String>();
	// Khoi tao player
	Spinner serverSpinner;
	private MediaPlayer mMediaPlayer;
	private Surface surf;
	private ProgressBar progressBar;
	/**
	 * Cleared by doCleanUp before each new playback and set in onPrepared.
	 */
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Built in onSurfaceTextureAvailable before playVideo runs, because onPrepared uses it without
	 * a null check.
	 */
	MediaController mcontroller;
	TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_view_layout);
		// When the Vitamio check fails, the method returns here with only the content view set; no
		// widgets, listeners or requests are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		loadWidget();
		setLayout();
		// Asynchronous; the parsed channels reach arrCa later, through JSONParse.onPostExecute,
		// which calls notifyDataSetChanged on cadapter.
		connect_to_fpt(fpt);
		loadInfo();
		InitImgLoader();
		handler = new Handler();
		lv = (ListView) findViewById(R.id.listView1);
		cadapter = new CategoryAdapter(this, R.layout.list_category, arrCa);
		lv.setAdapter(cadapter);
		setFuncion();
		// Playback is not started here; it begins in onSurfaceTextureAvailable once the
		// TextureView has a surface.
		mTextureView.setSurfaceTextureListener(this);
		setSpinnerAdapter();
	}

	/**
	 * Uses full screen when the activity starts in landscape and the 3:4 portrait layout
	 * otherwise.
	 */
	private void setLayout() {
		config = getResources().getConfiguration();
		if (config.orientation == config.ORIENTATION_LANDSCAPE)
			SetLayoutFullScreen();
		else
			SetLayoutPortrait();
	}

	/**
	 * Configures the global ImageLoader with disc and memory caching, a weak memory cache, a 300
	 * ms fade-in and a disc cache of 100 * 1024 * 1024 = 104,857,600 bytes.
	 */
	public void InitImgLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
	}

	private void loadWidget() {
		tv = (TextView) findViewById(R.id.textView1);
		mTextureView = (TextureView) findViewById(R.id.surface);
		layoutlist = (LinearLayout) findViewById(R.id.layout2);
		layoutv = (RelativeLayout) findViewById(R.id.layout1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		serverSpinner = (Spinner) findViewById(R.id.spinner1);

	}

	public void setUpSurface() {
	}

	/**
	 * Binds the spinner to the starting channel's links, using the platform's simple spinner
	 * layouts.
	 */
	private void setSpinnerAdapter() {
        list = cho.getLink();
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(dataAdapter);
    }

    /**
     * Clears and refills the same list object so the adapter, which holds that object, shows the
     * new channel's links after notifyDataSetChanged.
     */
    public void reLoadServer() {
        list.clear();
        list.addAll(cho.getLink());
        dataAdapter.notifyDataSetChanged();
    }
	/**
	 * Wires three inputs: list clicks switch the channel, gestures on the video change volume,
	 * brightness or orientation, and the spinner only reacts when nothing is selected.
	 */
	private void setFuncion() {
		lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int pos, long id) {
                // This swaps the current channel and loads its first link into the player.
                cho = arrCa.get(pos);
                mMediaPlayer.reset();
                // The first link becomes the playing path; a channel with no links makes get(0)
                // throw IndexOutOfBoundsException.
                path = cho.getLink().get(0);
                linkCount = cho.getLink().size();
                Log.i("Channel Playing", cho.getName());
                // ListPlay reuses the existing player, whereas playVideo creates a new one.
                ListPlay();
                reLoadServer();
            }
        });
        // A swipe up or down changes the volume by one step, a swipe right or left changes the
        // brightness by 5, and a double tap switches orientation.
        mTextureView.setOnTouchListener(new OnSwipeTouchListener(ViewTVActivity.this) {
            public void onSwipeTop() {
                volumeUp();
            }

            public void onSwipeRight() {
                // SettingNotFoundException is thrown when the brightness setting can't be read; it
                // is only logged, and the brightness stays unchanged.
                try {
                    BrightnessUp();
                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            public void onSwipeLeft() {
                try {
                    BrightnessDown();
                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            public void onSwipeBottom() {
                volumeDown();
            }

            public void onDoubleClick() {
                ScreenDoubleTap();
                Toast.makeText(ViewTVActivity.this, "Double Click", Toast.LENGTH_SHORT).show();
            }

        });
        serverSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view,
                                       int position, long id) {
            }

            // If the user didn't choose any data
            // inside the Spinner
            public void onNothingSelected(AdapterView<?> adapter) {
                Toast.makeText(getBaseContext(), "inside no item selected ",
                        Toast.LENGTH_SHORT).show();
            }
        });
	}
	/**
	 * Unlike ListPlay, this neither resets the player nor attaches listeners, so it relies on a
	 * player already idle and already wired.
	 */
	public void RePlay() {
        try {
        	mMediaPlayer.setDataSource(path);
        	mMediaPlayer.setSurface(surf);
        	mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Plays path on the current mMediaPlayer, but only when the TextureView has a surface;
	 * otherwise it does nothing.
	 */
	public void ListPlay() {
		doCleanUp();
		if (mTextureView.isAvailable()) {
			mysur = mTextureView.getSurfaceTexture();
			try {
				if (path == "") {
					Toast.makeText(
							this,
							"Please edit MediaPlayerDemo_setSurface Activity, "
									+ "and set the path variable to your media file path."
									+ " Your media file must be stored on sdcard.",
							Toast.LENGTH_LONG).show();
				} else {
					// reset puts the player back into the idle state, where setDataSource is
					// allowed.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					// The Surface is created once from the first SurfaceTexture and reused by
					// every later playback.
					if (surf == null)
						surf = new Surface(mysur);
					mMediaPlayer.setSurface(surf);
					// prepareAsync returns at once; playback continues in onBufferingUpdate and
					// onPrepared.
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setOnBufferingUpdateListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnPreparedListener(this);
					// From now on, the hardware volume keys adjust the music stream that the
					// player uses.
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Cannot play " + path, Toast.LENGTH_SHORT).show();
			}
		}
	}
    //Lower & Higher Volume function
    public void volumeUp()
    {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume = currentVolume + 1;
        if(volume>maxVolume) volume = maxVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, 0);
        Toast.makeText(ViewTVActivity.this, "Volume up : "+volume, Toast.LENGTH_SHORT).show();
    }
    public void volumeDown()
    {
        // Lowers the music stream by one step and never below 0: 1 becomes 0, and 0 stays 0.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume = currentVolume - 1;
        if(volume<0) volume = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, 0);
        Toast.makeText(ViewTVActivity.this, "Volume down : "+volume, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the system brightness setting on its 0 to 255 scale in steps of 5: 253 becomes 258,
     * which is clamped to 255.
     */
    public void BrightnessUp() throws SettingNotFoundException
    {
        ContentResolver cResolver = getApplicationContext().getContentResolver();
        int currentBrightness = android.provider.Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        currentBrightness+=5;
        if(currentBrightness>255) currentBrightness = 255;
        android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
        Toast.makeText(ViewTVActivity.this, "Brightness up : "+currentBrightness, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lowers the system brightness by 5 with a floor of 0: 3 becomes -2, which is clamped to 0.
     */
    public void BrightnessDown() throws SettingNotFoundException
    {
        ContentResolver cResolver = getApplicationContext().getContentResolver();
        int currentBrightness = android.provider.Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        currentBrightness-=5;
        if(currentBrightness<0) currentBrightness = 0;
        android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
        Toast.makeText(ViewTVActivity.this, "Brightness down : "+currentBrightness, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches orientation based on the current configuration and applies the matching layout
     * right away, without waiting for onConfigurationChanged.
     */
    public void ScreenDoubleTap()
    {
        config = getResources().getConfiguration();
        Log.i("System Configuration", String.valueOf(config.orientation));
        if (config.orientation == config.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SetLayoutPortrait();
            layoutlist.setVisibility(LinearLayout.VISIBLE);
        } else {
            config.orientation = config.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutlist.setVisibility(LinearLayout.GONE);
            SetLayoutFullScreen();
            Log.i("Screen State changed", "LandScape");
        }
        // Takes the texture again, since the view may have received a new one after the layout
        // change.
        mysur = mTextureView.getSurfaceTexture();
    }
	/**
	 * Creates a new MediaPlayer for path each time; onSurfaceTextureAvailable and onResume call it
	 * after the previous player has been released.
	 */
	private void playVideo(SurfaceTexture surfaceTexture) {
		doCleanUp();
		try {
			if (path == "") {
				Toast.makeText(
						this,
						"Please edit MediaPlayerDemo_setSurface Activity, "
								+ "and set the path variable to your media file path."
								+ " Your media file must be stored on sdcard.",
						Toast.LENGTH_LONG).show();
			} else {
				// Create a new media player and set the listeners
				mMediaPlayer = new MediaPlayer(this, true);
				mMediaPlayer.setDataSource(path);
				// A Surface that already exists is kept, so the player draws into the
				// SurfaceTexture that surf was first built from.
				if (surf == null)
					surf = new Surface(surfaceTexture);
				mMediaPlayer.setSurface(surf);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot play " + path, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the Serializable "CHANNEL" from the bundle extra "DATA"; recreateActivityCompat writes
	 * the same keys, and a missing bundle causes a NullPointerException.
	 */
	@SuppressWarnings("static-access")
	private void loadInfo() {
		cat = (Channel) getIntent().getBundleExtra("DATA").getSerializable(
				"CHANNEL");
		cho = cat;
		path = cat.getLink().get(0);
        tv.setText(cho.getName());
	}
    /**
     * Applies the full-screen or portrait layout that matches the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // checks the orientation of the screen
        config = newConfig;
        if (newConfig.orientation == config.ORIENTATION_LANDSCAPE) {
            SetLayoutFullScreen();
            Log.i("Screen State changed", "LandScape");
        } else {
            SetLayoutPortrait();
            Log.i("Screen State changed", "LandScape");
        }
    }

    /**
     * The video container fills its parent with no margins, and the channel list is hidden.
     */
    public void SetLayoutFullScreen()
    {
        View videoLayout = findViewById(R.id.layout1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        videoLayout.setLayoutParams(params);
        layoutlist.setVisibility(LinearLayout.GONE);
    }

    /**
     * Sizes the video area at three quarters of the screen width using integer arithmetic: a width
     * of 1081 gives 3243 / 4 = 810 pixels of height; the channel list is shown.
     */
    public void SetLayoutPortrait() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = Math.round(width * 3 / 4);
        View videoLayout = findViewById(R.id.layout1);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = height;
        videoLayout.setLayoutParams(params);
        layoutlist.setVisibility(LinearLayout.VISIBLE);
    }
	/**
	 * Sends a GET with the device's ANDROID_ID in X-DID; the response body is ignored, success
	 * only starts JSONParse, failure is only logged, and any exception thrown while sending is
	 * discarded.
	 */
	public void connect_to_fpt(String urlfpt) {
		try {

			String android_id = android.provider.Settings.Secure.getString(
					this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			Header[] headers = new Header[] {
					new BasicHeader("X-DID", android_id),
					new BasicHeader("If-None-Match", null) };
			AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responses) {
					Log.i("Connect to FPT", "Connection successful");
					new JSONParse().execute();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responses, Throwable error) {
					Log.i("Connect to FPT", "Cannot connected");
				}
			};
			AsyncHTTPRest.get(urlfpt, headers, null, responseHandler);

		} catch (Exception e) {
		}
	}

	/**
	 * Uses 15 percent as the threshold: at 10 the progress bar appears and a playing stream is
	 * paused, and at 20 the bar is hidden and a stopped stream is started.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		if (percent > 15) {
			progressBar.setVisibility(View.GONE);
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		} else {
			progressBar.setVisibility(View.VISIBLE);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
	}

	/**
	 * Attaches the controller to this activity and the video view; the controller must already
	 * have been created in onSurfaceTextureAvailable.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.INVISIBLE);
		mcontroller.setMediaPlayer(this);
		mcontroller.setAnchorView(findViewById(R.id.surface));
		mcontroller.setEnabled(true);
		// Posting defers show until the current callback has returned on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mcontroller.show();
			}
		});
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed) {
			progressBar.setVisibility(View.GONE);
			// Fits the picture to the view before starting.
			startVideoPlayback();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released whenever the activity leaves the foreground, and the field is set
		// to null until onResume.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released the player. It is made again for the current link if the surface is
		// still there; otherwise onSurfaceTextureAvailable makes it.
		if (mTextureView != null && mTextureView.isAvailable())
			playVideo(mTextureView.getSurfaceTexture());
	}

	/**
	 * Releases the player, if one exists, when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}

	/**
	 * Setting the field to null lets later calls tell that no player exists.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Only clears the ready flag; releasing the player is left to releaseMediaPlayer.
	 */
	private void doCleanUp() {

		mIsVideoReadyToBePlayed = false;
	}

	private void startVideoPlayback() {
		adjustAspectRatio(mMediaPlayer.getVideoWidth(),
				mMediaPlayer.getVideoHeight());
		mMediaPlayer.start();
	}

	/**
	 * Letterboxes the video inside the view. Example: a 1080x810 view and a 1920x1080 video give a
	 * ratio of 0.5625; since 810 > 607, the size becomes 1080x607, shifted down by (810 - 607) / 2
	 * = 101 pixels.
	 */
	private void adjustAspectRatio(int videoWidth, int videoHeight) {
		int viewWidth = mTextureView.getWidth();
		int viewHeight = mTextureView.getHeight();
		double aspectRatio = (double) videoHeight / videoWidth;

		int newWidth, newHeight;
		if (viewHeight > (int) (viewWidth * aspectRatio)) {
			// limited by narrow width; restrict height
			newWidth = viewWidth;
			newHeight = (int) (viewWidth * aspectRatio);
		} else {
			// limited by short height; restrict width
			newWidth = (int) (viewHeight / aspectRatio);
			newHeight = viewHeight;
		}
		int xoff = (viewWidth - newWidth) / 2;
		int yoff = (viewHeight - newHeight) / 2;

		Matrix txform = new Matrix();
		mTextureView.getTransform(txform);
		// setScale replaces the matrix read above, and the translation is applied after the scale,
		// so the offsets are in view pixels.
		txform.setScale((float) newWidth / viewWidth, (float) newHeight
				/ viewHeight);
		txform.postTranslate(xoff, yoff);
		mTextureView.setTransform(txform);
	}

	/**
	 * The controller is created here, before playVideo, because onPrepared depends on it.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		mysur = surface;
		// Play video when the surface is ready
		mcontroller = new MediaController(this);
		playVideo(mysur);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		// Truyen surface vao neu co thay doi ve kich thuoc
		mysur = surface;
	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return true;
	}

	/**
	 * Called as new frames reach the texture; it keeps mysur current.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		mysur = surface;
	}

	/**
	 * Fetches fpt in the background with JSONParser, ignoring its arguments, and turns the
	 * selected category into Channel objects on the main thread.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(fpt);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			// JSONParser gives null when the request or the parsing fails; the list then stays empty.
			if (json == null)
				return;
			try {
				// Reads "token", "img_url" and "data" from the root object; if any of them is
				// missing, a JSONException skips the whole update.
				String token = json.getString("token");
				String icon = json.getString("img_url");
				JSONArray data = json.getJSONArray("data");
				// The category is chosen by cat.getPosition(); an index outside the array throws
				// JSONException, and no channel is added.
				JSONObject category = data.getJSONObject(cat.getPosition());

				JSONArray ch = category.getJSONArray("data");
				for (int i = 0; i < ch.length(); i++) {
					Channel ca = new Channel();
					JSONObject channelJson = ch.getJSONObject(i);
					ca.setName(channelJson.getString("name"));
					ca.setDes(channelJson.getString("description"));
					String ic = channelJson.getString("icon");
					// The icon URL is img_url, a slash and the channel's icon name: a base "x" and
					// icon "y.png" give "x/y.png".
					ca.setIcon(icon + "/" + ic);
					ca.setPosition(num);
					JSONArray streams = channelJson.getJSONArray("stream");
					server = new ArrayList<String>();

					for (int m = 0; m < streams.length(); m++) {
						JSONObject stream = streams.getJSONObject(m);
						String clink = stream.getString("data");
						String slink;
						// For links containing "fptplay", the token is appended directly, with no
						// separator: link "A" with token "T" gives "AT".
						if (clink.contains("fptplay"))
							slink = clink + token;
						else
							slink = clink;
						server.add(slink);
					}
					ca.setLink(server);
					for (int n = 0; n < ca.getLink().size(); n++)
						Log.i("Link", ca.getLink().get(n));
					arrCa.add(ca);
				}
				// Refreshes the channel list once, after all channels have been added.
				cadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void seekTo(long pos) {
		
	}

    /**
     * Shows the controller on touches the activity receives; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mcontroller != null)
            mcontroller.show();
        return false;
    }

	/**
	 * This and the following control methods forward straight to mMediaPlayer.
	 */
	@Override
	public void start() {
		mMediaPlayer.start();	
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();	
	}

	@Override
	public long getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public void seekTo(int i) {
		mMediaPlayer.seekTo(i);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * This and the following two methods report pausing and seeking in both directions as always
	 * allowed.
	 */
	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}
	
	/**
     * Recreates the given activity; on older platforms it is restarted
     * with the current channel passed along.
     * @param activity
     */
    @SuppressLint("NewApi")
    public void recreateActivityCompat(final Activity activity) {
        // From Honeycomb on, the platform's recreate is used. Older versions restart the activity
        // with cho stored under the same "DATA"/"CHANNEL" keys that loadInfo reads, so the restart
        // resumes the current channel.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();

        } else {
        	final Intent intent = activity.getIntent();
        	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	Bundle bun = new Bundle();
 			bun.putSerializable("CHANNEL", cho);
 			intent.putExtra("DATA", bun);
 			activity.finish();
 			// Zero transitions around finish and start make the restart happen without animation.
 			activity.overridePendingTransition(0, 0);
 			activity.startActivity(intent);
 			activity.overridePendingTransition(0, 0);
        }
    }
}
