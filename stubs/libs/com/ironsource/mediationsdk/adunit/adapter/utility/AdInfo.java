/* Stand-in for ironSource's AdInfo: the description of a served ad that listeners receive. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
