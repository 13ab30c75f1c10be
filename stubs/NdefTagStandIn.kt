// Stands in for an NFC tag, a physical device: a real android.nfc.Tag whose tag service is a proxy
// that accepts connect, isNdef, ndefWrite and close, and keeps the message written last.
package printhost

import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.lang.reflect.Proxy

class NdefTagStandIn(id: ByteArray) {
    var written: NdefMessage? = null
        private set

    private val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, m, a ->
        when {
            m.name == "connect" -> { tag.setTechnologyDisconnected(); 0 }
            m.name == "ndefWrite" -> { written = a[1] as NdefMessage; 0 }
            m.name == "ndefRead" -> written
            m.name == "toString" -> "NdefTagStandIn"
            m.returnType == Boolean::class.javaPrimitiveType -> true
            m.returnType == Int::class.javaPrimitiveType -> 0
            else -> null
        }
    } as INfcTag

    val tag: Tag = Tag(id, intArrayOf(TagTechnology.NDEF), arrayOf(Bundle().apply {
        putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888)
        putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE)
        putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
    }), 1, 0L, service)

    // Robolectric's ShadowBasicTagTechnology turns connect() into a flag, so the tag starts connected.
    init { tag.setConnectedTechnology(TagTechnology.NDEF) }
}
