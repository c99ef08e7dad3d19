/*
 * Publishes the application object in a static field at startup and sets up the shared image
 * loader with its default configuration.
 */
package welnonor.com.gktapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object. Code without a Context of its own reaches the app's
 * assets and services through {@link #getApplication()}.
 */
public class BaiduLocation extends Application {

    private static BaiduLocation instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run, so callers must not use it before
        // the application is created.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this)); // the chat and the media screens load pictures through it
    }

    public static BaiduLocation getApplication() {
        return instance;
    }
}
