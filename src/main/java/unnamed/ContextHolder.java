package unnamed;

import android.content.Context;

/** Keeps a context for a part that is told of changes through onNotify and onUpdate. */
public abstract class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onNotify(Object value);

    public abstract void onUpdate(Object value);
}
