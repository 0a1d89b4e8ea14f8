/*
 * Fills the home-screen widget from the WidgetStatus held in MySingleton. onUpdate records the
 * widget id in that status, lays out a fresh view and then either fills the logged-in state or the
 * logout state. The public static helpers redraw single parts later, using the widget id stored in
 * the status. Because of that, they only reach a widget after onUpdate has recorded its id.
 * onDeleted clears the id, so updateTexts then does nothing.
 */
package apollo.hos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;

import modelClasses.WidgetStatus;
import modelClasses.event.EventTypeWidget;

import utils.LocaleManager;
import utils.MySingleton;

/**
 * Home-screen widget: the driver's status buttons (each opens the main screen with its
 * EventTypeWidget name as the action, as the floating view does), the time in the current status,
 * the next violation and the user name. The placed widget's id is kept in the singleton's
 * WidgetStatus, which the screens use to redraw it.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * STATUS_BUTTONS and STATUS_EVENTS are parallel arrays. Index i pairs a button with its event
     * and also feeds the PendingIntent request code, so both must keep the same order and length.
     */
    private static final int[] STATUS_BUTTONS = {R.id.btnOn, R.id.btnD, R.id.btnOff, R.id.btnSB, R.id.btnPS, R.id.btnYM, R.id.btnPU};
    private static final EventTypeWidget[] STATUS_EVENTS = {EventTypeWidget.ON, EventTypeWidget.D, EventTypeWidget.OFF, EventTypeWidget.SB, EventTypeWidget.PS, EventTypeWidget.YM, EventTypeWidget.PU};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MySingleton singleton = MySingleton.getInstance();
        WidgetStatus status = singleton.getWidgetStatus();
        // Each placed widget overwrites the stored id, so when several are placed only the last
        // one is tracked by the helpers.
        for (int appWidgetId : appWidgetIds) {
            // This is set before the helpers below, because they read the target id from the
            // status rather than from appWidgetId.
            status.setmAppWidgetId(appWidgetId);
            // A full update resets the widget to the plain layout, so the partial updates that
            // follow start from a clean view.
            appWidgetManager.updateAppWidget(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.app_widget));
            updateAllTextByLocale(context, appWidgetManager, appWidgetId);
            if (singleton.getActiveDriver() != null) {
                registerStatusButtons(context, appWidgetManager, appWidgetId, PrincipalActivity.class);
                updateButtonsBackground(context, appWidgetManager, status);
                updateTextTimeStatus(context, appWidgetManager, status);
                updateTextViolation(context, appWidgetManager, status);
                updateTextUserName(context, appWidgetManager, status);
            } else {
                updateButtonsLogout(context, appWidgetManager, appWidgetId);
            }
        }
        // The status, now holding the widget id, is stored back in the singleton.
        singleton.setWidgetStatus(status);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        for (int appWidgetId : appWidgetIds) {
            // The id is cleared only if the deleted widget is the tracked one. Deleting a
            // different widget leaves the tracked id alone.
            if (status.getmAppWidgetId() == appWidgetId) {
                status.setmAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }
    }

    /**
     * Rewrites the labels in the app's current language (after the driver picks another one).
     */
    public static void updateAllTextByLocale(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The strings come from the context returned by LocaleManager.setLocale, so they follow
        // the app's chosen language rather than the device default.
        Context localized = LocaleManager.setLocale(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.btnOn, localized.getString(R.string.a_status_on));
        views.setTextViewText(R.id.btnD, localized.getString(R.string.a_status_d));
        views.setTextViewText(R.id.btnOff, localized.getString(R.string.a_status_off));
        views.setTextViewText(R.id.btnSB, localized.getString(R.string.a_status_sb));
        views.setTextViewText(R.id.btnPS, localized.getString(R.string.a_status_ps));
        views.setTextViewText(R.id.btnYM, localized.getString(R.string.YM));
        views.setTextViewText(R.id.btnPU, localized.getString(R.string.PU));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Marks the selected status and greys out the statuses the driver cannot take now, as the
     * floating view does; then the status buttons open the main screen.
     */
    public static void updateButtonsBackground(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // ON, OFF and SB are never greyed out. OFF uses the circle drawables.
        views.setInt(R.id.btnOn, "setBackgroundResource", widgetStatus.isON() ? R.drawable.selected : R.drawable.unselected);
        views.setInt(R.id.btnOff, "setBackgroundResource", widgetStatus.isOFF() ? R.drawable.selectedcircle : R.drawable.unselectedcircle);
        views.setInt(R.id.btnSB, "setBackgroundResource", widgetStatus.isSB() ? R.drawable.selected : R.drawable.unselected);
        views.setInt(R.id.btnYM, "setBackgroundResource", background(widgetStatus.isEnableYM(), widgetStatus.isYM()));
        views.setInt(R.id.btnPS, "setBackgroundResource", background(widgetStatus.isEnablePS(), widgetStatus.isPS()));
        views.setInt(R.id.btnD, "setBackgroundResource", background(widgetStatus.isEnableD(), widgetStatus.isD()));
        views.setInt(R.id.btnPU, "setBackgroundResource", background(widgetStatus.isEnablePU(), widgetStatus.isPU()));
        appWidgetManager.partiallyUpdateAppWidget(widgetStatus.getmAppWidgetId(), views);
        // The click intents are registered again here, so the buttons point back at the main
        // screen after a logout state had pointed them at login.
        registerStatusButtons(context, appWidgetManager, widgetStatus.getmAppWidgetId(), PrincipalActivity.class);
    }

    public static void updatePUButton(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setInt(R.id.btnPU, "setBackgroundResource", background(widgetStatus.isEnablePU(), widgetStatus.isPU()));
        appWidgetManager.partiallyUpdateAppWidget(widgetStatus.getmAppWidgetId(), views);
    }

    public static void updateTextTimeStatus(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvStatusCounter, widgetStatus.getTimeStatus());
        appWidgetManager.partiallyUpdateAppWidget(widgetStatus.getmAppWidgetId(), views);
    }

    public static void updateTextViolation(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvUntilHOSViolation, widgetStatus.getNextViolation());
        appWidgetManager.partiallyUpdateAppWidget(widgetStatus.getmAppWidgetId(), views);
    }

    /** A placed widget shows the time in status and the next violation that WidgetStatus holds. */
    public static void updateTexts(Context context) {
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        // An invalid id means no widget is tracked, because none was placed or it was deleted.
        if (status.getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateTextTimeStatus(context, appWidgetManager, status);
            updateTextViolation(context, appWidgetManager, status);
        }
    }

    public static void updateTextUserName(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvUserName, widgetStatus.getUserName());
        appWidgetManager.partiallyUpdateAppWidget(widgetStatus.getmAppWidgetId(), views);
    }

    /**
     * With no driver logged in every button opens the login screen.
     */
    public static void updateButtonsLogout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // Every status button looks disabled, and the user-name field shows the login label
        // instead of a name.
        for (int id : STATUS_BUTTONS) {
            views.setInt(id, "setBackgroundResource", R.drawable.enable_false);
        }
        views.setTextViewText(R.id.tvUserName, context.getString(R.string.login));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        registerStatusButtons(context, appWidgetManager, appWidgetId, LoginActivity.class);
    }

    /**
     * A status that is not enabled is greyed out even when it is selected.
     */
    private static int background(boolean enabled, boolean selected) {
        if (!enabled) {
            return R.drawable.enable_false;
        }
        return selected ? R.drawable.selected : R.drawable.unselected;
    }

    private static void registerStatusButtons(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Class<?> activity) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        for (int i = 0; i < STATUS_BUTTONS.length; i++) {
            Intent intent = new Intent(context, activity);
            // NEW_TASK is needed to start an activity from the widget's non-activity context.
            // CLEAR_TOP reuses an existing instance of the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (activity == PrincipalActivity.class) {
                // The action tells the main screen which status was tapped. Login intents carry no
                // action.
                intent.setAction(STATUS_EVENTS[i].name());
            }
            intent.putExtra("Launcher_Widget", true);
            // The request code is appWidgetId * 10 + i, so widget 7's fourth button gets 73. Login
            // intents differ only by this code, so it keeps each button's PendingIntent distinct.
            // The scheme holds while there are at most ten buttons. FLAG_UPDATE_CURRENT refreshes
            // the extras of an existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(STATUS_BUTTONS[i], pendingIntent);
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
}
