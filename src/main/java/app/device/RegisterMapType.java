package app.device;

import ch.brimetra.connect.gsonentities.registers.Register;

import java.util.Map;

/**
 * Fixes Map<String, Register>; its getType() is passed to gson.fromJson for register files.
 */
class RegisterMapType extends com.google.gson.reflect.TypeToken<Map<String, Register>> {}
