/*
 * Browser-style toolbar showing a logo plus back, forward, reload and close buttons as image
 * views. Sizes and margins are scaled from a 1080-pixel design by the screen's smaller dimension.
 * Each button's click goes through its own small listener class, which reports a BUTTON_* id to
 * the single buttonListener set with setOnButtonClickListener. The enable and disable methods only
 * swap the image shown: back, forward and reload start with their disabled image, and the
 * state-list drawables built in initLayout are put in by the enable methods.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.gartetec.ads.config.Span;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.utils.DisplayUtils;

public class ToolBar extends RelativeLayout {
  /** Ids handed to ToolBarButtonListener; the close view is the stop button. */
  public static final int BUTTON_BACK = 1, BUTTON_FORWARD = 2, BUTTON_STOP = 3, BUTTON_RELOAD = 4, BUTTON_LOCATION = 5;

  /**
   * Created once in initLayout. The enable and disable methods change only their images.
   */
  private ImageView logoView, backView, forwardView, reloadView, closeView;
  private Context context;
  private Span screenMetrics;
  /**
   * Shared source of every toolbar drawable, also used later by the disable methods to fetch the
   * disabled images again.
   */
  private EmbeddedImage themeManager;

  /**
   * State-aware images built once in initLayout and put into the button views by the enable
   * methods. Close gets its drawable at once.
   */
  StateListDrawable backDrawable, forwardDrawable, reloadDrawable, closeDrawable;

  /**
   * Null until set, and each click listener checks for null before reporting, so clicks are
   * ignored until a listener is registered.
   */
  ToolBarButtonListener buttonListener;

  public ToolBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initLayout();
  }

  public ToolBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initLayout();
  }

  public ToolBar(Context context) {
    super(context);
    this.context = context;
    initLayout();
  }

  /**
   * Sets the Layout for the views
   */
  private void initLayout() {
    themeManager = EmbeddedImage.getInstance();
    // Deprecated setter kept for its wide API support. It paints the themed toolbar background
    // behind all the buttons.
    setBackgroundDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACKGROUND));

    logoView = new ImageView(context);
    backView = new ImageView(context);
    forwardView = new ImageView(context);
    reloadView = new ImageView(context);
    closeView = new ImageView(context);

    // The logo has a single static image and no click listener.
    logoView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_GARTETEC_LOGO));
    // The disabled image is passed for both the pressed and the focused state, so a pressed back
    // button shows its disabled look.
    backDrawable = createButtonDrawable(
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACK_BUTTON),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACK_BUTTON_DISABLE),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACK_BUTTON_DISABLE)
    );
    forwardDrawable = createButtonDrawable(
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_FORWARD_BUTTON),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_FORWARD_BUTTON_DISABLE),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_FORWARD_BUTTON_DISABLE)
    );
    reloadDrawable = createButtonDrawable(
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_RELOAD_BUTTON),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_RELOAD_BUTTON_DISABLE),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_RELOAD_BUTTON_DISABLE)
    );
    closeDrawable = createButtonDrawable(
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_CLOSE_BUTTON),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_CLOSE_BUTTON_DISABLE),
        themeManager.getDrawable(context, ButtonIcon.TOOLBAR_CLOSE_BUTTON_DISABLE)
    );
    // Back, reload and forward start in their disabled look until the matching enable method is
    // called.
    backView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACK_BUTTON_DISABLE));
    reloadView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_RELOAD_BUTTON_DISABLE));
    forwardView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_FORWARD_BUTTON_DISABLE));
    // Close is the only button that starts with its stateful, enabled drawable.
    closeView.setImageDrawable(closeDrawable);

    // Get screen dimensions
    screenMetrics = DisplayUtils.getScreenSize(context);

    // Calculate scales for all of the images, relative to a 1080 pixel design
    double pixelUnit = (screenMetrics.getMin() / 1080.0F);

    // All sizes are truncated to int after scaling. On a 720×1280 screen the factor is 720/1080 ≈
    // 0.667, so the 52×54 logo becomes 34×36 px.
    RelativeLayout.LayoutParams
        logoParameters = new RelativeLayout.LayoutParams(
        (int) (52 * pixelUnit), (int) (54 * pixelUnit));
    logoParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    logoParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    logoParameters.setMargins((int) (49 * pixelUnit), (int) (32 * pixelUnit), 0, 0);
    logoView.setLayoutParams(logoParameters);

    RelativeLayout.LayoutParams
        backButtonParameters = new RelativeLayout.LayoutParams(
        (int) (69 * pixelUnit), (int) (69 * pixelUnit));
    backButtonParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    backButtonParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // The back button sits 291 design units from the left. At a factor of 0.667 that is 194 px,
    // which mirrors reload's 292-unit right margin around the centred forward button.
    backButtonParameters.setMargins((int) (291 * pixelUnit), (int) (27 * pixelUnit), 0, 0);
    backView.setLayoutParams(backButtonParameters);


    RelativeLayout.LayoutParams
        forwardButtonParameters = new RelativeLayout.LayoutParams(
        (int) (69 * pixelUnit), (int) (69 * pixelUnit));
    // The forward button is centred horizontally, so it needs no side margin and only a top
    // offset.
    forwardButtonParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
    forwardButtonParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    forwardButtonParameters.setMargins(0, (int) (27 * pixelUnit), 0, 0);
    forwardView.setLayoutParams(forwardButtonParameters);

    RelativeLayout.LayoutParams
        reloadParameters = new RelativeLayout.LayoutParams(
        (int) (69 * pixelUnit), (int) (69 * pixelUnit));
    reloadParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    reloadParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    reloadParameters.setMargins(0, (int) (27 * pixelUnit), (int) (292 * pixelUnit), 0);
    reloadView.setLayoutParams(reloadParameters);

    RelativeLayout.LayoutParams
        closeParameters = new RelativeLayout.LayoutParams(
        (int) (85 * pixelUnit), (int) (86 * pixelUnit));
    closeParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    closeParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    closeParameters.setMargins(0, (int) (22 * pixelUnit), (int) (42 * pixelUnit), 0);
    closeView.setLayoutParams(closeParameters);

    // Each listener keeps a reference to this toolbar and reads buttonListener at click time, so a
    // listener set later still receives clicks.
    backView.setOnClickListener(new ToolBarBackClickListener(this));
    forwardView.setOnClickListener(new ToolBarForwardClickListener(this));
    reloadView.setOnClickListener(new ToolBarReloadClickListener(this));
    closeView.setOnClickListener(new ToolBarCloseClickListener(this));

    // Children are drawn in the order they are added, so any later view would paint over an
    // earlier one where they overlap.
    this.addView(logoView);
    this.addView(backView);
    this.addView(forwardView);
    this.addView(reloadView);
    this.addView(closeView);
  }


  /**
   * Creates corresponding drawable for button
   * @param d1 First drawable
   * @param d2 Second drawable
   * @param d3 Third drawable
   * @return StateListDrawable
   */
  private static StateListDrawable createButtonDrawable(Drawable d1, Drawable d2, Drawable d3) {
    // StateListDrawable uses the first entry that matches the view's state, so the order below
    // matters. The pressed+enabled entry must come before plain enabled, or pressing would show
    // d1.
    StateListDrawable drawable = new StateListDrawable();
    /* pressed */
    drawable.addState(View.PRESSED_ENABLED_STATE_SET, d2);

    /* enabled and focused */
    drawable.addState(View.ENABLED_FOCUSED_STATE_SET, d3);

    /* normal  */
    drawable.addState(View.ENABLED_STATE_SET, d1);

    /* focused */
    drawable.addState(View.FOCUSED_STATE_SET, d3);

    /* default */
    drawable.addState(View.EMPTY_STATE_SET, d1);
    // EMPTY_STATE_SET matches every state and is added last, so it acts as the fallback. Anything
    // added after it would never be chosen.
    return drawable;
  }

  /**
   * Set event listener for all toolbar buttons
   * @param listener ToolBarButtonListener
   */
  public void setOnButtonClickListener(ToolBarButtonListener listener) {
    // Replaces any earlier listener. Passing null makes every button click do nothing.
    this.buttonListener = listener;
  }

  /**
   * Couple of methods to enable / disable specific toolbar buttons
   */
  public final void enableBackButton() {
    // Swaps in the state-list drawable, so the button shows pressed and focused feedback again.
    backView.setImageDrawable(backDrawable);
  }

  public final void enableForwardButton() {
    forwardView.setImageDrawable(forwardDrawable);
  }

  public final void enableReloadButton() {
    reloadView.setImageDrawable(reloadDrawable);
  }

  public final void disableBackButton() {
    // Only the image changes: the click listener set in initLayout stays attached, and clicks are
    // still reported.
    backView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_BACK_BUTTON_DISABLE
    ));
  }

  public final void disableForwardButton() {
    forwardView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_FORWARD_BUTTON_DISABLE));
  }

  public final void disableStopButton() {
    // Shows the close button's disabled image in place of its stateful drawable.
    closeView.setImageDrawable(themeManager.getDrawable(context, ButtonIcon.TOOLBAR_CLOSE_BUTTON_DISABLE));
  }
}
