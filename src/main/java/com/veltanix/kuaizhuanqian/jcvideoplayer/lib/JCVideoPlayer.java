/*
 * The view is built entirely in code as stacked children of a FrameLayout. Control goes from the
 * start button to play(), which prepares asynchronously; onPrepared sets the bar's max, hides the
 * thumbnail and starts playback through togglePause(), and progressUpdater then moves the bar
 * every second. Every stop path goes through release(): completion, a failed start, or another
 * player starting. release() also clears the static currentPlayer, which all instances share.
 */
package com.veltanix.kuaizhuanqian.jcvideoplayer.lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Video view: thumbnail and title until its start button plays the url with MediaPlayer.
 * Only one player plays at a time; releaseAllVideos() stops it.
 */
public class JCVideoPlayer extends FrameLayout {
	/**
	 * The view that owns the live MediaPlayer, across all instances; play() sets it and release()
	 * clears it.
	 */
	private static JCVideoPlayer currentPlayer;

	private SurfaceView surfaceView;
	private ImageView thumbView;
	private TextView titleView, startButton;
	private SeekBar progressBar;
	private MediaPlayer mediaPlayer;
	private String url;

	// Handed over by VideoDetailActivity; kept for the product the video belongs to.
	private Context ownerContext;
	private String uid, state, price, spid;

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(16, 16, 16, 16);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		startButton = new TextView(context);
		startButton.setText("播放");
		startButton.setTextColor(Color.WHITE);
		startButton.setTextSize(18);
		startButton.setPadding(24, 12, 24, 12);
		startButton.setBackgroundColor(Color.parseColor("#88000000"));
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar = new SeekBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press on the current player with a live MediaPlayer pauses or resumes it;
				// otherwise play() releases whatever exists and builds a new one.
				if (currentPlayer == JCVideoPlayer.this && mediaPlayer != null) {
					togglePause();
				} else {
					play();
				}
			}
		});
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, so the setProgress calls from progressUpdater never feed
				// back into seekTo. Once onPrepared sets max, values are in milliseconds: dragging
				// to 30000 on a 60000 bar seeks to the 30 s mark.
				if (fromUser && mediaPlayer != null && seekBar.getMax() > 0) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/** Sets the video, its thumbnail and title. */
	public void setUp(String url, String thumbUrl, String title) {
		// TextUtils.equals treats two nulls as equal. A new url on the playing view stops it, so
		// the old video doesn't keep running behind the new thumbnail.
		if (currentPlayer == this && !TextUtils.equals(url, this.url)) {
			releaseAllVideos();
		}
		this.url = url;
		titleView.setText(title);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton gets a default configuration on first use, built from the
		// application context rather than this view's context; later calls skip this.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		imageLoader.displayImage(thumbUrl, thumbView);
	}

	/** Keeps the buyer and product data VideoDetailActivity hands over. */
	public void setProductInfo(Context context, String uid, String state, String price, String spid) {
		this.ownerContext = context;
		this.uid = uid;
		this.state = state;
		this.price = price;
		this.spid = spid;
	}

	public void setProgressBarVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Stops and releases whichever player is playing. */
	public static void releaseAllVideos() {
		if (currentPlayer != null) {
			currentPlayer.release();
		}
	}

	private void play() {
		// Releasing first leaves at most one MediaPlayer alive across all players, including any
		// earlier one of this view.
		releaseAllVideos();
		currentPlayer = this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setMax(mp.getDuration());
				thumbView.setVisibility(View.GONE);
				// The player is prepared but not yet playing, so togglePause takes its start
				// branch, which sets the button text and posts progressUpdater.
				togglePause();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
			}
		});
		try {
			// If setting the display or the source throws, release() resets currentPlayer and the
			// view. The loading text is set only once prepareAsync has been reached.
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			startButton.setText("加载中");
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	private void togglePause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			startButton.setText("播放");
		} else {
			mediaPlayer.start();
			startButton.setText("暂停");
			// Posted, so the first tick runs from the view's message queue after start(). The
			// runnable then reschedules itself every 1000 ms and stops by itself once playback
			// pauses, ends or is released.
			post(progressUpdater);
		}
	}

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				progressBar.setProgress(mediaPlayer.getCurrentPosition());
				postDelayed(this, 1000);
			}
		}
	};

	private void release() {
		// Pending ticks are dropped before the player goes. The view then returns to the
		// thumbnail, zero progress and the play text, even when no player existed.
		removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Guarded so that a view which isn't current never clears the field for another one.
		if (currentPlayer == this) {
			currentPlayer = null;
		}
		progressBar.setProgress(0);
		thumbView.setVisibility(View.VISIBLE);
		startButton.setText("播放");
	}
}
