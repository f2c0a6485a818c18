package standin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a test class whose JVM runs without the backend stand-in (the servers can't be reached). */
@Retention(RetentionPolicy.RUNTIME)
public @interface BackendDown {
}
