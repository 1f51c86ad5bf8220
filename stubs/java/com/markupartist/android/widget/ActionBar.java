// Stand-in for the action-bar widget ActionBar, written for this project from the app's calls: a
// title, a home button, action buttons on the right and a progress indicator.
package com.markupartist.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

public class ActionBar extends RelativeLayout implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final TextView titleView;
    private final ImageButton homeButton;
    private final LinearLayout actions;
    private final ProgressBar progress;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.actionbar, this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        homeButton = (ImageButton) findViewById(R.id.actionbar_home_btn);
        actions = (LinearLayout) findViewById(R.id.actionbar_actions);
        progress = (ProgressBar) findViewById(R.id.actionbar_progress);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        CharSequence title = a.getString(R.styleable.ActionBar_action_bar_title);
        a.recycle();
        if (title != null) {
            setTitle(title);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setHomeAction(Action action) {
        homeButton.setImageResource(action.getDrawable());
        homeButton.setTag(action);
        homeButton.setOnClickListener(this);
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The action's button with its title as a word over it. The word takes no tap, so taps reach
     * the button.
     */
    public void addAction(Action action, CharSequence title) {
        // The library's addAction has no title argument; its two-argument form takes a position
        // instead. This one always appends.
        ImageButton button = (ImageButton) inflater.inflate(R.layout.actionbar_item, actions, false);
        button.setImageResource(action.getDrawable());
        button.setTag(action);
        button.setOnClickListener(this);
        ViewGroup.LayoutParams size = button.getLayoutParams();
        TextView word = new TextView(getContext());
        word.setText(title);
        word.setTextSize(10);
        word.setTextColor(0xff222222);
        word.setGravity(Gravity.CENTER);
        FrameLayout item = new FrameLayout(getContext());
        item.addView(button, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        item.addView(word, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        actions.addView(item, size);
    }

    public void setProgressBarVisibility(int visibility) {
        progress.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        ((Action) view.getTag()).performAction(view);
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        private final int drawable;

        public AbstractAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }
}
