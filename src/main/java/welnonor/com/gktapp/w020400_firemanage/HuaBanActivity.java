/*
 * Collects a drawn signature. MyTouchView holds the drawing. Save writes its bitmap as a JPEG at
 * quality 100 into the "qianming" folder under PATH_BPOWER, named by the current milliseconds. It
 * then returns that path as "SignFileName" with result code 20 and closes. Clear resets the
 * drawing, and the title bar's back area behaves like the back key.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class HuaBanActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Found in onCreate, and looked up again at save time if still null.
     */
    MyTouchView myview=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_hua_ban);
        myview=(MyTouchView)findViewById(R.id.c040_huabanview);
        ((Button)findViewById(R.id.c040_bsave)).setOnClickListener(this);
        ((Button)findViewById(R.id.c040_bclear)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.comm_title_back)).setOnClickListener(this);
        PublicTools.setActivityTitle(this,R.string.c040_yezhuqianming);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comm_title_back:
                onBackPressed();
                break;
            case R.id.c040_bsave:
                if(myview==null){
                    myview=(MyTouchView)findViewById(R.id.c040_huabanview);
                }
                if(myview!=null){
                    final Bitmap bmp=myview.getmDesBitmap();
                    // A null bitmap means nothing usable was drawn, so the screen stays open with
                    // a prompt.
                    if(bmp==null){
                        PublicTools.displayLongToast("请正确签名！");
                        return;
                    }
                    try{

                        File path=new File(String.format("%s/%s/", PublicTools.PATH_BPOWER, "qianming"));
                        // mkdir creates only the final "qianming" level, so PATH_BPOWER must
                        // already exist.
                        if (!path.exists()) {
                            path.mkdir();
                        }
                        // Using the millisecond time as the name gives a new file for each save,
                        // such as "<millis>.jpg".
                        String filename = String.format("%s/%s/%s", PublicTools.PATH_BPOWER, "qianming", System.currentTimeMillis() + ".jpg");

                        File file=new File(filename);
                        OutputStream stream = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.close();

                        Intent data=new Intent();
                        data.putExtra("SignFileName",filename);
                        // The caller receives code 20 and the saved path. If writing throws, the
                        // catch below swallows it, no result is set and the screen stays open.
                        setResult(20,data);
                        finish();
                    }catch (Exception e ){

                    }
                }
                break;
            case R.id.c040_bclear:
                // Clears the drawing on the view found in onCreate.
                myview.clear();
                break;
        }
    }
}
