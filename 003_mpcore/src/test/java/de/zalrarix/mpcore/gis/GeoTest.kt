/*
 * Checks the geometry layer, reached only through the GIS factories, against fixed values and
 * against GeographicLib. It covers the angle helpers and longitude normalization, ellipsoids, and
 * the equality of coordinates and bounds. It also covers bounds and a bounds builder across the
 * antimeridian, the five line types, the line generator, and geoid height models read from a small
 * hand-built grid. Coordinates are created as longitude first, then latitude, in degrees. Each
 * test builds its own objects from the two ellipsoid fields, so the tests share no state and can
 * run in any order.
 */
package de.zalrarix.mpcore.gis

import de.zalrarix.mpcore.IEEEremainder
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoLineType
import de.zalrarix.mpcore.gis.util.normalizedLongitude
import de.zalrarix.mpcore.toDegrees
import de.zalrarix.mpcore.toRadians
import kotlin.math.PI
import net.sf.geographiclib.Geodesic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoTest {
    private val wgs84 = GIS.ellipsoidFactory.WGS84
    /**
     * An inverse flattening of 0.0 makes this ellipsoid a sphere, as the isSphere check and the
     * equal semi-minor axis below show.
     */
    private val sphere = GIS.ellipsoidFactory.createEllipsoid("sphere", 6371000.0, 0.0)

    @Test
    fun anglesRemainderAndLongitudes() {
        assertEquals(PI, 180.0.toRadians(), 1e-15)
        assertEquals(90.0, (PI / 2).toDegrees(), 1e-12)
        // IEEEremainder rounds the quotient to the nearest even integer: 3 / 2 = 1.5 becomes 2, so
        // 3 - 4 = -1. Kotlin's % would give 1 here.
        assertEquals(-1.0, IEEEremainder(3.0, 2.0), 0.0)
        assertEquals(-170.0, normalizedLongitude(190.0), 1e-12)
        // The result must be exactly -180, not 180: (180 + 180) % 360 = 0, and 0 - 180 = -180.
        assertEquals(-180.0, normalizedLongitude(180.0), 0.0)
        // Traced through the function: (-550 + 180) % 360 = -10, which is negative, so 360 is
        // added to give 350, and 350 - 180 = 170.
        assertEquals(170.0, normalizedLongitude(-550.0), 1e-12)
    }

    @Test
    fun ellipsoidsAndCoordinates() {
        assertEquals(6378137.0, wgs84.semiMajorAxis, 0.0)
        // The semi-minor axis is derived as a(1 - 1/f), so the check needs a tolerance and not
        // exact equality.
        assertEquals(6356752.314245, wgs84.semiMinorAxis, 1e-6)
        assertEquals(298.257223563, wgs84.inverseFlattening, 1e-9)
        assertFalse(wgs84.isSphere)
        assertTrue(sphere.isSphere)
        assertEquals(6371000.0, sphere.semiMinorAxis, 0.0)
        val sameAxes = GIS.ellipsoidFactory.createEllipsoid("copy", wgs84.semiMajorAxis, wgs84.inverseFlattening)
        // Compatibility depends only on the axes, so an ellipsoid with another name but WGS84's
        // axes passes.
        assertTrue(sameAxes.isCompatibleWith(wgs84))
        assertFalse(sphere.isCompatibleWith(wgs84))

        val point = wgs84.createGeoCoordinate(8.5, 47.4)
        assertEquals(point, wgs84.createGeoCoordinate(8.5, 47.4))
        assertEquals(point.hashCode(), wgs84.createGeoCoordinate(8.5, 47.4).hashCode())
        // Equal angles on different ellipsoids are not equal coordinates, so equality must take
        // the ellipsoid into account.
        assertNotEquals(point, sphere.createGeoCoordinate(8.5, 47.4))
    }

    @Test
    fun geoBoundsContainEncloseAndIntersect() {
        // The arguments read as west longitude, south latitude, width and height, as the east
        // bound of 10 and the north bound of 45 show.
        val bounds = wgs84.createGeoBounds(0.0, 40.0, 10.0, 5.0)
        assertEquals(10.0, bounds.eastBoundLongitude, 0.0)
        assertEquals(45.0, bounds.northBoundLatitude, 0.0)
        // The reference point is the south-west corner, (0, 40).
        assertEquals(wgs84.createGeoCoordinate(0.0, 40.0), bounds.refPoint)
        assertTrue(wgs84.createGeoCoordinate(5.0, 42.0) in bounds)
        assertFalse(bounds.contains(11.0, 42.0))
        assertFalse(bounds.contains(5.0, 46.0))
        assertTrue(bounds.encloses(wgs84.createGeoBounds(2.0, 41.0, 3.0, 1.0)))
        // The box from 8 to 11 degrees sticks out past the east edge at 10. It is therefore not
        // enclosed, but it still intersects, as the next line checks.
        assertFalse(bounds.encloses(wgs84.createGeoBounds(8.0, 41.0, 3.0, 1.0)))
        assertTrue(bounds intersects wgs84.createGeoBounds(8.0, 41.0, 3.0, 1.0))
        // This box starts at 11, east of the east edge at 10, so it shares no longitude. The next
        // box fails on latitude instead: it starts at 46, north of 45.
        assertFalse(bounds intersects wgs84.createGeoBounds(11.0, 41.0, 3.0, 1.0))
        assertFalse(bounds intersects wgs84.createGeoBounds(2.0, 46.0, 3.0, 1.0))
        assertEquals(bounds, wgs84.createGeoBounds(0.0, 40.0, 10.0, 5.0))
        assertNotEquals(bounds, sphere.createGeoBounds(0.0, 40.0, 10.0, 5.0))

        // These bounds cross the antimeridian: 170 + 20 = 190, which is stored normalized as -170.
        val pacific = wgs84.createGeoBounds(170.0, -10.0, 20.0, 20.0)
        assertEquals(-170.0, pacific.eastBoundLongitude, 1e-12)
        assertTrue(pacific.contains(-175.0, 0.0))
        assertTrue(pacific.contains(175.0, 0.0))
        // -165 lies 5 degrees east of the east bound at -170, so it is outside even though it is
        // numerically larger.
        assertFalse(pacific.contains(-165.0, 0.0))
        assertTrue(pacific.encloses(wgs84.createGeoBounds(178.0, 0.0, 4.0, 1.0)))
        assertTrue(pacific intersects wgs84.createGeoBounds(160.0, 0.0, 11.0, 1.0))
        assertTrue(pacific intersects wgs84.createGeoBounds(-172.0, 0.0, 5.0, 1.0))
        // The box from -160 to -155 lies wholly east of -170, so it does not intersect.
        assertFalse(pacific intersects wgs84.createGeoBounds(-160.0, 0.0, 5.0, 1.0))
    }

    @Test
    fun boundsBuilderGrowsTheShorterWayRound() {
        val builder = GIS.ellipsoidFactory.createGeoBoundsBuilder(wgs84)
        // A builder with no points is undefined and has no reference point; it returns null for it
        // rather than throwing.
        assertFalse(builder.isDefined())
        assertNull(builder.getRefPoint())
        builder.addCoordinate(10.0, 50.0)
        builder.addCoordinate(wgs84.createGeoCoordinate(12.0, 48.0))
        assertTrue(builder.isDefined())
        // The two points span longitudes 10 to 12 and latitudes 48 to 50. That gives bounds (10,
        // 48, 2, 2) with the centre at (11, 49).
        assertEquals(wgs84.createGeoBounds(10.0, 48.0, 2.0, 2.0), builder.toGeoBounds())
        assertEquals(wgs84.createGeoCoordinate(11.0, 49.0), builder.getCenterPoint())
        assertTrue(builder.containsCoordinate(11.0, 49.0))
        assertFalse(builder.containsCoordinate(13.0, 49.0))

        // Going from 170 to -170, the builder takes the 20 degrees eastward over the antimeridian
        // rather than 340 degrees westward. The maximum is kept de-normalized as 190.
        val crossing = GIS.ellipsoidFactory.createGeoBoundsBuilder(
            wgs84.createGeoCoordinate(170.0, 0.0), wgs84.createGeoCoordinate(-170.0, 5.0))
        assertEquals(190.0, crossing.getDeNormalizedMaxLongitude(), 1e-12)
        assertEquals(20.0, crossing.getWidthDeg(), 1e-12)
        assertEquals(170.0, crossing.getWestBoundLongitude(), 1e-12)
        assertEquals(-170.0, crossing.getEastBoundLongitude(), 1e-12)
        // The centre is (170 + 190) / 2 = 180, which normalizes to -180.
        assertEquals(-180.0, crossing.getCenterPointLongitude(), 1e-12)
        assertTrue(crossing.containsCoordinate(179.0, 1.0))
        crossing.addCoordinate(160.0, 0.0)
        // 160 lies west of 170, so the de-normalized minimum moves down to 160 while the maximum
        // stays at 190.
        assertEquals(160.0, crossing.getDeNormalizedMinLongitude(), 1e-12)
        val westward = GIS.ellipsoidFactory.createGeoBoundsBuilder(
            listOf(wgs84.createGeoCoordinate(-170.0, 0.0), wgs84.createGeoCoordinate(170.0, 0.0)))
        // When -170 comes first, the shorter way to 170 is westward. The minimum therefore becomes
        // -190 rather than the maximum becoming 190.
        assertEquals(-190.0, westward.getDeNormalizedMinLongitude(), 1e-12)

        // After reset the builder is undefined again and contains no point, not even one that was
        // inside before.
        crossing.reset()
        assertFalse(crossing.isDefined())
        assertFalse(crossing.containsCoordinate(179.0, 1.0))
    }

    private fun line(from: GeoCoordinate, to: GeoCoordinate, type: GeoLineType) =
        wgs84.getGeoLineInterpolator(from, to, type)

    @Test
    fun lineInterpolatorsOfEveryType() {
        val a = wgs84.createGeoCoordinate(8.0, 47.0)
        val b = wgs84.createGeoCoordinate(-74.0, 40.7)

        val geodesic = line(a, b, GeoLineType.GEODESIC)
        val expected = Geodesic.WGS84.Inverse(a.latDeg, a.lonDeg, b.latDeg, b.lonDeg)
        assertEquals(expected.s12, geodesic.distanceMeters, 1e-6)
        assertEquals(a.lonDeg, geodesic.getLocationAt(0.0).lonDeg, 1e-9)
        assertEquals(b.latDeg, geodesic.getLocationAt(1.0).latDeg, 1e-9)
        // GeographicLib reports azimuths in (-180, 180]. Adding 360 and taking % 360 maps them
        // into [0, 360), the range the interpolator is compared in.
        assertEquals((expected.azi1 + 360) % 360, geodesic.getAzimuthDegAt(0.0), 1e-9)

        // A meridian line keeps the start longitude of 10 and only moves to the end latitude of
        // 46. That is about one degree of latitude, roughly 111 km, heading due north (azimuth 0).
        val meridian = line(wgs84.createGeoCoordinate(10.0, 45.0), wgs84.createGeoCoordinate(20.0, 46.0), GeoLineType.MERIDIAN)
        assertEquals(111141.0, meridian.distanceMeters, 10.0)
        assertEquals(wgs84.createGeoCoordinate(10.0, 46.0), meridian.getLocationAt(1.0))
        assertEquals(0.0, meridian.getAzimuthDegAt(0.5), 1e-9)

        // A parallel line keeps the start latitude of 0 and only moves in longitude. One degree at
        // the equator is a·π/180 = 111319.49 m, and going west gives an azimuth of 270.
        val parallel = line(wgs84.createGeoCoordinate(0.0, 0.0), wgs84.createGeoCoordinate(-1.0, 30.0), GeoLineType.PARALLEL)
        assertEquals(111319.49, parallel.distanceMeters, 0.01)
        assertEquals(-0.5, parallel.getLocationAt(0.5).lonDeg, 1e-12)
        assertEquals(0.0, parallel.getLocationAt(0.5).latDeg, 0.0)
        assertEquals(270.0, parallel.getAzimuthDegAt(0.5), 1e-9)

        val rhumb = line(a, b, GeoLineType.RHUMB)
        val azimuth = rhumb.getAzimuthDegAt(0.0)
        // A rhumb line keeps one azimuth all the way, and it is longer than the geodesic between
        // the same two points.
        listOf(0.25, 0.5, 1.0).forEach { assertEquals(azimuth, rhumb.getAzimuthDegAt(it), 1e-6) }
        assertTrue(rhumb.distanceMeters > geodesic.distanceMeters)
        assertEquals(b.lonDeg, rhumb.getLocationAt(1.0).lonDeg, 1e-9)
        // Latitudes that differ only by rounding give a line along the parallel.
        val nearlyParallel = line(wgs84.createGeoCoordinate(0.0, 47.4), wgs84.createGeoCoordinate(10.0, 47.399999999999984), GeoLineType.RHUMB)
        assertEquals(5.0, nearlyParallel.getLocationAt(0.5).lonDeg, 1e-6)
        assertEquals(47.4, nearlyParallel.getLocationAt(0.5).latDeg, 1e-9)
        assertEquals(90.0, nearlyParallel.getAzimuthDegAt(0.0), 1e-3)

        val straight = line(wgs84.createGeoCoordinate(0.0, 0.0), wgs84.createGeoCoordinate(2.0, 2.0), GeoLineType.STRAIGHT)
        val middle = straight.getLocationAt(0.5)
        // A straight line interpolates linearly in degrees, so halfway from (0, 0) to (2, 2) the
        // longitude and latitude are equal.
        assertEquals(middle.lonDeg, middle.latDeg, 1e-12)
        // Half of the length lies on each side of the middle point.
        assertEquals(straight.distanceMeters / 2,
            line(wgs84.createGeoCoordinate(0.0, 0.0), middle, GeoLineType.STRAIGHT).distanceMeters, 1.0)
    }

    @Test
    fun lineGeneratorSpacesPointsAndAppends() {
        val generator = GIS.ellipsoidFactory.getGeoLineGenerator(wgs84, GeoLineType.GEODESIC)
        val points = mutableListOf<GeoCoordinate>()
        // The spacing limit is 20000 m, so no gap between neighbouring points in the resulting
        // list may exceed it.
        generator.addLineSegment(0.0, 0.0, 1.0, 0.0, 20000.0, 10, points, false)
        assertEquals(9, points.size)
        assertEquals(wgs84.createGeoCoordinate(0.0, 0.0), points.first())
        val gaps = points.zipWithNext { p, q -> wgs84.getGeoLineInterpolator(p, q, GeoLineType.GEODESIC).distanceMeters }
        assertTrue(gaps.all { it <= 20000.0 })

        // The final flag is true on this second call. It adds four points to the nine already in
        // the list, and the last of them is the end point (1, 1).
        generator.addLineSegment(wgs84.createGeoCoordinate(1.0, 0.0), wgs84.createGeoCoordinate(1.0, 1.0), 1.0, 2, points, true)
        assertEquals(9 + 4, points.size)
        assertEquals(wgs84.createGeoCoordinate(1.0, 1.0), points.last())

        val given = wgs84.getGeoLineInterpolator(wgs84.createGeoCoordinate(0.0, 0.0), wgs84.createGeoCoordinate(0.0, 1.0), GeoLineType.MERIDIAN)
        val sampled = mutableListOf<GeoCoordinate>()
        // The generator made from an existing interpolator samples that same line. The meridian
        // degree of about 110.6 km is cut at the 60000 m limit into two pieces, giving start,
        // middle and end.
        GIS.ellipsoidFactory.createGeoLineGenerator(given).addLineSegment(given.from, given.to, 60000.0, 5, sampled, false)
        assertEquals(listOf(given.from, given.getLocationAt(0.5), given.to), sampled)
    }

    @Test
    fun geoidHeightModels() {
        val factory = GIS.geoidHeightModelFactory
        // The default model is the plain ellipsoid, so its geoid height is 0 everywhere.
        assertEquals(setOf("WGS84", "EGM96"), factory.supportedGeoidHeightModels.toSet())
        val location = wgs84.createGeoCoordinate(0.125, 89.875)
        assertEquals(0.0, factory.defaultGeoidHeightModel.getGeoidHeightAboveEllipsoidMeters(location), 0.0)

        // Row 0 (90°N) holds 10.00 m at column 0 and 20.00 m at column 1; row 1 holds -1.00 m.
        val grid = ByteArray(721 * 1440 * 2)
        // Writes a 16-bit value big-endian, high byte first. Because shr is arithmetic, negative
        // centimetre values keep their sign, and each row has 1440 columns.
        fun put(row: Int, column: Int, centimetres: Int) {
            val i = 2 * (row * 1440 + column)
            grid[i] = (centimetres shr 8).toByte()
            grid[i + 1] = centimetres.toByte()
        }
        put(0, 0, 1000); put(0, 1, 2000); put(1, 0, -100); put(1, 1, -100); put(0, 1439, 3000)
        val egm96 = factory.getGeoidHeightModel("EGM96", grid)
        assertEquals(10.0, egm96.getGeoidHeightAboveEllipsoidMeters(wgs84.createGeoCoordinate(0.0, 90.0)), 1e-9)
        assertEquals(20.0, egm96.getGeoidHeightAboveEllipsoidMeters(wgs84.createGeoCoordinate(0.25, 90.0)), 1e-9)
        // A longitude of -0.25 wraps to the last column, 1439, which holds 30 m.
        assertEquals(30.0, egm96.getGeoidHeightAboveEllipsoidMeters(wgs84.createGeoCoordinate(-0.25, 90.0)), 1e-9)
        // The point (0.125, 89.875) lies halfway between rows 0 and 1 and columns 0 and 1. Row 0
        // averages (10 + 20) / 2 = 15 and row 1 gives -1, so the bilinear result is (15 - 1) / 2 =
        // 7.
        assertEquals(7.0, egm96.getGeoidHeightAboveEllipsoidMeters(location), 1e-9)
        // A height of 100 m above the ellipsoid, minus the geoid height of 7 m, gives 93 m above
        // the geoid; the next line converts back.
        assertEquals(93.0, egm96.toHeightAboveGeoidMeters(location, 100.0), 1e-9)
        assertEquals(100.0, egm96.toHeightAboveEllipsoidMeters(location, 93.0), 1e-9)

        // EGM96 needs a grid, the grid must have the full size, and unknown model names are
        // rejected; each case throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { factory.getGeoidHeightModel("EGM96") }
        assertThrows(IllegalArgumentException::class.java) { factory.getGeoidHeightModel("EGM96", ByteArray(10)) }
        assertThrows(IllegalArgumentException::class.java) { factory.getGeoidHeightModel("EGM2008", grid) }
    }
}
