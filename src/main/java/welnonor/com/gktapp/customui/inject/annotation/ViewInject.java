/*
 * Marks fields with an int value that reflection can read at run time; omitting the value yields
 * -2.
 */
package welnonor.com.gktapp.customui.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    int value() default -2;//控件id

}
