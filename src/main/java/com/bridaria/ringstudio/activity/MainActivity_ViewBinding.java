/*
 * Looks up MainActivity's views by id inside a root view, casts each to its declared type, writes
 * it into the activity's fields and hooks debounced click listeners that forward to the activity's
 * handler methods. All binding happens in the constructor, which is meant to run on the UI thread,
 * and unbind reverses it once by nulling the activity's fields and detaching every listener. The
 * class keeps its own references to the nine clickable views so their listeners can still be
 * removed after the activity's fields are cleared.
 */
package com.bridaria.ringstudio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridaria.ringstudio.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as already unbound.
   */
  private MainActivity target;

  /**
   * Untyped references to each clickable view, used only by unbind to remove listeners;
   * maskSelectionPanelNoMaskIbView is the only reference to the no-mask button, since the activity
   * has no field for it.
   */
  private View toolbarMaskIbView;
  private View toolbarEffectIbView;
  private View toolbarFrameIbView;
  private View maskSelectionPanelBackIbView;
  private View frameSelectionPanelBackIBView;
  private View frameSelectionPanelNoFrameIBView;
  private View effectSelectionPanelBackIBView;
  private View effectSelectionPanelNoEffectIBView;
  private View maskSelectionPanelNoMaskIbView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so every id below must already be in the
    // activity's view hierarchy or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Temporary slot reused for each clickable view between lookup, field assignment and listener
    // setup.
    View view;
    // The quoted description only feeds the exception message when the id is missing or the view
    // has the wrong type.
    target.bottomControlPanelFrameLayout = Utils.findRequiredViewAsType(source, R.id.bottom_control_panel_frame_layout, "field 'bottomControlPanelFrameLayout'", FrameLayout.class);
    target.toolbarFrameLayout = Utils.findRequiredViewAsType(source, R.id.bottom_toolbar_frame_layout, "field 'toolbarFrameLayout'", FrameLayout.class);
    // Clickable views are fetched untyped first so the same object can be saved for unbind and
    // given a listener, then cast separately for the activity's field.
    view = Utils.findRequiredView(source, R.id.toolbar_mask_icon_ib, "field 'toolbarMaskIb' and method 'onToolbarIconClick'");
    target.toolbarMaskIb = Utils.castView(view, R.id.toolbar_mask_icon_ib, "field 'toolbarMaskIb'", ImageButton.class);
    toolbarMaskIbView = view;
    // Butter Knife's debouncing listener ignores further clicks until it re-enables itself with a
    // post after an accepted click, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageButton for the handler's parameter, and the
        // name and index arguments only describe a failed cast. All three toolbar buttons call
        // onToolbarIconClick, so that method has to tell them apart by the button it receives.
        target.onToolbarIconClick(Utils.castParam(p0, "doClick", 0, "onToolbarIconClick", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_effect_ib, "field 'toolbarEffectIb' and method 'onToolbarIconClick'");
    target.toolbarEffectIb = Utils.castView(view, R.id.toolbar_effect_ib, "field 'toolbarEffectIb'", ImageButton.class);
    toolbarEffectIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarIconClick(Utils.castParam(p0, "doClick", 0, "onToolbarIconClick", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_frame_ib, "field 'toolbarFrameIb' and method 'onToolbarIconClick'");
    target.toolbarFrameIb = Utils.castView(view, R.id.toolbar_frame_ib, "field 'toolbarFrameIb'", ImageButton.class);
    toolbarFrameIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarIconClick(Utils.castParam(p0, "doClick", 0, "onToolbarIconClick", 0, ImageButton.class));
      }
    });
    // This back button and the no-mask button bound further down share
    // onMaskSelectionPanelFixedIconClick.
    view = Utils.findRequiredView(source, R.id.mask_selection_panel_back_ib, "field 'maskSelectionPanelBackIb' and method 'onMaskSelectionPanelFixedIconClick'");
    target.maskSelectionPanelBackIb = Utils.castView(view, R.id.mask_selection_panel_back_ib, "field 'maskSelectionPanelBackIb'", ImageButton.class);
    maskSelectionPanelBackIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskSelectionPanelFixedIconClick(Utils.castParam(p0, "doClick", 0, "onMaskSelectionPanelFixedIconClick", 0, ImageButton.class));
      }
    });
    // Containers and lists get no listener, so they are fetched directly as their type and need no
    // private reference.
    target.maskSelectionPanelLinear = Utils.findRequiredViewAsType(source, R.id.mask_selection_panel_linear, "field 'maskSelectionPanelLinear'", LinearLayout.class);
    target.maskSelectionRecyclerView = Utils.findRequiredViewAsType(source, R.id.mask_selection_panel_recycler_view, "field 'maskSelectionRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.frame_selection_panel_back_ib, "field 'frameSelectionPanelBackIB' and method 'onFrameSelectionPanelBackIBClick'");
    target.frameSelectionPanelBackIB = Utils.castView(view, R.id.frame_selection_panel_back_ib, "field 'frameSelectionPanelBackIB'", ImageButton.class);
    frameSelectionPanelBackIBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrameSelectionPanelBackIBClick(Utils.castParam(p0, "doClick", 0, "onFrameSelectionPanelBackIBClick", 0, ImageButton.class));
      }
    });
    target.frameSelectionPanelLinearLayout = Utils.findRequiredViewAsType(source, R.id.frame_selection_panel_linear_layout, "field 'frameSelectionPanelLinearLayout'", LinearLayout.class);
    target.frameSelectionRecyclerView = Utils.findRequiredViewAsType(source, R.id.frame_selection_panel_recycler_view, "field 'frameSelectionRecyclerView'", RecyclerView.class);
    // The no-frame button reuses onFrameSelectionPanelBackIBClick, the same handler as the frame
    // back button, so that method must check which button was pressed to act differently.
    view = Utils.findRequiredView(source, R.id.frame_selection_panel_no_frame_ib, "field 'frameSelectionPanelNoFrameIB' and method 'onFrameSelectionPanelBackIBClick'");
    target.frameSelectionPanelNoFrameIB = Utils.castView(view, R.id.frame_selection_panel_no_frame_ib, "field 'frameSelectionPanelNoFrameIB'", ImageButton.class);
    frameSelectionPanelNoFrameIBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrameSelectionPanelBackIBClick(Utils.castParam(p0, "doClick", 0, "onFrameSelectionPanelBackIBClick", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.effect_selection_panel_back_ib, "field 'effectSelectionPanelBackIB' and method 'onEffectSelectionPanelFixedIconClick'");
    target.effectSelectionPanelBackIB = Utils.castView(view, R.id.effect_selection_panel_back_ib, "field 'effectSelectionPanelBackIB'", ImageButton.class);
    effectSelectionPanelBackIBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEffectSelectionPanelFixedIconClick(Utils.castParam(p0, "doClick", 0, "onEffectSelectionPanelFixedIconClick", 0, ImageButton.class));
      }
    });
    target.effectSelectionPanelLinearLayout = Utils.findRequiredViewAsType(source, R.id.effect_selection_panel_linear_layout, "field 'effectSelectionPanelLinearLayout'", LinearLayout.class);
    // Same handler as the effect back button above; the passed ImageButton is what separates the
    // two.
    view = Utils.findRequiredView(source, R.id.effect_selection_panel_no_effect_ib, "field 'effectSelectionPanelNoEffectIB' and method 'onEffectSelectionPanelFixedIconClick'");
    target.effectSelectionPanelNoEffectIB = Utils.castView(view, R.id.effect_selection_panel_no_effect_ib, "field 'effectSelectionPanelNoEffectIB'", ImageButton.class);
    effectSelectionPanelNoEffectIBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEffectSelectionPanelFixedIconClick(Utils.castParam(p0, "doClick", 0, "onEffectSelectionPanelFixedIconClick", 0, ImageButton.class));
      }
    });
    target.effectSelectinPanelRecyclerView = Utils.findRequiredViewAsType(source, R.id.effect_selection_panel_recycler_view, "field 'effectSelectinPanelRecyclerView'", RecyclerView.class);
    // Bound for its click only: there is no cast and no activity field, so the description names
    // just the method.
    view = Utils.findRequiredView(source, R.id.mask_selection_panel_no_mask_ib, "method 'onMaskSelectionPanelFixedIconClick'");
    maskSelectionPanelNoMaskIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskSelectionPanelFixedIconClick(Utils.castParam(p0, "doClick", 0, "onMaskSelectionPanelFixedIconClick", 0, ImageButton.class));
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this version or the bindings stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, since target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so any later call fails at the check above.
    this.target = null;

    // From here on the activity's view fields read null, so activity code touching them after
    // unbind must handle that.
    target.bottomControlPanelFrameLayout = null;
    target.toolbarFrameLayout = null;
    target.toolbarMaskIb = null;
    target.toolbarEffectIb = null;
    target.toolbarFrameIb = null;
    target.maskSelectionPanelBackIb = null;
    target.maskSelectionPanelLinear = null;
    target.maskSelectionRecyclerView = null;
    target.frameSelectionPanelBackIB = null;
    target.frameSelectionPanelLinearLayout = null;
    target.frameSelectionRecyclerView = null;
    target.frameSelectionPanelNoFrameIB = null;
    target.effectSelectionPanelBackIB = null;
    target.effectSelectionPanelLinearLayout = null;
    target.effectSelectionPanelNoEffectIB = null;
    target.effectSelectinPanelRecyclerView = null;

    // Listeners are removed through the private references because the activity's fields are
    // already null; dropping each listener also releases its captured reference to the activity.
    toolbarMaskIbView.setOnClickListener(null);
    toolbarMaskIbView = null;
    toolbarEffectIbView.setOnClickListener(null);
    toolbarEffectIbView = null;
    toolbarFrameIbView.setOnClickListener(null);
    toolbarFrameIbView = null;
    maskSelectionPanelBackIbView.setOnClickListener(null);
    maskSelectionPanelBackIbView = null;
    frameSelectionPanelBackIBView.setOnClickListener(null);
    frameSelectionPanelBackIBView = null;
    frameSelectionPanelNoFrameIBView.setOnClickListener(null);
    frameSelectionPanelNoFrameIBView = null;
    effectSelectionPanelBackIBView.setOnClickListener(null);
    effectSelectionPanelBackIBView = null;
    effectSelectionPanelNoEffectIBView.setOnClickListener(null);
    effectSelectionPanelNoEffectIBView = null;
    // The no-mask button is reachable only through this private reference, so this is its only
    // cleanup.
    maskSelectionPanelNoMaskIbView.setOnClickListener(null);
    maskSelectionPanelNoMaskIbView = null;
  }
}
