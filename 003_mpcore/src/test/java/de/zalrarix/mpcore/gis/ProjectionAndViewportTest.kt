/*
 * Checks the Mercator projection and the viewport that maps projected world coordinates to display
 * pixels and back. Every viewport comes from one helper: an 800 × 600 display at 96 dpi, with the
 * display reference point at its centre (400, 300) and the world reference point being the
 * projected centre coordinate. From that base the tests check round trips, the pixel size derived
 * from scale and dpi, and transformations that keep a pivot pixel fixed. They also check world and
 * geographic bounds, including views wider than the whole globe.
 */
package de.zalrarix.mpcore.gis

import de.zalrarix.mpcore.gis.raster.RelativePosition
import de.zalrarix.mpcore.gis.raster.Viewport
import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectionAndViewportTest {
    private val wgs84 = GIS.ellipsoidFactory.WGS84
    private val mercator = GIS.projectionFactory.createMercatorProjection(wgs84)
    private val factory = GIS.viewportFactory

    /**
     * Defaults give a map scale of 1:1000 centred at (8.5, 47.4). Tests change only the parameter
     * they are about.
     */
    private fun viewport(rotation: Double = 0.0, scale: Double = 0.001, centerLonDeg: Double = 8.5, centerLatDeg: Double = 47.4): Viewport =
        factory.createViewport(mercator, factory.createRasterBounds(0.0, 0.0, 800.0, 600.0), rotation, scale, 96.0,
        factory.createRasterCoordinate(400.0, 300.0), mercator.toProjectedCoordinate(wgs84.createGeoCoordinate(centerLonDeg, centerLatDeg)),
    )

    private fun assertNear(expectedX: Double, expectedY: Double, x: Double, y: Double, tolerance: Double) {
        assertEquals(expectedX, x, tolerance)
        assertEquals(expectedY, y, tolerance)
    }

    @Test
    fun mercatorRoundTripAndEquatorScale() {
        val zurich = wgs84.createGeoCoordinate(8.5, 47.4)
        val back = mercator.toGeoCoordinate(mercator.toProjectedCoordinate(zurich))
        assertNear(8.5, 47.4, back.lonDeg, back.latDeg, 1e-11)
        val degreeEast = mercator.toProjectedCoordinate(wgs84.createGeoCoordinate(1.0, 0.0))
        // On the equator one degree east projects to a·π/180 metres, the arc length of one degree
        // on the semi-major axis.
        assertNear(wgs84.semiMajorAxis * PI / 180, 0.0, degreeEast.x, degreeEast.y, 1e-6)
        // The ellipsoid puts 60°N some 37 km closer to the equator than a sphere of radius a does.
        assertEquals(8362698.5, mercator.toProjectedCoordinate(wgs84.createGeoCoordinate(0.0, 60.0)).y, 10.0)
        // Mercator is conformal, so at this point an azimuth of 33 degrees projects unchanged.
        assertEquals(33.0, mercator.toProjectedAzimuthDeg(degreeEast, 33.0), 0.0)
        assertEquals(mercator, GIS.projectionFactory.createMercatorProjection(wgs84))
        assertNotEquals(mercator, GIS.projectionFactory.createMercatorProjection(GIS.ellipsoidFactory.createEllipsoid("s", 6371000.0, 0.0)))
    }

    @Test
    fun viewportMapsTheRefPointsAndConvertsBothWays() {
        val view = viewport()
        val ref = view.toDisplayCoordinate(view.getWorldRefPoint())
        assertNear(400.0, 300.0, ref.x, ref.y, 1e-9)
        // One display pixel is 0.0254 / 96 = 0.00026458 m. Divided by the scale of 0.001 that
        // gives 0.26458 m of world per pixel.
        assertEquals(0.2646, view.worldMetersPerPixel, 1e-4)
        // One pixel right and down is east and south in the world.
        val world = view.toWorldCoordinate(401.0, 301.0)
        // Display y grows downward while projected y grows northward, so one pixel down reduces
        // the world y.
        assertNear(view.getWorldRefPoint().x + 0.2646, view.getWorldRefPoint().y - 0.2646, world.x, world.y, 1e-4)
        val display = view.toDisplayCoordinate(view.toGeoCoordinate(factory.createRasterCoordinate(10.0, 20.0)))
        assertNear(10.0, 20.0, display.x, display.y, 1e-6)
        assertEquals(0.0, view.getNorthUpOffset(view.getWorldRefPoint()), 0.0)
        val m = view.getWorldToDisplayTransformMatrixEntries()
        val inverse = view.getDisplayToWorldTransformMatrixEntries()
        // Without rotation the two transforms are diagonal, so their first entries are reciprocal
        // scale factors whose product is 1.
        assertEquals(1.0, m[0] * inverse[0], 1e-12)
        // A scale of 0 would make the metres per pixel infinite, so creating such a viewport
        // throws.
        assertThrows(RuntimeException::class.java) { viewport(scale = 0.0) }
    }

    @Test
    fun viewportChangesKeepTheirPivot() {
        val view = viewport()
        val pivot = factory.createRasterCoordinate(100.0, 50.0)
        val pivotWorld = view.toWorldCoordinate(pivot)

        val rotated = viewport(rotation = 30.0)
        val refShown = rotated.toDisplayCoordinate(rotated.getWorldRefPoint())
        assertNear(400.0, 300.0, refShown.x, refShown.y, 1e-6)
        assertNotEquals(view.toWorldCoordinate(0.0, 0.0), rotated.toWorldCoordinate(0.0, 0.0))

        // Scaling and rotating about a pivot pixel must keep the world point under that pixel at
        // (100, 50).
        listOf(view.withScaleBy(2.0, pivot), view.withRotationBy(45.0, pivot)).forEach {
            val shown = it.toDisplayCoordinate(pivotWorld)
            assertNear(100.0, 50.0, shown.x, shown.y, 1e-6)
        }
        assertEquals(0.002, view.withScaleBy(2.0, pivot).getScale(), 1e-15)
        assertEquals(45.0, view.withRotationBy(45.0, pivot).getRotation(), 0.0)

        // A translation by (10, -5) shifts every display position by the same amount, so (100, 50)
        // becomes (110, 45).
        val moved = view.withTranslationBy(10.0, -5.0).toDisplayCoordinate(pivotWorld)
        assertNear(110.0, 45.0, moved.x, moved.y, 1e-6)

        // The relative position (0.25, 0.5) on the 800 × 600 display is (200, 300). The world
        // reference point moves with it, so the mapping stays unchanged.
        val both = view.withBothRefPoints(RelativePosition(0.25, 0.5))
        assertNear(200.0, 300.0, both.getDisplayRefPoint().x, both.getDisplayRefPoint().y, 0.0)
        val same = both.toDisplayCoordinate(pivotWorld)
        assertNear(100.0, 50.0, same.x, same.y, 1e-6)
        // Viewports compare by value, so setting the scale to the value it already has gives an
        // equal viewport.
        assertEquals(view, view.withScale(0.001))
        assertEquals(view.withScale(0.002), view.withScale(0.002))
    }

    @Test
    fun viewportBoundsAndBoundary() {
        val view = viewport()
        val worldBounds = view.getWorldBounds()
        // Without rotation the world bounds are the display size times the metres per pixel.
        assertEquals(800 * view.worldMetersPerPixel, worldBounds.width, 1e-6)
        assertEquals(600 * view.worldMetersPerPixel, worldBounds.height, 1e-6)
        assertTrue(worldBounds.isInside(view.getWorldRefPoint()))

        val boundary = view.getWorldBoundary()
        // The boundary is a closed ring of 16 points plus a copy of the first one, starting at the
        // lower-left world corner.
        assertEquals(17, boundary.size)
        assertEquals(boundary.first(), boundary.last())
        assertEquals(worldBounds.minX, boundary.first().x, 1e-6)
        assertEquals(worldBounds.minY, boundary.first().y, 1e-6)

        val geoBounds = view.getGeoBounds()
        assertTrue(geoBounds.contains(8.5, 47.4))
        assertEquals(mercator.toGeoCoordinate(boundary.first()).lonDeg, geoBounds.westBoundLongitude, 1e-9)
        val extended = view.getExtendedGeoBounds()
        // The extended geographic bounds are twice the width of the plain bounds and enclose them.
        assertEquals(2 * geoBounds.widthDeg, extended.widthDeg, 1e-9)
        assertTrue(extended.encloses(geoBounds))

        // A view 300 degrees wide keeps all its longitudes; one 380 degrees wide covers them all.
        val wide = viewport(scale = 1 / 157_775_656.0, centerLonDeg = 0.0, centerLatDeg = 0.0).getGeoBounds()
        assertEquals(-150.0, wide.westBoundLongitude, 1e-4)
        assertEquals(150.0, wide.eastBoundLongitude, 1e-4)
        // The same computation at 199849165 gives 380 degrees. That is more than a full turn, so
        // the width is capped at 360.
        assertEquals(360.0, viewport(scale = 1 / 199_849_165.0, centerLonDeg = 0.0, centerLatDeg = 0.0).getGeoBounds().widthDeg, 0.0)
    }
}
