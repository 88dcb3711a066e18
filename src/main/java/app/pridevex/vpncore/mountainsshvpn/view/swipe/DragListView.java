/*
 * Wraps a RecyclerView and an ItemTouchHelper that only reorders rows. The helper never starts a
 * drag on long press. Drags begin when a SwipeViewHolder calls startDrag on the helper that
 * setAdapter hands to the adapter. Each step of a drag moves the row through
 * SwipeListAdapter.moveItem. On release the listener gets the start and end positions of the whole
 * drag.
 */
package app.pridevex.vpncore.mountainsshvpn.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A list whose rows can be reordered by dragging them; the rows are shown by an inner RecyclerView. */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    private final ItemTouchHelper dragHelper;
    /**
     * May stay null; drags then still reorder the rows but no one is told.
     */
    private DragListListener dragListListener;
    private boolean canDragHorizontally = true;
    private boolean canDragVertically = true;
    /**
     * Where the current drag began, or NO_POSITION when no drag is under way.
     */
    private int dragStartPosition = RecyclerView.NO_POSITION;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(recyclerView);
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // The setters' flags are read each time the helper asks. Swipe flags are 0, so
                // rows cannot be swiped away.
                int flags = (canDragVertically ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0)
                        | (canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // SwipeViewHolder starts drags itself from its handle, so the helper's own
                // long-press start is off.
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                ((SwipeListAdapter) rv.getAdapter()).moveItem(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                // The cast relies on the adapter being a SwipeListAdapter, which setAdapter
                // requires. Returning true tells the helper the move took place.
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                // On release this is called again with an idle state and a null holder; because
                // the state check comes first, the null holder is never touched.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) dragStartPosition = holder.getBindingAdapterPosition();
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                // For example, a row dragged from 1 to 3 calls moveItem(1,2) and moveItem(2,3),
                // but onItemMoved(1,3) only once.
                int endPosition = holder.getBindingAdapterPosition();
                if (dragStartPosition != RecyclerView.NO_POSITION && dragListListener != null) {
                    dragListListener.onItemMoved(dragStartPosition, endPosition);
                }
                // Reset so that a later clearView without a recorded drag start reports nothing.
                dragStartPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        dragHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(SwipeListAdapter adapter, boolean hasFixedItemSize) {
        // The adapter keeps this helper so its view holders can start drags; an adapter put
        // straight on the inner RecyclerView has none.
        adapter.dragHelper = dragHelper;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setCanDragVertically(boolean canDragVertically) {
        this.canDragVertically = canDragVertically;
    }

    public void setDragListListener(DragListListener listener) {
        dragListListener = listener;
    }
}
