package me.veldanor.skin_changer.common.models;

import java.util.Objects;

/**
 * A player known by name and id (the UUID in string form). Two models are equal when both parts are, so the
 * managers can key their maps by it.
 */
public class PlayerModel {
    private final String name;
    private final String id;

    public PlayerModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerModel other && Objects.equals(this.name, other.name) && Objects.equals(this.id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.id);
    }
}
