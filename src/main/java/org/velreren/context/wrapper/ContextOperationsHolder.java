/*
 * A static entry point that fetches the current ContextOperations from its provider on every call
 * and forwards to it. When no operations are available, wrapContext returns its argument unchanged
 * and the other two calls do nothing. The provider starts as a DefaultContextProvider.
 */
package org.velreren.context.wrapper;

import android.content.Context;
import android.widget.ImageView;

public class ContextOperationsHolder {

    private static ContextOperationsProvider provider = new DefaultContextProvider();

    private static ContextOperations getOperations() {
        return provider != null ? provider.getOperations() : null;
    }

    public static Context wrapContext(Context context) {
        ContextOperations operations = getOperations();
        return operations != null ? operations.wrapContext(context) : context;
    }

    public static void clearImage(ImageView imageView) {
        ContextOperations operations = getOperations();
        if (operations != null) {
            operations.clearImage(imageView);
        }
    }

    public static void execute(Runnable runnable, String name) {
        ContextOperations operations = getOperations();
        if (operations != null) {
            operations.execute(runnable, name);
        }
    }
}
