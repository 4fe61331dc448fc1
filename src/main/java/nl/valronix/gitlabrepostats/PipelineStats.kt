/*
 * Fetches every job of a project through fetchAllPages and prints a summary with ANSI colour codes
 * to standard output. The single job list yields the total count, the failed count and share, the
 * summed run time, and refs ranked by job count.
 */
package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient
import java.text.DecimalFormat
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import nl.valronix.gitlabrepostats.objects.GitlabJob

object PipelineStats {
    suspend fun printStats(httpClient: HttpClient, gitlabUrl: String, accessToken: String, projectId: String) {
        println("\u001B[0;36mStarting retrieval of pipeline statistics...\u001B[0m")
        val response = fetchAllPages<GitlabJob>(httpClient, gitlabUrl, accessToken, projectId, "jobs")
        // Jobs with a null ref are dropped before grouping, so the branch counts can sum to less
        // than jobCount.
        val jobsPerBranch = response.filter { it.ref != null }
            .groupBy { it.ref }
            .mapValues { it.value.size }
            .map {
                Pair(it.key, it.value)
            }
            .sortedByDescending {
                it.second
            }

        val jobCount = response.size
        val failedJobs = response.filter { it.status == "failed" }.size
        // With zero jobs the share is 0 rather than a division by zero; 3 failed of 8 prints 37.5.
        val failedPercentage = DecimalFormat("#.##").format(if (jobCount > 0) failedJobs * 100.0f / jobCount else 0f)
        var totalJobLength = 0.0
        for (job in response) {
            // A null duration counts as zero seconds.
            totalJobLength += job.duration ?: 0.0
        }
        println("\u001B[0;32m## Pipeline Statistics ##\u001B[0m")
        println("Total job count: \u001B[0;36m$jobCount\u001B[0m")
        println("Of which failed: \u001B[0;36m$failedJobs \u001B[0m($failedPercentage%)")
        println("Time spent executing: \u001B[0;36m${totalJobLength.toDuration(DurationUnit.SECONDS).formatTime()}\u001B[0m")

        println("Branches with most jobs ran:")
        // Fewer than ten refs just prints fewer lines.
        for (i in jobsPerBranch.take(10)) {
            println("- ${i.first}: ${i.second}")
        }
    }
}
