/*
 * Gives the main screen typed fields for the views it reads and changes: the activation button and
 * its label, the pulse, the PIN switch and tip, the pro banner, the rate entry, the tone name, the
 * volume slider with its label, and the toolbar.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.findphone.findmyphone.whistlefindphone.R;

/**
 * The views of layout activity_main, by id.
 */
public final class ActivityMainBinding {

    public final TextView activeText;
    public final ImageView cimActiv;
    public final SwitchCompat pinSwitch;
    public final TextView pinTip;
    public final TextView proBanner;
    public final View pulseView;
    public final TextView rateEntry;
    public final TextView toneName;
    public final ToolbarLayoutBinding toolbarLayout;
    public final SeekBar volumeSeekBar;
    public final TextView volumeText;

    /**
     * Each view is looked up once under the root; an id the layout lacks leaves its field null,
     * since findViewById returns null when nothing matches.
     */
    public ActivityMainBinding(View root) {
        activeText = root.findViewById(R.id.active_text);
        cimActiv = root.findViewById(R.id.cim_activ);
        pinSwitch = root.findViewById(R.id.pin_switch);
        pinTip = root.findViewById(R.id.pin_tip);
        proBanner = root.findViewById(R.id.pro_banner);
        pulseView = root.findViewById(R.id.pulse_view);
        rateEntry = root.findViewById(R.id.rate_entry);
        toneName = root.findViewById(R.id.tone_name);
        // Found by the include's id, toolbar_layout, not by the toolbar's own id.
        toolbarLayout = new ToolbarLayoutBinding(root.findViewById(R.id.toolbar_layout));
        volumeSeekBar = root.findViewById(R.id.volume_seek_bar);
        volumeText = root.findViewById(R.id.volume_text);
    }
}
