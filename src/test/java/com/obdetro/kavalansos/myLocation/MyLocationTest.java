/*
 * Opens the station map from the drawer with a fixed location, then runs the screen's map code
 * against proxy delegates built by fake(). Those proxies log every marker into the markers list
 * and keep the click listener, the info-window adapter and the map type in fields. setUp installs
 * the factory delegates and feeds the location before the activity starts, and only then releases
 * the waiting map callback, after which the station request fills markers. The tests read those
 * fields back. tap() calls the stored click listener, waits for the marker's shown flag and asks
 * the stored adapter for the window. press() sends a down and an up and lets the delayed action
 * run.
 */
package com.obdetro.kavalansos.myLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.gson.Gson;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.myLocation.station.Station;
import com.obdetro.kavalansos.myLocation.station.StationListResponse;

import core.location.LocationTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support.Drawer;
import support.Server;

/**
 * The map is drawn by Google Play services, which this machine lacks: SupportMapFragment keeps the
 * screen's OnMapReadyCallback waiting for it. The test hands that callback a GoogleMap over a
 * recording delegate (what Play services would supply), so the screen's own code runs: the
 * station request, the markers, the marker tap, the info window and its buttons, the map type.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    /** Markers the screen added and has not removed, and the listeners it gave the map. */
    private final List<Object[]> markers = new ArrayList<>();
    /**
     * The marker-click listener and the info-window adapter the screen registered, kept as the
     * delegate-side objects so tests can invoke them directly.
     */
    private Object markerClick, infoWindow;
    /**
     * Starts at 1, the value of GoogleMap.MAP_TYPE_NORMAL, and is overwritten by each setMapType
     * call on the map proxy.
     */
    private int mapType = 1;
    private MyLocation screen;

    @Before
    public void openFromTheDrawer() throws Exception {
        // Both permissions are granted before the screen is built, as the location lookup and the
        // call button depend on them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Intent intent = Drawer.pick(R.id.nav_myLocation);
        assertEquals(MyLocation.class.getName(), intent.getComponent().getClassName());
        // Installs proxy delegates into the static bitmap-descriptor and camera-update factories,
        // which otherwise have no delegate without Play services when the screen builds marker
        // icons or camera moves.
        BitmapDescriptorFactory.zza((zze) fake(zze.class, null));
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) fake(ICameraUpdateFactoryDelegate.class, null));
        // Only create() runs here, so the tracker can be given a location before start and resume.
        ActivityController<MyLocation> controller = Robolectric.buildActivity(MyLocation.class, intent).create();
        Location chennai = new Location("fused");
        chennai.setLatitude(13.0600);
        chennai.setLongitude(80.2400);
        // Feeds a fixed location into the tracker for this activity, so the station request that
        // follows starts from these coordinates.
        LocationTracker.getInstance(controller.get(), true).onLocationChanged(chennai);
        screen = controller.start().resume().visible().get();

        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.delivery_location_map);
        // Reads the fragment's list of callbacks still waiting for the map through two private
        // fields by reflection; the first entry is the screen's own callback.
        List<OnMapReadyCallback> waiting = (List<OnMapReadyCallback>) field(field(fragment, "zzch"), "zzbf");
        // onMapReady with a GoogleMap over a recording delegate runs the screen's map setup, which
        // registers its listeners and asks for stations.
        waiting.get(0).onMapReady(new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, null)));
        // The first added marker shows that the station list has arrived and is being drawn.
        Server.await(() -> markers.size() > 0);
    }

    @Test
    public void stationsNearTheLocationNearestFirst() {
        // Four stations are drawn, and the order of titles shows the nearest to the fixed location
        // comes first.
        assertEquals(4, markers.size());
        assertEquals("Lake Area Police Station", options(0).getTitle());
        assertEquals("Central Police Station", options(1).getTitle());
        // The first marker's snippet is its list index, 0.
        assertEquals("0", options(0).getSnippet());
    }

    @Test
    public void tappedStationShowsItsDetailsAndCallsOrGuides() throws Exception {
        // Taps the second marker; the window is the view the screen's adapter returns for it.
        View window = tap(1);
        assertEquals("Central Police Station", text(window, R.id.police_station_name));
        assertEquals("1 Station Road, Chennai", text(window, R.id.station_address));
        assertEquals("04400000011", text(window, R.id.station_phone));

        // press() idles past the delayed action, so the call intent has already been started when
        // the shadow is read.
        press(window.findViewById(R.id.callBtn));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:04400000011", call.getDataString());

        press(window.findViewById(R.id.direction));
        Uri guide = shadowOf(screen).getNextStartedActivity().getData();
        // Host plus path must form the directions address, and destination carries the tapped
        // station's coordinates.
        assertEquals("www.google.com/maps/dir/", guide.getHost() + guide.getPath());
        assertEquals("13.0827,80.2707", guide.getQueryParameter("destination"));
    }

    @Test
    public void aTappedButtonLosesItsHighlight() {
        // A bare view with its own TouchHighlightListener tests the listener apart from the map:
        // onTapped is counted, and the normal background must be back after the press.
        View button = new View(screen);
        Drawable normal = new ColorDrawable(Color.WHITE);
        int[] taps = {0};
        button.setOnTouchListener(new TouchHighlightListener(button, normal, new ColorDrawable(Color.GRAY)) {
            @Override
            protected void onTapped(View view, Marker marker) {
                taps[0]++;
            }
        });

        press(button);

        assertEquals(1, taps[0]);
        // assertSame checks that the very drawable passed as normal is restored, not just an equal
        // colour.
        assertSame(normal, button.getBackground());
    }

    @Test
    public void stationWithoutPhoneHidesThePhoneRow() {
        // Gson fills only the name, so the phone field stays unset.
        Station station = new Gson().fromJson("{\"stationname\":\"Hill Police Station\"}", Station.class);

        // The inner adapter is built on the screen instance and asked for its window with no
        // marker.
        View window = screen.new StationInfoAdapter(station).getInfoWindow(null);

        assertEquals("Hill Police Station", text(window, R.id.police_station_name));
        assertEquals(View.GONE, window.findViewById(R.id.phone_layout).getVisibility());
    }

    @Test
    public void mapTypeButtonTogglesSatellite() {
        // Each click flips between the two types; mapType holds the value the proxy's setMapType
        // last received.
        View button = screen.findViewById(R.id.mpharm_delivery_ibtn_mapchange);
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType);
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapType);
    }

    @Test
    public void refreshReplacesTheMarkers() throws Exception {
        // The first marker's array is kept to tell the new set from the old one.
        Object[] first = markers.get(0);
        screen.findViewById(R.id.myLocationButton).performClick();
        // Four markers whose first entry is a new array means the old markers went through the
        // proxy's remove and new ones were added.
        Server.await(() -> markers.size() == 4 && markers.get(0) != first);
        // The refreshed markers still respond to tap().
        assertEquals("Lake Area Police Station", text(tap(0), R.id.police_station_name));
    }

    @Test
    public void aListArrivingWhileATappedStationIsLookedUpDropsTheTap() throws Exception {
        // The fourth marker is tapped, and before its window is shown a one-station list is
        // delivered through onResponse with request code 112.
        Object[] tapped = markers.get(3);
        assertTrue(((zzar) markerClick).zza((zzt) tapped[1]));
        StationListResponse one = new Gson().fromJson("{\"status\":\"1\",\"stationlist\":[{\"stationname\":\"Hill Police Station\","
                + "\"stationlat\":\"13.1\",\"stationlng\":\"80.2\"}]}", StationListResponse.class);
        screen.onResponse(Collections.singletonMap("stationList", Collections.<Object>singletonList(one)), 112);

        // Runs the main looper in twenty rounds with 50 ms sleeps, so work finishing on other
        // threads is posted and handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only the single new marker remains, and the tapped marker never had showInfoWindow
        // called on it.
        assertEquals(1, markers.size());
        assertEquals(false, tapped[2]);
    }

    /**
     * Calls the stored click listener as the map would on a tap, which must report the tap
     * handled, then waits for showInfoWindow on that marker and unwraps the adapter's window view
     * from its ObjectWrapper.
     */
    private View tap(int marker) throws Exception {
        zzt tapped = (zzt) markers.get(marker)[1];
        assertTrue(((zzar) markerClick).zza(tapped));
        Server.await(() -> Boolean.TRUE.equals(markers.get(marker)[2]));
        return (View) ObjectWrapper.unwrap(((zzh) infoWindow).zzh(tapped));
    }

    private MarkerOptions options(int marker) {
        return (MarkerOptions) markers.get(marker)[0];
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** A tap on an info-window button, as MapWrapperLayout hands it on; its action follows 150 ms later. */
    private static void press(View button) {
        // Both events share one timestamp at the view's origin; 200 ms of idle clock covers the
        // delay before the action.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** A delegate of the given Play services interface; marker is the state of a marker's delegate. */
    private Object fake(Class<?> type, Object[] marker) {
        // One handler serves every interface and dispatches by method name, so any delegate type
        // gets the same recording behaviour.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    // A marker is an array of its options, its own proxy delegate and a shown
                    // flag; that proxy is created with the array, so its calls read and change
                    // this marker.
                    Object[] added = {args[0], null, false};
                    added[1] = fake(zzt.class, added);
                    markers.add(added);
                    return added[1];
                case "remove":
                    // List.remove(Object) uses equals, and arrays compare by identity, so only
                    // this marker's array is dropped.
                    markers.remove(marker);
                    return null;
                case "getSnippet":
                    return ((MarkerOptions) marker[0]).getSnippet();
                case "getPosition":
                    return ((MarkerOptions) marker[0]).getPosition();
                case "showInfoWindow":
                    marker[2] = true;
                    return null;
                case "setMapType":
                    mapType = (int) args[0];
                    return null;
                case "setOnMarkerClickListener":
                    markerClick = args[0];
                    return null;
                case "setInfoWindowAdapter":
                    infoWindow = args[0];
                    return null;
                case "equals":
                    // Proxies equal only themselves and hash by identity, so lookups by a marker
                    // delegate match only that same delegate.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    // Every other method gets a default value from answer().
                    return answer(method);
            }
        });
    }

    private Object answer(Method method) {
        Class<?> type = method.getReturnType();
        // An interface return type gets a further recording proxy, so calls on the returned object
        // are handled too.
        if (type.isInterface()) {
            return fake(type, null);
        }
        if (type == boolean.class) {
            return false;
        }
        // 0 for int, 0f for float, null for everything else, void included.
        return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
