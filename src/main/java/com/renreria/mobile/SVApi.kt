/*
 * Wraps a print server's HTTP JSON API for the Android app, and keeps the server address, bearer
 * token and sound settings in private SharedPreferences. Every public call goes through request.
 * It builds the URL from host, attaches the stored token unless told not to, sends an optional
 * JSON body, and turns a non-2xx reply into an IllegalStateException carrying the server's error
 * text. Private parse helpers map returned arrays into the app's data classes and skip entries
 * that are not objects. Authenticated calls carry a token only after pair succeeds, and changing
 * host clears that token, so a new server needs pairing again.
 */
package com.renreria.mobile

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each property getter reads preferences on every access, so instances built from the same Context
 * see each other's changes at once.
 */
class SVApi(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    var host: String
        get() = prefs.getString("host", "http://printserver.example:7735") ?: ""
        set(value) {
            val normalized = value.trim().trimEnd(*charArrayOf())
            if (normalized != host) token = null
            prefs.edit().putString("host", normalized).apply()
        }
    /**
     * Assigning null removes the key rather than storing an empty value, which makes paired false.
     */
    private var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().apply { if (value == null) remove("token") else putString("token", value) }.apply()
    /**
     * A stored token that is blank counts as unpaired.
     */
    val paired get() = !token.isNullOrBlank()
    var soundsEnabled: Boolean
        get() = prefs.getBoolean("soundsEnabled", true)
        set(value) = prefs.edit().putBoolean("soundsEnabled", value).apply()
    /**
     * The value is clamped only when written, so 1.4 is stored as 1.0. The default is returned
     * when nothing has been saved.
     */
    var soundVolume: Float
        get() = prefs.getFloat("soundVolume", 0.28f)
        set(value) = prefs.edit().putFloat("soundVolume", value.coerceIn(0f, 1f)).apply()
    /**
     * Both settings are read at call time, so a change applies to the very next chime.
     */
    fun playChime(force: Boolean = false) = SVAirportChime.play(soundsEnabled, soundVolume, force)

    /**
     * Only forgets the local token; the server is not contacted.
     */
    fun disconnect() { token = null }

    /**
     * Sent without auth because no token exists yet. A reply that does not report success throws
     * with the server's error or a default message. getString throws if the token is missing,
     * which leaves any previous token in place. Returns the host name, with a fallback name when
     * absent.
     */
    fun pair(code: String): String {
        val payload = JSONObject().put("code", code).put("deviceName", "Android SV9").toString()
        val data = request("/api/pro/pair", "POST", payload, auth = false)
        if (!data.optBoolean("")) error(data.optString("error", "Pairing failed"))
        token = data.getString("token")
        return data.optJSONObject("host")?.optString("name", "RenreRia 9 Pro") ?: "RenreRia 9 Pro"
    }

    /**
     * Makes four sequential requests: summary, vault (at most 100 items, with thumbnails), inbox
     * and circle. Any failure throws, so no partial state is returned.
     */
    fun state(): SVState {
        val c = request("/api/state?summary=1")
        val v = request("/api/vault?limit=100&thumbs=1")
        return SVState(parseSpools(c.optJSONArray("filaments")), parseModels(v.optJSONArray("items")), sharedInbox(), circle = circle())
    }

    fun sharedInbox(markRead: Boolean = false): SharedInbox {
        // markRead switches to a POST with an empty JSON object, and the inbox is parsed from that
        // POST's reply.
        val data = request(if (markRead) "/api/shared-models/read" else "/api/shared-models", if (markRead) "POST" else "GET", if (markRead) "{}" else null)
        return SharedInbox(objects(data.optJSONArray("items") ?: JSONArray()).map {
            SharedModel(it.optString(""), it.optString("fileId"), it.optString("name", "Shared model"), it.optString("from", "a trusted user"), it.optLong("receivedAt"), it.optBoolean("unread"), it.optBoolean("available"), it.optJSONObject("file")?.let(::parseModel))
        }, data.optInt("total"), data.optInt("unread"))
    }

    /**
     * rescan POSTs to the scan endpoint; otherwise the printer list is fetched with GET. Both
     * replies are parsed the same way.
     */
    fun farm(rescan: Boolean = false) = parsePrinters(request(if (rescan) "/api/printers/scan" else "/api/printers", if (rescan) "POST" else "GET", if (rescan) "{}" else null).optJSONArray("printers"))
    /**
     * Returns the raw reply without parsing.
     */
    fun network() = request("/api/network")
    fun discover() = objects(request("/api/discover/feed").optJSONArray("items") ?: JSONArray()).map {
        // The subject falls back to the source field, then to "Update".
        UpdateItem(it.optString(""), it.optString("subject", it.optString("source", "Update")), it.optString("title"), it.optString("summary"), it.optString("url"), it.optString("color"))
    }

    fun discoverSubjects() = objects(request("/api/discover/subjects").optJSONArray("subjects") ?: JSONArray()).map {
        DiscoverSubject(it.optString(""), it.optString("name"), it.optString("color"))
    }

    fun addDiscoverSubject(name: String) {
        // The same name is sent as both name and query.
        request("/api/discover/subjects", "POST", JSONObject().put("name", name).put("query", name).put("kind", "watch").toString())
    }

    fun removeDiscoverSubject(id: String) {
        // The id is encoded so spaces or slashes stay within one path segment.
        request("/api/discover/subjects/${encode(id)}", "DELETE")
    }

    /**
     * Reports the success flag from the reply. Transport or HTTP errors still throw from request
     * instead of returning false.
     */
    fun printerCommand(id: String, command: String): Boolean {
        val data = request("/api/printers/${encode(id)}/command", "POST", JSONObject().put("command", command).toString())
        return data.optBoolean("")
    }

    fun launchModel(id: String): Boolean {
        val data = request("/api/launch", "POST", JSONObject().put("fileId", id).toString())
        return data.optBoolean("")
    }

    fun shareModel(id: String, siteId: String): Boolean {
        val data = request("/api/models/${encode(id)}/share", "POST", JSONObject().put("siteId", siteId).toString())
        return data.optBoolean("")
    }

    fun updateSnapFind(id: String, code: String, location: String): Boolean {
        // Code and location are trimmed before sending and are nested under a patch object.
        val data = request("/api/filament-patch", "POST", JSONObject().put("", id).put("patch", JSONObject().put("snapFindCode", code.trim()).put("snapFindLocation", location.trim())).toString())
        return data.optBoolean("")
    }

    /**
     * Builds the URL locally without any network call.
     */
    fun snapFindLabelUrl(id: String) = host.trimEnd(*charArrayOf()) + "/label?id=" + encode(id) + "&format=snapfind"

    fun circle(discover: Boolean = false): CircleState {
        val data = request(if (discover) "/api/circle/discover" else "/api/circle", if (discover) "POST" else "GET", if (discover) "{}" else null)
        // This local host function shadows the host property inside circle. Name falls back to the
        // host field, then to a default, and online defaults to true. Only the nearby list passes
        // nearby = true.
        fun host(row: JSONObject, nearby: Boolean = false) = CircleHost(row.optString(""), row.optString("name", row.optString("host", "RenreRia host")), row.optString("baseUrl", row.optString("host")), row.optString("version"), row.optBoolean("online", true), row.optInt("printerCount"), nearby)
        // A missing spoolman or away object becomes empty, so its fields take their opt defaults
        // (false, empty, 0).
        val spool = data.optJSONObject("spoolman") ?: JSONObject()
        val away = data.optJSONObject("away") ?: JSONObject()
        return CircleState(
            local = data.optJSONObject("local")?.let { host(it) },
            remoteSites = objects(data.optJSONArray("remoteSites") ?: JSONArray()).map(::host),
            nearby = objects(data.optJSONArray("nearby") ?: JSONArray()).map { host(it, true) },
            spoolman = SpoolmanState(spool.optBoolean("enabled"), spool.optBoolean("online"), spool.optString("url"), spool.optString("version"), spool.optInt("spoolCount"), spool.optLong("lastSyncAt")),
            awayEnabled = away.optBoolean("enabled"),
            awayUrl = away.optString("url"),
            inboxCount = data.optJSONArray("inbox")?.length() ?: 0,
            activity = objects(data.optJSONArray("activity") ?: JSONArray()).mapNotNull { it.optString("message").takeIf(String::isNotBlank) }
        )
    }

    /**
     * Returns the server reply unparsed.
     */
    fun createCircleInvite(enableAway: Boolean = true): JSONObject =
        request("/api/circle/invite", "POST", JSONObject().put("enableAway", enableAway).toString())

    fun joinCircle(invite: String): Boolean {
        // A malformed invite throws URISyntaxException before anything is sent.
        val uri = URI(invite.trim())
        val code = (uri.rawQuery ?: "").split(*charArrayOf()).mapNotNull {
            val parts = it.split(*charArrayOf(), limit = 2)
            if (parts.size == 2 && parts[0] == "code") parts[1] else null
        }.firstOrNull() ?: error("Invite link has no connection code")
        val base = uri.scheme + "://" + uri.host + if (uri.port > 0) ":${uri.port}" else ""
        // Only digits of the code are sent, so "12-34" goes out as "1234".
        val data = request("/api/remote-sites/pair", "POST", JSONObject().put("name", uri.host ?: "Trusted RenreRia host").put("baseUrl", base).put("code", code.filter(Char::isDigit)).toString())
        return data.optBoolean("")
    }

    /**
     * Yields 0 when the reply has no count.
     */
    fun syncSpoolman(): Int = request("/api/spoolman/sync", "POST", "{}").optInt("count")

    fun discoverSpoolman(): List<String> {
        val data = request("/api/spoolman/discover", "POST", "{}")
        // Entries with a blank url are dropped.
        return objects(data.optJSONArray("servers") ?: JSONArray()).map { it.optString("url") }.filter(String::isNotBlank)
    }

    fun connectSpoolman(url: String): Boolean {
        val data = request("/api/spoolman/settings", "POST", JSONObject().put("enabled", true).put("url", url).put("syncOnLaunch", true).toString())
        val ok = data.optBoolean("")
        // Sync runs right after saving. If it throws, the settings are already stored even though
        // this call fails.
        if (ok) syncSpoolman()
        return ok
    }

    fun lookupSpoolUrl(url: String): SpoolUrlLookup {
        val data = request("/api/spool-url/lookup", "POST", JSONObject().put("url", url.trim()).toString())
        return SpoolUrlLookup(parseSpools(data.optJSONArray("spools")), SpoolUrlLookup.Circle(data.optJSONObject("circle")?.optString("circleName") ?: ""))
    }


    fun scan(bitmap: Bitmap): JSONArray {
        // Quality 90 JPEG, Base64 without line breaks so it fits in a JSON string.
        val jpg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val payload = JSONObject().put("base64", Base64.encodeToString(jpg, Base64.NO_WRAP)).put("mediaType", "image/jpeg").put("scanMode", "batch").toString()
        // This path has no /api prefix, unlike most calls here.
        val data = request("/scan-filament-batch", "POST", payload)
        if (!data.optBoolean("")) error(data.optString("error", "AI scan failed"))
        return data.optJSONArray("items") ?: JSONArray()
    }

    fun saveDetected(items: JSONArray, photo: Bitmap, vendor: String, price: String) {
        // Encoded once at quality 84; the same data URL is then embedded in every filament of the
        // batch.
        val jpg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 84, it) }.toByteArray()
        val dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(jpg, Base64.NO_WRAP)
        val filaments = JSONArray()
        // One batch id shared by all items in this save.
        val batchId = "android_${System.currentTimeMillis()}"
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            // Copies each item through its JSON text, so the caller's array is left unchanged. The
            // per-item id adds the index, which keeps items distinct even within one millisecond.
            // A price that is not numeric puts null, which org.json treats as removing the key.
            filaments.put(JSONObject(item.toString())
                .put("", "${System.currentTimeMillis()}_$i")
                .put("remaining", 100)
                .put("photo", dataUrl)
                .put("purchaseVendor", vendor)
                .put("purchasePrice", price.toDoubleOrNull())
                .put("purchaseCurrency", "")
                .put("purchasedAt", LocalDate.now().toString())
                .put("source", "SV9 Android Smart Import")
                .put("importBatchId", batchId))
        }
        request("/filament-batch", "POST", JSONObject().put("filaments", filaments).toString())
    }

    /**
     * Throws on any non-2xx status, and also throws JSONException when the body is not a JSON
     * object.
     */
    private fun request(path: String, method: String = "GET", body: String? = null, auth: Boolean = true): JSONObject {
        val connection = (URL(host.trimEnd(*charArrayOf()) + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 8_000
            // Writes such as scans get 120 s to read, since the server may take long to answer;
            // GETs get 20 s.
            readTimeout = if (method == "GET") 20_000 else 120_000
            // Redirects are not followed, so a 3xx reply surfaces as an error carrying its status
            // code.
            instanceFollowRedirects = false
        }
        return try {
            connection.setRequestProperty("Accept", "application/json")
            // The token is read from preferences on each request, so a pair or disconnect takes
            // effect on the next call.
            if (auth) token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes as UTF-8, matching the JSON content type.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // errorStream can be null; an empty or missing body is then treated as "{}".
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
            JSONObject(text).also { json ->
                if (code !in 200..299) error(json.optString("error", "RenreRia returned HTTP $code"))
            }
        } finally { connection.disconnect() }
    }

    /**
     * remaining defaults to 100 when absent.
     */
    private fun parseSpools(array: JSONArray?) = objects(array ?: JSONArray()).map {
        Spool(it.optString(""), it.optString("brand"), it.optString("colorName"), it.optString("color", ""), it.optString("material", ""), it.optInt("remaining", 100), it.optString("photo"), it.optString("rfid"), it.optString("notes"), it.optString("storageBin"), it.optString("snapFindCode"), it.optString("snapFindLocation"))
    }

    private fun parseModel(item: JSONObject) = ModelFile(item.optString(""), item.optString("name"), item.optString("description"), item.optString(""), item.optLong("size"), item.optString("thumb"))

    private fun parseModels(array: JSONArray?) = objects(array ?: JSONArray()).map(::parseModel)

    private fun parsePrinters(array: JSONArray?) = objects(array ?: JSONArray()).map {
        // Name falls back to host, status to online, and the site name to Remote or Local LAN
        // depending on the remote flag.
        Printer(it.optString(""), it.optString("name", it.optString("host")), it.optString("host"), it.optString("model"), it.optString("kind"), it.optString("status", "online"), it.optBoolean("available"), it.optString("siteName", if (it.optBoolean("remote")) "Remote" else "Local LAN"))
    }

    /**
     * optJSONObject returns null for non-object entries, so [{…}, 3, null] yields one object.
     */
    private fun objects(array: JSONArray) = (0 until array.length()).mapNotNull { array.optJSONObject(it) }

    /**
     * URLEncoder does form encoding, turning a space into '+'. Replacing '+' with %20 suits paths,
     * so "a b/c" becomes "a%20b%2Fc".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
