// Stand-in for androidx.core's ContextCompat: getColor reads the colour from the context's
// resources and theme through the framework.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
