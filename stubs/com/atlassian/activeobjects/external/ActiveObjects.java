package com.atlassian.activeobjects.external;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

/**
 * Stand-in for the host's ActiveObjects service: hands on to net.java.ao's EntityManager over the
 * database at the given JDBC URL, and migrates each entity type the first time it is asked for.
 */
public class ActiveObjects {

    private final EntityManager entityManager;
    private final Set<Class<?>> migrated = new HashSet<>();

    public ActiveObjects(String url) {
        this.entityManager = new EntityManager(url, "SA", "");
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(migrate(type));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(migrate(type), params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends RawEntity<?>> Class<T> migrate(Class<T> type) throws SQLException {
        if (migrated.add(type)) {
            entityManager.migrate(type);
        }
        return type;
    }
}
