// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {}

    /** Adds to the collection every original that starts with the token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
                                                                              T collection) {
        for (String s : originals) {
            if (s.regionMatches(true, 0, token, 0, token.length())) collection.add(s);
        }
        return collection;
    }
}
