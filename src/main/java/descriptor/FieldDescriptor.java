/*
 * Holds a field name and a map from annotation type to annotation instance, read back with
 * getAnnotation. Instances come from of, for a bare name, or from Builder, which collects
 * annotations and copies them into an unmodifiable map at build time. Because of that copy, later
 * builder calls do not alter a descriptor that was already built. Equality and hashing cover both
 * the name and the annotation map.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a named field together with its annotations, keyed by annotation type.
 */
public final class FieldDescriptor {

    private final String name;
    /**
     * Keys are annotation types and values the annotations themselves; the map is not changed
     * after construction.
     */
    private final Map properties;

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null when no annotation of that exact type was added.
     */
    public Annotation getAnnotation(Class clazz) {
        return (Annotation) this.properties.get(clazz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor that = (FieldDescriptor) o;
            // The name must be non-null here and in hashCode, or these calls throw
            // NullPointerException.
            return this.name.equals(that.name) && this.properties.equals(that.properties);
        }
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }



    /** Builder for {@link FieldDescriptor} */
    public static final class Builder {

        private final String name;
        private Map annotations = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(this.name, this.annotations == null
                    ? Collections.emptyMap() :
                    Collections.unmodifiableMap(new HashMap<>(this.annotations)));
        }

        public Builder addAnnotation(Annotation annotation) {
            if (annotations == null) {
                annotations = new HashMap();
            }
            // Keyed by annotation type, so adding a second annotation of the same type replaces
            // the first; a null annotation throws NullPointerException.
            annotations.put(annotation.annotationType(), annotation);
            return this;
        }
    }

}
