package com.fentalin.core.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.util.ReflectionUtils;

/**
 * Field lookups that walk a class and its superclasses.
 */
public class ReflectionHelper {

    /**
     * @return the field of that name in the class or its nearest superclass, or null if there is none
     */
    public static Field getField(String name, Class<?> c) {
        return ReflectionUtils.findField(c, name);
    }

    /**
     * @return the fields declared by the class and by each of its superclasses
     */
    public static Field[] getAllFields(Class<?> c) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> cls = c; cls != null; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                fields.add(f);
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }

    public static boolean isCollection(Field f) {
        return Collection.class.isAssignableFrom(f.getType());
    }
}
