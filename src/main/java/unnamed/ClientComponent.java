package unnamed;

/** Component that the activities' lazy factories (ClientComponentFactory, ClientComponentFactoryAlt) create. */
public class ClientComponent {
}
