package app.device;

import ch.brimetra.connect.gsonentities.combos.Combo;

import java.util.Map;

/**
 * Fixes Map<String, Combo>; its b is passed to gson.b for combo files.
 */
class ComboMapType extends c3.a_2<Map<String, Combo>> {}
