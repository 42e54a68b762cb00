/*
 * Declares a field annotation kept at runtime for primary keys; autoIncrement is false unless set
 * explicitly.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey{
    boolean autoIncrement() default false;
}
