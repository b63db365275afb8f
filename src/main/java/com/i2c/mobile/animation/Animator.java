/*
 * Collects ObjectAnimators for translation and alpha, grouped by view, and plays them all at once
 * in one AnimatorSet when start is called on any builder of the chain. All builders of a chain
 * share one Animator, so andAnimate adds to the same list and onStop sets its single end action.
 * Durations are applied only at start, so duration may come before or after the steps of its view.
 */
package com.i2c.mobile.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent view animations: Animator.animate(view).translationX(from, to).duration(300)
 * .andAnimate(other).fadeOut().duration(300).onStop(() -> ...).start() runs every step together
 * and calls onStop when all have ended. duration applies to the steps of the view it follows.
 */
public final class Animator {

    private final List<AnimationBuilder> builders = new ArrayList<>();
    private Runnable onStop;

    private Animator() {
    }

    public static AnimationBuilder animate(View view) {
        // Each animate call begins a new Animator, so separate chains share neither their steps
        // nor onStop.
        return new Animator().addBuilder(view);
    }

    private AnimationBuilder addBuilder(View view) {
        AnimationBuilder builder = new AnimationBuilder(this, view);
        builders.add(builder);
        return builder;
    }

    /** The steps for one view. */
    public static final class AnimationBuilder {
        private final Animator animator;
        private final View view;
        private final List<android.animation.Animator> steps = new ArrayList<>();
        /**
         * -1 means unset: start then leaves the animator's default duration.
         */
        private long duration = -1;

        AnimationBuilder(Animator animator, View view) {
            this.animator = animator;
            this.view = view;
        }

        /**
         * With one value, ObjectAnimator starts from the view's current value; with two or more,
         * the values are keyframes, e.g. (0, 100) moves from 0 to 100.
         */
        public AnimationBuilder translationX(float... x) {
            return add("translationX", x);
        }

        public AnimationBuilder translationY(float... y) {
            return add("translationY", y);
        }

        public AnimationBuilder alpha(float... alpha) {
            return add("alpha", alpha);
        }

        public AnimationBuilder fadeIn() {
            // Starts from alpha 0 whatever the view's current alpha is.
            return alpha(0f, 1f);
        }

        public AnimationBuilder fadeOut() {
            return alpha(1f, 0f);
        }

        private AnimationBuilder add(String property, float... values) {
            // A null view gives a builder with no steps, and the chain goes on.
            if (view != null) {
                steps.add(ObjectAnimator.ofFloat(view, property, values));
            }
            return this;
        }

        public AnimationBuilder duration(long millis) {
            // Covers every step of this view, including steps added later; the last call wins.
            this.duration = millis;
            return this;
        }

        /** Continues with another view, animated at the same time. */
        public AnimationBuilder andAnimate(View other) {
            return animator.addBuilder(other);
        }

        public AnimationBuilder onStop(Runnable onStop) {
            // One end action per chain: a second onStop replaces the first.
            animator.onStop = onStop;
            return this;
        }

        public void start() {
            animator.start();
        }
    }

    private void start() {
        List<android.animation.Animator> all = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            for (android.animation.Animator step : builder.steps) {
                // A duration of 0 is applied; only a negative one counts as unset.
                if (builder.duration >= 0) {
                    step.setDuration(builder.duration);
                }
                all.add(step);
            }
        }
        AnimatorSet set = new AnimatorSet();
        // All steps begin together, and the set ends when its longest step has ended.
        set.playTogether(all);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (onStop != null) {
                    onStop.run();
                }
            }
        });
        set.start();
    }
}
