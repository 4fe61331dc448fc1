package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient

object MergeStats {
    /**
     * Takes the same arguments as the other printStats calls so main can invoke all three alike.
     */
    suspend fun printStats(httpClient: HttpClient, gitlabUrl: String, accessToken: String, projectId: String) {
        println("Merge stats")
    }
}
