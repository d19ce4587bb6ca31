// Stand-in for Google Play services' MapFragment, a client of the Play services app that is absent here.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a plain map. Its map exists once the fragment's view has been created, as
 * with the real one: getMap returns null before that.
 */
public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        PlainMapView mapView = new PlainMapView(inflater.getContext(), map);
        map.view = mapView;
        return mapView;
    }

    public GoogleMap getMap() {
        return map;
    }
}
