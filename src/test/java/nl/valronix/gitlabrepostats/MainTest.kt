/*
 * End-to-end tests that write a JSON fixture into a temporary directory, start a Python stub, and
 * run main with a statistics flag. Each test then compares the printed lines against the expected
 * lines. Order matters inside run: the fixture is written before the stub starts, and the stub's
 * URL is read before System.out is redirected. Output is restored in a finally block.
 */
package nl.valronix.gitlabrepostats

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class MainTest {
    @TempDir
    lateinit var dataDir: Path

    /** Runs main with [flag] against the stub serving [json] as [resource]; returns the lines printed, without colours. */
    private fun run(resource: String, json: String, flag: String): List<String> {
        dataDir.resolve("$resource.json").writeText(json)
        // The token "secret" and project "42" must match the values passed to main below.
        val stub = ProcessBuilder("python3", "stubs/gitlab_api.py", "0", "secret", "42", dataDir.toString())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = ByteArrayOutputStream()
        val systemOut = System.out
        try {
            // Blocks until the stub prints its first line, which is used as the base URL.
            val url = stub.inputStream.bufferedReader().readLine()
            System.setOut(PrintStream(out, true))
            // The trailing "/" exercises the branch of fetchAllPages that avoids a double slash.
            runBlocking { main(arrayOf("-u", "$url/", "-t", "secret", "-p", "42", flag)) }
        } finally {
            System.setOut(systemOut)
            stub.destroy()
        }
        // Strips colour sequences such as ESC[0;36m, so "1 ESC[0m(33.33%)" becomes "1 (33.33%)".
        return out.toString().replace(Regex("\u001B\\[[0-9;]*m"), "").trim().lines()
    }

    @Test
    fun pipelineStatsCountAllPages() {
        // 150 jobs need two pages of 100. Every ninth job fails, giving 16, and 16/150 prints as
        // 10.67%. Every third job is on dev, giving 50. Job 1 has a null ref, leaving 99 on main.
        // The 149 non-null durations of 2.5 sum to 372.5 seconds.
        val jobs = (1..150).joinToString(",", "[", "]") { i ->
            val ref = if (i == 1) "null" else if (i % 3 == 0) "\"dev\"" else "\"main\""
            val status = if (i % 9 == 0) "failed" else "success"
            """{"id":$i,"stage":"test","status":"$status","ref":$ref,"duration":${if (i == 1) "null" else "2.5"},"queued_duration":null}"""
        }
        assertEquals(listOf(
            "Starting retrieval of pipeline statistics...",
            "## Pipeline Statistics ##",
            "Total job count: 150",
            "Of which failed: 16 (10.67%)",
            "Time spent executing: 00:06:12",
            "Branches with most jobs ran:",
            "- main: 99",
            "- dev: 50",
        ), run("jobs", jobs, "--pipeline-stats"))
    }

    @Test
    fun issueStats() {
        val times = """"human_time_estimate":null,"human_total_time_spent":null"""
        // Bob assigned twice and ann once gives "bob: 2" before "ann: 1". Issue 3 has no
        // assignees. Estimates sum to 3600+1800 = 5400 seconds and time spent to 5400+90 = 5490
        // seconds.
        val issues = """[
            {"iid":1,"state":"closed","closed_at":"2024-03-05T10:15:30.123Z","assignees":[{"username":"ann"},{"username":"bob"}],
             "time_stats":{"time_estimate":3600,"total_time_spent":5400,$times}},
            {"iid":2,"state":"opened","closed_at":null,"assignees":[{"username":"bob"}],
             "time_stats":{"time_estimate":null,"total_time_spent":90,$times}},
            {"iid":3,"state":"opened","closed_at":null,"assignees":[],
             "time_stats":{"time_estimate":1800,"total_time_spent":null,$times}}]"""
        assertEquals(listOf(
            "Starting retrieval of issue statistics...",
            "## Issue Statistics ##",
            "Total issue count: 3",
            "Of which closed: 1 (33.33%)",
            "Time estimated: 01:30:00",
            "Time spent: 01:31:30",
            "Assignees with most issues:",
            "- bob: 2",
            "- ann: 1",
        ), run("issues", issues, "--issue-stats"))
    }

    @Test
    fun mergeStats() {
        val mergeRequests = """[{"iid":1,"state":"opened"},{"iid":2,"state":"merged"},{"iid":3,"state":"merged"}]"""
        // The expected output lists merged (2) before opened (1), so states are expected in
        // descending count order.
        assertEquals(listOf(
            "Starting retrieval of merge request statistics...",
            "## Merge Request Statistics ##",
            "Total merge request count: 3",
            "Merge requests per state:",
            "- merged: 2",
            "- opened: 1",
        ), run("merge_requests", mergeRequests, "--merge-stats"))
    }
}
