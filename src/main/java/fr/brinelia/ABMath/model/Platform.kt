package fr.brinelia.ABMath.model

/**
 * The store that this build is published on.
 */
enum class Platform {
    google, amazon, amazonFreetime;

    fun rawValue(): String = name
}
