/*
 * Robolectric tests of DialogView's static loading and tip dialogs. Each test constructs a
 * DialogView with the activity, shows a dialog, finds it through ShadowDialog.getLatestDialog, and
 * dismisses it. The loading test also runs the main looper and reads LoadView's private startAngle
 * to check that the spinner moved.
 */
package com.tortador.mr101.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tortador.mr101.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** DialogView's loading and tip dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogViewTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theLoadingDialogShowsASpinningViewUntilDismissed() throws Exception {
        // The instance is not kept; it is only constructed with the activity before the static
        // calls.
        new DialogView(activity);
        DialogView.showLoadingDialog("Loading", d -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        LoadView spinner = dialog.findViewById(R.id.load_img);
        Field angle = LoadView.class.getDeclaredField("startAngle");
        angle.setAccessible(true);
        // Runs the main looper through 350 ms of its clock, so spinner updates scheduled in that
        // time take place before startAngle is read.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertNotEquals(0, angle.getInt(spinner));
        DialogView.dimssLoadingDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTipDialogShowsItsTextUntilDismissed() {
        new DialogView(activity);
        DialogView.showTextDialog("Tip text", d -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The tip text must appear in the dialog's content_tv view.
        assertEquals("Tip text", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        DialogView.dimssTipDialog();
        assertFalse(dialog.isShowing());
    }
}
