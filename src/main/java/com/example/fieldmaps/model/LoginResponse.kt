package com.example.fieldmaps.model

// RESPOSTA DO LOGIN
data class LoginResponse(
    val status: String,
    val message: String?,
    val usuario: Usuario?
)
