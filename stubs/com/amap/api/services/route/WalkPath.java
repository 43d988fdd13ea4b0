// Stand-in for the AMap SDK (WalkPath): a planned walk route; route planning needs AMap's servers, so nothing fills it here.
package com.amap.api.services.route;

public class WalkPath {
}
