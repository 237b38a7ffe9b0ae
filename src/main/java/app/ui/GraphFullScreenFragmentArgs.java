/*
 * Holds the navigation arguments for the full-screen graph screen: fromBundle copies the required
 * string argument content from a Bundle into the arguments map, and getContent reads it back.
 * equals, hashCode and toString are based on that one value, so two instances with the same
 * content are equal.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

public final class GraphFullScreenFragmentArgs {
    public final HashMap arguments = new HashMap();

    public static GraphFullScreenFragmentArgs fromBundle(Bundle bundle) {
        GraphFullScreenFragmentArgs __result = new GraphFullScreenFragmentArgs();
        bundle.setClassLoader(GraphFullScreenFragmentArgs.class.getClassLoader());
        // A missing key and a null string both throw IllegalArgumentException, so an instance
        // built by fromBundle always holds non-null content.
        if (bundle.containsKey("content")) {
            String content;
            content = bundle.getString("content");
            if (content == null) {
                throw new IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("content", content);
        } else {
            throw new IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getContent() {
        return (String) arguments.get("content");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        GraphFullScreenFragmentArgs that = (GraphFullScreenFragmentArgs) object;
        if (arguments.containsKey("content") != that.arguments.containsKey("content")) {
            return false;
        }
        if (getContent() != null ? !getContent().equals(that.getContent()) : that.getContent() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the usual 31-multiplier pattern starting from 1; a null content hashes to 31.
        result = 31 * result + (getContent() != null ? getContent().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GraphFullScreenFragmentArgs{"
                + "content=" + getContent()
                + "}";
    }
}
