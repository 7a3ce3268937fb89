/*
 * Marks fields with a required string value, kept at runtime so reflective code can read it.
 */
package cn.alvavia.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column
 */
@Target(value = {ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column {
	String value();
}
