/*
 * Binds the premium layout: its toolbar, the buy button and the status text the button's listener
 * writes.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.findphone.findmyphone.whistlefindphone.R;

/**
 * The views of layout activity_vip, by id.
 */
public final class ActivityVipBinding {

    public final ToolbarLayoutBinding toolbarLayout;
    public final Button vipBuy;
    public final TextView vipStatus;

    public ActivityVipBinding(View root) {
        // Found through the include's id, as in the other bindings.
        toolbarLayout = new ToolbarLayoutBinding(root.findViewById(R.id.toolbar_layout));
        vipBuy = root.findViewById(R.id.vip_buy);
        vipStatus = root.findViewById(R.id.vip_status);
    }
}
