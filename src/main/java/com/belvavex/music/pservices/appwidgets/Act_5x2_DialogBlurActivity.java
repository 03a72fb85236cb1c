/*
 * Configuration dialog screen for the 5x2 widget. It provides size values and layout to
 * DialogBlurActivity, and on refresh it broadcasts to the running app and to the AppWidget_5x2
 * provider.
 */
package com.belvavex.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.belvavex.musicplayer.R;
import com.utility.DebugLog;

public class Act_5x2_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getWidgetSize() {
        // Three values consumed by DialogBlurActivity.
        return new int[]{350, 250, 4};
    }

    @Override
    protected void sendWidgetUpdate() {

        // Runs after 50 ms on the calling thread's Looper; an exception is logged and ends the
        // update early.
        new Handler().postDelayed(() -> {
            try {
                Intent intent = new Intent("com.belvavex.musicplayer.appwidgetupdate");

                intent.putExtra("com.belvavex.musicplayerapp_widget_name", "bakaza_app_widget_5x2");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                // Received only by receivers registered at runtime, with just this dialog's
                // appWidgetId.
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                context.sendBroadcast(intent);

                Intent updateIntent = new Intent(context, AppWidget_5x2.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_5x2.class));
                // No provider broadcast when there are no placed instances.
                if (allWidgetIds != null && allWidgetIds.length > 0) {
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                    context.sendBroadcast(updateIntent);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }, 50);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.bakaza_app_widget_5x2;
    }
}
