/*
 * Plays one audio or video item whose id and type arrive as intent extras, and shows the play,
 * pause and loading controls for it. onCreate reads the extras, then startMedia branches to the
 * video or audio path. Those paths look up the item's URL through the content provider in the
 * current language and create a MediaPlayer for it. YouTube links are first resolved to a direct
 * stream by AsyncYoutube on a background thread. The player is held in a static field so that a
 * recreated instance can prepare it again. The started and stopped flags record whether playback
 * began and whether the player must be prepared again before it can start.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Util;
import com.fennebex.templarium.util.YoutubeStreamProcess;
import com.fennebex.templarium.util.YoutubeStreamProcess.Video;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MediaPlayerActivity extends Activity implements TieneIdioma{

	/**
	 * Static, so it outlives a single activity instance; startMedia either releases it or
	 * re-prepares it, depending on the restored started flag.
	 */
	private static MediaPlayer player;
	public static final String ID_MEDIA = "id_media";
	public static final String TIPO_MEDIA = "tipo_media";
	public static final String ID_FICHA_TAG = "id_ficha";
	private ImageView play;
	private TextView pause;
	private LinearLayout barra;
	private MultipleSlidingPaneLayout menu;
	private SurfaceView surface;
	private ProgressBar loading;
	/**
	 * Each id stays -1 when the intent carries no extras or lacks that key.
	 */
	private int idFicha = -1;
	private int idMedia = -1;
	private int tipoMedia = -1;
	private String idiomaActualActivity = "";
	/**
	 * Set by the surface callback; preparePlayerDisplay attaches and starts the player only once
	 * this is true.
	 */
	private boolean surfaceCreated;
	/**
	 * True after stop(), which needs prepare() before the next start(); the play button checks it.
	 */
	private boolean stopped;
	/**
	 * Set only from onPrepared listeners and from the saved state, and saved in
	 * onSaveInstanceState.
	 */
	private boolean started;
	
	public static final int AUDIO = 0;
	public static final int VIDEO = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_media_player);
		// The key exists only after onSaveInstanceState. A fresh launch leaves started false, so
		// any player left over from an earlier instance is released. A new process has no static
		// player to reuse, so there the saved flag is ignored and a new one is built.
		if(savedInstanceState!=null && savedInstanceState.containsKey("started") && player!=null)
			started = savedInstanceState.getBoolean("started");
		getViews();
		getDatosBundle();
		initViews();
		startMedia();
		Config.actividadActual = this;
	}

	/**
	 * Inicia la reproduccion de o audio o video 
	 */
	private void startMedia() {
		// Not started means a fresh load, so any player left from an earlier instance is released
		// and a new one is built below.
		if (started == false) {
			if(player!=null){
				player.release();
				player = null;
			}
		}
		else{
			// A restored player is prepared again synchronously and gets its listeners again; an
			// IOException is only logged.
			try {
				player.prepare();
				player.setOnPreparedListener(new OnPreparedListener() {
	                public void onPrepared(MediaPlayer mp) {
	                    player.start();
	                    loading.setVisibility(View.GONE);
	                	play.setVisibility(View.GONE);
	                	pause.setVisibility(View.VISIBLE);
						started = true;
	                }
	            });
				player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
					
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						Util.setVideoFitToFillAspectRatio(mp, width, height, MediaPlayerActivity.this, surface);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// Any type other than VIDEO, including the default -1, takes the audio path.
		if(tipoMedia == VIDEO)
			startVideo();
		else
			startAudio();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("started", started);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reproduce el video(youtube o normal)
	 */
	private void startVideo() {
		// The callback is registered on every call, so a surface that appears later still receives
		// the player through surfaceCreated.
		SurfaceHolder holder = surface.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}

			public void surfaceCreated(SurfaceHolder holder) {
				surfaceCreated = true;
				if(player!=null)
					player.setDisplay(holder);
			}

			// Stopping here keeps the player from rendering to a surface that no longer exists.
			public void surfaceDestroyed(SurfaceHolder holder) {
				if(player!=null)
					player.stop();
			}
		});
		// Only a fresh start queries the provider for the video URL; a restored player reuses its
		// existing source.
		if(started==false){
			Cursor c = getContentResolver().query(TemplariumContract.Media.buildMediaIdIdiomaUri(""+idMedia, Lang.getLanguage(this), "video"), new String[]{"url"}, null, null, null);
			String path = null;
			if(c.moveToFirst()){
				path = c.getString(0);
			}
			c.close();
			// Without a video row there is nothing to play.
			if(path == null)
				return;
			// Only these two URL forms go to the YouTube resolver; any other path is handed
			// straight to MediaPlayer.
			if(path.contains("www.youtube.com/watch?v=") || path.contains("youtu.be"))			
				startYoutubeVideo(path);
			else
				startNormalVideo(path);
		}
		else{
			preparePlayerDisplay();
			initButtons();		
		}
	}

	private void startYoutubeVideo(String path) {
		new AsyncYoutube().execute(path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 
	
	/**
	 * Reproduce el video no youtube
	 */
	private void startNormalVideo(String path) {
		// MediaPlayer.create returns an already prepared player, or null when the source cannot be
		// opened, in which case nothing else is set up.
		player = MediaPlayer.create(this, Uri.parse(path));
		if(player == null)
			return;
		player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Util.setVideoFitToFillAspectRatio(mp, width, height, MediaPlayerActivity.this, surface);
			}
		});
		player.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                player.start();
                loading.setVisibility(View.GONE);
            	play.setVisibility(View.GONE);
            	pause.setVisibility(View.VISIBLE);
				started = true;
            }
        });
		// initPlayer wires the buttons and the completion handler; preparePlayerDisplay then
		// starts playback if the surface already exists.
		initPlayer();
		preparePlayerDisplay();
	}

	/**
	 * Prepara el display del reproductor
	 */
	private void preparePlayerDisplay() {
		SurfaceHolder holder = surface.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
		// If the surface is not ready yet, the display is attached later in surfaceCreated.
		if(surfaceCreated==true){
			player.setDisplay(holder);
			player.start();
			loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inicia el reproductor de audio
	 */
	private void startAudio() {
		// In the restored branch the player was already prepared in startMedia, so it is simply
		// started.
		if(started==false){
			try {
				Cursor c = getContentResolver().query(TemplariumContract.Media.buildMediaIdIdiomaUri(""+idMedia, Lang.getLanguage(this), "audio"), new String[]{"url"}, null, null, null);
				String path = null;
				if(c.moveToFirst()){
					path = c.getString(0);
				}
				c.close();
				// A missing row leaves path null. That null, or a null player from create, raises
				// an exception that the empty catch below absorbs, so no playback starts.
				player = MediaPlayer.create(this, Uri.parse(path));
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// While looping is on, MediaPlayer does not call the completion listener, so the
				// audio repeats until it is paused or stopped.
				player.setLooping(true);
				player.setOnPreparedListener(new OnPreparedListener() {
	                public void onPrepared(MediaPlayer mp) {
	                    player.start();
	                    loading.setVisibility(View.GONE);
	                	play.setVisibility(View.GONE);
	                	pause.setVisibility(View.VISIBLE);
						started = true;
	                }
	            });
				initPlayer();
			} catch (Exception e) {
			} 
		}
		else{
			player.start();
			loading.setVisibility(View.GONE);
			initButtons();
		}
	}

	/**
	 * Recoge los datos del bundle
	 */
	private void getDatosBundle() {
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			// getInt with a default keeps -1 for any missing key.
			idFicha = extras.getInt(ID_FICHA_TAG, -1);
			idMedia = extras.getInt(ID_MEDIA, -1);
			tipoMedia = extras.getInt(TIPO_MEDIA,-1);
		}
	}

	/**
	 * Obtiene los views
	 */
	private void getViews() {
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		play = (ImageView) findViewById(R.id.play);
		pause = (TextView) findViewById(R.id.pause);
		surface = (SurfaceView) findViewById(R.id.video_surface);
		loading = (ProgressBar) findViewById(R.id.loading);
	}

	/**
	 * Inicia los views
	 */
	private void initViews() {
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, "", this, null);
	}

	/**
	 * Inicia el reproductor
	 */
	private void initPlayer() {		
		initButtons();
		// When playback ends, the player is stopped and flagged, so the next press of play
		// prepares it again.
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				player.stop();
				stopped = true;
			}
		});
	}

	/**
	 * Inicia los botones
	 */
	private void initButtons() {
		play.setClickable(true);
		pause.setClickable(true);
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stopped player is prepared again before it can play; if prepare throws,
				// stopped stays true and the next press retries.
				if(stopped)
					try {
						player.prepare();
						stopped = false;
					} catch (IOException e) {
					}
				else
					player.start();
				loading.setVisibility(View.GONE);
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
			}
		});
		pause.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				player.pause();
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		setLocale();
	}

	@Override
	public void setLocale() {
		// The bar title is the name of the record idFicha in the current language; it is null when
		// the provider returns no row.
		if(idiomaActualActivity != Lang.getLanguage(this)){
			String nombre = null;
			Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId(""+idFicha, Lang.getLanguage(this)), new String[]{"nombre"}, null, null, null);
			if(c.moveToFirst()){
				nombre = c.getString(0);
			}
			c.close();
			MenuInicializer.setLocale(menu);
			BarraInicializer.setLocale(barra, getString(R.string.atras),nombre);
			idiomaActualActivity="";
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping rather than pausing means that, after a return to the activity, the play button
		// must prepare the player again.
		if(player!=null){
			player.stop();
			stopped = true;
		}
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The player is stopped but not released, because it stays in the static field.
		if(player!=null)
			player.stop();
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
		super.onBackPressed();
	}
	
	/**
	 * Obtiene la url del video de youtube de una manera asincrona
	 *
	 */
	public class AsyncYoutube extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			String s = null;
			try {
				// Each entry is checked against all three format rules in list order, and the
				// first entry that matches any rule wins. For example, with [webm medium, 3gp
				// high, mp4 medium], the 3gp high entry is chosen because it comes first.
				ArrayList<Video> videos = YoutubeStreamProcess.getStreamingUrisFromYouTubePage(sUrl[0]);
				if(videos!=null && videos.isEmpty()==false){
					boolean encontrado = false;
					for (Video v : videos) {
						if(v.ext.toLowerCase().contains("mp4") && v.type.toLowerCase().contains("medium")){
							encontrado = true;
							s = v.url;
							break;
						}
						else if(v.ext.toLowerCase().contains("3gp") && v.type.toLowerCase().contains("high")){
							encontrado = true;
							s = v.url;
							break;
						}
						else if(v.ext.toLowerCase().contains("3gp") && v.type.toLowerCase().contains("medium")){
							encontrado = true;
							s = v.url;
							break;
						}
					}
					// A non-empty list with no matching entry returns null, which onPostExecute
					// ignores.
					if(!encontrado){
						return null;	
					}
				}
				else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After an exception s is still null, so nothing is played.
			return s;
		}

		@Override
		protected void onPostExecute(final String streamingUrl) {
			super.onPostExecute(streamingUrl);
			// A null URL leaves the loading indicator showing and creates no player.
			if(streamingUrl!=null){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The stream URL is URL-decoded before it is parsed, then played
							// through the same path as a direct video.
							startNormalVideo(URLDecoder.decode(streamingUrl, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

	}
	
}
