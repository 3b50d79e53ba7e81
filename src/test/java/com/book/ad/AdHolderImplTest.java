/*
 * Checks that initAD does nothing before createAd has made the ad view. After that, only the first
 * initAD call gets addView and then loaded, and a second call gets only failed.
 */
package com.book.ad;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdHolderImplTest {

    @Test
    public void initAdWorksOnlyOnceOnACreatedView() {
        AdHolderImpl holder = new AdHolderImpl();
        Calls early = new Calls();
        holder.initAD(false, false, early);
        // Idling first runs anything the call posted, so the empty list means the early call
        // reported nothing at all, not even failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), early.list);

        holder.createAd(RuntimeEnvironment.getApplication());
        Calls first = new Calls();
        holder.initAD(false, false, first);
        Calls second = new Calls();
        holder.initAD(false, false, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("addView", "loaded"), first.list);
        assertEquals(Collections.singletonList("failed"), second.list);
    }

    private static class Calls implements AdHolderListener {
        final List<String> list = new ArrayList<>();

        public void onAdLoaded() {
            list.add("loaded");
        }

        public void onAdFailedToLoad() {
            list.add("failed");
        }

        public void addView(View adView) {
            list.add("addView");
        }
    }
}
