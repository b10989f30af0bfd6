/*
 * Builds an interstitial ad in which a video plays above the ad's web view, inside a centred,
 * rounded container. A thumbnail and a spinner sit over the video, and an overlay holds the sound
 * and full-screen buttons. initLayout creates the video, thumbnail, spinner and buttons, so
 * loadThumbnail, setVideoURL, toggleFullScreen and the static helpers depend on it having run
 * first. toggleFullScreen switches between the framed layout and a full-screen one by replacing
 * each child's layout params. closeAd leaves full screen before it will finish the activity. The
 * static helpers act on the view they are passed and share its muted flag, mediaPlayer and
 * videoView.
 */
package com.gartetec.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gartetec.ads.activities.FullScreenButtonListener;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.core.ImageLoadTask;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.ads.types.InterstitialAd;
import com.gartetec.utils.DisplayUtils;

/**
 * Class for the Interstitial Video Advertisement. Creates and implements the
 * video layout including media controller, loading icon, thumbnail and the
 * sound and full screen buttons.
 */
public class InterstitialVideoView extends InterstitialAd {

	/**
	 * The views within this View object.
	 */
	ImageView thumbnailView, soundButton;
	/**
	 * Given id 102 in initLayout. The thumbnail, the spinner and, in full screen, the controls
	 * overlay position themselves against that id.
	 */
	VideoView videoView;
	ProgressBar loadingBar;
	private RelativeLayout controlsLayout;
	private MediaController mediaController;
	/**
	 * toggleSound calls setVolume on this without a null check, so it must be set before the sound
	 * is toggled. destroy only drops the reference.
	 */
	MediaPlayer mediaPlayer;
	
	EmbeddedImage iconSet;
	private ImageView fullScreenButton;
	
	/**
	 * Starts true to match the sound-disabled icon the sound button gets in initLayout.
	 * toggleSound flips it and resetMuted sets it back to true.
	 */
	boolean muted = true;
	boolean fullScreen = false;
	/**
	 * Set by toggleFullScreen when entering full screen and read when leaving it to choose which
	 * orientation to request.
	 */
	private boolean wasPortrait = false;
	private FullScreenButtonListener fullScreenListener;
	/**
	 * Created with the other field initializers, so it already exists when initLayout attaches it
	 * to the video view.
	 */
	private View.OnTouchListener touchListener = new InterstitialVideoTouchListener(this);
	
	
	public InterstitialVideoView(Context c, ProgressBarWebView page) {
		super(c, page);
	}

	public InterstitialVideoView(Context c) {
		super(c);
	}

	@Override
	protected final void init() {
		// Assigned before super.init() because initLayout reads it for every button icon. If the
		// superclass init leads into initLayout, the icon set must already be present.
		iconSet = EmbeddedImage.getInstance();

		super.init();
	}
	
	@Override
	protected final void initLayout() {
		// First make the containing layout invisible
		this.setVisibility(INVISIBLE);
		
		super.initLayout();
		
		// Add an overlay controlsLayout
		controlsLayout = new RelativeLayout(context);
		// Added to container before the video, thumbnail and spinner, so those later children draw
		// on top of it wherever they overlap. The two buttons live inside it.
		container.addView(controlsLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Add the video
		videoView = new VideoView(context);
		// Id 102 is the anchor for the ALIGN_BOTTOM rules below and for the overlay's RIGHT_OF
		// rule in full screen.
		videoView.setId(102);
		videoView.setBackgroundColor(Color.BLACK);
		videoView.requestFocus();
		videoView.setOnCompletionListener(new InterstitialVideoCompletionListener(this));
		videoView.setOnPreparedListener(new InterstitialVideoPreparedListener(this));
		videoView.setOnTouchListener(touchListener);
		mediaController = new MediaController(context);
		videoView.setMediaController(mediaController);
		
		// Width is the scaled 0.890625 value less 10 dp, which is the container's side minus its
		// padding. Height is the scaled 0.64375 value less 10 pixels. The video sits above the
		// view with id 101, with a 5 dp gap.
		LayoutParams videoViewParams = new LayoutParams(
				DisplayUtils.getScreenScaledPx(context, 0.890625) - (int)DisplayUtils.dpToPx(10, context),
				DisplayUtils.getScreenScaledPx(context, 0.64375) - 10);
		videoViewParams.addRule(RelativeLayout.ABOVE, 101);
		videoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		videoViewParams.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(5, context));
		videoView.setLayoutParams(videoViewParams);
		
		container.addView(videoView);
		
		// Show the still image thumbnail to fill the screen whilst the video is loading
		thumbnailView = new ImageView(context);
		// FIT_XY stretches the image to fill exactly the video-sized box, ignoring its aspect
		// ratio.
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
				
		LayoutParams thumbnailViewParams = new LayoutParams(
				DisplayUtils.getScreenScaledPx(context, 0.890625) - (int)DisplayUtils.dpToPx(10, context),
				DisplayUtils.getScreenScaledPx(context, 0.64375) - 10);
		// Same size and bottom edge as the video, and added after it, so it covers the video until
		// something hides it.
		thumbnailViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, 102);
		thumbnailViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		thumbnailView.setLayoutParams(thumbnailViewParams);
		
		container.addView(thumbnailView);
		
		// Loading bar
		loadingBar = new ProgressBar(context);
		loadingBar.setVisibility(VISIBLE);
		LayoutParams pLP = new LayoutParams((int)DisplayUtils.dpToPx(20, context), (int)DisplayUtils.dpToPx(20, context));
		// 0.321875 is half of the 0.64375 video-height factor, so this margin lifts the spinner
		// from the video's bottom edge to about mid-height. Subtracting 10 dp, half the 20 dp
		// spinner height, puts the spinner's centre at that point rather than its bottom edge.
		pLP.setMargins(0, 0, 0,
				DisplayUtils.getScreenScaledPx(context, 0.321875) - (int)DisplayUtils.dpToPx(10, context));
		pLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pLP.addRule(RelativeLayout.ALIGN_BOTTOM, 102);
		container.addView(loadingBar, pLP);
		
		// Add the button to control the sound
		soundButton = new ImageView(context);
		// Id 103 lets the full-screen button sit to its right in the framed layout.
		soundButton.setId(103);
		soundButton.setImageDrawable(iconSet.getDrawable(context, ButtonIcon.INTERSTITIAL_SOUND_DISABLE_BUTTON));
		
		LayoutParams soundParams = new LayoutParams((int)DisplayUtils.dpToPx(27, context),
				(int)DisplayUtils.dpToPx(22, context));
		soundParams.setMargins((int)DisplayUtils.dpToPx(1, context), 0, 0, 0);
		soundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		soundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundButton.setLayoutParams(soundParams);
						
		soundButton.setOnClickListener(new InterstitialVideoReplayClickListener(this));
		controlsLayout.addView(soundButton);
		
		// Add the button to toggle full screen
		fullScreenButton = new ImageView(context);
		fullScreenButton.setImageDrawable(iconSet.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
		
		LayoutParams fullScreenParams = new LayoutParams((int)DisplayUtils.dpToPx(27, context),
				(int)DisplayUtils.dpToPx(22, context));
		// The 9 dp left margin is measured from the sound button's right edge because of the
		// RIGHT_OF 103 rule.
		fullScreenParams.setMargins((int)DisplayUtils.dpToPx(9, context), 0, 0, 0);
		fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fullScreenParams.addRule(RelativeLayout.RIGHT_OF, 103);
		fullScreenButton.setLayoutParams(fullScreenParams);

		fullScreenButton.setOnClickListener(new InterstitialVideoClickListener(this));
		controlsLayout.addView(fullScreenButton);
	}
	
	/**
	 * The container is a square whose side is the scaled 0.890625 value, centred in this view. The
	 * widths inside it are that side less 10 dp, which matches the 5 dp padding on each side.
	 */
	@Override
	protected final void layoutContainer() {	
		// Layout the containing relativeLayout in the middle of the screen
		LayoutParams contParam = new LayoutParams(
				DisplayUtils.getScreenScaledPx(context, 0.890625),
				DisplayUtils.getScreenScaledPx(context, 0.890625));
		
		contParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(contParam);
	}
	
	@Override
	protected final void layoutWebView() {
		LayoutParams webViewLayout = new LayoutParams(
			(DisplayUtils.getScreenScaledPx(context, 0.890625)) - (int)DisplayUtils.dpToPx(10, context),
			DisplayUtils.getScreenScaledPx(context, 0.134375));
		webViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webView.setLayoutParams(webViewLayout);
	}
	
	public void setOnFullScreenButtonClickListener(FullScreenButtonListener listener) {
		fullScreenListener = listener;
	}
	
	/**
	 * Sets Bitmap drawable for ImageView thumbnailView.
	 * @param url	URL of the bitmap file.
	 */
	public final void loadThumbnail(String url) {
		// Relies on initLayout having created thumbnailView. Before that, the loader would be
		// handed a null view.
		ImageLoadTask loader = new ImageLoadTask(thumbnailView);
		loader.setCallback(new InterstitialVideoReadyListener(this, loader));
		loader.execute(url);
	}
	
	/**
	 * Flips the flag first, so each branch below sees the new mode: true means entering full
	 * screen.
	 */
	final void toggleFullScreen() {
		fullScreen = !fullScreen;
		
		if (fullScreen) {
			// On entering, wasPortrait is set from the current orientation, and landscape is
			// requested in both cases. On leaving, wasPortrait selects landscape when true and
			// portrait when false.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				wasPortrait = false;
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				wasPortrait = true;
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (wasPortrait) DisplayUtils.setScreenOrientation((Activity)context, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else DisplayUtils.setScreenOrientation((Activity)context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Entering full screen hides the web view and thumbnail and centres the video at the
		// scaled 1.3328125 by 1.0 size. The container fills the parent with square corners and no
		// padding, and the overlay moves to the right of the video.
		if (fullScreen) {
			webView.setVisibility(GONE);
			thumbnailView.setVisibility(GONE);

			LayoutParams videoViewParams = new LayoutParams(
					DisplayUtils.getScreenScaledPx(context, 1.3328125),
					DisplayUtils.getScreenScaledPx(context, 1.0));

			videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoViewParams.setMargins(0, 0, 0, 0);
			// updateViewLayout replaces the earlier params entirely, so the ABOVE 101 rule and the
			// 5 dp margin from the framed layout no longer apply.
			container.updateViewLayout(videoView, videoViewParams);

			LayoutParams contParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(0xFF201D1C);
			container.setBackgroundDrawable(shape);
			container.setPadding(0, 0, 0, 0);
			this.updateViewLayout(container, contParam);

			RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			controlsParams.addRule(RelativeLayout.RIGHT_OF, 102);
			container.updateViewLayout(controlsLayout, controlsParams);

			RelativeLayout.LayoutParams soundParams = new LayoutParams((int)DisplayUtils.dpToPx(27, context),
					(int)DisplayUtils.dpToPx(22, context));
			// Both buttons are 22 dp high. Sound spans 60 to 82 dp above the overlay's bottom and
			// full-screen spans 23 to 45 dp, so the full-screen button sits below the sound button
			// with a 15 dp gap.
			soundParams.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(60, context));
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			soundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			controlsLayout.updateViewLayout(soundButton, soundParams);

			fullScreenButton.setImageDrawable(iconSet.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_DISABLE_BUTTON));

			RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context),
					(int)DisplayUtils.dpToPx(22, context));
			fullScreenParams.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(23, context));
			fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fullScreenParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			controlsLayout.updateViewLayout(fullScreenButton, fullScreenParams);
			// Close is hidden in full screen. closeAd handles leaving full screen instead.
			this.closeButton.setVisibility(GONE);
		} else {
			// Leaving full screen restores the framed layout. The web view is shown again, but
			// thumbnailView stays GONE.
			webView.setVisibility(VISIBLE);

			LayoutParams videoViewParams = new LayoutParams(
					DisplayUtils.getScreenScaledPx(context, 0.890625) - (int)DisplayUtils.dpToPx(10, context),
					DisplayUtils.getScreenScaledPx(context, 0.64375));
			videoViewParams.addRule(RelativeLayout.ABOVE, 101);
			videoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoViewParams.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(5, context));
			container.updateViewLayout(videoView, videoViewParams);

			LayoutParams contParam = new LayoutParams(
					DisplayUtils.getScreenScaledPx(context, 0.890625),
					DisplayUtils.getScreenScaledPx(context, 0.890625));

			contParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			GradientDrawable shape = new GradientDrawable();
			// Corner radius 8 and 5 dp padding bring back the framed look that full screen
			// removed.
			shape.setCornerRadius(8);
			shape.setColor(0xFF201D1C);
			container.setBackgroundDrawable(shape);
			int padding = (int) DisplayUtils.dpToPx(5, context);
			container.setPadding(padding, padding, padding, padding);
			this.updateViewLayout(container, contParam);

			// Fresh params without RIGHT_OF 102, so the overlay again covers the whole container.
			container.updateViewLayout(controlsLayout,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			LayoutParams soundParams = new LayoutParams((int)DisplayUtils.dpToPx(27, context),
					(int)DisplayUtils.dpToPx(22, context));
			soundParams.setMargins((int)DisplayUtils.dpToPx(1, context), 0, 0, 0);
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			controlsLayout.updateViewLayout(soundButton, soundParams);

			fullScreenButton.setImageDrawable(iconSet.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));

			LayoutParams fullScreenParams = new LayoutParams((int)DisplayUtils.dpToPx(27, context),
					(int)DisplayUtils.dpToPx(22, context));
			fullScreenParams.setMargins((int)DisplayUtils.dpToPx(9, context), 0, 0, 0);
			fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			fullScreenParams.addRule(RelativeLayout.RIGHT_OF, 103);
			controlsLayout.updateViewLayout(fullScreenButton, fullScreenParams);

			this.closeButton.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Loads new Video into VideoView
	 * @param url	URL string for video.
	 */
	public void setVideoURL(String url) {
		// A null URL only logs a warning and leaves whatever video was set before.
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
		} else {
			AdLogger.warn("Null video URL");
		}
	}
	
	@Override
	protected final void closeAd() {
		
		// Nothing happens when the video view has not been created.
		if (videoView != null) {
			if (fullScreen) {
				toggleFullScreen();
				// Leaving full screen requests an orientation change. RestoreLayoutRunnable is
				// posted 500 ms later on the calling thread's looper, and the ad stays open, so a
				// close while in full screen only exits full screen.
				new Handler().postDelayed(new RestoreLayoutRunnable(this), 500);
				return;
			}
			
			// Only an ad hosted in WSAdActivity finishes its activity here. In any other context,
			// a close outside full screen does nothing in this method.
			if (context instanceof WSAdActivity) {
				((Activity)context).finish();
				return;
			}
		}
	} 
	
	@Override
	public final void destroy() {
		super.destroy();
		// Clears the reference only; the player is not stopped or released here.
		if (mediaPlayer != null) mediaPlayer = null;
	}

	/**
	 * Marks the video as muted.
	 */
	static void resetMuted(InterstitialVideoView view) {
		// Sets the flag only. The player's volume and the button icon are left as they were.
		view.muted = true;
	}

	/**
	 * Switches the sound on or off and updates the button icon.
	 */
	static void toggleSound(InterstitialVideoView view, ImageView button) {
		// Example: from the initial muted=true, the first call sets muted to false, volume 1.0 on
		// both channels and the sound-on icon. The next call mutes again. Throws if mediaPlayer is
		// still null.
		view.muted = !view.muted;
		if (view.muted) {
			view.mediaPlayer.setVolume(0.0F, 0.0F);
			button.setImageDrawable(view.iconSet.getDrawable(view.context, ButtonIcon.INTERSTITIAL_SOUND_DISABLE_BUTTON));
			return;
		}
		view.mediaPlayer.setVolume(1.0F, 1.0F);
		button.setImageDrawable(view.iconSet.getDrawable(view.context, ButtonIcon.INTERSTITIAL_SOUND_BUTTON));
	}

	static void startVideo(InterstitialVideoView view) {
		// Does nothing when initLayout has not created the video view.
		if (view.videoView != null) {
			view.videoView.start();
		}
	}
}
