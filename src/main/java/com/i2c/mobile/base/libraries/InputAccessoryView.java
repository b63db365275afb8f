/*
 * Shows a caller-supplied bar pinned to the top of the activity's content area and raises the soft
 * keyboard on its input field. The builder collects the activity, an optional fragment, the bar,
 * an optional trigger and the field; handle() then creates a Handle holding them. A tap on the
 * trigger calls show(), and the fragment's ON_DESTROY calls destroy(). After destroy() has cleared
 * the references, show() and hide() do nothing.
 */
package com.i2c.mobile.base.libraries;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * A bar (e.g. a search field) shown over the top of the screen with the keyboard open, built with
 * {@link InputAccessoryViewHandler}.
 */
public final class InputAccessoryView {

    /**
     * Not instantiable; the class only groups the builder and its Handle.
     */
    private InputAccessoryView() {
    }

    /**
     * Builder: new InputAccessoryViewHandler(activity).with(fragment).accessoryView(bar)
     * [.trigger(button)].focus(editText).cachedSearch(text).handle(). The trigger shows the bar
     * when tapped; the fragment's destruction destroys it.
     */
    public static class InputAccessoryViewHandler {
        private final Activity activity;
        private Fragment fragment;
        private View accessoryView;
        private View trigger;
        private EditText focus;
        /**
         * May stay null, in which case show() leaves the field's text alone.
         */
        private String cachedSearch;

        public InputAccessoryViewHandler(Activity activity) {
            this.activity = activity;
        }

        public InputAccessoryViewHandler with(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public InputAccessoryViewHandler accessoryView(View view) {
            this.accessoryView = view;
            return this;
        }

        public InputAccessoryViewHandler trigger(View view) {
            this.trigger = view;
            return this;
        }

        public InputAccessoryViewHandler focus(EditText editText) {
            this.focus = editText;
            return this;
        }

        /** The last search text, put in the field when the bar shows. */
        public InputAccessoryViewHandler cachedSearch(String text) {
            this.cachedSearch = text;
            return this;
        }

        /**
         * Takes the values set so far, so every setter must be called before this; setters called
         * afterwards do not reach the built Handle. Calling it twice replaces the trigger's click
         * listener with the second Handle's and adds a second observer to the fragment.
         */
        public Handle handle() {
            Handle handle = new Handle(activity, accessoryView, focus, cachedSearch);
            if (trigger != null) {
                trigger.setOnClickListener(v -> handle.show());
            }
            if (fragment != null) {
                fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        handle.destroy();
                    }
                });
            }
            return handle;
        }

        /** Shows, hides and finally removes the bar. */
        public static class Handle {
            private Activity activity;
            private View accessoryView;
            private EditText focus;
            private final String cachedSearch;

            Handle(Activity activity, View accessoryView, EditText focus, String cachedSearch) {
                this.activity = activity;
                this.accessoryView = accessoryView;
                this.focus = focus;
                this.cachedSearch = cachedSearch;
            }

            public void show() {
                // Both fields are null after destroy(), so a late tap on the trigger is harmless.
                if (activity == null || accessoryView == null) {
                    return;
                }
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                // Only a parentless bar is added, so repeated shows reuse the same child instead
                // of adding it twice; a bar already inside another parent is not moved, only made
                // visible.
                if (accessoryView.getParent() == null) {
                    // Full width, its own height, and gravity TOP puts it at the top of the
                    // content frame.
                    content.addView(accessoryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
                accessoryView.setVisibility(View.VISIBLE);
                // Puts the bar above children added later, so it draws over the screen.
                accessoryView.bringToFront();
                if (focus != null) {
                    // Fills only an empty field, so text typed before a hide survives the next
                    // show. With cached "abc" and an empty field, the text becomes "abc" with the
                    // cursor at 3.
                    if (cachedSearch != null && focus.getText().length() == 0) {
                        focus.setText(cachedSearch);
                        focus.setSelection(cachedSearch.length());
                    }
                    focus.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }

            public void hide() {
                if (accessoryView == null) {
                    return;
                }
                // GONE keeps the bar attached, so the next show() reuses it.
                accessoryView.setVisibility(View.GONE);
                if (activity != null && focus != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    focus.clearFocus();
                }
            }

            public void destroy() {
                // Must run before the fields are nulled, because hide() needs the activity and
                // focus to close the keyboard.
                hide();
                if (accessoryView != null && accessoryView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) accessoryView.getParent()).removeView(accessoryView);
                }
                // Clearing the references releases the activity and makes any later show(), hide()
                // or destroy() a no-op.
                accessoryView = null;
                focus = null;
                activity = null;
            }
        }
    }
}
