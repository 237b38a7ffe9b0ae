package app.device;

import ch.brimetra.connect.gsonentities.combos.Combo;

import java.util.Map;

/**
 * Fixes Map<String, Combo>; its getType() is passed to gson.fromJson for combo files.
 */
class ComboMapType extends com.google.gson.reflect.TypeToken<Map<String, Combo>> {}
