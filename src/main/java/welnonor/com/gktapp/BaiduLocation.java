package welnonor.com.gktapp;

import android.app.Application;

/**
 * The application object. Code without a Context of its own reaches the app's
 * assets and services through {@link #getApplication()}.
 */
public class BaiduLocation extends Application {

    private static BaiduLocation instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaiduLocation getApplication() {
        return instance;
    }
}
