package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap 3D SDK's TextureSupportMapFragment: the served one draws through a native
 * OpenGL renderer, which can't run under Robolectric, and reaches its host through the old support
 * library's FragmentActivity, which an AndroidX host isn't. This one shows a plain view and hands out
 * the served AMap over PlainMapDelegate (camera and projection, no tiles); the project's MockMap draws
 * the markers, lines and circles on its own cover above it.
 */
public class TextureSupportMapFragment extends android.support.v4.app.Fragment {

    private AMap aMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        aMap = new AMap(new PlainMapDelegate(view).asMap());
        return view;
    }

    /** The map of the current view; null before the view is created. */
    public AMap getMap() {
        return aMap;
    }
}
