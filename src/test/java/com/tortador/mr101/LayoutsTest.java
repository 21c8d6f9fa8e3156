/*
 * Inflates every layout in the resource folder and checks, against a table, that each layout holds
 * the ids the app's code looks up, each as an instance of the class that code casts it to. One
 * test collects every problem before failing: inflation errors first, then missing layouts, then
 * ids that are absent or of the wrong class. All of them are reported together, so one run shows
 * every mismatch. Class names in the table resolve through a small map of the app's own and
 * library views, and otherwise fall back to Android's widget package, or the webkit package for
 * WebView.
 */
package com.tortador.mr101;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.tortador.common.views.BatteryView;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.view.DelayBgView;
import com.tortador.mr101.view.HackyViewPager;
import com.tortador.mr101.view.LoadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every layout inflates, and holds each id its code looks up with the class the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Shared prefix for screens with a back bar. A row either extends the LinearLayout group by
     * adding ids after a space, or closes it with a semicolon. For example, BAR + "; ListView
     * video_list" yields the groups "LinearLayout back_layout" and "ListView video_list".
     */
    private static final String BAR = "LinearLayout back_layout";
    /** layout(s): Class id id ...; Class id ... (resources.md §1, plus the gallery and Bluetooth screens). */
    private static final String[] TABLE = {
            "activity_main: FrameLayout main_layout ll_root_parent ll_root_delay_capture number_layout delay_tv_layout;"
                    + " GLFrameSurface surfaceview; RelativeLayout hold_layout ll_center_layout top_layout bottom_layout"
                    + " rl_lock_layout test_layout youtube_logon_layout; TextView testText tv_three_second tv_ten_second"
                    + " tv_read_second tv_three_pic tv_five_pic tv_ten_pic tv_fifteen_pic tv_record_time controlscale_button"
                    + " tv_star_count battery_text sdcard_tv; ImageView stop_youtube_logon_iv iv_delay iv_capture iv_red_circle"
                    + " iv_stop_record thumbnail_iv camera_img record_img surround_img iv_emergency lock_img landing_img"
                    + " sdcard_img wifi_icon_iv; WebView wv_net; DelayBgView delay_bg_view record_delay_bg_view;"
                    + " LinearLayout ll_root_seconds ll_root_captures delay_layout capture_layout capture_tv_layout"
                    + " ll_root_record thumbnail_layout ll_left_root gallery_layout vr_layout close_app_layout ble_layout"
                    + " camera_layout record_layout surround_layout emergency_layout controlscale_layout handfly_layout"
                    + " setting_layout shoot_layout asr_layout star_layout; BatteryView battery_img",
            "activity_previewtest: GLFrameSurface surfaceview; ImageView button_quitvr image_selectrect image_objectrect",
            "activity_brightness activity_contrast activity_exposure: GLFrameSurface surfaceview; FrameLayout main_layout;"
                    + " SeekBar seekBar; " + BAR + " subtract_layout add_layout",
            "activity_white_balance: GLFrameSurface surfaceview; FrameLayout main_layout; " + BAR + " awb_layout"
                    + " sunshine_layout cloudy_layout night_layout light_layout candle_layout; ImageView awb_img"
                    + " sunshine_img cloudy_img night_img light_img candle_img",
            "activity_setting: " + BAR + " camera_layout device_layout help_layout calibrate_layout controlmode_layout"
                    + " imagetransfermode_layout previewresolution_layout; ImageView althold_mode_img headless_mode_img full_screen_img",
            "activity_camera: " + BAR + " white_balance_layout exposure_layout contrast_layout brightness_layout factory_reset_layout",
            "activity_device: " + BAR + " changer_password_layout factory_reset_layout; EditText et_name et_password",
            "activity_change_wifi: " + BAR + "; EditText et_name new_password_again_et new_password_et; Button modify_btn",
            "activity_correct: " + BAR + " mag_level_layout zero_aileron_lifting acc_calibrate_layout; TextView zero_aileron_tv",
            "activity_controlmode: " + BAR + " buttonmode_layout touchmode_layout sensormode_layout;"
                    + " ImageView buttonmode_image touchmode_image sensormode_image",
            "activity_imagetransfermode: " + BAR + " acs_layout fcs_layout ra_layout; ImageView acs_image fcs_image ra_image",
            "activity_previewresolution: " + BAR + " r720p_layout rvga_layout; ImageView r720p_image rvga_image",
            "activity_help: " + BAR + " quick_use_layout novice_guide_layout product_manual_layout about_me_layout",
            "activity_mediapipe: " + BAR,
            "activity_pdf: " + BAR + "; TextView titleView; PDFView pdfView",
            "activity_video_list: " + BAR + "; ListView video_list",
            "activity_image_pager: HackyViewPager hacky_view_pager; TextView indicator",
            "activity_wifi: " + BAR + " default_wifi_layout select_near_wifi_Layout connected_wifi_layout"
                    + " aviation_control_Layout bottom_layout_weight; ImageView default_wifi_arrow_iv Select_near_wifi_arrow_iv"
                    + " connected_wifi_arrow_iv aviation_control_iv scan_img wifi_state_img; TextView aviation_control_tv"
                    + " wifi_state_tv; ListView wifi_list1 wifi_list2",
            "activity_play_mp4: " + BAR + " bottom_all_layout video_export_layout video_trash_layout video_fast_layout"
                    + " video_reterat_layout; SeekBar video_seekbar; TextView video_time_tv video_mp4name; ImageView"
                    + " video_start_iv video_suspend_iv; VideoView vv_mp4; FrameLayout video_all_layout video_top_layout",
            "activity_novice_guide: VideoView video_view; LinearLayout action_layout; ImageView background_black_img;"
                    + " FrameLayout video_Layout; ImageButton previous_ib next_ib replay_ib skip_ib",
            "activity_bluetooth: " + BAR + "; Button ble_scan_btn; TextView ble_state_tv; ListView ble_device_list",
            "activity_gallery: " + BAR + "; TextView gallery_empty_tv; GridView gallery_grid",
            "notification_yes: TextView tv_confirm tv_exit_app",
            "notification_yesno notify_network_fragment: TextView tv_confirm tv_cancel tv_exit_app",
            "notification_process: TextView tv_exit_app",
            "notification_progress: TextView tv_exit_app; ProgressBar progressBar",
            "connect_wifi_fragment: TextView tv_cancel tv_check_content tv_confirm; EditText password_et",
            "sensor_check: TextView tv_confirm tv_check_content",
            "inching: " + BAR + "; Button btn_confirm; TextView tv_exit_app; EditText et_param1 et_param2 et_param3",
            "record_red: ImageView iv_red_circle; TextView tv_record_time; LinearLayout ll_stop_record ll_root",
            "show_pictures: ImageView iv_captured_pic",
            "web_view_fragment: WebView wv_net",
            "listview_wifi_item: TextView wifiname_tv wifiname_status",
            "item_connect_wifi: ImageButton delete_wifi_ib; TextView wifiname_connect_tv wifiname_connect_status",
            "item_video_list: TextView video_name_tv",
            "item_image_pager: ImageView title_img",
            "item_ble_device: TextView ble_name_tv ble_mac_tv",
            "item_gallery: ImageView gallery_thumb_iv gallery_play_iv; TextView gallery_name_tv",
            "dialog_load_view: FrameLayout dialog_view; LoadView load_img",
            "dialog_view: FrameLayout dialog_view; TextView content_tv; Button submit_btn",
            "fc_joystick_tabledfourbutton_layout: Button tabledfourbutton_up tabledfourbutton_down tabledfourbutton_left"
                    + " tabledfourbutton_right",
    };

    /**
     * View classes outside android.widget and android.webkit, keyed by simple name as the table
     * writes them. The static block fills it once, and after that it is only read. A table name
     * missing both from here and from android.widget throws ClassNotFoundException.
     */
    private static final Map<String, Class<?>> OWN = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{GLFrameSurface.class, DelayBgView.class, BatteryView.class, LoadView.class,
                PDFView.class, HackyViewPager.class}) {
            OWN.put(c.getSimpleName(), c);
        }
    }

    /**
     * Resolves a table class name by checking the map first, then webkit for WebView, else
     * android.widget. For example, "SeekBar" becomes android.widget.SeekBar and "PDFView" comes
     * from the map.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        Class<?> own = OWN.get(name);
        return own != null ? own : Class.forName((name.equals("WebView") ? "android.webkit." : "android.widget.") + name);
    }

    @Test
    public void everyLayoutInflatesWithTheIdsAndTypesItsCodeUses() throws Exception {
        // A plain Activity, built and set up by Robolectric, gives the inflater an Activity
        // context rather than the bare application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated roots, keyed by file name without .xml. A layout that failed to inflate is
        // absent here, so if the table lists it, it is reported again as missing.
        Map<String, View> inflated = new HashMap<>();
        List<String> faults = new ArrayList<>();
        // Every file in the folder is inflated, even ones the table never lists, so a broken
        // layout fails the test with no id check covering it. The file name is mapped to its
        // R.layout field by reflection. A name with no such field throws a checked exception,
        // which ends the test rather than being recorded.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // Inflating with a null parent returns the layout's own root view, which the id
                // lookups below search.
                inflated.put(name, inflater.inflate(R.layout.class.getField(name).getInt(null), null));
            } catch (RuntimeException e) {
                // Only runtime exceptions such as Android's InflateException are caught, so the
                // loop moves on to the next file.
                faults.add(name + " does not inflate: " + e);
            }
        }
        for (String row : TABLE) {
            // Before the colon are the layout names, which may be several for layouts that share
            // ids, such as brightness, contrast and exposure. After it come the class groups.
            String[] parts = row.split(":");
            for (String layout : parts[0].split(" ")) {
                View root = inflated.get(layout);
                // Its ids are skipped, since there is no root to search.
                if (root == null) {
                    faults.add(layout + " missing");
                    continue;
                }
                // Groups are split on a semicolon plus any following space. In each group the
                // first word is the class and the rest are ids, so "Button ble_scan_btn" gives
                // class Button and one id.
                for (String group : parts[1].trim().split(";\\s*")) {
                    String[] names = group.trim().split("\\s+");
                    Class<?> type = viewClass(names[0]);
                    for (int i = 1; i < names.length; i++) {
                        // An id that exists in R.id but not in this layout makes findViewById
                        // return null. A name missing from R.id entirely throws and ends the test.
                        View v = root.findViewById(R.id.class.getField(names[i]).getInt(null));
                        // isInstance is false for null, so an absent view is reported, and true
                        // for subclasses, matching the app's cast. A fault reads like
                        // "activity_pdf/pdfView: absent, code casts to PDFView".
                        if (!type.isInstance(v)) {
                            faults.add(layout + "/" + names[i] + ": " + (v == null ? "absent" : v.getClass().getName())
                                    + ", code casts to " + type.getSimpleName());
                        }
                    }
                }
            }
        }
        // The failure message lists the faults one per line, and the test passes only when there
        // are none.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
