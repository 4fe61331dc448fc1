/*
 * Reads the repository address, access token, project ID and three report switches from the
 * command line, then builds one shared Ktor CIO client that decodes JSON responses. Each
 * switched-on report receives that same client and connection details and runs in a fixed order:
 * pipeline, then merge requests, then issues. The file also gives durations an
 * hours:minutes:seconds text form.
 */
package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.cli.ArgParser
import kotlinx.cli.ArgType
import kotlinx.cli.default
import kotlinx.cli.required
import kotlinx.serialization.json.Json
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

suspend fun main(args: Array<String>) {
    val parser = ArgParser("gitlab-repo-stats")

    val gitlabUrl by parser.option(ArgType.String, shortName = "u", description = "The base URL of the gitlab instance.", fullName = "url").required()
    val accessToken by parser.option(ArgType.String, shortName = "t", description = "Token used to authenticate to the gitlab api", fullName = "token").required()
    val projectId by parser.option(ArgType.String, shortName = "p", description = "The project ID of the repo", fullName = "project-id").required()

    val pipelineStats by parser.option(ArgType.Boolean, description = "Gather stats about the pipeline", fullName = "pipeline-stats").default(false)
    val mergeStats by parser.option(ArgType.Boolean, description = "Gather stats about merge requests", fullName = "merge-stats").default(false)
    val issueStats by parser.option(ArgType.Boolean, description = "Gather stats about issues", fullName = "issue-stats").default(false)

    // The delegated option values are filled in by this call, so it must run before any of them is
    // read; a missing required option makes it fail here.
    parser.parse(args)

    val httpClient = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json {
                // Lets response objects carrying fields the data classes do not declare still
                // decode.
                ignoreUnknownKeys = true
            })
        }
    }

    // The switches are independent, so with none given the program prints nothing.
    if (pipelineStats) {
        PipelineStats.printStats(httpClient, gitlabUrl, accessToken, projectId)
    }

    if (mergeStats) {
        MergeStats.printStats(httpClient, gitlabUrl, accessToken, projectId)
    }

    if (issueStats) {
        IssueStats.printStats(httpClient, gitlabUrl, accessToken, projectId)
    }
}

@OptIn(ExperimentalTime::class)
fun Duration.formatTime(): String {
    // Hours are the whole count, not wrapped at 24, and the fractional second is dropped, so
    // 3725.9 seconds gives 01:02:05.
    return toComponents { hours, minutes, seconds, _ ->
        val hoursFormatted = hours.toString().padStart(2, '0')
        val minutesFormatted = minutes.toString().padStart(2, '0')
        val secondsFormatted = seconds.toString().padStart(2, '0')

        "$hoursFormatted:$minutesFormatted:$secondsFormatted"
    }
}
