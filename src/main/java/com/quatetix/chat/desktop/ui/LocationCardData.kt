/*
 * Holds an address, a username and a latitude/longitude pair for one location card.
 */
package com.quatetix.chat.desktop.ui

data class LocationCardData(
    val address: String,
    val username: String,
    val lat: Double,
    val lng: Double,
)
