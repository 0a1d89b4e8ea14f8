package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import bussinessLogic.TransferBL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user and the phone do that Robolectric does not do by itself: lists and dialogs laid
 * out on a phone-sized screen, a choice picked from a drop-down, a finger drawing a signature, the
 * camera app taking the photo a screen asks for, results handed back to the screen that asked.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Forgets the folders the FileProvider resolved for an earlier test's app (it keeps them in a
     * static cache that outlives the app within the JVM, as a process would not).
     */
    public static void forgetFileProviders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Lays the view out on a 1080 px wide screen, so lists bind their rows (twice: a list inside a
     * list row gets its rows on the pass after the outer row is bound).
     */
    public static <T extends View> T layOut(T view) {
        for (int pass = 0; pass < 2; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, Math.max(1, view.getMeasuredHeight()));
        }
        return view;
    }

    /** The view of the list's row at the position, the list laid out. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Clicks the positive button of the alert on top of the screen (platform or AppCompat). */
    public static void confirm(Activity activity) {
        Dialog dialog = Phone.dialog(activity);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            throw new AssertionError("No alert shows on " + Phone.texts(activity));
        }
        Phone.idle(100);
    }

    /**
     * Hands the result of a screen that from opened for a result back to from, as Android does
     * when that screen finishes.
     */
    public static void bringBack(Activity from, Activity opened) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        Phone.idle(100);
    }

    /** The file a content URI of the app's FileProvider names (roots of res/xml/file_paths.xml). */
    private static File fileOf(Context context, Uri uri) {
        String root = uri.getPathSegments().get(0);
        File base = root.equals("files") ? context.getFilesDir() : root.equals("cache") ? context.getCacheDir() : context.getExternalFilesDir(null);
        return new File(base, uri.getPath().substring(root.length() + 2));
    }

    /**
     * Lets the services the app started run until nothing is left to send or download for the
     * driver (after a login: its documents and fuel receipts arrive).
     */
    public static void transfersDone(int hosDriverId) {
        if (!Phone.waitFor(() -> {
            Session.pass(1);
            return TransferBL.GetTransfersFromTransfer(hosDriverId).isEmpty();
        }, 60000)) throw new AssertionError("transfers still pending");
    }


    /** Picks the item at the position of the drop-down, as a tap on it does. */
    public static void pick(AutoCompleteTextView dropDown, int position) {
        ListView list = new ListView(dropDown.getContext());
        list.setAdapter(dropDown.getAdapter());
        dropDown.setText(String.valueOf(dropDown.getAdapter().getItem(position)), false);
        dropDown.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    /** Draws a stroke across the (laid out) view with a finger. */
    public static void drawStroke(View pad) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 0.3f, h * 0.2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, w * 0.6f, h * 0.7f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.9f, h * 0.4f, 0));
    }

    /**
     * Plays the camera app the activity opened: a photo is written where the screen asked for it
     * (MediaStore.EXTRA_OUTPUT) and the camera returns RESULT_OK.
     */
    public static void takePhoto(Activity activity) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            throw new AssertionError("The screen did not open the camera: " + (camera == null ? null : camera.intent));
        }
        // The camera app is what opens now.
        Intent opened = Phone.peekNext();
        if (opened != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(opened.getAction())) shadowOf(activity.getApplication()).getNextStartedActivity();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366AA);
        try (OutputStream out = new FileOutputStream(fileOf(activity, output))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }
}
