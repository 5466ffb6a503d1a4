package app.drarorio.posecare;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test wiring: AppCompat 23's TintResources is a Resources made without a class loader, so the
 * framework falls back to the JVM's system class loader, which under Robolectric holds the
 * uninstrumented android-all classes; framework drawables named by class (the progress spinner's
 * AnimationScaleListDrawable) then fail to inflate. This makes drawables load from the sandbox.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowSandboxDrawableInflater {
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, realInflater, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
