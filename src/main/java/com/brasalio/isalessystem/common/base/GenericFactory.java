package com.brasalio.isalessystem.common.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Makes the objects that a class names as type arguments of its generic base class, such as the
 * presenter P of CoreBaseActivity&lt;P&gt;.
 */
public class GenericFactory {

    /** A new instance of the index-th type argument of the owner's nearest generic superclass. */
    public static Object getInstance(Object owner, int index) {
        Class<?> cls = owner.getClass();
        while (cls != null) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                try {
                    return ((Class<?>) arg).newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + arg, e);
                }
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalStateException(owner.getClass() + " names no type argument");
    }
}
