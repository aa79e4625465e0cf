package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How JsonParseUtils fills a field: jsonKey lists the JSON names tried in turn ("a,b"), listItem
 * is the element class of a List field, buildItem builds the field's object from the whole JSON
 * object (listItem names its class).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAnnotation {
	String jsonKey() default "";

	Class<?> listItem() default Object.class;

	boolean buildItem() default false;
}
