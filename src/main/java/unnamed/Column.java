/*
 * Declares a field annotation kept at runtime, carrying a required column name plus optional key,
 * default and length settings.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String columnName();
    boolean primaryKey() default false;
    String defaultValue() default "";
    int length() default 0;

}
