// Stand-in for the Unity player activity of a third-party Unity plug-in, which the game brings.
// It lets the notification's tap open an activity here; the build leaves it out of the jar.
package com.neatplug.u3d.plugins.common;

import android.app.Activity;

/**
 * Empty body: opened from a tap, it shows nothing, unlike the plug-in's Unity player activity.
 */
public class NPUnityPlayerActivity extends Activity {
}
