package mediaprojection;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for Android's screen-capture consent screen and its projection service, which
 * Robolectric does not have. {@link #allow()} is the result data of a user who allowed the
 * capture: MediaProjectionManager.getMediaProjection turns it into a working MediaProjection,
 * whose stop() tells the projection's callback, as the service does.
 */
public class ScreenCaptureConsent
{
    public static Intent allow()
    {
        final Binder binder = new Binder();
        final IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                    {
                        switch (method.getName())
                        {
                            case "asBinder":
                                return binder;
                            case "start":
                                callback[0] = (IMediaProjectionCallback) args[0];
                                return null;
                            case "stop":
                                callback[0].onStop();
                                return null;
                        }
                        // Every other IMediaProjection call returns false, 0 or null here, where
                        // the real projection service answers from its own state.
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                    }
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return data;
    }
}
