package cn.alvavia.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键注解
 *
 */
@Target(value = {ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Id {
}
