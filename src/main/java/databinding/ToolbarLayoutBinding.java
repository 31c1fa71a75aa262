/*
 * Wraps the included toolbar; the root is cast as is, so it must be a Toolbar.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout toolbar_layout. Its root is the toolbar, which an include may give another id.
 */
public final class ToolbarLayoutBinding {

    public final Toolbar toolbar;

    public ToolbarLayoutBinding(View root) {
        toolbar = (Toolbar) root;
    }
}
