package fr.brinelia.ABMath.model

/**
 * What the bubbles of Jeubulle show: numbers, Roman numerals, letters or multiples of a table.
 */
enum class GameMode {
    standard, romain, alphabet, multiplication
}
