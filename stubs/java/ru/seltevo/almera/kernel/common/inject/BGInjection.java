// Stand-in for the web-cabinet host (can't be had here): marks a bean whose @BGInject fields are filled.
package ru.seltevo.almera.kernel.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface BGInjection
{
}
