/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The lookup runs once, in the static initializer of the nested SuppressedMethods
 * holder, on its first use. When the method was not found, addSuppressed does nothing, and
 * failures from the call are rethrown as they are.
 */
package app.exceptions;

import app.strategy.DefaultSuppressionStrategy;
import app.strategy.ElevationProvider;
import app.util.ArrayUtils;

import java.lang.reflect.Method;

public class SuppressedExceptionAdder {

    // Throwable's addSuppressed(Throwable) and getSuppressed(), looked up reflectively; null where not found.
    private static final class SuppressedMethods {

        public static final SuppressedMethods instance = new SuppressedMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            boolean isAddSuppressed;
            String name;
            // getMethods lists public methods, inherited ones included; the first addSuppressed
            // whose parameter array gives Throwable through ArrayUtils.singleOrNull is taken.
            Method[] throwableMethods = Throwable.class.getMethods();
            Method object = null;
            int length = throwableMethods.length;
            int i = 0;
            Method found = null;
            for (; i < length; i++) {
                Method candidate = throwableMethods[i];
                name = candidate.getName();
                isAddSuppressed = name.equals("addSuppressed");
                if (isAddSuppressed) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    if (Throwable.class.equals(ArrayUtils.singleOrNull(parameterTypes))) {
                        found = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = found;
            Method[] methods = throwableMethods;
            i = methods.length;
            for (int j = 0; j < i; j++) {
                Method m = methods[j];
                // Matched by name only, taking the first hit.
                if (m.getName().equals("getSuppressed")) {
                    object = m;
                    break;
                }
            }
            getSuppressedMethod = object;
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method addSuppressedMethod = SuppressedMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                // The first argument is the receiver, so exception is added to the suppressed list
                // of cause.
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Exceptions thrown inside addSuppressed arrive wrapped in InvocationTargetException,
            // and that wrapper is what gets rethrown; rethrow never returns, and the throw only
            // satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    public ElevationProvider createStrategy() {
        // A new instance on every call.
        return new DefaultSuppressionStrategy();
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
