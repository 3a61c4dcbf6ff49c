/*
 * Stand-in for the old AdMob SDK (com.google.ads), which no registry here serves: the type of a
 * field that the app declares and never fills. It serves no ad.
 */
package com.google.ads;

public class InterstitialAd {
}
