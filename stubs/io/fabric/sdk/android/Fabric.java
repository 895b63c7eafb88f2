// Stand-in for Fabric: with(...) starts no kits and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing here, while Fabric's returns the instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
