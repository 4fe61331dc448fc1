/*
 * Holds one issue decoded from JSON; SerialName maps the snake_case keys, and closed_at is parsed
 * from an ISO string by a custom serializer.
 */
package nl.valronix.gitlabrepostats.objects

import java.time.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so each key, including closed_at, must be present when decoding.
 */
@Serializable
data class GitlabIssue(
    val iid: Long,
    val state: String,
    val assignees: List<GitlabUser>,
    @SerialName("closed_at")
    @Serializable(with = LocalDateTimeAsISOStringSerializer::class)
    val closedAt: LocalDateTime?,
    @SerialName("time_stats")
    val timeStats: GitlabTimeStats,
)
