// Stand-in for the promotion/purchase status check of the outside billing service (not part of this build).
// No promotion is ever active here, so it grants nothing.
package unnamed;

public final class PromoStatus {

    private PromoStatus() {
    }

    public static boolean isActive() {
        return false;
    }
}
