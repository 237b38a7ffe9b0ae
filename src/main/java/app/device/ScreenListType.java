package app.device;

import ch.brimetra.connect.gsonentities.screens.Screen;

import java.util.ArrayList;

/**
 * Fixes ArrayList<Screen>; its b is passed to gson.b for screen files.
 */
class ScreenListType extends c3.a_2<ArrayList<Screen>> {}
