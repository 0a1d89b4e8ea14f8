package apollo.hos.malfunctions.interfaces

import modelClasses.Driver

/** Gives the driver currently logged in. */
interface DriverService {
    fun getActiveDriver(): Driver?
}
