/*
 * Generic adapter base that owns a raw item list and the ItemTouchHelper set by DragListView. Its
 * view holder makes a handle view start a drag, either on long press or on first touch, using the
 * bound adapter's helper. Stable ids are turned on, so subclasses' ids must stay fixed for each
 * item. Subclasses create and bind the rows beyond the visibility reset.
 */
package app.pridevex.vpncore.mountainsshvpn.view.swipe;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Base of the adapters shown in a {@link DragListView}: holds the item list and lets rows be dragged by their handle. */
public abstract class SwipeListAdapter<VH extends SwipeListAdapter.SwipeViewHolder> extends RecyclerView.Adapter<VH> {
    public List itemList = new ArrayList();
    ItemTouchHelper dragHelper;

    public SwipeListAdapter() {
        setHasStableIds(true);
    }

    public void setItemList(List items) {
        // Keeps the caller's list itself, so later changes the caller makes to that list show up
        // here.
        itemList = items;
        notifyDataSetChanged();
    }

    public List getItemList() {
        return itemList;
    }

    public void clearItems() {
        itemList.clear();
        notifyDataSetChanged();
    }

    // Moves an item while it is dragged to another row
    public void moveItem(int fromPosition, int toPosition) {
        // remove returns the item, which is then inserted at the target index; moving 0 to 2 on
        // [a,b,c] gives [b,c,a].
        itemList.add(toPosition, itemList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Every bind makes the row visible again.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    public static class SwipeViewHolder extends RecyclerView.ViewHolder {

        @SuppressLint("ClickableViewAccessibility")
        public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            if (handle != null && dragOnLongPress) {
                handle.setOnLongClickListener(v -> startDrag());
            } else if (handle != null) {
                // Returns true, consuming the touch, only on ACTION_DOWN when a drag actually
                // started; all other events pass on.
                handle.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag());
            }
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private boolean startDrag() {
            RecyclerView.Adapter adapter = getBindingAdapter();
            // Returns false, leaving the click or touch unconsumed, when the adapter is not a
            // SwipeListAdapter or has no helper from DragListView.
            if (!(adapter instanceof SwipeListAdapter) || ((SwipeListAdapter) adapter).dragHelper == null) return false;
            ((SwipeListAdapter) adapter).dragHelper.startDrag(this);
            return true;
        }

        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }
    }
}
