/*
 * Replaces Robolectric's check on service intents with one that applies only when the running app
 * targets Lollipop or newer. As a result, this app's implicit service intents start the way they
 * would on a device with an old target.
 */
package com.galravio;

import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android只对targetSdkVersion >= 21的应用拒绝隐式的服务Intent，本应用为12（CenterServerTag）
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowOldTargetContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
