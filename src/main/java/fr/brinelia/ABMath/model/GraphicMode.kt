package fr.brinelia.ABMath.model

/**
 * The look of the bubbles of Jeubulle.
 */
enum class GraphicMode {
    standard, macaron, basket, ballon, noel
}
