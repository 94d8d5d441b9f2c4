// Stand-in for the core library's BCMessage, written from its callers: the key of a text in the
// plugin's language file.
package de.bibercraft.bccore.message;

public interface BCMessage {

    String getId();
}
