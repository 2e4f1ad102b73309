package com.ralbezo.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run under the host. Robolectric's ShadowTabHost replaces addTab,
 * setCurrentTab and the tab specs: it hangs the tab labels on the TabHost itself, outside the
 * TabWidget, and never hides a tab's content, so the address book showed no tab bar and its three
 * lists over each other. These shadows, named in robolectric.properties, implement nothing, so the
 * framework's code runs.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

   @Implements(TabHost.TabSpec.class)
   public static class Spec {
   }
}
