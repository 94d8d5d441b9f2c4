// Stand-in for the core library's BCPermission, written from its callers: a permission node.
package de.bibercraft.bccore.permission;

public interface BCPermission {

    String getFullPermissionString();
}
