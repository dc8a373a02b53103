/*
 * Declares an empty RoutePath object nested in an internal class.
 */
package com.fennevel.buy.util

internal class RoutePathConsts constructor() {

    object RoutePath

}
