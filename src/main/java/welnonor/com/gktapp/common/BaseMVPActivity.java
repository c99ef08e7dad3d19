/*
 * Sets the shared layout, finds the title view and wires the back button before calling
 * initContent, so a subclass can already use setTitle and the fragment container inside
 * initContent. setTitle works only after onCreate has found the title view.
 */
package welnonor.com.gktapp.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import welnonor.com.gktapp.R;

/**
 * Base of the MVP screens: a title bar with a back button over one container (base_content)
 * that holds the screen's fragments. Subclasses fill it in initContent.
 */
public abstract class BaseMVPActivity extends BaseMVPActivityView {
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);
        titleTv = (TextView) findViewById(R.id.comm_title_tv);
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button behaves exactly like the system back key.
                onBackPressed();
            }
        });
        // Called last so that the layout, the title view and the container all exist by the time
        // the subclass fills the screen.
        initContent(savedInstanceState);
    }

    /**
     * Id of the container the screen's fragments go into.
     */
    protected int getFragmentContain() {
        return R.id.base_content;
    }

    protected abstract void initContent(@Nullable Bundle savedInstanceState);

    /**
     * This adds a String overload beside Activity's setTitle(CharSequence) and setTitle(int); a
     * call with a String picks this one and sets the custom title bar, while a CharSequence call
     * still goes to Activity's.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }
}
