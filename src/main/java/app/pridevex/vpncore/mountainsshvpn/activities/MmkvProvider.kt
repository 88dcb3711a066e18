package app.pridevex.vpncore.mountainsshvpn.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

object MmkvProvider : () -> MMKV {
    override fun invoke(): MMKV {
        val key = StringDecoder.decode("", "")
        // mode 2: multi-process access
        return MMKV.mmkvWithID(key, 2)
    }
}
