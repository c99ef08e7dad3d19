/*
 * Builds the screen in code: for each Example, a caption line and an image view are added to a
 * vertical layout inside a ScrollView. Each picture is handed to a fresh ImageLoader with its URL
 * and a local path under dir_img/tmp/ named after the example's name.
 */
package welnonor.com.gktapp.caiji;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.caiji.utils.ImageLoader;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * The example pictures of a form or an event (extra "example", a list of Example): each with its
 * name and step, the picture fetched from its attachment URL into dir_img/tmp/.
 */
public class C031_caiji_example extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("示例");
        LinearLayout llt = new LinearLayout(this);
        llt.setOrientation(LinearLayout.VERTICAL);
        // When the extra is absent the list is null, and the screen shows only an empty scroll
        // area.
        List<Example> examples = (List<Example>) getIntent().getSerializableExtra("example");
        if (examples != null) {
            for (Example example : examples) {
                TextView tv = new TextView(this);
                tv.setText(PublicTools.heandleNullValue(example.getDisplayName()) + "  " + PublicTools.heandleNullValue(example.getHuanjie()));
                llt.addView(tv);
                ImageView iv = new ImageView(this);
                // Lets the image view resize to the picture's aspect ratio instead of keeping a
                // fixed box.
                iv.setAdjustViewBounds(true);
                llt.addView(iv);
                // Two examples with the same name share one local path under dir_img/tmp/.
                new ImageLoader(this).loadImage(iv, example.getUrl(), PublicTools.PATH_BPOWER + "dir_img/tmp/" + example.getName());
            }
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(llt);
        setContentView(sv);
    }
}
