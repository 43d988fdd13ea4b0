// Stand-in for the AMap SDK (RidePath): a planned ride route; route planning needs AMap's servers, so nothing fills it here.
package com.amap.api.services.route;

public class RidePath {
}
