/*
 * Marks a field with an int value, 0 if omitted; runtime retention lets the value be read through
 * reflection.
 */
package com.belmeza.bladema.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)//注解存活时间
@Target(ElementType.FIELD)//注解作用在属性上
public @interface ViewInject {
    int value() default 0;
}
