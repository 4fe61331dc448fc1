/*
 * Downloads every page of a GitLab project resource, 100 items per request, and concatenates the
 * decoded bodies in page order.
 */
package nl.valronix.gitlabrepostats

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay

/**
 * Fetches every page of the project's [resource], e.g. "jobs", as a list of [T].
 */
suspend inline fun <reified T> fetchAllPages(httpClient: HttpClient, gitlabUrl: String, accessToken: String, projectId: String, resource: String): List<T> {
    val baseUrl = if (gitlabUrl.endsWith("/")) {
        "${gitlabUrl}api/v4/projects/${projectId}"
    } else {
        "${gitlabUrl}/api/v4/projects/${projectId}" // add the missing trailing slash
    }
    // Stays -1 until a response carries a numeric x-total-pages header.
    var pageCount = -1
    var currentPage = 1
    val response = mutableListOf<T>()
    do {
        val url = "$baseUrl/$resource?per_page=100&page=$currentPage"
        val res = httpClient.get(url) {
            header("Authorization", "Bearer $accessToken")
        }
        if (res.status != HttpStatusCode.OK) {
            delay(1000)
            // In a do-while, continue jumps to the condition with currentPage unchanged, so a
            // failed page is retried while it is within pageCount.
            continue
        }

        response.addAll(res.body<List<T>>())
        // A header of 3 yields requests for pages 1, 2 and 3.
        pageCount = res.headers["x-total-pages"]?.toIntOrNull() ?: pageCount
        currentPage++
    } while (currentPage <= pageCount)
    return response
}
