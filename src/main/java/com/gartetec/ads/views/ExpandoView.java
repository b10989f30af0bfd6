/*
 * A panel ad that slides in from the bottom or top edge and shows a thumbnail. When videoType is
 * 1, it also shows a VideoView with sound, full-screen and close controls. All sizes come from the
 * screen size once in buildLayout and are recomputed when toggleFullScreen switches between the
 * docked and full-screen layouts, changing orientation and layout params in place. Listener and
 * runnable classes in this package drive the flow through the static helpers and package-visible
 * fields: slideIn starts playback and the slide-in animation, and slideOut leaves full screen
 * first, then plays the slide-out animation. Nothing in this class assigns mediaPlayer, so
 * toggleSound needs it set from outside first.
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
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.core.ImageLoadTask;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.ads.config.Span;
import com.gartetec.utils.DisplayUtils;

public class ExpandoView extends RelativeLayout
{

    public ExpandoView(Context context)
    {
        super(context);
        // These defaults are repeated in both constructors, so a new field default has to go into
        // each.
        gravity = Gravity.BOTTOM;
        portraitBefore = false;
        videoEnded = false;
        muted = true;
        hiddenOnce = false;
        wasVisible = false;
        fullScreen = false;
        videoType = 1;
        duration = 0;
        preparedListener = new ExpandoViewPreparedListener(this);
        touchListener = new ExpandoViewTouchListener(this);
        this.context = context;
        // Must come last, because buildLayout reads gravity, videoType and both listeners set
        // above.
        buildLayout();
    }

    public ExpandoView(Context context, int position, int mode)
    {
        super(context);
        gravity = Gravity.BOTTOM;
        portraitBefore = false;
        videoEnded = false;
        muted = true;
        hiddenOnce = false;
        wasVisible = false;
        fullScreen = false;
        videoType = 1;
        duration = 0;
        preparedListener = new ExpandoViewPreparedListener(this);
        touchListener = new ExpandoViewTouchListener(this);
        this.context = context;
        // Overrides the BOTTOM default before buildLayout reads it. Any value other than
        // Gravity.BOTTOM is treated as top placement: the divider goes to the bottom edge and the
        // view slides in from above.
        gravity = position;
        // Only mode 1 builds the video view and its sound and full-screen buttons; any other value
        // gives a thumbnail-only panel.
        videoType = mode;
        buildLayout();
    }

    private void buildLayout()
    {
        drawableFactory = EmbeddedImage.getInstance();
        screenInfo = DisplayUtils.getScreenSize(context);
        // The docked width is the smaller screen dimension when isExpanding is true, else the
        // larger. For example, on a 1080 by 1920 screen with isExpanding true, expandedWidth is
        // 1080 and expandedHeight is 810.
        if(screenInfo.isExpanding())
            expandedWidth = screenInfo.getMin();
        else
            expandedWidth = screenInfo.getMax();
        expandedHeight = (int)(expandedWidth * 0.75D);
        width = expandedWidth;
        // The extra 60 dp covers the 32 dp top and 27 dp bottom margins given to the thumbnail and
        // video, so height is the full panel height used by the slide animations.
        height = expandedHeight + (int)DisplayUtils.dpToPx(60F, context);
        // Hidden at first, so the first switch to VISIBLE is the first showing tracked by
        // onVisibilityChanged.
        setVisibility(INVISIBLE);
        setBackgroundColor(Color.BLACK);
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);
        videoContainer = new RelativeLayout(context);
        rootLayout.addView(videoContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(expandedWidth, expandedHeight);
        layoutparams.setMargins(0, (int)DisplayUtils.dpToPx(32F, context), 0, (int)DisplayUtils.dpToPx(27F, context));
        layoutparams.addRule(ALIGN_PARENT_BOTTOM);
        layoutparams.addRule(CENTER_HORIZONTAL);
        thumbnail.setLayoutParams(layoutparams);
        // Added before the video view, so the video draws over the thumbnail, which sits in the
        // same slot with the same size and margins.
        rootLayout.addView(thumbnail);
        if(videoType == 1)
        {
            videoView = new VideoView(context);
            // Id 102 is the anchor for the RIGHT_OF rule toggleFullScreen gives to videoContainer.
            videoView.setId(102);
            videoView.setBackgroundColor(Color.BLACK);
            videoView.requestFocus();
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnTouchListener(touchListener);
            videoView.setOnCompletionListener(new ExpandoCompletionListener(this));
            mediaController = new MediaController(context);
            android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(expandedWidth, expandedHeight);
            layoutparams1.setMargins(0, (int)DisplayUtils.dpToPx(32F, context), 0, (int)DisplayUtils.dpToPx(27F, context));
            layoutparams1.addRule(ALIGN_PARENT_BOTTOM);
            layoutparams1.addRule(CENTER_HORIZONTAL);
            videoView.setLayoutParams(layoutparams1);
            rootLayout.addView(videoView);
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(VISIBLE);
            android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(20F, context), (int)DisplayUtils.dpToPx(20F, context));
            layoutparams2.addRule(CENTER_IN_PARENT);
            rootLayout.addView(progressBar, layoutparams2);
            soundButton = new ImageView(context);
            // Id 101 is the anchor for fullScreenButton's RIGHT_OF rule, which keeps the two
            // buttons side by side at top left.
            soundButton.setId(101);
            soundButton.setImageDrawable(drawableFactory.getDrawable(context, ButtonIcon.EXPANDO_SOUND_BUTTON_DISABLE));
            android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(27F, context));
            layoutparams3.setMargins((int)DisplayUtils.dpToPx(10F, context), (int)DisplayUtils.dpToPx(4F, context), 0, 0);
            layoutparams3.addRule(ALIGN_PARENT_TOP);
            layoutparams3.addRule(ALIGN_PARENT_LEFT);
            soundButton.setLayoutParams(layoutparams3);
            soundButton.setOnClickListener(new ExpandoReplayClickListener(this));
            // The buttons live in videoContainer, which fills rootLayout, so they overlay the
            // video instead of taking space from it.
            videoContainer.addView(soundButton);
            fullScreenButton = new ImageView(context);
            fullScreenButton.setImageDrawable(drawableFactory.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
            android.widget.RelativeLayout.LayoutParams layoutparams4 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(22F, context));
            layoutparams4.setMargins((int)DisplayUtils.dpToPx(10F, context), (int)DisplayUtils.dpToPx(7F, context), (int)DisplayUtils.dpToPx(10F, context), 0);
            layoutparams4.addRule(ALIGN_PARENT_TOP);
            layoutparams4.addRule(RIGHT_OF, 101);
            fullScreenButton.setLayoutParams(layoutparams4);
            fullScreenButton.setOnClickListener(new ExpandoViewClickListener(this));
            videoContainer.addView(fullScreenButton);
        }
        // The close button is built in both modes, unlike the video controls above.
        closeButton = new ImageView(context);
        closeButton.setImageDrawable(drawableFactory.getDrawable(context, ButtonIcon.GENERIC_CLOSE_BUTTON));
        android.widget.RelativeLayout.LayoutParams layoutparams5 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(27F, context));
        layoutparams5.setMargins(0, (int)DisplayUtils.dpToPx(4F, context), (int)DisplayUtils.dpToPx(10F, context), 0);
        layoutparams5.addRule(ALIGN_PARENT_TOP);
        layoutparams5.addRule(ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(layoutparams5);
        closeButton.setOnClickListener(new ExpandoHideClickListener(this));
        rootLayout.addView(closeButton);
        divider = new FrameLayout(context);
        divider.setBackgroundColor(Color.GRAY);
        android.widget.RelativeLayout.LayoutParams layoutparams6 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)DisplayUtils.dpToPx(2F, context));
        // The divider sits on the edge that faces the rest of the screen: the top when docked at
        // the bottom, the bottom when docked at the top.
        if(gravity == Gravity.BOTTOM)
            layoutparams6.addRule(ALIGN_PARENT_TOP);
        else
            layoutparams6.addRule(ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(layoutparams6);
        rootLayout.addView(divider);
        if(gravity == Gravity.BOTTOM)
        {
            // Both animations move by the full panel height. With a height of 900, slide-in starts
            // 900 px below the resting place and ends at 0, and slide-out does the reverse.
            slideInAnimation = new TranslateAnimation(0.0F, 0.0F, height, 0.0F);
            slideOutAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, height);
        } else
        {
            // Negative offsets make the top-docked panel enter from above and leave upward.
            slideOutAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -1 * height);
            slideInAnimation = new TranslateAnimation(0.0F, 0.0F, -1 * height, 0.0F);
        }
        slideInAnimation.setAnimationListener(new ExpandoAnimationListener(this));
        slideInAnimation.setFillEnabled(true);
        // Fill-after keeps the end position; without it the panel would snap back to its start
        // once the animation ended.
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(1000L);
        slideOutAnimation.setAnimationListener(new ExpandoSlideOutListener(this));
        // Here fill-after keeps the panel off screen once slide-out finishes, instead of jumping
        // back into view.
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setFillEnabled(true);
        slideOutAnimation.setDuration(1000L);
        addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        // Android also calls this when an ancestor's visibility changes, so hiding the parent
        // counts too.
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == VISIBLE)
        {
            wasVisible = true;
            if(hiddenOnce)
                (new Handler()).postDelayed(new ExpandoHideRunnable(this), 400L);
            return;
        }
        if(wasVisible)
            hiddenOnce = true;
        wasVisible = false;
    }

    final void toggleFullScreen()
    {
        // The flag is flipped first, so every branch below builds the layout for the new state.
        fullScreen = !fullScreen;
        if(fullScreen)
        {
            // portraitBefore ends up true when the screen was not in portrait. On leaving full
            // screen, true restores landscape and false restores portrait.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                portraitBefore = false;
            else
                portraitBefore = true;
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // -1 equals LayoutParams.MATCH_PARENT, so getAdWidth and getAdHeight report -1 while
            // in full screen.
            width = -1;
            height = -1;
            // The full-screen video box is 4:3 from the chosen height. For example, with a screen
            // minimum of 1080 it is 1440 by 1080.
            if(screenInfo.isExpanding())
            {
                expandedHeight = screenInfo.getMin();
                expandedWidth = expandedHeight * 4 / 3;
            } else
            {
                expandedHeight = screenInfo.getMax();
                expandedWidth = expandedHeight * 4 / 3;
            }
            rootLayout.updateViewLayout(videoContainer, new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutparams.addRule(CENTER_IN_PARENT);
            GradientDrawable gradientdrawable = new GradientDrawable();
            gradientdrawable.setColor(0xff201d1c);
            rootLayout.setBackgroundDrawable(gradientdrawable);
            rootLayout.setPadding(0, 0, 0, 0);
            updateViewLayout(rootLayout, layoutparams);
            android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutparams2.addRule(RIGHT_OF, 102);
            // These params replace the ones set just above, leaving the container placed right of
            // the video view with id 102.
            rootLayout.updateViewLayout(videoContainer, layoutparams2);
            android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(27F, context));
            layoutparams3.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(60F, context));
            layoutparams3.addRule(ALIGN_PARENT_BOTTOM);
            layoutparams3.addRule(CENTER_HORIZONTAL);
            // In full screen both buttons are centred at the bottom: sound 60 dp up, the
            // full-screen button 23 dp up.
            videoContainer.updateViewLayout(soundButton, layoutparams3);
            fullScreenButton.setImageDrawable(drawableFactory.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_DISABLE_BUTTON));
            android.widget.RelativeLayout.LayoutParams layoutparams4 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(22F, context));
            layoutparams4.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(23F, context));
            layoutparams4.addRule(ALIGN_PARENT_BOTTOM);
            layoutparams4.addRule(CENTER_HORIZONTAL);
            videoContainer.updateViewLayout(fullScreenButton, layoutparams4);
            // Close and divider are hidden only while in full screen and are shown again when
            // leaving it.
            closeButton.setVisibility(GONE);
            divider.setVisibility(GONE);
        } else
        {
            if(portraitBefore)
                DisplayUtils.setScreenOrientation((Activity)context, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                DisplayUtils.setScreenOrientation((Activity)context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Same sizing as buildLayout, so the docked size comes back even if full screen
            // changed expandedWidth and expandedHeight.
            if(screenInfo.isExpanding())
                expandedWidth = screenInfo.getMin();
            else
                expandedWidth = screenInfo.getMax();
            expandedHeight = (int)(expandedWidth * 0.75D);
            width = expandedWidth;
            height = expandedHeight + (int)DisplayUtils.dpToPx(60F, context);
            rootLayout.updateViewLayout(videoContainer, new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            android.widget.RelativeLayout.LayoutParams layoutparams5 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(27F, context));
            layoutparams5.setMargins((int)DisplayUtils.dpToPx(10F, context), (int)DisplayUtils.dpToPx(4F, context), 0, 0);
            layoutparams5.addRule(ALIGN_PARENT_TOP);
            layoutparams5.addRule(ALIGN_PARENT_LEFT);
            videoContainer.updateViewLayout(soundButton, layoutparams5);
            fullScreenButton.setImageDrawable(drawableFactory.getDrawable(context, ButtonIcon.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
            android.widget.RelativeLayout.LayoutParams layoutparams6 = new android.widget.RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27F, context), (int)DisplayUtils.dpToPx(22F, context));
            layoutparams6.setMargins((int)DisplayUtils.dpToPx(10F, context), (int)DisplayUtils.dpToPx(7F, context), (int)DisplayUtils.dpToPx(10F, context), 0);
            layoutparams6.addRule(ALIGN_PARENT_TOP);
            layoutparams6.addRule(RIGHT_OF, 101);
            videoContainer.updateViewLayout(fullScreenButton, layoutparams6);
            closeButton.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        }
        // The listener is called after the controls are rearranged but before the video view is
        // resized below.
        if(fullScreenListener != null)
            fullScreenListener.onFullScreen();
        if(fullScreen)
        {
            // In full screen the video drops the 32 dp and 27 dp margins it has when docked.
            android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(expandedWidth, expandedHeight);
            layoutparams1.addRule(ALIGN_PARENT_BOTTOM);
            layoutparams1.addRule(CENTER_HORIZONTAL);
            rootLayout.updateViewLayout(videoView, layoutparams1);
            return;
        } else
        {
            android.widget.RelativeLayout.LayoutParams layoutparams7 = new android.widget.RelativeLayout.LayoutParams(expandedWidth, expandedHeight);
            layoutparams7.setMargins(0, (int)DisplayUtils.dpToPx(32F, context), 0, (int)DisplayUtils.dpToPx(27F, context));
            layoutparams7.addRule(ALIGN_PARENT_BOTTOM);
            layoutparams7.addRule(CENTER_HORIZONTAL);
            rootLayout.updateViewLayout(videoView, layoutparams7);
            return;
        }
    }

    public void setOnFullScreenButtonClickListener(ExpandoFullScreenListener listener)
    {
        fullScreenListener = listener;
    }

    public final void loadThumbnail(String url)
    {
        // The thumbnail is loaded into the ImageView by the task, and its callback receives both
        // this view and the task.
        ImageLoadTask imageloadtask = new ImageLoadTask(thumbnail);
        imageloadtask.setCallback(new ExpandoViewReadyListener(this, imageloadtask));
        imageloadtask.execute(url);
    }

    public void setVideoURL(String s)
    {
        // A null URL is only logged. videoView exists only when videoType is 1.
        if(s != null)
            videoView.setVideoURI(Uri.parse(s));
        else
            AdLogger.warn("Null video URL");
    }

    /**
     * Returns the docked panel width, or -1 while in full screen.
     */
    public final int getAdWidth()
    {
        return width;
    }

    /**
     * Returns expandedHeight plus 60 dp when docked, or -1 while in full screen.
     */
    public final int getAdHeight()
    {
        return height;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public final void releasePlayer()
    {
        // Does nothing until mediaPlayer has been assigned.
        if(mediaPlayer != null)
            mediaPlayer.release();
    }

    static void markMuted(ExpandoView expandoview)
    {
        // Sets the flag only; it changes neither the volume nor the sound icon.
        expandoview.muted = true;
    }

    static void markVideoEnded(ExpandoView expandoview)
    {
        expandoview.videoEnded = true;
    }

    // Shows the thumbnail again and slides the view out, leaving full screen first if needed.
    static void slideOut(ExpandoView expandoview)
    {
        // Without a video view there is nothing to swap back, and the slide starts at once.
        if(expandoview.videoView != null)
        {
            // The thumbnail replaces the video so the panel shows a still image as it leaves.
            expandoview.thumbnail.setVisibility(VISIBLE);
            expandoview.videoView.setVisibility(GONE);
            if(expandoview.fullScreen)
            {
                // Full screen is left first, and the slide-out waits 500 ms in a runnable. The
                // return stops the animation from also starting now, over the changing layout.
                expandoview.toggleFullScreen();
                (new Handler()).postDelayed(new ExpandoSlideOutRunnable(expandoview), 500L);
                return;
            }
        }
        expandoview.startAnimation(expandoview.slideOutAnimation);
    }

    static void toggleSound(ExpandoView expandoview, ImageView imageview)
    {
        // Flips the flag, then sets the volume to 0 or 1 on both channels and swaps the icon on
        // the given image view to match. mediaPlayer must be non-null here.
        expandoview.muted = !expandoview.muted;
        if(expandoview.muted)
        {
            expandoview.mediaPlayer.setVolume(0.0F, 0.0F);
            imageview.setImageDrawable(expandoview.drawableFactory.getDrawable(expandoview.context, ButtonIcon.EXPANDO_SOUND_BUTTON_DISABLE));
            return;
        }
        expandoview.mediaPlayer.setVolume(1.0F, 1.0F);
        imageview.setImageDrawable(expandoview.drawableFactory.getDrawable(expandoview.context, ButtonIcon.EXPANDO_SOUND_BUTTON));
    }

    static void slideIn(ExpandoView expandoview)
    {
        // Playback starts before the animation so the video runs while the panel slides in.
        if(expandoview.videoView != null)
            expandoview.videoView.start();
        expandoview.startAnimation(expandoview.slideInAnimation);
    }

    static void scheduleTimer(ExpandoView expandoview, int delay)
    {
        (new Handler()).postDelayed(new ExpandoDelayedHideRunnable(expandoview), delay);
    }

    private int gravity;
    /**
     * Size of the video and thumbnail box; docked it is 4:3 from the screen, and in full screen it
     * is 4:3 from the screen height.
     */
    private int expandedWidth;
    private int expandedHeight;
    /**
     * Reported panel size: the docked size, or -1 (MATCH_PARENT) while in full screen.
     */
    private int width;
    private int height;
    android.view.animation.TranslateAnimation slideInAnimation;
    android.view.animation.TranslateAnimation slideOutAnimation;
    boolean videoEnded;
    private RelativeLayout rootLayout;
    private RelativeLayout videoContainer;
    Context context;
    private Span screenInfo;
    EmbeddedImage drawableFactory;
    VideoView videoView;
    ProgressBar progressBar;
    ImageView thumbnail;
    boolean muted;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    /**
     * 1 builds the video controls; any other value gives a thumbnail-only panel.
     */
    int videoType;
    int duration;
    private ImageView fullScreenButton;
    ImageView soundButton;
    private ImageView closeButton;
    private FrameLayout divider;
    private ExpandoFullScreenListener fullScreenListener;
    /**
     * Set once the panel has been visible and then hidden; after that, each re-showing schedules
     * the hide runnable.
     */
    boolean hiddenOnce;
    private boolean wasVisible;
    boolean fullScreen;
    private boolean portraitBefore;
    private MediaPlayer.OnPreparedListener preparedListener;
    private android.view.View.OnTouchListener touchListener;
}
