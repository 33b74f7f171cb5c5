package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch layer over the preview. A single tap places the focus indicator, focuses the camera
 * there and is reported to the tap listener; every touch also goes to the touch listener (swipes
 * and pinches).
 */
public class PreviewGestures extends View {

    public interface Listener {
        void onTap(int x, int y);
    }

    public interface OnSingleTapListener {
        void onSingleTap(int x, int y);
    }

    private final GestureDetector gestureDetector;
    private Listener listener;
    private OnSingleTapListener singleTapListener;
    private CooCamera.PreviewHost host;
    private View.OnTouchListener touchListener;

    public PreviewGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // The position goes to the indicator first; the camera starts it on focusing.
                if (host != null) {
                    host.getFocusUI().setFocusPosition(x, y);
                }
                if (listener != null) {
                    listener.onTap(x, y);
                }
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(x, y);
                }
                return true;
            }
        });
    }

    public void setUICallback(CooCamera.PreviewHost host) {
        this.host = host;
    }

    public void setCamera(CooCamera camera) {
        this.listener = camera;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        return true;
    }
}
