/*
 * Extends the public user data with a string property map that every instance starts with empty.
 */
package im.getsocial.sdk.usermanagement;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile data of a user that only the user sees, beside the public data.
 */
public class PrivateUser extends PublicUser {
    Map<String, String> privateProperties = new HashMap<>();
}
