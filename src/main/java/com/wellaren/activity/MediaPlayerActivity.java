/*
 * Plays the source held in the application's MediaManager with one MediaPlayer that belongs to
 * this activity, and shows the manager's title. The player is prepared asynchronously and starts
 * by itself once ready. The button then toggles between pause and play, and onDestroy releases the
 * player.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.MediaManager;

/**
 * Plays the media manager's source and shows its title, with a play / pause button.
 */
public final class MediaPlayerActivity extends AppCompatActivity {

	private final MediaPlayer player = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player);
		MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
		((TextView) findViewById(R.id.title)).setText(media.title);
		try {
			player.setDataSource(media.source);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			// A failure to set the source or to start preparing is only logged, and the screen
			// still shows with its title.
			ErrorLogger.log(e);
		}
		final Button playPause = (Button) findViewById(R.id.play_pause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label names the action of the next tap: Play after pausing, Pause after
				// starting.
				if (player.isPlaying()) {
					player.pause();
					playPause.setText(R.string.play);
				} else {
					player.start();
					playPause.setText(R.string.pause);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releasing frees the native player, which must not be used after this.
		player.release();
		super.onDestroy();
	}
}
