/*
 * Stand-in: a Robolectric shadow that mends the host, not the app. Under SDK 35 LocalActivityManager asks
 * SdkSandboxActivityAuthority whether an intent is meant for the SDK sandbox; Robolectric has no system
 * context for that question and fails. No intent of this app is, so the answer is false.
 */
package stubs;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
