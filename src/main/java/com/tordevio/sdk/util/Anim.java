package com.tordevio.sdk.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * View animations.
 */
public class Anim {

  public static void expandDown(final View view) {
    // Starts from height 0.
    expandDown(view, 0);
  }
  /**
   * Animate the desired view from the given height to full height.
   *
   * @param view
   * @param fromHeight
   */
  public static void expandDown(final View view, int fromHeight) {
    // Get the view into a visible state.
    view.setVisibility(View.VISIBLE);

    // Ensure the view has been measured.
    final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    // An unconstrained measure gives the height the content wants, which becomes the animation
    // target.
    final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(widthSpec, heightSpec);

    // getMeasuredHeight is meaningful only after the measure call above.
    final ValueAnimator animator = slideAnimator(view, fromHeight, view.getMeasuredHeight());
    animator.start();
  }

  public static void expandDownWithFixedWidth(final View view) {
    expandDownWithFixedWidth(view, 0);
  }

  /**
   * Get the desired view into a visible state without changing its initial width.
   * Animate it to full height.
   * @param view
   * @param fromHeight
   */
  public static void expandDownWithFixedWidth(final View view, int fromHeight) {
    // Get the view into a visible state.
    view.setVisibility(View.VISIBLE);

    // Ensure the view has been measured with the already existing width.
    final int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
    // Measuring at the current width keeps wrapped content at the same line count, so the target
    // matches the laid-out height. A view that has not been laid out yet has width 0 here.
    final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(widthSpec, heightSpec);

    final ValueAnimator animator = slideAnimator(view, fromHeight, view.getMeasuredHeight());
    animator.start();
  }

  /**
   * Animate the resize of a view from its current height to 0, then hide it.
   *
   * @param view
   */
  public static void collapseUp(final View view) {
    // Use the view's current height.
    final ValueAnimator animator = slideAnimator(view, view.getHeight(), 0);
    // Setting GONE in onAnimationEnd removes the view from layout once its height has reached 0.
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Closed, so hide it.
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        // Do nothing.
      }
    });
    animator.start();
  }

  /**
   * Slides the specified view instead to a desired height.
   *
   * @param view
   * @param height
   */
  public static void collapseUp(final View view, final int height) {
    // Use the specified height.
    final ValueAnimator animator = slideAnimator(view, view.getHeight(), height);
    // The view stays visible at the given height.
    animator.start();
  }

  /**
   * Helper method to animate the slide.
   *
   * @param view
   * @param start
   * @param end
   * @return
   */
  protected static ValueAnimator slideAnimator(final View view, int start, int end) {
    // The view must already have LayoutParams, because every frame rewrites them.
    ValueAnimator animator = ValueAnimator.ofInt(start, end);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Update Height
        int value = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A fixed pixel height replaces wrap_content or match_parent and stays after the
        // animation.
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
      }
    });
    return animator;
  }
}
