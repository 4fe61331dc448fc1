/*
 * Fetches every issue of the project through fetchAllPages and prints a coloured summary in one
 * pass: the total, the closed count with its percentage, the summed estimated and spent time, and
 * the ten assignees with the most issues. All figures come from the single list the paging helper
 * returns. Printing uses ANSI colour codes that the tests strip before comparing.
 */
package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient
import java.text.DecimalFormat
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import nl.valronix.gitlabrepostats.objects.GitlabIssue

object IssueStats {
    suspend fun printStats(httpClient: HttpClient, gitlabUrl: String, accessToken: String, projectId: String) {
        println("\u001B[0;36mStarting retrieval of issue statistics...\u001B[0m")
        val response = fetchAllPages<GitlabIssue>(httpClient, gitlabUrl, accessToken, projectId, "issues")
        // An issue counts once for each of its assignees.
        val issuesPerAssignee = response.flatMap { it.assignees }
            .groupingBy { it.username }
            .eachCount()
            .toList()
            .sortedByDescending { it.second }

        val issueCount = response.size
        val closedIssues = response.filter { it.state == "closed" }.size
        // A project with no issues prints 0 instead of dividing by zero. "#.##" keeps at most two
        // decimals and drops trailing zeros, so 1 of 3 gives 33.333334f, printed as "33.33", and 1
        // of 2 prints "50".
        val closedPercentage = DecimalFormat("#.##").format(if (issueCount > 0) closedIssues * 100.0f / issueCount else 0f)
        // Null estimates count as zero. The sums are seconds, converted at the print lines, so
        // estimates of 3600, null and 1800 give 5400.
        val timeEstimated = response.sumOf { it.timeStats.timeEstimate ?: 0 }
        val timeSpent = response.sumOf { it.timeStats.totalTimeSpent ?: 0 }
        println("\u001B[0;32m## Issue Statistics ##\u001B[0m")
        println("Total issue count: \u001B[0;36m$issueCount\u001B[0m")
        println("Of which closed: \u001B[0;36m$closedIssues \u001B[0m($closedPercentage%)")
        println("Time estimated: \u001B[0;36m${timeEstimated.toDuration(DurationUnit.SECONDS).formatTime()}\u001B[0m")
        println("Time spent: \u001B[0;36m${timeSpent.toDuration(DurationUnit.SECONDS).formatTime()}\u001B[0m")

        println("Assignees with most issues:")
        // sortedByDescending is stable, so assignees with equal counts stay in the order they were
        // first met.
        for (i in issuesPerAssignee.take(10)) {
            println("- ${i.first}: ${i.second}")
        }
    }
}
