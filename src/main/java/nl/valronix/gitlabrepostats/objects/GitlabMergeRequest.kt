/*
 * Holds only the state string of a merge request decoded from GitLab JSON.
 */
package nl.valronix.gitlabrepostats.objects

import kotlinx.serialization.Serializable

@Serializable
data class GitlabMergeRequest(
    val state: String,
)
