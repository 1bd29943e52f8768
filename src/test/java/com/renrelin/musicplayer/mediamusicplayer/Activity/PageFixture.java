package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.CmFragmentAdapter;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests that go through MainActivity's pages: launch, the page shown, taps and
 * dialogs.
 */
public abstract class PageFixture extends AppFixture {
    protected MainActivity main;
    protected ViewPager pager;

    /**
     * Launches and tells the window it has focus after layout, as the system does, so the play
     * bar is measured.
     */
    protected void start() throws Exception {
        main = launch();
        main.onWindowFocusChanged(true);
        // Drops the welcome screen's start of MainActivity, also kept in the for-result record.
        shadowOf(main).getNextStartedActivityForResult();
        pager = (ViewPager) main.findViewById(R.id.viewPager);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    protected Fragment page() {
        idle();
        return ((CmFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The view with the id on the page shown. */
    protected View find(int id) {
        return page().getView().findViewById(id);
    }

    /** The view with the id on the home page. */
    protected View home(int id) {
        return ((CmFragmentAdapter) pager.getAdapter()).getItem(0).getView().findViewById(id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of the list with the id on the page shown. */
    protected View row(int listId, int i) {
        return ((ViewGroup) find(listId)).getChildAt(i);
    }

    protected String rowText(int listId, int i, int id) {
        return text(row(listId, i), id);
    }

    /** Text on the play bar (rows of the pages use the same ids). */
    protected String bar(int id) {
        return text(main.findViewById(R.id.playBottom), id);
    }

    protected static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    protected static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String current() {
        return CooApplication.getCurrentMusic().getTitle();
    }
}
