/*
 * Loads a device description and its screen, register and combo definitions from JSON files under
 * the devices asset folder, parsing them with Gson. loadDevice first maps a three-part id to the
 * best versioned description file. The constructor then reads each screen, register and combo file
 * that the description lists, and filters screens and their items by the given mode. readAsset is
 * the shared reader, and when it returns null the caller skips that file or returns null.
 */
package app.device;

import android.content.Context;

import ch.brimetra.connect.gsonentities.BrimetraDevice;
import ch.brimetra.connect.gsonentities.combos.Combo;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.Screen;
import ch.brimetra.connect.gsonentities.screens.ScreenItem;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

final public class DeviceLoader {

	public ArrayList<Screen> screens;
	public HashMap<String, Register> registers;
	public HashMap combos;
	/**
	 * Three word characters, then 1 to 8 hex digits and 1 to 4 hex digits, each separated by one
	 * whitespace character, for example "ABC 1A 0203".
	 */
	public static final Pattern deviceIdPattern = Pattern.compile("[\\w]{3}\\s[0-9a-fA-F]{1,8}\\s[0-9a-fA-F]{1,4}");


	public DeviceLoader(Context ctx, BrimetraDevice device, String mode) {

		// With a null context or device every field stays null, and getCombo checks for that.
		if(ctx == null) { return; }
		if(device == null) { return; }

		// This is a static field shared by every Register, so each new loader overwrites it for
		// all of them.
		Register.REGISTER_MODE = mode;

		Gson gson = new Gson();
		String json;
		ArrayList<Screen> screenList;

		this.screens = new ArrayList<>();

		for(String screenFile : device.getScreens()) {

			json = DeviceLoader.readAsset(ctx, "devices/" + screenFile);
			if(json == null) { continue; }

			screenList = gson.fromJson(json, new ScreenListType().getType());
			for(Screen s : screenList) {

				// A screen whose mode is set but does not contain the current mode is dropped; a
				// screen without a mode is kept in every mode.
				if(s.getMode() != null && !s.getMode().contains(mode)) {
					continue;
				}

				ArrayList<ScreenItem> items = new ArrayList<>();

				if(s.getItems() != null) {

					for(ScreenItem si : s.getItems()) {

						if(si.getMode() != null && !si.getMode().contains(mode)) {
							continue;
						}

						items.add(si);
					}

					// The filtered list replaces the parsed items; a screen with null items keeps
					// null.
					s.setItems(items);
				}

				this.screens.add(s);
			}
		}

		this.registers = new HashMap();

		if(device.getRegisters() != null) {
			for(String registerFile : device.getRegisters()) {

				json = DeviceLoader.readAsset(ctx, "devices/" + registerFile);
				if(json == null) { continue; }

				// putAll lets a later file replace an earlier entry with the same key; combos
				// below merge the same way.
				this.registers.putAll(
					(Map) gson.fromJson(json, new RegisterMapType().getType())
				);
			}
		}

		this.combos = new HashMap();

		if(device.getCombos() != null) {
			for(String comboFile : device.getCombos()) {

				json = DeviceLoader.readAsset(ctx, "devices/" + comboFile);
				if(json == null) { continue; }

				this.combos.putAll(
					(Map) gson.fromJson(json, new ComboMapType().getType())
				);
			}
		}
	}

	static public BrimetraDevice loadDevice(Context ctx, String id) {

		if(ctx == null) { return null; }
		if(id == null) { return null; }
        // An id whose parts are separated by a tab passes the pattern but fails the three-part
        // split below.
        if(!deviceIdPattern.matcher(id).matches()) { return null; }

		String[] idParts = id.split(" ");
		if(idParts.length != 3) {
			return null;
		}

		boolean validDeviceType = false;

		if( idParts[0] != null) {
			try {
				String[] filenames = ctx.getAssets().list("devices");

                // The first part must be an entry listed in devices, and the folder searched next
                // has that name.
                validDeviceType = filenames != null && Arrays.asList(filenames).contains(idParts[0]);

			} catch (IOException ignored) { }
		}

		if(!validDeviceType) {
			return null;
		}

		String deviceDir = "devices/" + id.split(" ")[0] + "/";
		String bestMatchingDeviceFile = "0000";

		if(ctx != null) {

		    LinkedList<String> filenames = null;

			try {
				String[] arr = ctx.getAssets().list("devices/" + id.split(" ")[0]);

				if(arr != null) {

                    filenames = new LinkedList<>();

                    int i;
                    int l = arr.length;
                    for(i = 0; i < l; i++) {
                        // Only .json names are kept, without the extension, then sorted descending
                        // as strings, which is numeric order for hex names of equal length and one
                        // letter case.
                        if(!arr[i].endsWith(".json")) {
                            continue;
                        }
                        filenames.add(arr[i].replace(".json", ""));
                    }

                    Collections.sort(filenames, Collections.reverseOrder());
                }

			} catch (IOException ignored) { }

			if(filenames != null) {
				for (String filename : filenames) {
					// take the highest file version not above the id's third part
					String hexId = id.split(" ")[2];
					// Left-pads the third part to four digits, so "203" becomes "0203". Example:
					// with files 0100, 0200 and 0300 and third part 0250, the loop picks 0200; if
					// no file is low enough, 0000 is kept.
					String patched = "0" + "0" + "0" + "0" + hexId;

                    if(
                        Integer.valueOf(patched.substring(hexId.length()), 16) >=
                        Integer.valueOf(filename, 16)
                    ) {
                        bestMatchingDeviceFile = filename;
                        break;
                    }
				}
			}
		}

		String json = DeviceLoader.readAsset(ctx, deviceDir + bestMatchingDeviceFile + ".json");
		if(json != null) {
			return new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<BrimetraDevice>() {}.getType());
		}

		return null;
	}

	static public String readAsset(Context ctx, String filepath) {

		if(ctx == null) { return null; }
		if(filepath == null) { return null; }

		String json = null;

		try (InputStream is = ctx.getAssets().open(filepath)) {

			byte[] buffer = new byte[is.available()];
			// An empty asset gives a zero-length buffer whose read returns 0, so it yields null;
			// an IOException, such as a missing file, also yields null.
			if(is.read(buffer) == 0) {
				return null;
			}

			json = new String(buffer, StandardCharsets.UTF_8);

		} catch (IOException ignored) { }

		return json;
	}

	/**
	 * Returns null for a null or unknown id, and when nothing was loaded.
	 */
	public Combo getCombo(String comboId) {

		if(comboId == null || this.combos == null) {
			return null;
		}

		if(!this.combos.containsKey(comboId)) {
			return null;
		}

		return (Combo) this.combos.get(comboId);
	}
}
