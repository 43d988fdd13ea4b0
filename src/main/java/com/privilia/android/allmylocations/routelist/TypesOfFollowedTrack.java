/*
 * Three kinds of followed track: none, local or shared.
 */
package com.privilia.android.allmylocations.routelist;

public enum TypesOfFollowedTrack {NONE,LOCAL,SHARED};
