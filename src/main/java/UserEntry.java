// A room of the ROOMS list: its name and whether it asks for a password.
class UserEntry {
    Client client;
    String name;
    boolean locked;

    UserEntry(Client client, String name, boolean locked) {
        this.client = client;
        this.name = name;
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }
}
