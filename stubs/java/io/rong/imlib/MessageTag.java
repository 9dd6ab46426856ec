// Stands in for the IM SDK's io.rong.imlib.MessageTag, written from the app's callers:
// the object name a message type travels under, and whether it is stored and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    /**
     * ISCOUNTED is 2 in this stub, not 3 as in the SDK, so on its own it no longer also sets
     * ISPERSISTED.
     */
    int ISCOUNTED = 2;
    int STATUS = 16;

    String value();

    int flag() default NONE;
}
