/*
 * Stand-in for afinal's ViewInject annotation (library not served): binds a field to the view
 * whose id resource is named idString; click names a method (View) to call on clicks.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id() default 0;

	String idString() default "";

	String click() default "";
}
