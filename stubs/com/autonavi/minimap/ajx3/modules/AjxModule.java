/* Stand-in for the AJX3 JavaScript engine's module annotation: names the module that scripts reach
   (the engine stand-in registers and looks modules up by this name). */
package com.autonavi.minimap.ajx3.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AjxModule {
    String value();

    boolean isInUiThread() default true;
}
