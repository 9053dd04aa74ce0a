package fentenix.gui_modes;

import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

import fentenix.core.EmuManager;
import fentenix.core.PixelTrigger;
import fentenix.layout.widgets.ZoomWidget;

/**
 * This class contains GUI mode abstraction.<br/>
 * Each GUI mode (play, design, boundary, find point, aspect, zoom, find pixel)
 * is created on first request, kept in a map and reused afterwards.<br/>
 * The active mode is stored in "mode" and its code in "modeID".<br/>
 */
public class ModeManager {
	public static BaseMode mode = null;
	public static Mode modeID;

	private static Map<Mode, BaseMode> modes = null;

	public static void init() {
		modes = new HashMap<Mode, BaseMode>();
	}

	/**
	 * Needs init() first, since modes is null before it. Each cached mode is disposed and the map
	 * emptied, but the active mode and modeID stay as they were.
	 */
	public static void dispose() {
		for (Map.Entry<Mode, BaseMode> entry : modes.entrySet()) {
			entry.getValue().dispose();
		}
		modes.clear();
	}

	/**
	 * Does nothing when no mode was ever set. The active mode stays set after close().
	 */
	public static void closeMode() {
		if (mode != null)
			mode.close();
	}

	/**
	 * Creates a mode on its first request, caches it, then calls init() once. Later requests
	 * return the cached instance without calling init() again. A code with no branch here returns
	 * null and nothing is cached.
	 */
	public static BaseMode getMode(Mode mode) {
		BaseMode res = null;
		if (!modes.containsKey(mode)) {
			if (mode == Mode.play)
				res = new PlayMode();
			else if (mode == Mode.design)
				res = new DesignMode();
			else if (mode == Mode.boundary)
				res = new BoundaryMode();
			else if (mode == Mode.findPoint)
				res = new FindPointMode();
			else if (mode == Mode.aspect)
				res = new AspectMode();
			else if (mode == Mode.zoom)
				res = new ZoomMode();
			else if (mode == Mode.findPixel)
				res = new FindPixelMode();

			if (res != null) {
				modes.put(mode, res);
				res.init();
			}
		} else
			res = modes.get(mode);

		return res;
	}

	public static BaseMode setMode(Mode m) {
		BaseMode b = getMode(m);
		return setMode(b);
	}

	/**
	 * The active mode, modeID and EmuManager.mode are set together so they always agree. The
	 * previous mode is not closed here. A null mode throws on code().
	 */
	static public BaseMode setMode(BaseMode mode) {
		ModeManager.mode = mode;
		EmuManager.mode = ModeManager.modeID = mode.code();

		return mode;
	}

	public static DesignMode getDesignMode() {
		return (DesignMode) getMode(Mode.design);
	}

	public static BoundaryMode getBoundaryMode() {
		return (BoundaryMode) getMode(Mode.boundary);
	}

	public static FindPointMode getFindPointMode() {
		return (FindPointMode) getMode(Mode.findPoint);
	}

	public static FindPixelMode getFindPixelMode() {
		return (FindPixelMode) getMode(Mode.findPixel);
	}

	public static ZoomMode getZoomMode() {
		return (ZoomMode) getMode(Mode.zoom);
	}

	/**
	 * Switch to GUI mode: design mode.
	 */
	static public void startDesignMode() {
		DesignMode dm = (DesignMode) setMode(Mode.design);
		dm.start();
	}

	/**
	 * Switch to GUI mode: Play.
	 */
	static public void startPlayMode() {
		PlayMode pm = (PlayMode) setMode(Mode.play);
		pm.start();
	}

	/**
	 * Switch to BoundaryMode.
	 *
	 * @param minimalBoundarySize
	 *            smallest width and height of the boundary.
	 * @param x1
	 *            X coordinate of the boundary.
	 * @param y1
	 *            Y coordinate of the boundary.
	 * @param x2
	 *            X coordinate of the opposite corner.
	 * @param y2
	 *            Y coordinate of the opposite corner.
	 * @param listener
	 *            Event listener that will be called when boundary will been
	 *            selected.
	 */
	static public void startBoundaryMode(int minimalBoundarySize, float x1, float y1,
			float x2, float y2, OnBoundaryModeListener listener) {
		BoundaryMode bm = (BoundaryMode) setMode(Mode.boundary);
		bm.start(minimalBoundarySize, x1, y1, x2, y2, listener);
	}

	static public void startFindPointMode(float x, float y,
			OnFindPointModeListener listener) {
		FindPointMode fp = (FindPointMode) setMode(Mode.findPoint);
		fp.start(x, y, listener);
	}

	static public void startFindPixelMode(PixelTrigger trigger,
			OnFindPixelModeListener listener) {
		FindPixelMode mode = (FindPixelMode) setMode(Mode.findPixel);
		mode.start(trigger, listener);
	}

	static public void startZoomMode(ZoomWidget widget, int pointerID) {
		ZoomMode mode = (ZoomMode) setMode(Mode.zoom);
		mode.start(widget, pointerID);
	}

	/**
	 * Switch to AspectMode.
	 */
	static public void startAspectMode() {
		// Unlike the other start methods, aspect mode is only made active; no start call follows.
		setMode(Mode.aspect);
	}

	static public void onConfigurationChanged(Configuration newConfig) {
		// The remembered toolbar position is reset before the active mode reacts. There must be an
		// active mode, or the next call throws.
		ModeToolbar.lastX = 0;
		ModeToolbar.lastY = 0;

		mode.onConfigurationChanged(newConfig);
	}

	public interface OnBoundaryModeListener {
		void onFinish(float x1, float y1, float x2, float y2);
	}

	public interface OnFindPointModeListener {
		void onFinish(float x, float y);
	}

	public interface OnFindPixelModeListener {
		void onFinish();
		void onTriggerSettings(PixelTrigger trigger);
		void onVideoBufferUpdate(PixelTrigger trigger);
	}
}
