package com.iqiyi.cola.pingback.db;

import android.arch.b.b.f_2;
import android.arch.b.b.h_2;

import java.util.HashMap;
import java.util.HashSet;

public class PbDatabase_Impl extends PbDatabase {

    private volatile PbPackageDao pingbackDaoInstance;

    // Builds the open helper for the pingbacks schema
    @Override
    protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
        // The identity hash passed after this callback must match the one written into
        // room_master_table on creation. A schema change needs both updated together.
        h_2 _openCallback = new h_2(configuration, new h_2.a_2(1) {
            // Creates all tables
            @Override
            public void b(android.arch.b.a.b_2 _db) {
                _db.c("CREATE TABLE IF NOT EXISTS `pingbacks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host` TEXT NOT NULL, `path` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `life_count` INTEGER NOT NULL, `pop_flag` INTEGER NOT NULL, `params` TEXT NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row under id 42, so running creation again
                // does not add a second hash row.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"742cab8909a2c63b28046df3dd95081c\")");
            }

            // Drops all tables
            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // Only pingbacks is dropped; room_master_table is left in place.
                _db.c("DROP TABLE IF EXISTS `pingbacks`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                if (PbDatabase_Impl.this.c != null) {
                    // The size is read once, so callbacks added during the loop are not visited.
                    int _size = PbDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f_2.b_2) PbDatabase_Impl.this.c.get(_i)).a(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void c(android.arch.b.a.b_2 _db) {
                // The database is stored before the callbacks run, so they see it already set.
                PbDatabase_Impl.this.a = _db;
                PbDatabase_Impl.this.a(_db);
                if (PbDatabase_Impl.this.c != null) {
                    int _size = PbDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f_2.b_2) PbDatabase_Impl.this.c.get(_i)).b(_db);
                    }
                }
            }

            // Checks that the existing table matches the expected schema
            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // These expected columns must mirror the CREATE TABLE statement exactly (capacity
                // 7, one per column). Any difference in name or type fails the check below.
                HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPingbacks = new HashMap<>(7);
                _columnsPingbacks.put("id", new android.arch.b.b.b.b_2.a_2("id", "INTEGER", true, 1));
                _columnsPingbacks.put("host", new android.arch.b.b.b.b_2.a_2("host", "TEXT", true, 0));
                _columnsPingbacks.put("path", new android.arch.b.b.b.b_2.a_2("path", "TEXT", true, 0));
                _columnsPingbacks.put("created_time", new android.arch.b.b.b.b_2.a_2("created_time", "INTEGER", true, 0));
                _columnsPingbacks.put("life_count", new android.arch.b.b.b.b_2.a_2("life_count", "INTEGER", true, 0));
                _columnsPingbacks.put("pop_flag", new android.arch.b.b.b.b_2.a_2("pop_flag", "INTEGER", true, 0));
                _columnsPingbacks.put("params", new android.arch.b.b.b.b_2.a_2("params", "TEXT", true, 0));
                android.arch.b.b.b.b_2 _infoPingbacks = new android.arch.b.b.b.b_2("pingbacks", _columnsPingbacks, new HashSet<android.arch.b.b.b.b_2.b_3>(0), new HashSet<android.arch.b.b.b.b_2.d_2>(0));
                android.arch.b.b.b.b_2 _existingPingbacks = android.arch.b.b.b.b_2.a(_db, "pingbacks");
                // A mismatch throws instead of recreating the table, so changing the schema
                // without a matching migration fails when the database opens.
                if (!_infoPingbacks.equals(_existingPingbacks)) {
                    throw new IllegalStateException("Migration didn't properly handle pingbacks(com.iqiyi.cola.pingback.db.PbPackage).\n Expected:\n" + _infoPingbacks + "\n Found:\n" + _existingPingbacks);
                }
            }
        }
                , "742cab8909a2c63b28046df3dd95081c", "29c95433e577f41e07c5a888fde525d0");
        return configuration.a.a(android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a());
    }

    // Creates the invalidation tracker for the pingbacks table
    @Override
    protected android.arch.b.b.d_2 c() {
        return new android.arch.b.b.d_2(this, "pingbacks");
    }

    /**
     * Double-checked lazy creation. The volatile field lets the unlocked fast path see a fully
     * built DAO, and the lock ensures only one instance is made.
     */
    @Override
    public PbPackageDao getPbPackageDao() {
        if (this.pingbackDaoInstance != null) {
            return this.pingbackDaoInstance;
        }
        PbPackageDao pbPackageDao;
        synchronized (this) {
            if (this.pingbackDaoInstance == null) {
                this.pingbackDaoInstance = new PingbackDao_Impl(this);
            }
            pbPackageDao = this.pingbackDaoInstance;
        }
        return pbPackageDao;
    }
}
