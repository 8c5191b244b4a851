/* Stand-in for androidx.credentials' Credential: a credential's data as a Bundle. */
package androidx.credentials;

import android.os.Bundle;

public class Credential {
    private final Bundle mData;

    public Credential(Bundle data) {
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }
}
