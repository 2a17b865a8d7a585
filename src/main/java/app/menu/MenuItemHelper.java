/*
 * Thin static wrappers that set content description or tooltip text on a SupportMenuItem and
 * return the item the setter returns, so calls can be chained.
 */
package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {
    /**
     * A null description is allowed and is passed straight to the setter.
     */
    @NonNull
    public static MenuItem withContentDescription(SupportMenuItem origin,
                                                  @Nullable CharSequence contentDescription) {
        return origin.setContentDescription(contentDescription);
    }

    @NonNull
    public static MenuItem withTooltipText(SupportMenuItem origin,
                                           @Nullable CharSequence tooltipText) {
        return origin.setTooltipText(tooltipText);
    }
}
