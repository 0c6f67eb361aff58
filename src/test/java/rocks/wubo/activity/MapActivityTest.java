/*
 * Tests the product's shop map with fake GPS fixes fed through Robolectric's LocationManager
 * shadow. Taps are computed from the map's visible bounds, and the checks read the activity's
 * detail panel, route and map status fields directly. launch seeds a last known fix before the
 * activity is created, walkTo pushes a new fix and drains the main looper, and tapped turns a
 * coordinate into a touch. Together the tests cover opening and hiding a shop, re-locating, route
 * planning, zooming back to 14 when locating, and server errors.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Product id whose shops TestServer returns; it is only passed through as the productId extra.
     */
    private static final String TEA = "a19a7899161649fdb3ef003bf304baa7";
    /** shop-1 东城茶庄 of the tea */
    private static final LatLng SHOP = new LatLng(39.915, 116.404);
    /** no shop of the tea within view of this place */
    private static final LatLng AWAY = new LatLng(39.95, 116.45);

    /**
     * The application's location manager, fetched again in setUp for each test. launch and walkTo
     * drive it through its shadow.
     */
    private LocationManager lm;

    @Before
    public void setUp() {
        TestServer.reset();
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void nearbyShopsTapRouteAndLocate() {
        LatLng fix = new LatLng(39.914, 116.403);
        MapActivity a = launch(TEA, fix);
        // After centring, the middle of the visible bounds matches the fix to within 1e-6 degrees.
        Wait.until(() -> near(centre(a), fix));

        // tapped always returns true, so each poll repeats the tap until the markers have loaded
        // and the detail panel is visible.
        Wait.until(() -> tapped(a, SHOP) && a.rlDetailDialog.getVisibility() == View.VISIBLE);
        assertEquals("东城茶庄", a.tvShopName.getText().toString());
        assertEquals("北京市东城区王府井大街1号", a.tvShopAddress.getText().toString());

        // With the new fix away from every shop, locating shows the no_review toast while still
        // recentring on that fix.
        walkTo(AWAY);
        a.requestLocButton.performClick();
        Wait.until(() -> a.getString(R.string.no_review).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(near(centre(a), AWAY));

        // The route runs from the current fix to the selected shop. AWAY lies about 0.035° north
        // and 0.046° east of SHOP, roughly 3.9 km by 3.9 km at this latitude, so the straight-line
        // distance is about 5.5 km, above 5000.
        a.btnRoutePlan.performClick();
        Wait.until(() -> a.route != null);
        assertTrue(near(a.route.getPoints().get(0), AWAY) && near(a.route.getPoints().get(1), SHOP));
        assertTrue(a.route.getDistance() > 5000);
    }

    @Test
    public void tapOffTheMarkersHidesTheShop() {
        MapActivity a = launch(TEA, SHOP);
        Wait.until(() -> tapped(a, SHOP) && a.rlDetailDialog.getVisibility() == View.VISIBLE);
        // The point is 0.002° north of the shop and off every marker. The panel must become
        // INVISIBLE, not GONE.
        tapped(a, new LatLng(SHOP.latitude + 0.002, SHOP.longitude));
        assertEquals(View.INVISIBLE, a.rlDetailDialog.getVisibility());
    }

    @Test
    public void locateWhenZoomedOutZoomsTo14First() {
        MapActivity a = launch(TEA, SHOP);
        Wait.until(() -> tapped(a, SHOP) && a.rlDetailDialog.getVisibility() == View.VISIBLE);
        walkTo(AWAY);
        a.btnRoutePlan.performClick();
        Wait.until(() -> a.route != null);
        // Showing both ends of the roughly 5.5 km route leaves the map zoomed out below 14.
        assertTrue(a.mBaiduMap.getMapStatus().zoom < 14f);

        a.requestLocButton.performClick();
        // Locating snaps the zoom back to exactly 14 before recentring. latLngNE then holds
        // "longitude,latitude" of the new north-east corner, in that order.
        Wait.until(() -> a.mBaiduMap.getMapStatus().zoom == 14f);
        LatLngBounds b = a.mBaiduMap.getMapStatus().bound;
        assertTrue(near(centre(a), AWAY));
        assertEquals(b.northeast.longitude + "," + b.northeast.latitude, a.latLngNE);
    }

    @Test
    public void locateAndRouteWaitForAFixAndShopsStayTappableAfterARoute() {
        // No last known fix is set, so locate and route must wait for one. The first route click
        // below comes before any fix exists.
        MapActivity a = launch(TEA, null);
        a.requestLocButton.performClick();
        Wait.until(() -> tapped(a, SHOP) && a.rlDetailDialog.getVisibility() == View.VISIBLE);
        a.btnRoutePlan.performClick();
        walkTo(AWAY);
        a.btnRoutePlan.performClick();
        Wait.until(() -> a.route != null);
        // Once a route is drawn, a tap off the markers still hides the panel and a tap on the shop
        // shows it again.
        tapped(a, AWAY);
        assertEquals(View.INVISIBLE, a.rlDetailDialog.getVisibility());
        tapped(a, SHOP);
        assertEquals(View.VISIBLE, a.rlDetailDialog.getVisibility());
    }

    @Test
    public void unknownProductShowsTheServersMessage() {
        // An id the server does not know produces a toast carrying the server's own message.
        launch("no-such-product", SHOP);
        Wait.until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    private MapActivity launch(String productId, LatLng fix) {
        // The last known location must be set before building, because the activity reads it
        // during startup.
        if (fix != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(fix));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        intent.putExtra("productId", productId);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * simulateLocation notifies the registered listeners, and idling the main looper runs whatever
     * they post.
     */
    private void walkTo(LatLng p) {
        shadowOf(lm).simulateLocation(location(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 20 m accuracy and the current time give every fix the same accuracy and a current
     * timestamp.
     */
    private static Location location(LatLng p) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Midpoint of the visible bounds. This holds because the test area does not cross the 180°
     * meridian.
     */
    private static LatLng centre(MapActivity a) {
        LatLngBounds b = a.mBaiduMap.getMapStatus().bound;
        return new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
                (b.northeast.longitude + b.southwest.longitude) / 2);
    }

    /**
     * 1e-6 degrees is about 0.1 m, so this compares positions almost exactly.
     */
    private static boolean near(LatLng p, LatLng q) {
        return Math.abs(p.latitude - q.latitude) < 1e-6 && Math.abs(p.longitude - q.longitude) < 1e-6;
    }

    /** Taps the map view where the point shows; always true. */
    private static boolean tapped(MapActivity a, LatLng p) {
        LatLngBounds b = a.mBaiduMap.getMapStatus().bound;
        View v = a.mMapView;
        // Maps longitude linearly from the west edge and latitude from the north edge, because
        // screen y grows downward. Example: a point halfway between both pairs of bounds lands at
        // (width/2, height/2).
        float x = (float) ((p.longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * v.getWidth());
        float y = (float) ((b.northeast.latitude - p.latitude) / (b.northeast.latitude - b.southwest.latitude) * v.getHeight());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }
}
