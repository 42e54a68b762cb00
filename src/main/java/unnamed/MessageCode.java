/*
 * A runtime-retained annotation allowed only on types. It carries one or more message type codes,
 * so reflection can read codes() from a message class.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The socket message types a message class is built from; read at start to register the class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageCode {
	String[] codes();
}
