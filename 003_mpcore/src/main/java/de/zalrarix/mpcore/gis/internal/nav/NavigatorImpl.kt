/*
 * Navigator implementation that holds a ProjectionFactory and adds no members.
 */
package de.zalrarix.mpcore.gis.internal.nav

import de.zalrarix.mpcore.gis.nav.Navigator
import de.zalrarix.mpcore.gis.proj.ProjectionFactory

class NavigatorImpl(
    private val projectionFactory: ProjectionFactory,
) : Navigator
