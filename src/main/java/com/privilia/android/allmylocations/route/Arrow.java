/*
 * Holds one track point: a position plus bearing, speed, accuracy, distance and timestamp, set
 * once in the package-private constructor and read through getters.
 */
package com.privilia.android.allmylocations.route;

import com.amap.api.maps.model.LatLng;

public class Arrow {
		private LatLng latlng;
		private float bearing;
		private float speed;
		private float accuracy;
		private float distance;
		private long ptime;
		/**
		 * Argument order differs from field order: time comes before dist.
		 */
		Arrow(double dLat, double dLng, float bear, float spe, float acc, long time, float dist) {
			latlng = new LatLng(dLat, dLng);
			bearing = bear;
			speed = spe;
			accuracy = acc;
			ptime = time;
			distance = dist;
		}
		public LatLng getLatLng() {
			return latlng;
		}
		public float getBearing() {
			return bearing;
		}
		public float getSpeed() {
			return speed;
		}
		public float getAccuracy() {
			return accuracy;
		}
		public float getDistance() {
			return distance;
		}
		public long getTime() {
			return ptime;
		}
	}
