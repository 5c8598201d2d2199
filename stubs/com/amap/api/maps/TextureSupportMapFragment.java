package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap 3D SDK's TextureSupportMapFragment: the served one draws through a native
 * OpenGL renderer, which can't run under Robolectric, and reaches its host through the old support
 * library's FragmentActivity, which an AndroidX host isn't. This one shows PlainMapDelegate's view and
 * hands out the served AMap over it (camera, projection and the lines drawn on the map, no tiles); on
 * the screens of the project's MockMap, MockMap draws the markers, lines and circles on its own cover
 * above it.
 */
public class TextureSupportMapFragment extends android.support.v4.app.Fragment {

    private AMap aMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapDelegate engine = new PlainMapDelegate(inflater.getContext());
        aMap = new AMap(engine.asMap());
        return engine.view;
    }

    /** The map of the current view; null before the view is created. */
    public AMap getMap() {
        return aMap;
    }
}
