/*
 * Reflection-based binding for an activity. The class-level @ContentView layout is applied before
 * the field loop, so findViewById can find the views that each @ViewInject field then receives.
 */
package welnonor.com.gktapp.customui.inject;

import android.app.Activity;

import java.lang.reflect.Field;

import welnonor.com.gktapp.customui.inject.annotation.ContentView;
import welnonor.com.gktapp.customui.inject.annotation.ViewInject;

/**
 * Applies the inject annotations of an activity: @ContentView sets its layout, and each
 * @ViewInject field gets the view with that id.
 */
public class ViewInjectUtils {

    public static void inject(Activity activity) {
        Class<?> clazz = activity.getClass();
        ContentView contentView = clazz.getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // Only fields declared on the activity's own class are scanned, not inherited ones. A
        // missing id stores null, and a field whose type cannot hold the found view makes
        // Field.set throw.
        for (Field field : clazz.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject != null && viewInject.value() != -2) {
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
