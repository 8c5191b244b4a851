/* Stand-in for the game's C++ side of SignInFacebook's native methods: prints each call. */
package gamehost;

import org.jalroria.SignInFacebook;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These bodies print their arguments through NativeLog instead of calling into native code.
 */
@Implements(SignInFacebook.class)
public class ShadowSignInFacebook {
    @Implementation protected static void nativePostResult(int result) { NativeLog.call("nativePostResult", result); }
    @Implementation protected static void nativeLoginResult(int result, String userId, String fullName, String photoUrl) { NativeLog.call("nativeLoginResult", result, userId, fullName, photoUrl); }
    @Implementation protected static void nativeBusinessIDResult(int result, String ids) { NativeLog.call("nativeBusinessIDResult", result, ids); }
    @Implementation protected static void nativeBusinessTokenResult(int result, String userId, String token) { NativeLog.call("nativeBusinessTokenResult", result, userId, token); }
}
