/*
 * Decides whether two players qualify for a trade: eligible runs checks on the two objects, and
 * phonePair hands the decision to CommunityServer.
 */
package com.norlario.community;

import net.minecraft.class_3222;

public final class PhoneTradeContext {
    /** Two distinct living, non-spectating players on the same server. */
    public static boolean eligible(class_3222 first, class_3222 second) {
        // Both the player check and the method_5682 check compare references with ==.
        return first != second && first.method_5805() && second.method_5805()
            && !first.method_7325() && !second.method_7325() && first.method_5682() == second.method_5682();
    }

    public static boolean phonePair(class_3222 first, class_3222 second) {
        return CommunityServer.phonePair(first, second);
    }
}
