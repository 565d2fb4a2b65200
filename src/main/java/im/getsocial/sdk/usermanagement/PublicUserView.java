package im.getsocial.sdk.usermanagement;

import im.getsocial.sdk.min.MapUtils;

import java.util.Map;

/**
 * View class for access to the public profile data of a user.
 */
public class PublicUserView {
    private final PublicUser user;
    public PublicUserView(PublicUser user) {
        this.user = user;
    }

    public final boolean isCat() {
        return user.cat;
    }

    /**
     * Mutates the shared model, so every view wrapping this user sees the change.
     */
    public static void setCat(final PublicUser user, final boolean cat) {
        user.cat = cat;
    }

    public static void setMau(final PublicUser user, final Map<String, String> publicProperties) {
        // Replaces the existing mau map rather than merging into it.
        user.mau = MapUtils.copyOf(publicProperties);
    }
}
