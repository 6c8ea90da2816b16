/*
 * Stand-in for Google Play Billing's product details (billing is not served here): the fields
 * that the app logs.
 */
package com.android.billingclient.api

class SkuDetails(
    val description: String,
    val price: String,
    val originalPrice: String,
    val sku: String,
    val title: String,
    val type: String
)
