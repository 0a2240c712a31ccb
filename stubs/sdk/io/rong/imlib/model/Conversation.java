// Stand-in for the RongCloud IM SDK: the conversation model; only its type enum is used.
package io.rong.imlib.model;

public class Conversation {

    /**
     * The SDK has more conversation types than these two.
     */
    public enum ConversationType {
        PRIVATE(1, "private"),
        GROUP(3, "group");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        /** The lower-case name used in conversation Uris ("private", "group"). */
        public String getName() {
            return name;
        }
    }
}
