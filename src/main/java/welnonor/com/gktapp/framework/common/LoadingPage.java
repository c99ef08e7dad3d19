/*
 * A FrameLayout that stacks a progress bar, an error panel with a retry button and an empty-text
 * view, plus a success view the screen adds itself, and shows exactly one of them. The state field
 * selects which one. setState only records the state, so showPage must follow for the display to
 * change. LoadResult gives load outcomes their matching state values, and STATE_LOADING has no
 * LoadResult.
 */
package welnonor.com.gktapp.framework.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of loading, error (with a retry button), empty or the screen's success view,
 * according to the state set last. The success view is added by the screen.
 */
public class LoadingPage extends FrameLayout {
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SUCCESS = 4;

    public enum LoadResult {
        error(STATE_ERROR), empty(STATE_EMPTY), success(STATE_SUCCESS);

        private final int value;

        LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ReLoadListener {
        void reLoad();
    }

    /**
     * Starts at STATE_LOADING, so the constructor's showPage leaves only the progress bar visible.
     */
    private int state = STATE_LOADING;
    private final View loadingView;
    private final View errorView;
    private final View emptyView;
    private View successView;
    private ReLoadListener reLoadListener;

    public LoadingPage(Context context) {
        super(context);
        ProgressBar progress = new ProgressBar(context);
        loadingView = progress;
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        TextView errorText = new TextView(context);
        errorText.setText("加载失败");
        error.addView(errorText);
        Button retry = new Button(context);
        retry.setText("重新加载");
        // The retry button only notifies reLoadListener. Moving back to the loading state is left
        // to the listener, through setState and showPage.
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reLoadListener != null) {
                    reLoadListener.reLoad();
                }
            }
        });
        error.addView(retry);
        errorView = error;
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView empty = new TextView(context);
        empty.setText("暂无数据");
        empty.setGravity(Gravity.CENTER);
        emptyView = empty;
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPage();
    }

    public void setReLoadListener(ReLoadListener reLoadListener) {
        this.reLoadListener = reLoadListener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSuccessView(View successView) {
        // Only records the view: the screen must also add it as a child, and its visibility is set
        // at the next showPage.
        this.successView = successView;
    }

    /**
     * Makes the view of the current state the only one visible.
     */
    public void showPage() {
        // A state outside the four constants hides every view.
        loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        // Before a success view is set, STATE_SUCCESS hides all three built-in views and shows
        // nothing.
        if (successView != null) {
            successView.setVisibility(state == STATE_SUCCESS ? VISIBLE : GONE);
        }
    }
}
