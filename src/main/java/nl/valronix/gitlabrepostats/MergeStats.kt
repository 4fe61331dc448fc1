/*
 * Fetches every merge request of the project through the shared paging helper, counts them by
 * state and prints the total and each state's count with ANSI colour codes.
 */
package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient
import nl.valronix.gitlabrepostats.objects.GitlabMergeRequest

object MergeStats {
    suspend fun printStats(httpClient: HttpClient, gitlabUrl: String, accessToken: String, projectId: String) {
        println("\u001B[0;36mStarting retrieval of merge request statistics...\u001B[0m")
        val response = fetchAllPages<GitlabMergeRequest>(httpClient, gitlabUrl, accessToken, projectId, "merge_requests")
        // States opened, merged, merged become merged: 2 then opened: 1; equal counts keep
        // first-seen order.
        val mergeRequestsPerState = response.groupingBy { it.state }
            .eachCount()
            .toList()
            .sortedByDescending { it.second }

        println("\u001B[0;32m## Merge Request Statistics ##\u001B[0m")
        println("Total merge request count: \u001B[0;36m${response.size}\u001B[0m")
        println("Merge requests per state:")
        for (i in mergeRequestsPerState) {
            println("- ${i.first}: ${i.second}")
        }
    }
}
