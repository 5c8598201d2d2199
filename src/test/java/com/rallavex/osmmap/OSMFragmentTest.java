/*
 * Attaches an OSMFragment to a FragmentActivity with commitNow. It then checks three things: the
 * fragment's view is its binding root, getMapView returns the mapview in that layout, and the
 * callback set before attaching received that same MapView once.
 */
package com.rallavex.osmmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** OSMFragment inflates res/layout/fragment_osm through the build's FragmentOsmBinding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OSMFragmentTest {

    @Test
    public void viewComesFromItsBindingAndTheMapReachesTheCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OSMFragment fragment = new OSMFragment();
        List<MapView> received = new ArrayList<>();
        // The callback is set before the transaction because commitNow creates the view during the
        // call; it returns Unit as a Kotlin function type requires.
        fragment.setMapCallback(map -> {
            received.add(map);
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        MapView map = fragment.getMapView();
        assertNotNull(map);
        assertSame(fragment.getView(), fragment.getRequireBinding().getRoot());
        assertSame(map, fragment.getView().findViewById(R.id.mapview));
        assertEquals(List.of(map), received);
    }
}
