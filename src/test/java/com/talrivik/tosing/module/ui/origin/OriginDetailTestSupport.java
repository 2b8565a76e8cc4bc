package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways the origin tests reach their screens, as the app reaches them: the originals tab of
 * HomeActivity and a work card tapped there.
 */
final class OriginDetailTestSupport {

    private OriginDetailTestSupport() {
    }

    /** HomeActivity with the originals tab tapped, its three sections loaded. */
    static HomeActivity openOriginalsTab() throws InterruptedException {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_origin).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_origin)).isChecked());
        waitFor(() -> section(home, R.id.hzts_shoufa_music_list) != null
                && section(home, R.id.hzts_shoufa_music_list).getAdapter() != null);
        return home;
    }

    static RecyclerView section(HomeActivity home, int id) {
        return (RecyclerView) home.findViewById(id);
    }

    /** Taps the card at position in a section of the originals tab and returns the screen it asks for. */
    static Intent tapCard(HomeActivity home, int sectionId, int position) throws InterruptedException {
        final RecyclerView rv = section(home, sectionId);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The work detail started from the card at position of the hot section, loaded and playing. */
    static ActivityController<OriginDetailsActivity> openWork(int position) throws InterruptedException {
        HomeActivity home = openOriginalsTab();
        Intent intent = tapCard(home, R.id.hzts_rebo_music_list, position);
        ActivityController<OriginDetailsActivity> controller = Robolectric.buildActivity(OriginDetailsActivity.class, intent).setup();
        // The window gets the focus once it is laid out (the barrage measures its lines then).
        pass(100);
        controller.windowFocusChanged(true);
        final OriginDetailsActivity detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        return controller;
    }
}
