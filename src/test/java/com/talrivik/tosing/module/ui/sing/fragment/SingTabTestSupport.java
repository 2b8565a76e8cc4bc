package com.talrivik.tosing.module.ui.sing.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.sing.SingScreensTestSupport;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sing-tab tests add: nine more hot songs (two pages) and a 4 s prelude for 茉莉花, no
 * network, and the sing tab of HomeActivity opened as the app opens it.
 */
abstract class SingTabTestSupport extends SingScreensTestSupport {

    HomeActivity home;
    FragmentSing sing;

    SingTabTestSupport() {
        super(9, "4000");
    }

    /** The phone loses its network, told to the app as the system tells it. */
    void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens HomeActivity (the sing tab is its first tab) and finds the sing tab. */
    @Override
    protected HomeActivity openHome(Intent intent) throws InterruptedException {
        home = super.openHome(intent);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSing) {
                sing = (FragmentSing) f;
            }
        }
        assertTrue("no sing tab", sing != null);
        return home;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) sing.getView().findViewById(id);
    }

    /** Taps a view of the sing tab. */
    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource an ImageView of the sing tab shows. */
    int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** A view of the popup window shown last. */
    @SuppressWarnings("unchecked")
    <T extends View> T popupView(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        return (T) popup.getContentView().findViewById(id);
    }

    /** The row the hot list shows for position. */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " not shown", row != null);
        return row;
    }

    /** Opens HomeActivity with a downloaded song to practise, as SearchLocalOtherSong opens it. */
    void openWithSong(String songId, String type) throws InterruptedException {
        openHome(new Intent(app, HomeActivity.class).putExtra("songId", songId).putExtra("musicType", type));
    }
}
