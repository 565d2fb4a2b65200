package im.getsocial.sdk.usermanagement;

import im.getsocial.sdk.min.MapUtils;

import java.util.Map;

/**
 * View class for access to the private profile data of a user.
 */
public class PrivateUserView extends PublicUserView {
    /**
     * The parent's field is private and typed PublicUser, so this reference is what reaches the
     * private properties.
     */
    private final PrivateUser user;

    public PrivateUserView(PrivateUser user) {
        super(user);
        this.user = user;
    }

    public final String getProperty(String key) {
        return user.privateProperties.get(key);
    }

    public static void setProperties(final PrivateUser user, final Map<String, String> privateProperties) {
        // Replaces the existing map rather than merging into it.
        user.privateProperties = MapUtils.copyOf(privateProperties);
    }
}
