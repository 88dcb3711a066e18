package unnamed;

/** Kind of a reported connection state: a connection that carries traffic, or none. */
public enum ConnectionType {
    ACTIVE, IDLE
}
