/*
 * Defines a conversion from F to T that may return null or throw IOException, plus a base Factory2
 * whose three converter lookups return null unless a subclass overrides them. Subclasses override
 * only the lookups they support. The two static helpers pass straight through to c53.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public interface Converter<F, T> {
    @Nullable
    T convert(F  value) throws IOException;

    public abstract class Factory2 {
        public static Type getSupertype(int n, ParameterizedType parameterizedType) {
            return c53.h(n, parameterizedType);
        }

        public static Class<?> getRawType(Type type) {
            return c53.i(type);
        }

        @Nullable
        public Converter<?, cx2> responseBodyConverter(Type type, Annotation[] annotations, Annotation[] extraAnnotations, a53 source) {
            return null;
        }

        @Nullable
        public Converter<ex2, ?> requestBodyConverter(Type type, Annotation[] annotations, a53 source) {
            return null;
        }

        @Nullable
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, a53 source) {
            return null;
        }
    }
}
