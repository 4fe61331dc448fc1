/*
 * Holds only the username of a GitLab user, as read from JSON.
 */
package nl.valronix.gitlabrepostats.objects

import kotlinx.serialization.Serializable

@Serializable
data class GitlabUser(
    val username: String,
)
