/*
 * Three callbacks: set the content from a View, set it from a layout id, or a bare notify.
 */
package bridge;

import android.view.View;

// How the game's LifecycleCallbacks sets the activity's content.
public interface ViewNotifyListener {
    void onContentView(View view);

    void onContentLayout(int layoutRes);

    void onNotify();
}
