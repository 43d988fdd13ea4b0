/*
 * Reads field values by reflection, including private ones. findField scans a class and then its
 * superclasses for a field by name. getFieldValue uses that scan only for the name mWindowManager,
 * looks in the object's own class for any other name, and returns null instead of throwing on any
 * failure.
 */
package app.print.capture;

import app.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public final class ReflectionUtils {
    /**
     * Checks the most-derived class first and stops before Object, so a subclass field hides a
     * same-named one above it; a name declared only on the direct superclass is found on the
     * second pass. With no match it throws NoSuchFieldException, which is not declared.
     */
    public static final Field findField(String str, Class<?> cls) {
        try {
            Class superclass = cls;
            while (!Intrinsics.areEqual(superclass, Object.class)) {
                Field[] declaredFields = superclass.getDeclaredFields();
                Intrinsics.checkExpressionValueIsNotNull(declaredFields, "currentClass.declaredFields");
                ArrayList<Field> arrayList = new ArrayList<>();
                for (Field field : declaredFields) {
                    Intrinsics.checkExpressionValueIsNotNull(field, "it");
                    if (Intrinsics.areEqual(str, field.getName())) {
                        arrayList.add(field);
                    }
                }
                Iterator it = arrayList.iterator();
                if (it.hasNext()) {
                    Field field = (Field) it.next();
                    Intrinsics.checkExpressionValueIsNotNull(field, "it");
                    return field;
                }
                superclass = superclass.getSuperclass();
                Intrinsics.checkExpressionValueIsNotNull(superclass, "currentClass.superclass");
            }
            StringBuilder newBuilderThree = StringUtils.newBuilderThree("Field: ", str, " is not found in class: ");
            newBuilderThree.append(cls.toString());
            throw new NoSuchFieldException(newBuilderThree.toString());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static final Object getFieldValue(String str, Object obj) {
        Object value = null;
        try {
            Field findField;
            // Only this name climbs the superclass chain; any other name is looked up on the
            // object's own class alone.
            if (Intrinsics.areEqual(str, "mWindowManager")) {
                if (obj == null) {
                    Intrinsics.throwNpe();
                }
                findField = findField(str, obj.getClass());
            } else if (obj != null) {
                Class cls = obj.getClass();
                findField = cls != null ? cls.getDeclaredField(str) : null;
            } else {
                findField = null;
            }
            if (findField != null) {
                findField.setAccessible(true);
            }
            if (findField != null) {
                value = findField.get(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
