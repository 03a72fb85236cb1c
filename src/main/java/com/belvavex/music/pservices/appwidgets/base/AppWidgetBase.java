/*
 * Serves as the base of the widget providers: each subclass names itself, gives its layout and
 * size, and builds its RemoteViews in updateWidget. onUpdate draws nothing itself. It passes the
 * ids and the widget's name to MusicService in an ACTION_UPDATE intent. The views are built with
 * the helpers here: pushUpdate sends them, linkButtons wires the clicks, the short-side checks
 * choose a size class, and the bitmap helpers shape the cover.
 */
package com.belvavex.music.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.pservices.utils.ScreenUtils;
import com.belvavex.musicplayer.R;

/**
 * The home-screen widgets' provider. A placed widget asks MusicService (started if needed) for its
 * first update; the service then updates it with each playback change. The buttons send the
 * service's actions.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {

    public static final String ACTION_UPDATE = "com.belvavex.musicplayer.appwidgetupdate";
    public static final String EXTRA_WIDGET_NAME = "com.belvavex.musicplayerapp_widget_name";

    protected int[] appWidgetIds;

    public abstract int getLayoutId(Context context);

    /** Width and height in dp, and the rows it spans. */
    protected abstract int[] getWidgetSize();

    public abstract String getWidgetName();

    public abstract int getWidgetKind();

    /**
     * pushUpdate treats null ids as every placed widget of this provider class.
     */
    public abstract void updateWidget(MusicService service, int[] appWidgetIds);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every provider sends the same ACTION_UPDATE, so the name goes along with the ids to tell
        // the receiver which kind of widget is meant.
        Intent intent = new Intent(context, MusicService.class).setAction(ACTION_UPDATE)
                .putExtra(EXTRA_WIDGET_NAME, getWidgetName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
    }

    /** The widgets of this kind on the home screen. */
    public int[] getPlacedIds(Context context) {
        // getClass gives the concrete subclass, so each provider gets back only its own widgets.
        // The array is empty when none is placed.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }

    protected void pushUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null array updates all instances of this provider, while a given array updates only
        // those ids.
        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, views);
        } else {
            manager.updateAppWidget(new ComponentName(context, getClass()), views);
        }
    }

    /** The buttons send the service's actions; the rest of the widget opens the app. */
    protected void linkButtons(Context context, RemoteViews views) {
        // All five buttons use request code 0 and differ only in the action. Intent.filterEquals
        // compares actions, so each button gets its own PendingIntent rather than sharing one.
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause, serviceAction(context, MusicService.ACTION_TOGGLE_PAUSE));
        views.setOnClickPendingIntent(R.id.button_next, serviceAction(context, MusicService.ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.button_prev, serviceAction(context, MusicService.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.ib_shuffle, serviceAction(context, MusicService.ACTION_TOGGLE_SHUFFLE));
        views.setOnClickPendingIntent(R.id.ib_repeat, serviceAction(context, MusicService.ACTION_CYCLE_REPEAT));
        // This is null when the package has no launcher activity; the image then gets no click
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(com.utility.R.id.image,
                    PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
    }

    private static PendingIntent serviceAction(Context context, String action) {
        Intent intent = new Intent(context, MusicService.class).setAction(action);
        // On Android 12 and later a new PendingIntent must state its mutability, and
        // FLAG_IMMUTABLE keeps the receiver from filling in the intent.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** The artist, and the album after it when there is one. */
    protected String getSongInfo(Song song) {
        // isEmpty covers both null and "". A song by "Artist A" on "Album B" gives "Artist A •
        // Album B", and one with no album gives "Artist A".
        if (TextUtils.isEmpty(song.albumName)) {
            return song.artistName;
        }
        return song.artistName + " • " + song.albumName;
    }

    /** Phones narrower than 720 px. */
    protected boolean isCompact(Context context) {
        // Uses the shorter side, so rotation does not change the class: 1080 x 2220 px is large in
        // either orientation.
        return shortSide(context) < 720;
    }

    protected boolean isMedium(Context context) {
        // Together the three checks split the short side into below 720, 720 to 1079, and 1080 and
        // up, so exactly one of them is true.
        return shortSide(context) >= 720 && shortSide(context) < 1080;
    }

    protected boolean isLarge(Context context) {
        return shortSide(context) >= 1080;
    }

    protected boolean isNote8(Context context) {
        // This is a prefix match, so any Build.MODEL that begins with the string counts; a null
        // model gives false.
        return Build.MODEL != null && Build.MODEL.startsWith("SM-N950");
    }

    protected boolean isS8(Context context) {
        return Build.MODEL != null && (Build.MODEL.startsWith("SM-G950") || Build.MODEL.startsWith("SM-G955"));
    }

    private static int shortSide(Context context) {
        Point size = ScreenUtils.getScreenSize(context);
        return Math.min(size.x, size.y);
    }

    /** The app has one widget style, opaque: none of these three applies. */
    protected boolean hasTransparentStyle(Context context) {
        return false;
    }

    protected boolean hasTranslucentStyle(Context context) {
        return false;
    }

    protected boolean hasCustomStyle(Context context) {
        return false;
    }

    /** The middle square of the cover, which the widgets show. */
    protected Bitmap prepareCover(Resources resources, Bitmap bitmap) {
        // Crops to the largest centred square. A 600 x 400 cover gives side 400, taken from x 100,
        // y 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /** The bitmap scaled to width x height with its corners rounded: top-left, top-right, bottom-right, bottom-left. */
    protected Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float topLeft, float topRight,
                                         float bottomRight, float bottomLeft) {
        // ARGB_8888 has an alpha channel, so the corners that are cut away stay transparent.
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so a source that is not square is stretched to fit.
        // Putting 400 x 400 into 200 x 100 scales x by 0.5 and y by 0.25.
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Path path = new Path();
        // addRoundRect takes eight radii, an x and y pair for each corner, clockwise from
        // top-left. Repeating each value makes every corner circular.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        // Only the path is painted, so pixels outside the rounded shape keep the new bitmap's
        // initial transparent value.
        new Canvas(rounded).drawPath(path, paint);
        return rounded;
    }
}
