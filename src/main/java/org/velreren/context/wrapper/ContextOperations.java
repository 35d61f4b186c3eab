/*
 * Declares the three hooks ContextOperationsHolder forwards to: wrapping a context, clearing an
 * image view and running a named task.
 */
package org.velreren.context.wrapper;

import android.content.Context;
import android.widget.ImageView;

public interface ContextOperations {

    Context wrapContext(Context context);

    void clearImage(ImageView imageView);

    void execute(Runnable runnable, String name);

}
