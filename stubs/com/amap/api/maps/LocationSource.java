// Stand-in for the AMap 3D map SDK's com.amap.api.maps.LocationSource (the served 3dmap jar renders
// through native code that cannot load here): the app's source of own-location fixes, activated by
// the map when its own-location layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
