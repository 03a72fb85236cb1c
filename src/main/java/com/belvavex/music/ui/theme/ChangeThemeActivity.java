/*
 * Builds one full-width row in code for each entry of ThemeManager.THEMES, painted with that
 * theme's gradient. Tapping a row stores its index, posts the CHANGE_THEME event type itself on
 * the EventBus and closes the activity.
 */
package com.belvavex.music.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvavex.music.events.EventType;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.musicplayer.R;

import org.greenrobot.eventbus.EventBus;

/** Lists the themes as their gradients; a tap saves one, tells the screens to repaint, and closes. */
public class ChangeThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bakaza_activity_change_theme);
        LinearLayout list = findViewById(R.id.ll_themes);
        // 72 dp in pixels: at density 3 this gives 216 px rows with a 27 px gap below each.
        int height = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ThemeManager.THEMES.length; i++) {
            View row = new View(this);
            ThemeColors theme = ThemeManager.THEMES[i];
            row.setBackground(com.belvavex.music.utils.ImageUtils.createGradientDrawable(this, theme.startColor, theme.endColor));
            // An effectively final copy of the loop index, so each row's lambda keeps its own
            // value.
            int index = i;
            row.setOnClickListener(v -> {
                ThemeManager.getInstance().setCurrentIndex(index);
                // The bare enum is posted, not an EventMessage, so only subscribers whose
                // parameter is EventType receive it.
                EventBus.getDefault().post(EventType.CHANGE_THEME);
                finish();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.bottomMargin = height / 8;
            list.addView(row, params);
        }
    }
}
