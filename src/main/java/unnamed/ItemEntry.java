package unnamed;

/** One row of the config list: its id and the config as JSON text. */
public class ItemEntry {
    public final Long id;
    public final String json;

    public ItemEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
