// Stand-in for the UndoBar library (com.jensdriller.libs.undobar, not served by any registry):
// a bar at the bottom of the activity with a message and an "Undo" button that hides itself after a few seconds.
package com.jensdriller.libs.undobar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the bar in code on each show and adds it at the bottom of the activity's
 * android.R.id.content FrameLayout. A hide task on the main looper removes it after five seconds
 * and calls onHide. An Undo click cancels that task, removes the bar and calls onUndo with a null
 * token, so a listener hears exactly one of the two per show.
 */
public class UndoBar {

    private static final long DURATION = 5000;

    public enum Style {
        LOLLIPOP
    }

    public interface Listener {

        /** Called when the bar hides on its own. */
        void onHide();

        /** Called when Undo is clicked. */
        void onUndo(Parcelable token);
    }

    public static class Builder {

        private final Activity activity;
        private CharSequence message;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in has one look only. */
        public Builder setStyle(Style style) {
            return this;
        }

        /** The stand-in always shows the bar at the bottom. */
        public Builder setAlignParentBottom(boolean alignParentBottom) {
            return this;
        }

        public void show() {
            final FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

            final LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(Color.DKGRAY);
            bar.setPadding(padding, 0, padding, 0);

            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            Button undo = new Button(activity);
            undo.setText("Undo");
            bar.addView(undo);

            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable hide = new Runnable() {
                @Override
                public void run() {
                    parent.removeView(bar);
                    if (listener != null) {
                        listener.onHide();
                    }
                }
            };
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hide);
                    parent.removeView(bar);
                    if (listener != null) {
                        listener.onUndo(null);
                    }
                }
            });

            parent.addView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            handler.postDelayed(hide, DURATION);
        }
    }
}
