// Stand-in for the print host, the server that commands the 3D printers; the real one is not
// rebuilt here. It speaks SVApi's protocol over in-memory state loaded from a seed JSON.
package printhost

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64
import java.util.Random
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

private val NAMED = "Red D32F2F Orange F57C00 Yellow FBC02D Green 388E3C Blue 1976D2 Purple 7B1FA2 Black 212121 Grey 9E9E9E White FAFAFA Brown 6D4C41"
    .split(' ').chunked(2).map { (n, h) -> n to h.toInt(16).let { intArrayOf(it shr 16, it shr 8 and 255, it and 255) } }

class PrintHostStandIn(seed: File, private val pairingCode: String) {
    private class Fail(val code: Int, msg: String) : Exception(msg)

    private val s = JSONObject(seed.readText())
    private val host = s.getJSONObject("host")
    private val printers = s.getJSONArray("printers")
    private val spools = s.getJSONArray("spools")
    private val models = s.getJSONArray("models")
    private val shared = s.getJSONArray("shared")
    private val sites = s.getJSONArray("remoteSites")
    private val servers = s.getJSONArray("spoolmanServers")
    private val subjects = s.getJSONArray("subjects")
    private val activity = s.getJSONArray("activity").let { a -> MutableList(a.length()) { a.getString(it) } }
    private val nearby = JSONArray()
    private val spoolman = JSONObject("""{"enabled":false,"online":false,"url":"","version":"","spoolCount":0,"lastSyncAt":0}""")
    private val away = o("enabled" to false, "url" to "")
    private val tokens = mutableSetOf<String>()
    private val codes = mutableSetOf<String>()
    private var seq = 100
    private var server: HttpServer? = null
    private var base = ""

    init {
        (printers.objs() + s.getJSONArray("lan").objs()).forEach { it.put("siteName", "Local LAN").put("remote", false) }
        (sites.objs() + s.getJSONArray("lanHosts").objs()).forEach(::site)
    }

    fun start(): String = synchronized(this) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/", ::handle); start() }
        "http://127.0.0.1:${server!!.address.port}".also { base = it }
    }

    fun stop() { server?.stop(0); server = null }

    private fun handle(x: HttpExchange) = try {
        val (code, out) = try {
            val seg = x.requestURI.path.split('/')
            // Only the paths with an id have five segments: printer command, model share, subject delete.
            val at = if (seg.size != 5) -1 else if (seg[2] == "discover") 4 else 3
            val key = x.requestMethod + " " + seg.mapIndexed { i, v -> if (i == at) "*" else v }.joinToString("/").removePrefix("/api")
            val q = x.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val b = JSONObject(x.requestBody.readBytes().decodeToString().ifBlank { "{}" })
            200 to synchronized(this) {
                // The label is the page a browser opens, so it needs no token.
                if (key != "POST /pro/pair" && key != "GET /label" && x.requestHeaders.getFirst("Authorization") !in tokens.map { "Bearer $it" }) fail(401, "Not paired")
                route(key, seg.getOrElse(at) { "" }, q, b)
            }
        } catch (e: Fail) { e.code to o("error" to e.message) } catch (e: Exception) { 400 to o("error" to "$e") }
        val bytes = out.toString().toByteArray()
        x.responseHeaders.add("Content-Type", if (out is String) "text/plain; charset=utf-8" else "application/json")
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.write(bytes)
    } finally { x.close() }

    private fun route(key: String, id: String, q: Map<String, String>, b: JSONObject): Any = when (key) {
        "POST /pro/pair" -> {
            if (b.s("code") != pairingCode) fail(403, "Pairing code is not valid")
            ok().put("token", UUID.randomUUID().toString().also { tokens += it }).put("host", o("name" to host.s("name")))
        }
        "GET /state" -> o("filaments" to spools)
        "GET /vault" -> o("items" to models.objs().take(q["limit"]?.toIntOrNull() ?: 100))
        "GET /shared-models" -> inbox()
        "POST /shared-models/read" -> { shared.objs().forEach { it.put("unread", false) }; inbox() }
        "GET /printers" -> o("printers" to printers)
        "POST /printers/scan" -> {
            s.getJSONArray("lan").objs().filter { printers.find(it.s("")) == null }.forEach { printers.put(it) }
            o("printers" to printers)
        }
        "POST /printers/*/command" -> {
            val p = printers.need(id, "Printer")
            if (p.s("status") == "offline") fail(409, "Printer is offline")
            val st = mapOf("pause" to "paused", "resume" to "printing", "stop" to "idle")[b.s("command")] ?: fail(400, "Unknown command ${b.s("command")}")
            p.put("status", st)
            if (st == "idle") p.put("available", true).remove("job")
            ok().put("status", st)
        }
        "POST /launch" -> {
            val f = models.need(b.s("fileId"), "File")
            val p = printers.objs().firstOrNull { it.optBoolean("available") && it.s("status") != "offline" } ?: fail(409, "No printer is available")
            p.put("status", "printing").put("available", false).put("job", f.s("name"))
            log("Started ${f.s("name")} on ${p.s("name")}")
            ok().put("printer", p.s("name"))
        }
        "POST /models/*/share" -> {
            val f = models.need(id, "Model")
            val site = sites.need(b.s("siteId"), "Site")
            if (!site.optBoolean("online")) fail(409, "${site.s("name")} is offline")
            log("Shared ${f.s("name")} with ${site.s("name")}")
            ok()
        }
        "POST /filament-patch" -> {
            val sp = spools.need(b.s(""), "Spool")
            b.optJSONObject("patch")?.let { p -> p.keys().forEach { sp.put(it, p.get(it)) } }
            ok()
        }
        "GET /label" -> spools.need(q["id"] ?: "", "Spool").let { "${it.s("brand")} ${it.s("colorName")}\nSnapFind ${it.s("snapFindCode")}\n${it.s("snapFindLocation")}\n" }
        "GET /circle" -> circle()
        "POST /circle/discover" -> { s.getJSONArray("lanHosts").run { while (length() > 0) nearby.put(remove(0)) }; circle() }
        "POST /circle/invite" -> {
            val code = "${100000 + Random().nextInt(900000)}"
            codes += code
            if (b.optBoolean("enableAway")) away.put("enabled", true).put("url", base)
            log("Created an invite code")
            ok().put("code", code).put("link", "$base/join?code=$code").put("expiresAt", System.currentTimeMillis() + 900_000)
        }
        "POST /remote-sites/pair" -> {
            if (!codes.remove(b.s("code"))) fail(403, "Invite code is not valid")
            sites.put(site(o("" to "r${++seq}", "name" to b.s("name"), "baseUrl" to b.s("baseUrl"), "version" to host.s("version"), "online" to true, "printerCount" to 0)))
            ok()
        }
        "POST /spoolman/discover" -> o("servers" to servers.objs().map { o("url" to it.s("url"), "version" to it.s("version")) })
        "POST /spoolman/settings" -> {
            val sv = servers.objs().firstOrNull { it.s("url") == b.s("url").trimEnd('/') } ?: fail(502, "SpoolMan is not reachable at ${b.s("url")}")
            spoolman.put("enabled", b.optBoolean("enabled")).put("online", true).put("url", sv.s("url")).put("version", sv.s("version"))
            ok()
        }
        "POST /spoolman/sync" -> {
            val rows = (connected() ?: fail(409, "SpoolMan is not connected")).getJSONArray("spools").objs()
            for (r in rows) {
                val sm = r.s("spoolmanId")
                val sp = spools.objs().firstOrNull { it.s("spoolmanId") == sm } ?: o("" to "sm$sm").also { spools.put(it) }
                r.keys().forEach { sp.put(it, r.get(it)) }
            }
            spoolman.put("spoolCount", spools.length()).put("lastSyncAt", System.currentTimeMillis())
            o("count" to rows.size)
        }
        "POST /spool-url/lookup" -> {
            val url = b.s("url")
            val n = Regex("(\\d+)/?$").find(url)?.groupValues?.get(1)
            val hit = connected()?.let { url.startsWith(it.s("url") + "/") } == true
            o("spools" to spools.objs().filter { hit && it.s("spoolmanId") == n }, "circle" to o("circleName" to host.s("name")))
        }
        "GET /network" -> network()
        "GET /discover/feed" -> o("items" to s.getJSONArray("feed").objs().mapNotNull { f ->
            subjects.objs().firstOrNull { it.s("name").equals(f.s("subject"), true) }?.let { JSONObject(f.toString()).put("color", it.s("color")) }
        })
        "GET /discover/subjects" -> o("subjects" to subjects)
        "POST /discover/subjects" -> {
            val n = b.s("name").trim().ifEmpty { fail(400, "Name is required") }
            val c = listOf("#F97316", "#2563EB", "#16A34A", "#9333EA", "#DC2626")[subjects.length() % 5]
            val sub = o("" to "d${++seq}", "name" to n, "color" to c)
            subjects.put(sub)
            ok().put("subject", sub)
        }
        "DELETE /discover/subjects/*" -> { subjects.remove(subjects.objs().indexOf(subjects.need(id, "Subject"))); ok() }
        "POST /scan-filament-batch" -> scan(b.s("base64"))
        "POST /filament-batch" -> {
            val fs = b.optJSONArray("filaments")?.objs().orEmpty()
            fs.forEach { if (it.s("").isBlank()) it.put("", "s${++seq}"); spools.put(it) }
            ok().put("count", fs.size)
        }
        else -> fail(404, "Not found")
    }

    private fun scan(b64: String): JSONObject {
        val img = runCatching { ImageIO.read(Base64.getDecoder().decode(b64).inputStream()) }.getOrNull() ?: fail(400, "Photo could not be read")
        val regions = mutableListOf<MutableList<IntArray>>()
        var cur: MutableList<IntArray>? = null
        for (x in 0 until img.width) {
            val c = IntArray(3) { i -> (0 until img.height).sumOf { img.getRGB(x, it) shr 16 - 8 * i and 255 } / img.height }
            val r = cur
            when {
                c.all { it > 225 } -> cur = null
                r != null && dist(avg(r), c) < 60 -> r += c
                else -> cur = mutableListOf(c).also { regions += it }
            }
        }
        val items = regions.filter { it.size >= img.width * 0.05 }.map(::avg).map { a ->
            o("brand" to "Unknown", "material" to "PLA", "colorName" to NAMED.minBy { dist(it.second, a) }.first, "color" to "#%02X%02X%02X".format(a[0], a[1], a[2]))
        }
        return if (items.isEmpty()) o("" to false, "error" to "No filament spools were found in the photo") else o("" to true, "items" to items)
    }

    private fun network(): JSONObject {
        fun check(id: String, label: String, summary: String, detail: String, ok: Boolean) =
            o("id" to id, "label" to label, "summary" to summary, "detail" to detail, "state" to if (ok) "ok" else "warn")
        fun online(id: String, label: String, all: List<JSONObject>, up: (JSONObject) -> Boolean) = all.filterNot(up).let { down ->
            check(id, label, "${all.size - down.size} of ${all.size} ${label.lowercase()} online", down.joinToString { it.s("name") + " is offline" }, down.isEmpty())
        }
        val sv = connected()
        return o("checks" to listOf(
            online("printers", "Printers", printers.objs()) { it.s("status") != "offline" },
            check("spoolman", "SpoolMan", if (sv != null) "Connected" else "Not connected", sv?.s("url") ?: "Connect a SpoolMan server to sync spools", sv != null),
            online("sites", "Remote sites", sites.objs()) { it.optBoolean("online") },
            check("devices", "Paired devices", "${tokens.size} paired device(s)", "Devices holding a token for this host", true),
        ))
    }

    private fun circle() = o(
        "local" to o("" to "local", "name" to host.s("name"), "host" to URI(base).authority, "baseUrl" to base,
            "version" to host.s("version"), "online" to true, "printerCount" to printers.length()),
        "remoteSites" to sites, "nearby" to nearby, "spoolman" to spoolman, "away" to away,
        "inbox" to sharedRows(true), "activity" to activity.map { o("message" to it) })

    private fun inbox() = o("items" to sharedRows(false), "total" to shared.length(), "unread" to shared.objs().count { it.optBoolean("unread") })

    private fun sharedRows(unreadOnly: Boolean) = shared.objs().filter { !unreadOnly || it.optBoolean("unread") }.map {
        val f = models.find(it.s("fileId"))
        JSONObject(it.toString()).put("available", f != null).put("file", f)
    }

    private fun connected() = servers.objs().firstOrNull { spoolman.optBoolean("enabled") && it.s("url") == spoolman.s("url") }
    private fun site(o: JSONObject) = o.put("host", URI(o.s("baseUrl")).authority ?: "")
    private fun log(line: String) = activity.add(0, line)
    private fun o(vararg p: Pair<String, Any?>) = JSONObject().apply { p.forEach { (k, v) -> put(k, if (v is List<*>) JSONArray(v) else v) } }
    private fun ok() = o("" to true)
    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
    private fun avg(r: List<IntArray>) = IntArray(3) { i -> r.sumOf { it[i] } / r.size }
    private fun dist(a: IntArray, b: IntArray) = sqrt((0..2).sumOf { ((a[it] - b[it]) * (a[it] - b[it])).toDouble() })
    private fun JSONObject.s(k: String) = optString(k)
    private fun JSONArray.objs() = (0 until length()).map { getJSONObject(it) }
    private fun JSONArray.find(id: String) = objs().firstOrNull { it.s("") == id }
    private fun JSONArray.need(id: String, what: String) = find(id) ?: fail(404, "$what not found")
}
