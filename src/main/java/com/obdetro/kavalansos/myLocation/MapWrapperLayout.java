/*
 * Forwards touches to an info-window view that is held separately from this layout. Forwarding
 * happens only while the marker's info window is showing and the map, marker and view have all
 * been set. Each touch is then copied, shifted into the view's own coordinates from the marker's
 * screen point, and dispatched to that view. The map underneath gets the touch only if the view
 * does not consume it.
 */
package com.obdetro.kavalansos.myLocation;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapWrapperLayout extends RelativeLayout {
    
    private GoogleMap map;
    private View infoView;
    private Marker marker;
    /**
     * Pixel gap between the marker's screen point and the bottom of the drawn info window; it is
     * added to the vertical shift.
     */
    private int offset;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapAndOffset(GoogleMap map, int offset) {
        this.map = map;
        this.offset = offset;
    }

    public void setMarkerAndInfoView(Marker marker, View infoView) {
        this.marker = marker;
        this.infoView = infoView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Hand the touch to the info window view, shifted to where it is drawn above the marker
        if (marker != null && marker.isInfoWindowShown() && map != null && infoView != null) {
        	// Example: a marker at screen (500, 800), a 200x100 px view and an offset of 118 give
        	// a shift of (-400, -582), so a touch at (450, 650) reaches the view as (50, 68).
        	Point point = map.getProjection().toScreenLocation(marker.getPosition());
        	
            MotionEvent offsetEvent = MotionEvent.obtain(ev);
            offsetEvent.offsetLocation(
                    -point.x + (infoView.getWidth() / 2),
                    -point.y + infoView.getHeight() + offset);

            ret = infoView.dispatchTouchEvent(offsetEvent);
            // The copy from obtain comes from a pool and is recycled here, and the super call gets
            // the original, unshifted event.
            offsetEvent.recycle();
        }
        ret = ret || super.dispatchTouchEvent(ev);
        return ret;
    }
}
