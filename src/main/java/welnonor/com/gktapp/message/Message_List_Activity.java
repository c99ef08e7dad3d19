/*
 * Shows the system message screen. After the layout is inflated, ButterKnife.bind fills the four
 * @Bind fields through the generated ViewBinder. The back area is then wired to onBackPressed and
 * the title is set. Both action buttons lead to onClick, whose cases are empty.
 */
package welnonor.com.gktapp.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;

public class Message_List_Activity extends AppCompatActivity {

    @Bind(R.id.message_markread_btn)
    Button messageMarkreadBtn;
    @Bind(R.id.message_cleanreaded_btn)
    Button messageCleanreadedBtn;
    @Bind(R.id.comm_title_back)
    RelativeLayout commTitleBack;
    @Bind(R.id.comm_title_tv)
    MarqueeTextView commTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message__list_);
        // This call must follow setContentView, because binding looks up views in the inflated
        // layout. It must also come before the fields below are used, since they are null until it
        // runs.
        ButterKnife.bind(this);

        commTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        commTitleTv.setText("系统消息");


    }

    /**
     * The generated binder reads this annotation and attaches debouncing listeners on both ids
     * that call this method.
     */
    @OnClick({R.id.message_markread_btn, R.id.message_cleanreaded_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_markread_btn:
                break;
            case R.id.message_cleanreaded_btn:
                break;
        }
    }
}
