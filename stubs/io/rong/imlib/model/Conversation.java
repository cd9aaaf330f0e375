// Stand-in for the RongCloud IMLib SDK (io.rong.imlib.model): the conversation types the app names.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used as a query parameter of a rong:// URI. */
        public String getName() {
            return name;
        }
    }
}
