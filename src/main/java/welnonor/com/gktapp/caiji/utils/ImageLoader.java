/*
 * Shows an image in an ImageView, using a local file when one decodes and otherwise downloading it
 * through CommonAPI.getAttach over a remote executor bound to the activity. The download is
 * written to the given file path and decoded in the background. The bitmap is then set on the view
 * on the UI thread. The executor reports its events back to this object, and every one of its
 * callback methods is empty.
 */
package welnonor.com.gktapp.caiji.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;

import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageLoader implements BPowerKernelWaitCallback {
    private ImageView imageView;
    private String imgPath_temp = PublicTools.PATH_BPOWER+"dir_img/tmp/";
    private final Activity activity;
    private AndroidRPCThreadExecutor cExecutor;
    private final CommonAPI commonApi;
    public ImageLoader(Activity activity) {
        this.activity = activity;
        // The executor is bound to the kernel client and the activity, with this object as its
        // wait callback.
        cExecutor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), activity, this, 0);
        commonApi = new CommonAPI(activity);
    }

    /**
     * A local file, decoded within 450x300, is used first. Otherwise the image is downloaded into
     * filePath, and the result goes to the view passed with it.
     */
    public void loadImage(final ImageView iv,String url,String filePath){
        // The field is overwritten on each call, but the background result is applied to iv
        // directly, so overlapping calls each update their own view.
        imageView = iv;
        Bitmap bm = PublicTools.decodeBitmapFromFile(filePath,450,300);
        if(bm!=null){
            imageView.setImageBitmap(bm);
        }else{
            new AsyncTask<String,Integer,Bitmap>(){

                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bitmap = null;
                    try {
                        StringBuffer sError = new StringBuffer();
                        File file = new File(params[1]);
                        if (!file.exists()) {
                            // Only the temp directory is created, with its missing parents, not
                            // the parent of filePath.
                            File imgTempFile = new File(imgPath_temp);
                            if (!imgTempFile.exists()) {
                                imgTempFile.mkdirs();
                            }
                            // createNewFile throws IOException when the parent of filePath is
                            // missing, and the result is then a null bitmap.
                            file.createNewFile();
                        }
                        // An existing file is truncated and rewritten, because decoding it above
                        // gave no bitmap.
                        OutputStream cStream = new FileOutputStream(file);
                        int getAttachAPI;
                        try {
                            // The attachment is streamed into the file. The stream is closed
                            // before decoding so that every written byte is in the file.
                            getAttachAPI = commonApi.getAttach(cExecutor, params[0] , 0, cStream, sError);
                        } finally {
                            cStream.close();
                        }
                        // Only a return of 0 leads to decoding. Any other code, or an IOException,
                        // leaves bitmap null, and onPostExecute then sets null, which clears the
                        // view.
                        if (getAttachAPI == 0) {
                            FileInputStream cInput = new FileInputStream(file);
                            try {
                                bitmap = BitmapFactory.decodeStream(cInput);
                            } finally {
                                cInput.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    iv.setImageBitmap(bitmap);
                    super.onPostExecute(bitmap);
                }
            }.execute(url,filePath);
        }
    }

    @Override
    public void onREBegin(BPowerRemoteExecutor bPowerRemoteExecutor, int i) {

    }

    @Override
    public void onREProgress(BPowerRemoteExecutor bPowerRemoteExecutor, int i, int i2, int i3) {

    }

    @Override
    public void onREWait(BPowerRemoteExecutor bPowerRemoteExecutor, int i, int i2) {

    }

    @Override
    public void onREDone(BPowerRemoteExecutor bPowerRemoteExecutor, int i, BPowerPacket bPowerPacket) {

    }

    @Override
    public void onREError(BPowerRemoteExecutor bPowerRemoteExecutor, int i, int i2, String s) {

    }

    @Override
    public void onREUser(BPowerRemoteExecutor bPowerRemoteExecutor, int i, Object o, int i2, int i3) {

    }

    @Override
    public void onReTip(BPowerRemoteExecutor bPowerRemoteExecutor, Object o, int i, int i2) {

    }
}
