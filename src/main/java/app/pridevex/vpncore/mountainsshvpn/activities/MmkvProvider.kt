/*
 * Opens an MMKV store in multi-process mode on each call, with its ID taken from StringDecoder.
 */
package app.pridevex.vpncore.mountainsshvpn.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

object MmkvProvider : () -> MMKV {
    override fun invoke(): MMKV {
        val key = StringDecoder.decode("", "")
        return MMKV.mmkvWithID(key, MMKV.MULTI_PROCESS_MODE)
    }
}
