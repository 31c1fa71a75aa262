/*
 * Binds the how-to-use layout, which exposes only its included toolbar, found by the include's id.
 */
package databinding;

import android.view.View;

import com.findphone.findmyphone.whistlefindphone.R;

/**
 * The views of layout activity_how, by id.
 */
public final class ActivityHowBinding {

    public final ToolbarLayoutBinding toolbarLayout;

    public ActivityHowBinding(View root) {
        toolbarLayout = new ToolbarLayoutBinding(root.findViewById(R.id.toolbar_layout));
    }
}
