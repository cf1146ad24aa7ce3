/*
 * Carries a status and message pair, both typed non-null.
 */
package com.example.fieldmaps.model

data class GenericResponse(
    val status: String,
    val message: String
)
