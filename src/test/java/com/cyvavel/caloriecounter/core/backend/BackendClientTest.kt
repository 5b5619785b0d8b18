/*
 * Points BackendClient at a JDK HttpServer on loopback to check how getJson decodes the response
 * envelope. It also points the client at a closed port to check that the report export falls back
 * to its error result. Each call goes through BackendTestEnv.call.
 */
package com.cyvavel.caloriecounter.core.backend

import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.app
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.call
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.core.backend.social.SocialUserSearchResultBDTO
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendClientTest {

    @Test
    fun envelopeDataWinsThenErrorElseTheAnswerIsAnUnknownError() {
        // A server that answers each path with a fixed status, content type and body.
        val answers = mapOf(
            "/both" to Triple(500, "application/json", """{"data":{"users":[]},"error":{"code":500,"message":"late"}}"""),
            "/error" to Triple(409, "application/json; charset=utf-8", """{"data":null,"error":{"code":409,"message":"newer"}}"""),
            "/html" to Triple(200, "text/html", "<html>maintenance</html>")
        )
        // Port 0 takes a free ephemeral port, and backlog 0 uses the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val (status, type, body) = answers.getValue(exchange.requestURI.path)
            exchange.responseHeaders.add("Content-Type", type)
            // Length 0 sends the body chunked, so any body size works.
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            BackendTestEnv.pointAt(server.address.port)
            val client = BackendClient(app)
            fun get(path: String) = call { client.getJson(path, null, SocialUserSearchResultBDTO::class.java) }

            val both = get("/both")
            // With data present, the error object is dropped even though the status is 500.
            assertEquals(listOf(0, null), listOf(both.data!!.users.size, both.error))
            val error = get("/error")
            // A 409 with an error object and a charset in the content type yields that code and
            // message and no data.
            assertEquals(listOf(null, 409, "newer"), listOf(error.data, error.error!!.code, error.error!!.message))
            val html = get("/html")
            // A body that is not JSON yields no data and the generic UNKNOWN_ERROR_CODE.
            assertEquals(listOf(null, BackendErrorBDTO.UNKNOWN_ERROR_CODE), listOf(html.data, html.error!!.code))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anUnreachableBackendEndsInTheErrorPaths() {
        // The port was free and is closed again at once, so connections to it are expected to
        // fail.
        BackendTestEnv.pointAt(ServerSocket(0).use { it.localPort })
        val client = BackendClient(app)
        // Built through reflection from its constructor that takes a BackendClient.
        val reports = ConsumptionReportApi::class.java.getDeclaredConstructor(BackendClient::class.java).newInstance(client)

        val report = call { reports.exportToPdf("Jane", DateTime.now().minusDays(7), DateTime.now(), emptyList()) }

        // The failure surfaces as no file and a fixed message, not as an exception.
        assertNull(report.file)
        assertEquals("Failed generating consumption report", report.errorMessage)
    }
}
