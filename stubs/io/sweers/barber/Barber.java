/*
 * Stands in for Barber (io.sweers.barber), which is not served: it finds the view's generated
 * <TargetClass>$$Barbershop class by reflection and lets it copy the styled attributes into the
 * view's fields.
 */
package io.sweers.barber;

import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public final class Barber {

    /** One barbershop per target class; a barbershop keeps state between the style calls. */
    private static final Map<Class<?>, IBarbershop<Object>> BARBERSHOPS = new HashMap<>();

    private Barber() {
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable) {
        style(target, attrs, styleable, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        findBarbershop(target.getClass()).style(target, attrs, styleable, defStyleAttr, 0);
    }

    /** The barbershop of the class or, where it has none, of its nearest superclass that has one. */
    @SuppressWarnings("unchecked")
    private static synchronized IBarbershop<Object> findBarbershop(Class<?> cls) {
        IBarbershop<Object> barbershop = BARBERSHOPS.get(cls);
        if (barbershop == null) {
            try {
                barbershop = (IBarbershop<Object>) Class.forName(cls.getName() + "$$Barbershop", true, cls.getClassLoader()).newInstance();
            } catch (ClassNotFoundException e) {
                if (cls.getSuperclass() == null) {
                    throw new IllegalArgumentException("No $$Barbershop found", e);
                }
                barbershop = findBarbershop(cls.getSuperclass());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create " + cls.getName() + "$$Barbershop", e);
            }
            BARBERSHOPS.put(cls, barbershop);
        }
        return barbershop;
    }

    /** Implemented by the generated classes that copy a view's styled attributes into its fields. */
    public interface IBarbershop<T> {
        void style(T target, AttributeSet set, int[] styleable, int defStyleAttr, int defStyleRes);
    }
}
