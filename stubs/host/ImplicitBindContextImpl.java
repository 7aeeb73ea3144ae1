/*
 * STAND-IN, not part of the app: Robolectric refuses every implicit service intent, where Android
 * refuses them only for apps that target API 21 and up. This shadow of the phone's ContextImpl
 * keeps Android's rule, so that the SDK can bind the host stand-in as the app's manifest (target
 * 19) allows. Set for tests and the start in robolectric.properties.
 */
package host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent intent) {
        // Below API 21 this passes implicit intents silently, where Android's ContextImpl logs a
        // warning.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
