package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC's VideoRendererGui (an OpenGL renderer of the native media engine, not
 * served). It keeps each renderer's place in the view (percentages), scaling and events, and runs
 * the ready callback on the main thread as the real one does once its GL surface exists; there is
 * no EGL context (null) and no frame is drawn.
 */
public final class VideoRendererGui {

	private static final List<YuvImageRenderer> renderers = new ArrayList<YuvImageRenderer>();
	private static GLSurfaceView view;

	private VideoRendererGui() {
	}

	/** A renderer's place in the view, in percent, and how it scales. */
	static final class YuvImageRenderer implements VideoRenderer.Callbacks {
		int x, y, width, height;
		RendererCommon.ScalingType scalingType;
		boolean mirror;
		RendererCommon.RendererEvents events;

		void setPosition(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.scalingType = scalingType;
			this.mirror = mirror;
		}
	}

	public static synchronized void setView(GLSurfaceView surface, Runnable onReady) {
		view = surface;
		if (onReady != null) {
			new Handler(Looper.getMainLooper()).post(onReady);
		}
	}

	public static EGLContext getEGLContext() {
		return null;
	}

	public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
			RendererCommon.ScalingType scalingType, boolean mirror) {
		YuvImageRenderer renderer = new YuvImageRenderer();
		renderer.setPosition(x, y, width, height, scalingType, mirror);
		renderers.add(renderer);
		return renderer;
	}

	public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width,
			int height, RendererCommon.ScalingType scalingType, boolean mirror) {
		((YuvImageRenderer) renderer).setPosition(x, y, width, height, scalingType, mirror);
	}

	public static synchronized void setRendererEvents(VideoRenderer.Callbacks renderer,
			RendererCommon.RendererEvents events) {
		((YuvImageRenderer) renderer).events = events;
	}

	public static synchronized void dispose() {
		renderers.clear();
		view = null;
	}
}
