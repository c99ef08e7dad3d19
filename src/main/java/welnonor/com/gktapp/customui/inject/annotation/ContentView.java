/*
 * Marks a class with a single int value; runtime retention lets reflection read it while the app
 * runs.
 */
package welnonor.com.gktapp.customui.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
