package app.device;

import ch.brimetra.connect.gsonentities.registers.Register;

import java.util.Map;

/**
 * Fixes Map<String, Register>; its b is passed to gson.b for register files.
 */
class RegisterMapType extends c3.a_2<Map<String, Register>> {}
