/*
 * An element over a Source that gathers Items in insertion order, keeping duplicates and nulls.
 * Its toString adds the item list after the inherited text.
 */
package collection;

import items.Item;

import java.util.ArrayList;
import java.util.List;

import model.Source;

import text.ToStringFormatter;

public class ItemCollection extends DelegatingItem {
    private final List items = new ArrayList();

    public ItemCollection(Source source) {
        super(source);
    }

    public void addItem(Item item) {
        this.items.add(item);
    }

    @Override
    public String toString() {
        return new ToStringFormatter(this).appendSuper(super.toString()).append(this.items.toString()).toString();
    }
}
