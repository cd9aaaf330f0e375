package com.valritia.productions.gardenworld.maa.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps the tab indicators out of the
 * TabWidget, which the main screen reads back.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec run its own code too, so that the real TabHost gets real indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
