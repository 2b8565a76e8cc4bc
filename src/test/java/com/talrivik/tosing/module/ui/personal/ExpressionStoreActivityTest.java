/*
 * Builds the emoji store and checks its title and its ten free packages. Clicking the first
 * package's name opens the right-hand drawer. The test then reads the activity's drawerLayout,
 * title, removeList and expDetal fields directly to confirm the package title, the hidden remove
 * list and the package's 16 emoji.
 */
package com.talrivik.tosing.module.ui.personal;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The emoji store: the free packages, and a package's emoji (those of the BQMM emoji panel)
 * in the right drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionStoreActivityTest {

    @Test
    public void aPackageOpensItsEmojiInTheDrawer() {
        ExpressionStoreActivity store = Robolectric.buildActivity(ExpressionStoreActivity.class).setup().get();
        assertEquals("表情商店", text(store, R.id.center_text));
        ListView packages = (ListView) store.findViewById(R.id.lv_free_expression);
        assertEquals(10, packages.getAdapter().getCount());
        // Closed at the start, so the later open check proves the click opened it.
        assertFalse(store.drawerLayout.isDrawerOpen(Gravity.RIGHT));

        View row = packages.getAdapter().getView(0, null, packages);
        // The click target is the name view inside the row, not the row itself.
        row.findViewById(R.id.adapter_name).performClick();
        // The drawer slides in over the frames the screen draws.
        for (int frame = 0; frame < 100 && !store.drawerLayout.isDrawerOpen(Gravity.RIGHT); frame++) {
            pass(16);
            store.drawerLayout.computeScroll();
        }
        assertTrue(store.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertEquals("番茄妹", store.title.getText().toString());
        assertEquals(View.GONE, store.removeList.getVisibility());
        // The emoji grid is read through getItemCount, the package having 16 emoji.
        assertEquals(16, store.expDetal.getAdapter().getItemCount());
    }
}
