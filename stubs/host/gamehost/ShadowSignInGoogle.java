/* Stand-in for the game's C++ side of SignInGoogle's native method: prints each call. */
package gamehost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.sellelin.SignInGoogle;

@Implements(SignInGoogle.class)
public class ShadowSignInGoogle {
    @Implementation protected static void nativeLoginResult(int nCode, String strID, String strEmail, String strName) { NativeLog.call("nativeLoginResult", nCode, strID, strEmail, strName); }
}
