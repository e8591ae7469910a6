/*
 * Stand-in for the GPU, which cannot be had here: a Robolectric shadow of GLSurfaceView, registered
 * for every run in robolectric.properties. setRenderer hands the renderer a stand-in GL10 by calling
 * onSurfaceCreated, as the GL thread would once the surface exists, and starts no GL thread.
 */
package gl;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> glGetString((Integer) args[0]));
        renderer.onSurfaceCreated(gl, null);
    }

    /** What the stand-in GL10 answers to glGetString. */
    public static String glGetString(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "Stand-in vendor";
            case GL10.GL_RENDERER:
                return "Stand-in renderer (no GPU)";
            case GL10.GL_VERSION:
                return "OpenGL ES 1.0 stand-in";
            default:
                return null;
        }
    }
}
