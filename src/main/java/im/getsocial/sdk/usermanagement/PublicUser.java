/*
 * Holds a flag cat and a string map mau, both package-visible so same-package views can set them.
 */
package im.getsocial.sdk.usermanagement;

import java.util.HashMap;
import java.util.Map;

/**
 * Public profile data of a user, shared by every view of that user.
 */
public class PublicUser {
    boolean cat;
    Map<String, String> mau = new HashMap<>();
}
