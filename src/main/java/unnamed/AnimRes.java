/*
 * Constants that re-export two animation resource ids from R.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.R;

/** View animations. */
public final class AnimRes {
    public static final int BLINK = R.anim.blink;
    public static final int shake = R.anim.shake;
}
