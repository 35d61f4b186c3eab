// Stand-in for me.drakeet.multitype.Items (MultiType 3.x on the support RecyclerView; Maven Central serves
// only 3.5.0, built on AndroidX): the item list a MultiTypeAdapter shows.
package me.drakeet.multitype;

import java.util.ArrayList;
import java.util.Collection;

public class Items extends ArrayList<Object> {
    public Items() {
        super();
    }

    public Items(int initialCapacity) {
        super(initialCapacity);
    }

    public Items(Collection<?> c) {
        super(c);
    }
}
