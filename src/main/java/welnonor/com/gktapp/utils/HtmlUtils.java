/*
 * Shows HTML in a TextView with inline network images, using a memory cache and a disk folder.
 * displayNetHtmlText renders once at once: images come from the cache or the folder, and the
 * error_url drawable stands in for the rest. While isResume holds, it also starts
 * AsyncLoadNetworkPic. That task parses the img src list, downloads missing files into cacheDir,
 * then rebuilds the view's text so the getter finds the new files. The refreshTag view tag records
 * whether that reload was started.
 */
package welnonor.com.gktapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.utils.ImageCache;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HtmlUtils {
    private static HtmlUtils ourInstance;
    /**
     * Each downloaded image is stored here under the text after the last '/' of its URL, so two
     * URLs ending in the same name share one file.
     */
    public static final String cacheDir = PublicTools.PATH_BPOWER + "htmlImg/";

    /**
     * Gates whether displayNetHtmlText starts a download pass. When it is false, only the
     * immediate render happens.
     */
    private boolean isResume = true;

    private HtmlUtils() {
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }

    /**
     * The constructor is private, so this lazily created instance is the only one.
     */
    public static HtmlUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = new HtmlUtils();
        }
        return ourInstance;
    }

    /**
     * 刷新图片
     *
     * @param context
     * @param mNotification
     * @param fromHtml
     */
    public void displayNetHtmlText(Context context, TextView mNotification, String fromHtml) {
        // Captures the view's existing text before appending, so the later re-render can restore
        // it as a prefix.
        String title = mNotification.getText().toString();
        NetworkImageGetter imageGetter = new NetworkImageGetter(context);
        mNotification.append(Html.fromHtml(fromHtml, imageGetter, null));
        if (isResume) {
            AsyncLoadNetworkPic task = new AsyncLoadNetworkPic(context, mNotification, fromHtml, title);
            task.execute();
            // false marks that a reload is under way, and true marks that it was skipped while
            // isResume was false, so the images may still be placeholders.
            mNotification.setTag(R.id.refreshTag, false);
        } else {
            mNotification.setTag(R.id.refreshTag, true);
        }
    }

    /**
     * Asyncload
     */
    private final class AsyncLoadNetworkPic extends AsyncTask<String, Integer, List<String>> {
        private Context mContext;
        public TextView mTextview;
        public String mHtmlStr;
        private String mPrefix;

        public AsyncLoadNetworkPic(Context context, TextView view, String html, String prefix) {
            mHtmlStr = html;
            mTextview = view;
            mContext = context;
            mPrefix = prefix;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                // params is ignored; the HTML comes from the constructor. Any exception here,
                // including malformed markup from parseImgXml, is caught below and yields null.
                List<String> srcList = parseImgXml(mHtmlStr);
                if (srcList != null && srcList.size() > 0) {
                    File cacheDirFile = new File(cacheDir);
                    if (!cacheDirFile.exists()) {
                        cacheDirFile.mkdirs();
                    }
                    for (String src : srcList) {
                        String picName = null;
                        int m = src.lastIndexOf("/");
                        if (m >= 0) {
                            picName = src.substring(m + 1, src.length());
                        } else {
                            PublicTools.displayToast(mContext, "picName:null");
                        }
                        // The network is used only when neither the memory cache nor a file on
                        // disk has the name, so an existing file is never downloaded again.
                        Bitmap bitmap = ImageCache.getInstance().get(picName);
                        if (bitmap == null) {
                            File file = new File(cacheDir, picName);
                            if (!file.exists()) {// 加载网络图片
                                loadNetPic(picName, src);
                            }
                        }
                    }
                    // Returns the src list. The result is null when there are no images or an
                    // exception occurred.
                    return srcList;
                }

            } catch (Exception e) {
                LogUtil.d("HtmlUtils", e.toString());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 下载网络图片到缓存目录
         *
         * @param picName
         * @param src
         */
        private void loadNetPic(String picName, String src) {
            String path = src;
            File cache = new File(cacheDir, picName);
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 5 seconds. Only a 200 response writes a file; any other code
                // is logged and no file is created.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                if (code == 200) {
                    in = conn.getInputStream();// 获取到图片的流
                    fos = new FileOutputStream(cache);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns -1.
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } else {
                    Log.i("OkHttpUtils", code + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A non-null fos means the file was created. Deleting it keeps a partial download
                // from passing the exists() checks in doInBackground and getDrawable.
                if (fos != null) {
                    cache.delete();
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            NetworkImageGetter imageGetter = new NetworkImageGetter(mContext);
            // Clears the view, restores the captured prefix and renders again, so files downloaded
            // in the background are now found. This runs even when the result is null.
            mTextview.setText("");
            mTextview.append(mPrefix);
            mTextview.append(Html.fromHtml(mHtmlStr, imageGetter, null));
            super.onPostExecute(result);
        }
    }

    /**
     * load Net Picture
     */
    private final class NetworkImageGetter implements Html.ImageGetter {
        public Context mContext;

        public NetworkImageGetter(Context context) {
            mContext = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            Bitmap bmp = null;
            Drawable bitmapDrawable = null;
            ImageCache instance = ImageCache.getInstance();

            // Only sources that start with "http" and contain '/' get a drawable; the rest return
            // null.
            if (source.startsWith("http")) {
                String picName = null;
                int m = source.lastIndexOf("/");
                if (m >= 0) {
                    picName = source.substring(m + 1, source.length());
                    // Tries the memory cache first. Next it decodes the disk file with 1920 and
                    // 1080 passed as limits and stores it in the memory cache under picName.
                    // Otherwise it uses the error_url resource.
                    bmp = ImageCache.getInstance().get(source);// 先从缓存中去数据
                    if (bmp != null) {
                        bitmapDrawable = new BitmapDrawable(bmp);
                    } else {
                        File cache = new File(cacheDir, picName);
                        if (cache.exists()) {
                            bmp = PublicTools.decodeBitmapFromFile(cacheDir + picName, 1920, 1080);
                            ImageCache.getInstance().put(picName, bmp);
                            bitmapDrawable = new BitmapDrawable(bmp);
                        } else {
                            bitmapDrawable = mContext.getResources().getDrawable(R.drawable.error_url);
                        }
                    }
                }
            }
            if (bitmapDrawable != null) {
                int widthScale = 4;
                int intrinsicWidth = widthScale * bitmapDrawable.getIntrinsicWidth();
                int intrinsicHeight = widthScale * bitmapDrawable.getIntrinsicHeight();

                // Integer division happens before the float conversion. At 150x100, scaling by 4
                // gives 600x400, so dx = 3, dy = 2, sc = 3, and dip2px gets 200 and 133.33. At
                // 40x30, scaling gives 160x120, so sc = 0 and the bounds stay 160x120 pixels. Any
                // width or height from 200 to 399 after scaling gives 1, which is not above 1, so
                // it stays unscaled.
                float dx = intrinsicWidth / 200;
                float dy = intrinsicHeight / 200;
                float sc = dx > dy ? dx : dy;
                if (sc > 1) {
                    bitmapDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, intrinsicWidth / sc),
                            DensityUtil.dip2px(mContext, intrinsicHeight / sc));
                } else {
                    bitmapDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                }
            }
            return bitmapDrawable;
        }
    }

    /**
     * 解析字符串中img标签的src列表
     *
     * @param str
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     * @throws JSONException
     */
    public static List<String> parseImgXml(String str)
            throws IOException, XmlPullParserException, JSONException {
        List<String> imgList = null;

        // Wrapping in one root element lets a fragment with several top-level elements or bare
        // text parse as one document. The content must still be well-formed XML, or the parser
        // throws.
        str = "<root>" + str + "</root>";
        InputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");

        int eventType = xmlPullParser.getEventType();
        String src = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is the first event, so the list exists before any tag. Input
                    // without img tags returns an empty list.
                    imgList = new ArrayList<String>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("img")) {
                        src = xmlPullParser.getAttributeValue(null, "src");
                        // Sources are collected in document order and duplicates are kept. An img
                        // with no src attribute adds null, because getAttributeValue returns null
                        // for an absent attribute.
                        imgList.add(src);// 收集img标签的src

                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals("img")) {

                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }

        return imgList;
    }
}
