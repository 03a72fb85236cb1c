/*
 * Shows a subclass's widget layout as a preview at the subclass's dp size, with a confirm button
 * below it in a vertical column. Subclasses supply the layout, the size and the update. The widget
 * id comes from the launching intent and goes back to the host only when confirm is pressed.
 */
package com.belvavex.music.pservices.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvavex.musicplayer.R;

/**
 * A widget's configure activity: shows the widget's layout as a preview; the confirm button sends
 * the widget its update and returns RESULT_OK with the widget's id.
 */
public abstract class DialogBlurActivity extends Activity {

    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected Context context;

    /** Width and height in dp, and the rows the widget spans. */
    protected abstract int[] getWidgetSize();

    protected abstract int getLayoutId();

    protected abstract void sendWidgetUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This is set before anything else, so leaving by back or by any path other than confirm
        // reports a cancel to the widget host.
        setResult(RESULT_CANCELED);
        if (getIntent().getExtras() != null) {
            // If the extra is missing, the id stays INVALID_APPWIDGET_ID, and confirm returns that
            // value.
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // root is passed only for the layout params and the view is not attached here; the addView
        // call below attaches it with the dp size.
        View preview = LayoutInflater.from(this).inflate(getLayoutId(), root, false);
        int[] size = getWidgetSize();
        // Only the first two entries of getWidgetSize are read. For example, {250, 110} at density
        // 2.0 gives a preview of 500 x 220 px.
        root.addView(preview, new LinearLayout.LayoutParams(dp(size[0]), dp(size[1])));
        Button confirm = new Button(this);
        confirm.setId(R.id.btn_widget_confirm);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            sendWidgetUpdate();
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            finish();
        });
        root.addView(confirm);
        setContentView(root);
    }

    private int dp(int value) {
        // Converts dp to px with the display density and truncates the result: 110 dp at density
        // 2.75 is 302.5, which becomes 302.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
