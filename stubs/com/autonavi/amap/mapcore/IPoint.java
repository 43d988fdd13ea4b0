// Stand-in for the AMap SDK (IPoint): an integer point in level-20 map pixel coordinates.
package com.autonavi.amap.mapcore;

import android.graphics.Point;

public class IPoint extends Point {
    public IPoint() {
    }

    public IPoint(int x, int y) {
        super(x, y);
    }
}
