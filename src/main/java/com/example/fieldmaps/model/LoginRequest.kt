/*
 * Login payload; action defaults to "login" unless a caller overrides it.
 */
package com.example.fieldmaps.model

data class LoginRequest(
    val action: String = "login",
    val email: String,
    val senha: String
)
