/*
 * Base element that wraps a required Source, throwing NullPointerException when it is null. Its
 * toString combines the source's string with BaseElement's.
 */
package collection;

import element.BaseElement;

import java.util.Objects;

import model.Source;

import text.ToStringFormatter;

public abstract class DelegatingItem extends BaseElement {
    private final Source wrapped;

    protected DelegatingItem(Source source) {
        Objects.requireNonNull(source);
        this.wrapped = source;
    }

    @Override
    public String toString() {
        return new ToStringFormatter(this).appendToString(this.wrapped.toString()).appendSuper(super.toString()).toString();
    }
}
