package com.melnovel.chimera;

import android.app.Activity;

/**
 * Stand-in for the game engine's launch activity, which is not part of this project. The manifest
 * names it as the launcher, so that NotificationOpenedService has an app to open under Robolectric.
 */
public class GameActivity extends Activity {
}
