/*
 * Fills each field declared directly on the activity's class that carries a ViewInject annotation
 * with a nonzero id, using findViewById on that id. It must run after the content view is set, or
 * the fields receive null; fields inherited from superclasses are not visited, since
 * getDeclaredFields covers only the class itself.
 */
package com.belmeza.bladema.utils;

import android.app.Activity;

import java.lang.reflect.Field;

public class InitViewInject {

    public static void creat(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null || viewInject.value() == 0) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(activity, activity.findViewById(viewInject.value()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
