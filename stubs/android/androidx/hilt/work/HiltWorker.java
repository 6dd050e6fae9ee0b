/*
 * Stand-in for androidx.hilt:hilt-work (not served): HiltWorker, the marker on a worker built by
 * HiltWorkerFactory through its @AssistedInject constructor.
 */
package androidx.hilt.work;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface HiltWorker {
}
