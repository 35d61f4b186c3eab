// Stand-in for me.drakeet.multitype.MultiTypeAdapter (MultiType 3.x on the support RecyclerView; Maven Central
// serves only 3.5.0, built on AndroidX): one view type per registered item class; an item whose class was not
// registered uses the binder of its nearest registered superclass or interface.
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> items;
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    public MultiTypeAdapter() {
        this(Collections.emptyList());
    }

    public MultiTypeAdapter(List<?> items) {
        this.items = items;
    }

    public MultiTypeAdapter(List<?> items, int initialCapacity) {
        this.items = items;
    }

    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
        binder.adapter = this;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }

    int indexInTypesOf(Object item) {
        int index = classes.indexOf(item.getClass());
        if (index >= 0) return index;
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(item.getClass())) return i;
        }
        throw new IllegalStateException("Have you registered the " + item.getClass().getName()
                + " type and its binder to the items?");
    }

    @Override
    public int getItemViewType(int position) {
        return indexInTypesOf(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return binders.get(viewType).onCreateViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object item = items.get(position);
        ItemViewBinder binder = binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, item, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public long getItemId(int position) {
        Object item = items.get(position);
        ItemViewBinder binder = binders.get(getItemViewType(position));
        return binder.getItemId(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewRecycled(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return binderOf(holder).onFailedToRecycleView(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewDetachedFromWindow(holder);
    }

    private ItemViewBinder binderOf(RecyclerView.ViewHolder holder) {
        return binders.get(holder.getItemViewType());
    }
}
