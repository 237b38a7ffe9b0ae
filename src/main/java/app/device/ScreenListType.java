package app.device;

import ch.brimetra.connect.gsonentities.screens.Screen;

import java.util.ArrayList;

/**
 * Fixes ArrayList<Screen>; its getType() is passed to gson.fromJson for screen files.
 */
class ScreenListType extends com.google.gson.reflect.TypeToken<ArrayList<Screen>> {}
