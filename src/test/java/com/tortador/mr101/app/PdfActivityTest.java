/*
 * Opens PdfActivity with a file-name extra and checks both outcomes. A guide that exists loads
 * with no toast and keeps the screen open. A name that does not exist shows pdf_open_failed and
 * finishes the screen.
 */
package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortador.mr101.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    private PdfActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .putExtra(PdfActivity.PDF_FILE_NAME, name);
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so any toast and finish have happened before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theGuideOpens() {
        PdfActivity activity = open("guide.pdf");
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingFileToastsAndLeaves() {
        PdfActivity activity = open("missing.pdf");
        assertEquals(activity.getString(R.string.pdf_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
