/* Stand-in for the Facebook SDK's Sharer: the result a share dialog reports on success. */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
