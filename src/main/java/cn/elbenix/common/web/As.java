/*
 * Marks a controller parameter, kept at runtime, for ArgumentsResolver to fill; value names the
 * request parameter, and blank means the declared parameter name.
 */
package cn.elbenix.common.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface As {
	String value() default "";
}
