/*
 * Sync reply in which message and dados may be null, but status is not.
 */
package com.example.fieldmaps.model

data class SyncResponse(
    val status: String,
    val message: String?,
    val dados: SyncData?
)
