/*
 * Lets a screen receive row taps from a RecyclerView as (recyclerView, adapter position, view).
 * from() keeps one instance per RecyclerView in a static map. That instance puts a single shared
 * click listener on rows: on those present when setOnItemClickListener is called and, through the
 * attach-state listener, on rows attached later while a listener is set. The shared listener looks
 * up the tapped row's holder and forwards its current adapter position.
 */
package com.torremex.www.shaheen.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports taps on a RecyclerView's rows with their adapter position.
 */
public class ItemClickSupport {

    private static final Map<RecyclerView, ItemClickSupport> SUPPORTS = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // The position is read at tap time, so it reflects moves and inserts since the row was
            // bound.
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the adapter's change is not yet laid
            // out; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Rows attached while no listener is set get no click listener;
                // setOnItemClickListener covers the ones still on screen when it is called.
                if (onItemClickListener != null) {
                    view.setOnClickListener(clickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The support of recyclerView, made on the first call.
     */
    public static ItemClickSupport from(RecyclerView recyclerView) {
        // Repeated calls for the same RecyclerView return the same instance, so the attach-state
        // listener is registered only once.
        ItemClickSupport support = SUPPORTS.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            SUPPORTS.put(recyclerView, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rows already on screen get the click listener now, later ones when they attach.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(clickListener);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
