/*
 * Stand-in for the old AdMob SDK (com.google.ads), which no registry here serves: an empty
 * request that AdView.loadAd takes and ignores.
 */
package com.google.ads;

public class AdRequest {
}
