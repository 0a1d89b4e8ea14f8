package testsupport;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part for widgets that Robolectric's ShadowAppWidgetManager leaves out: a
 * partial update of a placed widget is applied to the view the home screen shows for it, as the
 * launcher does. Use with @Config(shadows = HomeScreenWidgets.class).
 */
@Implements(AppWidgetManager.class)
public class HomeScreenWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        View shown = getViewFor(appWidgetId);
        if (shown != null) {
            views.reapply(RuntimeEnvironment.getApplication(), shown);
        }
    }
}
