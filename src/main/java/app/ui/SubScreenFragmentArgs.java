/*
 * Holds the navigation arguments for the sub-screen: fromBundle copies the required int
 * selectedScreen from a Bundle into the arguments map, and getSelectedScreen unboxes it back.
 * equals, hashCode and toString use only that index.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

public final class SubScreenFragmentArgs {
    public final HashMap arguments = new HashMap();

    public static SubScreenFragmentArgs fromBundle(Bundle bundle) {
        SubScreenFragmentArgs __result = new SubScreenFragmentArgs();
        bundle.setClassLoader(SubScreenFragmentArgs.class.getClassLoader());
        // Only a missing key is rejected; the value itself is not checked, so any int passes.
        if (bundle.containsKey("selectedScreen")) {
            int selectedScreen;
            selectedScreen = bundle.getInt("selectedScreen");
            __result.arguments.put("selectedScreen", selectedScreen);
        } else {
            throw new IllegalArgumentException("Required argument \"selectedScreen\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public int getSelectedScreen() {
        // Unboxes the stored Integer, which fromBundle always puts in the map.
        return (int) arguments.get("selectedScreen");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SubScreenFragmentArgs that = (SubScreenFragmentArgs) object;
        if (arguments.containsKey("selectedScreen") != that.arguments.containsKey("selectedScreen")) {
            return false;
        }
        if (getSelectedScreen() != that.getSelectedScreen()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // E.g. selectedScreen 2 gives 31 * 1 + 2 = 33.
        result = 31 * result + getSelectedScreen();
        return result;
    }

    @Override
    public String toString() {
        return "SubScreenFragmentArgs{"
                + "selectedScreen=" + getSelectedScreen()
                + "}";
    }
}
