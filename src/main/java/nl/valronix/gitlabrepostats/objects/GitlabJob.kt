/*
 * Holds one job record decoded with kotlinx.serialization; decoding fails when stage or status is
 * null, while duration, queuedDuration and ref accept null.
 */
package nl.valronix.gitlabrepostats.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GitlabJob(
    val duration: Double?,
    @SerialName("queued_duration") val queuedDuration: Double?,
    val ref: String?,
    val stage: String,
    val status: String,
)
