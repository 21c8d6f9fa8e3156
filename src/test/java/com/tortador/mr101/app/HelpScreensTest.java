/*
 * Opens the help screens on their own and checks where each row leads. The quick-use row starts
 * PdfActivity with guide.pdf, and the novice-guide row starts VideolistActivity. The about row
 * shows its "fix_type" dialog only after a delay, while five quick taps on it turn test mode on
 * with no dialog. A video row starts NoviceGuideActivity with its raw clip. An about tap made just
 * before leaving shows its dialog once the screen returns, driven by pass() moving the main
 * looper's clock.
 */
package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.started;
import static com.tortador.mr101.app.OnDevice.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.tortador.mr101.R;
import com.tortador.mr101.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The help menu and the novice-guide video list. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so delayed posts fire
     * without real waiting.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rowsOpenTheGuidePdfTheVideoListAndTheAboutDialog() {
        HelpActivity help = open(HelpActivity.class);
        tap(help, R.id.quick_use_layout);
        Intent pdf = shadowOf(help).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("guide.pdf", pdf.getStringExtra("pdf.filename"));
        tap(help, R.id.novice_guide_layout);
        assertEquals(VideolistActivity.class.getName(), started(help));

        tap(help, R.id.about_me_layout);
        // Right after the tap the dialog is not up; it appears once a second has passed.
        assertNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
        pass(1000);
        assertNotNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
    }

    @Test
    public void fiveQuickTapsOnAboutTurnTestModeOn() {
        HelpActivity help = open(HelpActivity.class);
        // Five taps 300 ms apart, each followed by looper time so the screen sees their spacing.
        for (int i = 0; i < 5; i++) {
            tap(help, R.id.about_me_layout);
            pass(300);
        }
        assertEquals(help.getString(R.string.test_start), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtil.isTest(help));
        // A second later no about dialog follows the taps that switched test mode on.
        pass(1000);
        assertNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
    }

    @Test
    public void aVideoRowOpensTheGuideWithItsClip() {
        VideolistActivity list = open(VideolistActivity.class);
        ListView rows = list.findViewById(R.id.video_list);
        assertEquals(9, rows.getAdapter().getCount());
        // Row 4 must open the guide with R.raw.guide1.
        rows.performItemClick(null, 4, 4);
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(NoviceGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(R.raw.guide1, guide.getIntExtra("rawid", -1));
    }

    @Test
    public void anAboutTapJustBeforeLeavingShowsItsDialogOnReturn() {
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = screen.get();
        tap(help, R.id.about_me_layout);
        // Once state is saved, a second passes and still no dialog is added.
        screen.pause().stop().saveInstanceState(new Bundle());
        pass(1000);
        assertNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
        // After restart and resume, another second brings the held dialog up.
        screen.restart().resume();
        pass(1000);
        assertNotNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
    }
}
