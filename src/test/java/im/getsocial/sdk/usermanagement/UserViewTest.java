/*
 * Checks that PublicUserView and PrivateUserView write through to the one user object they wrap,
 * so every view sees a change. It also checks that the map setters store a copy that replaces the
 * previous map, so later edits to the caller's map do not reach the user.
 */
package im.getsocial.sdk.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UserViewTest {
    @Test
    public void setCatIsSeenByEveryViewOfTheUser() {
        PublicUser user = new PublicUser();
        PublicUserView first = new PublicUserView(user);
        PublicUserView second = new PublicUserView(user);

        // setCat is static and acts on the user itself, so both views read the new value.
        PublicUserView.setCat(user, true);
        assertTrue(first.isCat());
        assertTrue(second.isCat());

        PublicUserView.setCat(user, false);
        assertFalse(second.isCat());
    }

    @Test
    public void setMauStoresACopyThatReplacesTheOldMap() {
        PublicUser user = new PublicUser();
        Map<String, String> properties = new HashMap<>(Map.of("b", "2"));

        PublicUserView.setMau(user, Map.of("a", "1"));
        PublicUserView.setMau(user, properties);
        // The stored map is a copy, so this later put of "c" does not reach it.
        properties.put("c", "3");

        // The first map was replaced, not merged, so "a" is gone.
        assertEquals(Map.of("b", "2"), user.mau);
    }

    @Test
    public void privateViewReadsACopyThatReplacesTheOldPropertiesAndIsAPublicView() {
        PrivateUser user = new PrivateUser();
        PrivateUserView view = new PrivateUserView(user);
        assertNull(view.getProperty("a"));

        Map<String, String> properties = new HashMap<>(Map.of("b", "2"));
        PrivateUserView.setProperties(user, Map.of("a", "1"));
        PrivateUserView.setProperties(user, properties);
        // Changing the caller's map after the call leaves the stored value "2".
        properties.put("b", "changed");

        assertNull(view.getProperty("a"));
        assertEquals("2", view.getProperty("b"));

        // A PrivateUser is a PublicUser, so the public setter works and the private view sees the
        // flag.
        PublicUserView.setCat(user, true);
        assertTrue(view.isCat());
    }
}
