/*
 * Holds time-tracking values decoded from snake_case JSON keys, each nullable: an estimate and a
 * total time spent as integers, plus a human-readable text for each.
 */
package nl.valronix.gitlabrepostats.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GitlabTimeStats(
    @SerialName("time_estimate") val timeEstimate: Int?,
    @SerialName("total_time_spent") val totalTimeSpent: Int?,
    @SerialName("human_time_estimate") val humanTimeEstimate: String?,
    @SerialName("human_total_time_spent") val humanTotalTimeSpent: String?,
)
